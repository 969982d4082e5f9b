/*
 * Builds the rows of a photo detail list: row 0 shows the photo post, and each later row shows one
 * comment. getView sends position 0 to initWriting and maps position n to comment n-1, so the list
 * has one more row than there are comments. User actions such as opening a profile, deleting a
 * comment, recommending, sending a gift or opening the image are passed to the
 * OnPhotoDetailComListener given to the constructor. Recommend is the one action that also sends a
 * request itself, through the application's web helper, and updates the shown count when it
 * succeeds. Building rows near the end of the comment list also tells the listener to load more
 * comments.
 */
package com.valtarex.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.PhotodetailComInfo;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.network.Net;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class PhotodetailComAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotodetailComInfo> m_arrCommentInfo;
    private PhotodetailComInfo m_WritingInfo;
	LayoutInflater inflater;
	private ApplicationSetting m_app=null;
	private ImageLoader m_volleyImageLoader=null;
	private OnPhotoDetailComListener m_OnReadListener;
	/**
	 * Row position at which getView sends an extra load request. It starts at 29 and grows by 30
	 * each time that request is sent.
	 */
	public int no=29;
    /**
     * Callbacks through which the host screen carries out the actions started from rows; the
     * adapter itself only decides which callback to call.
     */
    public interface OnPhotoDetailComListener {
        public void onPhotoDetailComImage_Click(String ImageUrl);
        public void onPhotoDetailComAdd();
        public void onPhotoDetailComDelComment_Click(int p_CommentNo, int p_UserId);
        public void onPhotoDetailComMoveProfile_Click(UserInfo p_UserInfo);
        public void onPhotoDetailComRecommend_Click(int p_WritingNo);
        public void onCommunityViewGift(UserInfo p_UserInfo);
	}

	/**
	 * The image loader and the current user both come from the ApplicationSetting application
	 * object, so the Context's application has to be that class. The comment list is kept by
	 * reference, so changes the caller makes to it show up after the adapter is notified.
	 */
	public PhotodetailComAdapter(Context p_context, PhotodetailComInfo p_WritingInfo, ArrayList<PhotodetailComInfo> p_arrCommentInfo, OnPhotoDetailComListener p_OnReadListener) {
		context = p_context;
		m_app=(ApplicationSetting)context.getApplicationContext();
		m_volleyImageLoader=m_app.getImageLoader();
		m_WritingInfo = p_WritingInfo;
		m_arrCommentInfo = p_arrCommentInfo;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_OnReadListener=p_OnReadListener;
	}

	/**
	 * One extra row for the post header, so an empty comment list still gives a count of 1.
	 */
	public int getCount() {
		return m_arrCommentInfo.size()+1;
	}

	/**
	 * Shifts by one to skip the header row; position 1 returns the first comment.
	 */
	public Object getItem(int position) {
		return m_arrCommentInfo.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused, so no view state carries
	 * over between rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        View w_viewRet = null;
        if (position==0) {
            w_viewRet = initWriting();
		} else {

			final PhotodetailComInfo w_CommentInfo = m_arrCommentInfo.get(position - 1);
            w_viewRet = inflater.inflate(R.layout.item_photodetail_comment, parent, false);
			
			LinearLayout comt_bg = (LinearLayout) w_viewRet.findViewById(R.id.comt_bg);
			CircleImageView imgUserImage = (CircleImageView) w_viewRet.findViewById(R.id.photodetailcomt_img_face);
			ImageView imgFlag = (ImageView) w_viewRet.findViewById(R.id.photodetailcomt_img_flag);
			TextView txtNickName = (TextView) w_viewRet.findViewById(R.id.photodetailcomt_txt_nickname);
			ImageView imgSex = (ImageView) w_viewRet.findViewById(R.id.photodetailcomt_img_sex);
			TextView txtAge = (TextView) w_viewRet.findViewById(R.id.photodetailcomt_txt_age);
			TextView txtRegTime = (TextView) w_viewRet.findViewById(R.id.photodetailcomt_txt_regtime);
			TextView txtComment = (TextView) w_viewRet.findViewById(R.id.photodetailcomt_txt_comment);
			ImageView btnProOrDel = (ImageView) w_viewRet.findViewById(R.id.photodetailcomt_btn_profile);
			ImageView btngift = (ImageView)w_viewRet.findViewById(R.id.photodetailcomt_gift);
			// The first comment row gets one background and the others get a second one. The check
			// below can still replace either of them.
			if (position == 1) {
				comt_bg.setBackgroundResource(R.drawable.msglayout_bg3);
			} else {
				comt_bg.setBackgroundResource(R.drawable.msglayout_bg2);
			}

			// Comment rows run from 1 to size, so this matches the last comment. With a single
			// comment, row 1 first gets msglayout_bg3 and then msglayout_bg4 here.
			if (m_arrCommentInfo.size() == position) {
				comt_bg.setBackgroundResource(R.drawable.msglayout_bg4);
			}

            // A null, empty or single-space URL counts as no photo, and a default face chosen by
            // sex is shown instead.
            if (w_CommentInfo.UserInfo.ImageUrl!=null && !" ".equals(w_CommentInfo.UserInfo.ImageUrl) && !w_CommentInfo.UserInfo.ImageUrl.isEmpty()) {
                Picasso.with(context)
                        .load(w_CommentInfo.UserInfo.ImageUrl)
                        .noFade()
                        .into(imgUserImage);
            } else {
                if(w_CommentInfo.UserInfo.Sex==1){
                    imgUserImage.setImageResource(R.drawable.user_face_f);
                }else{
                    imgUserImage.setImageResource(R.drawable.user_face_m);
                }
            }
			// The flag code is used as a drawable resource name. getIdentifier returns 0 when no
			// drawable has that name.
			int flagCode = context.getResources().getIdentifier(w_CommentInfo.UserInfo.FlagCode, "drawable", context.getPackageName());
			imgFlag.setImageResource(flagCode);
			txtNickName.setText(w_CommentInfo.UserInfo.NickName);
			
			// A comment that contains the gift marker shows only the text before the marker and
			// makes the gift icon visible. For example, "Hi####gift..." shows "Hi".
			if(w_CommentInfo.Comment.contains("####gift"))
    		{
    			String[] arr =w_CommentInfo.Comment.split("####gift");
    			btngift.setVisibility(View.VISIBLE);
        		txtComment.setText(arr[0]);
    		} else {
    			btngift.setVisibility(View.GONE);
    			txtComment.setText(w_CommentInfo.Comment);
    		}
			
			txtRegTime.setText(w_CommentInfo.Time);
        
			if (w_CommentInfo.UserInfo.Sex == 1) {
                imgSex.setImageResource(R.drawable.msg_img_f);
                txtAge.setTextColor(context.getResources().getColor(R.color.main_sex_f));
            } else {
                imgSex.setImageResource(R.drawable.msg_img_m);
                txtAge.setTextColor(context.getResources().getColor(R.color.main_sex_m));
            }
            // Age is the current calendar year minus the stored value, so UserInfo.Age holds a
            // birth year, not an age.
            final Calendar calendar = Calendar.getInstance();
            final int w_thisYear = calendar.get(Calendar.YEAR);
            txtAge.setText(String.valueOf(w_thisYear - w_CommentInfo.UserInfo.Age));

			// The checks run in order and the first match sets the icon. The post author sees
			// delete on every comment; other users see delete on their own comments, the author's
			// marker on the author's comments, and the plain profile icon on the rest.
			if (m_WritingInfo.UserId == m_app.getMe().UserId) {
				btnProOrDel.setImageResource(R.drawable.profile_wr_btn_del);	// 글쓴이와 현재 접속자와 같을때 -> 삭제
			} else if (w_CommentInfo.UserInfo.UserId== m_app.getMe().UserId) {
				btnProOrDel.setImageResource(R.drawable.profile_wr_btn_del);	// 자신의 댓글 삭제
			} else if (w_CommentInfo.UserInfo.UserId==m_WritingInfo.UserId) {
				btnProOrDel.setImageResource(R.drawable.profile_wr_btn_pfthis);	// 글쓴이의 댓글
			} else {
				btnProOrDel.setImageResource(R.drawable.profile_wr_btn_pf);	// 프로필 보기
			}
			// Tapping the avatar opens the commenter's profile, except on comments written by the
			// post author, where nothing happens.
			imgUserImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (w_CommentInfo.UserInfo.UserId!=m_WritingInfo.UserId) {
						m_OnReadListener.onPhotoDetailComMoveProfile_Click(w_CommentInfo.UserInfo);
					}
				}
			});
			btnProOrDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As in the icon choice above, the post author deletes any comment.
					if (m_WritingInfo.UserId == m_app.getMe().UserId) {
						m_OnReadListener.onPhotoDetailComDelComment_Click(w_CommentInfo.No, w_CommentInfo.UserInfo.UserId);
					} else {
						// The same order as the icon choice applies here: a comment that shows the
						// author's-comment icon gets no action on tap.
						if (m_app.getMe().UserId == w_CommentInfo.UserInfo.UserId) {
							m_OnReadListener.onPhotoDetailComDelComment_Click(w_CommentInfo.No, w_CommentInfo.UserInfo.UserId);
						} else {
							if (w_CommentInfo.UserInfo.UserId!=m_WritingInfo.UserId) {
								m_OnReadListener.onPhotoDetailComMoveProfile_Click(w_CommentInfo.UserInfo);
							}
						}
					}
				}
			});
		}

		// This runs for every position, including the header. When the row at position size-1 is
		// built, which is one row before the last comment, the listener is asked for more
		// comments. With one comment, that happens while the header row is built.
		if (m_arrCommentInfo.size()-1==position) {
            m_OnReadListener.onPhotoDetailComAdd();
		}

		// When that same position also equals no, the listener is called a second time and no
		// moves on by 30. For example, with 30 comments, row 29 calls it twice and no becomes 59.
		if(m_arrCommentInfo.size()-1==position && position==no)
		{
            m_OnReadListener.onPhotoDetailComAdd();
			no+=30;
		}
        return w_viewRet;
	}

    /**
     * Builds the post header from m_WritingInfo each time row 0 is requested and returns it. It is
     * inflated with no parent.
     */
    private View initWriting() {
        final View w_view = inflater.inflate(R.layout.item_photodetail_view, null, false);
        final CircleImageView topimgUserImage = (CircleImageView) w_view.findViewById(R.id.photodetailmain_img_face);
        final ImageView imgFlag = (ImageView) w_view.findViewById(R.id.photodetailmain_img_flag);
        final TextView txtNickName = (TextView) w_view.findViewById(R.id.photodetailmain_txt_nickname);
        final ImageView imgSex = (ImageView) w_view.findViewById(R.id.photodetailmain_img_sex);
        final TextView txtAge = (TextView) w_view.findViewById(R.id.photodetailmain_txt_age);
        final TextView txthits = (TextView) w_view.findViewById(R.id.photodetailmain_txt_hits);
        final TextView txttitle = (TextView) w_view.findViewById(R.id.photodetailmain_txt_title);
        final TextView txtcategory = (TextView) w_view.findViewById(R.id.photodetailmain_txt_category);
        txthits.setText(m_WritingInfo.Hits);
        txttitle.setText(m_WritingInfo.Title);
        txtcategory.setText(m_WritingInfo.Category);

        if (m_WritingInfo.UserImageUrl!=null && !" ".equals(m_WritingInfo.UserImageUrl) && !m_WritingInfo.UserImageUrl.isEmpty()) {
            Picasso.with(context)
                    .load(m_WritingInfo.UserImageUrl)
                    .noFade()
                    .into(topimgUserImage);
        } else {
            if(m_WritingInfo.UserSex==1){
                topimgUserImage.setImageResource(R.drawable.user_face_f);
            }else{
                topimgUserImage.setImageResource(R.drawable.user_face_m);
            }
        }
        // The first two characters of Userflag name the flag drawable, so Userflag has to be at
        // least two characters long.
        int flagCode = w_view.getContext().getResources().getIdentifier(m_WritingInfo.Userflag.substring(0,2), "drawable", w_view.getContext().getPackageName());
        imgFlag.setImageResource(flagCode);
        txtNickName.setText(m_WritingInfo.UserNickName);

        // The header treats UserSex 0 as male and any other value as female, while comment rows
        // treat 1 as female and any other value as male. Colors here come from string resources
        // parsed by Color.parseColor.
        String w_sexTxtColor;
        if (m_WritingInfo.UserSex == 0){
            imgSex.setImageResource(R.drawable.msg_img_m);
            w_sexTxtColor = w_view.getContext().getString(R.string.txtcolor_sex_m);
        } else {
            imgSex.setImageResource(R.drawable.msg_img_f);
            w_sexTxtColor = w_view.getContext().getString(R.string.txtcolor_sex_f);
        }
        txtAge.setTextColor(Color.parseColor(w_sexTxtColor));

        final Calendar calendar = Calendar.getInstance();
        final int w_thisYear = calendar.get(Calendar.YEAR);
        txtAge.setText(String.valueOf(w_thisYear - m_WritingInfo.Userage));

        // Builds a UserInfo from the packed Userflag string: characters 0-1 give the flag code,
        // character 2 is parsed as the video state digit, and the rest is the motto. For example,
        // "kr1hi" gives flag "kr", video state 1 and motto "hi". VipLevel is always 0 here.
        topimgUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userprofile=new UserInfo();
                userprofile.UserId=m_WritingInfo.UserId;
                userprofile.ImageUrl=m_WritingInfo.UserImageUrl;
                userprofile.NickName=m_WritingInfo.UserNickName;
                userprofile.Age=m_WritingInfo.Userage;
                userprofile.VideoState=Integer.parseInt(m_WritingInfo.Userflag.substring(2, 3));
                userprofile.VipLevel=0;
                userprofile.FlagCode=m_WritingInfo.Userflag.substring(0, 2);
                userprofile.Sex=m_WritingInfo.UserSex;
                userprofile.Motto=m_WritingInfo.Userflag.substring(3);
                m_OnReadListener.onPhotoDetailComMoveProfile_Click(userprofile);
            }
        });

        final NetworkImageView imgPhoto = (NetworkImageView) w_view.findViewById(R.id.photodetail_view_img);
        final TextView txtContent = (TextView) w_view.findViewById(R.id.photodetail_view_content);
        final TextView txtTime = (TextView) w_view.findViewById(R.id.photodetail_view_time);
        final TextView txtRecommend = (TextView) w_view.findViewById(R.id.photodetail_view_recom);
        final LinearLayout ll_btn_Commend = (LinearLayout) w_view.findViewById(R.id.photodetail_view_btn_commend);
        final LinearLayout ll_btn_Gift = (LinearLayout) w_view.findViewById(R.id.photodetail_read_btn_gift);
        // An empty or single-space URL hides the photo view. Any other value is loaded through
        // Volley's ImageLoader.
        if (m_WritingInfo.ImageUrl.isEmpty() || " ".equals(m_WritingInfo.ImageUrl)) {
            imgPhoto.setVisibility(View.GONE);
        } else {
            imgPhoto.setImageUrl(m_WritingInfo.ImageUrl, m_volleyImageLoader);
            imgPhoto.setVisibility(View.VISIBLE);
        }

        if (m_WritingInfo.Content.isEmpty() || " ".equals(m_WritingInfo.Content)) {
            txtContent.setVisibility(View.GONE);
        } else {
            txtContent.setVisibility(View.VISIBLE);
            txtContent.setText(m_WritingInfo.Content);
        }

        txtTime.setText(m_WritingInfo.Time);
        txtRecommend.setText(Integer.toString(m_WritingInfo.Recomcnt));

        // Recommend and gift are shown only when the viewer is not the post author.
        if (m_app.getMe().UserId!= m_WritingInfo.UserId) {
            ll_btn_Commend.setVisibility(View.VISIBLE);
            ll_btn_Gift.setVisibility(View.VISIBLE);
        } else {
            ll_btn_Commend.setVisibility(View.GONE);
            ll_btn_Gift.setVisibility(View.GONE);
        }

        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_OnReadListener!=null) {
                    m_OnReadListener.onPhotoDetailComImage_Click(m_WritingInfo.ImageUrl);
                }
            }
        });

        ll_btn_Commend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, and then the request is sent here, so the host
                // screen should not send it again.
                m_OnReadListener.onPhotoDetailComRecommend_Click(m_WritingInfo.No);
                
                // On success only the local count goes up by one and the text is refreshed; the
                // count is not read back from the server.
                m_app.getWeb().recommendPhoto(context, m_app.getMe().UserId, m_WritingInfo.No, new Net.OnResponseListener()
                {
    				@Override
    				public void onSuccess(Net.ResponseResult p_result)
    				{
    					m_WritingInfo.Recomcnt = m_WritingInfo.Recomcnt+1;
    					txtRecommend.setText(Integer.toString(m_WritingInfo.Recomcnt));
    					
    				}
    				@Override
    				public void onFailure(int p_ErrCode, String p_strErrorMsg)
    				{
    					
    					// The server error message is used as the name of a string resource, and
    					// its localized text is shown. For example, a message "err_x" shows
    					// R.string.err_x.
    					int serverErrCode = context.getResources().getIdentifier(p_strErrorMsg, "string", context.getPackageName());
    					Toast.makeText(context, context.getString(serverErrCode) , Toast.LENGTH_LONG).show();
    				}
    			});
            }
        });

        // Builds the same UserInfo from Userflag as the avatar click does, and passes it to the
        // gift callback.
        ll_btn_Gift.setOnClickListener(new View.OnClickListener() {
	    	@Override
	        public void onClick(View v)
	    	{
				UserInfo userprofile=new UserInfo();
				userprofile.UserId=m_WritingInfo.UserId;
	    		userprofile.ImageUrl=m_WritingInfo.UserImageUrl;
	    		userprofile.NickName=m_WritingInfo.UserNickName;
	    		userprofile.Age=m_WritingInfo.Userage;
	    		userprofile.VideoState=Integer.parseInt(m_WritingInfo.Userflag.substring(2, 3));
	    		userprofile.VipLevel=0;
	    		userprofile.FlagCode=m_WritingInfo.Userflag.substring(0, 2);
	    		userprofile.Sex=m_WritingInfo.UserSex;
	    		userprofile.Motto=m_WritingInfo.Userflag.substring(3);
	    		m_OnReadListener.onCommunityViewGift(userprofile);
	    	}
	    });
        return w_view;
    }

	// 카테고리 구분
	private String checkCategory(int p_Category) {
		// Any value outside 1 to 9 falls through to default and keeps category_01.
		String w_Category = context.getString(R.string.category_01);
		switch (p_Category) {
			case 1:
				w_Category = context.getString(R.string.category_01);
				break;
			case 2:
				w_Category = context.getString(R.string.category_02);
				break;
			case 3:
				w_Category = context.getString(R.string.category_03);
				break;
			case 4:
				w_Category = context.getString(R.string.category_04);
				break;
			case 5:
				w_Category = context.getString(R.string.category_05);
				break;
			case 6:
				w_Category = context.getString(R.string.category_06);
				break;
			case 7:
				w_Category = context.getString(R.string.category_07);
				break;
			case 8:
				w_Category = context.getString(R.string.category_08);
				break;
			case 9:
				w_Category = context.getString(R.string.category_09);
				break;

			default:

				break;
		}
		return w_Category;
	}

}
