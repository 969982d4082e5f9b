/*
 * Splits a list of emoticon image URLs into ViewPager pages of eight and builds each page only
 * when the pager asks for it. The constructor fixes the page count once from the list size.
 * instantiateItem inflates a page, fills its eight image slots from the matching slice of the list
 * and adds the page to the pager, and destroyItem removes it again. Tapping a shown image hands
 * that image's URL to the listener given at construction.
 */
package com.valtarex.chat.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;

import java.util.ArrayList;

/**
 * 이모티콘 목록을 페이지당 8개씩 보여주는 Pager 아답터
 */
@SuppressWarnings("deprecation")
public class EmoticonAdapter extends PagerAdapter
{


    /**
     * 선택시 이벤트를 발생시키기 위해서 notify설정
     */
    
    public interface OnEmoticonClickListener
    {
        /**
         * Receives the URL string of the tapped emoticon, not its index in the list.
         */
        public void onEmoticonClickView(String p_strEmoticon);
    }
       
    private Context                  m_Context       = null;

    
    private LayoutInflater           m_Inflater      = null;

 
    private ArrayList<String> 		 m_arrEmoticonList   = null;
    
    private OnEmoticonClickListener  m_OnEmoticonClickListener = null;
    
    private ApplicationSetting m_app = null;
    /**
     * Number of pages; computed once in the constructor and not updated if the list changes later.
     */
    private int m_MaxCount = 1;
    private ImageLoader m_volleyImageLoader = null;
    public EmoticonAdapter(
    							    Context 					p_context
    							  , ArrayList<String> 			p_arrEmoticonList
    							  , OnEmoticonClickListener		p_OnEmoticonClickListener
    							  )
    {
        super();
        this.m_Context = p_context;
        m_app = (ApplicationSetting) m_Context.getApplicationContext();
		m_volleyImageLoader = m_app.getImageLoader();
        this.m_Inflater = LayoutInflater.from(this.m_Context);
        this.m_arrEmoticonList = p_arrEmoticonList;
        
        int w_Count = this.m_arrEmoticonList.size() / 8; 
        // Rounds up: 17 URLs give 2 full pages plus 1 partial page, so 3 pages; 16 give exactly 2;
        // an empty list gives 0.
        this.m_MaxCount = w_Count + ( ((this.m_arrEmoticonList.size() % 8 ) > 0) ? 1 : 0 );
    
        this.m_OnEmoticonClickListener = p_OnEmoticonClickListener;
        
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        
        // Identity works here because instantiateItem returns the inflated page view itself as its
        // key object.
        return view == object;
    }

    @Override
    public int getCount()
    {        
        return m_MaxCount;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1)
    {        
    }

    @Override
    public Parcelable saveState()
    {
        
        // No pager state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View arg0)
    {
        
        
    }

    @Override
    public Object instantiateItem(View pager, final int position)
    {
    	View w_view = m_Inflater.inflate(R.layout.item_emoticon, null);
    	NetworkImageView[] w_EmoticonImage = new NetworkImageView[8];
      
        // 아이템 클릭시 발생하는 이벤트
    	for(int i = (position * 8) ; (position + 1) * 8 > i ; i++)
        {       
    		// Slots are looked up by name, so the page layout must contain ids emoticon_img_0
    		// through emoticon_img_7; i % 8 maps the list index to its slot on the page.
    		String w_IdName = "emoticon_img_" + (i % 8);
    		
    		int w_IdCode = m_Context.getResources().getIdentifier(w_IdName, "id", m_Context.getPackageName());
    		
    		w_EmoticonImage[i % 8] = (NetworkImageView)w_view.findViewById(w_IdCode);
    				
    		// On the last page, slots past the end of the list are made INVISIBLE, so they keep
    		// their space: for 17 URLs, page 2 covers indices 16 to 23 and shows only index 16.
    		if( i < m_arrEmoticonList.size() )
    		{
    			
    			final String w_EmoticonURL = m_arrEmoticonList.get(i);
    			
	    		w_EmoticonImage[i % 8].setVisibility(View.VISIBLE);
	    		w_EmoticonImage[i % 8].setImageUrl(w_EmoticonURL, m_volleyImageLoader);
	    		w_EmoticonImage[i % 8].setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						if(m_OnEmoticonClickListener != null )
						{
							m_OnEmoticonClickListener.onEmoticonClickView(w_EmoticonURL);
						}
					}
				});
    		}
    		else
    		{
    			w_EmoticonImage[i % 8].setVisibility(View.INVISIBLE);
    		}
        }
    	((ViewPager)pager).addView(w_view, 0);	
    	
    	return w_view;
    }


    @Override
    public void destroyItem(View pager, int position, Object view)
    {
    	((ViewPager) pager).removeView((View) view);

        
    }

    @Override
    public void finishUpdate(View arg0)
    {        
    }

}
