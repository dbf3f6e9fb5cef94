/*
 * Shows a list of products fetched from the "iap/products" endpoint, under a title bar with a
 * close button on the left and a reload button on the right. getProducts runs each time the view
 * is created and on each reload tap. It clears the shared products list, shows the progress
 * indicator and sends the request. The callback parses every payload entry with Gson into that
 * same list, then on the UI thread either builds the adapter the first time or tells the existing
 * one to redraw. The adapter holds the products list itself, so clearing or filling the list is
 * what changes the rows.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renveza.renveza.R;
import com.renveza.renveza.adapters.A_F_Product;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelProduct;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F_Produc extends Fragment {

    /**
     * Handed to the adapter. It is created once and then cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current contents.
     */
    public List<ModelProduct> products;
    RecyclerView r_list;
    A_F_Product a_f_product;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_r_list_with_back, container, false);

        // Sets the regular font on every child of the font root; the bar title gets its own bold
        // font further down.
        Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
        ViewGroup myMostParentLayout = (ViewGroup) rootView.findViewById(R.id.fontroot);
        FontsText.setFontToAllChilds(myMostParentLayout, tf);

        LinearLayout btn_left = (LinearLayout) rootView.findViewById(R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.main.onBackPressed();
            }
        });
        ImageView image_back = (ImageView) rootView.findViewById(R.id.image_back);
        // Only the text label shows in the left button; its arrow icon is hidden.
        image_back.setVisibility(View.GONE);

        TextView text_back = (TextView) rootView.findViewById(R.id.text_back);
        text_back.setText(getString(R.string.back_close));

        TextView text_bar = (TextView) rootView.findViewById(R.id.text_bar);
        Typeface tf_bar = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Bold.ttf");
        text_bar.setTypeface(tf_bar);
        text_bar.setVisibility(View.VISIBLE);
        text_bar.setText(getString(R.string.title_product));


        ImageView image_right = (ImageView) rootView.findViewById(R.id.image_right);
        image_right.setImageResource(R.drawable.reload);
        LinearLayout btn_right = (LinearLayout) rootView.findViewById(R.id.btn_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProducts();
            }
        });

        r_list = (RecyclerView) rootView.findViewById(R.id.r_list);
        r_list.setHasFixedSize(true);
        r_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A view rebuilt on return from the back stack gets the adapter the fields still hold.
        r_list.setAdapter(a_f_product);

        // Runs on every view creation, including a return from the back stack, so the list is
        // fetched again each time.
        getProducts();

        return rootView;
    }

    public void getProducts() {
        MainActivity.main.showProgress();
        // Clearing and notifying before the request empties the rows at once, so a reload never
        // appends to the old items. If the request then fails, the list stays empty.
        if (products == null) {
            products = new ArrayList<>();
        } else {
            products.clear();
            if (a_f_product != null)
                a_f_product.notifyDataSetChanged();
        }

        GetClass.GetData("iap/products", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                // The progress indicator closes on every answer, successful or not.
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload")) {
                            JSONArray payload = obj.getJSONArray("payload");
                            Gson gson = new Gson();
                            for (int i = 0; i < payload.length(); i++) {
                                JSONObject c = payload.getJSONObject(i);
                                products.add(gson.fromJson(c.toString(), ModelProduct.class));
                            }
                            // An empty payload redraws nothing, and the rows stay as they were
                            // emptied before the request.
                            if (products.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first non-empty answer creates the adapter; later
                                        // answers only redraw it.
                                        if (a_f_product == null) {
                                            setupAdapter();
                                        } else
                                            refreshList();
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Wraps the shared products list, so later changes to that list show after a notify.
     */
    private void setupAdapter() {
        a_f_product = new A_F_Product(products);
        r_list.setAdapter(a_f_product);
    }

    public void refreshList() {
        if (a_f_product != null) {
            a_f_product.notifyDataSetChanged();
        }
    }

}
