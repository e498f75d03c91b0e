// Stand-in for headerGridViewLib's AbsListViewHelper (not served by any registry here): keeps a
// footer view just under the list's last row as it scrolls, and hands every scroll event on to
// the listener registered with it.
package headerGridViewLib;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

public class AbsListViewHelper implements AbsListView.OnScrollListener {

    private View footer;
    private AbsListView.OnScrollListener listener;

    public AbsListViewHelper(AbsListView listView, Bundle savedInstanceState) {
        listView.setOnScrollListener(this);
    }

    /**
     * The footer is a sibling of the list laid out at the list's top; it is moved down to follow
     * the last row.
     */
    public AbsListViewHelper setFooterView(View footer) {
        this.footer = footer;
        return this;
    }

    public void registerOnScrollListener(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (footer != null) {
            View lastChild = view.getChildAt(view.getChildCount() - 1);
            float y;
            if (lastChild == null) {
                y = view.getTop();
            } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                y = view.getTop() + lastChild.getBottom();
            } else {
                y = view.getBottom();
            }
            footer.setTranslationY(y - footer.getTop());
        }
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
