/*
 * Lists places in a RecyclerView, with each ModelPlace's getViewType() choosing the layout: 0
 * gives a tappable title row and 1 a scrolling announcement line. Tapping a place stores its
 * position in Settings.pos_place and opens F_Place for that place's id in container_extra on the
 * back stack. It then calls MainActivity.main.reklamgostertam(). Both layouts get the Ubuntu font
 * on every child of their fontroot view.
 */
package com.renveza.renveza.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renveza.renveza.R;
import com.renveza.renveza.fontsUtils.FontsText;
import com.renveza.renveza.fragments.F_Place;
import com.renveza.renveza.main.MainActivity;
import com.renveza.renveza.models.ModelPlace;
import com.renveza.renveza.utils.Settings;

import java.util.List;

public class A_F_Main extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list; the marquee entry sits in it next to the places, so getItemCount() counts
     * it too.
     */
    List<ModelPlace> places;

    public A_F_Main(List<ModelPlace> places) {
        this.places=places;
    }

    @Override
    public int getItemViewType(int position) {
        return places.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 inflates f_main_item with ViewHolder, and type 1 inflates f_main_item_marquee
        // with ViewHolderMarguee.
        if (viewType == 0) {
            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_main_item, parent, false);
            Typeface font = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, font);
            holder = new ViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_main_item_marquee, parent, false);
            Typeface font = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
            ViewGroup myMostParentLayout = (ViewGroup) view.findViewById(R.id.fontroot);
            FontsText.setFontToAllChilds(myMostParentLayout, font);
            holder = new ViewHolderMarguee(view);
        }
        return holder;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolder){
            ViewHolder refHolder=(ViewHolder)holder;
            final ModelPlace row=places.get(position);
            refHolder.text_title.setText(row.getName());
            refHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the position captured when the row was bound, before the fragment
                    // transaction starts.
                    Settings.pos_place=position;
                    F_Place f=new F_Place();
                    f.id=row.getId();
					// F_Place gets the place id before the commit, and adding to the back stack
					// lets Back return to this list.
					Settings.fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container_extra,f).addToBackStack(null).commit();
                    MainActivity.main.reklamgostertam();
                }
            });
			
        }else if(holder instanceof ViewHolderMarguee){
            ViewHolderMarguee refHolder= (ViewHolderMarguee) holder;
            // The text always comes from the entry at index 1, the first fetched place, whatever
            // position is bound; with no place fetched the line stays empty.
            refHolder.text_marquee.setText(places.size() > 1 ? places.get(1).getAnnouncement() : null);
            // A marquee TextView scrolls only while it is selected, so without this call the
            // announcement would not move.
            refHolder.text_marquee.setSelected(true);
        }

    }

    @Override
    public int getItemCount() {
        return places.size();
    }



    private class ViewHolderMarguee extends RecyclerView.ViewHolder{
        TextView text_marquee;
        public ViewHolderMarguee(View itemView) {

            super(itemView);
            text_marquee =(TextView) itemView.findViewById(R.id.text_marquee);
        }
    }
    private class ViewHolder extends RecyclerView.ViewHolder{
        TextView text_title;
        public ViewHolder(View itemView) {
            super(itemView);
            text_title=(TextView)itemView.findViewById(R.id.text_title);
        }
    }
}
