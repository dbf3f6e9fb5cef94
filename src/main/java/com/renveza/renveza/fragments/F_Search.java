/*
 * Lets the user search posts by a typed term and shows the results as a paged list with
 * pull-to-refresh and an ad banner. The view is built once and kept in visible_view, so returning
 * to the fragment reuses it, along with the fields and listeners set up for it. A search from the
 * keyboard, the search icon or a pull-down empties the shared datas list and calls performSearch
 * with an empty page. Each answer's payload becomes placePosts, and its entries are appended to
 * datas. The adapter is created on the first non-empty answer and refreshed after that. Scrolling
 * to the end makes the adapter ask for the next page, which reuses the stored term and takes the
 * page number from placePosts.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.SmartisanDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.renveza.renveza.R;
import com.renveza.renveza.adapters.A_F_Search;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelPlacePost;
import com.renveza.renveza.utils.GetClass;
import com.renveza.renveza.utils.KeyBoardClose;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class F_Search extends Fragment {
    /**
     * Set to the instance whose view was built last, giving other code a static handle to it.
     */
    public static F_Search f;
     RecyclerView r_list;
    private PullRefreshLayout pullRef;
    EditText editSearch;
    /**
     * The next page URL from the last answer, or null when the server sent none.
     */
    public String nextpage;
    // The term of the search shown, which its next pages ask for.
    String term;
    /**
     * Holds only the latest page's answer; load-more reads its next page URL.
     */
    ModelPlacePost placePosts;
    A_F_Search a_f_search;
    /**
     * Shared with the adapter, so results are cleared and appended in place rather than replaced.
     */
    List<ModelPlacePost.Data> datas;
      AdRequest adRequest;
    View visible_view;
     LinearLayout l_banner;
     AdView mAdView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        // A cached view is returned as is, so none of the setup below runs twice for one instance.
        if (visible_view != null) {
            rootView = visible_view;
        } else {
            rootView = inflater.inflate(R.layout.f_search, container, false);
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) rootView.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, tf);
            f = this;
            LinearLayout btn_right = (LinearLayout) rootView.findViewById(R.id.btn_right);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.main.onBackPressed();
                }
            });
            final ImageView image_delete = (ImageView) rootView.findViewById(R.id.image_delete);
            image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyBoardClose.close();
                    editSearch.setText("");
                    editSearch.clearFocus();
                    image_delete.setVisibility(View.GONE);
                }
            });
            editSearch = (EditText) rootView.findViewById(R.id.edit_search);
            editSearch.setFocusableInTouchMode(true);
            editSearch.clearFocus();
            editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Shows the clear icon on any focus change, including losing focus. Only a tap
                    // on the clear icon hides it again.
                    image_delete.setVisibility(View.VISIBLE);
                }
            });
            editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is consumed; other editor actions return false and
                    // get the default handling.
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        KeyBoardClose.close();
                        // Emptying datas first keeps the new term's results from being appended to
                        // the old term's.
                        if (a_f_search != null) {
                            if (datas != null) {
                                datas.clear();
                            }
                            a_f_search.notifyDataSetChanged();
                        }
                        performSearch(editSearch.getText().toString(), "");
                        handled = true;
                    }
                    return handled;
                }
            });

            ImageView image_search = (ImageView) rootView.findViewById(R.id.image_search);
            image_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyBoardClose.close();
                    if (a_f_search != null) {
                        if (datas != null) {
                            datas.clear();
                        }
                        a_f_search.notifyDataSetChanged();
                    }
                    performSearch(editSearch.getText().toString(), "");
                }
            });

            r_list = (RecyclerView) rootView.findViewById(R.id.r_list);
            r_list.setHasFixedSize(true);
            r_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            pullRef = (PullRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

            // Needs pullRef from the line above, since it sets up that layout's style and
            // listener.
            pullRefresh();
//            Adview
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The banner row is made visible only after an ad has loaded, 50 ms later.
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

                // The search runs after a 16 ms delay. The spinner stops as soon as the request is
                // sent, not when its answer comes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (a_f_search != null) {
                            if (datas != null) {
                                datas.clear();
                            }
                            a_f_search.notifyDataSetChanged();
                        }
                        performSearch(editSearch.getText().toString(), "");
                        pullRef.setRefreshing(false);
                    }
                }, 16);

            }
        });
    }


    /**
     * An empty page means a new search, so the text is stored as term and the first page is
     * requested. For example, text "cafe" with page "" gives "search?term=" plus the encoded text,
     * and page "2" adds "&page=2". The progress indicator stays up until the callback closes it.
     */
    private void performSearch(String text, String page) {
        MainActivity.main.showProgress();
        if (page.equals("")) term = text;
        if (datas == null) {
            datas = new ArrayList<>();
        }
        String url = "search?term=" + GetClass.encodeString(text) + ((!page.equals("")) ? "&page=" + page : "");

        GetClass.GetData(url, new GetClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {
                MainActivity.main.closeProgress();
                if (success) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");
                            Gson gson = new Gson();
                            // Each page replaces placePosts; its data entries are kept only by
                            // appending them to datas.
                            placePosts = gson.fromJson(payload.toString(), ModelPlacePost.class);
                            nextpage = placePosts.getNext_page_url();
                            datas.addAll(placePosts.getData());
                            if (datas.size() > 0) {
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (a_f_search == null) {
                                            setupAdapter();
                                        } else {
                                            refreshList();
                                            // setLoaded lets the adapter ask for another page once
                                            // this one is shown.
                                            a_f_search.setLoaded();
                                        }
                                    }
                                });

                            }

                        } else if (obj.has("error")) {
                            // An error body counts as a failure, so load-more is re-armed below.
                            // Its message, if present, is shown as a toast on the UI thread.
                            success = false;
                            JSONObject error = obj.getJSONObject("error");
                            if (error.has("message")) {
                                final String message = error.getString("message");
                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is also a failure for the re-arm check below.
                        success = false;
                    }
                }
                // A failed page re-arms load-more, so the next scroll asks for it again.
                if (!success && a_f_search != null) a_f_search.setLoaded();
            }
        });
    }

    /**
     * Built once, from the first non-empty answer, with the list view handed in. The load-more
     * listener asks for a page only while the latest answer names a next one.
     */
    private void setupAdapter() {
        a_f_search = new A_F_Search(datas, r_list);
        r_list.setAdapter(a_f_search);
        a_f_search.setOnLoadMoreListener(new A_F_Search.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (placePosts.getNext_page_url() != null) {
                    // This takes the text after the first "=", so the URL must contain exactly one
                    // "=". For example, "search?page=3" gives "3". A URL with no "=" has no second
                    // part, and reading it throws.
                    String page = placePosts.getNext_page_url().split("=")[1];
                    performSearch(term, page);
                }
            }
        });
    }

    /**
     * Redraws from datas as it now stands; nothing happens before the adapter exists.
     */
    public void refreshList() {
        if (a_f_search != null) {
            a_f_search.notifyDataSetChanged();
        }

    }

}
