/*
 * Shows the favourite posts screen, with a back button, a bold title and a vertical list.
 * onCreateView builds the views and then calls getFavorites. getFavorites shows the activity's
 * progress, fetches "favorites" through GetClass and parses the "payload" array into
 * ModelPlacePost.Data items with Gson. On the UI thread it then fills datas and hands datas to a
 * new A_F_Favorite. The back button and the progress both go through the shared MainActivity.main.
 */
package com.renveza.renveza.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renveza.renveza.R;
import com.renveza.renveza.adapters.A_F_Favorite;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelPlacePost;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The phone's favourite posts from "favorites", shown through A_F_Favorite.
 */
public class F_Favorite extends Fragment {

    /**
     * The adapter is given this same list, so the list is cleared before each load and filled
     * again only on the UI thread.
     */
    List<ModelPlacePost.Data> datas = new ArrayList<>();
    RecyclerView r_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_r_list_with_back, container, false);
        Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
        FontsText.setFontToAllChilds((ViewGroup) rootView.findViewById(R.id.fontroot), tf);

        View btn_left = rootView.findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.main.onBackPressed();
            }
        });
        ((TextView) rootView.findViewById(R.id.text_back)).setText(getString(R.string.title_back));

        TextView text_bar = (TextView) rootView.findViewById(R.id.text_bar);
        // text_bar gets the bold font on its own, apart from the regular font set on fontroot's
        // tree.
        text_bar.setTypeface(Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Bold.ttf"));
        text_bar.setVisibility(View.VISIBLE);
        text_bar.setText(getString(R.string.title_favorite));

        r_list = (RecyclerView) rootView.findViewById(R.id.r_list);
        r_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // r_list must be assigned before this call, since the callback later sets the list's
        // adapter.
        getFavorites();
        return rootView;
    }

    private void getFavorites() {
        MainActivity.main.showProgress();
        datas.clear();
        GetClass.GetData("favorites", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                // The progress closes on any answer, success or not. On failure nothing else
                // happens and no adapter is set.
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONArray payload = new JSONObject(response).getJSONArray("payload");
                        Gson gson = new Gson();
                        // Items are parsed into a separate list first, so a JSON error part way
                        // through leaves datas untouched. A payload of 3 objects, for example,
                        // adds its 3 rows at once.
                        final List<ModelPlacePost.Data> loaded = new ArrayList<>();
                        for (int i = 0; i < payload.length(); i++) {
                            loaded.add(gson.fromJson(payload.getJSONObject(i).toString(), ModelPlacePost.Data.class));
                        }
                        // The list and its adapter are changed only on the UI thread, where
                        // RecyclerView must be updated.
                        Settings.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                datas.addAll(loaded);
                                r_list.setAdapter(new A_F_Favorite(datas));
                            }
                        });
                    } catch (Exception e) {
                        // A response that is not an object with a "payload" array ends here, with
                        // the progress already closed and the list unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
