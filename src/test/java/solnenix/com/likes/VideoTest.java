package solnenix.com.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import solnenix.com.likes.adapters.media_adapter;
import solnenix.com.likes.enums.media_res;
import solnenix.com.likes.enums.media_type;
import solnenix.com.likes.fragments.home;
import solnenix.com.likes.models.base;
import solnenix.com.likes.models.media;
import solnenix.com.likes.view.customVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tile 1 is the video 1002; Robolectric's VideoView and MediaPlayer stand in for the device's.
 */
public class VideoTest extends AppTest {

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void playIconLoadsAndPlaysMutedInLoopThenPausesAndResumes() throws Exception {
        mainActivity activity = startWithGrid();
        View tile = grid(activity).getChildAt(1);
        customVideoView video = (customVideoView) tile.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        shadowVideo.setDuration(-1);
        View play = tile.findViewById(R.id.ivVideo);

        play.performClick();
        String url = api.getUrl() + "/media/1002_low_resolution.mp4";
        assertEquals(url, shadowVideo.getVideoPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        shadowVideo.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        shadowVideo.setDuration(1000);
        video.start();
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.RESUME, shadowVideo.getCurrentVideoState());
    }

    @Test
    public void tapOnVideoTogglesPanelAndHoldOpensLink() throws Exception {
        mainActivity activity = startWithGrid();
        View tile = grid(activity).getChildAt(1);
        View video = tile.findViewById(R.id.videoView);
        touch(video, MotionEvent.ACTION_DOWN);
        touch(video, MotionEvent.ACTION_UP);
        idleFor(1000);
        assertEquals(0f, tile.findViewById(R.id.rl_action_buttons).getTranslationY(), 0f);
        waitForDownload(tile);
        assertTrue(new File(DOWNLOADS, "1002.mp4").length() > 0);
        tile.findViewById(R.id.iv_btn_repost).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        touch(video, MotionEvent.ACTION_DOWN);
        idleFor(1000);
        assertEquals("https://instagram.com/p/1002/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoWithoutCoverImageStillShowsItsTile() throws Exception {
        mainActivity activity = startWithGrid();
        HashMap<media_res, media> videos = new HashMap<media_res, media>();
        videos.put(media_res.LOW_RES, new media(media_type.VIDEO, media_res.LOW_RES, api.getUrl() + "/media/1002_low_resolution.mp4", 480, 480));
        HashMap<media_type, HashMap<media_res, media>> map = new HashMap<media_type, HashMap<media_res, media>>();
        map.put(media_type.VIDEO, videos);
        map.put(media_type.IMAGE, new HashMap<media_res, media>());
        ArrayList<base> items = new ArrayList<base>();
        items.add(new base(map, "", "https://instagram.com/p/1002/", "", "", "1002", null));
        View tile = new media_adapter(activity, items, (home) shown(activity)).getView(0, null, grid(activity));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.videoView).getVisibility());
    }
}
