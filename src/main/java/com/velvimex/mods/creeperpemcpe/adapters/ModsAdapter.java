/*
 * Binds a list of modes items to data_get_list rows: each bind sets the title, rebuilds one
 * data_ratings view per rating point and starts an asynchronous Firebase Storage lookup that turns
 * the thumbnail path into a download URL for Glide. Row clicks go, with their bind-time position,
 * to the OnItemClickListener given through setOnItemClickListener. filter searches
 * Share.temp_main_category_list_data rather than the current items and swaps its result in through
 * noti, so each filter starts again from that shared list.
 */
package com.velvimex.mods.creeperpemcpe.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.velvimex.mods.creeperpemcpe.OnItemClickListener;
import com.velvimex.mods.creeperpemcpe.R;
import com.velvimex.mods.creeperpemcpe.Share;
import com.velvimex.mods.creeperpemcpe.model.modes;

import java.util.ArrayList;
import java.util.List;

public class ModsAdapter extends RecyclerView.Adapter<ModsAdapter.ViewHolder> {

    /**
     * Current rows. noti replaces the whole list, so after a filter this refers to the filtered
     * list, not the list passed to the constructor.
     */
    private List<modes> items;
    Context m_context;

    /**
     * The list is kept by reference, not copied; changes made to it elsewhere only show after a
     * notify call.
     */
    public ModsAdapter(Activity m_context, List<modes> itemsList) {
        super();
        this.m_context = m_context;
        this.items = itemsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.data_get_list, parent, false);
        return new ViewHolder(view);
    }

    public interface OnClickItem {
        void onClicked(String ids);
    }

    OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final modes item = items.get(position);
        Log.e("URL", "onBindViewHolder: "+item.getThumbnail() );
        // The thumbnail URL is resolved per bind and loaded when it arrives, only if the holder
        // still shows this item; a recycled holder gets no image from an earlier bind.
        holder.itemView.setTag(item);
        FirebaseStorage.getInstance().getReference().child(item.getThumbnail()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downurl) {
                Log.e("DOWNLOADURL", "onSuccess: "+downurl);
                if (holder.itemView.getTag() == item) {
                    Glide.with(m_context).load(downurl).into(holder.postImageView);
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.e("FAILUREEXCEPTION", "onFailure: "+exception.getLocalizedMessage());
                Log.e("FAILUREEXCEPTION", "onFailure: "+exception.getMessage());


            }
        });
        holder.titleView.setText(item.getTitle());
        holder.blueAreaText.getResources().getString(R.string.tag_1_name);
        holder.redAreaText.getResources().getString(R.string.tag_2_name);

        setRating(holder, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was captured when this row was bound, so it indexes the items list
                // as it stood at that bind.
                onItemClickListener.onItemClickLister(view,position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView postImageView;
        TextView titleView;
        ViewGroup dataGetRatings;
        ImageView smallImageView;
        ImageView downloadImageView;
        TextView redAreaText;
        TextView blueAreaText;

        ViewHolder(View view) {
            super(view);
            postImageView = view.findViewById(R.id.postImageView);
            titleView = view.findViewById(R.id.titleView);
            dataGetRatings = view.findViewById(R.id.dataGetRatings);
            redAreaText = view.findViewById(R.id.dataTag1);
            blueAreaText = view.findViewById(R.id.dataTag2);
        }

    }

    /**
     * Draws the rating as repeated views: a rating of 3 removes the old children and then inflates
     * three data_ratings views. A rating of zero or less adds none, because the loop body never
     * runs.
     */
    private void setRating(ViewHolder holder, modes post) {
        int itemTotalRating = post.getRating();
        // Holders are recycled, so without this clear a row would keep the previous item's rating
        // views and add more on top of them.
        holder.dataGetRatings.removeAllViews();
        for (int iterateTotalRating = 0; iterateTotalRating < itemTotalRating; iterateTotalRating++) {
            LayoutInflater ratingLayoutInflater = LayoutInflater.from(holder.itemView.getContext());
            holder.dataGetRatings.addView(ratingLayoutInflater.inflate(R.layout.data_ratings, holder.dataGetRatings, false));
        }
    }

    /**
     * Matching is a case-insensitive substring test on the title: the query "cre" matches "Creeper
     * Mod" because "creeper mod" contains "cre". An empty query returns the whole shared list.
     */
    @SuppressLint("DefaultLocale")
    public ArrayList<modes> filter(String query) {
        Log.d("SUBDATA", "filter: ===>St " + query);
        ArrayList<modes> shows = new ArrayList<>();
        if (query.length() == 0) {
            shows.addAll(Share.temp_main_category_list_data);
        } else {
            for (modes data : Share.temp_main_category_list_data) {
                if (data.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    Log.d("ALLCHILD", "filter: " + data.getTitle());
                    shows.add(data);
                }
                Log.d("ALLCHILD", "filter:=======> " + data.getTitle().toLowerCase() + "////" + query.toLowerCase());
            }
        }
        Log.d("SUBDATA", "filter: " + shows.size());
        // The adapter shows the result at once, and the caller also gets the same list back.
        noti(shows);
        return shows;
    }

    /**
     * Replaces the row list by reference and redraws every row; notifyDataSetChanged gives no
     * per-item change animation.
     */
    public void noti(List<modes> list) {
        items = list;
        notifyDataSetChanged();
    }

}
