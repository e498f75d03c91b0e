/*
 * Checks the premium package and ads: the first-run dialog, purchase attempts that stay unpaid,
 * ads by network country with the advertising id, and what an owned package removes.
 */
package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PremiumTest extends AppTest {

    @After
    public void notOwned() {
        // Billing ownership is set per test, so each test ends with the package not owned.
        InAppBilling.setOwnedForTest(mainActivity.SKU_PREMIUM, false);
    }

    static void networkCountry(String country) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(country);
    }

    static WebView ads(mainActivity activity) {
        return (WebView) activity.findViewById(R.id.wvAdds);
    }

    @Test
    public void firstRunDialogShowsOnlyOnFirstStart() throws Exception {
        // first_run is left unset, so this start is the first run and shows the dialog.
        prefs().edit().putString("access_token", authorize().split("=")[1]).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        start();
        // isFirstRun wrote false, so the second start opens no new dialog and the latest dialog is
        // still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void purchaseFromDialogAndMenuIsAnsweredUnpaid() throws Exception {
        prefs().edit().putString("access_token", authorize().split("=")[1]).commit();
        mainActivity activity = start();
        // Both the dialog's positive button and, below, the menu entry get an unpaid answer here,
        // so the flag stays false and a toast shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.mIsPremium);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.premium_not_paid)));
        // Clears the recorded toasts so the next check proves the menu path showed its own.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_buy_premium);
        assertFalse(activity.mIsPremium);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.premium_not_paid)));
    }

    @Test
    public void adsLoadWithAdvertisingIdInUsAndAreHiddenElsewhere() throws Exception {
        networkCountry("us");
        final mainActivity activity = startSignedIn();
        waitFor(() -> shadowOf(ads(activity)).getLastLoadData() != null);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // In the US, the data loaded into the ad web view carries the device's advertising id as
        // val1.
        assertTrue(shadowOf(ads(activity)).getLastLoadData().data.contains("val1=" + id));
        assertEquals(View.VISIBLE, ads(activity).getVisibility());

        networkCountry("de");
        // In another country, a new signed-in start hides the ads.
        assertEquals(View.GONE, ads(startSignedIn()).getVisibility());
    }

    @Test
    public void ownedPackageRemovesAdsAndWatermark() throws Exception {
        // Ownership is set before start so that onCreate reads it through isOwned.
        InAppBilling.setOwnedForTest(mainActivity.SKU_PREMIUM, true);
        networkCountry("us");
        mainActivity activity = startWithGrid();
        assertTrue(activity.mIsPremium);
        assertEquals(View.GONE, ads(activity).getVisibility());
        waitForDownload(tap(activity, 0));
        // With the package, the download's top-left pixel isn't magenta, so no watermark was
        // drawn.
        assertNotEquals(Color.MAGENTA, BitmapFactory.decodeFile(DownloadTest.FIRST.getPath()).getPixel(0, 0));
    }
}
