/*
 * Robolectric tests for SplashActivity's delayed launch, the two shell runners, a spinner adapter
 * reached by reflection, and two interpolators. Timing is driven by advancing the main looper with
 * idleFor, so delayed posts run only when the test moves the clock past them. The shell test
 * starts real processes on the machine running the tests and writes into a JUnit temporary folder.
 * The adapter class is loaded by name and its constructor is made accessible before it is called.
 */
package com.cyvelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyvelor.common.commonutils.ShellCommand;
import com.cyvelor.common.commonutils.ShellExecutor;
import com.cyvelor.common.customdialog.SelDirActivity;
import com.cyvelor.common.interpolators.ShrinkInterpolator;
import com.cyvelor.common.widget.SpinnerItemAdapter;
import com.cyvelor.voicerecorder.interpolator.CubicInterpolator;
import com.cyvelor.voicerecorder.interpolator.EasingType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** SplashActivity, the shell runners, the spinner adapters and the interpolators. */
@RunWith(RobolectricTestRunner.class)
public class CommonWidgetsTest {
    /**
     * A fresh directory for each test, which JUnit deletes when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idleFor(long ms) {
        // Advances the main looper clock by ms, running each post that becomes due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashLaunchesTheScheduledClassOnceAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // true is the first-launch case; 100 ms of looper time is enough for its delay.
        splash.scheduleLaunch(SelDirActivity.class, true);
        splash.scheduleLaunch(LocaleRefreshActivity.class, true); // only the first call counts
        idleFor(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelDirActivity.class.getName(), next.getComponent().getClassName());
        // A second pop is null, so the launch fired once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Not the first launch: the splash stays 8 s; once destroyed it launches nothing.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.scheduleLaunch(SelDirActivity.class, false);
        // Just under 8 s nothing has started yet; the next 100 ms crosses the delay.
        idleFor(7900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        assertEquals(SelDirActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SplashActivity> gone = Robolectric.buildActivity(SplashActivity.class).setup();
        gone.get().scheduleLaunch(SelDirActivity.class, true);
        // Destroying the activity before its delay elapses must leave the pending launch with
        // nothing to start.
        gone.pause().stop().destroy();
        idleFor(200);
        assertNull(shadowOf(gone.get()).getNextStartedActivity());
    }

    @Test
    public void shellRunnersRunTheCommandsAndReturnTheExitCode() throws Exception {
        File out = new File(tmp.getRoot(), "out.txt");
        // runAsUser takes several commands and returns the shell's exit status; both echo lines
        // land in the file in order.
        assertEquals(0, ShellExecutor.runAsUser("echo hello > " + out.getPath(), "echo world >> " + out.getPath()));
        assertEquals(List.of("hello", "world"), Files.readAllLines(out.toPath()));
        // A non-zero status comes back unchanged.
        assertEquals(3, ShellExecutor.runAsUser("exit 3"));

        File made = new File(tmp.getRoot(), "made");
        assertEquals(0, ShellCommand.runShellCommandsUnderNonRoot("mkdir " + made.getPath()));
        assertTrue(made.isDirectory());
        // The closing "exit" keeps the status of the last command.
        assertEquals(1, ShellCommand.runShellCommandsUnderNonRoot("test -f " + made.getPath()));

        // Output beyond the pipe's buffer must not stall either runner.
        ExecutorService runner = Executors.newSingleThreadExecutor();
        // Each runner runs on a separate thread with a 20 s timeout, so a stall fails the test
        // instead of hanging it; seq 100000 prints far more than a pipe buffer holds.
        assertEquals(0, (int) runner.submit(() -> ShellExecutor.runAsUser("seq 100000")).get(20, TimeUnit.SECONDS));
        assertEquals(0, (int) runner.submit(() -> ShellCommand.runShellCommandsUnderNonRoot("seq 100000")).get(20, TimeUnit.SECONDS));
        runner.shutdown();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void skipHeaderAdapterHidesTheItemAtItsOffset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ListAdapter source = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d"));
        Constructor<?> create = Class.forName("com.cyvelor.common.widget.SkipHeaderAdapter")
                .getDeclaredConstructor(Context.class, ListAdapter.class);
        create.setAccessible(true);
        // Unchecked cast: the test treats the adapter as a SpinnerItemAdapter of Object.
        SpinnerItemAdapter<Object> adapter = (SpinnerItemAdapter<Object>) create.newInstance(context, source);

        assertEquals(List.of("b", "c", "d"), adapter.getAllItems()); // offset 0 skips the header
        // With offset 2 the item at raw index 2 ("c") is hidden, the count drops from 4 to 3, and
        // later positions shift down by one.
        adapter.setOffset(2);
        assertEquals(3, adapter.getCount());
        assertEquals(List.of("a", "b", "d"), adapter.getAllItems());
        // getRawItem ignores the offset and indexes the source adapter directly.
        assertEquals("c", adapter.getRawItem(2));

        adapter.setTextColor(Color.RED);
        // Position 2 maps to raw index 3 ("d") because it lies past the hidden item.
        TextView row = (TextView) adapter.getView(2, null, new FrameLayout(context));
        assertEquals("d", row.getText().toString());
        assertEquals(Color.RED, row.getCurrentTextColor());
        // Passing the old row as convertView returns that same object, rebound to position 0.
        assertTrue(adapter.getView(0, row, null) == row); // rows are reused
        assertEquals("a", row.getText().toString());
    }

    @Test
    public void interpolatorsFollowTheirCurves() {
        ShrinkInterpolator shrink = new ShrinkInterpolator();
        // Sampled shape: 1 at 0, down to 0 at 0.25, back to 1 at 0.5, and 0.5 at 0.125, halfway
        // down the first leg.
        assertEquals(1f, shrink.getInterpolation(0f), 1e-6);
        assertEquals(0f, shrink.getInterpolation(0.25f), 1e-6);
        assertEquals(1f, shrink.getInterpolation(0.5f), 1e-6);
        assertEquals(0.5f, shrink.getInterpolation(0.125f), 1e-6);

        // The list slide on the main screen eases out (type 1).
        CubicInterpolator out = new CubicInterpolator(EasingType.OUT);
        // 0.875 equals 1 - (1 - 0.5)^3, the cubic ease-out value at the midpoint.
        assertEquals(0.875f, out.getInterpolation(0.5f), 1e-6);
        assertEquals(1f, out.getInterpolation(1f), 1e-6);
    }
}
