/*
 * Binds a list of products into rows of f_product_item, each showing the product's name and price
 * text in the Ubuntu regular font. The adapter holds the caller's list, so the list's size sets
 * the row count and each position indexes it directly. Each row's click listener keeps that row's
 * product and stores a new InAppOdeme, built from the product's store identifier and id, in the
 * shared Settings.inappodeme.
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
import com.renveza.renveza.models.ModelProduct;
import com.renveza.renveza.pays.InAppOdeme;
import com.renveza.renveza.utils.Settings;

import java.util.List;

/**
 * The in-app products. A tap starts the purchase of that product; MainActivity hands the billing
 * results on to the InAppOdeme kept in Settings.inappodeme.
 */
public class A_F_Product extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ModelProduct> products;

    public A_F_Product(List<ModelProduct> products) {
        this.products = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(Settings.activity).inflate(R.layout.f_product_item, parent, false);
        // The font is loaded from assets each time a row view is created, then set on each
        // TextView under the row's fontroot by FontsText.
        Typeface font = Typeface.createFromAsset(Settings.activity.getAssets(), "fonts/Ubuntu-Regular.ttf");
        FontsText.setFontToAllChilds((ViewGroup) view.findViewById(R.id.fontroot), font);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder refHolder = (ViewHolder) holder;
        // The product is final so the click listener below can still use it after this method
        // returns.
        final ModelProduct row = products.get(position);
        refHolder.text_title.setText(row.getName());
        refHolder.text_price.setText(row.getPrice());
        refHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces any InAppOdeme stored before, and the numeric id is passed as
                // text, so id 7 becomes "7".
                Settings.inappodeme = new InAppOdeme(row.getStore_identifier(), String.valueOf(row.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_title, text_price;

        public ViewHolder(View itemView) {
            super(itemView);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_price = (TextView) itemView.findViewById(R.id.text_price);
        }
    }
}
