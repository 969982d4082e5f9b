/*
 * Holds the views of one photo grid item and, on a tap, opens the photo detail screen using the
 * values those views currently show. The constructor looks up every child view once and makes the
 * whole item clickable. When the item is tapped, onClick reads the status text first: two status
 * codes only show a message, and any other code copies the item's texts and image URL into an
 * Intent for PhotoDetailViewActivity. The text views therefore serve both as display and as the
 * only data source for that Intent.
 */
package com.valtarex.chat.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.R;
import com.valtarex.chat.ui.PhotoDetailViewActivity;

import java.util.List;

/**
 * The holder is its own click listener, so taps are handled here and not by the adapter that
 * creates it.
 */
class PhotoHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView imagecover;
    public TextView recomcnt;
    public TextView photostatus;
    public RelativeLayout list_photo;
    public NetworkImageView imgUserImage;
    public ImageView imgUserImage_v;
    public TextView content;
    public TextView time;
    public TextView hits;
    /**
     * The fields from photoid to userflag are not used for layout here; onClick reads them back,
     * so the code that binds this holder has to fill them before the item can be tapped.
     */
    public TextView photoid;
    public TextView userid;
    public TextView usernickname;
    public TextView usersex;
    public TextView userage;
    public TextView userimage;
    public TextView userflag;
    public TextView photo_item_gv_category;
    public TextView photo_item_gv_title;
    public TextView photo_item_gv_title_v;
    public TextView photo_item_gv_nicname;
    public TextView photo_item_gv_nicname_v;
    public TextView photo_item_gv_recoment;
    public TextView photo_item_gv_comment_cnt;
    public TextView photo_item_gv_img_time;

    private List<ItemPhoto> itemList;

    public PhotoHolders(View v) {
        super(v);
        // The listener is set on the root item view, so a tap anywhere in the item reaches
        // onClick.
        v.setOnClickListener(this);
        list_photo = (RelativeLayout) v.findViewById(R.id.list_photo);

        imgUserImage = (NetworkImageView) v.findViewById(R.id.photo_gv_img_face);
        imgUserImage_v = (ImageView) v.findViewById(R.id.photo_gv_img_face_v);
        content = (TextView) v.findViewById(R.id.photo_item_gv_img_content);
        time = (TextView) v.findViewById(R.id.photo_item_gv_img_time);
        hits = (TextView) v.findViewById(R.id.photo_item_gv_img_hits);
        photostatus = (TextView) v.findViewById(R.id.photo_item_gv_img_status);
        photoid = (TextView) v.findViewById(R.id.photo_item_gv_img_photoid);
        userid = (TextView) v.findViewById(R.id.photo_item_gv_img_userid);
        usernickname = (TextView) v.findViewById(R.id.photo_item_gv_img_usernickname);
        usersex = (TextView) v.findViewById(R.id.photo_item_gv_img_usersex);
        userage = (TextView) v.findViewById(R.id.photo_item_gv_img_userage);
        userimage = (TextView) v.findViewById(R.id.photo_item_gv_img_userimage);
        userflag = (TextView) v.findViewById(R.id.photo_item_gv_img_userflag);
        photo_item_gv_category = (TextView) v.findViewById(R.id.photo_item_gv_category);
        photo_item_gv_title = (TextView) v.findViewById(R.id.photo_item_gv_title);
        photo_item_gv_title_v = (TextView) v.findViewById(R.id.photo_item_gv_title_v);
        photo_item_gv_nicname = (TextView) v.findViewById(R.id.photo_item_gv_nicname);
        photo_item_gv_nicname_v = (TextView) v.findViewById(R.id.photo_item_gv_nicname_v);
        photo_item_gv_recoment = (TextView) v.findViewById(R.id.photo_item_gv_recoment);
        photo_item_gv_comment_cnt = (TextView) v.findViewById(R.id.photo_item_gv_comment_cnt);
        // This looks up the same id as the time field above, so time and photo_item_gv_img_time
        // refer to the same TextView.
        photo_item_gv_img_time = (TextView) v.findViewById(R.id.photo_item_gv_img_time);

    }

    @Override
    public void onClick(View view) {

        // The status text is parsed on every tap, so it has to hold plain digits; status 8 shows
        // the pending-approval message and nothing opens.
        if (Integer.parseInt((String) photostatus.getText())== 8)
        {
            Toast.makeText(view.getContext(), R.string.photo_photo_approval, Toast.LENGTH_SHORT).show();
        }
        else if (Integer.parseInt((String) photostatus.getText())== 9)
        {
            // Status 9 also stops here with a message and opens no detail screen.
            Toast.makeText(view.getContext(), "등록된 사진이 없습니다.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Debug log of the values about to be sent, under the tag "teg".
            Log.d("teg",
                    "content : "+content.getText()
                            +" userid : "+ userid.getText()
                            +" time : "+ time.getText()
                            +" recomcnt : "+ photo_item_gv_recoment.getText().toString()
                            +" image : "+imgUserImage.getImageURL()
                            +" usernicikname : "+  usernickname.getText()
                            +" usersex : "+  usersex.getText()
                            +" userage : "+  userage.getText()
                            +" userimage : "+  userimage.getText()
                            +" userflag : "+  userflag.getText()
                            +"hit"+hits.getText()
            );

            // Each extra key has to match what PhotoDetailViewActivity reads. Most values go in as
            // the CharSequence returned by getText, recomcnt goes in as a String, and image is the
            // URL last given to the NetworkImageView.
            Intent intent = new Intent(view.getContext(), PhotoDetailViewActivity.class);
            intent.putExtra("photoid", photoid.getText());
            intent.putExtra("content", content.getText());
            intent.putExtra("time", time.getText());
            intent.putExtra("recomcnt", photo_item_gv_recoment.getText().toString());
            intent.putExtra("image", imgUserImage.getImageURL());
            intent.putExtra("userid", userid.getText());
            intent.putExtra("usernickname", usernickname.getText());
            intent.putExtra("usersex", usersex.getText());
            intent.putExtra("userage", userage.getText());
            intent.putExtra("userimage", userimage.getText());
            intent.putExtra("userflag", userflag.getText());
            intent.putExtra("category",photo_item_gv_category.getText());
            intent.putExtra("title",photo_item_gv_title.getText());
            intent.putExtra("hits",hits.getText());
            view.getContext().startActivity(intent);
        }
    }

}
