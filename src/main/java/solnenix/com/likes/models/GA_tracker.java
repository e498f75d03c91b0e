/*
 * Three constants naming kinds of tracker, so callers can pick one tracker per kind.
 */
package solnenix.com.likes.models;

public enum GA_tracker {
    APP_TRACKER,

    GLOBAL_TRACKER,

    ECOMMERCE_TRACKER,
}
