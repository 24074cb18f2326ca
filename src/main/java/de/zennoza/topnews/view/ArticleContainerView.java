/*
 * A layout pass on this container first calls the registered OnLayoutChangedListener with the same
 * bounds and then lays out the children as a normal LinearLayout would.
 */
package de.zennoza.topnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical container of the main article and its sub pages that forwards each layout pass to an
 * optional listener.
 */
public class ArticleContainerView extends LinearLayout {
    /**
     * Null means no listener, and the layout pass then runs unchanged.
     */
    private OnLayoutChangedListener layoutChangedListener;

    public ArticleContainerView(Context context) {
        super(context);
    }

    public ArticleContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener runs before super.onLayout, so within this pass the children are not yet
        // placed at their new positions when it is called.
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayout(changed, l, t, r, b);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Only one listener is kept, so a second call replaces the first, and null removes it.
     */
    public void setOnLayoutChangedListener(OnLayoutChangedListener layoutChangedListener) {
        this.layoutChangedListener = layoutChangedListener;
    }

    /**
     * Gets the arguments of onLayout unchanged: whether the size or position changed, and the
     * left, top, right and bottom edges relative to the parent.
     */
    public interface OnLayoutChangedListener {
        void onLayout(boolean changed, int l, int t, int r, int b);
    }
}
