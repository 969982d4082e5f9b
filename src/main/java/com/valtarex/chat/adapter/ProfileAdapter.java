/*
 * Builds a profile screen as one list: position 0 is a header describing a single user, and each
 * later position shows one of that user's writings. The header is filled from the UserInfo, from
 * local database friend and block lookups, and from two asynchronous web requests (like count and
 * image list) that update the header's views when they return. Taps on rows and header buttons are
 * not handled here; each is forwarded to the OnProfileListener supplied by the host, which is also
 * asked for more writings through onProfileAdd. The like count is shared between the header and
 * onProfileLike_Reload through like_cnt and txtlike.
 */
package com.valtarex.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.data.WritingInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.PhotoHistoryActivity;
import com.valtarex.chat.util.Util;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileAdapter extends BaseAdapter {
	private Context context;

	private ApplicationSetting m_app = null;
	/**
	 * The user this adapter's profile shows.
	 */
	private UserInfo m_UserInfo = null;
	/**
	 * Writing i of this list is shown at adapter position i + 1, because position 0 is taken by
	 * the profile header.
	 */
	private ArrayList<WritingInfo> m_arrWritingInfo;
	
	private OnProfileListener m_OnProfileListener = null;
	
    private ImageLoader		m_volleyImageLoader = null;
    
    LayoutInflater inflater;

	private String version;
	/**
	 * Set by checkFriend from the local database; any value above zero is shown as "already a
	 * friend".
	 */
	private int isFriend = 0;
	/**
	 * Set by checkBlock; it decides whether the message and video buttons are hidden in the
	 * header.
	 */
	private boolean isBlock = false;
	/**
	 * Points at the like counter of the most recently built header, so the web callback and
	 * onProfileLike_Reload write into that view.
	 */
	TextView txtlike;
	/**
	 * Starts at 0 and holds the server's like count once getUserLike succeeds;
	 * onProfileLike_Reload adds to it locally.
	 */
	private int like_cnt;

	public ProfileAdapter(Context p_context, UserInfo p_UserInfo, ArrayList<WritingInfo> p_arrWritingInfo, 
			OnProfileListener p_OnProfileListener) {

		context = p_context;
		// The application object must be an ApplicationSetting, otherwise this cast throws
		// ClassCastException; the image loader, database, web client and current user all come
		// from it.
		m_app = (ApplicationSetting) p_context.getApplicationContext();
        m_volleyImageLoader = m_app.getImageLoader();	
        m_UserInfo = p_UserInfo;
		// The list is stored as given, not copied, so rows reflect later changes to it once the
		// host calls notifyDataSetChanged.
		m_arrWritingInfo = p_arrWritingInfo;

		inflater = (LayoutInflater)p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		m_OnProfileListener = p_OnProfileListener;

	}
	
	@Override
	public int getCount() {
		// One extra row for the header: with 5 writings the list has 6 positions, 0 to 5.
		return m_arrWritingInfo.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position is shifted by one to skip the header, so position 3 returns writing index 2.
		return m_arrWritingInfo.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int p_pos, View convertView, ViewGroup viewGroup) {
		View view = null;
		
		// convertView is not used; each call inflates a new header or row, so every header rebuild
		// also sends the two web requests again.
		if(p_pos == 0) {
			view = initProfile();
		} else {
			final WritingInfo w_WritingInfo = m_arrWritingInfo.get(p_pos-1);
			// Copies the profile owner's nickname into the shared WritingInfo, so listeners that
			// receive this object see it.
			w_WritingInfo.NickName = m_UserInfo.NickName;
			
			view = inflater.inflate(R.layout.item_profile_writing, viewGroup, false);
			
			LinearLayout llContent	= (LinearLayout)view.findViewById(R.id.profile_ll_content);
			
			NetworkImageView imgPhoto	= (NetworkImageView)view.findViewById(R.id.profile_wr_img);
			ImageView imagePhoto	= (ImageView)view.findViewById(R.id.profile_wr_img2);
			TextView txtCategory 	= (TextView)view.findViewById(R.id.profile_wr_category);
			TextView txtContent 	= (TextView)view.findViewById(R.id.profile_wr_content);
			TextView txtTime 		= (TextView)view.findViewById(R.id.profile_wr_time);
			TextView txtRecommend 	= (TextView)view.findViewById(R.id.profile_wr_recom);
			TextView txtComment 	= (TextView)view.findViewById(R.id.profile_wr_comment);
			
			LinearLayout btnCommentMe	= (LinearLayout)view.findViewById(R.id.profile_btn_comment_me);
			ImageView btnDelete	= (ImageView)view.findViewById(R.id.profile_btn_del);

			LinearLayout btnRecommend 	= (LinearLayout)view.findViewById(R.id.profile_btn_recommend);
			LinearLayout btnCommentOther = (LinearLayout)view.findViewById(R.id.profile_btn_comment_other);
			
			TextView profile_wr_title = (TextView)view.findViewById(R.id.profile_wr_title);
			TextView profile_txt_time = (TextView)view.findViewById(R.id.profile_txt_time);
			LinearLayout profile_txt_time_bar = (LinearLayout)view.findViewById(R.id.profile_txt_time_bar);
			TextView profile_txt_time_date = (TextView)view.findViewById(R.id.profile_txt_time_date);
			LinearLayout profile_ll_bg = (LinearLayout)view.findViewById(R.id.profile_ll_bg);
			// The background block appears only on the first writing row, directly under the
			// header.
			if(p_pos==1){
				profile_ll_bg.setVisibility(View.VISIBLE);
			} else{
				profile_ll_bg.setVisibility(View.GONE);
			}
			// set image
			if(!(w_WritingInfo.ImageUrl.isEmpty()) && !" ".equals(w_WritingInfo.ImageUrl)){
				// Status 8 shows a fixed placeholder in the second image view instead of
				// downloading the picture.
				if(w_WritingInfo.Status == 8){
					imagePhoto.setImageResource(R.drawable.photo_approval);
					imagePhoto.setVisibility(View.VISIBLE);
				} else {
					String[] s_arrImage = w_WritingInfo.ImageUrl.split("/");
					String imgUrl = "";
					for(int indexNum = 0; s_arrImage.length > indexNum; indexNum ++ ){
						if( s_arrImage.length-1 > indexNum ){
							imgUrl += s_arrImage[indexNum] + "/";
						} else {
							imgUrl += "s_"+s_arrImage[indexNum];
						}
					}
	            imgPhoto.setImageUrl(imgUrl, m_volleyImageLoader);
	            imgPhoto.setVisibility(View.VISIBLE);
				}
				
			} else {
	            imgPhoto.setVisibility(View.GONE);
            }
            
            // writing type set
            txtCategory.setText("[" + checkCategory(w_WritingInfo.Category) + "]");
            // A title of a single space means "no title"; any other title also switches the label
            // to the photo category.
            if(!w_WritingInfo.Title.equals(" ")) {
            	profile_wr_title.setText(w_WritingInfo.Title);
            	profile_wr_title.setVisibility(View.VISIBLE);
            	// Photo_Category must be numeric or parseInt throws NumberFormatException; values
            	// outside 0 to 3 keep the label set from checkCategory.
            	if(Integer.parseInt(w_WritingInfo.Photo_Category)==0)
            	{
            		txtCategory.setText("["+context.getString(R.string.photalk)+"]");
            	}
            	else if(Integer.parseInt(w_WritingInfo.Photo_Category)==1)
            	{
            		txtCategory.setText("["+context.getString(R.string.funny)+"]");
            	}
            	else if(Integer.parseInt(w_WritingInfo.Photo_Category)==2)
            	{
            		txtCategory.setText("["+context.getString(R.string.self)+"]");
            	}
            	else if(Integer.parseInt(w_WritingInfo.Photo_Category)==3)
            	{
            		txtCategory.setText("["+context.getString(R.string.Etc)+"]");
            		Log.d("URL", txtCategory.getText() + " " +context.getString(R.string.Etc));
            	}
            	
            } else {
            	profile_wr_title.setVisibility(View.GONE);
            }

            // writing content set
            if(!(w_WritingInfo.Content.isEmpty()) && !" ".equals(w_WritingInfo.Content)){
            	txtContent.setVisibility(View.VISIBLE);
            	txtContent.setText(w_WritingInfo.Content);
            }
            else {
            	txtContent.setVisibility(View.GONE);
            }
            
            // Time is in seconds, and the "" + prefix means timeStamp2Date always gets a non-null
            // string, so this yields a day string such as "yyyy-MM-dd".
            String date = timeStamp2Date(""+w_WritingInfo.Time,"yyyy-MM-dd");
            // base holds the date of the previously built row; both branches show the date line
            // the same way, and only the else branch records the new date for the next row's
            // comparison.
            if(base.equals(date)){
				profile_txt_time_date.setVisibility(View.VISIBLE);
				profile_txt_time_date.setText(date);
				profile_txt_time_bar.setVisibility(View.GONE);
				profile_txt_time.setText(date);
				profile_txt_time.setVisibility(View.GONE);
			} else {
				base = date;
				profile_txt_time_date.setVisibility(View.VISIBLE);
				profile_txt_time_date.setText(date);
				profile_txt_time_bar.setVisibility(View.GONE);
				profile_txt_time.setText(date);
				profile_txt_time.setVisibility(View.GONE);
			}
            // time set
            txtTime.setText(Util.getTimeExpression(context, (w_WritingInfo.Time*1000L)));
            
            // recommend set
            txtRecommend.setText(Integer.toString(w_WritingInfo.Recommends));
            
            // comment set
            txtComment.setText(Integer.toString(w_WritingInfo.Comments));
            
            // delete btn show
            if(w_WritingInfo.UserId == m_app.getMe().UserId) {
            	btnDelete.setVisibility(View.VISIBLE);
            } else {
            	btnDelete.setVisibility(View.GONE);
            }
            
            // click events
            llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// p_pos is the adapter position including the header, so the writing's list
					// index is p_pos - 1.
					m_OnProfileListener.onProfileContent_Click(w_WritingInfo, p_pos);
				}
			});
            
            btnCommentMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_OnProfileListener.onProfileContent_Click(w_WritingInfo, p_pos);
				}
			});
            
            btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion passes only the writing number, not the position; the host is left
					// to remove the item and refresh.
					m_OnProfileListener.onProfileDelete_Click(w_WritingInfo.No);
				}
			});
            
            btnRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_OnProfileListener.onProfileRecommend_Click(w_WritingInfo.No, p_pos);
				}
			});
            
            btnCommentOther.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_OnProfileListener.onProfileContent_Click(w_WritingInfo, p_pos);
				}
			});
		}
		// Requests more writings when the row at size - 1 is built: with 5 writings that is
		// position 4, the next-to-last row. With an empty list the test asks for position -1 and
		// never fires.
		if(m_arrWritingInfo.size()-1 == p_pos){
        	m_OnProfileListener.onProfileAdd();
        }
		return view;
	}

	/**
	 * Starts as "0" so the first row's date never matches it.
	 */
	private String base = "0";
	public static String timeStamp2Date(String seconds, String format) {
		// Null, empty or the literal text "null" all give an empty string instead of a date.
		if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
			return "";
		}
		// A null or empty pattern falls back to a fixed pattern of year, month and day.
		if (format == null || format.isEmpty()) {
			format = "yyyy년 MM월 dd일 ";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Appending "000" turns seconds into milliseconds as text, for example "86400" becomes
		// 86400000 ms; non-numeric input makes Long.valueOf throw NumberFormatException.
		// SimpleDateFormat uses the device's default time zone.
		return sdf.format(new Date(Long.valueOf(seconds + "000")));
	}
	private void checkFriend() {
		// Must run before isFriend is read; the database result replaces the earlier value.
		isFriend = m_app.getDbManager().isFriendUser(m_UserInfo.UserId);
	}
	
	private void checkBlock() {
		// Must run before isBlock is read in the visibility checks below.
		isBlock = m_app.getDbManager().isBlockUser(m_UserInfo.UserId);
	}
	
	private View initProfile() {
		View w_view = inflater.inflate(R.layout.item_profile_profile, null, false);

		CircleImageView imgUserImage	= (CircleImageView)w_view.findViewById(R.id.pro_img_face);
		ImageView imgVipLevel = (ImageView)w_view.findViewById(R.id.pro_viplevel);
		ImageView imgFlag 		= (ImageView)w_view.findViewById(R.id.pro_flag);
		TextView txtCategory	= (TextView)w_view.findViewById(R.id.pro_txt_category);
		TextView txtNickName 	= (TextView)w_view.findViewById(R.id.pro_txt_nickname);
		TextView txtMotto		= (TextView)w_view.findViewById(R.id.pro_txt_motto);

		ImageView imgSex		= (ImageView)w_view.findViewById(R.id.pro_icon_sex);
		TextView txtAge			= (TextView)w_view.findViewById(R.id.pro_txt_age);
		TextView txtHeart		= (TextView)w_view.findViewById(R.id.pro_txt_heart);
		txtlike		= (TextView)w_view.findViewById(R.id.pro_txt_like);

		final TextView txtImageCount = (TextView) w_view.findViewById(R.id.image_count);
		final LinearLayout imageCountLayout = (LinearLayout) w_view.findViewById(R.id.image_count_layout);
		final ImageView homeImage = (ImageView) w_view.findViewById(R.id.home_img);

		// Asynchronous: the like count shows whatever the layout holds until this succeeds, and a
		// failure leaves it unchanged.
		m_app.getWeb().getUserLike(context,
				m_UserInfo.UserId, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.VideoLogIndex w_result = (Net.VideoLogIndex)p_result;
				// The like count arrives in the videoIndex field of the response object, which is
				// cast to Net.VideoLogIndex.
				like_cnt = w_result.videoIndex;
				txtlike.setText(""+like_cnt);
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
			}
		});


		// A null, empty or single-space URL falls back to a built-in face chosen by Sex, with 1
		// picking the female face.
		if(m_UserInfo.ImageUrl != null && !" ".equals(m_UserInfo.ImageUrl) && !m_UserInfo.ImageUrl.isEmpty()) {
			Picasso.with(context).load(m_UserInfo.ImageUrl).noFade().into(imgUserImage);
		} else {
			if(m_UserInfo.Sex == 1)
				imgUserImage.setImageResource(R.drawable.user_face_f);
			else
				imgUserImage.setImageResource(R.drawable.user_face_m);
		}

		imgUserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tap opens the photo viewer with a one-item list only when the URL is
				// non-blank after trimming.
				if(m_UserInfo.ImageUrl != null && !m_UserInfo.ImageUrl.trim().isEmpty()) {
					Net.UserImage userImage = new Net.UserImage();
					userImage.image = m_UserInfo.ImageUrl;
					// A URL containing "photo_approval" is marked with status 0, any other URL
					// with status 1.
					if (m_UserInfo.ImageUrl.contains("photo_approval")) {
						userImage.imageStatus = 0;
					} else {
						userImage.imageStatus = 1;
					}

					List<Net.UserImage> userImages = new ArrayList<Net.UserImage>();
					userImages.add(userImage);

					Intent intent = new Intent(context, PhotoHistoryActivity.class);
					intent.putExtra("UserImageList", (Serializable) userImages);
					intent.putExtra("UserInfo", m_UserInfo);
					context.startActivity(intent);
				}
			}
		});

		txtMotto.setText(m_UserInfo.Motto);
		// Passes both the profile owner's id and the current user's id; the callback writes into
		// the final views of this particular header.
		m_app.getWeb().getUserImageList(context, m_UserInfo.UserId, m_app.getMe().UserId, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				final Net.UserImageList userImageList = (Net.UserImageList) p_result;

				// Shows how many images there are beyond the first, so a count of 4 displays "+3";
				// with 1 or fewer the badge stays as the layout sets it.
				if (userImageList.count > 1) {
					txtImageCount.setText(String.format(Locale.US, "+%d", (userImageList.count - 1)));
					imageCountLayout.setVisibility(View.VISIBLE);
				}

				if (!userImageList.userImages.isEmpty()) {
					final List<Net.UserImage> userImages = new ArrayList<>();

					for (Net.UserImage userImage : userImageList.userImages) {
						// Entries whose image and new_image are both the text "null" are left out
						// of the viewer list.
						if (userImage.image.equals("null") && userImage.new_image.equals("null")) {
							continue;
						}

						userImages.add(userImage);
					}

					View.OnClickListener homeImageClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context, PhotoHistoryActivity.class);
							intent.putExtra("UserImageList", (Serializable) userImages);
							intent.putExtra("UserInfo", m_UserInfo);
							intent.putExtra("PhotoCount", userImageList.count);
							intent.putExtra("MyPhotoCount", userImageList.mycount);
							context.startActivity(intent);
						}
					};

					// If every entry was filtered out, the owner gets an edit shortcut and anyone
					// else gets the default background with no tap action.
					if (userImages.isEmpty()) {
						if (m_app.getMe().UserId == m_UserInfo.UserId) {
							homeImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									m_OnProfileListener.onProfileEdit_Click();
								}
							});
						} else {
							homeImage.setImageResource(R.drawable.bg_home_default);
							homeImage.setOnClickListener(null);
						}
					} else if (userImages.get(0).imageStatus == 1) {
						Picasso.with(context)
								.load(userImages.get(0).image)
								.error(R.drawable.image_not_found)
								.into(homeImage);
						homeImage.setOnClickListener(homeImageClickListener);
					} else if (userImages.get(0).imageStatus == 0 && !userImages.get(0).new_image.equals("null")) {
						homeImage.setImageResource(R.drawable.photo_approval);
						homeImage.setOnClickListener(homeImageClickListener);
					}
				} else {
					// An empty list from the server shows the default background, and only the
					// owner gets the edit shortcut.
					homeImage.setImageResource(R.drawable.bg_home_default);

					if (m_app.getMe().UserId == m_UserInfo.UserId) {
						homeImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_OnProfileListener.onProfileEdit_Click();
							}
						});
					} else {
						homeImage.setOnClickListener(null);
					}
				}
			}

			@Override
			public void onFailure(int p_intErrCode, String p_strErrorMsg) {

			}
		});

		// Looks up a drawable whose name equals FlagCode; getIdentifier returns 0 when none
		// exists, and setImageResource(0) leaves the flag empty.
		int flagCode = context.getResources().getIdentifier(m_UserInfo.FlagCode, "drawable", context.getPackageName());
		imgFlag.setImageResource(flagCode);
		
		txtCategory.setText(checkCategory(m_UserInfo.Category));
		txtNickName.setText(m_UserInfo.NickName);
		// Sex 0 picks the male icon; every other value picks the female icon.
		if(m_UserInfo.Sex == 0)
			imgSex.setImageResource(R.drawable.msg_img_m);
		else
			imgSex.setImageResource(R.drawable.msg_img_f);
		
		Calendar calendar = Calendar.getInstance();		
	    int this_year = calendar.get(Calendar.YEAR);

		// Displays the current calendar year minus the Age field.
		txtAge.setText(String.valueOf(this_year - m_UserInfo.Age));
		txtHeart.setText("("+String.valueOf(m_UserInfo.CallHeart)+"/min)");

		LinearLayout llProfileNotMe = (LinearLayout) w_view.findViewById(R.id.pro_ll_notme);
		LinearLayout llProfileMe 	= (LinearLayout) w_view.findViewById(R.id.pro_ll_me);
		LinearLayout btnProfileEdit = (LinearLayout)w_view.findViewById(R.id.pro_btn_edit);

		ImageView btnMsg = (ImageView)w_view.findViewById(R.id.pro_btn_msg);
		ImageView btnFriend = (ImageView)w_view.findViewById(R.id.pro_btn_friend);
		ImageView btnBlock = (ImageView)w_view.findViewById(R.id.pro_btn_block);
		LinearLayout btnVideo = (LinearLayout)w_view.findViewById(R.id.pro_btn_video);
		LinearLayout btnVideoTollFree = (LinearLayout)w_view.findViewById(R.id.pro_btn_videotollfree);
		ImageView btnlike = (ImageView)w_view.findViewById(R.id.pro_btn_like);

		// Own profile: shows the "me" panel and turns the message button into a write button;
		// liking oneself is turned off.
		if(m_app.getMe().UserId == m_UserInfo.UserId) {
			llProfileMe.setVisibility(View.VISIBLE);
			llProfileNotMe.setVisibility(View.GONE);	
			btnMsg.setImageResource(R.drawable.pro_btn_write);
			btnMsg.setVisibility(View.VISIBLE);	
			btnlike.setOnClickListener(null);


		} else {
			btnlike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_OnProfileListener.onProfileLike_Click(m_UserInfo);

				}
			});

			btnMsg.setImageResource(R.drawable.pro_btn_msg);

			checkFriend();
			// The friend button image reflects the database lookup made just above.
			if(isFriend > 0) {
				btnFriend.setImageResource(R.drawable.pro_btn_friendd);
			} else {
				btnFriend.setImageResource(R.drawable.pro_btn_frienda);
			}

			checkBlock();

			// ChatStatus 1 hides both video buttons and leaves the message and block buttons as
			// the layout defines them.
			if(m_UserInfo.ChatStatus == 1) {
				btnVideo.setVisibility(View.GONE);
				btnVideoTollFree.setVisibility(View.GONE);

			} else {

				// A blocked user loses the message and both video buttons, and the block button
				// switches to its unblock image.
				if(isBlock) {
					btnMsg.setVisibility(View.GONE);
					btnVideo.setVisibility(View.GONE);
					btnVideoTollFree.setVisibility(View.GONE);
					btnBlock.setImageResource(R.drawable.pro_btn_unblock);
				} else {
					btnMsg.setVisibility(View.VISIBLE);
					// VideoState 0 hides both video buttons; any other value shows them.
					if(m_UserInfo.VideoState == 0) {
						btnVideo.setVisibility(View.GONE);
						btnVideoTollFree.setVisibility(View.GONE);
					} else {
						btnVideo.setVisibility(View.VISIBLE);
						btnVideoTollFree.setVisibility(View.VISIBLE);
					}
					btnBlock.setImageResource(R.drawable.pro_btn_block);
				}
				// toll-free video only when the profile user isn't female and the viewer isn't male
				if(m_UserInfo.Sex == 1)
					btnVideoTollFree.setVisibility(View.GONE);
				else {
					// This runs after the block and VideoState checks, and keeps what they decided
					// for a female viewer.
					if(m_app.getMe().Sex == 0) {
						// A viewer with Sex 0 never sees the toll-free button, whatever the
						// earlier checks decided.
						btnVideoTollFree.setVisibility(View.GONE);
					} else {
						btnVideoTollFree.setVisibility(isBlock || m_UserInfo.VideoState == 0 ? View.GONE : View.VISIBLE);
					}
				}
			}
			
			llProfileMe.setVisibility(View.GONE);
			llProfileNotMe.setVisibility(View.VISIBLE);	
		}
		
		btnProfileEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_OnProfileListener.onProfileEdit_Click();
			}
		});

		// The same id comparison as the visibility branch above is repeated at tap time to choose
		// between writing and messaging.
		btnMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_app.getMe().UserId == m_UserInfo.UserId)
					m_OnProfileListener.onProfileWrite_Click();
				else
					m_OnProfileListener.onProfileMsg_Click();
			}
		});

		btnFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_OnProfileListener.onProfileFriend_Click();
			}
		});

		btnBlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_OnProfileListener.onProfileBlock_Click();
			}
		});

		btnVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_OnProfileListener.onProfileVideo_Click();
			}
		});

		btnVideoTollFree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_OnProfileListener.onProfileVideoTollFree_Click();
			}
		});
		
		return w_view;
		
	}
	/**
	 * Increments the count by one locally with no server call; it must only be called after a
	 * header has been built, since txtlike is assigned in initProfile.
	 */
	public void onProfileLike_Reload() {
		like_cnt = like_cnt+1;
		txtlike.setText(""+like_cnt);
	}
	private String checkCategory(int p_Category) {
		// Category 0, negative values and anything above 9 all fall back to the first category
		// label.
		String w_Category = context.getString(R.string.category_01);
		
		switch (p_Category) {
			case 1: w_Category = context.getString(R.string.category_01); break;
			case 2: w_Category = context.getString(R.string.category_02); break;
			case 3: w_Category = context.getString(R.string.category_03); break;
			case 4: w_Category = context.getString(R.string.category_04); break;
			case 5: w_Category = context.getString(R.string.category_05); break;
			case 6: w_Category = context.getString(R.string.category_06); break;
			case 7: w_Category = context.getString(R.string.category_07); break;
			case 8: w_Category = context.getString(R.string.category_08); break;
			case 9: w_Category = context.getString(R.string.category_09); break;
		}
		
		return w_Category;
	}

	/**
	 * Callbacks carry only what the host needs to act: writing number or object with adapter
	 * position, or the user for a like; onProfileAdd is the signal to load more writings.
	 */
	public interface OnProfileListener {
		void onProfileAdd();
		void onProfileWrite_Click();
		void onProfileContent_Click(WritingInfo p_WritingInfo, int p_pos);
		void onProfileRecommend_Click(int p_intWriting_no, int p_pos);
		void onProfileDelete_Click(int p_intWriting_no);
		void onProfileEdit_Click();
		void onProfileMsg_Click();
		void onProfileBlock_Click();
		void onProfileVideo_Click();
		void onProfileVideoTollFree_Click();
		void onProfileFriend_Click();
		void onProfileLike_Click(UserInfo p_UserInfo);

	}

}
