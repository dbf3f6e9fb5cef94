/*
 * Walks a view tree depth first and sets one typeface on every TextView it finds, so a whole
 * screen takes a font in one call.
 */
package com.renveza.renveza.fontsUtils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontsText {
    /**
     * Sets the typeface on every TextView under parent, at any depth.
     */
    public static void setFontToAllChilds(ViewGroup parent, Typeface typeface) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Views that are neither a TextView nor a ViewGroup, such as images, are left as they
            // are.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFontToAllChilds((ViewGroup) child, typeface);
            }
        }
    }
}
