/*
 * Shows a list of place posts in a RecyclerView: each row gets a background color from its type, a
 * timestamp, the place name with the entry, comment and like counts, an optional half-height photo
 * and action buttons. The constructor hooks a scroll listener onto the given RecyclerView that
 * calls OnLoadMoreListener near the end of the list; the isLoading flag blocks repeat calls until
 * the owner calls setLoaded. The block, report, favorite and like buttons POST to posts/{id}/...
 * through PostClass. Each reads either payload.success.message or error.message from the JSON
 * reply and shows it as a toast on the UI thread. Tapping a photo or a row opens a detail or
 * comment fragment in container_extra, using the static Settings.activity,
 * Settings.fragmentActivity and Settings.likeTypes.
 */
package com.renveza.renveza.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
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
import com.renveza.renveza.fragments.F_Produc;
import com.renveza.renveza.fragments.F_Search;
import com.renveza.renveza.models.ModelPlacePost;
import com.renveza.renveza.utils.MyDialogCenter;
import com.renveza.renveza.utils.PostClass;
import com.renveza.renveza.utils.ScreenSize;
import com.renveza.renveza.utils.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter keeps the same List object the caller passes in, so a block removal made here
 * changes the caller's list, and the caller's appended pages show up here once it notifies.
 */
public class A_F_Search extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to true when onLoadMore fires and set back to false only by setLoaded, so at most one
     * page request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * How close to the end the last visible row must be to trigger loading. With 20 items, a last
     * visible position of 17 gives 20 <= 20 and fires, while 16 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 3;
    /**
     * Refreshed on every scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;

    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Until a listener is set, scrolling to the end requests nothing, because the load check also
     * needs this to be non-null.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * The owner must call this after a page arrives (or fails); otherwise isLoading stays true and
     * no further onLoadMore is ever sent.
     */
    public void setLoaded() {
        isLoading = false;
    }

    List<ModelPlacePost.Data> placePosts;
    /**
     * Must already have a LinearLayoutManager when the adapter is built, because setScrollListener
     * casts getLayoutManager() once at construction.
     */
    RecyclerView r_list;

    public A_F_Search(List<ModelPlacePost.Data> placePosts, RecyclerView r_list) {
        this.placePosts = placePosts;
        this.r_list = r_list;

        // Registering here ties the paging listener to this adapter's list and flags for as long
        // as the RecyclerView lives.
        setScrollListener();

    }

    private void setScrollListener() {

        // Captured once and reused by both callbacks; a layout manager of another type makes this
        // cast throw ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) r_list.getLayoutManager();
        r_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The layout manager's count follows this adapter's getItemCount, so it grows as
                // pages are appended.
                totalItemCount = linearLayoutManager.getItemCount();

                // An empty list skips the threshold check, so no load is requested before the
                // first data arrives.
                if (totalItemCount >= 1) {

                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // The order matters: isLoading is set before onLoadMore so that scroll events
                    // during the request don't fire it again.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && mOnLoadMoreListener != null) {
                        isLoading = true;
                        mOnLoadMoreListener.onLoadMore();
                    }

                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // No next page and the last item is visible: tell the user the list has ended
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // F_Search.f is a static fragment reference; a null nextpage means no further
                    // page exists. With an empty list, findLastVisibleItemPosition returns -1 and
                    // size()-1 is also -1, so the toast still shows.
                    if (F_Search.f != null && F_Search.f.nextpage == null && (linearLayoutManager.findLastVisibleItemPosition() >= placePosts.size() -1)) {

                        // When already on the UI thread, as scroll callbacks are, runOnUiThread
                        // runs the toast at once.
                        Settings.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(Settings.activity, Settings.activity.getString(R.string.end_of_scroll), Toast.LENGTH_SHORT).show();

                            }
                        });

                    }

                }

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_place_item, parent, false);

        // The font is read from assets for every new holder and applied to each child under
        // fontroot; bound rows reuse it without reloading.
        Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(),"fonts/Ubuntu-Regular.ttf");
        ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
        FontsText.setFontToAllChilds(myMostParentLayout, tf);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Safe only because onCreateViewHolder returns this inner ViewHolder for every view type.
        final ViewHolder refHolder = (ViewHolder)holder;

        // Kept as the object itself so the block callback can remove this exact post, even if
        // positions shift before the reply.
        final ModelPlacePost.Data row = placePosts.get(position);

        if(row.getType() != null) {

            // The type's hex code gets a '#' prefix, so "ff8800" becomes "#ff8800";
            // Color.parseColor throws IllegalArgumentException on a malformed code.
            refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#"+row.getType().getHex()));

        } else {

            // Reset explicitly because a recycled holder would otherwise keep the previous row's
            // color.
            refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#ffffff"));

        }

        refHolder.text_posted_at.setText(row.getPosted_at());

        // The two-argument fromHtml needs API 24 (N). Older devices use the single-argument form.
        // The place name and entry are escaped, so they show as typed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            refHolder.text_post.setText(Html.fromHtml("<font color='#6a65cc'>"+TextUtils.htmlEncode(row.getPlace().getName())+"</font> " + TextUtils.htmlEncode(row.getEntry()), Html.FROM_HTML_MODE_LEGACY));
        } else {
            refHolder.text_post.setText(Html.fromHtml("<font color='#6a65cc'>"+TextUtils.htmlEncode(row.getPlace().getName())+"</font> " + TextUtils.htmlEncode(row.getEntry())));
        }

        // Both counts go through String.valueOf, so a null count shows as the text "null" instead
        // of failing.
        refHolder.text_comment_count.setText(String.valueOf(row.getComment_count()));
        refHolder.text_like_count.setText(String.valueOf(row.getLike_count()));

        // Rows without a photo take the else branch and hide the image, so recycled holders don't
        // show a stale picture.
        if(placePosts.get(position).getPhoto() != null) {

            // The image is sized from the screen width: full width and half that as height, so a
            // 1080-pixel-wide screen gives 1080 by 540.
            int[] sizes = ScreenSize.getScreenResolution(Settings.activity);

            int iw = sizes[0];
            int ih = sizes[0] / 2;

            refHolder.image_post.getLayoutParams().width = iw;
            refHolder.image_post.getLayoutParams().height = ih;

            // Needed because a recycled holder may have been set to GONE by an earlier row without
            // a photo.
            refHolder.image_post.setVisibility(View.VISIBLE);
            // Glide loads the URL asynchronously into the view already sized above.
            Glide.with(Settings.activity).load(placePosts.get(position).getPhoto()).into(refHolder.image_post);

            // This listener is set only for rows with a photo; in rows without one the image is
            // GONE and so can't be tapped.
            refHolder.image_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The photo and entry are assigned as plain fields on the new fragment before
                    // it is committed, not passed as arguments.
                    F_MediaDetay f_mediaDetay = new F_MediaDetay();
                    f_mediaDetay.photo = placePosts.get(position).getPhoto();
                    f_mediaDetay.entry = placePosts.get(position).getEntry();

                    // Replacing container_extra and adding the transaction to the back stack lets
                    // Back return to the list.
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f_mediaDetay).addToBackStack(null).commit();

                }
            });

        } else {

            refHolder.image_post.setVisibility(View.GONE);

        }

        // Block asks for confirmation first. The dialog lists the block option at index 0 and
        // cancel at index 1.
        refHolder.btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list = new ArrayList<>(Arrays.asList(Settings.activity.getString(R.string.d_engelle),Settings.activity.getString(R.string.d_center_vazgec)));
                MyDialogCenter dialog = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter,
                        Settings.activity.getString(R.string.d_engelle_message), list, new MyDialogCenter.OnActionButtonListener() {
                    @Override
                    public void onClickList(int pos) {
                        // Only index 0 sends the request; choosing cancel closes the dialog and
                        // does nothing.
                        if (pos == 0) {

                            // The request has no body; the post id in the path selects what to
                            // block.
                            PostClass.PostData("posts/"+placePosts.get(position).getId()+"/block", null, new PostClass.OnDataLoaded() {
                                @Override
                                public void onDataLoad(Boolean success, String result) {
                                    // A failed request (success false) is dropped without any
                                    // message to the user.
                                    if(success) {
                                        try {

                                            // Expected reply:
                                            // {"payload":{"success":{"message":...}}} or
                                            // {"error":{"message":...}}; a reply with neither key
                                            // shows nothing.
                                            JSONObject obj = new JSONObject(result);

                                            if(obj.has("payload")) {
                                                JSONObject payload = obj.getJSONObject("payload");
                                                if (payload.has("success")) {
                                                    JSONObject obj_success = payload.getJSONObject("success");
                                                    if (obj_success.has("message")) {

                                                        final String message = obj_success.getString("message");

                                                        // Posting to the UI thread keeps the list change,
                                                        // the notify and the toast on the main thread,
                                                        // whatever thread the callback runs on.
                                                        Settings.activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                // Removing by object, not by index, takes out the
                                                                // blocked post even if earlier removals moved it;
                                                                // notifyDataSetChanged then rebinds every row.
                                                                placePosts.remove(row);
                                                                notifyDataSetChanged();

                                                                Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();

                                                            }
                                                        });

                                                    }
                                                }
                                            } else if (obj.has("error")) {
                                                // An error reply leaves the list unchanged and only
                                                // shows the server's message.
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
                                            // Malformed JSON or a missing nested key ends here and
                                            // is only logged, so the user sees no feedback.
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

        // Report uses the same confirm-then-POST flow as block, but on success it only shows the
        // message and keeps the row.
        refHolder.btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> list = new ArrayList<>(Arrays.asList(Settings.activity.getString(R.string.d_sikayet),Settings.activity.getString(R.string.d_center_vazgec)));
                MyDialogCenter dialog = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter,
                        Settings.activity.getString(R.string.d_sikayet_message), list, new MyDialogCenter.OnActionButtonListener() {
                    @Override
                    public void onClickList(int pos) {
                        if (pos == 0) {

                            // Posts to posts/{id}/report with no body; the reply is handled like
                            // the block reply, without removal.
                            PostClass.PostData("posts/"+placePosts.get(position).getId()+"/report", null, new PostClass.OnDataLoaded() {
                                @Override
                                public void onDataLoad(Boolean success, String result) {
                                    if(success) {
                                        try {

                                            JSONObject obj = new JSONObject(result);

                                            if(obj.has("payload")) {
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

        // Favorite sends at once without a confirmation dialog, and it changes nothing in the
        // local list or the row.
        refHolder.btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PostClass.PostData("posts/"+placePosts.get(position).getId()+"/favorite", null, new PostClass.OnDataLoaded() {
                    @Override
                    public void onDataLoad(Boolean success, String result) {
                        if(success) {
                            try {

                                JSONObject obj = new JSONObject(result);

                                if(obj.has("payload")) {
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

        // The like dialog is built from Settings.likeTypes in order with cancel appended last, so
        // dialog index i maps to likeTypes.get(i). With 3 types, indices 0 to 2 are likes and 3 is
        // cancel.
        refHolder.btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final List<String> list = new ArrayList<>();

                for(int i=0; i < Settings.likeTypes.size(); i++) {
                    list.add(Settings.likeTypes.get(i).getType());
                }

                list.add(Settings.activity.getString(R.string.d_center_vazgec));

                MyDialogCenter dialog = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter,
                        Settings.activity.getString(R.string.d_center_like_message), list, new MyDialogCenter.OnActionButtonListener() {
                    @Override
                    public void onClickList(int pos) {
                        // The last entry is the cancel option
                        if (pos != list.size() -1) {

                            // The post id and the chosen type's id are sent as strings; pos is
                            // passed on so the success handler can look up that type's add_likes.
                            postLike(String.valueOf(placePosts.get(position).getId()), String.valueOf(Settings.likeTypes.get(pos).getId()), position, pos);

                        }

                    }

                    @Override
                    public void onClickListWithEdit(int position, String text) {

                    }
                });
                dialog.show();
            }
        });

        // Tapping anywhere else on the row opens the comment screen, with the post's fields copied
        // into the fragment before the transaction.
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

                // Same container and back-stack handling as the photo detail, so Back returns to
                // this list.
                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f).addToBackStack(null).commit();

            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the caller must notify the adapter after changing it.
        return placePosts.size();
    }

    /**
     * Looks up each row's views once at creation so that binding only sets values and listeners.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView btn_1, btn_2, btn_3, btn_4, btn_5;
        TextView  text_post, text_posted_at, text_comment_count, text_like_count;
        ImageView image_post;

        LinearLayout r_fontroot;

        public ViewHolder(View itemView) {
            super(itemView);

            btn_1 = (ImageView) itemView.findViewById(R.id.btn_1);
            btn_2 = (ImageView) itemView.findViewById(R.id.btn_2);
            btn_3 = (ImageView) itemView.findViewById(R.id.btn_3);
            btn_4 = (ImageView) itemView.findViewById(R.id.btn_4);
            btn_5 = (ImageView) itemView.findViewById(R.id.btn_5);

            text_post  = (TextView) itemView.findViewById(R.id.text_post);
            text_posted_at = (TextView) itemView.findViewById(R.id.text_posted_at);
            text_comment_count = (TextView) itemView.findViewById(R.id.text_comment_count);
            text_like_count = (TextView) itemView.findViewById(R.id.text_like_count);

            image_post = (ImageView) itemView.findViewById(R.id.image_post);

            r_fontroot = (LinearLayout) itemView.findViewById(R.id.fontroot);

        }

    }

    /**
     * Sends a like of the chosen type and, on success, adds that type's add_likes to the post's
     * displayed like count.
     */
    private void postLike(final String id, String like_type_id, final int position, final int like_type_pos) {

        // The form body starts with '&' and carries only the URL-encoded like type id.
        String postdata = "&like_type_id="+PostClass.encodeString(like_type_id);
        // Captured before the request so the reply updates the same post object even if the list
        // changes meanwhile.
        final ModelPlacePost.Data data = placePosts.get(position);

        PostClass.PostData("posts/"+id+"/like", postdata, new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String result) {
                if(success) {
                    try {

                        JSONObject obj = new JSONObject(result);

                        if(obj.has("payload")) {
                            JSONObject payload = obj.getJSONObject("payload");
                            if (payload.has("success")) {
                                JSONObject obj_success = payload.getJSONObject("success");
                                if (obj_success.has("message")) {

                                    final String message = obj_success.getString("message");

                                    Settings.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The like count is kept as a string: "12" with an
                                            // add_likes of 5 is stored back as "17".
                                            int like = Integer.parseInt(data.getLike_count());
                                            data.setLike_count(String.valueOf(Settings.likeTypes.get(like_type_pos).getAdd_likes() + like));
                                            // Only the liked post's row is rebound to show the new
                                            // count, wherever an earlier removal moved it.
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

                                        // Not enough credits: open the products screen
                                        if(message.contains("yeterli krediniz yok")) {
                                            // The products screen opens in the same container as
                                            // other detail screens and is added to the back stack,
                                            // so Back returns here.
                                            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Produc()).addToBackStack("").commit();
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
     * The owner implements this to fetch the next page, append it to the shared list, notify the
     * adapter and then call setLoaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
