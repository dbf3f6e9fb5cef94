/*
 * Shows one photo, which Glide loads from its url into the image view, with the entry text below
 * it and a back button that calls MainActivity.main.onBackPressed.
 */
package com.renveza.renveza.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.Settings;

/**
 * A post's photo over the whole screen, with its entry below. Set photo and entry before the
 * view is created.
 */
public class F_MediaDetay extends Fragment {

    /**
     * Both fields are read only once, in onCreateView, so changing them later does not update a
     * view that already exists.
     */
    public String photo, entry;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_media_detay, container, false);
        Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
        FontsText.setFontToAllChilds((ViewGroup) rootView.findViewById(R.id.fontroot), tf);

        rootView.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.main.onBackPressed();
            }
        });
        ((TextView) rootView.findViewById(R.id.entry)).setText(entry);
        // Glide is bound to Settings.activity rather than to this fragment, so the load follows
        // the activity's lifecycle and loads the image off the main thread.
        Glide.with(Settings.activity).load(photo).into((ImageView) rootView.findViewById(R.id.image));
        return rootView;
    }
}
