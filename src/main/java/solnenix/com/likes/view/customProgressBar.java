package solnenix.com.likes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Download progress of a tile: 0 to 100 while loading; the done value 360 is above the maximum of
 * 100, so it shows as full.
 */
public class customProgressBar extends ProgressBar {

    /**
     * ProgressBar clamps a value above its maximum, so the done value 360 reads back as 100.
     */
    public customProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
