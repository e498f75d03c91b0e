/*
 * Shows posts fetched with the stored access token in a paged grid. onStart loads the first page
 * when the grid is empty, and the scroll listener asks for the next page once the last cell is on
 * screen. getLikedPhotos fetches nextURL on a background thread, then on the main thread advances
 * nextURL and appends parsed base items to mediaList, the list the adapter shares. A tap slides an
 * item's button panel up and then downloads the chosen resolution; a long press opens the post's
 * link. For non-premium users in two network countries, an ad web view is filled from a background
 * thread through the handler.
 */
package solnenix.com.likes.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import solnenix.com.likes.AppController;
import solnenix.com.likes.R;
import solnenix.com.likes.adapters.media_adapter;
import solnenix.com.likes.async.downloadImage;
import solnenix.com.likes.enums.media_res;
import solnenix.com.likes.enums.media_type;
import solnenix.com.likes.mainActivity;
import solnenix.com.likes.models.GA_tracker;
import solnenix.com.likes.models.base;
import solnenix.com.likes.models.location;
import solnenix.com.likes.models.media;
import solnenix.com.likes.utils;
import solnenix.com.likes.view.customGridView;
import solnenix.com.likes.view.customProgressBar;
import solnenix.com.likes.view.squareRelativeLayout;

import headerGridViewLib.AbsListViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class home extends Fragment {

    customGridView mediaGrid;
    /**
     * This is the same list object the adapter was built with, so appending here and calling
     * notifyDataSetChanged shows the new items.
     */
    ArrayList<base> mediaList;
    ProgressBar footer;
    media_adapter adapter;
    /**
     * Holds the most recently started page request; a new task is made for each page because an
     * AsyncTask can run only once.
     */
    getLikedPhotos glp;
    SharedPreferences sp;
    AbsListViewHelper helper;
    TextView tvStatus;
    mainActivity mActivity;

    WebView wvAdds;

    /**
     * Created in onStart on the main thread; the ad thread posts its web view changes through it,
     * so it must exist before that thread starts.
     */
    private Handler handler;

    /**
     * True from onPreExecute to onPostExecute of a page request; the scroll listener starts no
     * request while it is set.
     */
    boolean loadingMore = false;
    /**
     * nextURL is the page to fetch next and is null after the last page; loadingURL is the URL the
     * latest request read, and the scroll listener skips a nextURL equal to it.
     */
    String nextURL = null, loadingURL = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with the home theme layered over the activity's theme, without changing the
        // activity itself.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.themeHome);
        View rootView = inflater.cloneInContext(contextThemeWrapper).inflate(
                R.layout.fragment_home, container, false);
        sp = getActivity().getSharedPreferences("likes",
                Context.MODE_PRIVATE);
        mediaGrid = (customGridView)rootView.findViewById(R.id.mediaGrid);
        footer = (ProgressBar)rootView.findViewById(R.id.gridViewFooter);
        tvStatus = (TextView)rootView.findViewById(R.id.tvStatus);
        wvAdds = (WebView)rootView.findViewById(R.id.wvAdds);
        // The ad markup loaded later is a script tag, so the ad view needs JavaScript.
        wvAdds.getSettings().setJavaScriptEnabled(true);


        mediaList = new ArrayList<>();
        adapter = new media_adapter(getActivity(),mediaList, this);
        // Wraps the grid with the progress bar as its footer; scroll listeners are registered
        // through the helper.
        helper = new AbsListViewHelper(mediaGrid, savedInstanceState).setFooterView(footer);
        mediaGrid.setAdapter(adapter);
        helper.registerOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 0 with 12 visible out of 12 items gives 12 == 12, so
                // with no request running and a fresh nextURL the next page starts.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // nextURL is null once the last page has been loaded.
                if ((lastInScreen == totalItemCount) && !(loadingMore) && nextURL != null && !nextURL.equals(loadingURL)){
                    glp  = new getLikedPhotos(sp);
                    glp.execute("");
                }
            }
        });

        mediaGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                gridViewLongItemClicked(i);
                // Returning true consumes the long press, so the same touch does not also fire the
                // click listener.
                return true;
            }
        });
        mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gridViewItemClicked(view,i);
            }
        });

        // Get tracker.
        Tracker t = ((AppController) getActivity().getApplication()).getTracker(
                GA_tracker.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Likes HomeScreen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());


        // The other methods use this activity for the premium flag, the first-run check, starting
        // intents and going home.
        mActivity = (mainActivity) getActivity();

        return rootView;
    }

    /**
     * GONE also frees the space the ad view took in the layout.
     */
    public void removeAdds(){
        wvAdds.setVisibility(View.GONE);
    }

    /**
     * Opens the item's link in the app named by setPackage; when that app is absent, startActivity
     * throws ActivityNotFoundException and the link goes to any viewer for the URI instead.
     */
    public void gridViewLongItemClicked(int i){
        Log.d("test", "" + i);
        base b = mediaList.get(i);
        String mediaLink = b.getLink();
        Uri uri = Uri.parse(mediaLink);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        instagramIntent.setPackage("com.instagram.android");
        try {
            mActivity.startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mediaLink)));
        }
    }

    /**
     * Toggles the item's action panel. An open panel slides down by the cell height; a closed one
     * slides up to its place and, once that 1 s slide ends, downloads the item. The clicked flag
     * is flipped first in both branches.
     */
    public void gridViewItemClicked(View view,int i){
        Log.d("test",i + "");
        final base b = mediaList.get(i);

        // The panel is looked up inside the tapped cell's view, so only that cell animates.
        final squareRelativeLayout rlButtons = (squareRelativeLayout)view.findViewById(R.id.rl_action_buttons);

        Log.d("debug",String.valueOf(b.getMainType() == media_type.VIDEO));

        if(b.getClicked()){ // if in clicked state and goes to unclicked state
            b.changeClicked();
            rlButtons.animate().translationY(view.getHeight()).setDuration(1000L).start();
        } else {
            b.changeClicked();
            final customProgressBar pb = (customProgressBar)rlButtons.findViewById(R.id.pbDownload);
            final ImageView btnRepost = (ImageView)rlButtons.findViewById(R.id.iv_btn_repost);
            // Moves the panel to translationY 0, its laid-out position; the closing branch pushes
            // it back down by the cell height.
            ObjectAnimator anim = ObjectAnimator.ofFloat(rlButtons, "translationY",0);
            AnimatorListenerAdapter animListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    String url = null;

                    switch (b.getMainType()){
                        case IMAGE:
                            // The quality preference defaults to "sd": "sd" gives LOW_RES, and any
                            // other stored value, say "hd", gives STANDART_RES.
                            media_res resolution = (sp.getString(getResources().getString(R.string.Key_media_downloaded_images_quality),"sd").equals("sd")) ?
                                    media_res.LOW_RES : media_res.STANDART_RES;
                            Log.d("tagz",sp.getString(getResources().getString(R.string.Key_media_downloaded_images_quality),"a"));
                            url = b.getMedia(resolution,media_type.IMAGE).getUrl();
                            break;
                        case VIDEO:
                            // Videos use their own quality key with the same rule, and take the
                            // URL from the VIDEO map, which only video items carry.
                            resolution = (sp.getString(getResources().getString(R.string.Key_media_downloaded_video_quality),"sd").equals("sd")) ?
                                    media_res.LOW_RES : media_res.STANDART_RES;
                            url = b.getMedia(resolution, media_type.VIDEO).getUrl();
                            break;
                    }

                    // The file name is the item id followed by getExtension(), so downloading the
                    // same item again targets the same path.
                    String filename = b.getId();

                    File dir = new File("/sdcard/Likes/");
                    dir.mkdirs();
                    File outputFile = new File(dir, filename + b.getExtension());

                    // The download task gets the panel's progress bar and repost button together
                    // with the target path and the chosen URL.
                    downloadImage di = new downloadImage(getActivity(),pb,btnRepost,outputFile.getPath());
                    di.execute(url);
                }
            };
            anim.addListener(animListener);
            // The download starts only in onAnimationEnd, after this 1000 ms slide.
            anim.setDuration(1000).start();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an empty grid loads the first page for the stored token, which may be empty; when
        // the user comes back to the app, the items already shown stay.
        if (mediaList.isEmpty()) {
            nextURL = utils.getLikedPhotosURL(sp.getString("access_token", ""));
            loadForFirstTime();
        }

        // Created here on the main thread, before the ad thread below starts, because that thread
        // posts to it.
        handler = new Handler();


        TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // Ads load only when the user has no premium and the network country code is us or gb; in
        // every other case the ad view is hidden right away.
        String country = tm.getNetworkCountryIso();
        Log.e("TEST",country);
        if(!mActivity.mIsPremium && (country.equals("us") || country.equals("gb"))){
            // The advertising id lookup blocks and is not allowed on the main thread, so it runs
            // on a thread of its own.
            new Thread(new Task()).start();
        } else {
            removeAdds();
        }

        // On first run, a dialog offers premium; the positive button starts the purchase flow
        // through the activity, and the negative one just closes the dialog.
        if(mActivity.isFirstRun()){
            new MaterialDialog.Builder(mActivity)
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            dialog.dismiss();
                            mActivity.initBuyPremium();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .title("Likes")
                    .content("Do you want to get rid of the advertisment and watermark? \n\n " +
                            "You can buy the premium package behind the 3 dots! ")
                    .positiveText("Buy premium package now")
                    .negativeText("Buy later")
                    .show();
        }
    }

    /**
     * Runs on the Task thread. It looks up the advertising id, then posts to the main thread
     * either the ad script with the id as the val1 query value, or the hiding of the ad view. Each
     * lookup exception is only printed and leaves adInfo null.
     */
    private void setupAdds(){
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        // A failed id lookup leaves adInfo null; the resulting NullPointerException hides the ad
        // view, on the main thread through the handler.
        try {
            final String AdId = adInfo.getId();
            Log.e("TEST", AdId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // loadData renders the HTML string directly in the ad view; the id is appended
                    // raw to the script's query string.
                    wvAdds.loadData("<script type=\"text/javascript\" src=\"http://track.mobiyield.com/ad/YOUR_AD_TAG_ID/tag.js?val1=" + AdId + "\"></script>", "text/html", "utf-8");
                }
            });
        } catch (NullPointerException npe){
            npe.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeAdds();
                }
            });
        }
    }

    /**
     * Background job started from onStart; all the ad work happens in setupAdds.
     */
    class Task implements Runnable {
        @Override public void run() {
            setupAdds();
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }

    /**
     * With a network up, starts the first page and shows the grid and the footer spinner; offline,
     * it hides both and shows the no-internet status text instead.
     */
    private void loadForFirstTime(){
        if(utils.isNetworkAvailable(getActivity())){
            glp  = new getLikedPhotos(sp);
            glp.execute("");
            tvStatus.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
            mediaGrid.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);
            mediaGrid.setVisibility(View.GONE);
            tvStatus.setText(getString(R.string.status_no_internet));
        }
    }

    /**
     * Fetches the page at nextURL off the main thread and, back on the main thread, appends the
     * parsed posts. A null result covers no network, a non-200 reply and any thrown failure.
     */
    public class getLikedPhotos extends AsyncTask<String, String, String> {
        SharedPreferences sharedp;
        getLikedPhotos(SharedPreferences _sharedp){
            sharedp = _sharedp;
        }
        @Override
        protected void onPreExecute() {
            // Set on the main thread before the task is queued and cleared in onPostExecute, so
            // the flag spans the whole request and no scroll event starts the same page again.
            loadingMore = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null unless a 200 reply is read; onPostExecute reports null as no internet.
            String body = null;
            if (utils.isNetworkAvailable(mActivity)) {
                try {
                    // nextURL is read once, so a later change does not affect this request;
                    // loadingURL records it for the scroll check.
                    String url = nextURL;
                    loadingURL = url;
                    Log.d("asd","loading " + url);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(new HttpGet(
                            url));

                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The whole body is buffered in memory and decoded with the platform
                        // default charset.
                        response.getEntity().writeTo(out);
                        out.close();
                        body = out.toString();
                    } else {
                        // Closes the connection.
                        response.getEntity().getContent().close();
                        // Thrown only to reach the catch below, which leaves body null.
                        throw new IOException(statusLine.getReasonPhrase());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before the early return, so paging can still start again after the fragment
            // is re-added.
            loadingMore = false;
            // An answer that arrives after the user left home has no screen to show it on.
            if (!isAdded()) {
                return;
            }
            Log.d("getLikedPhotos",result + "");
            JSONObject main = null;
            if (result != null) {
                try {
                    // Expects a meta object, a pagination object with next_url, and a data array
                    // of posts.
                    main = new JSONObject(result);
                    JSONObject meta = main.getJSONObject("meta");
                    // An error_type in meta is treated as a rejected token: the user is told, then
                    // logged out, and no items are added.
                    if(meta.has("error_type")){
                        ((mainActivity)getActivity()).complain(getResources().getString(R.string.status_wrong_access_token));
                        ((mainActivity)getActivity()).logout();
                    } else {
                        JSONObject pagination = main.getJSONObject("pagination");

                        // Advances paging; the next scroll to the bottom requests this URL. The
                        // last page has no next_url.
                        nextURL = pagination.isNull("next_url") ? null : pagination.getString("next_url");

                        JSONArray data = main.getJSONArray("data");
                        // A JSONException in any post ends the loop; posts appended before it stay
                        // and the adapter is still notified.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            media_type mainMediaType;
                            // Any type other than "image" counts as video.
                            if (object.getString("type").equals("image")) {
                                mainMediaType = media_type.IMAGE;
                            } else{
                                mainMediaType = media_type.VIDEO;
                            }

                            HashMap<media_type, HashMap<media_res, media>> map = new HashMap<media_type, HashMap<media_res, media>>();
                            HashMap<media_res,media> subMapImage = new HashMap<media_res, media>();
                            HashMap<media_res,media> subMapVideo = new HashMap<media_res, media>();
                            JSONObject imagesObject = object.getJSONObject("images");

                            JSONObject low = imagesObject.getJSONObject("low_resolution");
                            JSONObject standart = imagesObject.getJSONObject("standard_resolution");
                            JSONObject thumbnail = imagesObject.getJSONObject("thumbnail");

                            // Every post gets its three image resolutions; video posts also get
                            // low and standard video URLs, but no video thumbnail.
                            if(mainMediaType == media_type.IMAGE){

                                addMediaToMap(subMapImage,low,media_res.LOW_RES,media_type.IMAGE);
                                addMediaToMap(subMapImage,standart,media_res.STANDART_RES,media_type.IMAGE);
                                addMediaToMap(subMapImage,thumbnail,media_res.THUMBNAIL,media_type.IMAGE);

                            } else if(mainMediaType == media_type.VIDEO){
                                addMediaToMap(subMapImage,low,media_res.LOW_RES,media_type.IMAGE);
                                addMediaToMap(subMapImage,standart,media_res.STANDART_RES,media_type.IMAGE);
                                addMediaToMap(subMapImage,thumbnail,media_res.THUMBNAIL,media_type.IMAGE);

                                JSONObject videoObject = object.getJSONObject("videos");

                                JSONObject lowVideo = videoObject.getJSONObject("low_resolution");
                                JSONObject standartVideo = videoObject.getJSONObject("standard_resolution");

                                addMediaToMap(subMapVideo, lowVideo, media_res.LOW_RES, media_type.VIDEO);
                                addMediaToMap(subMapVideo, standartVideo, media_res.STANDART_RES, media_type.VIDEO);

                                map.put(media_type.VIDEO,subMapVideo);

                            }
                            // The outer map therefore always has IMAGE and has VIDEO only for
                            // video posts, which the VIDEO download branch in gridViewItemClicked
                            // looks up.
                            map.put(media_type.IMAGE,subMapImage);

                            location mLocation = null;
                            JSONObject objectLocation = null;
                            // location parsing is disabled
                            boolean hasLocation = false;
                            if (hasLocation) {
                                mLocation = new location(objectLocation.getString("id"),
                                        objectLocation.getString("name"),
                                        objectLocation.getDouble("latitude"),
                                        objectLocation.getDouble("longitude"));
                            }

                            // Caption, link, created_time, filter and id are all read with
                            // getString; a missing key throws and ends the rest of the page.
                            base mBase = new base(map,
                                    object.getString("caption"),
                                    object.getString("link"),
                                    object.getString("created_time"),
                                    object.getString("filter"),
                                    object.getString("id"),
                                    mLocation);
                            mediaList.add(mBase);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both successful and failed parsing, so any items appended before an
                // error are shown.
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.status_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores one resolution, built from url, width and height, under mr. If a key is missing, the
     * error is printed and that resolution is simply left out of the map.
     */
    public void addMediaToMap(HashMap<media_res,media> map, JSONObject o, media_res mr, media_type mt){
        try {
            map.put(mr,new media(mt,mr,o.getString("url"),o.getInt("width"),o.getInt("height")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
