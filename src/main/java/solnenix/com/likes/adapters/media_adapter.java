/*
 * Binds a list of base feed items to cells of a customGridView, showing each one either as a still
 * image loaded with Picasso or as a customVideoView with a play icon. getView recycles cells by
 * caching their child views as keyed tags on the cell, then rebinds every cell in full. Each bind
 * stores the item position as a tag on the tappable views, so listeners read the current position
 * when they fire. The item's clicked flag decides whether the action-button bar is shown. Video
 * taps and long presses go to the home fragment, and the repost button shares a local file through
 * a chooser.
 */
package solnenix.com.likes.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import solnenix.com.likes.R;
import solnenix.com.likes.enums.media_res;
import solnenix.com.likes.enums.media_type;
import solnenix.com.likes.fragments.home;
import solnenix.com.likes.models.base;
import solnenix.com.likes.models.media;
import solnenix.com.likes.view.customGridView;
import solnenix.com.likes.view.customProgressBar;
import solnenix.com.likes.view.customVideoView;
import solnenix.com.likes.view.squareImageView;
import solnenix.com.likes.view.squareRelativeLayout;
import solnenix.com.likes.volley.ImageCacheManager;

import java.util.ArrayList;

public class media_adapter extends BaseAdapter
{
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's later changes to this list show up in
     * getCount and getView.
     */
    private ArrayList<base> mediaList;
    /**
     * Receives the gridViewItemClicked and gridViewLongItemClicked callbacks for video cells.
     */
    private home mHome;
    DisplayImageOptions options;


    public media_adapter(Activity activity, ArrayList<base> feedItems, home mHome)
    {
        this.activity = activity;
        this.mediaList = feedItems;
        this.mHome=mHome;

        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Object getItem(int location) {
        return mediaList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The parent must be a customGridView or this cast throws; its column width is the
        // distance the button bar is pushed down to hide it.
        customGridView cgv=(customGridView)parent;
        int columnWidth=cgv.getColumnWidth();
        squareRelativeLayout rlButtons;
        squareImageView feedImageView;
        ImageView btnRepost,ivVideo;
        customProgressBar pbDownload;
        customVideoView vv;
        // The inflater is created on the first getView call and reused for every later cell.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell looks up its children once and stores each one under its own id as a keyed
        // tag, so recycled cells skip findViewById.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.media_grid_item, null);
            rlButtons=(squareRelativeLayout) convertView.findViewById(R.id.rl_action_buttons);
            feedImageView = (squareImageView) convertView.findViewById(R.id.iv_media);
            btnRepost = (ImageView) convertView.findViewById(R.id.iv_btn_repost);
            pbDownload = (customProgressBar) convertView.findViewById(R.id.pbDownload);
            vv = (customVideoView) convertView.findViewById(R.id.videoView);
            ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
            convertView.setTag(R.id.rl_action_buttons, rlButtons);
            convertView.setTag(R.id.iv_media, feedImageView);
            convertView.setTag(R.id.iv_btn_repost, btnRepost);
            convertView.setTag(R.id.pbDownload,pbDownload);
            convertView.setTag(R.id.ivVideo,ivVideo);
            convertView.setTag(R.id.videoView,vv);
        }
        else
        {
            // A recycled cell gets the same views back from its tags; this only works for cells
            // that were inflated by this adapter.
            rlButtons=(squareRelativeLayout) convertView.getTag(R.id.rl_action_buttons);
            feedImageView = (squareImageView) convertView.getTag(R.id.iv_media);
            btnRepost = (ImageView) convertView.getTag(R.id.iv_btn_repost);
            pbDownload = (customProgressBar) convertView.getTag(R.id.pbDownload);
            ivVideo = (ImageView) convertView.getTag(R.id.ivVideo);
            vv = (customVideoView) convertView.getTag(R.id.videoView);
        }
        final base item = mediaList.get(position);

        // These tags are set again on every bind because a recycled cell still holds the position
        // of the item it showed before.
        btnRepost.setTag(position);
        feedImageView.setTag(position);
        vv.setTag(position);
        // Both branches run a 1 ms animation, so the bar jumps into place: to 0 when the item is
        // clicked, and one column width down otherwise.
        if (item.getClicked())
        {
            rlButtons.animate().translationY(0).setDuration(1).start();
            // 360 is the same value downloadImage sets when a download succeeds.
            pbDownload.setProgress(360);
            // The position tag is replaced by the file path, for example id 42 with extension .mp4
            // gives /sdcard/Likes/42.mp4; unclicked items keep the Integer position here.
            btnRepost.setTag("/sdcard/Likes/" + item.getId() + item.getExtension());
        }
        else
            rlButtons.animate().translationY(columnWidth).setDuration(1).start();

        if (item.getMainType()==media_type.IMAGE)
        {
            ivVideo.setVisibility(View.INVISIBLE);
            vv.setVisibility(View.GONE);
            feedImageView.setVisibility(View.VISIBLE);
            final media image=item.getMedia(media_res.LOW_RES,media_type.IMAGE);
            // An image item with no low-res image has its view collapsed instead of showing an
            // empty cell.
            if(image!=null){
                Picasso.with(activity.getApplicationContext()).load(image.getUrl()).into(feedImageView);
                feedImageView.setVisibility(View.VISIBLE);
            }else {
                feedImageView.setVisibility(View.GONE);
            }
        }
        else
        {
            ivVideo.setVisibility(View.VISIBLE);
            vv.setVisibility(View.VISIBLE);
            feedImageView.setVisibility(View.GONE);
            // The low-res image of a video item is used as its placeholder, when there is one. The
            // video media is dereferenced without a null check.
            final media image=item.getMedia(media_res.LOW_RES,media_type.IMAGE);
            // Errors are only logged; returning false leaves them unhandled, so the video view's
            // default error handling still applies.
            vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    Log.d("Dbg","OnErrorListener: onError: " + what + ", " + extra);
                    return false;
                }
            });
            String urlVideo=item.getMedia(media_res.LOW_RES,media_type.VIDEO).getUrl();
            vv.setVideoURL(urlVideo);
            if (image != null) {
                vv.setPlaceHolderUrl(image.getUrl(), ImageCacheManager.getInstance().getImageLoader());
            }
            Log.d("video_url",urlVideo);
            // The play icon carries a reference to its own video view, so its click listener
            // controls the right player even after the cell is recycled.
            ivVideo.setTag(R.id.videoView, vv);

            // A new Handler is made for each bind and is used only by this touch listener, so
            // clearing it cancels only this cell's pending long press.
            final Handler handler = new Handler();
            vv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    boolean isOnClick = true;
                    // The position is read from the tag when the touch happens, which gives the
                    // current item for a recycled cell.
                    final int pos=((Integer) v.getTag());
                    Runnable mLongPressed = new Runnable() {
                        public void run() {
                            Log.d("", "videoview is LongClicked");
                            mHome.gridViewLongItemClicked(pos);
                        }
                    };
                    Log.d("", String.valueOf(event.getAction()));
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // If the finger stays down 1000 ms without a move or a lift, the
                            // long-press runnable reports the position to home.
                            handler.postDelayed(mLongPressed, 1000);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Any move cancels the pending long press.
                            handler.removeCallbacksAndMessages(null);
                            break;
                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacksAndMessages(null);
                            Log.d("","ACTION_UP");
                            // isOnClick is never set to false, so every ACTION_UP is passed on as
                            // a tap.
                            if (isOnClick) {
                                Log.d("","videoview is clicked");
                                // The view three parents above the video view is what home
                                // receives as the clicked grid item.
                                videoViewClicked((View) v.getParent().getParent().getParent(),(Integer) v.getTag());
                            }
                            break;
                    }
                    return true;
                }
            });
            ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final customVideoView cvv=(customVideoView)v.getTag(R.id.videoView);
                    Log.d("dur",String.valueOf(cvv.getDuration()));
                    // When getDuration returns -1 the video is loaded and started; otherwise a tap
                    // pauses a playing video or resumes it.
                    if(cvv.getDuration()==-1)
                    {
                        cvv.loadAndStart();
                    }
                    else
                    {
                        if (cvv.canPause() && cvv.isPlaying()) {
                            cvv.pause();
                        } else {
                            cvv.resume();
                        }
                    }
                }
            });
        }

        // Handle repost buttons
        btnRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Path=null;
                try
                {
                    // For an unclicked item the tag is an Integer, so this cast throws: a toast
                    // appears, Path stays null and nothing is shared.
                    Path=(String) v.getTag();
                }
                catch (Exception e)
                {   Toast.makeText(activity.getApplicationContext(),"need to fix this error",Toast.LENGTH_SHORT).show();}
                if (Path!=null)
                {
                    String mimeType=Path.substring(Path.length() - 3).equals("mp4")?"video/*":"image/*";
                    Log.d("debug", Path.substring(Path.length()-3));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType(mimeType);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Path ));
                    try {
                        // Errors while starting the chooser are swallowed, so the tap simply does
                        // nothing.
                        activity.startActivity(Intent.createChooser(share, "Repost"));
                    } catch (Exception e) { }
                }
            }
        });
        return convertView;
    }
    /**
     * Hands the enclosing cell view and the item position to home.
     */
    private void videoViewClicked(View v,int i)
    {
        mHome.gridViewItemClicked(v, i);
    }
}
