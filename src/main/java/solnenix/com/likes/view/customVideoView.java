/*
 * Video view that plays its clip muted and looping once the player is prepared, showing a
 * placeholder bitmap as its background until then. Callers set the URL with setVideoURL and then
 * call loadAndStart, which hands the URL to the player. setPlaceHolderUrl can fetch the
 * placeholder through a Volley ImageLoader. init attaches a hidden MediaController and the
 * prepare, info and error listeners. onMeasure forces the view to be square.
 */
package solnenix.com.likes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class customVideoView extends VideoView{


    private Bitmap placeholderImage = null;
    /**
     * Set by init and used by setPlaceHolderBitmap for resources, so init must have run before a
     * placeholder is set.
     */
    private Context mContext = null;
    private MediaController mc = null;
    /**
     * Read by loadAndStart and the error listener; stays null until setVideoURL is called.
     */
    public String videoURL = null;

    public customVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // In a layout editor preview, the player setup in init is skipped.
        if(!isInEditMode()){
            init(context);
        }
    }

    public customVideoView(Context context)
    {
        this(context, null);
        if(!isInEditMode()){
            init(context);
        }
    }

    public customVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        if(!isInEditMode()){
            init(context);
        }
    }


    public void init(Context c){
        mContext = c;
        mc = new MediaController(getContext());
        // The controller is attached but hidden, and anchored to this view.
        mc.setVisibility(GONE);
        mc.setAnchorView(this);
        setMediaController(mc);


        setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer m)
            {
                Log.d("buffer%", getBufferPercentage() + "");

                // clear the placeholder and play the video muted in a loop
                try
                {
                    // A BitmapDrawable built from null draws nothing, so this replaces the
                    // placeholder background and lets the video frames show.
                    setPlaceHolderBitmap(null);

                    // Zero on both the left and right channels silences playback.
                    m.setVolume(0, 0);
                    m.setLooping(true);
                    m.start();

                }
                catch(Exception e)
                {e.printStackTrace();}
            }
        });

        // VideoView only accepts an info listener from API 17 on, so older devices get no info
        // logging.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                    Log.d("buffer%", getBufferPercentage() + "");

                    switch (what) {

                        default:
                            Log.d("onInfo",what+" "+extra);
                    }
                    return true;
                }
            });


        // Returning true marks the error as handled, which stops VideoView from showing its
        // default error dialog.
        setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                // Stops the failed player; the stored URL is then set again without reloading it.
                mediaPlayer.stop();
                setVideoURL(videoURL);
                Log.e("customVideoView", "what:" + what + ", Extra : " + extra);
                return true;
            }
        });
    }

    private void adjustVideoAspect(int bWidth,int bHeight){

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int swidth, new_height;

        if(bWidth == 0 || bHeight == 0) return;

        swidth = getWidth();
        // scale the height to keep the video's aspect ratio at the current width
        new_height = swidth * bHeight / bWidth;
        params.width = swidth;
        params.height = new_height;
        setLayoutParams(params);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // Width is used for both sides; for example, a measured width of 1080 gives a 1080 by 1080
        // view whatever the height spec was.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setVideoURL(String _url)
    {
        videoURL = _url;
    }

    public void loadAndStart()
    {
        // With no URL, nothing is loaded and only an error is logged.
        if(videoURL != null)
            setVideoPath(videoURL);
        else
            Log.e("customVideoView", "There is no videoURL");
    }



    public void setPlaceHolderBitmap(Bitmap image){
        placeholderImage = image;
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(new BitmapDrawable(mContext.getResources(), image));
        } else {
            this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), image));
        }
    }

    public void setPlaceHolderUrl(String url, ImageLoader il)
    {
        il.get(url,new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley may first answer immediately with a null bitmap when the image isn't cached,
            // then again once it loads; the null check skips the empty answer.
            if(response.getBitmap() != null)
                setPlaceHolderBitmap(response.getBitmap());
        }

        // Load failures are ignored, so the current background stays as it is.
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    });
    }

}
