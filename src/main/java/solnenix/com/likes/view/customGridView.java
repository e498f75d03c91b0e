package solnenix.com.likes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of liked media; media_adapter sizes its tiles by getColumnWidth.
 */
public class customGridView extends GridView {

    /**
     * Has only the constructor that layout inflation calls.
     */
    public customGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
