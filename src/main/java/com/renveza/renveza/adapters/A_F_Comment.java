/*
 * Shows a post followed by its comments in a RecyclerView, with each entry's getType() choosing
 * its layout: type 0 becomes the post header and type 1 a comment row. The header is not filled
 * from its list entry but from the public fields time, photo, entry and place, which the caller
 * sets. Comment rows read their posted-at time and text from the ModelComment at their position.
 * Every inflated row gets the Ubuntu font on all children of its fontroot view, and tapping the
 * header photo opens F_MediaDetay in container_extra on the back stack.
 */
package com.renveza.renveza.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.fragments.F_MediaDetay;
import com.renveza.renveza.models.ModelComment;
import com.renveza.renveza.utils.ScreenSize;
import com.renveza.renveza.utils.Settings;

import java.util.List;

public class A_F_Comment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is used as given. The entry with type 0 only marks where the header goes;
     * none of its own data is shown.
     */
    List<ModelComment> comments;
    /**
     * The header values are read on every bind of the header, so the caller must set them before
     * the RecyclerView first binds that row.
     */
    public String time;
    public String photo;
    public String entry;
    public String place;

    public A_F_Comment(List<ModelComment> comments) {
        this.comments=comments;
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 inflates f_comment_item2 with ViewHolderHeader, and type 1 inflates
        // f_comment_item with the plain ViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_comment_item2, parent, false);
            Typeface font = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, font);
            holder = new ViewHolderHeader(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_comment_item, parent, false);
            Typeface font = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, font);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolderHeader){
            ViewHolderHeader refHolder= (ViewHolderHeader) holder;

            refHolder.time.setText(time);
            refHolder.entry.setText(entry);
            // Subtracts one for the header entry, so a list of 6 entries shows a count of 5,
            // followed by the place name.
            refHolder.tum_yorum.setText("Tüm Yorumlar ("+(comments.size()-1)+") - "+place);
            if (photo != null) {
                // The first screen value sets the width and half of it sets the height, so a value
                // of 1080 gives a 1080×540 image.
                int[] screens = ScreenSize.getScreenResolution(Settings.activity);
                int width = screens[0];
                int height = screens[0] / 2;
                refHolder.image.getLayoutParams().width = width;
                refHolder.image.getLayoutParams().height = height;
                Glide.with(Settings.activity).load(photo).into(refHolder.image);
                refHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        F_MediaDetay f = new F_MediaDetay();
                        f.photo=photo;
                        f.entry=entry;
                        // Replacing container_extra and adding the transaction to the back stack
                        // lets Back return to this comment list.
                        Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra, f).addToBackStack(null).commit();
                    }
                });
            } else {
                refHolder.image.setVisibility(View.GONE);
            }
        }else if(holder instanceof ViewHolder){
            ViewHolder refHolder=(ViewHolder) holder;
            ModelComment row=comments.get(position);
            refHolder.time.setText(row.getPosted_at());
            refHolder.entry.setText(row.getEntry());
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder{
        TextView time;
        TextView entry;
        TextView tum_yorum;
        ImageView image;
        public ViewHolderHeader(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            entry = (TextView) itemView.findViewById(R.id.entry);
            tum_yorum=(TextView) itemView.findViewById(R.id.tum_yorum);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView entry;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            entry = (TextView) itemView.findViewById(R.id.entry);

        }
    }

}
