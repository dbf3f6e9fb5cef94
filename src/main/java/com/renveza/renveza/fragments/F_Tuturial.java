/*
 * Shows a fixed tutorial layout in the regular Ubuntu font. Its back button closes it through
 * MainActivity.main.onBackPressed, so how the screen is left depends on the activity's back
 * handling.
 */
package com.renveza.renveza.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.Settings;

/**
 * How the app works: shown over the main screen on the first start and from Settings.
 */
public class F_Tuturial extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_tuturial, container, false);
        Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
        FontsText.setFontToAllChilds((ViewGroup) rootView.findViewById(R.id.fontroot), tf);

        // f_tuturial must contain btn_left, or findViewById returns null and setting the listener
        // throws.
        rootView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.main.onBackPressed();
            }
        });
        return rootView;
    }
}
