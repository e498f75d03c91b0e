/*
 * Kind of media, IMAGE or VIDEO; it keys the outer media map and picks the download branch.
 */
package solnenix.com.likes.enums;

public enum media_type {
    IMAGE, VIDEO;
}
