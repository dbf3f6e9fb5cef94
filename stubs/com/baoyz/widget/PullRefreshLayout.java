// Stand-in for a pull-to-refresh widget library, built on the support SwipeRefreshLayout.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PullRefreshLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No-op: the support widget has one style. */
    public void setRefreshStyle(int type) {
    }

    /** No-op: the support widget draws its own spinner. */
    public void setRefreshDrawable(Drawable drawable) {
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /** Lets touches through to what lies below while the wrapped list is hidden. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView) && child.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
