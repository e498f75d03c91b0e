/*
 * Callback a navigation drawer uses to report the position of the chosen item.
 */
package solnenix.com.likes.interfaces;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
