package com.valtarex.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;

import java.util.List;

/**
 * The photo board's cells. Each cell's text views also carry the values PhotoHolders hands to the
 * detail screen, so every one of them is bound here.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoHolders> {

    private List<ItemPhoto> itemList;
    private Context context;
    private ImageLoader m_volleyImageLoader;

    public PhotoAdapter(Context context, List<ItemPhoto> itemList) {
        this.itemList = itemList;
        this.context = context;
        m_volleyImageLoader = ((ApplicationSetting) context.getApplicationContext()).getImageLoader();
    }

    @Override
    public PhotoHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's (the activity's) context, not the application context given
        // to the constructor: PhotoHolders starts the detail screen from the cell's context without
        // FLAG_ACTIVITY_NEW_TASK.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(PhotoHolders holder, int position) {
        ItemPhoto w_item = itemList.get(position);

        holder.imgUserImage.setImageUrl(w_item.getContentImage(), m_volleyImageLoader);
        holder.content.setText(w_item.getContent());
        holder.time.setText(w_item.getTime());
        holder.hits.setText(String.valueOf(w_item.getHits()));
        // A whole number set as a String: PhotoHolders reads it back with
        // Integer.parseInt((String) getText()).
        holder.photostatus.setText(w_item.getStatus());
        holder.photoid.setText(w_item.getPhotoid());
        holder.userid.setText(w_item.getUserid());
        holder.usernickname.setText(w_item.getUsernickname());
        holder.usersex.setText(w_item.getUsersex());
        holder.userage.setText(w_item.getUserage());
        holder.userimage.setText(w_item.getUserimage());
        holder.userflag.setText(w_item.getUserflagcode());
        holder.photo_item_gv_category.setText(String.valueOf(w_item.getCategory()));
        holder.photo_item_gv_title.setText(w_item.getTitle());
        holder.photo_item_gv_title_v.setText(w_item.getTitle());
        holder.photo_item_gv_nicname.setText(w_item.getUsernickname());
        holder.photo_item_gv_nicname_v.setText(w_item.getUsernickname());
        holder.photo_item_gv_recoment.setText(w_item.getRecomCnt());
        holder.photo_item_gv_comment_cnt.setText(String.valueOf(w_item.getComments()));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
