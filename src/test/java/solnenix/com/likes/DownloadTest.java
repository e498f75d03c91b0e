/*
 * Checks what tapping a grid tile does: the action panel slides in, and the image downloads to the
 * downloads folder and gets a watermark. Repost shares the file once the download is done.
 */
package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solnenix.com.likes.view.customProgressBar;

import java.io.File;

public class DownloadTest extends AppTest {

    /**
     * Named after the id of the first liked item.
     */
    static final File FIRST = new File(DOWNLOADS, "1001.png");

    static int width(File file) {
        // Reads only the image's bounds, so polling the file while it is written stays cheap.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outWidth;
    }

    @Test
    public void tapSlidesPanelInAndDownloadsLowResolutionByDefault() throws Exception {
        mainActivity activity = startWithGrid();
        View tile = tap(activity, 0);
        View panel = tile.findViewById(R.id.rl_action_buttons);
        assertEquals(0f, panel.getTranslationY(), 0f);
        waitForDownload(tile);
        // The bar's done value of 360 is clamped to the maximum, so it reads 100.
        assertEquals(100, ((customProgressBar) panel.findViewById(R.id.pbDownload)).getProgress());
        // Low resolution means a file 320 px wide; the file can appear after the button is
        // enabled, hence the wait.
        waitFor(() -> width(FIRST) == 320);

        tap(activity, 0);
        // A second tap slides the panel back down by the tile's height.
        assertEquals(tile.getHeight(), panel.getTranslationY(), 0f);
    }

    @Test
    public void downloadedImageGetsWatermarkAtTopLeft() throws Exception {
        mainActivity activity = startWithGrid();
        waitForDownload(tap(activity, 0));
        waitFor(() -> {
            Bitmap image = BitmapFactory.decodeFile(FIRST.getPath());
            return image != null && image.getPixel(0, 0) == Color.MAGENTA;
        });
        Bitmap image = BitmapFactory.decodeFile(FIRST.getPath());
        // A pixel further in isn't magenta, so the mark covers only the corner.
        assertNotEquals(Color.MAGENTA, image.getPixel(40, 40));
    }

    @Test
    public void repostSharesFileOnlyAfterDownload() throws Exception {
        mainActivity activity = startWithGrid();
        View repost = grid(activity).getChildAt(0).findViewById(R.id.iv_btn_repost);
        repost.performClick();
        // Before any download, repost answers with this toast.
        assertTrue(ShadowToast.showedToast("need to fix this error"));

        waitForDownload(tap(activity, 0));
        repost.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The chooser wraps a share of the downloaded file as an image stream.
        assertEquals(Uri.parse("file://" + FIRST.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
