/*
 * Binds user records to grid cells in the same way as the main grid adapter, but for each user
 * asks the app's database whether that user is blocked and shows either a delete icon or a block
 * icon. getView stores the current record in a shared field that checkBlock reads, so the record
 * must be assigned before checkBlock runs. Cell taps, delete taps and block taps each report the
 * user at the cell's position, read from the list when the tap happens. Binding the last position
 * calls onList_Add.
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
import com.valtarex.chat.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public  class GVMainFAdapter extends BaseAdapter
{

    /**
     * 아답터에서 이벤트를 발생 시키기 위해서 설정
     */
    public interface OnGVMainListener
    {
        public void onList_Click(UserInfo userinfo);

        /**
         * Fired by the delete icon, which is shown only for users not found as blocked.
         */
        public void onListLVFriend_Click(UserInfo userinfo);

        /**
         * Fired by the block icon, shown only for users the database reports as blocked.
         */
        public void onListLVBlock_Click(UserInfo userinfo);

        public void onList_Add();
    }

    private ApplicationSetting m_app = null;
    private OnGVMainListener   m_GVMainListener = null;
    private ImageLoader        m_volleyImageLoader = null;

    /**
     * Result of the latest checkBlock call; it describes only the record bound in the same getView
     * call.
     */
    private boolean            isBlock = false;
    private Context context;

    private ArrayList<UserInfo> arrUserInfo;

    /**
     * Record being bound by the current getView call; overwritten on every bind, so afterwards it
     * does not belong to any particular cell.
     */
    UserInfo                    userInfo;

    LayoutInflater              inflater;

    /**
     * Icons of the most recently bound cell; the delete and block listeners are attached to them
     * during that same getView call.
     */
    private ImageView              user_del;
    private ImageView              user_block;
    // constructor
    public GVMainFAdapter(Context context, ArrayList<UserInfo> userinfo, OnGVMainListener p_GVMainListener)
    {
        this.context = context;
        m_app = (ApplicationSetting) context.getApplicationContext();
        m_volleyImageLoader = m_app.getImageLoader();
        arrUserInfo = userinfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_GVMainListener = p_GVMainListener;
    }

    @Override
	public int getCount()
    {
        return arrUserInfo.size();
    }

    @Override
	public Object getItem(int position)
    {
        return arrUserInfo.get(position);
    }

    @Override
	public long getItemId(int position)
    {
        return position;
    }
    
    private void checkBlock()
    {
    	// Reads the shared userInfo field, so it must run after getView assigns it and only while
    	// that record is non-null; it queries the database on every bind.
    	isBlock = m_app.getDbManager().isBlockUser(userInfo.UserId);
    }
    
    
    @SuppressLint({ "UseValueOf", "ResourceAsColor" })
    @Override
	public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        if (convertView == null)
        {
            // Inflated only when no recycled cell is offered; every widget below is then rewritten
            // for the current record.
            convertView = inflater.inflate(R.layout.item_main_gv_f, viewGroup, false);
        }
        userInfo = arrUserInfo.get(position);
        if (userInfo != null)
        {

            NetworkImageView imgUserImage = (NetworkImageView) convertView.findViewById(R.id.gv_img_face);
            ImageView imgFriend = (ImageView) convertView.findViewById(R.id.gv_img_friend);
            ImageView imgVipLevel = (ImageView) convertView.findViewById(R.id.gv_img_level);
            ImageView imgFlag = (ImageView) convertView.findViewById(R.id.gv_img_flag);

            TextView txNick = (TextView) convertView.findViewById(R.id.gv_nick);
            TextView txdistance = (TextView) convertView.findViewById(R.id.gv_distance);
            TextView txmotto = (TextView) convertView.findViewById(R.id.gv_motto);

            user_del  = (ImageView) convertView.findViewById(R.id.gv_user_del);
            user_block  = (ImageView) convertView.findViewById(R.id.gv_user_block);
            
            // motto의 상태 설정
            txmotto.setText(userInfo.Motto);
            ImageView imgSex = (ImageView) convertView.findViewById(R.id.gv_img_sex);
            TextView txtAge = (TextView) convertView.findViewById(R.id.gv_txt_age);

            // 사용자 프로파일 이미지 설정
            if (userInfo.Sex == 0)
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
            // Distance text is parsed with Float.parseFloat just above, which throws on null or
            // non-numeric text.
            txdistance.setText(w_strDistance);

            // 사용자 별명
            txNick.setText(userInfo.NickName);

            // 성별과 나이 설정
            if (userInfo.Sex == 1)
            {
                imgSex.setImageResource(R.drawable.msg_img_f);
                txtAge.setTextColor(context.getResources().getColor(R.color.main_sex_f));
            }
            else
            {
                imgSex.setImageResource(R.drawable.msg_img_m);
                txtAge.setTextColor(context.getResources().getColor(R.color.main_sex_m));
            }
            
            // Must come after userInfo is assigned above, since checkBlock reads that field.
            checkBlock();
            
            // Exactly one of the two icons ends up visible: blocked users get the block icon, all
            // others the delete icon.
            if (isBlock)
            {
            	// 블럭한 사용자 표시
            	user_del.setVisibility(View.GONE);
            	user_block.setVisibility(View.VISIBLE);
            }
            else
            {
            	// 삭제 표시
            	user_del.setVisibility(View.VISIBLE);
            	user_block.setVisibility(View.GONE);
            }
            
            // 나이 설정
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            // Age holds a year; the shown age is the current calendar year minus it.
            txtAge.setText(String.valueOf(thisYear - userInfo.Age));

            // 국기 정보
            int flagCode = context.getResources().getIdentifier(userInfo.FlagCode, "drawable", context.getPackageName());
            // FlagCode names a drawable; getIdentifier returns 0 if no drawable of that name
            // exists.
            imgFlag.setImageResource(flagCode);

            // 친구 설정
            if (userInfo.FriendStatus == 2)
            {
                imgFriend.setVisibility(View.VISIBLE);
            }
            else
            {
                imgFriend.setVisibility(View.GONE);
            }

            imgVipLevel.setVisibility(View.GONE);
            // Levels 1 to 4 select the bronze, silver, gold and dia badges; any other value leaves
            // the badge hidden.
            switch (userInfo.VipLevel)
            {
                case 1:
                    imgVipLevel.setImageResource(R.drawable.level_bronze);
                    imgVipLevel.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imgVipLevel.setImageResource(R.drawable.level_silver);
                    imgVipLevel.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imgVipLevel.setImageResource(R.drawable.level_gold);
                    imgVipLevel.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    imgVipLevel.setImageResource(R.drawable.level_dia);
                    imgVipLevel.setVisibility(View.VISIBLE);
                    break;
                default:
                    imgVipLevel.setVisibility(View.GONE);
                    break;
            }

        }

        // 각 아이템에도 클릭 이벤트 발생시 상세보기 처리....
        if (m_GVMainListener != null)
        {
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
				public void onClick(View v)
                {
                    // Fetches the record at click time by position, so if the list changed after
                    // binding, the record now at that position is reported.
                    m_GVMainListener.onList_Click(arrUserInfo.get(position));
                }
            });
        }

        user_del.setOnClickListener(new View.OnClickListener()
        {

            @Override
			public void onClick(View v)
            {
                // The delete icon reports through onListLVFriend_Click.
                m_GVMainListener.onListLVFriend_Click(arrUserInfo.get(position));
            }
        });
        
        user_block.setOnClickListener(new View.OnClickListener()
        {

            @Override
			public void onClick(View v)
            {
                m_GVMainListener.onListLVBlock_Click(arrUserInfo.get(position));
            }
        });

        // Runs on every bind of the last position, so requests for more items can repeat.
        if ((arrUserInfo.size() - 1) == position)
        {
            m_GVMainListener.onList_Add();

        }
        return convertView;
    }

}
