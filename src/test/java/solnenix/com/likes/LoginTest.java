/*
 * Checks the login screen: the sign-in web view sliding in and out, what the redirect after
 * sign-in or denial does, and the avatar download.
 */
package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solnenix.com.likes.fragments.home;
import solnenix.com.likes.fragments.login;

public class LoginTest extends AppTest {

    @Test
    public void buttonSlidesWebViewInAndBackSlidesItOut() {
        mainActivity activity = start();
        WebView wb = (WebView) activity.findViewById(R.id.wbLogin);
        assertEquals(utils.getAuthUrl(), shadowOf(wb).getLastLoadedUrl());
        // At start the web view is parked off screen, already loaded with the sign-in address.
        float parked = wb.getTranslationY();
        assertNotEquals(0f, parked, 0f);

        activity.findViewById(R.id.btnLogin).performClick();
        idleFor(1000);
        assertEquals(0f, wb.getTranslationY(), 0f);

        // Back while the web view is shown returns to the portal instead of leaving the activity.
        activity.onBackPressed();
        idleFor(1000);
        assertEquals(parked, wb.getTranslationY(), 0f);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void signInStoresTokenOpensHomeAndShowsAvatar() throws Exception {
        final mainActivity activity = start();
        WebView wb = (WebView) activity.findViewById(R.id.wbLogin);
        String redirect = authorize();
        assertTrue(redirect.startsWith(utils.CALLBACKURL + "#access_token="));

        // Returning true means the web view doesn't load the callback address itself.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, redirect));
        idle();
        assertEquals(redirect.split("=")[1], prefs().getString("access_token", null));
        assertTrue(shown(activity) instanceof home);

        final ImageView avatar = (ImageView) activity.findViewById(R.id.rivProfilePicture);
        // The avatar becomes the server's 320 px image once the background download posts back.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 320);
    }

    @Test
    public void deniedSignInStoresNoTokenAndStaysOnLogin() {
        mainActivity activity = start();
        WebView wb = (WebView) activity.findViewById(R.id.wbLogin);
        String denied = utils.CALLBACKURL + "?error_reason=user_denied&error=access_denied"
                + "&error_description=The+user+denied+your+request.";
        // A denial is intercepted too, but it stores nothing and login stays.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, denied));
        assertEquals(null, prefs().getString("access_token", null));
        idle();
        assertTrue(shown(activity) instanceof login);
    }

    @Test
    public void avatarFailureShowsToast() throws Exception {
        System.setProperty("likes.api", "http://127.0.0.1:1");
        // first_run is left unset, so the first-run dialog also shows; the avatar task still fails
        // against port 1 and shows its toast.
        prefs().edit().putString("access_token", "any").commit();
        start();
        waitFor(() -> ShadowToast.showedToast("Error while downloading profile picture."));
    }
}
