/*
 * Two visibility states for the sign-in web view: VISIBLE and INVISIBLE.
 */
package solnenix.com.likes.enums;

public enum login_webview_state {
    VISIBLE, INVISIBLE;
}
