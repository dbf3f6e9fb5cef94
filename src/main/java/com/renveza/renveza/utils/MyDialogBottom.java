package com.renveza.renveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.renveza.R;

import java.util.List;

/**
 * A picker that opens at the bottom of the screen: one row per list entry and a close button.
 * Tapping a row hands its position to the listener and closes the dialog.
 */
public class MyDialogBottom extends Dialog {

    public MyDialogBottom(Context context, int theme, List<String> list, String close, final OnActionButtonListener listener) {
        super(context, theme);
        setContentView(R.layout.d_bottom);
        addRows(this, (LinearLayout) findViewById(R.id.list), list, listener);

        TextView btn_close = (TextView) findViewById(R.id.btn_close);
        btn_close.setText(close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds one tappable row per entry; a tap closes the dialog and hands on the entry's index.
     */
    static void addRows(final Dialog dialog, LinearLayout rows, List<String> list, final OnActionButtonListener listener) {
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            TextView row = (TextView) LayoutInflater.from(dialog.getContext()).inflate(R.layout.d_item, rows, false);
            row.setText(list.get(i));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClickList(position);
                }
            });
            rows.addView(row);
        }
    }

    public interface OnActionButtonListener {
        void onClickList(int position);
    }
}
