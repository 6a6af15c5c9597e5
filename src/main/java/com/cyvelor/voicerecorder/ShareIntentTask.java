/*
 * Builds a share chooser for a list of URIs. In the background it asks the PackageManager which
 * activities accept ACTION_SEND_MULTIPLE for the MIME type passed as the first execute argument.
 * For each one it builds an explicit intent carrying the streams, and records its label and icon
 * in parallel lists at the same index. If no Bluetooth target turned up and the system Bluetooth
 * package is installed, that package's sender activity is added by hand. On the UI thread,
 * onPostExecute shows the targets in a MaterialDialog through ShareTargetAdapter, or shows a toast
 * when there are none.
 */
package com.cyvelor.voicerecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;

import java.util.ArrayList;
import java.util.List;

public class ShareIntentTask extends AsyncTask<String, String, Void>
{
    private Activity activity;
    /**
     * intents, labels and icons stay index-aligned, because each target adds exactly one entry to
     * each list.
     */
    private List<Intent> intents= new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private List<Drawable> icons = new ArrayList<>();
    private ArrayList<Uri> streams;

    public ShareIntentTask(Activity act, ArrayList<Uri> streams)
    {
        activity=act;
        this.streams = streams;
    }

    @Override
    protected Void doInBackground(String... strings)
    {
        // execute must be given at least one argument, the MIME type used both to query and to tag
        // each intent.
        String filter=strings[0];
        boolean bluetoothResolved = false;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(filter);

        PackageManager pm=activity.getPackageManager();
        List<ResolveInfo> activities= pm.queryIntentActivities(shareIntent,0);

        if (!activities.isEmpty()) {
            for (ResolveInfo ri : activities) {
                String  packageName = ri.activityInfo.packageName;
                icons.add(ri.loadIcon(pm));
                labels.add(ri.loadLabel(pm).toString());
                // A substring match, so a package such as "com.android.bluetooth" counts as a
                // Bluetooth target.
                if (packageName.contains("android.bluetooth"))
                    bluetoothResolved = true;

                Intent target = new Intent();
                target.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                target.setAction(Intent.ACTION_SEND_MULTIPLE);
                // Lets the chosen app read the shared content URIs.
                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
                target.setType(filter);
                target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                target.setPackage(packageName);
                intents.add(target);
            }
        }

        // Add the Bluetooth sender explicitly when no Bluetooth target was resolved
        if (!bluetoothResolved) {
            final String bluetoothPackage = "com.android.bluetooth";
            if (isPackageInstalled(bluetoothPackage, pm)) {
                final String bluetoothSender = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
                Intent target = new Intent();
                target.setComponent(new ComponentName(bluetoothPackage, bluetoothSender));
                target.setAction(Intent.ACTION_SEND_MULTIPLE);
                target.setType(filter);
                target.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                target.setPackage(bluetoothPackage);
                intents.add(target);
                labels.add(activity.getString(R.string.bluetooth));
                icons.add(activity.getResources().getDrawable(R.drawable.ic_bluetooth));
            }
        }

        return null;
    }

    /**
     * Treats NameNotFoundException from getPackageInfo as the package being absent.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Void v)
    {
        if (!intents.isEmpty()) {
            MaterialDialog dialog;
            dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
            dialog.title(R.string.common_share, null);
            ShareTargetAdapter adapter = new ShareTargetAdapter(activity, intents, labels, icons);
            MaterialDialog listDialog = DialogListExtKt.customListAdapter(dialog, adapter, null);
            listDialog.negativeButton(R.string.common_dialog_cancel, null, null);
            // The adapter keeps the dialog so it can dismiss it before launching the chosen
            // target.
            adapter.setDialog(dialog);
            dialog.show();
        } else {
            Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT).show();
        }
    }
}
