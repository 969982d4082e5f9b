/*
 * Builds a three-page ViewPager of category buttons that share one selection. A click sets that
 * selection, repaints every page built so far, and then reports to the caller's listener.
 * instantiateItem inflates a page's layout, stores its buttons in fields, paints them from
 * m_Select and then wires their clicks. The isPager flags record which pages exist, so func_Page
 * only touches buttons that have been found. Category clicks report a number from 1 to 9, and
 * arrow clicks report a negative code without changing the selection. Each page view also serves
 * as its own key object for the pager.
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

/**
 * Three fixed pages of three category buttons each, numbered 1 to 9 across the pages. A single
 * selection in m_Select is shared by all pages, so at most one button is lit at a time.
 */
public class PagerSelectAdapter extends PagerAdapter {
	private ApplicationSetting m_app          = null;
	private Context            m_Context;
	private LayoutInflater     m_Inflater;
	/**
	 * Each flag is set once its page's buttons have been found, and func_Page checks it so a
	 * repaint never reaches a button field that is still null. Nothing clears these flags, and a
	 * rebuilt page overwrites its button fields with the new views.
	 */
	private boolean            isPager1       = false;
	private boolean            isPager2       = false;
	private boolean            isPager3       = false;
	/**
	 * Values 1 to 9 light the button with that number. Any other value, which p_Select may be,
	 * leaves every button off. Only category clicks change this value.
	 */
	private int                m_Select;

	/**
	 * Each button field holds the view found on the latest inflation of its page, and stays null
	 * until that page is first built.
	 */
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
	 * Called on every click after the repaint. It must be non-null, or the click throws a
	 * NullPointerException.
	 */
	private OnPagerClickListener m_OnPagerClickListener;
	
	// Positive values are the selected category, negative values come from the prev/next arrows
	public interface OnPagerClickListener {
		public void onPagerClick(int select);
	}

	/**
	 * The constructor only stores its inputs and builds no page. The starting m_Select decides
	 * what each page shows when the pager first asks for it.
	 */
	public PagerSelectAdapter(Context context, int p_Select, OnPagerClickListener p_listener) {
		m_Context = context;
		m_app = (ApplicationSetting) context.getApplicationContext();
		m_Select = p_Select;
		m_OnPagerClickListener = p_listener;
		m_Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The page count is fixed at three, so the pager asks for positions 0 to 2, and the final
		// branch of instantiateItem builds position 2.
		return 3;
	}

	/**
	 * Inflates the layout for the position with no parent and adds it at child index 0 of the
	 * pager. It returns the view itself as the page key, which isViewFromObject matches by
	 * identity. Each branch paints and wires its buttons before it sets its isPager flag.
	 */
	@Override
	public Object instantiateItem(View pager, int position) {
		View w_view = null;
		if (position == 0) {
			w_view = m_Inflater.inflate(R.layout.community_viewpager_1, null);
			m_btnCate1 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_1);
			m_btnCate2 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_2);
			m_btnCate3 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_3);
			m_btnNext1 = (ImageView) w_view.findViewById(R.id.junggo_btn_next1);

			// Paint before wiring clicks so that a page built again shows the current m_Select
			// rather than the layout's default look.
			func_Page1();

			m_btnCate1.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					// Example: with button 5 lit, a click here sets m_Select to 1. func_Page then
					// turns page 2 all off and lights button 1 on page 1, and the listener
					// receives 1.
					m_Select = 1;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 2;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate3.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 3;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnNext1.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					// Repaints with m_Select unchanged, so the lit button stays the same; only the
					// code -2 tells the listener that this arrow fired.
					func_Page();
					m_OnPagerClickListener.onPagerClick(-2);
				}
			});
			isPager1 = true;
		} else if (position == 1) {
			w_view = m_Inflater.inflate(R.layout.community_viewpager_2, null);
			m_btnPrev2 = (ImageView) w_view.findViewById(R.id.junggo_btn_prev2);
			m_btnCate4 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_4);
			m_btnCate5 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_5);
			m_btnCate6 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_6);
			m_btnNext2 = (ImageView) w_view.findViewById(R.id.junggo_btn_next2);

			func_Page2();

			// Arrow clicks leave m_Select unchanged and report a negative code: -1 here, -3 for
			// next on this page, and -2 for next on page 1 and prev on page 3.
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
					m_Select = 4;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate5.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 5;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate6.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 6;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			isPager2 = true;
		} else {
			w_view = m_Inflater.inflate(R.layout.community_viewpager_3, null);
			m_btnPrev3 = (ImageView) w_view.findViewById(R.id.junggo_btn_prev3);
			m_btnCate7 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_7);
			m_btnCate8 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_8);
			m_btnCate9 = (TextView) w_view.findViewById(R.id.junggo_btn_cate_9);

			func_Page3();

			m_btnPrev3.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					func_Page();
					// Next on page 1 also sends -2, so the code alone does not tell these two
					// arrows apart.
					m_OnPagerClickListener.onPagerClick(-2);
				}
			});
			m_btnCate7.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 7;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate8.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 8;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			m_btnCate9.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) { 
					m_Select = 9;
					func_Page();
					m_OnPagerClickListener.onPagerClick(m_Select);
				}
			});
			isPager3 = true;
		}
		((ViewPager) pager).addView(w_view, 0);
		return w_view;
	}

	/**
	 * Removes the exact view that instantiateItem returned as the key. The isPager flag and the
	 * button fields stay set.
	 */
	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * True only when the view is the same object that instantiateItem returned.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	/**
	 * Nothing is saved, and restoreState does nothing, so after a restore m_Select is whatever
	 * this adapter instance already holds.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	// Refreshes the highlight on every page that has been created so far
	private void func_Page() {
		if (isPager1)
			func_Page1();
		if (isPager2)
			func_Page2();
		if (isPager3)
			func_Page3();
	}

	/**
	 * Reset all three buttons to the off style, then light the one matching m_Select. For example,
	 * m_Select 5 leaves all of page 1 off, and func_Page2 lights button 5.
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
		case 1:
			m_btnCate1.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate1.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 2:
			m_btnCate2.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate2.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 3:
			m_btnCate3.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate3.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		}
	}
	
	private void func_Page2() {
		m_btnCate4.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate5.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate6.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate4.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate5.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate6.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		switch (m_Select)
		{
		case 4:
			m_btnCate4.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate4.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 5:
			m_btnCate5.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate5.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 6:
			m_btnCate6.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate6.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		}
	}

	private void func_Page3() {
		m_btnCate7.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate8.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate9.setBackgroundResource(R.drawable.junggo_btn_cate_draw);
		m_btnCate7.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate8.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		m_btnCate9.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn));
		switch (m_Select)
		{
		case 7:
			m_btnCate7.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate7.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 8:
			m_btnCate8.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate8.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		case 9:
			m_btnCate9.setBackgroundResource(R.drawable.junggo_btn_category_on);
			m_btnCate9.setTextColor(m_Context.getResources().getColor(R.color.junggo_text_catebtn_on));
			break;
		}
	}
}
