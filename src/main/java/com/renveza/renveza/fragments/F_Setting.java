/*
 * Builds the settings screen as a column of form rows: the credit balance with a buy button, help
 * and contact entries, policy and agreement pages, a store rating link and the app version. The
 * view is built once and cached in visible_view, so the balance request and the rows run only on
 * the first creation, and later returns reuse them. getKredi fetches the balance from the "phone"
 * endpoint; once it arrives, addForms appends every row through FormClass into the root layout.
 * Navigation rows replace the extra container with another fragment and add the change to the back
 * stack, so going back returns here.
 */
package com.renveza.renveza.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.utils.FormClass;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.Settings;

import org.json.JSONObject;

public class F_Setting extends Fragment {
    LinearLayout root;
    FormClass formClass;
    View visible_view;
    /**
     * Shown in the credit row. Rows are added only after the server's value has replaced this
     * default.
     */
    String balance = "0";
    /**
     * Holds the web page fragment opened last from this screen.
     */
    F_WebView web ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (visible_view != null) {
            rootView = visible_view;
        } else {
            rootView = inflater.inflate(R.layout.f_form, container, false);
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

            TextView text_back = (TextView) rootView.findViewById(R.id.text_back);
            text_back.setText(getString(R.string.title_back));

            TextView text_bar = (TextView) rootView.findViewById(R.id.text_bar);
            Typeface tf_bar = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Bold.ttf");
            text_bar.setTypeface(tf_bar);
            text_bar.setVisibility(View.VISIBLE);
            text_bar.setText(getString(R.string.title_setting));

            root = (LinearLayout) rootView.findViewById(R.id.root);
            // FormClass appends its rows into root, which must be found before this line.
            formClass = new FormClass(Settings.activity, root);
            getKredi();

            visible_view = rootView;
        }
        return rootView;
    }


    /**
     * If the request fails, the answer lacks a payload or balance, or it does not parse, no rows
     * are added and only the title bar shows.
     */
    private void getKredi() {
        MainActivity.main.showProgress();
        GetClass.GetData("phone", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");
                            if (payload.has("balance")) {
                                // balance is set before the UI-thread post, so addForms reads the
                                // fetched value.
                                balance = payload.getString("balance");
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Not when the screen was left before the answer came.
                                        if (isAdded()) addForms();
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

    private void addForms() {

        // Rows appear in call order, and the empty headers split them into groups. Each call
        // appends a full new set, so this must run once per view.
        formClass.addHeader("", false);
        formClass.addFormTextNoClick(getResources().getString(R.string.form_kredi), "#000000", balance, "#000000", true);
        formClass.addFormButton(getResources().getString(R.string.form_kredi_satin_al), "#000000", "", "#000000", false, new FormClass.OnActionButtonListener() {
            @Override
            public void onClick() {
                // A new product fragment is created on each tap and added to the back stack, so
                // its close button returns here.
                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Produc()).addToBackStack("").commit();
            }
        });

        formClass.addHeader("", false);
        formClass.addFormButton(getResources().getString(R.string.form_nasil_calisir), "#000000", "", "#000000", true, new FormClass.OnActionButtonListener() {
            @Override
            public void onClick() {
                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Tuturial()).addToBackStack("").commit();
            }
        });
        formClass.addFormButton(getResources().getString(R.string.form_bize_ulas), "#000000", "", "#000000", false, new FormClass.OnActionButtonListener() {
            @Override
            public void onClick() {
                // The subject and body go as intent extras; the body includes Settings.uuid.
                Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto: support@app.example"));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Destek Talebi");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "Destek Mesaj: \n\n Lütfen buradan sonrasını olduğu gibi bırakınız. \n Takip No: " + Settings.uuid + "\n");
                startActivity(mailIntent);
            }
        });
        formClass.addHeader("", false);
        formClass.addFormButton(getResources().getString(R.string.form_gizlilik), "#000000", "", "#000000", true, new FormClass.OnActionButtonListener() {
            @Override
            public void onClick() {
                // url is set before the commit, so the web fragment already has it when its view
                // is built.
                web = new F_WebView();
                web.url = "http://app.example/gizlilik-politikasi";
                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, web).addToBackStack("").commit();
            }
        });
        formClass.addFormButton(getResources().getString(R.string.form_uyelik), "#000000", "", "#000000", false, new FormClass.OnActionButtonListener() {
            @Override
            public void onClick() {
                web = new F_WebView();
                web.url = "http://app.example/kullanici-sozlesmesi";
                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, web).addToBackStack("").commit();
            }
        });
        formClass.addHeader("", false);
        formClass.addFormButton(getResources().getString(R.string.form_degerlendir), "#000000", "", "#000000", true, new FormClass.OnActionButtonListener() {
            @Override
            public void onClick() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://app.example/store/play"));
                // Started from Settings.activity rather than from this fragment.
                Settings.activity.startActivity(browserIntent);
            }
        });

        // Shows Settings.version as a row with no click action.
        formClass.addFormTextNoClick(getResources().getString(R.string.form_surum), "#000000", Settings.version, "#000000", false);
        formClass.addHeader("", false);
        formClass.addText(getString(R.string.form_uyari));
        formClass.addHeader("", false);

    }


}
