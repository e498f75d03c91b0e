/*
 * Hosts one fragment at a time in the container. At start, a stored access token picks home over
 * login, and every switch goes through onNavigationDrawerItemSelected, which maps a position to a
 * current_fragment and replaces the container. The token and the first-run flag live in the
 * "likes" preferences that login, logout and the tests share. The premium flag is read from
 * billing at start and overwritten by each purchase attempt. The menu and the back key route into
 * the same switch.
 */
package solnenix.com.likes;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;

import solnenix.com.likes.async.getProfilePicture;
import solnenix.com.likes.enums.current_fragment;
import solnenix.com.likes.enums.login_fase;
import solnenix.com.likes.fragments.home;
import solnenix.com.likes.fragments.login;
import solnenix.com.likes.fragments.settingsFragment;
import solnenix.com.likes.interfaces.NavigationDrawerCallbacks;
import solnenix.com.likes.view.roundedImageView;

/**
 * The launcher: shows the login screen until a token is stored, then the liked media; hosts the
 * menu, the premium purchase and the user's profile picture.
 */
public class mainActivity extends Activity implements NavigationDrawerCallbacks {

    static final String SKU_PREMIUM = "premium";

    /**
     * Public so the tests can read it; it is true once billing reports the premium SKU owned or a
     * purchase succeeds.
     */
    public boolean mIsPremium = false;
    current_fragment mCurrentFragment;
    SharedPreferences sp;
    roundedImageView rivProfilePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences("likes", MODE_PRIVATE);
        rivProfilePicture = (roundedImageView) findViewById(R.id.rivProfilePicture);
        mIsPremium = InAppBilling.isOwned(SKU_PREMIUM);
        // An empty string stands for no token, so a missing key and a removed key both lead to
        // login.
        if (sp.getString("access_token", "").isEmpty()) {
            onNavigationDrawerItemSelected(current_fragment.LOGIN.getValue());
        } else {
            gotoHome();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Scans every value; if none has this position, mCurrentFragment keeps its previous value.
        for (current_fragment f : current_fragment.values()) {
            if (f.getValue() == position) {
                mCurrentFragment = f;
            }
        }
        Fragment fragment;
        switch (mCurrentFragment) {
            case HOME:
                fragment = new home();
                break;
            case SETTINGS:
                fragment = new settingsFragment();
                break;
            // LOGIN, and any value without its own case, gets the login fragment.
            default:
                fragment = new login();
        }
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void gotoHome() {
        onNavigationDrawerItemSelected(current_fragment.HOME.getValue());
        // The avatar task gets the stored token and the view to fill, and runs in the background.
        new getProfilePicture(this, sp.getString("access_token", ""), rivProfilePicture).execute();
    }

    public void logout() {
        // Removes the token before showing login, so a restart also opens login; the avatar goes
        // back to the launcher icon.
        sp.edit().remove("access_token").commit();
        rivProfilePicture.setImageResource(R.drawable.ic_launcher);
        onNavigationDrawerItemSelected(current_fragment.LOGIN.getValue());
    }

    public void complain(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * True only the first time it is asked.
     */
    public boolean isFirstRun() {
        // Reads the flag, then writes false with commit, so every later call returns false, even
        // after a restart; the default true covers a fresh install.
        boolean firstRun = sp.getBoolean("first_run", true);
        sp.edit().putBoolean("first_run", false).commit();
        return firstRun;
    }

    public void initBuyPremium() {
        // The purchase result replaces the flag, so a failed purchase leaves it false.
        mIsPremium = InAppBilling.purchase(SKU_PREMIUM);
        Fragment shown = getFragmentManager().findFragmentById(R.id.container);
        if (!mIsPremium) {
            complain(getString(R.string.premium_not_paid));
        } else if (shown instanceof home) {
            ((home) shown).removeAdds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                onNavigationDrawerItemSelected(current_fragment.SETTINGS.getValue());
                return true;
            case R.id.action_buy_premium:
                initBuyPremium();
                return true;
            case R.id.action_logout:
                logout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getFragmentManager().findFragmentById(R.id.container);
        // Back first returns the sign-in web view to the portal, then leaves settings for home,
        // and only otherwise does the default back action.
        if (shown instanceof login && ((login) shown).lf == login_fase.WEBVIEW) {
            ((login) shown).switchWebviewState(login_fase.PORTAL);
        } else if (mCurrentFragment == current_fragment.SETTINGS) {
            onNavigationDrawerItemSelected(current_fragment.HOME.getValue());
        } else {
            super.onBackPressed();
        }
    }
}
