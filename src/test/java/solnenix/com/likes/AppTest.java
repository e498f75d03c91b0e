package solnenix.com.likes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import android.view.View;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import solnenix.com.likes.view.customGridView;

import instagram.ApiServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app under Robolectric against the Instagram API stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * The folder the app saves downloads to. It is emptied after each test.
     */
    static final File DOWNLOADS = new File("/sdcard/Likes/");
    static ApiServer api;
    static final List<ActivityController<mainActivity>> started = new ArrayList<>();

    @Before
    public void pointAtStandIn() throws IOException {
        // Started once and kept static, so every later test shares it and its request log keeps
        // growing across tests.
        if (api == null) {
            api = new ApiServer(new File("stubs/instagram/liked.tsv"), 0);
        }
        // Set before every test, since some tests point the property at a failing address.
        System.setProperty("likes.api", api.getUrl());
    }

    /**
     * Lets the test's background work end and post back within it, then ends its activities, so
     * that none of its views lays out again in the next test; then deletes the downloads.
     */
    @After
    public void endTest() throws Exception {
        waitForBackgroundWork();
        for (ActivityController<mainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        // Cleared so the next test ends only its own activities.
        started.clear();
        // Robolectric empties every looper's queue after a test, Picasso's too; a request of this
        // test could stay pending for good and hold a later request of the same image, so each
        // test gets a new Picasso.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        // The field is private, hence setAccessible.
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        // Cleared so the next Picasso.get builds a new instance.
        singleton.set(null, null);
        if (picasso != null) {
            picasso.shutdown();
            // Lets what the shutdown posted to the main looper run within this test.
            idle();
        }
        File[] files = DOWNLOADS.listFiles();
        // listFiles returns null when the folder does not exist yet, as when nothing was
        // downloaded.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Waits until no background task runs and what they posted back has run. */
    static void waitForBackgroundWork() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three must hold together: no task running, none queued, and nothing pending on the
        // main looper.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Background tasks start 500 ms late, as on a busy device. */
    static void startTasksLate() {
        // Every AsyncTask sleeps 500 ms on the pool before running, while the main looper keeps
        // going.
        ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // An interrupted sleep still runs the task.
            task.run();
        }));
    }

    static SharedPreferences prefs() {
        // The same file and mode as mainActivity uses, since 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("likes", 0);
    }

    /** Signs in at the stand-in as the sign-in page would and returns the redirect it answers. */
    static String authorize() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(utils.getAuthUrl()).openConnection();
        // Not following the redirect keeps the Location header, which carries the token.
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }

    /** Starts the app with a token the stand-in issued, past the first-run dialog. */
    static mainActivity startSignedIn() throws IOException {
        prefs().edit().putString("access_token", authorize().split("=")[1]).putBoolean("first_run", false).commit();
        return start();
    }

    static mainActivity start() {
        // setup drives the activity to resumed. idle then runs what it posted, such as the
        // fragment commit.
        ActivityController<mainActivity> controller = Robolectric.buildActivity(mainActivity.class).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts signed in and waits until the grid holds every liked item of the stand-in. */
    static mainActivity startWithGrid() throws Exception {
        final mainActivity activity = startSignedIn();
        // 8 is the number of liked items the API server serves.
        waitFor(() -> grid(activity).getChildCount() == 8);
        return activity;
    }

    static customGridView grid(mainActivity activity) {
        return (customGridView) activity.findViewById(R.id.mediaGrid);
    }

    /** Taps tile i as the grid would and lets the panel's slide-in end. */
    static View tap(mainActivity activity, int i) {
        View tile = grid(activity).getChildAt(i);
        // The position also serves as the item id.
        grid(activity).performItemClick(tile, i, i);
        // 1000 ms of looper time lets the slide-in animation finish.
        idleFor(1000);
        return tile;
    }

    /** Waits until the download that a tap started on tile has ended and enabled its repost button. */
    static void waitForDownload(View tile) throws Exception {
        final View repost = tile.findViewById(R.id.iv_btn_repost);
        // Both must hold: the button enabled and a String set as its tag.
        waitFor(() -> repost.isEnabled() && repost.getTag() instanceof String);
    }

    static Fragment shown(mainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as background work posts back to it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 16 ms looper time and 10 ms real sleep, so roughly 10 s, before
        // the test fails.
        for (int i = 0; i < 1000; i++) {
            idleFor(16);
            if (condition.call()) {
                return;
            }
            // Idling the looper does not wait for background threads. The real sleep gives them
            // time to run.
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
