/*
 * Appends views to one LinearLayout in call order: plain texts from f_form_text and title and
 * value rows from f_form_row. A row's divider is hidden when first is true, and its title and
 * value take colours parsed from strings such as "#FF0000". addFormButton reuses the row that
 * addFormTextNoClick returns and attaches a click that calls the listener.
 */
package com.renveza.renveza.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.renveza.R;

/**
 * Builds a settings form into root, row by row in the order of the calls. first marks the first
 * row of a group, which has no divider line above it.
 */
public class FormClass {
    Activity activity;
    LinearLayout root;

    public FormClass(Activity activity, LinearLayout root) {
        this.activity = activity;
        this.root = root;
    }

    public void addHeader(String title, boolean first) {
        addText(title);
    }

    public void addText(String text) {
        // The view is inflated with root as its parent but not attached, so its layout params suit
        // the LinearLayout and addView attaches it once.
        TextView view = (TextView) LayoutInflater.from(activity).inflate(R.layout.f_form_text, root, false);
        view.setText(text);
        root.addView(view);
    }

    public View addFormTextNoClick(String title, String titleColor, String value, String valueColor, boolean first) {
        View row = LayoutInflater.from(activity).inflate(R.layout.f_form_row, root, false);
        row.findViewById(R.id.line).setVisibility(first ? View.GONE : View.VISIBLE);
        TextView text_title = (TextView) row.findViewById(R.id.text_title);
        text_title.setText(title);
        // Color.parseColor throws IllegalArgumentException for a colour string it does not know,
        // so titleColor and valueColor must look like "#RRGGBB" or be a known name such as "red".
        text_title.setTextColor(Color.parseColor(titleColor));
        TextView text_value = (TextView) row.findViewById(R.id.text_value);
        text_value.setText(value);
        text_value.setTextColor(Color.parseColor(valueColor));
        root.addView(row);
        // The row is returned so that callers such as addFormButton can add behaviour once the row
        // is already in root.
        return row;
    }

    public void addFormButton(String title, String titleColor, String value, String valueColor, boolean first, final OnActionButtonListener listener) {
        addFormTextNoClick(title, titleColor, value, valueColor, first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public interface OnActionButtonListener {
        void onClick();
    }
}
