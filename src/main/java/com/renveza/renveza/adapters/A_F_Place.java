/*
 * Shows one place's feed as a RecyclerView list whose first row is a scrolling place-name header
 * (view type 0) and whose other rows are post cards (view type 1). A scroll listener asks the
 * owner for more rows near the end of the list and shows an end-of-list toast when F_Place.f has
 * no next page. Each card's buttons send block, report, favorite or like requests through
 * PostClass.PostData and show the server's message in a toast. Tapping a card or its photo opens a
 * detail fragment in R.id.container_extra. The adapter shares its post list with the caller and
 * relies on the static Settings activity, fragment activity and like types.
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

/**
 * Post list adapter with paging support; the owner supplies an OnLoadMoreListener and must call
 * setLoaded once each extra page has been handled.
 */
public class A_F_Place extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The caller's own list object, not a copy, so rows removed here also disappear from the
     * caller's list and rows the caller appends show up here. Each element's getView_type()
     * chooses its holder.
     */
    List<ModelPlacePost.Data> placePosts;

    /**
     * Must already have a LinearLayoutManager when the constructor runs, because setScrollListener
     * casts and captures it at that moment.
     */
    RecyclerView r_list;

    /**
     * May stay null; the scroll listener then never requests more rows.
     */
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Latch that stops repeated load-more calls: set true just before onLoadMore fires and cleared
     * only by setLoaded.
     */
    private boolean isLoading = false;
    /**
     * Rows of look-ahead before the end. With 20 rows, a last visible index of 17 gives 17 + 3 =
     * 20, and 20 <= 20 fires a load; at index 16 the sum is 19, so nothing fires.
     */
    private int visibleThreshold = 3;
    /**
     * Written by each onScrolled call and read only within it; kept as fields but with no meaning
     * between scroll events.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * Registers the scroll listener right away, so the list must already have its layout manager.
     * addOnScrollListener appends, so every adapter built for the same RecyclerView adds one more
     * listener.
     */
    public A_F_Place(List<ModelPlacePost.Data> placePosts, RecyclerView r_list)
    {
        this.placePosts = placePosts;
        this.r_list = r_list;
        setScrollListener();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-arms the load-more trigger. Without this call after a page load, onLoadMore is never
     * called again for this adapter.
     */
    public void setLoaded()
    {
        this.isLoading = false;
    }

    private void setScrollListener()
    {
        // Read once and captured by the listener; if the RecyclerView later gets a different
        // layout manager, the listener keeps using this one.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) r_list.getLayoutManager();
        r_list.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // The layout manager's count mirrors getItemCount, header row included.
                totalItemCount = linearLayoutManager.getItemCount();
                // An empty list never triggers load-more.
                if (totalItemCount < 1)
                {
                    return;
                }

                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // All three must hold: no load already in progress, the last visible row within
                // visibleThreshold of the end, and a listener set.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && mOnLoadMoreListener != null)
                {
                    // Set before the callback so the flag is already up while onLoadMore runs; a
                    // listener that calls setLoaded inside onLoadMore leaves it cleared.
                    isLoading = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // The check runs once when scrolling stops rather than on every frame.
                if(newState==RecyclerView.SCROLL_STATE_IDLE && F_Place.f!=null)
                {
                    // Only when F_Place.f holds no nextpage value does reaching the bottom count
                    // as the real end.
                    if(F_Place.f.nextpage==null)
                    {
                        // Compares against the last index. On an empty list both sides are -1
                        // (findLastVisibleItemPosition returns NO_POSITION), so the toast still
                        // shows.
                        if(linearLayoutManager.findLastVisibleItemPosition() >= placePosts.size() - 1)
                        {
                            // Scroll callbacks already run on the main thread, so runOnUiThread
                            // runs the toast at once rather than queueing it.
                            Settings.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(Settings.activity,Settings.activity.getString(R.string.end_of_scroll),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position)
    {
        // The data decides the row kind: 0 for the header, 1 for a post card. Any other value gets
        // no holder from onCreateViewHolder.
        return placePosts.get(position).getView_type();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;

        // Both branches inflate a layout and apply the Ubuntu font to every child of its
        // R.id.fontroot view, so each layout must contain that view as a ViewGroup.
        if (viewType == 0)
        {
            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_main_item_marquee, parent, false);
            // Loads the typeface from assets again for every holder created; a holder is only
            // created when RecyclerView has no recycled one to reuse.
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup mContainer = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(mContainer, tf);
            vh = new ViewHolderMarguee(view);
        }
        else if (viewType == 1)
        {
            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_place_item, parent, false);
            Typeface tf = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup mContainer = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(mContainer, tf);
            vh = new ViewHolder(view);
        }

        // Stays null for any view type other than 0 or 1.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Only post cards receive data and click listeners; the header branch below only sets
        // text.
        if (holder instanceof ViewHolder)
        {
            final ViewHolder refHolder = (ViewHolder) holder;
            // Captured so the block callback can remove this exact object later, even if its index
            // has changed by then.
            final ModelPlacePost.Data row = placePosts.get(position);

            if(row.getType()!=null) {
                // The type's hex value gets a "#" in front, so "ff0000" becomes "#ff0000".
                // Color.parseColor throws IllegalArgumentException if the result is not a valid
                // color string.
                refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#" + row.getType().getHex()));
            }
            else
            {
                // Posts without a type are reset to white explicitly, because a recycled card
                // would otherwise keep the previous post's color.
                refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            refHolder.text_posted_at.setText(row.getPosted_at());
            refHolder.text_post.setText(row.getEntry());
            // Both counts are stored as strings. String.valueOf turns a null into the text "null"
            // instead of throwing.
            refHolder.text_comment_count.setText(String.valueOf(row.getComment_count()));
            refHolder.text_like_count.setText(String.valueOf(row.getLike_count()));

            if(placePosts.get(position).getPhoto()!=null)
            {
                // The image fills the screen width at half that height. On a 1080-pixel-wide
                // screen it is 1080 by 540.
                int[] sizes = ScreenSize.getScreenResolution(Settings.activity);
                int newWidth = sizes[0];
                int newHeight = sizes[0] / 2;
                refHolder.image_post.getLayoutParams().width = newWidth;
                refHolder.image_post.getLayoutParams().height = newHeight;

                // Made visible again because a recycled card may have been hidden by a row without
                // a photo.
                refHolder.image_post.setVisibility(View.VISIBLE);
                Glide.with(Settings.activity).load(placePosts.get(position).getPhoto()).into(refHolder.image_post);
                // The click reads the list by the position captured at bind time, at the moment of
                // the click rather than at bind time.
                refHolder.image_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        F_MediaDetay f_mediaDetay = new F_MediaDetay();
                        f_mediaDetay.photo = placePosts.get(position).getPhoto();
                        f_mediaDetay.entry = placePosts.get(position).getEntry();
                        // The fields are set before commit so the fragment has them when it is
                        // created. Adding to the back stack lets Back return to this list.
                        Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f_mediaDetay).addToBackStack(null).commit();
                    }
                });
            }
            else
            {
                // GONE rather than INVISIBLE, so a post without a photo takes no space.
                refHolder.image_post.setVisibility(View.GONE);
            }

            // The block dialog offers two entries: index 0 blocks the post and index 1 cancels.
            refHolder.btn_1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    List<String> list = new ArrayList<>(Arrays.asList(Settings.activity.getString(R.string.d_engelle), Settings.activity.getString(R.string.d_center_vazgec)));
                    MyDialogCenter dialogCenter = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter, Settings.activity.getString(R.string.d_engelle_message), list, new MyDialogCenter.OnActionButtonListener()
                    {
                        @Override
                        public void onClickList(int pos)
                        {
                            // Only index 0 does anything; choosing cancel just closes the dialog.
                            if (pos == 0)
                            {
                                // Relative path built from the post id, sent with a null body.
                                String url = "posts/" + placePosts.get(position).getId() + "/block";
                                PostClass.PostData(url, null, new PostClass.OnDataLoaded()
                                {
                                    @Override
                                    public void onDataLoad(Boolean success, String response)
                                    {
                                        // A failed request is dropped without any message to the
                                        // user.
                                        if (success)
                                        {
                                            // Expected responses are
                                            // {"payload":{"success":{"message":...}}} or
                                            // {"error":{"message":...}}. A missing key at any
                                            // level means no toast. Parse errors are only printed.
                                            try
                                            {
                                                JSONObject obj = new JSONObject(response);
                                                if (obj.has("payload"))
                                                {
                                                    JSONObject payload = obj.getJSONObject("payload");
                                                    if (payload.has("success"))
                                                    {
                                                        JSONObject obj_success = payload.getJSONObject("success");
                                                        if (obj_success.has("message"))
                                                        {
                                                            final String message = obj_success.getString("message");
                                                            // The list change and the toast are posted to the
                                                            // main thread, which RecyclerView and Toast require.
                                                            Settings.activity.runOnUiThread(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    // Removes by object, so the blocked post goes even
                                                                    // if indices shifted after binding. The full refresh
                                                                    // then rebinds every row, so each click listener
                                                                    // picks up its new position.
                                                                    placePosts.remove(row);
                                                                    notifyDataSetChanged();
                                                                    Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                                else if (obj.has("error"))
                                                {
                                                    JSONObject error = obj.getJSONObject("error");
                                                    if (error.has("message"))
                                                    {
                                                        final String message = error.getString("message");
                                                        Settings.activity.runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onClickListWithEdit(int position, String text)
                        {

                        }
                    });
                    dialogCenter.show();
                }
            });
            // The report dialog follows the block flow: index 0 reports, index 1 cancels. A
            // success only shows the message and leaves the list unchanged.
            refHolder.btn_3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    List<String> list = new ArrayList<>(Arrays.asList(Settings.activity.getString(R.string.d_sikayet), Settings.activity.getString(R.string.d_center_vazgec)));
                    MyDialogCenter dialogCenter = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter, Settings.activity.getString(R.string.d_sikayet_message), list, new MyDialogCenter.OnActionButtonListener()
                    {
                        @Override
                        public void onClickList(int pos)
                        {
                            if (pos == 0)
                            {
                                // Same relative-path pattern as block, ending in "/report", with
                                // no body.
                                String url = "posts/" + placePosts.get(position).getId() + "/report";
                                PostClass.PostData(url, null, new PostClass.OnDataLoaded()
                                {
                                    @Override
                                    public void onDataLoad(Boolean success, String response)
                                    {
                                        if (success)
                                        {
                                            try
                                            {
                                                JSONObject obj = new JSONObject(response);
                                                if (obj.has("payload"))
                                                {
                                                    JSONObject payload = obj.getJSONObject("payload");
                                                    if (payload.has("success"))
                                                    {
                                                        JSONObject obj_success = payload.getJSONObject("success");
                                                        if (obj_success.has("message"))
                                                        {
                                                            final String message = obj_success.getString("message");
                                                            Settings.activity.runOnUiThread(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                                else if (obj.has("error"))
                                                {
                                                    JSONObject error = obj.getJSONObject("error");
                                                    if (error.has("message"))
                                                    {
                                                        final String message = error.getString("message");
                                                        Settings.activity.runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onClickListWithEdit(int position, String text)
                        {

                        }
                    });
                    dialogCenter.show();
                }
            });
            // Favorite opens no dialog; it posts as soon as the button is tapped.
            refHolder.btn_4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String url = "posts/" + placePosts.get(position).getId() + "/favorite";
                    PostClass.PostData(url, null, new PostClass.OnDataLoaded()
                    {
                        @Override
                        public void onDataLoad(Boolean success, String response)
                        {
                            if (success)
                            {
                                try
                                {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.has("payload"))
                                    {
                                        JSONObject payload = obj.getJSONObject("payload");
                                        // Only the server message is shown; the card itself does
                                        // not change after a favorite.
                                        if (payload.has("success"))
                                        {
                                            JSONObject obj_success = payload.getJSONObject("success");
                                            if (obj_success.has("message"))
                                            {
                                                final String message = obj_success.getString("message");
                                                Settings.activity.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    else if (obj.has("error"))
                                    {
                                        JSONObject error = obj.getJSONObject("error");
                                        if (error.has("message"))
                                        {
                                            final String message = error.getString("message");
                                            Settings.activity.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
            refHolder.btn_5.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dialog entries follow Settings.likeTypes in order, with cancel appended
                    // last, so entry i maps to likeTypes index i. With 3 like types the list has 4
                    // entries and pos 3 is cancel.
                    List<String> list = new ArrayList<>();
                    for(int i=0;i<Settings.likeTypes.size();i++)
                    {
                        list.add(Settings.likeTypes.get(i).getType());
                    }

                    list.add(Settings.activity.getString(R.string.d_center_vazgec));
                    MyDialogCenter dialogCenter = new MyDialogCenter(Settings.activity, R.style.MyDialogCenter, Settings.activity.getString(R.string.d_center_like_message), list, new MyDialogCenter.OnActionButtonListener()
                    {
                        @Override
                        public void onClickList(int pos)
                        {
                            // The last entry is the cancel option
                            if(pos==list.size()-1)
                            {

                            }
                            else
                            {
                                // Passes the post id, the chosen like type's id, the adapter
                                // position and the like-type index. postLike needs that index to
                                // look up how many likes to add.
                                postLike(String.valueOf(placePosts.get(position).getId()),String.valueOf(Settings.likeTypes.get(pos).getId()),position,pos);
                            }
                        }

                        @Override
                        public void onClickListWithEdit(int position, String text)
                        {

                        }
                    });
                    dialogCenter.show();
                }
            });
            // Tapping anywhere else on the card opens the comment screen, built from this post's
            // data. The post must have a place, because its name is read here.
            refHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    F_Comment f_comment = new F_Comment();
                    f_comment.entry = placePosts.get(position).getEntry();
                    f_comment.photo = placePosts.get(position).getPhoto();
                    f_comment.time = placePosts.get(position).getPosted_at();
                    f_comment.comment_count = placePosts.get(position).getComment_count();
                    f_comment.place = placePosts.get(position).getPlace().getName();
                    f_comment.id = placePosts.get(position).getId();
                    // The comment fragment replaces R.id.container_extra and goes onto the back
                    // stack, the same way as the media detail view.
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f_comment).addToBackStack(null).commit();
                }
            });
        }
        else if (holder instanceof ViewHolderMarguee)
        {
            // The header always takes the place name from row 1, whatever position is bound.
            ViewHolderMarguee refHolder = (ViewHolderMarguee) holder;
            // Always reads the place name from row 1, not from the bound position; a place with
            // no posts has no row 1, and its header stays blank.
            if (placePosts.size() > 1) {
                ModelPlacePost.Data row = placePosts.get(1);
                refHolder.text_marquee.setText(row.getPlace().getName());
            }
            // A TextView marquee only scrolls while the view is selected, so the header text is
            // marked selected on every bind.
            refHolder.text_marquee.setSelected(true);
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts the header row together with the posts.
        return placePosts.size();
    }

    /**
     * Holds the views of one post card, all found inside the f_place_item layout.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView btn_1, btn_2, btn_3, btn_4, btn_5;
        TextView text_post, text_posted_at, text_comment_count, text_like_count;
        ImageView image_post;
        /**
         * The card's root; its background carries the post type's color.
         */
        LinearLayout r_fontroot;

        public ViewHolder(View itemView)
        {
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
     * Sends a like of the chosen type, then adds that type's like value to the post's count.
     */
    private void postLike(String id, String like_type_id, final int position,final int like_type_pos)
    {
        // Form-style body that starts with "&", with the like type id passed through
        // PostClass.encodeString.
        String postdata="&like_type_id="+PostClass.encodeString(like_type_id);

        String url = "posts/" + id + "/like";
        // Captured at call time so the count update applies to the same post object even if rows
        // move before the reply arrives.
        final ModelPlacePost.Data row=placePosts.get(position);
        PostClass.PostData(url, postdata, new PostClass.OnDataLoaded()
        {
            @Override
            public void onDataLoad(Boolean success, String response)
            {
                if (success)
                {
                    try
                    {
                        JSONObject obj = new JSONObject(response);
                        if (obj.has("payload"))
                        {
                            JSONObject payload = obj.getJSONObject("payload");
                            if (payload.has("success"))
                            {
                                JSONObject obj_success = payload.getJSONObject("success");
                                if (obj_success.has("message"))
                                {
                                    final String message = obj_success.getString("message");
                                    Settings.activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The stored count must be a decimal integer string.
                                            // For example, "10" with a like type whose add_likes
                                            // is 5 becomes "15".
                                            int likeCount=Integer.parseInt(row.getLike_count());
                                            likeCount=likeCount+Settings.likeTypes.get(like_type_pos).getAdd_likes();
                                            row.setLike_count(String.valueOf(likeCount));
                                            // Rebinds only the liked post's row, wherever an earlier
                                            // removal moved it, so the other rows keep their state.
                                            notifyItemChanged(placePosts.indexOf(row));
                                            Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                        else if (obj.has("error"))
                        {
                            JSONObject error = obj.getJSONObject("error");
                            if (error.has("message"))
                            {
                                final String message = error.getString("message");
                                Settings.activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The error message is shown every time; some messages
                                        // also trigger the navigation below.
                                        Toast.makeText(Settings.activity, message, Toast.LENGTH_SHORT).show();

                                        // Not enough credits: open the products screen
                                        if(message.contains("yeterli krediniz yok"))
                                        {
                                            // Opens the products screen on top of the list; Back
                                            // returns to the list.
                                            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, new F_Produc()).addToBackStack("").commit();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Header holder whose only view is the marquee TextView.
     */
    private class ViewHolderMarguee extends RecyclerView.ViewHolder
    {
        TextView text_marquee;

        public ViewHolderMarguee(View itemView)
        {
            super(itemView);
            text_marquee = (TextView) itemView.findViewById(R.id.text_marquee);
        }
    }

    /**
     * Called at most once between setLoaded calls, each time the user scrolls within
     * visibleThreshold rows of the end.
     */
    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }
}
