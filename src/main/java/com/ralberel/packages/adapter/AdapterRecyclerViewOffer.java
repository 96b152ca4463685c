/*
 * Shows a list of OfferItem entries as cards, each with a thumbnail loaded through the shared
 * ImageLoader, a name and a rating. Each bind builds one click listener and attaches it to both
 * the card and its button, so tapping either opens the offer. Download URLs containing
 * "play.google.com" open in the store app by package name, with the store web page as a fallback.
 * Other URLs are passed through Helper.onVerificationUrl and opened with ACTION_VIEW.
 */
package com.ralberel.packages.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralberel.packages.R;
import com.ralberel.packages.items.OfferItem;
import com.ralberel.packages.util.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdapterRecyclerViewOffer
        extends RecyclerView.Adapter<AdapterRecyclerViewOffer.ViewHolder> {
    public static final String TAG = "AdapterRecyclerView";
    /**
     * Stored as passed in, not copied. Its size and order set the item count and positions, so
     * changes to it reach the screen only after a notify call on this adapter.
     */
    private List<OfferItem> values;
    /**
     * Used by the click listeners to start the view activities.
     */
    private Context context;

    /**
     * Looks up the card's five child views once per inflated layout, so each bind only sets their
     * contents. An id missing from card_type_ten_native leaves its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        private ImageView imageViewThumbl;
        private RatingBar ratingBar;
        private CardView cardView;
        private Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            imageViewThumbl = itemView.findViewById(R.id.imageViewThumbl);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            cardView = itemView.findViewById(R.id.cardView);
            button = itemView.findViewById(R.id.button);


        }

    }

    public AdapterRecyclerViewOffer(Context context,List<OfferItem> values) {
        this.context = context;
        this.values = values;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterRecyclerViewOffer.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_type_ten_native, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AdapterRecyclerViewOffer.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final OfferItem offerItem = values.get(position);
        Log.d(TAG, "onBindViewHolder: "+offerItem.getDownloadUrl());

        // Every field is set on each bind because holders are recycled; a field left unset would
        // still show the previous item's data.
        ImageLoader.getInstance().displayImage(offerItem.getThumbUrl(), holder.imageViewThumbl);
        holder.textViewTitle.setText(offerItem.getName());
        holder.ratingBar.setRating(offerItem.getRating());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pkgname = offerItem.getDownloadUrl().substring(offerItem.getDownloadUrl().lastIndexOf('=')+1);
                if (offerItem.getDownloadUrl().contains("play.google.com")) {
                    try {
                        // play market available
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgname)));
                    } catch (ActivityNotFoundException e) {
                        // not available
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgname)));
                    }
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.onVerificationUrl(offerItem.getDownloadUrl()))));

                }

            }
        };
          // One listener serves both the card and the button, so either tap leads to the same
          // target.
          holder.cardView.setOnClickListener(clickListener);
          holder.button.setOnClickListener(clickListener);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);



    }
}
