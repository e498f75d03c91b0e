/*
 * Checks the menu's settings and logout entries, back from settings, and the screen views sent to
 * the app tracker.
 */
package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import solnenix.com.likes.fragments.home;
import solnenix.com.likes.fragments.login;
import solnenix.com.likes.fragments.settingsFragment;
import solnenix.com.likes.models.GA_tracker;

import java.util.Map;

public class NavigationTest extends AppTest {

    @Test
    public void menuReachesSettingsAndBackReturnsHome() throws Exception {
        mainActivity activity = startSignedIn();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertTrue(shown(activity) instanceof settingsFragment);
        // Back from settings switches to home rather than leaving.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof home);
    }

    @Test
    public void menuLogsOut() throws Exception {
        mainActivity activity = startSignedIn();
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        idle();
        assertTrue(shown(activity) instanceof login);
        // Logout removes the token key, so the default value comes back.
        assertEquals("", prefs().getString("access_token", ""));
    }

    @Test
    public void loginAndHomeSendScreenViews() throws Exception {
        // A login start, then a signed-in start, must send exactly one view each, in this order;
        // getTracker returns the tracker cached for APP_TRACKER, so the hits of both activities
        // are on it.
        start();
        startSignedIn();
        Tracker tracker = ((AppController) RuntimeEnvironment.getApplication()).getTracker(GA_tracker.APP_TRACKER);
        StringBuilder screens = new StringBuilder();
        for (Map<String, String> hit : tracker.getSentHits()) {
            assertEquals("screenview", hit.get("&t"));
            screens.append(hit.get("&cd")).append(';');
        }
        assertEquals("Likes LoginScreen;Likes HomeScreen;", screens.toString());
    }
}
