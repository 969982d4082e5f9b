/*
 * Builds a two-page ViewPager of photo category buttons that share one selection. A click stores
 * that button's code in m_Select, repaints each page built so far and reports the code to the
 * listener. The codes do not follow button order: the three buttons on page 1 give 6, 4 and 0, and
 * those on page 2 give 1, 2 and 3. Arrow clicks report negative codes and leave the selection
 * unchanged. instantiateItem sets a page's isPager flag once its buttons are found, and func_Page
 * checks that flag before painting the page.
 */
package com.valtarex.chat.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;

public class PhotoSelectAdapter extends PagerAdapter {
	private ApplicationSetting m_app          = null;
	private Context            m_Context;
	private LayoutInflater     m_Inflater;
	private boolean            isPager1       = false;
	private boolean            isPager2       = false;
	private boolean            isPager3       = false;
	/**
	 * Holds the code of the lit button. Any value other than 0, 1, 2, 3, 4 or 6 leaves every
	 * button off, and p_Select may start outside that set.
	 */
	private int                m_Select;

	private TextView           m_btnCate1;
	private TextView           m_btnCate2;
	private TextView           m_btnCate3;
	private TextView           m_btnCate4;
	private TextView           m_btnCate5;
	private TextView           m_btnCate6;
	private TextView           m_btnCate7;
	private TextView           m_btnCate8;
	private TextView           m_btnCate9;
	private ImageView          m_btnNext1;
	private ImageView          m_btnPrev2;
	private ImageView          m_btnNext2;
	private ImageView          m_btnPrev3;

	/**
	 * Called after each click's repaint. It must be non-null, or the click throws a
	 * NullPointerException.
	 */
	private OnPhotoClickListener m_OnPagerClickListener;
	
	// Non-negative values are the selected category, negative values come from the prev/next arrows
	public interface OnPhotoClickListener {
		public void onPagerClick(int select);
	}

	public PhotoSelectAdapter(Context context, int p_Select, OnPhotoClickListener p_listener) {
		m_Context = context;
		m_app = (ApplicationSetting) context.getApplicationContext();
		m_Select = p_Select;
		m_OnPagerClickListener = p_listener;
		m_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Two pages, so the pager asks instantiateItem only for positions 0 and 1.
		return 2;
	}

	/**
	 * Inflates the page layout with no parent, finds its buttons and paints them from m_Select. It
	 * then wires the clicks and sets the page's flag. The view is added at child index 0 and
	 * returned as its own key.
	 */
	@Override
	public Object instantiateItem(View pager, int position) {
		View w_view = null;
		if (position == 0) {
			w_view = m_Inflater.inflate(R.layout.photo_viewpager_1, null);
			m_btnCate1 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_1);
			m_btnCate2 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_2);
			m_btnCate3 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_3);
			m_btnNext1 = (ImageView) w_view.findViewById(R.id.junggo_btn_next1);

			func_Page1();

			m_btnCate1.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					// Example: with m_Select at 2, page 2's middle button is lit. This click sets
					// m_Select to 6. func_Page1 lights button 1 through case 6, func_Page2 has no
					// case 6 and leaves page 2 all off, and the listener gets 6.
					m_Select = 6;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 4;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate3.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					// 0 is a real selection code here, which is why the listener treats every
					// non-negative value as a selection.
					m_Select = 0;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnNext1.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					// The selection is unchanged, so the repaint keeps the same button lit, and
					// the listener is told -2.
					func_Page();
					m_OnPagerClickListener.onPagerClick(-2);
				}
			});
			isPager1 = true;
		} else if (position == 1) {
			w_view = m_Inflater.inflate(R.layout.photo_viewpager_2, null);
			m_btnPrev2 = (ImageView) w_view.findViewById(R.id.junggo_btn_prev2);
			m_btnCate4 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_4);
			m_btnCate5 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_5);
			m_btnCate6 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_6);
			m_btnNext2 = (ImageView) w_view.findViewById(R.id.junggo_btn_next2);

			func_Page2();

			// Arrow clicks leave m_Select unchanged and report -1 for prev or -3 for next here,
			// and -2 for next on page 1.
			m_btnPrev2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					func_Page();
					m_OnPagerClickListener.onPagerClick(-1);
				}
			});
			m_btnNext2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					func_Page();
					m_OnPagerClickListener.onPagerClick(-3);
				}
			});
			m_btnCate4.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 1;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate5.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 2;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate6.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 3;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			isPager2 = true;
		}
		((ViewPager) pager).addView(w_view, 0);
		return w_view;
	}

	/**
	 * Removes the view that instantiateItem returned as the key, while the isPager flag and button
	 * fields stay set.
	 */
	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Matches only the exact object returned by instantiateItem.
		return view == obj;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No state is kept across a save and restore, so m_Select comes only from the constructor
		// and later clicks.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	// Refreshes the highlight on every page that has been created so far
	private void func_Page() {
		// Each page is painted only after its flag shows its buttons were found, so an unbuilt
		// page's null fields are never touched.
		if (isPager1)
			func_Page1();
		if (isPager2)
			func_Page2();
	}

	/**
	 * Turns all three page-1 buttons off, then lights the one whose code matches m_Select: 6
	 * lights button 1, 4 lights button 2 and 0 lights button 3. Codes 1 to 3 belong to page 2, so
	 * they leave this page dark.
	 */
	private void func_Page1() {
		m_btnCate1.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate2.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate3.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate1.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate2.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate3.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		switch (m_Select)
		{
		case 0:
			m_btnCate3.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate3.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 4:
			m_btnCate2.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate2.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 6:
			m_btnCate1.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate1.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		}
	}
	
	/**
	 * Does the same reset-then-light pass for page 2, where codes 1, 2 and 3 light buttons 4, 5
	 * and 6. For example, m_Select 4 leaves this page all off, because 4 lights button 2 on page
	 * 1.
	 */
	private void func_Page2() {
		m_btnCate4.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate5.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate6.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate4.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate5.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate6.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		switch (m_Select)
		{
		case 1:
			m_btnCate4.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate4.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 2:
			m_btnCate5.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate5.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 3:
			m_btnCate6.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate6.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		}
	}
}
