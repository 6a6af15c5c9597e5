/*
 * Static helpers for an Android app's shared chores: SDK-level checks, centred text drawing, rate,
 * about, feedback and exit dialogs, share and store intents, vendor auto-start and
 * battery-optimization settings screens, interstitial pacing, file copying and storage-volume
 * listing. Some dialog helpers return a built Dialog for the caller to show, while others show a
 * fragment or MaterialDialog at once. MaterialDialog button lambdas route to private handle
 * methods that return Unit.INSTANCE because those callbacks must return Unit. Persistent state
 * lives in the default SharedPreferences (interstitial time, share count, new-apps count), plus
 * the app wall show time written through AppWallSettings after a wall launch.
 * shouldShowInterstitial writes its key only on its first call, so after a day it keeps returning
 * true until saveInterstitialShownTime stores a newer time.
 */
package com.cyvelor.common.commonutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvelor.common.ExitActivity;
import com.cyvelor.common.PromoAppTracker;
import com.cyvelor.common.appwall.AppWallSettings;
import com.cyvelor.common.appwall.AppWallActivity;
import com.cyvelor.common.appwall.AppWallAdapter;
import com.cyvelor.common.customdialog.ConfirmationDialogFragment;
import com.cyvelor.common.customdialog.CustomDialog;
import com.cyvelor.common.customdialog.DialogHelper;
import com.cyvelor.common.customdialog.PermissionDialogListener;
import com.cyvelor.common.customdialog.R;
import com.cyvelor.common.materialdlg.MaterialDialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Every member is static, including the nested interface and the nested fragment class, so callers
 * never create an instance.
 */
public class CommonUtilities
{
    /**
     * Recipient used by sendSupportEmail and formatted into the about text by showAboutFragment
     * and createAboutDialogForName.
     */
    public static final String developerEmail = "support@appmaker.example";
    public static final String tempFileUriTag = "TMP_SOLUTION_FOR_FILE_URI";

    /**
     * These private codes are the dialog ids handed to ConfirmationDialogFragment for the feedback
     * and about prompts. rateRequestCode is the id for the rate prompts, so one listener can tell
     * the prompts apart by the id it receives.
     */
    private static final int feedbackRequestCode = 269519239;
    private static final int aboutRequestCode = 269519240;
    public static final int rateRequestCode = 269519241;
    public static final int shareRequestCode = 269519242;
    public static final int batteryRequestCode = 269519248;

    /**
     * Preference key under which shouldShowInterstitial and saveInterstitialShownTime keep a
     * System.currentTimeMillis value.
     */
    private static final String interstitialShownTimeKey = "last_interstitial_shown_time";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, i.e. one day, the minimum gap shouldShowInterstitial
     * waits between interstitials.
     */
    private static final long interstitialinterval = 24 * 60 * 60 * 1000L;
    
    public static final int appWallRequestCode = 270031128;
    public static final int exitRequestCode = 270031127;
    public static final int autoStartRequestCode = 270031126;
    public static final int permissionRequestCode = 270031125;
    public static final int overlayRequestCode = 270031124;

    /**
     * Each id is distinct, so a listener comparing the id it receives against these constants
     * matches at most one of them.
     */
    public static final int dialogIdPrimary = 51927320;
    public static final int dialogIdSecondary = 51927321;
    public static final int dialogIdTertiary = 51927328;
    public static final int dialogIdQuaternary = 51927329;

    public static final int rateDialogId = 1595673;

    /**
     * Used by showConfirmWithCallback. onConfirm fires before the store page opens and onCancel
     * fires on the cancel button. A null callback is tolerated on both paths.
     */
    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Returns a constant true, so every promotion check that delegates here also returns true.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * The app wall's sketch, fluid wallpaper and fun camera entries are shown while the feature
     * switch is on.
     */
    public static boolean isSketchPromotionAllowed() {
        // Delegates to isFeatureEnabled, so it returns true.
        return isFeatureEnabled();
    }

    /**
     * Delegates to isFeatureEnabled, so it returns true.
     */
    public static boolean isFunCameraPromotionAllowed() {
        return isFeatureEnabled();
    }

    /**
     * Each version check compares Build.VERSION.SDK_INT against the named code with >=, so a
     * device on exactly that API level already counts as "or later".
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Drawable.setTint exists from API 21 (Lollipop) on.
     */
    public static boolean supportsTint() {
        // Same inclusive comparison, against API 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates toward zero.
     * For example, 10 dp at density 2.625 gives 26.25, which becomes 26 px.
     */
    public static int dpToPx(float dp, Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * The paint is modified in place (stroke width, size, colour, left alignment and possibly
     * typeface), so callers that reuse the Paint inherit these settings. Left alignment is
     * required because the x position is computed as the text's left edge.
     */
    public static void drawCenteredText(Canvas canvas, Paint paint, String text, int textSize, boolean bold, int color, RectF rect)
    {
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        // Only the bold case sets a typeface. When bold is false the paint keeps whatever typeface
        // it already had, even a bold one from an earlier call.
        if (bold)
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Rect bounds = new Rect();
        // Only the measured width of bounds is used; the height comes from the font metrics so
        // every string sits on the same baseline.
        paint.getTextBounds(text, 0, text.length(), bounds);
        // fontMetrics.top is negative (above the baseline) and bottom is positive. For a rect 100
        // high with top -30 and bottom 8, the baseline is (100 - 8 - 30) / 2 + 30 = 61 px below
        // rect.top.
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // baseline offset that centres the text vertically inside the rect
        int baseline = (int) (rect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // x centres the measured glyph bounds. For a rect of width 200 starting at 10 and text 51
        // px wide, x = 10 + 100 - 25 = 85, since bounds.width() / 2 is integer division.
        canvas.drawText(text, rect.left + rect.width() / 2.0f - bounds.width() / 2, rect.top + baseline, paint);
    }

    /**
     * Shows the fragment directly, with no isFinishing check and no showSafely. It uses the same
     * "rate_prompt_dialog" tag as showRatePromptDialog, so a tag lookup finds either one.
     */
    public static void showRateDialog(AppCompatActivity activity, PermissionDialogListener listener)
    {
        ConfirmationDialogFragment.newInstanceWithButtons( 
                rateRequestCode, listener,
                activity.getResources().getString(R.string.common_give_5_start_prompt), R.string.common_dialog_rate_us, R.string.common_dialog_cancel)
                .show(activity.getSupportFragmentManager(), "rate_prompt_dialog");
    }

    /**
     * The callback's onConfirm runs when OK is tapped, its onCancel when cancel is tapped.
     */
    public static void showConfirmWithCallback(final AppCompatActivity activity, final ConfirmCallback callback) {
        // OK goes through handleRateConfirmed, which notifies the callback and then opens this
        // app's store page. The cancel lambda must return Unit.INSTANCE to satisfy the callback
        // type.
        MaterialDialogHelper.showPromptDialog(activity,
                R.string.common_give_5_start_prompt,
                R.string.common_dialog_ok,
                R.string.common_dialog_cancel,
                dialog -> handleRateConfirmed(callback, activity, dialog),
                dialog -> { if (callback != null) callback.onCancel(); return Unit.INSTANCE; }
        );
    }

    public static void showConfirmationDialog(AppCompatActivity activity, PermissionDialogListener listener, 
            int requestId, int stringResId, String tag) {
        // Resolves the string resource here and delegates to the String overload, so both paths
        // share the same finishing check and showSafely call.
        showConfirmationDialog(activity, listener, requestId, activity.getResources().getString(stringResId), tag);
    }

    public static void showConfirmationDialog(AppCompatActivity activity, PermissionDialogListener listener, 
            int requestId, String text, String tag) {
        // The finishing check runs only on API 23 and later; on older versions the fragment goes
        // straight to showSafely.
        if (isMarshmallowOrLater()) {
            if (activity.isFinishing()) return;
        }
        DialogHelper.showSafely(activity, ConfirmationDialogFragment.newInstanceWithButtons( 
                    requestId, listener,
                    text, R.string.common_dialog_ok, R.string.common_dialog_cancel), tag);
    }

    public static void showAutoStartHint(final AppCompatActivity activity, int labelId,
            int iconResId, final int requestCode )
    {
        String label = activity.getResources().getString(labelId);
        // The app label read from labelId is substituted into the hint format string.
        String message = activity.getResources().getString(R.string.solve_auto_stop_hint_fmt, label);
        // The OK button opens the auto-start screen with requestCode; iconResId and labelId are the
        // dialog's icon and title.
        MaterialDialogHelper.showMessageDialog(activity, MaterialDialogHelper.AnimationMode.AnimON, message, iconResId, labelId, R.string.common_dialog_ok, R.string.common_dialog_cancel, (dialog) ->
        {
            return handleAutoStartConfirmed(activity, requestCode, dialog);
        }, null);
    }

    /**
     * Picks a settings intent by comparing Build.MANUFACTURER case-insensitively with a fixed
     * list, setting an explicit vendor component for each known maker. When no maker matches, the
     * Intent stays empty with no action or component. Returns true when at least one launch does
     * not throw, false otherwise.
     */
    public static boolean openAutoStartSettings(Activity activity, int requestCode) {
        String manufacturer = Build.MANUFACTURER;
        Intent intent = new Intent();
        boolean result = false;
        Intent mi = null;
        // Only this branch builds two intents: the platform app-details screen for this package
        // and a second explicit vendor component in mi. Both are launched below.
        if ("huawei".equalsIgnoreCase(manufacturer))
        {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            mi = new Intent();
            ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
            mi.setComponent(cn);
        }
        else if ("xiaomi".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        else if ("oppo".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        else if ("vivo".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        else if ("Letv".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        else if ("Honor".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        else if ("HMD Global".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"));
        else if ("samsung".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity"));
        else if ("realme".equalsIgnoreCase(manufacturer))
            intent.setComponent(new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity"));
        // Only the primary intent is started for a result under requestCode; the extra mi intent
        // is started without one.
        try {
            activity.startActivityForResult(intent, requestCode);
            // With no extra intent, a successful launch returns true at once. Otherwise result is
            // set to true and execution continues so mi is also launched.
            if (mi == null)
                return true;
            result = true;
        } catch (Throwable e) {
            // Throwable is caught so a missing vendor activity or a refused launch only prints and
            // leaves result false.
            System.out.println(e);
        }
        // mi is tried even when the first launch failed. For example, if the details screen throws
        // but mi opens, the method still returns true.
        if (mi != null) {
            try {
                activity.startActivity(mi);
                return true;
            } catch (Throwable e) {
                System.out.println(e);
            }
        }
        // Reached when mi is absent and the primary launch threw (false), or when mi threw after
        // the primary launch succeeded (true).
        return result;
    }

    /**
     * -1 is passed in place of a negative-button string id, and OK routes to
     * handleBatteryOptConfirmed.
     */
    public static void showBatteryOptimizationDialog(final AppCompatActivity context, 
                int labelId, final int iconResId) 
    {
        String label = context.getResources().getString(labelId);
        String appAll = context.getResources().getString(R.string.filter_apps_all);
        String optOn = context.getResources().getString(R.string.ignore_optimizations_on);
        String message = context.getResources().getString(R.string.ignore_battery_optimizations_message, label);
        MaterialDialogHelper.showMessageDialog(context, MaterialDialogHelper.AnimationMode.AnimOff, message, iconResId, labelId, R.string.common_dialog_ok, -1, (dialog) ->
        {
            return handleBatteryOptConfirmed(context, dialog);
        }, null);
    }

    /**
     * Callers must check for API 23 first, as handleBatteryOptConfirmed does with
     * isMarshmallowOrLater. This opens the system prompt for this package only, and any launch
     * failure is printed and swallowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimizations(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as showBatteryOptimizationDialog, except OK opens the settings list for a result
     * under requestCode through handleBatteryOptConfirmedForResult.
     */
    public static void showBatteryOptimizationDialogForResult(final AppCompatActivity context, 
                int labelId, final int iconResId, final int requestCode) 
    {
        String label = context.getResources().getString(labelId);
        String appAll = context.getResources().getString(R.string.filter_apps_all);
        String optOn = context.getResources().getString(R.string.ignore_optimizations_on);
        String message = context.getResources().getString(R.string.ignore_battery_optimizations_message, label);
        MaterialDialogHelper.showMessageDialog(context, MaterialDialogHelper.AnimationMode.AnimOff, message, iconResId, labelId, R.string.common_dialog_ok, -1, (dialog) ->
        {
            return handleBatteryOptConfirmedForResult(context, requestCode, dialog);
        }, null);
    }

    public static boolean canDrawOverlays(Context ctx)
    {
        // Settings.canDrawOverlays exists only from API 23, so older versions report true without
        // any query.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.M)
            return true;
        return Settings.canDrawOverlays(ctx);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The address goes in the
     * URI and the subject in EXTRA_SUBJECT. A failed launch shows a toast instead of throwing.
     */
    private static void sendEmail(String emailSubject, Context context, String email)
    {
        try {
            Uri u = Uri.parse("mailto:" + email);
            Intent i = new Intent(Intent.ACTION_SENDTO, u);
            i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            context.startActivity(i);
        }
        catch (Exception e)
        {
            Toast.makeText(context, R.string.no_apps_to_handle, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike sendEmail, this has no catch, so a missing mail app throws to the caller. Both
     * callers in this class wrap it in try/catch.
     */
    private static void sendSupportEmail(String emailSubject, Context context)
    {
        Uri u = Uri.parse("mailto:" + developerEmail);

        // Create the intent
        Intent i = new Intent(Intent.ACTION_SENDTO, u);

        // Fill it with Data
        i.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        context.startActivity(i);
    }

    /**
     * The label lookup falls back to a fixed placeholder when the package cannot be found. The
     * share text is the common_share_content format filled with the name and this app's Play Store
     * web link, sent through a chooser.
     */
    public static void shareApp(Context context)
    {
        String appName = "App Name";
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String)pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e)
        {
        }
        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String addr = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.common_share_content, appName, addr));
            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.common_share)));
        } catch (Exception e)
        {
            Toast.makeText(context, R.string.no_apps_to_handle, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareWithImage(Context context, int shareResId, File fileName, int request)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String appName = context.getResources().getString(shareResId);
        String addr = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.common_share_content), appName, addr));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        if (fileName != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName.getAbsolutePath()));
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.common_share)));
    }

    /**
     * Same intent as shareWithImage, except a newline, a fixed label and iosAddr are appended to
     * the share text.
     */
    public static void shareWithImageAndIosLink(Context context, int shareResId, File fileName, int request, String iosAddr)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String appName = context.getResources().getString(shareResId);
        String addr = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.common_share_content), appName, addr) + "\nIOS: " + iosAddr);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        if (fileName != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName.getAbsolutePath()));
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.common_share)));
    }

    public static void openMarketPage(Context context, String packageName)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            boolean found = false;
            for(ResolveInfo info : list)
            {
                ActivityInfo activity = info.activityInfo;
                // Skips handlers from other packages, so only the store app package named in the
                // check is targeted.
                if (!activity.applicationInfo.packageName.equals("com.android.vending"))
                    continue;
                ComponentName cn = new ComponentName(activity.applicationInfo.packageName, activity.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The explicit component forces the store app even if the user set another
                // default. The flags start it in its own task and reset or clear an existing one.
                intent.setComponent(cn);
                context.startActivity(intent);
                found = true;
                // Stops after the first matching activity so the store is launched only once.
                break;
            }
            if (!found)
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (Exception e)
        {
            Toast.makeText(context, R.string.activity_list_empty, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openOwnMarketPage(Context context)
    {
        // Opens the store page for this app's own package name.
        openMarketPage(context, context.getPackageName());
    }

    public static void openAppWall(Context context)
    {
        try{
            context.startActivity(new Intent(context, AppWallActivity.class));
            // The show time is recorded only after startActivity returns, so a failed launch
            // leaves the stored time unchanged. Every exception is swallowed.
            AppWallSettings.setLastAppWallShowTime(context, System.currentTimeMillis()); // 刷新标志
        } catch (Exception e)
        {
        }
    }

    public static void openAppWallWithIds(Context context, String fbId, String admobId)
    {
        try{
            // Same as openAppWall, except both ids travel to AppWallActivity as intent extras
            // under its own keys.
            Intent intent = new Intent(context, AppWallActivity.class);
            intent.putExtra(AppWallActivity.FB_ID_EXTRA, fbId);
            intent.putExtra(AppWallActivity.ADMOB_ID_EXTRA, admobId);
            context.startActivity(intent);
            AppWallSettings.setLastAppWallShowTime(context, System.currentTimeMillis()); // 刷新标志
        } catch (Exception e)
        {
        }
    }

    public static void showAboutDialog(final Context context, String fbId, String admId)
    {
        // version defaults to an empty string and the name to a placeholder. One
        // NameNotFoundException skips both lookups, leaving both defaults in place.
        String version = "";
        String appName = "AppName";
        try
        {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            PackageInfo pi = manager.getPackageInfo(context.getPackageName(), 0);
            if (pi!=null)
                version = pi.versionName;
            appName = (String)manager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e)
        {
        }
        // The about format takes four arguments in this order: label, version name, fbId, admId.
        String content = context.getResources().getString(R.string.common_about_content_fmt_new, appName, version, fbId, admId);
        // Only a positive button is added, and its null callback just dismisses the dialog.
        new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR()).message(null, content, null).positiveButton(R.string.common_about_ok, null, null).show();
    }

    public static void showFeedbackDialog(Context context, String email)
    {
        // Only the send button has an action, which hands off to sendFeedbackEmail. Cancel just
        // closes the dialog.
        new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR()).title(R.string.common_feedback, null)
                .message(R.string.common_feedback_prompt, null, null)
                .positiveButton(R.string.common_dialog_send_email, null, (dialog) -> {
                    return sendFeedbackEmail(context, email, dialog);
                })
                .negativeButton(R.string.common_dialog_cancel, null, null).show();
    }

    /**
     * Uses the app label as the mail subject, falling back to "feedback" when the lookup fails. It
     * returns Unit because it runs as a MaterialDialog button callback.
     */
    private static Unit sendFeedbackEmail(Context context, String email, MaterialDialog dialog)
    {
        String appName = "feedback";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
        }
        CommonUtilities.sendEmail(appName, context, email);
        return Unit.INSTANCE;
    }

    /**
     * The callback is notified before the store page opens. The store page opens even when
     * callback is null.
     */
    private static Unit handleRateConfirmed(ConfirmCallback callback, AppCompatActivity activity, MaterialDialog dialog)
    {
        if (callback != null)
            callback.onConfirm();
        CommonUtilities.openOwnMarketPage(activity);
        return Unit.INSTANCE;
    }

    /**
     * The boolean from openAutoStartSettings is discarded, so the dialog does not report whether a
     * settings screen actually opened.
     */
    private static Unit handleAutoStartConfirmed(AppCompatActivity activity, int request, MaterialDialog dialog) {
        CommonUtilities.openAutoStartSettings(activity, request);
        return Unit.INSTANCE;
    }

    /**
     * Opens the system list of optimization exemptions, then on API 23 and later fires the direct
     * request if this package is not yet exempt. Both calls share one try, so a failed first
     * launch skips the request. The version check keeps the API-23-only calls from running on
     * older systems.
     */
    private static Unit handleBatteryOptConfirmed(AppCompatActivity activity, MaterialDialog dialog)
    {
        try {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            if (CommonUtilities.isMarshmallowOrLater() && !CommonUtilities.isBatteryOptimizationIgnored(activity)) {
                CommonUtilities.requestIgnoreBatteryOptimizations(activity);
            }
        } catch (Exception ez) {
        }
        return Unit.INSTANCE;
    }

    /**
     * Unlike handleBatteryOptConfirmed, this never sends the direct exemption request, and any
     * launch failure is swallowed silently.
     */
    private static Unit handleBatteryOptConfirmedForResult(AppCompatActivity activity, int requestCode, MaterialDialog dialog)
    {
        try {
            // Started for a result under requestCode so the caller can re-check the state when the
            // user returns.
            activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode);
        } catch (Exception ez) {
        }
        return Unit.INSTANCE;
    }

    /**
     * Exit-confirmation fragment built by createExitConfirmDialog. Keeping exitOnClose in the
     * saved state means a recreated fragment, for example after rotation, still knows whether Exit
     * should end the whole app or just finish the activity.
     */
    public static class AppWallDialogFragment extends DialogFragment {
        /**
         * Defaults to true, so showAppWallFragment(activity) without the flag exits the
         * application on Exit.
         */
        boolean exitOnClose = true;

        /**
         * Must be called before the fragment is shown, because onCreateDialog reads the field when
         * building the dialog.
         */
        public void setExitOnClose(boolean exitOnClose) {
            this.exitOnClose = exitOnClose;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved under the same key that onCreateDialog reads back.
            outState.putBoolean("exit_on_close", exitOnClose);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            if (savedInstanceState != null)
                exitOnClose = savedInstanceState.getBoolean("exit_on_close", true);
            return createExitConfirmDialog(getActivity(), exitOnClose);
        }
    }

    /**
     * There is no finishing check and the fragment is shown directly. -1 in the first button slot
     * and a null listener leave OK as the only button, with no callback. The three-argument about
     * format gets label, version and fbId.
     */
    public static void showAboutFragmentWithText(AppCompatActivity activity, int appNameResId, String fbId)
    {
        String version = "";
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            if (pi != null)
                version = pi.versionName;
        } catch (Exception e) {
        }
        String content = activity.getString(R.string.common_about_content_fmt_3, activity.getResources().getString(appNameResId), version, fbId);

        DialogFragment fragment = ConfirmationDialogFragment.newInstanceWithButtons(aboutRequestCode, null,
                content, -1, R.string.common_dialog_ok);
        fragment.show(activity.getSupportFragmentManager(), "about_dialog");
    }

    public static void showAboutFragment(AppCompatActivity activity, int appNameResId)
    {
        // Returns early so no fragment transaction is attempted on an activity that is finishing.
        if (activity.isFinishing()) return;
        String version = "";
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            if (pi != null)
                version = pi.versionName;
        } catch (Exception e) {
        }
        // The about format is filled with the resource app name, version and developerEmail.
        String content = activity.getString(R.string.common_about_content_fmt, activity.getResources().getString(appNameResId), version, developerEmail);

        DialogFragment fragment = ConfirmationDialogFragment.newInstanceWithButtons(aboutRequestCode, null,
                content, -1, R.string.common_dialog_ok);
        FragmentManager manager = activity.getSupportFragmentManager();
        // Only API 23 adds the fragment with commitAllowingStateLoss; every other version uses the
        // normal show().
        if (isMarshmallowOrLater() && !isNougatOrLater())
            manager.beginTransaction().add(fragment, "about_dialog").commitAllowingStateLoss();
        else
            fragment.show(manager, "about_dialog");
    }

    public static void showAppWallFragment(AppCompatActivity activity)
    {
        // A new fragment keeps exitOnClose at its default of true.
        DialogHelper.showSafely(activity, new AppWallDialogFragment(), "appwall");
    }

    public static void showAppWallFragment(AppCompatActivity activity, boolean exitOnClose)
    {
        AppWallDialogFragment dialog = new AppWallDialogFragment();
        // The flag is set before showSafely so onCreateDialog sees it.
        dialog.setExitOnClose(exitOnClose);
        DialogHelper.showSafely(activity, dialog, "appwall");
    }

    /**
     * The caller must show the returned dialog. Here the OK text sits on the negative button and
     * "more apps" on the positive one, which opens the app wall.
     */
    public static Dialog createAboutDialogForName(final Context context, int nameResId)
    {
        String version = "";
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi!=null)
                version = pi.versionName;
        }
        catch (Exception e)
        {
        }

        // A failed version lookup leaves version empty, so the about text shows an empty version
        // slot rather than failing.
        String content = context.getString(R.string.common_about_content_fmt, context.getResources().getString(nameResId), version, developerEmail);
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setMessage(content)
                .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START)
                .setNegativeButton(R.string.common_about_ok, null)
                .setPositiveButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommonUtilities.openAppWall(context);
                    }
                });
        return builder.create();
    }

    /**
     * Differs from createAboutDialogForName in three ways: the name is read from the package label
     * with a placeholder fallback, the button roles are swapped (OK positive, more apps negative),
     * and a different fixed contact address is formatted in.
     */
    public static Dialog createAboutDialog(final Context context)
    {
        String appName = "App Name";
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String)pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e)
        {
        }

        String version = "";
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi!=null)
                version = pi.versionName;
        }
        catch (Exception e)
        {
        }

        String content = context.getString(R.string.common_about_content_fmt, appName, version, "contact@appstudio.example");
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setMessage(content)
               .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START)
               .setPositiveButton(R.string.common_about_ok, null)
               .setNegativeButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommonUtilities.openAppWall(context);
                    }
                });
        return builder.create();
    }

    /**
     * Button roles are reversed relative to createRateUsDialog: cancel is the positive button and
     * "rate us" the negative one, which opens this app's store page.
     */
    public static Dialog createRateDialog(final Context context)
    {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setMessageRes(R.string.common_give_5_start_prompt)
                .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START)
                .setPositiveButton(R.string.common_dialog_cancel, null)
                .setNegativeButton(R.string.common_dialog_rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CommonUtilities.openOwnMarketPage(context);
                    }
                });
        return builder.create();
    }

    /**
     * Same prompt as createRateDialog, with "rate us" as the positive button and cancel as the
     * negative.
     */
    public static Dialog createRateUsDialog(final Context context)
    {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
            builder.setMessageRes(R.string.common_give_5_start_prompt)
                    .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START)
                    .setNegativeButton(R.string.common_dialog_cancel, null)
                    .setPositiveButton(R.string.common_dialog_rate_us, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            CommonUtilities.openOwnMarketPage(context);
                        }
                    });
            return builder.create();
    }

    /**
     * Guarded by isFinishing, then shown through showSafely. Confirming opens this app's store
     * page, and cancelling does nothing.
     */
    public static void showRatePromptDialog(AppCompatActivity activity)
    {
        if (activity.isFinishing()) return;
        String message = activity.getResources().getString(R.string.common_give_5_start_prompt);
        DialogHelper.showSafely(activity, ConfirmationDialogFragment.newInstanceWithButtons(
                rateRequestCode, new PermissionDialogListener() {
            @Override
            public void onDialogConfirmed(int dialogId, View tag) {
                CommonUtilities.openOwnMarketPage(activity);
            }

            @Override
            public void onDialogCancelled(int dialogId, View tag) {
            }
        }, message, R.string.common_dialog_rate_us, R.string.common_dialog_cancel), "rate_prompt_dialog");
    }

    /**
     * The app label becomes the mail subject, with a fixed fallback when the lookup fails. It is
     * copied to a final local because the anonymous listener can only capture effectively final
     * variables.
     */
    public static void showFeedbackDialogFragment(AppCompatActivity activity)
    {
        if (activity.isFinishing()) return;
        String appName = "feecback";
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ainfo = pm.getApplicationInfo(activity.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(ainfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String message = activity.getResources().getString(R.string.common_feedback_prompt);
        final String finalAppName = appName;
        DialogHelper.showSafely(activity, ConfirmationDialogFragment.newInstanceWithButtons(
                feedbackRequestCode, new PermissionDialogListener() {
                    @Override
                    public void onDialogConfirmed(int dialogId, View tag) {
                        try {
                            // The try is needed because sendSupportEmail throws when no mail app
                            // handles the intent.
                            sendSupportEmail(finalAppName, activity);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDialogCancelled(int dialogId, View tag) {
                    }
                }, message,
                R.string.common_dialog_send_email, R.string.common_dialog_cancel), "feedback_dialog");
    }

    /**
     * Unlike showFeedbackDialogFragment, this has no finishing check and shows the fragment
     * directly. The mail goes to the given address through sendEmail, which shows a toast on
     * failure.
     */
    public static void showFeedbackDialogWithAddress(AppCompatActivity activity, String address)
    {
        String appName = "feecback";
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ainfo = pm.getApplicationInfo(activity.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(ainfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String message = activity.getResources().getString(R.string.common_feedback_prompt);
        final String finalAppName = appName;
        ConfirmationDialogFragment.newInstanceWithButtons(
                feedbackRequestCode, new PermissionDialogListener() {
                    @Override
                    public void onDialogConfirmed(int dialogId, View tag) {
                        try {
                            sendEmail(finalAppName, activity, address);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDialogCancelled(int dialogId, View tag) {
                    }
                }, message,
                R.string.common_dialog_send_email, R.string.common_dialog_cancel)
                .show(activity.getSupportFragmentManager(), "feedback_dialog");
    }

    /**
     * The caller must show the returned dialog. Send email mails developerEmail with the app label
     * as subject, and any launch failure is swallowed.
     */
    public static Dialog createFeedbackDialog(final Context context)
    {
        String appName = "feecback";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ainfo = pm.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) pm.getApplicationLabel(ainfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        final String finalAppName = appName;
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setMessageRes(R.string.common_feedback_prompt)
                .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START)
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .setPositiveButton(R.string.common_dialog_send_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            sendSupportEmail(finalAppName, context);
                        } catch (Exception e) {
                        }
                    }
                });
        return builder.create();
    }

    // 判断是否需要显示插页
    public static boolean shouldShowInterstitial(Context context)
    {
        // The first call ever stores now and returns false, so the first interstitial is withheld
        // for a full day. The method never updates the key after that, so
        // saveInterstitialShownTime must run after each shown interstitial, or the method keeps
        // returning true once the day has passed.
        long now = System.currentTimeMillis();
        
        // 判断上次显示插页时间
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long interval;
        // 0 is the default for a missing key, and it is treated as first run.
        long last = sp.getLong(interstitialShownTimeKey, 0);
        if (last == 0)
        {
            // commit writes synchronously, so the value is on disk before the method returns.
            sp.edit().putLong(interstitialShownTimeKey, now).commit();
            return false;
        }
        interval = now - last;

        // With last = 1,000,000, now = 87,400,001 gives an interval of 86,400,001, which is over a
        // day, so the result is true. now = 87,400,000 gives exactly one day, so the result is
        // false. A non-positive interval, from the clock moving back or the same millisecond, also
        // returns true.
        if (interval > interstitialinterval || interval <= 0)
            return true;
        return false;
    }

    // 保存插页的显示时间
    public static void saveInterstitialShownTime(Context context)
    {
        // Overwrites the key that shouldShowInterstitial reads, restarting the one-day wait from
        // now.
        long now = System.currentTimeMillis();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(interstitialShownTimeKey, now).commit();
    }
    
    public static long getLastInterstitialShownTime(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when nothing was stored yet, the same value shouldShowInterstitial treats as
        // first run.
        return sp.getLong(interstitialShownTimeKey, 0);
    }

    public static int getShareCount(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored under its own key in the default preferences, defaulting to 0. setShareCount
        // writes any value with no bounds check.
        int shareCount = sp.getInt("do_share_count", 0);
        return shareCount;
    }

    public static void setShareCount(Context context, int count)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("do_share_count", count).commit();
    }

    /**
     * Creates the destination's parent directories and file first. If dst already exists as a
     * directory, it is deleted before copying, which only succeeds when that directory is empty.
     * Bytes are copied in 4 KB chunks. With remove set this acts as a move by copy-then-delete,
     * which works across filesystems. Every exception is swallowed.
     */
    public static void moveOrCopyFile(File src, File dst, boolean remove) {
        InputStream is = null;
        OutputStream os = null;
        try {
            dst.getParentFile().mkdirs();
            dst.createNewFile();
            if (dst.isDirectory())
                dst.delete();
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);
            int len;
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so
            // the > 0 test ends the loop only at the end.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            // The source is deleted only after both streams closed without an exception, so a
            // failed copy never removes the original.
            if (remove)
                src.delete();
        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                os.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Deletes the direct children of a directory, without recursing, when their names end with any
     * of the suffixes. A path that is not a directory returns without doing anything.
     */
    public static void deleteFilesWithSuffixes(String path, String suffixesStr)
    {
        String suffixes[] = null;
        if (suffixesStr != null)
            suffixes = suffixesStr.split("\\|");
        File fp = new File(path);
        if (!fp.isDirectory())
            return;
        File files[] = fp.listFiles();
        for (File f:files)
        {
            // Matching is a plain endsWith, so the suffix "jpg" also matches a name like "xjpg"
            // that has no dot. Directory entries are deleted only if they are empty.
            if (suffixes != null)
            {
                for (String suffix:suffixes)
                {
                    if (f.getName() != null && f.getName().endsWith(suffix)) {
                        f.delete();
                    }
                }
            }
            else {
                // A null suffix string deletes every direct child.
                f.delete();
            }
        }
    }

    /**
     * Writes the whole input stream to file in 512 KB chunks, replacing any existing content
     * because FileOutputStream truncates. The method also closes is, so the caller must not reuse
     * the stream. Copy failures are swallowed.
     */
    public static void writeStreamToFile(File file, InputStream is)
    {
        OutputStream os = null;
        try
        {
            if (file.exists())
            {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            int len;
            byte[] buffer = new byte[512 * 1024];
            while ((len = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                // Runs even after the successful close above, so is may be closed twice.
                is.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            try
            {
                if (os != null)
                    os.close();
            } catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns the mounted storage roots other than the primary external storage directory. A root
     * is kept when it reports more than zero blocks and, on API 24 and later, is also an existing,
     * readable directory. Any exception stops the scan and returns the paths collected so far,
     * possibly none.
     */
    public static List<String> listExternalStoragePaths(Context context)
    {
        StorageManager sm;
        List<String> listElement = new ArrayList<String>();
        // The primary path is read first and excluded from every branch below, so only secondary
        // volumes such as SD cards are listed.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        try
        {
            sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            //获取StorageVolume列表的方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getVolumeList and StorageVolume.getPath are looked up by reflection and invoked
                // on the StorageManager instance.
                Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                Object[] result = (Object[]) getVolumeList.invoke(sm);
                Method getPathMethod = StorageVolume.class.getMethod("getPath");
                for (Object storageVolume : result) {
                    String sVolumePath = (String) getPathMethod.invoke(storageVolume);
                    //判断挂载点空间是否大于0来将其判定为可用外置卡
                    final StatFs statFs = new StatFs(sVolumePath);
                    if (statFs.getBlockCountLong() > 0) {
                        // Removable and non-removable volumes pass the same exists, readable and
                        // not-primary test, so removability does not change the result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((StorageVolume) storageVolume).isRemovable()) {
                            if (new File(sVolumePath).exists() && new File(sVolumePath).canRead() && !path.equals(sVolumePath)) {
                                listElement.add(sVolumePath);
                            }
                        } else {
                            if (new File(sVolumePath).exists() && new File(sVolumePath).canRead() && !path.equals(sVolumePath)) {
                                listElement.add(sVolumePath);
                            }
                        }
                    }
                }
            } else {
                // Before API 24 the reflected getVolumePaths returns path strings directly, and
                // only the block count and the primary-path check are applied.
                Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
                Object[] arrayObject = (Object[]) getVolumePathsMethod.invoke(sm);
                for (Object object : arrayObject) {
                    String sVolumePath = (String) object;
                    //判断挂载点空间是否大于0来将其判定为可用外置卡
                    final StatFs statFs = new StatFs(sVolumePath);
                    if (statFs.getBlockCountLong() > 0) {
                        if (!path.equals(sVolumePath)) {
                            listElement.add(sVolumePath);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return listElement;
    }

    /**
     * Queries ACTION_MAIN activities restricted to strPkg and returns true only when a resolved
     * activity's package equals strPkg exactly. A package with no ACTION_MAIN activity, or a
     * lookup failure, returns false. On Android 11 and later the result also depends on which
     * packages the app is allowed to see.
     */
    public static boolean isPackageInstalled(Context context, String strPkg)
    {
        // 判断是否安装了某个程序, 整个方法其实是遍历所有应用, 如果不能完全匹配包名的这种则判断为没有安装
        try
        {
            // Null and empty names return false before any PackageManager call.
            if (strPkg == null || "".equals(strPkg))
                return false;

            // 1.获取packagemanager
            PackageManager pManager = context.getPackageManager();
            // 2.定义intent,给intent设置action
            Intent intent = new Intent();
            intent.setPackage(strPkg);
            intent.setAction(Intent.ACTION_MAIN);
            // 3.调用pManager的queryIntentActivities查询符合intent的所有应用
            List<ResolveInfo> list = pManager.queryIntentActivities(intent, 0);
            // 4.判断条件应用是否为0,大于0则说明安装了,否则没有安装
            if (list != null && list.size() > 0)
            {
                for (ResolveInfo resolveInfo : list)
                {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Entries with no activity info or no package name are skipped, not treated as
                    // a match.
                    if (activityInfo == null)
                        continue;
                    String packName = activityInfo.packageName;
                    if (packName == null)
                        continue;
                    if (packName.equals(strPkg))
                        return true;
                }
                return false;
            }
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Callers must be on API 23 or later. It returns false when no PowerManager is available,
     * which callers treat as not exempt.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isBatteryOptimizationIgnored(Context context)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }

        return false;
    }

    /**
     * Opens a vendor permission editor for this package. It tries one activity class first and, if
     * launching it throws, a second class with the same action and extra. A failure of the second
     * attempt is swallowed, so nothing tells the caller that neither screen opened.
     */
    public static void openMiuiPermissionEditor(Activity activity)
    {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivity(localIntent);
        }
        catch (Exception e)
        {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(localIntent);
            }
            catch (Throwable ex)
            {
            }
        }
    }

    /**
     * Same two-step fallback as openMiuiPermissionEditor, but both attempts start for a result
     * under requestCode.
     */
    public static void openMiuiPermissionEditorForResult(Activity activity, int requestCode)
    {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivityForResult(localIntent, requestCode);
        }
        catch (Exception e)
        {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(localIntent, requestCode);
            }
            catch (Throwable ex)
            {
            }
        }
    }

    /**
     * Exit finishes only this activity, and "more apps" opens the app wall. The caller must show
     * the returned dialog.
     */
    public static Dialog createExitDialog(final Activity activity)
    {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        builder.setNegativeButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setPositiveButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openAppWall(activity);
                        } catch (Exception e) {
                        }
                    }
                })
                .setMessageRes(R.string.common_exit_confirm)
                .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START);
        return builder.create();
    }

    /**
     * Builds the same buttons, message and style as createExitDialog.
     */
    public static Dialog createExitWithMoreAppsDialog(final Activity activity)
    {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        builder.setNegativeButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
            .setPositiveButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openAppWall(activity);
                        } catch (Exception e) {
                        }
                    }
                })
                .setMessageRes(R.string.common_exit_confirm)
                .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START);
        return builder.create();
    }

    /**
     * Falls back to the plain exit dialog when countMissingPromoApps returns 0. Otherwise it lists
     * the promoted apps in an inflated list, and tapping one records the click and opens that
     * app's store page.
     */
    @SuppressLint("InflateParams")
    public static Dialog createExitConfirmDialog(final Activity activity, final boolean exit)
    {
        if (AppWallAdapter.countMissingPromoApps(activity) == 0)
            return createExitDialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // A null parent is passed because the view becomes the dialog's content, which the
        // InflateParams suppression covers.
        View dialog = inflater.inflate(R.layout.exit_confirm_app_wall, null);

        final ListView promoteList = (ListView)dialog.findViewById(R.id.promote_list);
        promoteList.setDivider(activity.getResources().getDrawable(R.drawable.app_wall_dlg_divider));
        final AppWallAdapter adapter = new AppWallAdapter(activity);
        promoteList.setAdapter(adapter);
        promoteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String packageName = adapter.getPackageAt(position);
                    PromoAppTracker.recordClick(activity, packageName);
                    openMarketPage(activity, packageName);
                }
            }
        );

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        return builder.setPositiveButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both button handlers release the adapter before acting. Exit then ends
                        // the whole application through ExitActivity when exit is true, or
                        // finishes only this activity otherwise.
                        adapter.release();
                        if (exit)
                            ExitActivity.exitApplication(activity);
                        else
                            activity.finish();
                    }
                        }).setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.release();
                            }
                        })
                .setContentView(dialog).create();
    }

    /**
     * Same promoted-app list as createExitConfirmDialog, but Exit releases the adapter and
     * finishes the activity, and the second button opens the full app wall instead of cancelling.
     */
    public static Dialog createExitAppWallDialog(final Activity activity)
    {
        if (AppWallAdapter.countMissingPromoApps(activity) == 0)
            return createExitDialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog = inflater.inflate(R.layout.exit_confirm_app_wall, null);

        final ListView promoteList = (ListView)dialog.findViewById(R.id.promote_list);
        promoteList.setDivider(activity.getResources().getDrawable(R.drawable.app_wall_dlg_divider));
        final AppWallAdapter adapter = new AppWallAdapter(activity);
        promoteList.setAdapter(adapter);
        promoteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String packageName = adapter.getPackageAt(position);
                    PromoAppTracker.recordClick(activity, packageName);
                    openMarketPage(activity, packageName);
                }
            }
        );

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        return builder.setNegativeButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.release();
                        activity.finish();
                    }
                        })
                .setPositiveButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppWall(activity);
                    }
                })
                .setContentView(dialog).create();
    }

    /**
     * Same as createExitAppWallDialog, except "more apps" opens the wall through
     * openAppWallWithIds so fbId and admId reach AppWallActivity.
     */
    @SuppressLint("InflateParams")
    public static Dialog createExitAppWallDialogWithAction(final Activity activity, final String fbId, final String admId)
    {
        if (AppWallAdapter.countMissingPromoApps(activity) == 0)
            return createExitDialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialog = inflater.inflate(R.layout.exit_confirm_app_wall, null);

        final ListView promoteList = (ListView)dialog.findViewById(R.id.promote_list);
        promoteList.setDivider(activity.getResources().getDrawable(R.drawable.app_wall_dlg_divider));
        final AppWallAdapter adapter = new AppWallAdapter(activity);
        promoteList.setAdapter(adapter);
        promoteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String packageName = adapter.getPackageAt(position);
                    PromoAppTracker.recordClick(activity, packageName);
                    openMarketPage(activity, packageName);
                }
            }
        );

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
        return builder.setNegativeButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.release();
                activity.finish();
            }
        })
                .setPositiveButton(R.string.common_more_apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtilities.openAppWallWithIds(activity, fbId, admId);
                    }
                })
                .setContentView(dialog).create();
    }

    /**
     * Reads, increments and commits the counter, then returns the new value. The first call ever
     * returns 1. Calls from two threads at once could both read the same old value, because the
     * read and the write are not synchronized.
     */
    public static int incrementNewAppsShownCount(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int count = sp.getInt("show_new_apps_count", 0);
        ++count;
        sp.edit().putInt("show_new_apps_count", count).commit();
        return count;
    }

}
