package com.renveza.renveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.renveza.R;

import java.util.List;

/**
 * A dialog in the middle of the screen: a message and one button per list entry. A tap on a
 * button closes the dialog and hands the button's index to onClickList.
 */
public class MyDialogCenter extends Dialog {

    public MyDialogCenter(Context context, int theme, String message, List<String> list, final OnActionButtonListener listener) {
        super(context, theme);
        setContentView(R.layout.d_center);
        ((TextView) findViewById(R.id.text_message)).setText(message);
        MyDialogBottom.addRows(this, (LinearLayout) findViewById(R.id.list), list, new MyDialogBottom.OnActionButtonListener() {
            @Override
            public void onClickList(int position) {
                listener.onClickList(position);
            }
        });
    }

    public interface OnActionButtonListener {
        void onClickList(int pos);

        void onClickListWithEdit(int position, String text);
    }
}
