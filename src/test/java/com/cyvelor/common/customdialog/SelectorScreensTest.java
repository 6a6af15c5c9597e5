/*
 * Drives the folder picker and the file picker under Robolectric, starting each with an intent as
 * a caller would and reading the result from the shadow activity. setUp fills the emulated
 * external storage with two folders and three files. The helpers read list rows from the adapter,
 * tap rows by position and read the path label. Each test walks folders by tapping and checks the
 * rows at each level, then checks the result code and the "path" extra when the screen finishes.
 * Taps that change folder replace the rows, so each later position refers to the list the previous
 * tap left behind.
 */
package com.cyvelor.common.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** SelDirActivity and SelFileActivity, started as a caller starts them for a result. */
@RunWith(RobolectricTestRunner.class)
public class SelectorScreensTest {
    /**
     * Only a class name passed in EXTRA_RESULT_CLASS_NAME; the tests check that the result
     * intent's component carries this same name back.
     */
    private static final String RESULT_CLASS = AppCompatActivity.class.getName();
    private Application app;
    /**
     * The emulated external storage directory, which is the lowest folder the pickers start from.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // mkdirs creates Music and Music/Live in one call. It returns false for a folder that
        // already exists, so this setup needs fresh storage for each test.
        assertTrue(new File(root, "Music/Live").mkdirs());
        assertTrue(new File(root, "Alpha").mkdirs());
        // x.mp3 and y.txt give the file picker's extension filter one match and one reject at the
        // root, and Music/c.mp3 puts a file one level down.
        assertTrue(new File(root, "x.mp3").createNewFile());
        assertTrue(new File(root, "y.txt").createNewFile());
        assertTrue(new File(root, "Music/c.mp3").createNewFile());
    }

    /** The row names the list shows, as its adapter holds them. */
    private static List<String> rows(Activity activity) {
        // Reads the adapter rather than the row views, so rows that are not laid out still count.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.sel_dir_file_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // An item is either a Pair, whose first element is taken as the shown name, or a plain
            // String; any other type fails the cast.
            names.add(item instanceof Pair ? (String) ((Pair<?, ?>) item).first : (String) item);
        }
        return names;
    }

    /**
     * With a null view and the position used as the id, performItemClick still fires the list's
     * item click listener as a tap would.
     */
    private static void tap(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.sel_dir_file_list)).performItemClick(null, position, position);
    }

    private static String path(Activity activity) {
        return ((TextView) activity.findViewById(R.id.sel_dir_path)).getText().toString();
    }

    /**
     * A null name leaves EXTRA_DEFAULT_NAME out, so the screen starts with no preset file name.
     * setup() runs create, start and resume, so the list is filled when this returns.
     */
    private SelDirActivity startSelDir(String folder, String name) {
        Intent intent = new Intent(app, SelDirActivity.class)
                .putExtra(SelDirActivity.EXTRA_DEFAULT_FOLDER, folder)
                .putExtra(SelDirActivity.EXTRA_RESULT_CLASS_NAME, RESULT_CLASS);
        if (name != null)
            intent.putExtra(SelDirActivity.EXTRA_DEFAULT_NAME, name);
        return Robolectric.buildActivity(SelDirActivity.class, intent).setup().get();
    }

    @Test
    public void selDirBrowsesFoldersAndReturnsTheChosenOne() {
        // At the root only folders show, Alpha before Music, with no ".." row; the files x.mp3 and
        // y.txt are left out.
        SelDirActivity activity = startSelDir(root.getPath(), null);
        assertEquals(List.of("Alpha", "Music"), rows(activity));
        // Position 1 is Music. Inside it, ".." takes position 0 and Live follows, while c.mp3 is
        // not listed.
        tap(activity, 1);
        assertEquals(root.getPath() + "/Music", path(activity));
        assertEquals(List.of("..", "Live"), rows(activity));
        // Tapping ".." returns to the root, where position 1 is Music again, so the next tap
        // re-enters Music for OK to return.
        tap(activity, 0);
        assertEquals(root.getPath(), path(activity));
        tap(activity, 1);

        // OK finishes the screen with RESULT_OK and an intent aimed at RESULT_CLASS whose "path"
        // extra is the folder now shown.
        activity.findViewById(R.id.sel_dir_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(RESULT_CLASS, result.getComponent().getClassName());
        assertEquals(root.getPath() + "/Music", result.getStringExtra("path"));

        // A trailing slash still starts at the floor; from outside it, ".." ends at the file system root.
        assertEquals(List.of("Alpha", "Music"), rows(startSelDir(root.getPath() + "/", null)));
        // The files dir lies outside the storage root, so ".." is offered at each level. The loop
        // taps it until the first row is something else, with a cap of 30 so that a list that
        // always offers ".." fails the assert instead of looping forever.
        activity = startSelDir(app.getFilesDir().getPath(), null);
        for (int i = 0; i < 30 && rows(activity).get(0).equals(".."); i++)
            tap(activity, 0);
        assertEquals("/", path(activity));
    }

    @Test
    public void selDirTakesAFileNameInANewFolderAndCancelCloses() {
        // Records does not exist beforehand; the next assert shows that starting the screen with
        // it as the default folder creates it.
        String folder = root.getPath() + "/Records";
        SelDirActivity activity = startSelDir(folder, "take1.mp3");
        assertTrue(new File(folder).isDirectory());
        EditText name = activity.findViewById(R.id.sel_dir_file_name);
        assertEquals("take1.mp3", name.getText().toString());

        // Counts the toasts expected so far; each refused OK must add exactly one.
        int toasts = 0;
        // Both an empty name and a name starting with a dot are refused, and the screen stays
        // open.
        for (String bad : new String[] {"", ".hidden"}) {
            name.setText(bad);
            activity.findViewById(R.id.sel_dir_ok).performClick();
            assertFalse(activity.isFinishing());
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        }
        name.setText("take2.mp3");
        activity.findViewById(R.id.sel_dir_ok).performClick();
        // The returned path is the folder joined with the typed name.
        assertEquals(folder + "/take2.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));

        // Started with no name, Cancel finishes the screen with RESULT_CANCELED.
        SelDirActivity cancelled = startSelDir(folder, null);
        cancelled.findViewById(R.id.sel_dir_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void selFileFiltersByExtensionAndReturnsThePickedFile() {
        Intent intent = new Intent(app, SelFileActivity.class)
                .putExtra(SelFileActivity.EXTRA_FILE_EXT_FILTER, "mp3::wav")
                .putExtra(SelFileActivity.EXTRA_RESULT_CLASS_NAME, RESULT_CLASS);
        // Without EXTRA_INIT_FILE_FOLDER, the picker opens on the root of the only volume.
        SelFileActivity activity = Robolectric.buildActivity(SelFileActivity.class, intent).setup().get();
        // Only one storage: its root is the top, without "..", and y.txt is filtered out.
        assertEquals(List.of("Alpha", "Music", "x.mp3"), rows(activity));
        tap(activity, 1);
        // Files and folders share one list sorted without regard to case, which is why c.mp3 comes
        // before Live here while Alpha and Music came before x.mp3 at the root.
        assertEquals(List.of("..", "c.mp3", "Live"), rows(activity));
        // Tapping the file c.mp3 finishes the screen at once with its path; no OK step is needed.
        tap(activity, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root.getPath() + "/Music/c.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));

        // Going up from a folder outside the volumes passes the file system root back to the volume list.
        activity = Robolectric.buildActivity(SelFileActivity.class, intent.putExtra(SelFileActivity.EXTRA_INIT_FILE_FOLDER,
                app.getFilesDir().getPath())).setup().get();
        for (int i = 0; i < 30 && rows(activity).get(0).equals(".."); i++)
            tap(activity, 0);
        // Above the root, the single volume shows as one row labelled "Device storage".
        assertEquals(List.of("Device storage"), rows(activity));
    }

    @Test
    public void selFileListsTheStorageVolumesAndGoesBackToThem() throws Exception {
        // A folder under the app's files dir is registered below as a second, removable, mounted
        // volume labelled "USB stick".
        File stick = new File(app.getFilesDir(), "stick");
        assertTrue(stick.mkdirs());
        assertTrue(new File(stick, "song.mp3").createNewFile());
        // Registers block counts for this path, so StatFs queries on the volume get figures.
        ShadowStatFs.registerStats(stick, 100, 50, 50);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("stick", stick, "USB stick", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());

        // With two volumes and no extras, the picker opens on the volume list.
        Intent intent = new Intent(app, SelFileActivity.class);
        SelFileActivity activity = Robolectric.buildActivity(SelFileActivity.class, intent).setup().get();
        assertEquals(List.of("Device storage", "USB stick"), rows(activity));
        // Tapping a volume opens its root. There ".." at position 0 leads back to the volume list
        // rather than to the parent folder.
        tap(activity, 1);
        assertEquals(stick.getPath(), path(activity));
        assertEquals(List.of("..", "song.mp3"), rows(activity));
        tap(activity, 0);
        assertEquals(List.of("Device storage", "USB stick"), rows(activity));
        // Opens the device storage's root. Unlike the single-volume case, its first row is "..".
        tap(activity, 0);
        // With other volumes the device storage's root offers ".." back to the volume list.
        assertEquals("..", rows(activity).get(0));
        assertEquals(root.getPath(), path(activity));
    }
}
