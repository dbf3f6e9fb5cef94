/*
 * Shows the posts of one place in two switchable lists, a feed and a trending list, each filled
 * page by page from the server with its own model, data list and adapter. getData and getDataTrend
 * fetch a page and parse the payload with Gson into a ModelPlacePost. They append its items to the
 * list the adapter holds, then build the adapter on the first result or notify it on later ones.
 * The adapter's load-more callback passes the next page number back into the same loader.
 * Pull-to-refresh or refreshPlaces clears the list and starts again from page one. The static f
 * field lets F_NewPost ask this instance to reload.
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
import com.renveza.renveza.adapters.A_F_Place;
import com.renveza.renveza.adapters.A_F_Place_Trend;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelPlacePost;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each list has a parallel set of fields (model, data list, adapter, RecyclerView, pull layout);
 * the trend set is filled only after the trend tab is first chosen.
 */
public class F_Place extends Fragment {


    /**
     * Cached root view; later onCreateView calls return it without refetching, so lists, adapters
     * and scroll state survive a trip through the back stack.
     */
    View visible_view;

    AdView mAdView;
    AdRequest adRequest;
    LinearLayout l_banner;

    /**
     * Points at the instance whose view was built most recently; it is assigned in onCreateView,
     * so it stays null until this screen has been shown once.
     */
    public static F_Place f;
    /**
     * Copies of the last next page url for each list; the load-more callbacks read the url from
     * the model objects instead.
     */
    public String nextpage,nextpage_trend;
    /**
     * Place id used in both request paths, so it must hold the place before the view is first
     * created.
     */
    public int id;
    /**
     * Each list is allocated once and then cleared and refilled in place, because the adapter
     * keeps a reference to this same list object.
     */
    List<ModelPlacePost.Data> datas;
    List<ModelPlacePost.Data> datas_trend;
    public ModelPlacePost placePosts,placePosts_trend;

    RecyclerView r_list,r_list_trend;

    A_F_Place a_f_place;
    A_F_Place_Trend a_f_place_trend;

    private PullRefreshLayout pullRef,pullRef_trend;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // A reused view skips all setup, including getData, so data is not fetched again when
        // coming back to this screen.
        if(visible_view != null) {
            rootView = visible_view;
        } else {


            rootView = inflater.inflate(R.layout.f_r_list_with_back_and_pull, container, false);
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) rootView.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, tf);



            // Set before any request starts so F_Place.f is usable by screens opened from here.
            f = this;



            LinearLayout btn_left = (LinearLayout) rootView.findViewById(R.id.btn_left);
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.main.onBackPressed();
                }
            });

            LinearLayout btn_right = (LinearLayout) rootView.findViewById(R.id.btn_right);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen replaces container_extra and goes on the back stack, so
                    // back returns to this cached view.
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Search()).addToBackStack(null).commit();


                }
            });

            TextView text_back = (TextView) rootView.findViewById(R.id.text_back);
            text_back.setText(getString(R.string.title_back));


            LinearLayout buttons_layout = (LinearLayout) rootView.findViewById(R.id.buttons_layout);
            buttons_layout.setVisibility(View.VISIBLE);

            final Button btn_akis = (Button) rootView.findViewById(R.id.btn_akis);
            final Button btn_trend = (Button) rootView.findViewById(R.id.btn_trend);
            View.OnClickListener secili = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local id is the clicked button's view id and hides the place id field
                    // inside this listener.
                    int id = v.getId();
                    switch (id){
                        case R.id.btn_akis:
                            r_list.setVisibility(View.VISIBLE);
                            r_list_trend.setVisibility(View.GONE);
                            btn_akis.setSelected(true);
                            btn_trend.setSelected(false);
                            break;

                        case R.id.btn_trend:
                            r_list.setVisibility(View.GONE);
                            r_list_trend.setVisibility(View.VISIBLE);
                            btn_akis.setSelected(false);
                            btn_trend.setSelected(true);
                            // The trending list is fetched only the first time the tab is shown.
                            // a_f_place_trend stays null until a load returns items, so after a
                            // failed load another tap on the tab fetches again.
                            if(a_f_place_trend == null) {
                                getDataTrend("");
                            }
                            break;
                    }
                }
            };
            btn_akis.setOnClickListener(secili);
            btn_trend.setOnClickListener(secili);
            // The feed tab starts selected, matching the feed list being the one loaded right
            // away.
            btn_akis.setSelected(true);


            ImageView btn_newpost = (ImageView) rootView.findViewById(R.id.btn_favorite);
            btn_newpost.setVisibility(View.VISIBLE);

            btn_newpost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // F_NewPost is opened on the back stack; after a successful post it goes
                        // back and calls refreshPlaces on f.
                        Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_NewPost()).addToBackStack(null).commit();
                }
            });


            r_list = (RecyclerView) rootView.findViewById(R.id.r_list);
            r_list.setHasFixedSize(true);
            r_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            pullRef = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            // Pull-to-refresh listeners are attached before any data arrives, so a pull works even
            // before the adapter exists.
            pullRefresh();


            r_list_trend = (RecyclerView) rootView.findViewById(R.id.r_list_trend);
            r_list_trend.setHasFixedSize(true);
            r_list_trend.setLayoutManager(new LinearLayoutManager(getActivity()));
            pullRef_trend = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_trend);
            pullRefreshTrend();


            // Only the feed list is loaded at creation; page "" means the first page.
            getData("");

            // The banner view is built in code and added to l_banner; l_banner is made visible
            // only from the listener in reklamgosterBanner.
            mAdView = new AdView(Settings.activity);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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
                // The container is shown 50 ms after the ad reports loaded, through a Handler on
                // the current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        l_banner.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }

        });
    }

    /**
     * Clears the feed in place and notifies the adapter so the old rows disappear at once, then
     * reloads page one. If the adapter does not exist yet, the old list is left alone and getData
     * appends the new page to it.
     */
    public void refreshPlaces(){

        if(a_f_place != null) {
            if (datas != null)
                datas.clear();
            a_f_place.notifyDataSetChanged();
        }
        getData("");
    }


    public void pullRefresh() {
        pullRef.setRefreshStyle(3);
        pullRef.setColorSchemeColors(Color.parseColor("#b2b2b2"));
        pullRef.setRefreshDrawable(new SmartisanDrawable(getActivity(), pullRef));
        pullRef.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload runs 16 ms after the pull. The refresh spinner is stopped right after
                // the request starts, not when the answer arrives; the progress indicator from
                // getData covers the wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(a_f_place != null) {
                            if (datas != null)
                                datas.clear();
                            a_f_place.notifyDataSetChanged();
                        }
                        getData("");
                        pullRef.setRefreshing(false);
                    }
                }, 16);
            }
        });
    }

    public void pullRefreshTrend() {
        pullRef_trend.setRefreshStyle(3);
        pullRef_trend.setColorSchemeColors(Color.parseColor("#b2b2b2"));
        pullRef_trend.setRefreshDrawable(new SmartisanDrawable(getActivity(), pullRef_trend));
        pullRef_trend.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Same steps as the feed refresh, applied to the trend list, its adapter and
                // getDataTrend.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(a_f_place_trend != null) {
                            if (datas_trend != null)
                                datas_trend.clear();
                            a_f_place_trend.notifyDataSetChanged();
                        }
                        getDataTrend("");
                        pullRef_trend.setRefreshing(false);
                    }
                }, 16);
            }
        });
    }

    private void getData(final String page){



        // Every page load shows the progress indicator, and the callback closes it on every
        // outcome.
        MainActivity.main.showProgress();


        // placePosts is null only before the first call, because a first-page load replaces it
        // right below. So datas is allocated once; later loads append to the same list, and
        // refreshes clear it in place. A paged load keeps the model, and so its next page url,
        // until its answer comes.
        if(placePosts == null){
            datas = new ArrayList<>();
        }


        // A first-page load starts a new empty model; a paged load keeps the current model until
        // its answer replaces it.
        if(page.equals("")) placePosts = new ModelPlacePost();

        String query = "";
        // For a page number such as "3" the path becomes places/<id>/posts?page=3; page "" asks
        // for the path without a query.
        if(!page.equals("")) query = "?page="+page;


        GetClass.GetData("places/" + id + "/posts"+query, new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();
                if(success){

                    try {

                        JSONObject obj = new JSONObject(response);
                        if(obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");


                            Gson gson = new Gson();
                            // The parsed model replaces placePosts, so the next load-more reads
                            // the next page url from the page that just arrived.
                            placePosts = gson.fromJson(payload.toString(), ModelPlacePost.class);

                            nextpage = placePosts.getNext_page_url();


                            // On a first-page load a placeholder item with view_type 0 goes at
                            // position 0, ahead of the posts; paged loads add no placeholder.
                            if(page.equals("")) {
                                ModelPlacePost.Data data = new ModelPlacePost.Data();
                                data.setView_type(0);
                                datas.add(data);
                            }

                            datas.addAll(placePosts.getData());

                            // On a first-page load the placeholder makes the size at least 1, so
                            // the adapter is built or refreshed even when the place has no posts.
                            if (datas.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The adapter is built on the first successful load. Later
                                        // loads notify it and call setLoaded, which lets it ask
                                        // for the next page again.
                                        if (a_f_place == null) {
                                            setupAdapter();
                                        } else {
                                            refreshList();
                                            a_f_place.setLoaded();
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
                if (!success && a_f_place != null) a_f_place.setLoaded();
            }
        });
    }

    private void setupAdapter(){


        // The adapter is given the same datas list the loaders keep appending to, so
        // notifyDataSetChanged is enough to show new items.
        a_f_place = new A_F_Place(datas,r_list);
        r_list.setAdapter(a_f_place);

        a_f_place.setOnLoadMoreListener(new A_F_Place.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // A null next page url means the last page is reached, and scrolling further
                // starts no request.
                if (placePosts.getNext_page_url() != null) {
                    // Takes the text after the first '=' of the url: for ".../posts?page=3" this
                    // gives "3", which getData turns back into "?page=3".
                    String page = placePosts.getNext_page_url().split("=")[1];
                    getData(page);
                }

            }
        });
    }

    public void refreshList(){
        if(a_f_place!=null)
            a_f_place.notifyDataSetChanged();
    }

    //Trend
    private void getDataTrend(final String page){

        MainActivity.main.showProgress();


        if(placePosts_trend == null){
            datas_trend = new ArrayList<>();
        }


        if(page.equals("")) placePosts_trend = new ModelPlacePost();

        String query = "";
        if(!page.equals("")) query = "?page="+page;


        GetClass.GetData("places/" + id + "/posts/trending"+query, new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();
                if(success){

                    try {

                        JSONObject obj = new JSONObject(response);
                        if(obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");


                            Gson gson = new Gson();
                            placePosts_trend = gson.fromJson(payload.toString(), ModelPlacePost.class);

                            nextpage_trend = placePosts_trend.getNext_page_url();


                            if(page.equals("")) {
                                ModelPlacePost.Data data = new ModelPlacePost.Data();
                                data.setView_type(0);
                                datas_trend.add(data);
                            }

                            datas_trend.addAll(placePosts_trend.getData());

                            if (datas_trend.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (a_f_place_trend == null) {
                                            setupAdapterTrend();
                                        } else {
                                            refreshListTrend();
                                            a_f_place_trend.setLoaded();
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
                if (!success && a_f_place_trend != null) a_f_place_trend.setLoaded();
            }
        });
    }

    /**
     * Mirrors setupAdapter for the trending list; its load-more callback reads the trend model's
     * next page url and calls getDataTrend.
     */
    private void setupAdapterTrend(){


        a_f_place_trend = new A_F_Place_Trend(datas_trend,r_list_trend);
        r_list_trend.setAdapter(a_f_place_trend);

        a_f_place_trend.setOnLoadMoreListener(new A_F_Place_Trend.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (placePosts_trend.getNext_page_url() != null) {
                    String page = placePosts_trend.getNext_page_url().split("=")[1];
                    getDataTrend(page);
                }

            }
        });
    }

    public void refreshListTrend(){
        if(a_f_place_trend!=null)
            a_f_place_trend.notifyDataSetChanged();
    }

}
