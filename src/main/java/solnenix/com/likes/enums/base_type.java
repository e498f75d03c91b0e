/*
 * Two kinds of post: VIDEO and IMAGE.
 */
package solnenix.com.likes.enums;

public enum base_type {
    VIDEO, IMAGE
}
