/*
 * Lets the user browse storage volumes and folders and pick one file, optionally limited to given
 * extensions, then hands the file's full path back to the caller. onCreate reads its options from
 * the launching intent and builds a FileListAdapter, which finds the storage volumes once in its
 * constructor and owns all navigation state. Each list tap goes to openEntry, and the activity
 * then copies currentPath into the path view. In currentPath, null means the list of volumes, and
 * every move rebuilds the rows through reloadEntries. Picking a file finishes the activity,
 * setting RESULT_OK with a "path" extra when a result class name was given.
 */
package com.cyvelor.common.customdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SelFileActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher
{
    public static final String EXTRA_FILE_EXT_FILTER = "file_ext_filter";// String value split by :
    /**
     * Fully qualified class used as the component of the result intent; when it is absent or can't
     * be loaded, no result is set and the caller gets the default RESULT_CANCELED.
     */
    public static final String EXTRA_RESULT_CLASS_NAME = "result_class_name";
    /**
     * Directory to open first; it is used only if it exists and is a directory.
     */
    public static final String EXTRA_INIT_FILE_FOLDER = "init_file_folder";

    FileListAdapter adapter;
    ListView fileList;
    String resultClassName = null;
    TextView pathView;

    // Lists mount points whose line mentions "extSdCard"
    private List<String> listMountedExtSdCards() {
        List<String> results = new ArrayList<String>();

        try {
            Process process = Runtime.getRuntime().exec("mount");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    // The second space-separated field of a matching mount line is taken as the
                    // mount point, e.g. "dev /mnt/extSdCard vfat rw" yields "/mnt/extSdCard".
                    String[] words = line.split(" ");
                    File dir = new File(words[1]);
                    if(dir.isDirectory()) {
                        results.add(words[1]);
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Returns true when the path already exists, checked with exists() alone, or when mkdirs
     * creates it together with any missing parents; returns false when creation fails.
     */
    public boolean ensureDirectory(String dir)
    {
        File folder = new File(dir);
        if(!folder.exists()) {
            return folder.mkdirs();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // adapter is null until onCreate builds it, so a text event before then leaves the path
        // view unchanged.
        if(adapter != null) {
            pathView.setText(adapter.currentPath);
        }
    }

    @Override
    public void onClick(View v)
    {
        // onCreate registers this listener only on the cancel button.
        if(v.getId() == R.id.sel_dir_cancel) {
            try {
                // Without a result class, finish() leaves the caller with the default
                // RESULT_CANCELED and no data; a class that can't be loaded is logged and handled
                // the same way.
                if(resultClassName != null) {
                    Class resultClass = Class.forName(resultClassName);
                    setResult(RESULT_CANCELED, new Intent(this, resultClass));
                }
            }
            catch(Exception e) {
                Log.d("CustomDialog", e.toString());
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_sel_file_layout);

        Intent intent = getIntent();
        resultClassName = intent.getStringExtra(EXTRA_RESULT_CLASS_NAME);
        String extFilter = intent.getStringExtra(EXTRA_FILE_EXT_FILTER);
        List<String> extFilters = null;
        // Empty pieces are dropped, so "png::jpg" gives [png, jpg] and "png:" gives [png]; an
        // extra made only of colons splits to nothing and leaves the files unfiltered.
        if(extFilter != null) {
            String[] extensions = extFilter.split(":");
            if(extensions.length > 0) {
                extFilters = new ArrayList<>();
                int len = extensions.length;
                for(int i=0;i<len;i++) {
                    if(extensions[i] != null && extensions[i].length() > 0) {
                        extFilters.add(extensions[i]);
                    }
                }
            }
        }

        fileList = (ListView) findViewById(R.id.sel_dir_file_list);
        pathView = (TextView)findViewById(R.id.sel_dir_path);
        pathView.requestFocus();

        findViewById(R.id.sel_dir_cancel).setOnClickListener(this);
        fileList.setOnItemClickListener(this);

        // The constructor has already listed the start location; setFilters reloads it so the
        // first list shown already respects the extensions.
        adapter = new FileListAdapter(SelFileActivity.this);
        if(extFilters != null && extFilters.size() > 0)
            adapter.setFilters(extFilters);
        fileList.setAdapter(adapter);

        // currentPath is still null when secondary volumes were found, so the path view starts
        // empty over the volume list.
        pathView.setText(adapter.currentPath);
        String initFileFolder = intent.getStringExtra(EXTRA_INIT_FILE_FOLDER);
        if(initFileFolder != null) {
            // The initial folder replaces the adapter's start location only when setCurrentPath
            // accepts it; otherwise the default view stays.
            if(adapter.setCurrentPath(initFileFolder)) {
                pathView.setText(initFileFolder);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // openEntry returns true only for a file row, after appending the file name to
        // currentPath; every other row navigates and returns false.
        boolean selected = adapter.openEntry(position);
        pathView.setText(adapter.currentPath);

        if(selected) {
            if(resultClassName != null) {
                try {
                    Class resultClass = Class.forName(resultClassName);
                    Intent returnIntent = new Intent(this, resultClass);
                    // currentPath now names the chosen file, e.g. a folder path plus "/photo.jpg".
                    returnIntent.putExtra("path", adapter.currentPath);
                    setResult(RESULT_OK, returnIntent);
                }
                catch(Exception e) {
                    Log.d("CustomDialog", e.toString());
                }
            }
            finish();
        }
    }

    private String getStoragePath()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Holds the navigation state and the rows for the current location; each row is a pair of a
     * display name and one of the TYPE_ constants, which drive both openEntry and the icon in
     * getView.
     */
    class FileListAdapter extends BaseAdapter {
        private static final int TYPE_DEVICE_STORAGE = 0;
        private static final int TYPE_SD_CARD = 1;
        private static final int TYPE_FOLDER = 2;
        private static final int TYPE_FILE = 3;
        private static final int TYPE_PARENT = 4;

        /**
         * The primary path is the first non-removable volume with blocks. Every other readable
         * volume goes into storageVolumes as a pair of path and label.
         */
        String primaryStoragePath;
        /**
         * null means the volume list; otherwise an absolute directory path, or the chosen file's
         * path right after openEntry returns true.
         */
        String currentPath;
        /**
         * Order matters: the volume list shows these right after the device row, and openEntry
         * maps row p to index p-1.
         */
        List<Pair<String, String> > storageVolumes = new ArrayList<>();
        List<Pair<String, Integer> > entries = new ArrayList<>();
        Context context;
        int selectedPosition = -1;
        LayoutInflater inflater;
        /**
         * null means every file is listed.
         */
        List<String> extFilters;

        final class ViewHolder {
            TextView nameView;
            ImageView iconView;
        }

        /**
         * Finds volumes through StorageManager methods called by reflection, picks the primary
         * volume and the start location, then builds the first list. Any exception during
         * discovery switches to the fallback that reads environment variables.
         */
        FileListAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);

            try {
                // INFO Get all storage and SD memory cards
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Class cls = StorageManager.class;
                    Method method = cls.getMethod("getVolumeList");
                    // On this path each volume is filtered on its own: a volume that can't be
                    // examined or has no blocks is skipped, and the rest are sorted into primary
                    // and secondary below.
                    StorageVolume[] volumes = (StorageVolume[])method.invoke(storageManager);
                    Method getPathMethod = StorageVolume.class.getMethod("getPath");
                    for(StorageVolume volume : volumes) {
                        String path = (String)getPathMethod.invoke(volume);
                        long blockCount;
                        try {
                            // StatFs throws for a path it can't examine, and that volume is
                            // skipped without affecting the others.
                            blockCount = new StatFs(path).getBlockCount();
                        } catch(IllegalArgumentException e) {
                            continue; // an unmounted volume
                        }
                        // 忽略无法访问的储存器
                        if(blockCount <= 0) {
                            continue;
                        }
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                && volume.isRemovable()) {
                            // 判断是否可访问
                            File dir = new File(path);
                            if(dir.exists() && dir.canRead()) {
                                // The volume's own description becomes the row label, in place of
                                // the generic SD card name.
                                Pair p = new Pair(path, volume.getDescription(context));
                                storageVolumes.add(p);
                            }
                        }
                        else {
                            // 第一个非移除储存器作为主存储
                            if(primaryStoragePath == null) {
                                primaryStoragePath = path;
                            }
                            else {
                                try {
                                    File dir = new File(path);// 只列出存在的目录
                                    if(dir.exists() && dir.canRead()) {
                                        // Every fixed volume after the first gets the fixed label
                                        // "Other".
                                        Pair p = new Pair(path, "Other");
                                        storageVolumes.add(p);
                                    }
                                } catch(Throwable e) {
                                }
                            }
                        }
                    }
                }
                else {
                    Class cls = StorageManager.class;
                    Method method = cls.getMethod("getVolumePaths");
                    String[] volumes = (String[])method.invoke(storageManager);
                    for(String path : volumes) {
                        // No per-volume catch here: if StatFs throws, the remaining paths are
                        // skipped and the outer catch takes over, keeping any pairs already added.
                        StatFs stat = new StatFs(path);
                        long blockCount = stat.getBlockCount();
                        // 忽略无法访问的储存器
                        if(blockCount <= 0) {
                            continue;
                        }
                        if(primaryStoragePath == null) {
                            primaryStoragePath = path;
                        }
                        else {
                            Pair p = new Pair(path, "Other");
                            storageVolumes.add(p);
                        }
                    }
                }

                if(primaryStoragePath == null) {
                    // With no usable fixed volume, the external storage directory becomes the
                    // primary path.
                    primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                // With secondary volumes the adapter starts on the volume list (currentPath stays
                // null); otherwise it opens the primary volume directly.
                if(storageVolumes.size() == 0) {
                    currentPath = primaryStoragePath;
                }
            }
            catch(Exception e) {
                primaryStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Fall back to environment variables for the secondary storage
                String extraStorage = System.getenv("SECONDARY_STORAGE");
                if(extraStorage == null || extraStorage.length() == 0) {
                    extraStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
                }
                if(extraStorage != null) {
                    // Only the first entry of a colon-separated value is used, e.g.
                    // "/mnt/a:/mnt/b" becomes "/mnt/a".
                    if(extraStorage.contains(":")) {
                        extraStorage = extraStorage.substring(0, extraStorage.indexOf(":"));
                    }
                    // 去掉不存在目录
                    File dir = new File(extraStorage);
                    if(dir.exists() && dir.canRead()) {
                        currentPath = null;
                        // A null label makes reloadEntries show the generic SD card name for this
                        // row.
                        Pair p = new Pair(extraStorage, null);
                        storageVolumes.add(p);
                    }
                }
                if(storageVolumes.size() == 0) {
                    currentPath = primaryStoragePath;
                }
            }
            // The list is built here even when currentPath is null, so the volume list is ready
            // before the activity attaches the adapter.
            reloadEntries();
        }

        /**
         * Folder rows exist only while a directory is listed, so currentPath is non-null here and
         * the name comes from that directory's listing.
         */
        void enterFolder(String folderName)
        {
            currentPath = currentPath + '/';
            currentPath = currentPath + folderName;
            reloadEntries();
        }

        /**
         * Moves to the parent directory, or to the volume list (null) at the root of the primary
         * volume, of any secondary volume or of the file system. For example, from a volume path
         * plus "/DCIM/Camera" it goes to that path plus "/DCIM"; from the volume path itself it
         * goes to null.
         */
        void goUp()
        {
            if(currentPath == null)
                return;

            boolean isRoot = false;
            // The file system root has no parent, so it goes back to the volume list too.
            if(currentPath.equals(primaryStoragePath) || new File(currentPath).getParentFile() == null) {
                isRoot = true;
            }
            else {
                for(Pair<String, String> pair : storageVolumes) {
                    if(currentPath.equals(pair.first)) {
                        isRoot = true;
                        break;
                    }
                }
            }

            if(isRoot) {
                currentPath = null;
                reloadEntries();
            }
            else {
                File currentFile = new File(currentPath);
                currentFile = currentFile.getParentFile();
                currentPath = currentFile.getAbsolutePath();
                reloadEntries();
            }
        }

        /**
         * Positions outside entries do nothing and return false; only a file row returns true.
         */
        boolean openEntry(int position)
        {
            if(position >= 0 && position < entries.size()) {
                int entryType = entries.get(position).second;
                if(entryType == TYPE_DEVICE_STORAGE) {
                    currentPath = primaryStoragePath;
                    reloadEntries();
                }
                else if(entryType == TYPE_SD_CARD) {
                    // Row 0 of the volume list is always the device row, so SD row p maps to
                    // storageVolumes index p-1; e.g. with two volumes, row 2 opens
                    // storageVolumes.get(1).
                    if(storageVolumes.size() != 0 && position <= storageVolumes.size()) {
                        currentPath = storageVolumes.get(position-1).first;
                        reloadEntries();
                    }
                    else {
                        // SD card not installed
                        Toast.makeText(context, R.string.sd_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }
                else if(entryType == TYPE_PARENT) {
                    goUp();
                }
                else if(entryType == TYPE_FOLDER) {
                    enterFolder(entries.get(position).first);
                }
                else {// selected
                    // The list is not reloaded here, so the rows still show the directory while
                    // currentPath names the file for the caller to read.
                    currentPath = currentPath + '/';
                    currentPath = currentPath + entries.get(position).first;
                    return true;
                }
            }
            return false;
        }

        /**
         * Accepts only an existing directory; on false the current location and rows are
         * untouched.
         */
        public boolean setCurrentPath(String currentPath)
        {
            File init = new File(currentPath);
            if(init.exists() && init.isDirectory()) {
                this.currentPath = currentPath;
                reloadEntries();
                return true;
            }
            return false;
        }

        public void setFilters(List<String> filters)
        {
            // Reloads at once so the rows on screen follow the new filter.
            extFilters = filters;
            reloadEntries();
        }

        void reloadEntries()
        {
            entries.clear();
            // The volume list is not sorted, so row positions keep matching storageVolumes order
            // for openEntry.
            if(currentPath == null) {
                String deviceMemory = context.getResources().getString(R.string.device_storage);
                entries.add(new Pair(deviceMemory, TYPE_DEVICE_STORAGE));

                for(Pair<String, String> pair : storageVolumes) {
                    String description = pair.second;
                    if(description == null || description.length() == 0) {
                        description = context.getResources().getString(R.string.sd_memory_card);
                    }
                    entries.add(new Pair(description, TYPE_SD_CARD));
                }
            }
            else {
                // listFiles returns null for a missing or unreadable directory, and the rows then
                // stay empty.
                File[] files = new File(currentPath).listFiles();
                if(files != null) {
                    // ".." is offered everywhere except at the primary volume's root when there
                    // are no other volumes, where going up would lead to a list holding only the
                    // device row.
                    if(!currentPath.equals(primaryStoragePath)) {
                        entries.add(new Pair("..", TYPE_PARENT));
                    }
                    else if(storageVolumes.size() > 0) {
                        entries.add(new Pair("..", TYPE_PARENT));
                    }
                    for(File file : files) {
                        // Folders are never filtered, so every subfolder stays reachable.
                        if(file.isDirectory()) {
                            entries.add(new Pair(file.getName(), TYPE_FOLDER));
                        }
                        else {
                            // Filter files by extension.
                            if(extFilters != null) {
                                String name = file.getName();
                                // A match needs the dot and is case-sensitive: with filter "jpg",
                                // "a.jpg" is listed while "a.JPG" and "jpg" are not; the break
                                // adds a file once even if several filters match.
                                StringBuffer buffer = new StringBuffer();
                                for(String filter : extFilters) {
                                    buffer.setLength(0);
                                    buffer.append('.');
                                    buffer.append(filter);
                                    if(name.endsWith(buffer.toString())) {
                                        entries.add(new Pair(file.getName(), TYPE_FILE));
                                        break;
                                    }
                                }
                            }
                            else {
                                entries.add(new Pair(file.getName(), TYPE_FILE));
                            }
                        }
                    }
                }
                Collections.sort(entries, new EntryComparator());
            }
            // The ListView redraws from the rebuilt rows after this call.
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return entries.size();
        }

        @Override
        public Object getItem(int i)
        {
            return entries.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position serves as the id, since rows are rebuilt on every move.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in the tag, so findViewById runs only
            // once per new row.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.sel_dir_list_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.folder_name);
                holder.iconView = (ImageView)convertView.findViewById(R.id.folder_img);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            if(position >= 0 && position < entries.size()) {
                Pair<String, Integer> entry = entries.get(position);
                holder.nameView.setText(entry.first);

                if(entry.second == TYPE_FILE) {
                    // The image check is case-sensitive, so "a.PNG" gets the plain file icon.
                    if(entry.first.endsWith(".png") || entry.first.endsWith(".jpg")
                            || entry.first.endsWith(".jpeg") || entry.first.endsWith(".gif")) {
                        holder.iconView.setImageResource(R.drawable.sel_dir_icon_image);
                    }
                    else {
                        holder.iconView.setImageResource(R.drawable.sel_dir_icon_file);
                    }
                }
                else {
                    if(entry.second == TYPE_DEVICE_STORAGE) {
                        holder.iconView.setImageResource(R.drawable.sel_dir_icon_phone);
                    }
                    else if(entry.second == TYPE_SD_CARD) {
                        holder.iconView.setImageResource(R.drawable.sel_dir_icon_sdcard);
                    }
                    else {
                        // Folder and ".." rows share the folder icon.
                        holder.iconView.setImageResource(R.drawable.sel_dir_icon_folder);
                    }
                }
            }
            return convertView;
        }

        /**
         * Puts ".." first and orders all other rows, folders and files mixed, with the default
         * locale's Collator, which for example puts "apple" before "Banana" where String.compareTo
         * would not.
         */
        private class EntryComparator implements Comparator
        {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                Pair<String, Integer> l = (Pair<String, Integer>)lhs;
                Pair<String, Integer> r = (Pair<String, Integer>)rhs;
                if(l.first != null && r.first != null) {
                    Collator c = Collator.getInstance(Locale.getDefault());
                    if(l.first.equals("..")) {
                        return -1;
                    } else if(r.first.equals("..")) {
                        return 1;
                    } else {
                        return c.compare(l.first, r.first);
                    }
                }
                // A null name compares equal to anything.
                return 0;
            }
        }
    }
}
