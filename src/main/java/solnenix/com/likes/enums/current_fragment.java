/*
 * Screen identifiers with fixed integer codes (LOGIN 0, HOME 1, SETTINGS 2), read back through
 * getValue.
 */
package solnenix.com.likes.enums;

public enum current_fragment {
    LOGIN(0), HOME(1), SETTINGS(2);
    private final int value;

    private current_fragment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
