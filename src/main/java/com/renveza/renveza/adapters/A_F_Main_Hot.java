/*
 * Binds a list of place posts into a RecyclerView. Each row shows the place name and entry, a
 * posted time, comment and like counts, and an optional photo sized to the screen width. The
 * constructor attaches a scroll listener to the given list. That listener asks an
 * OnLoadMoreListener for more rows near the bottom and shows an end-of-scroll toast at rest, and
 * the owner must call setLoaded after each load so the next request can fire. Row buttons send
 * block, report, favorite and like requests through PostClass, read a message from the JSON reply
 * and show it in a toast on the UI thread. Tapping a photo or a row opens a detail or comment
 * fragment in container_extra.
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
import com.renveza.renveza.fragments.F_Main;
import com.renveza.renveza.fragments.F_MediaDetay;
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

public class A_F_Main_Hot extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as given, not copied: it is the caller's list, so a block removes from the caller's
     * list too, and rows the caller adds appear once the adapter is notified.
     */
    List<ModelPlacePost.Data> placePosts;
    /**
     * Set when a load-more request fires and cleared only by setLoaded, so at most one request is
     * pending at a time.
     */
    private boolean isLoading = false;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Number of rows before the end at which a load is requested; a smaller value waits until the
     * user is closer to the last row.
     */
    private int visibleThreshold = 3;
    /**
     * Refreshed on each scroll callback and only read inside onScrolled.
     */
    private int lastVisibleItem, totalItemCount;
    RecyclerView r_list;

    /**
     * The scroll listener is registered here, so r_list must already have a LinearLayoutManager
     * set before this adapter is built; any other manager type fails the cast in
     * setScrollListener.
     */
    public A_F_Main_Hot(List<ModelPlacePost.Data> placePosts, RecyclerView r_list) {
        this.placePosts = placePosts;
        this.r_list = r_list;

        setScrollListener();

    }

    /**
     * May be set after construction; until it is, near-bottom scrolls do nothing and isLoading
     * stays false, so the first scroll after setting it can still fire.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called when each load-more round ends, whether it succeeded or not; otherwise
     * isLoading stays true and onLoadMore never fires again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    private void setScrollListener(){

        // Captured once and reused by both callbacks below, so a layout manager swapped onto
        // r_list later is not seen by this listener.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) r_list.getLayoutManager();

        r_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                // Skips the empty case: with no items findLastVisibleItemPosition gives
                // RecyclerView.NO_POSITION (-1), and 0 <= -1 + 3 would otherwise trigger a load on
                // an empty list.
                if (totalItemCount >= 1) {
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items, last visible position 17 triggers a load (17 + 3 >= 20) and
                    // 16 does not. The flag is set before the callback so that further onScrolled
                    // events during the same load are ignored.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            isLoading = true;
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // The toast shows only when scrolling has stopped, F_Main.f is non-null with a
                // null nextpage, and the last row is visible. With 10 posts, last visible position
                // 9 qualifies and 8 does not. The check runs every time the list comes to rest
                // there, so the toast can repeat.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && F_Main.f != null && F_Main.f.nextpage == null && linearLayoutManager.findLastVisibleItemPosition() >= placePosts.size() - 1){

                    Settings.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Settings.activity, Settings.activity.getString(R.string.end_of_scroll), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same f_place_item layout; the adapter has a single view type.
        View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_place_item, parent, false);
        // The typeface is read from assets again for each new holder and applied to every child
        // under fontroot. Holders are recycled, so this runs only when RecyclerView needs a fresh
        // one, not on every bind.
        Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
        ViewGroup myMostParentLayout= (ViewGroup) view.findViewById(R.id.fontroot);
        FontsText.setFontToAllChilds(myMostParentLayout,tf);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder refHolder = (ViewHolder) holder;

        // row is the post object itself; the block callback removes it by identity rather than by
        // index.
        final ModelPlacePost.Data row = placePosts.get(position);

        if (row.getType() != null){

            // getHex is joined after a '#', so it must be six or eight hex digits; for example
            // "ff8800" gives #ff8800. Color.parseColor throws IllegalArgumentException for
            // anything else. Posts with no type get white, which also clears a recycled row's old
            // color.
            refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#"+row.getType().getHex()));

        }else {
            refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        refHolder.text_posted_at.setText(row.getPosted_at());
        refHolder.text_post.setText(row.getEntry());
        // API 24 and up take a flags argument; older versions only have the single-argument
        // form. The place name is shown in color ahead of the entry text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // htmlEncode escapes both strings, so a '<' or '&' in a place name or entry shows as
            // text instead of being read as markup; only the font tag is live HTML.
            refHolder.text_post.setText(Html.fromHtml("<font color='#6a65cc'>" + TextUtils.htmlEncode(row.getPlace().getName()) + "</font>" + " " + TextUtils.htmlEncode(row.getEntry()), Html.FROM_HTML_MODE_LEGACY));
        }else {
            refHolder.text_post.setText(Html.fromHtml("<font color='#6a65cc'>" + TextUtils.htmlEncode(row.getPlace().getName()) + "</font>" + " " + TextUtils.htmlEncode(row.getEntry())));
        }
        refHolder.text_comment_count.setText(String.valueOf(row.getComment_count()));
        refHolder.text_like_count.setText(String.valueOf(row.getLike_count()));

        // Rows are recycled, so both branches set visibility; without the GONE branch a post with
        // no photo could show a previous row's image view.
        if (placePosts.get(position).getPhoto() != null){

            int[] sizes = ScreenSize.getScreenResolution(Settings.activity);
            int newWidth = sizes[0];
            // The photo box takes the first value from getScreenResolution as its width and keeps
            // a 2:1 ratio. A 1080-pixel width gives 1080 x 540, and integer division rounds odd
            // widths down, so 1081 also gives 540.
            int newHeight = newWidth / 2;
            refHolder.image_post.getLayoutParams().width = newWidth;
            refHolder.image_post.getLayoutParams().height = newHeight;
            refHolder.image_post.setVisibility(View.VISIBLE);

            // Glide loads the photo asynchronously into the already-sized view, tied to the
            // activity it is given.
            Glide.with(Settings.activity).load(placePosts.get(position).getPhoto()).into(refHolder.image_post);

            refHolder.image_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Photo and entry reach the detail fragment through its public fields, which
                    // are set before the transaction commits.
                    F_MediaDetay f_mediaDetay = new F_MediaDetay();
                    f_mediaDetay.photo = placePosts.get(position).getPhoto();
                    f_mediaDetay.entry = placePosts.get(position).getEntry();
                    // replace swaps out whatever is in container_extra, and addToBackStack lets
                    // Back return to this list.
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f_mediaDetay).addToBackStack(null).commit();

                }
            });


        }else {
            refHolder.image_post.setVisibility(View.GONE);
        }

        // btn_1 opens a two-entry dialog. Only the first entry (pos 0) sends the block request;
        // the second entry and onClickListWithEdit do nothing.
        refHolder.btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final List<String> list = new ArrayList<>(Arrays.asList(Settings.activity.getString(R.string.d_engelle), Settings.activity.getString(R.string.d_center_vazgec)));
                MyDialogCenter dialog = new MyDialogCenter(Settings.activity,
                        R.style.MyDialogCenter,
                        Settings.activity.getString(R.string.d_engelle_message),
                        list,
                        new MyDialogCenter.OnActionButtonListener() {
                            @Override
                            public void onClickList(int pos) {

                                if (pos == 0){

                                    // Posts to posts/<id>/block with a null body; the reply
                                    // arrives later in onDataLoad.
                                    PostClass.PostData("posts/" + placePosts.get(position).getId() + "/block", null, new PostClass.OnDataLoaded() {
                                        @Override
                                        public void onDataLoad(Boolean success, String response) {

                                            // A reply is read as either
                                            // {"payload":{"success":{"message":...}}} or
                                            // {"error":{"message":...}}. A failed request, or any
                                            // other shape, shows nothing.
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
                                                                        // Removal is by object, so the blocked post goes
                                                                        // even if the list shifted since this row was bound.
                                                                        // notifyDataSetChanged then rebinds the visible
                                                                        // rows, which sets their click listeners again with
                                                                        // current positions.
                                                                        placePosts.remove(row);
                                                                        notifyDataSetChanged();
                                                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });


                                                            }


                                                        }

                                                    }else if (obj.has("error")) {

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

                                                }catch (Exception e){

                                                    // JSON parse errors and missing keys end here with a
                                                    // printed stack trace and no message for the user.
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

        // btn_3 follows the same dialog and reply handling as btn_1, but posts to the report path
        // and only shows the server's message; the list is left unchanged.
        refHolder.btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final List<String> list = new ArrayList<>(Arrays.asList(Settings.activity.getString(R.string.d_sikayet), Settings.activity.getString(R.string.d_center_vazgec)));

                MyDialogCenter dialog = new MyDialogCenter(Settings.activity,
                        R.style.MyDialogCenter,
                        Settings.activity.getString(R.string.d_sikayet_message),
                        list,
                        new MyDialogCenter.OnActionButtonListener() {
                            @Override
                            public void onClickList(int pos) {

                                if (pos == 0){

                                    // Posts to posts/<id>/report with a null body.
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

                                                    }else if (obj.has("error")) {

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

                                                }catch (Exception e){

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

        // btn_4 sends the favorite request at once, with no confirmation dialog. Only the server's
        // message is shown, and the row is not redrawn.
        refHolder.btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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

                                }else if (obj.has("error")) {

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

                            }catch (Exception e){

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

                final List<String> list = new ArrayList<>();

                // Entries follow Settings.likeTypes order, so dialog entry i matches
                // likeTypes.get(i); the cancel entry is appended after them.
                for (int i = 0; i < Settings.likeTypes.size(); i++){

                    list.add(Settings.likeTypes.get(i).getType());

                }

                list.add(Settings.activity.getString(R.string.d_center_vazgec));

                MyDialogCenter dialog = new MyDialogCenter(Settings.activity,
                        R.style.MyDialogCenter,
                        Settings.activity.getString(R.string.d_center_like_message),
                        list,
                        new MyDialogCenter.OnActionButtonListener() {
                            @Override
                            public void onClickList(int pos) {

                                // The last entry is the cancel option
                                if (pos != list.size() - 1) {
                                    // With three like types the list has four entries: pos 0 to 2
                                    // call postLike with that type's id, and pos 3 is cancel. pos
                                    // is also passed on so postLike can read that type's add_likes
                                    // later.
                                    postLike(String.valueOf(placePosts.get(position).getId()), String.valueOf(Settings.likeTypes.get(pos).getId()),position, pos);
                                }

                            }

                            @Override
                            public void onClickListWithEdit(int position, String text) {

                            }
                        });

                dialog.show();

            }
        });

        // Tapping the row itself opens the comment fragment. The post's entry, photo, time,
        // comment count, place name and id are copied into its public fields before the commit.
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

                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f).addToBackStack(null).commit();

            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the caller must notify the adapter after changing the
        // list.
        return placePosts.size();
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById on every scroll.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        ImageView btn_1, btn_2, btn_3, btn_4, btn_5, image_post;
        TextView text_post, text_posted_at, text_comment_count, text_like_count;
        /**
         * The same fontroot view that receives the typeface in onCreateViewHolder; its background
         * color is set per post in onBindViewHolder.
         */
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
     * Sends a like of the chosen type. On success it adds that type's add_likes to the post's
     * stored count locally instead of reloading the post. like_type_pos is the index into
     * Settings.likeTypes used to read add_likes.
     */
    private void postLike(String id, String like_type_id, final int position, final int like_type_pos){

        // The like type id goes through PostClass.encodeString before it is joined into the
        // form-style body.
        String postdata = "&like_type_id=" + PostClass.encodeString(like_type_id);
        // The post object is captured now so the success callback can find its current index with
        // indexOf, even if rows were removed while the request was in flight.
        final ModelPlacePost.Data post = placePosts.get(position);

        PostClass.PostData("posts/" + id + "/like", postdata, new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String response) {

                if (success) {

                    try {

                        // The reply has the same payload/success/message or error/message shape as
                        // the other row actions.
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
                                            // like_count is held as a String. It is parsed, the
                                            // selected type's add_likes is added, and the result
                                            // is stored back: "12" with add_likes 3 becomes "15".
                                            // Then only the liked post's row is redrawn, wherever
                                            // an earlier removal moved it.
                                            post.setLike_count(String.valueOf(Integer.parseInt(post.getLike_count()) + Settings.likeTypes.get(like_type_pos).getAdd_likes()));
                                            notifyItemChanged(placePosts.indexOf(post));
                                            Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                }


                            }

                        }else if (obj.has("error")) {

                            JSONObject error = obj.getJSONObject("error");

                            if (error.has("message")) {

                                final String message = error.getString("message");

                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The server's message is always shown first; the product
                                        // screen then opens only when the message contains that
                                        // phrase as a substring.
                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                        // Not enough credits: open the product screen
                                        if (message.contains("yeterli krediniz yok")){

                                            // Back returns from the product screen to this list,
                                            // because the transaction is added to the back stack.
                                            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Produc()).addToBackStack("").commit();

                                        }

                                    }
                                });

                            }

                        }

                    }catch (Exception e){

                        e.printStackTrace();

                    }


                }

            }
        });


    }

    /**
     * Implemented by the owner to fetch the next page. It is called from the scroll listener at
     * most once between setLoaded calls.
     */
    public interface OnLoadMoreListener{
        void onLoadMore();
    }

}
