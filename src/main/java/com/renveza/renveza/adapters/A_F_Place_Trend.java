/*
 * Feeds a RecyclerView with place posts, picking a marquee header row or a post row from each
 * item's view type, and binds post rows to their text, an optional photo and action buttons. The
 * constructor attaches a scroll listener to the given RecyclerView. When the list nears its end,
 * that listener asks a registered OnLoadMoreListener for more rows, and it asks again only after
 * setLoaded is called. Block, report, favorite and like send POST requests through PostClass and
 * read a JSON reply carrying either payload.success.message or error.message, which is toasted on
 * the UI thread. A successful block removes the row from the shared list, a successful like raises
 * that row's like count, and tapping a row or its photo opens a detail fragment in
 * container_extra.
 */
package com.renveza.renveza.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.fragments.F_Comment;
import com.renveza.renveza.fragments.F_MediaDetay;
import com.renveza.renveza.fragments.F_Place;
import com.renveza.renveza.fragments.F_Produc;
import com.renveza.renveza.models.ModelPlacePost;
import com.renveza.renveza.utils.MyDialogCenter;
import com.renveza.renveza.utils.PostClass;
import com.renveza.renveza.utils.ScreenSize;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class A_F_Place_Trend extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter stores the caller's list reference rather than building its own, so the block
     * action removes items from that same list and rows added by a load-more caller appear after a
     * notify call.
     */
    List<ModelPlacePost.Data> placePosts;
    /**
     * Used only to attach the scroll listener; its layout manager is read once, when the listener
     * is set up.
     */
    RecyclerView r_list;

    public A_F_Place_Trend(List<ModelPlacePost.Data> placePosts, RecyclerView r_list) {

        this.placePosts = placePosts;
        this.r_list = r_list;

        // Runs in the constructor, so the RecyclerView must already have its LinearLayoutManager
        // when the adapter is built. The manager is cast once and kept, and a manager set later
        // would not be seen.
        setScrollListener();
    }

    /**
     * Refreshed on every scroll callback from the layout manager's item count, which covers header
     * rows as well as posts.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Gate that stops repeated load-more calls while a page is in flight. It is set only when a
     * listener is fired and cleared only by setLoaded.
     */
    private boolean isLoading = false;
    /**
     * Number of rows from the end at which loading starts. With 20 items, the load fires once the
     * last visible position reaches 17, since 20 <= 17 + 3.
     */
    private int visibleThreshold = 3;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Implementers must call setLoaded once new rows are in place, or no further onLoadMore call
     * is made for the life of this adapter.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Re-arms the scroll trigger. Calling it while no load is running has no effect beyond leaving
     * the gate open.
     */
    public void setLoaded() {
        isLoading = false;
    }

    private void setScrollListener() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) r_list.getLayoutManager();
        r_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();

                // An empty list skips the check, so no load-more request is made before the first
                // rows exist.
                if (totalItemCount >= 1) {
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With no listener registered, isLoading stays false and the condition is
                    // tested again on every scroll, without any effect.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            // The flag is raised before the callback runs, so another scroll event
                            // during onLoadMore cannot start a second load.
                            isLoading = true;
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                }


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The end-of-list toast only shows after scrolling stops, when F_Place.f exists,
                // its nextpage_trend is null and the last row is on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && F_Place.f != null) {

                    // Each time scrolling settles with these conditions true the toast shows
                    // again, so repeated flings at the bottom repeat it.
                    if (F_Place.f.nextpage_trend == null) {

                        //son yazı yüklendi
                        if (linearLayoutManager.findLastVisibleItemPosition() >= (placePosts.size() - 1)) {

                            // Scroll callbacks already arrive on the UI thread, and in that case
                            // runOnUiThread runs the Runnable at once.
                            Settings.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Settings.activity, Settings.activity.getString(R.string.end_of_scroll), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                    }

                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data, not from the position. onCreateViewHolder builds a holder
        // only for 0 (marquee header) and 1 (post row).
        return placePosts.get(position).getView_type();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {

            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_main_item_marquee, parent, false);
            // The font is loaded from assets again on each holder creation and applied to every
            // child under the layout's fontroot view.
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, tf);

            holder = new ViewHolderMarguee(view);

        } else if (viewType == 1) {

            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_place_item, parent, false);
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, tf);

            holder = new ViewHolder(view);

        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {

            final ViewHolder refHolder = (ViewHolder) holder;

            // Kept as a final reference so the block callback can remove this exact object later,
            // whatever its index has become.
            final ModelPlacePost.Data row = placePosts.get(position);

            if (row.getType() != null) {
                // getHex is prefixed with '#', so a value such as "ff0000" becomes "#ff0000".
                // Color.parseColor accepts only forms like #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on anything else.
                refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#" + row.getType().getHex()));
            } else {
                // Holders are recycled, so the white reset is needed. Without it, a row with no
                // type would keep the colour of the row last bound to it.
                refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            refHolder.text_posted_at.setText(row.getPosted_at());
            refHolder.text_post.setText(row.getEntry());
            refHolder.text_comment_count.setText(String.valueOf(row.getComment_count()));
            refHolder.text_like_count.setText(String.valueOf(row.getLike_count()));

            if (placePosts.get(position).getPhoto() != null) {

                int[] sizes = ScreenSize.getScreenResolution(Settings.activity);

                int newWidth = sizes[0];
                // The image is sized to the full screen width at a 2:1 ratio. A 1080-pixel-wide
                // screen gives 1080 x 540.
                int newHeight = newWidth / 2;

                refHolder.image_post.getLayoutParams().width = newWidth;
                refHolder.image_post.getLayoutParams().height = newHeight;
                // Visibility is set back explicitly because a recycled holder may have been hidden
                // by an earlier bind with no photo.
                refHolder.image_post.setVisibility(View.VISIBLE);

                Glide.with(Settings.activity)
                        .load(placePosts.get(position).getPhoto()).into(refHolder.image_post);

                // The click listener is attached only when a photo exists. A hidden image keeps
                // any old listener, but it cannot be tapped while GONE.
                refHolder.image_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Data is handed over through public fields before the transaction. Adding
                        // to the back stack lets the back button return to this list.
                        F_MediaDetay f_mediaDetay = new F_MediaDetay();
                        f_mediaDetay.photo = placePosts.get(position).getPhoto();
                        f_mediaDetay.entry = placePosts.get(position).getEntry();

                        Settings.fragmentActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container_extra, f_mediaDetay).addToBackStack(null).commit();

                    }
                });

            } else {
                refHolder.image_post.setVisibility(View.GONE);
            }

            // Opens a two-entry dialog: index 0 is the d_engelle option and index 1 is
            // d_center_vazgec. Only index 0 leads to a request.
            refHolder.btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final List<String> list = new ArrayList<>(Arrays.asList(
                            Settings.activity.getString(R.string.d_engelle),
                            Settings.activity.getString(R.string.d_center_vazgec)));
                    final MyDialogCenter dialog = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter, Settings.activity.getString(R.string.d_engelle_message), list,
                            new MyDialogCenter.OnActionButtonListener() {
                                @Override
                                public void onClickList(int pos) {

                                    if (pos == 0) {

                                        PostClass.PostData("posts/" + placePosts.get(position).getId() + "/block", null, new PostClass.OnDataLoaded() {
                                            @Override
                                            public void onDataLoad(Boolean success, String response) {

                                                // A failed request shows nothing to the user, and no
                                                // row changes.
                                                if (success) {

                                                    try {
                                                        // The reply is expected as
                                                        // {"payload":{"success":{"message":...}}} or
                                                        // {"error":{"message":...}}. Any other shape shows
                                                        // nothing, and a parse failure is caught and
                                                        // printed.
                                                        JSONObject obj = new JSONObject(response);

                                                        if (obj.has("payload")) {

                                                            JSONObject payload = obj.getJSONObject("payload");

                                                            if (payload.has("success")) {
                                                                JSONObject obj_success = payload.getJSONObject("success");
                                                                if (obj_success.has("message")) {

                                                                    final String message = obj_success.getString("message");

                                                                    // Adapter data and views may only change on the main
                                                                    // thread, so both the list removal and the toast are
                                                                    // posted there.
                                                                    Settings.activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Removal goes by object equality, not by the bound
                                                                            // position, so it targets the blocked post even if
                                                                            // earlier removals shifted indices.
                                                                            // notifyDataSetChanged then rebinds every row.
                                                                            placePosts.remove(row);
                                                                            notifyDataSetChanged();
                                                                            Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });

                                                                }
                                                            }

                                                        } else if (obj.has("error")) {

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
                                                    }

                                                }

                                            }
                                        });

                                    }


                                }

                                @Override
                                public void onClickListWithEdit(int position, String text) {

                                }
                            });

                    dialog.show();


                }
            });

            // Works like the block action, with the d_sikayet option and the report endpoint. A
            // successful reply only toasts the message and leaves the list unchanged.
            refHolder.btn_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final List<String> list = new ArrayList<>(Arrays.asList(
                            Settings.activity.getString(R.string.d_sikayet),
                            Settings.activity.getString(R.string.d_center_vazgec)));
                    final MyDialogCenter dialog = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter, Settings.activity.getString(R.string.d_sikayet_message), list,
                            new MyDialogCenter.OnActionButtonListener() {
                                @Override
                                public void onClickList(int pos) {

                                    if (pos == 0) {

                                        PostClass.PostData("posts/" + placePosts.get(position).getId() + "/report", null, new PostClass.OnDataLoaded() {
                                            @Override
                                            public void onDataLoad(Boolean success, String response) {

                                                if (success) {

                                                    try {
                                                        JSONObject obj = new JSONObject(response);

                                                        if (obj.has("payload")) {

                                                            JSONObject payload = obj.getJSONObject("payload");

                                                            if (payload.has("success")) {
                                                                JSONObject obj_success = payload.getJSONObject("success");
                                                                if (obj_success.has("message")) {

                                                                    final String message = obj_success.getString("message");

                                                                    Settings.activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });

                                                                }
                                                            }

                                                        } else if (obj.has("error")) {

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
                                                    }

                                                }

                                            }
                                        });

                                    }


                                }

                                @Override
                                public void onClickListWithEdit(int position, String text) {

                                }

                            });

                    dialog.show();


                }
            });

            refHolder.btn_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends the request at once with no confirmation dialog, so each tap sends
                    // another request.
                    PostClass.PostData("posts/" + placePosts.get(position).getId() + "/favorite", null, new PostClass.OnDataLoaded() {
                        @Override
                        public void onDataLoad(Boolean success, String response) {

                            if (success) {

                                try {

                                    JSONObject obj = new JSONObject(response);

                                    if (obj.has("payload")) {

                                        JSONObject payload = obj.getJSONObject("payload");

                                        if (payload.has("success")) {

                                            JSONObject obj_success = payload.getJSONObject("success");

                                            if (obj_success.has("message")) {

                                                final String message = obj_success.getString("message");

                                                Settings.activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            }

                                        }

                                    } else if (obj.has("error")) {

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
                                }


                            }

                        }
                    });

                }
            });

            refHolder.btn_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dialog entries are the like type names in Settings.likeTypes order, followed
                    // by the d_center_vazgec option. With three like types, indices 0 to 2 are
                    // likes and 3 is the last entry.
                    final List<String> list = new ArrayList<>();

                    for (int i = 0; i < Settings.likeTypes.size(); i++) {
                        list.add(Settings.likeTypes.get(i).getType());
                    }

                    list.add(Settings.activity.getString(R.string.d_center_vazgec));

                    final MyDialogCenter dialog = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter, Settings.activity.getString(R.string.d_center_like_message), list,
                            new MyDialogCenter.OnActionButtonListener() {
                                @Override
                                public void onClickList(int pos) {

                                    // Any index other than the last maps straight onto
                                    // Settings.likeTypes, because those entries were added in the
                                    // same order.
                                    if (pos != list.size() - 1) {

                                        // Ids are turned into strings by concatenation with "".
                                        // The dialog index is passed along so postLike can look up
                                        // how many likes that type adds.
                                        postLike(placePosts.get(position).getId() + "", Settings.likeTypes.get(pos).getId() + "", position, pos);

                                    }

                                }

                                @Override
                                public void onClickListWithEdit(int position, String text) {

                                }
                            });

                    dialog.show();

                }
            });

            // Tapping anywhere else on the row opens the comment screen, which gets its data
            // through public fields. getPlace() must be non-null here, since its name is read.
            refHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    F_Comment f = new F_Comment();
                    f.entry = placePosts.get(position).getEntry();
                    f.photo = placePosts.get(position).getPhoto();
                    f.time = placePosts.get(position).getPosted_at();
                    f.comment_count = placePosts.get(position).getComment_count();
                    f.place = placePosts.get(position).getPlace().getName();
                    f.id = placePosts.get(position).getId();

                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container_extra, f).addToBackStack(null).commit();

                }
            });

        } else if (holder instanceof ViewHolderMarguee) {

            ViewHolderMarguee refHolder = (ViewHolderMarguee) holder;

            // The marquee row always shows the place name of the item at index 1, not of its own
            // position. A place with no posts has no index 1, and its header stays blank.
            if (placePosts.size() > 1) {
                ModelPlacePost.Data row = placePosts.get(1);
                refHolder.text_marquee.setText(row.getPlace().getName());
            }
            // Selecting the TextView lets marquee ellipsizing, if the layout sets it, begin to
            // scroll. This is set even when no text was assigned.
            refHolder.text_marquee.setSelected(true);

        }

    }

    @Override
    public int getItemCount() {
        // Counts header rows as well as posts, and the scroll listener compares against this same
        // total.
        return placePosts.size();
    }

    /**
     * Sends a like of the given type for a post. On success it adds the type's add_likes to the
     * stored count and refreshes only that row. On error it toasts the message and may open
     * F_Produc.
     */
    private void postLike(String id, String like_type_id, final int position, final int like_type_pos) {

        // The body is a form string that starts with '&', with the like type id passed through
        // PostClass.encodeString.
        String postdata = "&like_type_id=" + PostClass.encodeString(like_type_id);
        // The row object is captured before the request, so the count update lands on that post
        // even if the list changes while the request is pending.
        final ModelPlacePost.Data data = placePosts.get(position);

        PostClass.PostData("posts/" + id + "/like", postdata, new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {

                if (success) {

                    try {
                        JSONObject obj = new JSONObject(response);

                        if (obj.has("payload")) {

                            JSONObject payload = obj.getJSONObject("payload");

                            if (payload.has("success")) {

                                JSONObject obj_success = payload.getJSONObject("success");

                                if (obj_success.has("message")) {

                                    final String message = obj_success.getString("message");

                                    Settings.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The stored count is a string, so it is parsed,
                                            // increased and written back. For example, "10" with
                                            // add_likes 5 becomes "15".
                                            int like_count = Integer.parseInt(data.getLike_count());
                                            data.setLike_count(String.valueOf(Settings.likeTypes.get(like_type_pos).getAdd_likes() + like_count));

                                            // Only the liked post's row is rebound, wherever an
                                            // earlier removal moved it.
                                            notifyItemChanged(placePosts.indexOf(data));

                                            Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            }

                        } else if (obj.has("error")) {

                            JSONObject error = obj.getJSONObject("error");

                            if (error.has("message")) {

                                final String message = error.getString("message");

                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();

                                        // When the error text contains the fixed phrase tested
                                        // here, F_Produc replaces the content of container_extra
                                        // after the toast, and back returns to the list.
                                        if (message.contains("yeterli krediniz yok")) {

                                            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction()
                                                    .replace(R.id.container_extra, new F_Produc()).addToBackStack("").commit();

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
     * Post-row holder that looks up its child views once, so binding does not search the view tree
     * again. r_fontroot is the view whose background takes the post type colour.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView text_post, text_posted_at, text_comment_count, text_like_count;
        ImageView btn_1, btn_2, btn_3, btn_4, btn_5, image_post;
        LinearLayout r_fontroot;

        public ViewHolder(View itemView) {
            super(itemView);

            btn_1 = (ImageView) itemView.findViewById(R.id.btn_1);
            btn_2 = (ImageView) itemView.findViewById(R.id.btn_2);
            btn_3 = (ImageView) itemView.findViewById(R.id.btn_3);
            btn_4 = (ImageView) itemView.findViewById(R.id.btn_4);
            btn_5 = (ImageView) itemView.findViewById(R.id.btn_5);
            text_post = (TextView) itemView.findViewById(R.id.text_post);
            text_posted_at = (TextView) itemView.findViewById(R.id.text_posted_at);
            text_comment_count = (TextView) itemView.findViewById(R.id.text_comment_count);
            text_like_count = (TextView) itemView.findViewById(R.id.text_like_count);
            image_post = (ImageView) itemView.findViewById(R.id.image_post);
            r_fontroot = (LinearLayout) itemView.findViewById(R.id.fontroot);

        }

    }

    /**
     * Header-row holder. Its only view is the marquee text, filled from the item at index 1 when
     * one exists.
     */
    private class ViewHolderMarguee extends RecyclerView.ViewHolder {

        TextView text_marquee;

        public ViewHolderMarguee(View itemView) {
            super(itemView);

            text_marquee = (TextView) itemView.findViewById(R.id.text_marquee);

        }

    }

}
