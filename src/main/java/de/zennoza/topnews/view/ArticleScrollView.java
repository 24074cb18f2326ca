/*
 * A ScrollView that reports when its content has been scrolled to the exact bottom, and forwards
 * each layout pass to an optional listener. onScrollChanged measures how much content remains
 * below the visible area. It calls onHitBottom once per arrival at the bottom, and uses a flag to
 * suppress repeats until the view moves away again.
 */
package de.zennoza.topnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ArticleScrollView extends ScrollView {
    private OnHitBottomListener onHitBottomListener;
    private OnLayoutChangedListener layoutChangedListener;

    private boolean onHitBottomTriggered = false;

    public ArticleScrollView(Context context) {
        super(context);
    }

    public ArticleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Last child's bottom minus the visible bottom edge (height plus scroll offset) is the
        // content still unseen; e.g. child bottom 2000, height 800, scrollY 1200 gives 0, meaning
        // at the bottom. Only an exact 0 counts.
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(getHeight()+getScrollY()));
        if (diff == 0) {
            if(!onHitBottomTriggered){
                onHitBottomTriggered = true;
                onHitBottom();
            }
        } else {
            // Any non-zero gap re-arms the trigger, so scrolling away and back to the bottom fires
            // the listener again.
            onHitBottomTriggered = false;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    void onHitBottom() {
        if (onHitBottomListener != null) {
            onHitBottomListener.onHitBottom();
        }
    }

    public void setOnHitBottomListener(OnHitBottomListener onHitBottomListener) {
        this.onHitBottomListener = onHitBottomListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener runs before super.onLayout positions the children and receives the same
        // arguments.
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayout(changed, l, t, r, b);
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener layoutChangedListener) {
        this.layoutChangedListener = layoutChangedListener;
    }

    public void removeOnLayoutChangedListener() {
        layoutChangedListener = null;
    }

    public interface OnHitBottomListener {
        void onHitBottom();
    }

    public interface OnLayoutChangedListener {
        void onLayout(boolean changed, int l, int t, int r, int b);
    }

}
