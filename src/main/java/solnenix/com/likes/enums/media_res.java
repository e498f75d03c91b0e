/*
 * Sizes a media item can come in, used as keys in the per-item media maps.
 */
package solnenix.com.likes.enums;

public enum media_res {
    LOW_RES, THUMBNAIL, STANDART_RES
}
