package solnenix.com.likes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check and the Instagram API addresses. The API's base address is the system property
 * "likes.api", so that a run can point the app at another server.
 */
public class utils {

    public static final String CLIENT_ID = "likes-android";
    public static final String CALLBACKURL = "likes://auth";

    public static String getApiUrl() {
        // Read on every call, not kept, so a property set later takes effect on the next request.
        return System.getProperty("likes.api", "https://api.instagram.com");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The sign-in page; it redirects to CALLBACKURL#access_token=... once the user has signed in.
     */
    public static String getAuthUrl() {
        return getApiUrl() + "/oauth/authorize/?client_id=" + CLIENT_ID + "&redirect_uri=" + CALLBACKURL
                + "&response_type=token";
    }

    /**
     * The first page of the media the user has liked.
     */
    public static String getLikedPhotosURL(String token) {
        // Later pages end in max_like_id=<id>, as GridTest checks.
        return getApiUrl() + "/v1/users/self/media/liked?access_token=" + token;
    }
}
