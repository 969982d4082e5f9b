/*
 * Binds user records to the cells of a compact grid showing face picture, nickname, motto, age and
 * sex icon. getView reuses recycled cells, rewrites their widgets for the record at the position,
 * sets a click handler that reports that record, and asks the listener for more items when the
 * last position is bound.
 */
package com.valtarex.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.Calendar;

public  class GVTodayAdapter extends BaseAdapter  {

    /**
     * 아답터에서 이벤트를 발생 시키기 위해서 설정
     */
    public interface OnGVTodayListener
    {
    	/**
    	 * Receives the record captured when the tapped cell was last bound, which is null if the
    	 * list held null there.
    	 */
    	public void onList_Click_today(UserInfo userinfo);
    	/**
    	 * Called only when a listener is set and the last position is bound.
    	 */
    	public void onList_Add_today();
    }

    private ApplicationSetting m_app = null;
    private OnGVTodayListener  m_GVTodayListener = null;
    public  int                no = 29;
	private ImageLoader m_volleyImageLoader = null;
	private Context context;
	private ArrayList<UserInfo> arrUserInfo;
	LayoutInflater inflater;
	
	
	// constructor
	public GVTodayAdapter(Context context, ArrayList<UserInfo> userinfo, OnGVTodayListener p_GVTodayListener)
	{
		// The image loader is taken from the application object, so the context's application must
		// be an ApplicationSetting or the cast below throws.
		this.context = context;
		m_app = (ApplicationSetting) context.getApplicationContext();
		m_volleyImageLoader = m_app.getImageLoader();
		arrUserInfo = userinfo;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_GVTodayListener = p_GVTodayListener;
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
			// 제작된 아답터 연결 설정
			convertView = inflater.inflate(R.layout.item_today_gv, viewGroup, false);
		}
		
		// Captured so the click handler set below keeps this bind's record; rebinding the cell
		// replaces that handler.
		final UserInfo userInfo = arrUserInfo.get(position);
		
		if(userInfo != null )
		{
			
			NetworkImageView imgUserImage = (NetworkImageView)convertView.findViewById(R.id.gv_img_face);			
			TextView txNick = (TextView)convertView.findViewById(R.id.gv_nick);
			
			TextView txtAge = (TextView)convertView.findViewById(R.id.gv_txt_age);
			
			ImageView imgSex = (ImageView)convertView.findViewById(R.id.gv_img_sex);
			TextView txtMotto= (TextView)convertView.findViewById(R.id.gv_txt_motto);
			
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
			
			// 사용자 별명
			txNick.setText(userInfo.NickName);
			
			// Today의 Motto 내용 설정
			txtMotto.setText(userInfo.Motto);
						
			// 나이 설정
			int thisYear = Calendar.getInstance().get(Calendar.YEAR);
			// Age holds a year; the text is the current calendar year minus it.
			txtAge.setText(String.valueOf(thisYear - userInfo.Age));
			// Sex 1 picks the female icon and age color; every other value picks the male ones.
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
			
			
				       	        
		}	
    	
    	if(m_GVTodayListener != null)
	    {
			// Replaced on each bind, so a recycled cell reports its current record.
			convertView.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					m_GVTodayListener.onList_Click_today(userInfo);
				}
			});		    
	    }
    	// Binding the last row asks the listener, when there is one, to load more, and it can
    	// repeat when this position is rebound.
    	if( m_GVTodayListener != null && (arrUserInfo.size() - 1) == position )
        {
			m_GVTodayListener.onList_Add_today();
     		// 가장 마지막으로 아이템 호출....
        }
		return convertView;
	}
	
}
