package com.renveza.renveza.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardClose {
    /**
     * Hides the soft keyboard of the view that has the focus, if any.
     */
    public static void close() {
        View view = Settings.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) Settings.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
