/*
 * Two phases of the sign-in screen: WEBVIEW means the page is shown, PORTAL means it is slid away.
 */
package solnenix.com.likes.enums;

public enum login_fase {
    WEBVIEW, PORTAL
}
