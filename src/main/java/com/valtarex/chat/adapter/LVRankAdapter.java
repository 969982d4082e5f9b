/*
 * Binds a list of UserInfo records to the rows of a ranking ListView. Each row shows avatar, nick,
 * motto, distance, elapsed time, sex icon, age, flag, friend and online badges, an optional chat
 * photo, and a reward label chosen by the row's position. getView reads the selected index of the
 * static RankFragment.spnDay to pick reward amounts, so that spinner has to be set before any row
 * is bound. Taps on row views go to the OnLVMainListener passed to the constructor, each carrying
 * that row's own UserInfo. When the last row is bound at the index held in no, the adapter asks
 * the listener for more rows and moves no forward by 30.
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.UserInfo;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.fragment.RankFragment;
import com.valtarex.chat.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class LVRankAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private ArrayList<UserInfo> arrUserInfo;
    private Context context;
    private ApplicationSetting m_app = null;
    private OnLVMainListener m_LVMainListener = null;
    private MainActivity m_mainActivity = null;
    private ImageLoader m_volleyImageLoader = null;

    /**
     * These view fields are reassigned on every getView call, so after binding they point only at
     * the most recently bound row. The click handlers therefore capture the local userInfo of each
     * call rather than reading anything from these fields.
     */
    private ImageView imgOnOff, imgFlag, imgmsgOnOff, imgSex, img_rank, img_rank_coin, imggift;
    private NetworkImageView imgUserImage, imgPhoto;
    private ImageView imgFriend, imgVipLevel, addfriend;
    private TextView txNick, txDistance, txRank, txTime, txProfile, txtAge, img_txt;
    private LinearLayout img_ll, ll_main, ll_chat;

    /**
     * Index of the row whose binding asks for the next page. It starts at 29, so the first request
     * fires when the list holds exactly 30 items and index 29 is bound; it then moves to 59, 89
     * and so on.
     */
    public int  no = 29;
    public String version = "";
    private int menu = 0;

    /**
     * The list reference is stored as given, so later changes the caller makes to it show up in
     * getCount and getView. The application context must be an ApplicationSetting, or the cast
     * throws; its shared Volley ImageLoader is used for every NetworkImageView in the rows.
     */
    public LVRankAdapter(Context context, ArrayList<UserInfo> userinfo,  OnLVMainListener li) {
        this.context = context;
        m_app = (ApplicationSetting) context.getApplicationContext();
        m_volleyImageLoader = m_app.getImageLoader();
        arrUserInfo = userinfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_LVMainListener = li;
    }

    /**
     * Callbacks fired from row views: the avatar calls the profile callback, lv_img_off the video
     * one, lv_msg_img_off the message one, the chat photo the image one with its URL,
     * lv_btn_img_friend the friend one, lv_gift_img_off the gift one, and reaching the page
     * boundary calls onListLV_Add.
     */
    public interface OnLVMainListener
    {
        public void onListLV_Click(UserInfo userinfo);
        public void onListLV_Profile_Click(UserInfo userinfo);
        public void onListLV_Video_Click(UserInfo userinfo);
        public void onListLV_Msg_Click(UserInfo userinfo);
        public void onListLVFriend_Click(UserInfo userinfo);
        public void onListLV_Add();
        public void onReadImage_Click(String url);
        public void onDP_Gift(UserInfo userinfo);
    }

    @Override
    public int getCount() {
        return arrUserInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return arrUserInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so an item's ID changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as is, so every view below that can change gets an explicit
        // value or visibility; otherwise a reused row would keep the previous user's badges or
        // reward.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rank_lv, viewGroup, false);
        }

        UserInfo userInfo = arrUserInfo.get(position);

        if(userInfo != null) {
            imgPhoto = (NetworkImageView) convertView.findViewById(R.id.mcu_img_content);
            imgUserImage = (NetworkImageView) convertView.findViewById(R.id.lv_img_face);
            imgFriend = (ImageView) convertView.findViewById(R.id.lv_img_friend);
            imgVipLevel = (ImageView) convertView.findViewById(R.id.lv_img_level);
            imgFlag = (ImageView) convertView.findViewById(R.id.lv_img_flag);
            imgOnOff = (ImageView) convertView.findViewById(R.id.lv_img_off);
            txTime = (TextView) convertView.findViewById(R.id.lv_time);
            imgmsgOnOff = (ImageView) convertView.findViewById(R.id.lv_msg_img_off);

            txNick = (TextView) convertView.findViewById(R.id.lv_nick);
            txRank = (TextView) convertView.findViewById(R.id.lv_txt_rank);
            txDistance = (TextView) convertView.findViewById(R.id.lv_txt_distance);
            img_rank = (ImageView) convertView.findViewById(R.id.lv_img_rank);
            img_rank_coin = (ImageView) convertView.findViewById(R.id.lv_img_rank_coin);
            imgSex = (ImageView) convertView.findViewById(R.id.lv_img_sex);
            txtAge = (TextView) convertView.findViewById(R.id.lv_txt_age);
            img_txt = (TextView) convertView.findViewById(R.id.lv_img_txt);
            img_ll = (LinearLayout) convertView.findViewById(R.id.lv_img_ll);

            txProfile = (TextView) convertView.findViewById(R.id.lv_moto);

            addfriend = (ImageView) convertView.findViewById(R.id.lv_btn_img_friend);
            ll_main = (LinearLayout) convertView.findViewById(R.id.lv_ll_main);
            ll_chat = (LinearLayout) convertView.findViewById(R.id.lv_ll_chat);
            imggift = (ImageView) convertView.findViewById(R.id.lv_gift_img_off);

            // The add-friend icon is reset on each bind so a recycled row starts with the default
            // image.
            addfriend.setImageResource(R.drawable.mainlist_friend);

            // Null, empty or a single space counts as no avatar; then a default face under
            // ApplicationSetting.URL is loaded, the male one when Sex is 0 and the female one for
            // any other value.
            if (userInfo.ImageUrl == null || " ".equals(userInfo.ImageUrl) || userInfo.ImageUrl.isEmpty()) {
                if (userInfo.Sex == 0) {
                    imgUserImage.setImageUrl(ApplicationSetting.URL + "/images/img/user_face_m.png", m_volleyImageLoader);
                } else {
                    imgUserImage.setImageUrl(ApplicationSetting.URL + "/images/img/user_face_f.png", m_volleyImageLoader);
                }
            } else {
                imgUserImage.setImageUrl(userInfo.ImageUrl, m_volleyImageLoader);
            }
            // Distance is stored as text and parsed to a float before formatting, so a non-numeric
            // value throws NumberFormatException here.
            String w_strDistance = Util.getUserDescription(Float.parseFloat(userInfo.Distance));
            txDistance.setText(w_strDistance);

            // Reg_time holds seconds; multiplying by 1000L gives milliseconds for
            // Util.getTimeExpression, for example "60" becomes 60000.
            txTime.setText(Util.getTimeExpression(context, Integer.parseInt(userInfo.Reg_time) * 1000L));

            txNick.setText(userInfo.NickName);

            txProfile.setText(userInfo.Motto);

            // The age colour defaults to the male string resource and switches to the female one
            // only when Sex is 1.
            String w_sexTxtColor = context.getString(R.string.txtcolor_sex_m);
            if (userInfo.Sex == 1) {
                imgSex.setImageResource(R.drawable.msg_img_f);
                w_sexTxtColor = context.getString(R.string.txtcolor_sex_f);
            } else {
                imgSex.setImageResource(R.drawable.msg_img_m);
            }

            txtAge.setTextColor(Color.parseColor(w_sexTxtColor));
            // The shown age is the current calendar year minus userInfo.Age, so Age is used as a
            // year value; the difference is shown without adjustment for the day within the year.
            int age = Calendar.getInstance().get(Calendar.YEAR);
            age = age - userInfo.Age;
            txtAge.setText(String.valueOf(age));


            // FlagCode is looked up by name among drawable resources of this package;
            // getIdentifier returns 0 when no drawable has that name.
            int w_flagCode = context.getResources().getIdentifier(userInfo.FlagCode, "drawable", context.getPackageName());
            imgFlag.setImageResource(w_flagCode);

            // The online icon is shown only when ChatStatus is not 1 and VideoState is 1; every
            // other combination hides it.
            if(userInfo.ChatStatus == 1) {
                imgOnOff.setVisibility(View.INVISIBLE);
            } else if(userInfo.VideoState == 1) {
                imgOnOff.setVisibility(View.VISIBLE);
            } else {
                imgOnOff.setVisibility(View.INVISIBLE);
            }

            //如果是朋友的話, 顯示朋友圖示
            if(userInfo.FriendStatus == 2)
                imgFriend.setVisibility(View.VISIBLE);
            else
                imgFriend.setVisibility(View.GONE);



            // The reward label depends on position, sex and the spinner index. Sex 1 shows the
            // refund_coin icon with amounts ten times those shown with charge_heart for other
            // values. Positions 0 to 2 also get a gold, silver or bronze medal and show a reward
            // at either spinner index; positions 3 to 9 show one only at index 1. Every branch
            // shows img_ll with the 1-based rank number.
            switch (position) {
                // Example: the first row with Sex 1 and spinner index 0 shows "2,000" with
                // refund_coin; with index 1 it shows "10,000".
                case 0:
                    img_rank.setVisibility(View.VISIBLE);
                    img_rank.setImageResource(R.drawable.level_gold);
                    if (userInfo.Sex == 1) {
                        if(RankFragment.spnDay.getSelectedItemPosition() == 0) {
                            txRank.setText("2,000");
                        } else {
                            txRank.setText("10,000");
                        }
                        img_rank_coin.setImageResource(R.drawable.refund_coin);

                    }else {
                        if(RankFragment.spnDay.getSelectedItemPosition() == 0) {
                            txRank.setText("200");
                        } else {
                            txRank.setText("1,000");
                        }
                        img_rank_coin.setImageResource(R.drawable.charge_heart);

                    }
                    img_rank_coin.setVisibility(View.VISIBLE);

                    txRank.setVisibility(View.VISIBLE);
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 1:
                    img_rank.setVisibility(View.VISIBLE);
                    img_rank.setImageResource(R.drawable.level_silver);
                    if (userInfo.Sex == 1) {
                        if(RankFragment.spnDay.getSelectedItemPosition() == 0) {
                            txRank.setText("1,500");
                        } else {
                            txRank.setText("9,000");
                        }
                        img_rank_coin.setImageResource(R.drawable.refund_coin);

                    } else {
                        if(RankFragment.spnDay.getSelectedItemPosition() == 0) {
                            txRank.setText("150");
                        } else {
                            txRank.setText("900");
                        }
                        img_rank_coin.setImageResource(R.drawable.charge_heart);

                    }
                    img_rank_coin.setVisibility(View.VISIBLE);

                    txRank.setVisibility(View.VISIBLE);
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 2:
                    img_rank.setVisibility(View.VISIBLE);
                    img_rank.setImageResource(R.drawable.level_bronze);
                    if (userInfo.Sex == 1) {
                        if(RankFragment.spnDay.getSelectedItemPosition() == 0) {
                            txRank.setText("1,000");
                        } else {
                            txRank.setText("8,000");
                        }
                        img_rank_coin.setImageResource(R.drawable.refund_coin);

                    } else {
                        if(RankFragment.spnDay.getSelectedItemPosition() == 0) {
                            txRank.setText("100");
                        } else {
                            txRank.setText("800");
                        }
                        img_rank_coin.setImageResource(R.drawable.charge_heart);
                    }
                    txRank.setVisibility(View.VISIBLE);
                    img_rank_coin.setVisibility(View.VISIBLE);

                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                // From here on, spinner index 0 hides both the amount and its icon. Example: at
                // index 1 the fourth row shows "7,000" for Sex 1 or "700" otherwise, and each
                // following position drops by 1,000 or 100 down to the tenth row.
                case 3:
                    img_rank.setVisibility(View.GONE);
                    if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("7,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("700");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);
                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);

                    } else {
                        txRank.setVisibility(View.GONE);
                        img_rank_coin.setVisibility(View.GONE);
                    }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 4:
                    img_rank.setVisibility(View.GONE);
                  if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("6,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("600");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);
                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);

                    } else {

                      txRank.setVisibility(View.GONE);
                      img_rank_coin.setVisibility(View.GONE);
                  }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 5:
                    img_rank.setVisibility(View.GONE);

                    if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("5,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("500");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);

                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);
                    } else {

                        txRank.setVisibility(View.GONE);
                        img_rank_coin.setVisibility(View.GONE);
                    }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 6:
                    img_rank.setVisibility(View.GONE);
                    if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("4,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("400");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);

                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);
                    } else {

                        txRank.setVisibility(View.GONE);
                        img_rank_coin.setVisibility(View.GONE);
                    }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 7:
                    img_rank.setVisibility(View.GONE);
                    if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("3,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("300");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);

                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);
                    } else {

                        txRank.setVisibility(View.GONE);
                        img_rank_coin.setVisibility(View.GONE);
                    }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 8:
                    img_rank.setVisibility(View.GONE);
                    if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("2,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("200");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);

                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);
                    } else {
                        txRank.setVisibility(View.GONE);
                        img_rank_coin.setVisibility(View.GONE);
                    }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                case 9:
                    img_rank.setVisibility(View.GONE);
                    if(RankFragment.spnDay.getSelectedItemPosition() == 1) {
                        if (userInfo.Sex == 1) {
                            txRank.setText("1,000");
                            img_rank_coin.setImageResource(R.drawable.refund_coin);
                        } else {
                            txRank.setText("100");
                            img_rank_coin.setImageResource(R.drawable.charge_heart);

                        }
                        txRank.setVisibility(View.VISIBLE);
                        img_rank_coin.setVisibility(View.VISIBLE);
                    } else {
                        txRank.setVisibility(View.GONE);
                        img_rank_coin.setVisibility(View.GONE);
                    }
                    img_ll.setVisibility(View.VISIBLE);
                    img_txt.setText("" + (position + 1));
                    break;
                // Rows past the tenth get no medal and no reward, only the rank number, such as
                // "11" at position 10.
                default:
                    img_rank.setVisibility(View.GONE);
                    txRank.setVisibility(View.GONE);
                    img_rank_coin.setVisibility(View.GONE);
                    img_txt.setText("" + (position + 1));
                    img_ll.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // An empty string, a single space or "0" means no chat photo and hides the view; any other
        // value is loaded and shown. A null ChatImageUrl would throw at isEmpty.
        if ((userInfo.ChatImageUrl.isEmpty())||((" ".equals(userInfo.ChatImageUrl))||("0".equals(userInfo.ChatImageUrl)))){
            imgPhoto.setVisibility(View.GONE);
        } else {
            imgPhoto.setImageUrl(userInfo.ChatImageUrl,m_volleyImageLoader);
            imgPhoto.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, replacing the ones a recycled view held, so a tap
        // always reports the user now shown in that row.
        if(m_LVMainListener != null)
        {
            imgUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_LVMainListener.onListLV_Profile_Click(userInfo);
                }
            });

            imgOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    m_LVMainListener.onListLV_Video_Click(userInfo);
                }
            });

            imgmsgOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_LVMainListener.onListLV_Msg_Click(userInfo);
                }
            });

            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image callback gets the chat photo URL, not the UserInfo.
                    m_LVMainListener.onReadImage_Click(userInfo.ChatImageUrl);
                }
            });

        }

        // Both checks must hold: the row being bound is the last one in the list and its index
        // equals no. Example: with 30 items, binding index 29 calls onListLV_Add and no becomes
        // 59; the next call needs exactly 60 items with index 59 bound. A list of 45 items never
        // has its last index equal to 59, so no further call is made for it.
        if((arrUserInfo.size() - 1) == position){
            if(position == no) {
                m_LVMainListener.onListLV_Add();
                no = no + 30;
            }
        }

        // The friend and gift buttons are wired after the pagination check and use the listener
        // directly, so they pass the same captured userInfo as the handlers above.
        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_LVMainListener.onListLVFriend_Click(userInfo);
            }
        });

        imggift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_LVMainListener.onDP_Gift(userInfo);
            }
        });

        return convertView;

    }

}
