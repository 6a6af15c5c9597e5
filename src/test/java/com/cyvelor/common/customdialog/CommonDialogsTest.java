/*
 * Robolectric tests for the library's dialog fragments and its CustomDialog builder, shown on an
 * AppCompatActivity built fresh before each test. Fragments go through DialogHelper.showSafely,
 * and the main looper is then idled so the fragment transaction commits and ShadowDialog can
 * return the dialog. Each listener callback appends a short string to heard, so one list assertion
 * checks both which callbacks fired and their order. Clicks and back presses are followed by an
 * idle so that posted dismissals have run before visibility is checked.
 */
package com.cyvelor.common.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.cyvelor.common.appwall.AppWallActivity;
import com.cyvelor.common.commonutils.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The library's dialogs, shown by a caller's activity, report their buttons and back. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {
    /**
     * Kept so the activity can be recreated in the custom content test.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    /** What the listeners heard, e.g. "ok 7", "cancel 7". */
    private final List<String> heard = new ArrayList<>();

    /**
     * Shared listener that records only the dialog id and ignores the content view.
     */
    private final PermissionDialogListener listener = new PermissionDialogListener() {
        @Override
        public void onDialogConfirmed(int dialogId, View contentView) {
            heard.add("ok " + dialogId);
        }

        @Override
        public void onDialogCancelled(int dialogId, View contentView) {
            heard.add("cancel " + dialogId);
        }
    };

    @Before
    public void setUp() {
        // setup drives the activity to the resumed state so that fragments can be committed.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog show(DialogFragment fragment) {
        // The tag "dlg" is what the recreate check later looks up.
        DialogHelper.showSafely(activity, fragment, "dlg");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test at once if the fragment did not produce a visible dialog.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void back(Dialog dialog) {
        // Only a back key-down is dispatched.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String text(Dialog dialog, int id) {
        // The cast fails if the id belongs to a view that is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void builderShowsMessageAndButtonsInTheCallersForms() {
        final List<Integer> which = new ArrayList<>();
        // The negative button lands on startButton and the positive one on endButton, as the text
        // checks below show.
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(activity)
                .setMessageRes(R.string.sd_memory_card)
                .setMessageStyle(CustomDialog.CustomDialogBuilder.POSITION_START)
                .setNegativeButton(R.string.miui_deny, (d, w) -> which.add(w))
                .setPositiveButton(R.string.miui_allow, (d, w) -> which.add(w))
                .create();
        dialog.show();
        assertEquals("SD memory card", text(dialog, R.id.dlg_msg));
        assertEquals("Deny", text(dialog, R.id.startButton));
        assertEquals("Allow", text(dialog, R.id.endButton));
        // No neutral button was set, so its view is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.neutralButton).getVisibility());
        click(dialog, R.id.endButton);
        // The listener receives DialogInterface.BUTTON_POSITIVE as which.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) which.get(0));
        assertFalse(dialog.isShowing());

        // A content view stands in for the message; the end button may keep the dialog open.
        TextView content = new TextView(activity);
        CustomDialog kept = new CustomDialog.CustomDialogBuilder(activity).setContentView(content)
                .setEndButton("Apply", (d, w) -> which.add(w)).setDismissOnEndClick(false).create();
        kept.show();
        // The content view is placed directly inside dlg_content.
        assertTrue(content.getParent() == kept.findViewById(R.id.dlg_content));
        click(kept, R.id.endButton);
        // which now holds the earlier positive click and this one.
        assertEquals(2, which.size());
        assertTrue(kept.isShowing());
    }

    @Test
    public void confirmationReportsOkCancelAndBack() {
        // Here startButton is OK, which gives the first entry "ok 7".
        Dialog dialog = show(ConfirmationDialogFragment.newInstanceWithButtons(7, listener, "Delete?",
                R.string.common_dialog_ok, R.string.common_dialog_cancel));
        assertEquals("Delete?", text(dialog, R.id.dlg_msg));
        click(dialog, R.id.startButton);
        assertFalse(dialog.isShowing());
        // With newInstance's buttons, endButton reports cancel.
        click(show(ConfirmationDialogFragment.newInstance(7, listener, "Again?")), R.id.endButton);
        back(show(ConfirmationDialogFragment.newInstance(7, listener, "Back?")));
        // Order: OK, end-button cancel, then back cancel.
        assertEquals(List.of("ok 7", "cancel 7", "cancel 7"), heard);

        // Without a cancel button back neither reports nor closes.
        Dialog noCancel = show(ConfirmationDialogFragment.newInstanceWithButtons(8, listener, "Info",
                R.string.common_dialog_ok, -1));
        assertEquals(View.GONE, noCancel.findViewById(R.id.endButton).getVisibility());
        back(noCancel);
        assertTrue(noCancel.isShowing());
        // The count stays at 3, so back reported nothing.
        assertEquals(3, heard.size());
    }

    @Test
    public void customContentAndDontShowAgainReportToTheirListeners() {
        final View[] seen = new View[1];
        TextView content = new TextView(activity);
        Dialog dialog = show(new CustomDialogFragment(3, new PermissionDialogListener() {
            @Override
            public void onDialogConfirmed(int dialogId, View contentView) {
                seen[0] = contentView;
            }

            @Override
            public void onDialogCancelled(int dialogId, View contentView) {
            }
        }, content));
        click(dialog, R.id.endButton); // OK is the second button here
        assertTrue(seen[0] == content);
        // Recreated, it has no content left to show, so it closes.
        show(new CustomDialogFragment(3, listener, new TextView(activity)));
        activity = controller.recreate().get();
        idle();
        // Null means the fragment tagged "dlg" did not survive recreation.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dlg"));

        final List<String> boxes = new ArrayList<>();
        DontShowNextTimeListener dontShow = new DontShowNextTimeListener() {
            @Override
            public void onOk(int requestCode, boolean dontShowAgain) {
                boxes.add("ok " + dontShowAgain);
            }

            @Override
            public void onCancel(int requestCode, boolean dontShowAgain) {
                boxes.add("cancel " + dontShowAgain);
            }
        };
        // false starts the box unchecked; the click below checks it, so OK reports true.
        Dialog box = show(new DontShowNextTimeDialogFragment(4, dontShow, "Tip", false));
        assertEquals("Tip", text(box, R.id.csd_msg_title));
        click(box, R.id.csd_dont_show_checkbox);
        click(box, R.id.startButton);
        // true starts the box checked, so back reports cancel with true.
        back(show(new DontShowNextTimeDialogFragment(4, dontShow, "Tip", true)));
        assertEquals(List.of("ok true", "cancel true"), boxes);
    }

    @Test
    public void permissionGuidesShowTheirTextAndReportButtonsAndBack() {
        Dialog simple = show(SimplePermissionDialogFragment.newInstance(1, "Allow it", "Recorder",
                R.drawable.sel_dir_icon_phone, listener));
        assertEquals("Allow it", text(simple, R.id.permission_title));
        assertEquals("Recorder", text(simple, R.id.app_name));
        // On the simple guide, startButton confirms, which gives "ok 1".
        click(simple, R.id.startButton);

        Dialog close = show(SimpleCloseDialogFragment.newInstance(2, "Close it", "Recorder",
                R.drawable.sel_dir_icon_phone, listener));
        // The close variant hides startButton and confirms from endButton.
        assertEquals(View.GONE, close.findViewById(R.id.startButton).getVisibility());
        click(close, R.id.endButton);

        Dialog miui = show(MIUIPopupPermissionDialogFragment.newInstance(3, listener));
        // The title here is the dialog's own text, not passed in by the caller.
        assertTrue(text(miui, R.id.permission_title).contains("Display pop-up windows"));
        // Advances the clock 3 s before clicking, so anything the dialog posted with a delay has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        click(miui, R.id.endButton);

        Dialog scroll = show(NeedToScrollPermissionDialogFragment.newInstance(4, "Scroll to it", "Recorder",
                R.drawable.sel_dir_icon_phone, listener));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        back(scroll);
        assertFalse(scroll.isShowing());
        // endButton cancels on the pop-up guide, and back cancels the scroll guide.
        assertEquals(List.of("ok 1", "ok 2", "cancel 3", "cancel 4"), heard);
    }

    @Test
    public void exitAndMoreAppsDialogsOfCommonUtilitiesAct() {
        // Unlike the fragments above, this dialog is shown directly, without a fragment manager.
        Dialog exit = CommonUtilities.createExitDialog(activity);
        exit.show();
        click(exit, R.id.endButton); // more apps
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertNotNull(wall);
        assertEquals(AppWallActivity.class.getName(), wall.getComponent().getClassName());
        // Opening the wall leaves the caller running.
        assertFalse(activity.isFinishing());

        exit = CommonUtilities.createExitDialog(activity);
        exit.show();
        click(exit, R.id.startButton); // exit
        assertTrue(activity.isFinishing());
    }
}
