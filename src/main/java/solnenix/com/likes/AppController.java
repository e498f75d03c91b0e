/*
 * Runs once per process: sets up the shared image loader before any screen asks for it, and hands
 * out analytics trackers, created lazily and kept one per GA_tracker kind.
 */
package solnenix.com.likes;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import solnenix.com.likes.models.GA_tracker;
import solnenix.com.likes.volley.ImageCacheManager;

import java.util.HashMap;

/**
 * The application: prepares the shared image cache and keeps one analytics tracker per kind.
 */
public class AppController extends Application {

    private static final String PROPERTY_ID = "UA-00000000-1";

    private final HashMap<GA_tracker, Tracker> mTrackers = new HashMap<GA_tracker, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageCacheManager.getInstance().init(this);
    }

    /**
     * Synchronized so two callers asking for a new kind at once can't both create and store a
     * tracker; every kind uses the same PROPERTY_ID, and later calls return the cached one.
     */
    public synchronized Tracker getTracker(GA_tracker trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
