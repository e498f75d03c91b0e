/*
 * Checks the home grid against the local API server: paging of liked media, the footer's position,
 * keeping items once across a restart, the no-network and failed-request states, a rejected token,
 * and where a long press opens a link. Tests that need a missing network or a failing server set
 * it up before start, with a token and first_run false so home opens without the dialog.
 */
package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import solnenix.com.likes.fragments.login;
import solnenix.com.likes.fragments.settingsFragment;
import solnenix.com.likes.models.base;

import java.util.ArrayList;
import java.util.List;

public class GridTest extends AppTest {

    @Test
    public void loadsEveryPageOnceAsTheBottomIsReached() throws Exception {
        // The grid lays out before the first request runs.
        startTasksLate();
        // The server is shared by all tests, so only requests made after this count belong to this
        // test.
        int before = api.getRequests().size();
        mainActivity activity = startWithGrid();
        // Leaves time for any extra page request to arrive, so exactly three pages shows no page
        // was asked for twice.
        idleFor(500);
        List<String> pages = new ArrayList<String>();
        for (String request : api.getRequests().subList(before, api.getRequests().size())) {
            if (request.startsWith("/v1/users/self/media/liked")) {
                pages.add(request);
            }
        }
        assertEquals(3, pages.size());
        // Pages hold three items (1001 to 1003, 1004 to 1006, then 1007 and 1008), so each next
        // request names the last id of the page before.
        assertTrue(pages.get(1).endsWith("max_like_id=1003"));
        assertTrue(pages.get(2).endsWith("max_like_id=1006"));
        assertEquals("1008", ((base) grid(activity).getAdapter().getItem(7)).getId());

        final ImageView firstImage = (ImageView) grid(activity).getChildAt(0).findViewById(R.id.iv_media);
        // Waits for the first image so the footer is checked after images have loaded.
        waitFor(() -> firstImage.getDrawable() != null);
        View footer = activity.findViewById(R.id.gridViewFooter);
        View lastRow = grid(activity).getChildAt(7);
        // The footer, with its slide offset, must sit right under the last tile, within half a
        // pixel.
        assertEquals(grid(activity).getTop() + lastRow.getBottom(), footer.getTop() + footer.getTranslationY(), 0.5f);
    }

    @Test
    public void returningToTheAppKeepsEachItemOnce() throws Exception {
        mainActivity activity = startWithGrid();
        // Takes the first started activity through stop and restart; the reload must not add the
        // items again.
        started.get(0).pause().stop().restart().start().resume();
        waitForBackgroundWork();
        assertEquals(8, grid(activity).getAdapter().getCount());
    }

    @Test
    public void withoutNetworkShowsStatusText() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkAvailable returns false, so home shows the status text
        // and hides the grid.
        shadowOf(cm).setActiveNetworkInfo(null);
        prefs().edit().putString("access_token", "any").putBoolean("first_run", false).commit();
        mainActivity activity = start();
        TextView status = (TextView) activity.findViewById(R.id.tvStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.status_no_internet), status.getText().toString());
        assertEquals(View.GONE, grid(activity).getVisibility());
    }

    @Test
    public void failedRequestShowsNoInternetToast() throws Exception {
        // Nothing answers on port 1 at loopback, so the request fails.
        System.setProperty("likes.api", "http://127.0.0.1:1");
        prefs().edit().putString("access_token", "any").putBoolean("first_run", false).commit();
        final mainActivity activity = start();
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.status_no_internet)));
    }

    @Test
    public void answerAfterLeavingHomeIsDropped() throws Exception {
        // Late tasks make the failed answer arrive after settings is shown, and it must not
        // replace settings.
        startTasksLate();
        System.setProperty("likes.api", "http://127.0.0.1:1");
        prefs().edit().putString("access_token", "any").putBoolean("first_run", false).commit();
        mainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        waitForBackgroundWork();
        assertTrue(shown(activity) instanceof settingsFragment);
    }

    @Test
    public void rejectedTokenComplainsAndLogsOut() throws Exception {
        // A token the server never issued is rejected: the app complains, clears the token and
        // shows login.
        prefs().edit().putString("access_token", "not-issued").putBoolean("first_run", false).commit();
        final mainActivity activity = start();
        waitFor(() -> shown(activity) instanceof login);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.status_wrong_access_token)));
        assertTrue(prefs().getString("access_token", "").isEmpty());
    }

    @Test
    public void longPressOpensLinkInInstagramElseAnyApp() throws Exception {
        mainActivity activity = startWithGrid();
        // Without activity checks, the first long press targets the Instagram app with a post link
        // built from the item's id.
        grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), grid(activity).getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals(Uri.parse("https://instagram.com/p/1001/"), intent.getData());

        Intent browse = new Intent(Intent.ACTION_VIEW, intent.getData());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
        // From here only intents with a registered activity can start; the Instagram package has
        // none, so the app falls back to the plain view intent that the browser handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), grid(activity).getChildAt(0), 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(null, intent.getPackage());
        assertEquals(browse.getData(), intent.getData());
    }
}
