/*
 * Hosts the sign-in web page in a WebView that starts slid below the screen and is moved up or
 * down by the login button. onStart clears cookies and form data, loads the authorization URL and
 * watches each navigation. A redirect to the callback URL that carries an access token stores the
 * token under "access_token" in the "likes" preferences, where home reads it, and asks the
 * activity to go home. The lf field tracks which phase is on screen.
 */
package solnenix.com.likes.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import solnenix.com.likes.AppController;
import solnenix.com.likes.R;
import solnenix.com.likes.enums.login_fase;
import solnenix.com.likes.mainActivity;
import solnenix.com.likes.models.GA_tracker;
import solnenix.com.likes.utils;

public class login extends Fragment {

    WebView wb;
    String authToken = "";
    /**
     * Slide time in milliseconds, used for both directions.
     */
    int durationAnimation = 1000;
    /**
     * Starts as PORTAL to match the web view being off-screen after onCreateView.
     */
    public login_fase lf = login_fase.PORTAL;
    SharedPreferences sp;
    TextView tvMainText;
    Button btnLogin;
    FrameLayout flLogin;

    /**
     * Display height in pixels; the web view moves by this much to leave the screen.
     */
    int height = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container,
                false);
        wb = (WebView) rootView.findViewById(R.id.wbLogin);
        tvMainText = (TextView)rootView.findViewById(R.id.tvMainText);
        btnLogin = (Button)rootView.findViewById(R.id.btnLogin);
        flLogin = (FrameLayout)rootView.findViewById(R.id.FL_login);


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the phase: a hidden page slides in, a shown page slides out.
                switch (lf){
                    case PORTAL:
                        switchWebviewState(login_fase.WEBVIEW);
                        break;
                    case WEBVIEW:
                        switchWebviewState(login_fase.PORTAL);
                        break;
                }
            }
        });

        tvMainText.setTypeface(Typeface.createFromAsset(getActivity().getApplicationContext()
                        .getAssets(), "fonts/roboto-black.ttf")


        );
        tvMainText.setShadowLayer(3, 3, 3, Color.BLACK);

        Display display = ((WindowManager)getActivity().getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        height = display.getHeight();

        // A 1 ms animation puts the page below the screen before the user sees it, so it can slide
        // up later.
        wb.animate().translationY(height).setDuration(1).start();

        Log.d("test",String.valueOf(height));

        // Get tracker.
        Tracker t = ((AppController) getActivity().getApplication()).getTracker(
                GA_tracker.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Likes LoginScreen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        sp = getActivity().getSharedPreferences("likes",
                Context.MODE_PRIVATE);
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);
        wb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only callback URLs are handled here; returning false for any other URL lets the
                // WebView load it itself.
                if (url.startsWith(utils.CALLBACKURL)) {
                    // A denied sign-in comes back with error parameters and no token; nothing is
                    // stored and the sign-in page stays.
                    if (!url.contains("#access_token=")) {
                        return true;
                    }
                    // Takes the text after the first '='; for example,
                    // "<callback>#access_token=abc123" with no other '=' gives "abc123".
                    String urls[] = url.split("=");
                    authToken = urls[1];
                    // commit writes synchronously, so the token is already stored when home starts
                    // and reads it.
                    sp.edit().putString("access_token", authToken).commit();
                    ((mainActivity)getActivity()).gotoHome();
                    // Returning true keeps the WebView from navigating to the callback URL.
                    return true;
                }
                return false;
            }
        });
        wb.getSettings().setJavaScriptEnabled(true);
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing every cookie means no earlier session is sent to the sign-in page when this
        // screen starts.
        cookieManager.removeAllCookie();
        // With no cache, no saved form data and no saved password, each visit fetches the sign-in
        // page fresh and keeps nothing typed into it.
        wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wb.clearFormData();
        wb.getSettings().setSaveFormData(false);
        wb.getSettings().setAppCacheEnabled(false);
        wb.getSettings().setSavePassword(false);
        wb.loadUrl(utils.getAuthUrl());
    }

    public void switchWebviewState(login_fase lf){
        switch (lf){
            case PORTAL:
                // Only on API level 21 does the login button hide while the page is up and return
                // when it slides away; other levels leave it visible.
                if(Build.VERSION.SDK_INT == 21){
                    btnLogin.setVisibility(View.VISIBLE);
                }
                wb.animate().translationY(height).setDuration(durationAnimation).start();
                break;
            case WEBVIEW:
                if(Build.VERSION.SDK_INT == 21){
                    btnLogin.setVisibility(View.INVISIBLE);
                }
                wb.animate().translationY(0).setDuration(durationAnimation).start();
                break;
        }
        // The parameter shadows the field; storing it here lets the next button press pick the
        // opposite phase.
        this.lf = lf;
    }
}
