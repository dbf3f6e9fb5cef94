/*
 * Builds the main screen: a pull-to-refresh feed of trending posts in r_list and a list of places
 * in r_list_place, with two buttons that switch which one is visible, plus a banner ad. On first
 * creation it also opens a tutorial screen once, remembered through shared preferences. getData
 * loads trending posts page by page into datas, and the adapter's load-more callback asks for the
 * next page from hotPosts' next page url. getDataPlace loads all places into places and publishes
 * that list in Settings.places. The built view is cached, so returning to the fragment keeps both
 * lists without reloading.
 */
package com.renveza.renveza.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.SmartisanDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.renveza.renveza.R;
import com.renveza.renveza.adapters.A_F_Main;
import com.renveza.renveza.adapters.A_F_Main_Hot;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelPlace;
import com.renveza.renveza.models.ModelPlacePost;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.Settings;
import com.renveza.renveza.utils.SharedPreferenceClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen. r_list, inside pullRef, shows trending posts through A_F_Main_Hot. r_list_place
 * shows places through A_F_Main. The two buttons toggle which one is visible.
 */
public class F_Main extends Fragment {

    /**
     * Set only when the view is first built, which gives other code a static handle to this
     * instance.
     */
    public static F_Main f;

    View visible_view;
    List<ModelPlace> places;
    /**
     * The single list shown by A_F_Main_Hot. Pages are appended to it, and a pull refresh clears
     * it.
     */
    List<ModelPlacePost.Data> datas;

    A_F_Main_Hot a_f_main_hot;
    A_F_Main a_f_main;
    ModelPlacePost hotPosts;
    /**
     * Copied from each parsed page, so it holds the url of the page after the last one loaded, or
     * null once no further page exists.
     */
    public String nextpage;

    RecyclerView r_list, r_list_place;
    private PullRefreshLayout pullRef;
    AdView mAdView;
    AdRequest adRequest;
    LinearLayout l_banner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tutorial opens only while the stored value is empty. The key is saved right after
        // the commit, so later creations skip it.
        if (SharedPreferenceClass.getValue("toturial", "").equals("")) {
            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Tuturial()).addToBackStack("").commit();
            SharedPreferenceClass.saveValue("toturial", "gosterildi");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Returning a cached view skips every step below, so no listener, request or ad is set up
        // twice.
        if (visible_view != null) {
            rootView = visible_view;
        } else {
            rootView = inflater.inflate(R.layout.f_r_list_main, container, false);
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) rootView.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, tf);

            f = this;

            TextView text_bar = (TextView) rootView.findViewById(R.id.text_bar);
            Typeface tf_bar = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Bold.ttf");
            text_bar.setTypeface(tf_bar);
            text_bar.setVisibility(View.VISIBLE);
            text_bar.setText(getString(R.string.title_main));

            LinearLayout btn_left = (LinearLayout) rootView.findViewById(R.id.btn_left);
            btn_left.setVisibility(View.VISIBLE);

            //sol buton
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Setting()).addToBackStack(null).commit();
                }
            });

            LinearLayout btn_right = (LinearLayout) rootView.findViewById(R.id.btn_right);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Search()).addToBackStack(null).commit();
                }
            });

            ImageView btn_favorite = (ImageView) rootView.findViewById(R.id.btn_favorite);
            btn_favorite.setVisibility(View.VISIBLE);
            btn_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Favorite()).addToBackStack(null).commit();
                }
            });

            r_list = (RecyclerView) rootView.findViewById(R.id.r_list);
            r_list.setHasFixedSize(true);
            r_list.setLayoutManager(new LinearLayoutManager(getActivity()));

            pullRef = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            // The refresh listener is attached before the first load starts.
            pullRefresh();

            r_list_place = (RecyclerView) rootView.findViewById(R.id.r_list_place);
            r_list_place.setHasFixedSize(true);
            r_list_place.setLayoutManager(new LinearLayoutManager(getActivity()));

            LinearLayout buttons_layout = (LinearLayout) rootView.findViewById(R.id.buttons_layout);
            buttons_layout.setVisibility(View.VISIBLE);

            final ImageView btn_akis = (ImageView) rootView.findViewById(R.id.btn_akis);
            final Button btn_trend = (Button) rootView.findViewById(R.id.btn_trend);

            // switches between the post feed and the places list
            View.OnClickListener secili = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping btn_akis shows pullRef, which holds the feed, and hides places.
                    // Tapping btn_trend does the reverse. The fire icon is swapped to match the
                    // selected state.
                    int id = v.getId();
                    switch (id) {
                        case R.id.btn_akis:
                            pullRef.setVisibility(View.VISIBLE);
                            r_list_place.setVisibility(View.GONE);

                            btn_akis.setSelected(true);
                            btn_trend.setSelected(false);

                            btn_akis.setImageResource(R.drawable.fire);
                            break;
                        case R.id.btn_trend:
                            pullRef.setVisibility(View.GONE);
                            r_list_place.setVisibility(View.VISIBLE);

                            btn_akis.setSelected(false);
                            btn_trend.setSelected(true);

                            btn_akis.setImageResource(R.drawable.fire_white);

                            break;
                    }
                }
            };

            btn_akis.setOnClickListener(secili);
            btn_trend.setOnClickListener(secili);

            // The feed is the starting tab, so only btn_akis is marked selected.
            btn_akis.setSelected(true);

            // Both loads call showProgress, and each callback closes it when its answer arrives.
            getData("");
            getDataPlace();

            // The AdView is built in code and added to l_banner. l_banner itself is made visible
            // only after an ad loads.
            mAdView = new AdView(Settings.activity);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            l_banner = (LinearLayout) rootView.findViewById(R.id.l_banner);
            l_banner.addView(mAdView);
            reklamgosterBanner();
            visible_view = rootView;
        }
        return rootView;
    }

    public void reklamgosterBanner() {
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner container appears 50 ms after onAdLoaded, posted through a Handler on
                // the thread that runs the listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        l_banner.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
        });
    }

    public void pullRefresh() {
        pullRef.setRefreshStyle(3);
        pullRef.setColorSchemeColors(Color.parseColor("#b2b2b2"));

        pullRef.setRefreshDrawable(new SmartisanDrawable(getActivity(), pullRef));
        pullRef.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 16 ms the old rows are cleared and shown empty before the first page is
                // asked for again. setRefreshing(false) stops the spinner right away instead of
                // waiting for the answer.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (a_f_main_hot != null) {
                            if (datas != null) {
                                datas.clear();
                            }
                            a_f_main_hot.notifyDataSetChanged();
                        }
                        getData("");
                        pullRef.setRefreshing(false);
                    }
                }, 16);
            }
        });
    }

    /**
     * Appends one page to datas. A first-page load replaces hotPosts right away, so datas is
     * allocated only on the first call. The same list then stays shared with the adapter. A paged
     * load keeps hotPosts, and so its next page url, until its answer comes.
     */
    private void getData(String page) {
        MainActivity.main.showProgress();
        if (hotPosts == null) {
            datas = new ArrayList<>();
        }
        if (page.equals("")) hotPosts = new ModelPlacePost();

        // An empty page asks for "trending_posts". A page of "3" asks for "trending_posts?page=3".
        GetClass.GetData("trending_posts" + (page.equals("") ? "" : "?page=" + page), new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");
                            Gson gson = new Gson();
                            // hotPosts is replaced by the parsed page, and the load-more listener
                            // reads its next page url from it.
                            hotPosts = gson.fromJson(payload.toString(), ModelPlacePost.class);

                            nextpage = hotPosts.getNext_page_url();
                            // Each page is appended after the rows already held, so a paged load
                            // grows the list that the adapter shows.
                            datas.addAll(hotPosts.getData());

                            // If nothing has loaded yet, the adapter is not created, and load-more
                            // stays unwired until some rows arrive.
                            if (datas.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (a_f_main_hot == null) {
                                            setupAdapter();
                                        } else {
                                            refreshList();
                                            // setLoaded re-arms the adapter's load-more after new
                                            // rows have been shown.
                                            a_f_main_hot.setLoaded();
                                        }
                                    }
                                });
                            }
                        } else success = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                // A failed page keeps the next page url and re-arms load-more, so the next scroll
                // asks for it again.
                if (!success && a_f_main_hot != null) a_f_main_hot.setLoaded();
            }
        });

    }

    private void setupAdapter() {
        a_f_main_hot = new A_F_Main_Hot(datas, r_list);
        r_list.setAdapter(a_f_main_hot);

        a_f_main_hot.setOnLoadMoreListener(new A_F_Main_Hot.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null next page url marks the last page, and paging stops there. A url ending
                // in "?page=4" yields the page "4".
                if (hotPosts.getNext_page_url() != null) {
                    // the page number follows the '=' in the next page url
                    String page = hotPosts.getNext_page_url().split("=")[1];
                    getData(page);
                }
            }
        });

    }

    /**
     * Notifies the feed adapter only once it exists. Calls made before the first page arrives do
     * nothing.
     */
    public void refreshList() {
        if (a_f_main_hot != null) {
            a_f_main_hot.notifyDataSetChanged();
        }
    }


    private void getDataPlace() {
        MainActivity.main.showProgress();
        // The view-type-1 entry always heads the list. Later calls clear the list, put that entry
        // back and notify, so old places vanish while the request runs.
        if (places == null) {
            places = new ArrayList<>();

            ModelPlace place = new ModelPlace();
            place.setViewType(1);
            places.add(place);
        } else {
            places.clear();
            ModelPlace place = new ModelPlace();
            place.setViewType(1);
            places.add(place);
            refreshListPlace();
        }

        GetClass.GetData("places", new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload")) {
                            JSONArray payload = obj.getJSONArray("payload");

                            Gson gson = new Gson();
                            for (int i = 0; i < payload.length(); i++) {
                                JSONObject c = payload.getJSONObject(i);
                                // Server places are appended after the view-type-1 entry, in
                                // payload order.
                                places.add(gson.fromJson(c.toString(), ModelPlace.class));
                            }
                            if (places.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Settings.places is pointed at this same list, so other
                                        // code sees later refills of it.
                                        Settings.places = places;
                                       if (a_f_main == null) {
                                            setupAdapterPlace();
                                       } else {
                                           refreshListPlace();
                                       }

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
     * The adapter takes the places list itself, and refreshListPlace only has to notify it.
     */
    private void setupAdapterPlace() {
        a_f_main = new A_F_Main(places);
        r_list_place.setAdapter(a_f_main);
    }

    public void refreshListPlace() {
        if (a_f_main != null) {
            a_f_main.notifyDataSetChanged();
        }
    }


}
