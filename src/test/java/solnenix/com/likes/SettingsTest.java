package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solnenix.com.likes.fragments.home;
import solnenix.com.likes.fragments.settingsFragment;

import java.io.File;

public class SettingsTest extends AppTest {

    @Test
    public void showsVersionDeletesAfterConfirmingAndMirrorsQuality() throws Exception {
        mainActivity activity = startWithGrid();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        settingsFragment settings = (settingsFragment) shown(activity);
        assertEquals("Likes 1.0", settings.findPreference(activity.getString(R.string.key_about_likes)).getTitle());

        DOWNLOADS.mkdirs();
        File old = new File(DOWNLOADS, "old.png");
        old.createNewFile();
        Preference delete = settings.findPreference(activity.getString(R.string.key_media_delete_downloaded_media));
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        assertTrue(old.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!old.exists());
        assertTrue(ShadowToast.showedToast("Deleting is completed."));

        String key = activity.getString(R.string.Key_media_downloaded_images_quality);
        ListPreference quality = (ListPreference) settings.findPreference(key);
        assertTrue(quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "hd"));
        assertEquals("hd", prefs().getString(key, null));

        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof home);
        waitFor(() -> grid(activity).getChildCount() == 8);
        waitForDownload(tap(activity, 0));
        waitFor(() -> DownloadTest.width(DownloadTest.FIRST) == 640);
    }
}
