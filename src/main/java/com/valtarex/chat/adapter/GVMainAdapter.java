/*
 * Binds each user record of a list to a reusable grid cell showing face picture, nickname,
 * distance, motto, sex icon, age, flag, chat marker, friend marker and level badge. getView reuses
 * the recycled cell when one is given, rewrites its widgets for the current user and attaches a
 * click handler that passes that user to the listener. Binding the last position also calls the
 * listener's onList_Add, which lets the caller append more users when the grid reaches its end.
 */
package com.valtarex.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public  class GVMainAdapter extends BaseAdapter  {

	
	/**
     * 아답터에서 이벤트를 발생 시키기 위해서 설정
     */
    public interface OnGVMainListener
    {
    	/**
    	 * Called with the user captured when the tapped cell was last bound.
    	 */
    	public void onList_Click(UserInfo userinfo);
    	/**
    	 * Called every time the last position is bound, which can happen again as that cell
    	 * scrolls out and back in.
    	 */
    	public void onList_Add();
    }
    
	
	private Context context;
	private ArrayList<UserInfo> arrUserInfo;
	LayoutInflater inflater;
	private ApplicationSetting m_app = null;
	private OnGVMainListener m_GVMainListener = null;
	private ImageLoader m_volleyImageLoader = null;
	
	
	// constructor
	public GVMainAdapter(Context context, ArrayList<UserInfo> userinfo, OnGVMainListener p_GVMainListener)
	{
		this.context = context;		
		m_app = (ApplicationSetting) context.getApplicationContext();
		m_volleyImageLoader = m_app.getImageLoader();
		arrUserInfo = userinfo;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_GVMainListener = p_GVMainListener;
	}
	
	public int getCount()
	{
		return arrUserInfo.size();
	}

	public Object getItem(int position)
	{
		return arrUserInfo.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
   
    @SuppressLint({ "UseValueOf", "ResourceAsColor" })
    public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
    	if(convertView == null)
		{
			// Inflated only when no recycled view is offered; otherwise the widgets below are
			// overwritten, which is why each marker's visibility is set in both branches.
			convertView = inflater.inflate(R.layout.item_main_gv, viewGroup, false);
		}
		final UserInfo userInfo = arrUserInfo.get(position);
		if(userInfo != null)
		{
		
			NetworkImageView imgUserImage = (NetworkImageView)convertView.findViewById(R.id.gv_img_face);	
			ImageView imgFriend = (ImageView)convertView.findViewById(R.id.gv_img_friend);
			ImageView imgVipLevel = (ImageView)convertView.findViewById(R.id.gv_img_level);
			ImageView imgFlag = (ImageView)convertView.findViewById(R.id.gv_img_flag);
			ImageView imgChatOn = (ImageView)convertView.findViewById(R.id.gv_img_chat_on);
			
			
			TextView txNick = (TextView)convertView.findViewById(R.id.gv_nick);
			TextView txdistance = (TextView)convertView.findViewById(R.id.gv_distance);
			TextView txtmotto = (TextView)convertView.findViewById(R.id.gv_motto);

			ImageView imgSex = (ImageView)convertView.findViewById(R.id.gv_img_sex);
			TextView txtAge = (TextView)convertView.findViewById(R.id.gv_txt_age);

			// motto의 상태 설정
			txtmotto.setText(userInfo.Motto);
			
			// 사용자 프로파일 이미지 설정			
			if(userInfo.Sex == 0)
			{
				// Sex 0 selects the male placeholder face; any other value selects the female one.
				imgUserImage.setDefaultImageResId(R.drawable.user_face_m);
			}
			else
			{
				imgUserImage.setDefaultImageResId(R.drawable.user_face_f);
			}
			imgUserImage.setImageUrl(userInfo.ImageUrl, m_volleyImageLoader); 
					
			// distance 거리
			String w_strDistance = Util.getUserDescription(Float.parseFloat(userInfo.Distance));
			// Distance arrives as text and is parsed just above; Float.parseFloat throws on null
			// or non-numeric text, which ends binding of this cell.
			txdistance.setText( w_strDistance);
			
			// 사용자 별명
			txNick.setText(userInfo.NickName);
			
			// 성별과 나이 설정
			if(userInfo.Sex == 1)
			{
				imgSex.setImageResource(R.drawable.msg_img_f);
				txtAge.setTextColor(context.getResources().getColor(R.color.main_sex_f));
			}
			else
			{
				imgSex.setImageResource(R.drawable.msg_img_m);
				txtAge.setTextColor(context.getResources().getColor(R.color.main_sex_m));
			}      
			
			// 나이 설정
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);				
			// The Age field holds a year: the shown age is the current calendar year minus it.
			txtAge.setText(String.valueOf(thisYear - userInfo.Age));
			
			// 국기 정보 
			int flagCode = context.getResources().getIdentifier(userInfo.FlagCode, "drawable", context.getPackageName());
			// FlagCode is used as a drawable resource name; getIdentifier returns 0 when no
			// drawable of that name exists.
			imgFlag.setImageResource(flagCode);
			
			// 채팅 중이면 채팅 표시 애니메이션을 처음부터 다시 재생
			if( userInfo.ChatStatus == 1)
			{
				imgChatOn.setVisibility(View.VISIBLE);
				// The chat marker's drawable must be an AnimationDrawable, or this cast throws
				// ClassCastException.
				AnimationDrawable ani = ((AnimationDrawable)(imgChatOn.getDrawable()));
				if(ani.isRunning())
				{
					ani.stop();
				}
				ani.start();				
			}
			else
			{				
				imgChatOn.setVisibility(View.INVISIBLE);
				
			}
			
			// 친구 설정
			if(userInfo.FriendStatus == 2)
			{
				// Only FriendStatus 2 shows the friend marker; GONE drops it from the layout,
				// unlike the chat marker, which stays in place while INVISIBLE.
				imgFriend.setVisibility(View.VISIBLE);
			}
			else
			{
				imgFriend.setVisibility(View.GONE);
			}
			
			imgVipLevel.setVisibility(View.GONE);
	        // Levels 1 to 4 map to the bronze, silver, gold and dia badges; any other level leaves
	        // the badge hidden.
	        switch(userInfo.VipLevel)
	        {
		        case 1 :
		        	imgVipLevel.setImageResource(R.drawable.level_bronze);
		        	imgVipLevel.setVisibility(View.VISIBLE);
		        	break;
		        case 2 :
		        	imgVipLevel.setImageResource(R.drawable.level_silver);
		        	imgVipLevel.setVisibility(View.VISIBLE);
		        	break;
		        case 3 :
		        	imgVipLevel.setImageResource(R.drawable.level_gold);
		        	imgVipLevel.setVisibility(View.VISIBLE);
		        	break;
		        case 4 :
		        	imgVipLevel.setImageResource(R.drawable.level_dia);
		        	imgVipLevel.setVisibility(View.VISIBLE);
		        	break;
		        default:
		        	imgVipLevel.setVisibility(View.GONE);
		        	break;
	        }
	        
		}	
		
		// 각 아이템에도 클릭 이벤트 발생시 상세보기 처리....
		if(m_GVMainListener != null)
	    {
			// Replaced on each bind, so a recycled cell reports its current user rather than the
			// one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					m_GVMainListener.onList_Click(userInfo);
				}
			});		
	    }
		if( (arrUserInfo.size() - 1) == position )
        {
			m_GVMainListener.onList_Add();
     		// 가장 마지막으로 아이템 호출....
        }
		return convertView;
	}
	
}
