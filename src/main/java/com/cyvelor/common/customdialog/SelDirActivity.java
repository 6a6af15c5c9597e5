/*
 * Lets the user browse folders and pick either a folder or a file path inside a folder, returning
 * the choice as an activity result. With no default name it runs in folder mode and hides the name
 * field; otherwise the chosen folder is joined with the typed name. DirectoryAdapter holds the
 * current path and lists its subfolders, with a '..' row for going up; list clicks move it and the
 * path label is then refreshed. The result intent targets a class named in an extra and carries
 * the path under 'path'.
 */
package com.cyvelor.common.customdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelDirActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    public static final String EXTRA_DEFAULT_FOLDER = "default_folder";
    public static final String EXTRA_DEFAULT_NAME = "default_name";
    public static final String EXTRA_RESULT_CLASS_NAME = "result_class_name";

    // 目录不存在时创建，返回目录是否可用
    public boolean ensureDirectory(String dir) {
        File folder = new File(dir);
        if (!folder.exists())
            return folder.mkdirs();
        else
            return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also fired by setText in onCreate before the adapter exists, hence the null check; each
        // edit to the name puts the folder path back into the path label.
        if (adapter != null) {
            pathView.setText(adapter.currentPath);
        }
        }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }

    @Override
    public void onClick(View v) {
        // OK in folder mode sets the current folder as the result; in file mode it first requires
        // a name that is not empty and does not start with a dot.
        if (v.getId() == R.id.sel_dir_ok) {
            if (folderMode) {
                // The result is set only if the named class loads; on any failure the error is
                // logged and the activity still finishes without setting a result.
                if (resultClassName != null) {
                    try {
                        Class cls = Class.forName(resultClassName);
                        final Intent resultIntent = new Intent(this, cls);
                        resultIntent.putExtra("path", adapter.currentPath);
                        setResult(RESULT_OK, resultIntent);
                    } catch (Exception ex) {
                        android.util.Log.d("CustomDialog", ex.toString() );
                    }

                }

            } else if (fileNameInput != null) {
                if (fileNameInput.getText() == null || fileNameInput.getText().length() == 0
                    || fileNameInput.getText().toString().startsWith(".")) {
                    Toast.makeText(this, R.string.sel_dir_specify_file_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (resultClassName != null) {
                    try {
                        Class cls = Class.forName(resultClassName);
                        final Intent resultIntent = new Intent(this, cls);
                        // The slash is added to the stored path itself, so '/sdcard/Docs' with the
                        // name 'a.txt' yields '/sdcard/Docs/a.txt'.
                        if (!adapter.currentPath.endsWith("/")) {
                            adapter.currentPath += "/";
                        }
                        resultIntent.putExtra("path", adapter.currentPath + fileNameInput.getText());
                        setResult(RESULT_OK, resultIntent);
                    } catch (Exception ex) {
                        android.util.Log.d("CustomDialog", ex.toString() );
                    }
                }
            }

            // 关闭当前Activity
            this.finish();
        } else if (v.getId() == R.id.sel_dir_cancel) {
            // Cancel sets RESULT_CANCELED only when the class loads, and finishes in every case.
            if (resultClassName != null) {
                try {
                    Class cls = Class.forName(resultClassName);
                    final Intent resultIntent = new Intent(this, cls);
                    setResult(RESULT_CANCELED, resultIntent);
                } catch (Exception ex) {
                    android.util.Log.d("CustomDialog", ex.toString() );
                }
            }

            this.finish();
        }
    }
    ListView fileList;
    DirectoryAdapter adapter;
    TextView pathView;
    EditText fileNameInput;

    String resultClassName;
    boolean folderMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        folderMode = false;
        setContentView(R.layout.common_sel_dlg_layout);
        // 获取意图对象
        final Intent intent = getIntent();
        final String defaultName = this.getIntent().getStringExtra(EXTRA_DEFAULT_NAME);
        final String defaultFolder = this.getIntent().getStringExtra(EXTRA_DEFAULT_FOLDER);
        // A missing or empty default name means the user picks a folder rather than a file.
        if (defaultName == null || defaultName.length() == 0) {
            folderMode = true;
        }

        resultClassName = intent.getStringExtra(EXTRA_RESULT_CLASS_NAME);

        fileList = (ListView) findViewById(R.id.sel_dir_file_list);
        pathView = (TextView) findViewById(R.id.sel_dir_path);
        pathView.requestFocus();
        fileNameInput = findViewById(R.id.sel_dir_file_name);

        if (!folderMode) {
            // The watcher is added before setText, so setting the default name already calls
            // afterTextChanged while the adapter is still null.
            fileNameInput.addTextChangedListener(this);
            fileNameInput.setText(defaultName);
            fileNameInput.clearFocus();
        } else {
            fileNameInput.setVisibility(View.GONE);
        }

        findViewById(R.id.sel_dir_ok).setOnClickListener(this);
        findViewById(R.id.sel_dir_cancel).setOnClickListener(this);
        fileList.setOnItemClickListener(this);

        adapter = new DirectoryAdapter(this);
        fileList.setAdapter(adapter);

        // A default folder that neither exists nor can be created is ignored, and browsing starts
        // at the root path.
        if (defaultFolder != null) {
            if (ensureDirectory(defaultFolder))
                adapter.setPath(defaultFolder);
        }
        pathView.setText(adapter.currentPath);
    }
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // l for ListView
        // v for ListView's item View
        adapter.openItem(position);
        // Refreshed after every click, since the adapter may have changed folder.
        pathView.setText(adapter.currentPath);
    }

    /**
     * Keeps the current folder and the names of its subfolders; every navigation rebuilds the list
     * and tells the ListView to redraw.
     */
    class DirectoryAdapter extends BaseAdapter {

        /**
         * Replaced in the constructor by the external storage path when that path is non-empty;
         * going up stops here.
         */
        String rootPath = "/";
        // need to set to current folder
        String currentPath;
        int selected = -1;
        List<String> folderNames = new ArrayList<String>();
        Context context;
        LayoutInflater inflater;

        /**
         * Appends a name to the current path, adding a slash only if one is missing, then reloads
         * the list.
         */
        void enterFolder(String folderName) {
            if (!currentPath.endsWith("/"))
                currentPath += "/";
            currentPath += folderName;
            reloadFolders();
            notifyDataSetChanged();
        }

        /**
         * Moves to the parent folder; openItem calls it only when atFloor is false, which
         * guarantees a parent exists.
         */
        void goUp() {
            File current = new File(currentPath);
            File up = current.getParentFile();
            currentPath = up.getAbsolutePath();
            reloadFolders();
            notifyDataSetChanged();
        }

        void openItem(int index) {
            // Row 0 is '..' whenever the folder is not the floor, so it goes up; any other row, or
            // row 0 at the floor, enters the named folder. A bad index is swallowed and nothing
            // changes.
            if (index == 0 && !atFloor()) {
                goUp();
            } else {
                try {
                    enterFolder(folderNames.get(index));
                } catch (Throwable e) {
                }
            }
        }

        /**
         * The floor, or the file system root, which has no parent to go up to.
         */
        boolean atFloor() {
            // The comparison is by exact string, so a default folder outside rootPath can be left
            // upward until the file system root.
            return currentPath.equals(rootPath) || new File(currentPath).getParentFile() == null;
        }

        public void setPath(String path) {
            // Normalised, so a trailing slash does not hide the floor.
            currentPath = new File(path).getAbsolutePath();
            reloadFolders();
        }

        DirectoryAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            String externalDirectory = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            if (null != externalDirectory && !externalDirectory.equals("")) {
                rootPath = externalDirectory;
            }
            currentPath = rootPath;
            reloadFolders();
        }

        /**
         * Lists only directories, sorted with the locale collator, then puts '..' first unless at
         * the floor. A folder that is empty or whose listing fails yields just '..', or nothing at
         * the floor.
         */
        void reloadFolders() {
            File current = new File(currentPath);
            File[] subs = current.listFiles();
            if (subs != null && subs.length > 0) {
                folderNames.clear();
                for (File sub : subs)
                    if (sub.isDirectory())
                        folderNames.add(sub.getName());
                Collections.sort(folderNames, new FolderNameComparator());
                if (!atFloor())
                    folderNames.add(0, "..");
            } else {
                folderNames.clear();
                if (!atFloor())
                    folderNames.add("..");
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 开始时，由于convertView为null，所以需要手动创建一个
            TextView folderName = null;
            // Reuses rows: a new row stores its TextView as its tag, and a recycled row gets the
            // TextView back from the tag.
            if (convertView == null) {
                // 通过LayoutInflater根据R.layout.sel_dir_list_item创建convertView
                convertView = inflater.inflate(R.layout.sel_dir_list_item, null);
                folderName = (TextView) convertView.findViewById(R.id.folder_name);
                convertView.setTag(folderName);
            } else {
                folderName = (TextView) convertView.getTag();
            }
            // 读取folderNames第position个位置的数据
            if (folderName != null && position >= 0 && folderNames.size() > position) {
                String name = folderNames.get(position);
                // 将数据赋值到xml布局中
                folderName.setText(name);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return folderNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    private class FolderNameComparator implements Comparator<String> {

        /**
         * A null name compares equal to anything. Names are ordered by the default locale's
         * collation rules, with plain string order as a fallback.
         */
        public int compare(String name1, String name2) {
            if(null == name1 || null == name2) {
                return 0;
            }

            // 使用当前环境的区域规则比较器
            Collator collator = Collator.getInstance(Locale.getDefault());
            if(null != collator) {
                return collator.compare(name1,name2);
            } else {
                return name1.compareTo(name2);
            }
        }

    }
}
