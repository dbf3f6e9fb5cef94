/*
 * Binds each favourite post to an f_place_item row: a background colour from its type, the place
 * name and entry as styled text, its comment and like counts, and an optional half-height photo.
 * Row buttons either open a MyDialogCenter choice dialog or call PostClass.PostData directly. Each
 * response is parsed as JSON, and a payload.success.message or error.message is shown as a toast
 * on the UI thread. A successful block or favourite call removes the post object from placePosts
 * and rebinds the list, while a successful like adds the chosen type's add_likes to the stored
 * count. Tapping the photo opens F_MediaDetay and tapping the row opens F_Comment, both in
 * container_extra on the back stack.
 */
package com.renveza.renveza.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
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
 * Adapter for the phone's favourite posts. btn_1 blocks, btn_3 reports, btn_4 calls the favorite
 * endpoint, which un-favourites the post and drops its row, btn_5 likes with a chosen type, and
 * tapping the row opens F_Comment. btn_2 gets no listener here.
 */
public class A_F_Favorite extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * This is the caller's list, not a copy, so removals made here change it directly; each
     * removal is followed by notifyDataSetChanged().
     */
    List<ModelPlacePost.Data> placePosts;
    /**
     * Cast from Settings.activity when the adapter is constructed, so that activity must be a
     * FragmentActivity or construction throws ClassCastException.
     */
    FragmentActivity fragmentActivity;
    public A_F_Favorite(List<ModelPlacePost.Data> placePosts){

        this.placePosts=placePosts;
        fragmentActivity=(FragmentActivity) Settings.activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout, so getItemViewType is not overridden.
        View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_place_item, parent, false);
        Typeface font = Typeface.createFromAsset(Settings.activity.getAssets(),"fonts/Ubuntu-Regular.ttf");
        ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
        FontsText.setFontToAllChilds(myMostParentLayout, font);
        return new ViewHolder(view);
    }
    /**
     * Every listener is registered again on each bind, so a recycled holder never keeps handlers
     * from its previous post. The listeners capture both the bound position and the row object.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder refHolder=(ViewHolder) holder;
        final ModelPlacePost.Data row=placePosts.get(position);
        // getHex() supplies the colour without its leading '#', which is added here. A post with
        // no type gets white, which also clears a colour left behind by a recycled row.
        if(row.getType()!=null){
            refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#"+row.getType().getHex()));
        }else{
            refHolder.r_fontroot.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        refHolder.text_posted_at.setText(row.getPosted_at());
        // Html.fromHtml(String, int) exists only from API 24, so older devices use the
        // one-argument form. The place name is coloured #6a65cc ahead of the entry; both are
        // escaped, so they show as typed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            refHolder.text_post.setText(Html.fromHtml("<font color='#6a65cc'>"+TextUtils.htmlEncode(row.getPlace().getName())+"</font> "+TextUtils.htmlEncode(row.getEntry()),Html.FROM_HTML_MODE_LEGACY));
        } else {
            refHolder.text_post.setText(Html.fromHtml("<font color='#6a65cc'>"+TextUtils.htmlEncode(row.getPlace().getName())+"</font> "+TextUtils.htmlEncode(row.getEntry())));
        }
        refHolder.text_comment_count.setText(String.valueOf(row.getComment_count()));
        refHolder.text_like_count.setText(String.valueOf(row.getLike_count()));

        if(placePosts.get(position).getPhoto()!=null){
            // The first screen value becomes the width and half of it the height, so a value of
            // 1080 gives a 1080×540 image.
            int[] sizes = ScreenSize.getScreenResolution(Settings.activity);
            int width=sizes[0];
            int height=sizes[0]/2;

            refHolder.image_post.getLayoutParams().width=width;
            refHolder.image_post.getLayoutParams().height=height;
            // A recycled holder may have hidden the image for an earlier post without a photo, so
            // the image is made visible again here.
            refHolder.image_post.setVisibility(View.VISIBLE);
            Glide.with(Settings.activity).load(placePosts.get(position).getPhoto()).into(refHolder.image_post);
            // When tapped, the listener reads the post at the bound position and passes its photo
            // and entry to F_MediaDetay.
            refHolder.image_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F_MediaDetay f =new F_MediaDetay();
                    f.photo=placePosts.get(position).getPhoto();
                    f.entry=placePosts.get(position).getEntry();
                    Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra,f).addToBackStack(null).commit();
                }
            });
        }else{
            refHolder.image_post.setVisibility(View.GONE);
        }
        // Block flow: a confirmation dialog offers d_engelle and d_center_vazgec, and only the
        // first entry sends the request.
        refHolder.btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list=new ArrayList<String>(Arrays.asList(Settings.activity.getString(R.string.d_engelle),Settings.activity.getString(R.string.d_center_vazgec)));

                MyDialogCenter dialog=new MyDialogCenter(Settings.activity, R.style.MyDialogCenter,Settings.activity.getString(R.string.d_engelle_message), list, new MyDialogCenter.OnActionButtonListener() {
                    @Override
                    public void onClickList(int pos) {
                        if(pos==0){
                            // The request has no body; the post id in the path is the only thing
                            // that says which post is blocked.
                            PostClass.PostData("posts/"+placePosts.get(position).getId()+"/block", null, new PostClass.OnDataLoaded() {
                                @Override
                                public void onDataLoad(Boolean success, String data) {
                                    // A failed request does nothing at all: no toast is shown and
                                    // the list stays unchanged.
                                    if(success){
                                        try{
                                            // Two shapes are handled:
                                            // {payload:{success:{message}}} and {error:{message}}.
                                            // Any other shape is ignored, and parse errors are
                                            // printed and swallowed.
                                            JSONObject obj=new JSONObject(data);
                                            if(obj.has("payload")){
                                                final JSONObject payload=obj.getJSONObject("payload");
                                                if(payload.has("success")){
                                                    JSONObject obj_success=payload.getJSONObject("success");
                                                    if(obj_success.has("message")){
                                                        final String message=obj_success.getString("message");
                                                        // The list and the adapter are changed only inside
                                                        // runOnUiThread, because this code does not assume
                                                        // the callback runs on the UI thread.
                                                        Settings.activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Removes this row's post, wherever an earlier
                                                                // removal moved it, then rebinds the whole list.
                                                                placePosts.remove(row);
                                                                notifyDataSetChanged();
                                                                Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                                            }
                                                        });

                                                    }
                                                }
                                            }else if(obj.has("error")){
                                                JSONObject error=obj.getJSONObject("error");
                                                if(error.has("message")){
                                                    final String message=error.getString("message");
                                                    Settings.activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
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
        // Report flow: it uses the same dialog and response handling as block, but a success only
        // shows the message and keeps the post in the list.
        refHolder.btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list=new ArrayList<String>(Arrays.asList(Settings.activity.getString(R.string.d_sikayet),Settings.activity.getString(R.string.d_center_vazgec)));
                MyDialogCenter dialog=new MyDialogCenter(Settings.activity, R.style.MyDialogCenter,Settings.activity.getString(R.string.d_sikayet_message), list, new MyDialogCenter.OnActionButtonListener() {
                    @Override
                    public void onClickList(int pos) {
                        if(pos==0){
                            PostClass.PostData("posts/" + placePosts.get(position).getId() + "/report", null, new PostClass.OnDataLoaded() {
                                @Override
                                public void onDataLoad(Boolean success, String data) {
                                    if(success){
                                        try{
                                            JSONObject obj=new JSONObject(data);
                                            if(obj.has("payload")){
                                                JSONObject payload=obj.getJSONObject("payload");
                                                if(payload.has("success")){
                                                    JSONObject obj_success=payload.getJSONObject("success");
                                                    if(obj_success.has("message")){
                                                        final String message=obj_success.getString("message");

                                                        Settings.activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();

                                                            }
                                                        });

                                                    }
                                                }
                                            }else if(obj.has("error")){
                                                JSONObject error=obj.getJSONObject("error");
                                                if(error.has("message")){
                                                    final String message=error.getString("message");

                                                    Settings.activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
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
        // There is no confirmation dialog here; the first tap sends the request.
        refHolder.btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles the response with the same JSON shapes as block, and a success message
                // removes the post from this list.
                PostClass.PostData("posts/"+placePosts.get(position).getId()+"/favorite",null,new PostClass.OnDataLoaded() {
                    @Override
                    public void onDataLoad(Boolean success, String data) {
                        if(success){
                            try{
                                JSONObject obj=new JSONObject(data);
                                if(obj.has("payload")){
                                    JSONObject payload=obj.getJSONObject("payload");
                                    if(payload.has("success")){
                                        JSONObject obj_success=payload.getJSONObject("success");
                                        if(obj_success.has("message")){
                                            final String message=obj_success.getString("message");

                                            Settings.activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Removes the post by object rather than by the
                                                    // captured position, so the right post is found even
                                                    // after other rows were removed.
                                                    placePosts.remove(row);
                                                    notifyDataSetChanged();
                                                    Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }else if(obj.has("error")){
                                    JSONObject error=obj.getJSONObject("error");
                                    if(error.has("message")){
                                        final String message=error.getString("message");
                                        Settings.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        // Like flow: the dialog shows one entry per Settings.likeTypes item, in the same order,
        // followed by a cancel entry.
        refHolder.btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list=new ArrayList<>();
                for(int i=0;i<Settings.likeTypes.size();i++){
                    list.add(Settings.likeTypes.get(i).getType());
                }
                list.add(Settings.activity.getString(R.string.d_center_vazgec));
                MyDialogCenter dialog=new MyDialogCenter(Settings.activity, R.style.MyDialogCenter,Settings.activity.getString(R.string.d_center_like_message), list, new MyDialogCenter.OnActionButtonListener() {
                    @Override
                    public void onClickList(int pos) {
                        // The last entry is the cancel option
                        if(pos!=list.size()-1){
                            // Because the dialog order matches likeTypes, pos indexes likeTypes
                            // directly. With 3 types, pos 0 to 2 send a like and pos 3 cancels.
                            postLike(String.valueOf(placePosts.get(position).getId()),String.valueOf(Settings.likeTypes.get(pos).getId()),position,pos);

                        }
                    }

                    @Override
                    public void onClickListWithEdit(int position, String text) {

                    }
                });

                dialog.show();

            }
        });
        // The post's entry, photo, time, comment count, place name and id are set on F_Comment
        // before the transaction commits, and Back returns to this list.
        refHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F_Comment f = new F_Comment();
                f.entry=placePosts.get(position).getEntry();
                f.photo=placePosts.get(position).getPhoto();
                f.time=placePosts.get(position).getPosted_at();
                f.comment_count=placePosts.get(position).getComment_count();
                f.place=placePosts.get(position).getPlace().getName();
                f.id=placePosts.get(position).getId();
                Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f).addToBackStack(null).commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        return placePosts.size();
    }

    /**
     * Sends like_type_id to posts/{id}/like and, on success, adds the like type's add_likes to the
     * post's like count, which is stored as a string. like_type_pos must be a valid index into
     * Settings.likeTypes, because it selects the increment.
     */
    private void postLike(final String id, String like_type_id, final int position, final int like_type_pos){
        // The body starts with '&' and holds like_type_id followed by the id as passed through
        // PostClass.encodeString.
        String postdata="&like_type_id="+ PostClass.encodeString(like_type_id);
        // The post object is captured now, so the later update reaches this post even if the list
        // shifts before the response arrives.
        final ModelPlacePost.Data post=placePosts.get(position);
        PostClass.PostData("posts/"+id+"/like",postdata,new PostClass.OnDataLoaded() {
            @Override
            public void onDataLoad(Boolean success, String data) {
                if(success){
                    try{
                        JSONObject obj=new JSONObject(data);
                        if(obj.has("payload")){
                            final JSONObject payload=obj.getJSONObject("payload");
                            if(payload.has("success")){
                                JSONObject obj_success=payload.getJSONObject("success");
                                if(obj_success.has("message")){
                                    final String message=obj_success.getString("message");
                                    Settings.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The like count is parsed from its stored text and
                                            // written back as text: "12" with add_likes 3 becomes
                                            // "15".
                                            int prcount=Integer.parseInt(post.getLike_count());
                                            post.setLike_count(String.valueOf((prcount+Settings.likeTypes.get(like_type_pos).getAdd_likes())));
                                            // Only the liked post's row is rebound, wherever an
                                            // earlier removal moved it.
                                            notifyItemChanged(placePosts.indexOf(post));
                                            Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }else if(obj.has("error")){
                            JSONObject error=obj.getJSONObject("error");
                            if(error.has("message")){
                                final String message=error.getString("message");

                                Settings.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Settings.activity,message,Toast.LENGTH_SHORT).show();
                                        // An error whose message contains this phrase also opens
                                        // F_Produc in container_extra after the toast is shown.
                                        if(message.contains("yeterli krediniz yok")){
                                            Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra,new F_Produc()).addToBackStack("").commit();
                                        }
                                    }
                                });

                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Holds the five action buttons, the post and count text fields, the post photo, and the
     * fontroot layout whose background shows the post type's colour.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        ImageView btn_1,btn_2,btn_3,btn_4,btn_5;
        TextView text_post;
        TextView text_posted_at;
        TextView text_comment_count;
        TextView text_like_count;
        ImageView image_post;
        LinearLayout r_fontroot;
        public ViewHolder(View itemView) {
            super(itemView);
            btn_1=(ImageView)itemView.findViewById(R.id.btn_1);
            btn_2=(ImageView)itemView.findViewById(R.id.btn_2);
            btn_3=(ImageView)itemView.findViewById(R.id.btn_3);
            btn_4=(ImageView)itemView.findViewById(R.id.btn_4);
            btn_5=(ImageView)itemView.findViewById(R.id.btn_5);
            text_post=(TextView) itemView.findViewById(R.id.text_post);
            text_posted_at=(TextView) itemView.findViewById(R.id.text_posted_at);
            text_comment_count=(TextView) itemView.findViewById(R.id.text_comment_count);
            text_like_count=(TextView) itemView.findViewById(R.id.text_like_count);
            image_post=(ImageView)itemView.findViewById(R.id.image_post);
            r_fontroot=(LinearLayout) itemView.findViewById(R.id.fontroot);

        }
    }

}
