// Stand-in for a pull-to-refresh widget library's refresh drawable; draws nothing.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SmartisanDrawable extends Drawable {
    public SmartisanDrawable(Context context, PullRefreshLayout layout) {
    }

    /**
     * Draws nothing in this stub, unlike the library's drawable, which paints the refresh spinner.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
