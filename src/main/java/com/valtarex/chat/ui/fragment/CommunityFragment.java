/*
 * Lists the community posts of one category, with a three-page category picker above the list and
 * a more button below it. The list, the selected category and the scroll position are all fields
 * of the host MainActivity, which this fragment reads and writes. A newly built view fetches page
 * 0 only when that list is empty; otherwise it shows the button and scrolls back to the saved row.
 * A category pick empties the list and fetches page 0, and the more button fetches from the
 * current size. Each reply appends to the list and sets the button from whether the page was
 * empty.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.data.CommunityInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.adapter.PagerSelectAdapter;
import com.valtarex.chat.util.Util;

/**
 * The community posts of the category in MainActivity.m_Select (0 for all), one page at a time.
 * The posts live in MainActivity.m_arrCommunityInfo, so back from a post shows the same list at
 * the same place without asking the server again; the menus clear it.
 */
public class CommunityFragment extends Fragment implements PagerSelectAdapter.OnPagerClickListener {

    private MainActivity m_mainActivity = null;
    private ApplicationSetting m_app;
    private ViewPager m_Pager;
    private ListView m_ListView;
    private View m_btnMore;
    private ArrayAdapter<CommunityInfo> m_Adapter;

    public static CommunityFragment newInstance() {
        CommunityFragment fragment = new CommunityFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_community, container, false);
        init(w_view);
        return w_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity.
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The first visible row is saved on the host, so init() can scroll back to it with
        // setSelection when the view is built again.
        m_mainActivity.m_ArrayCommunityPosition = m_ListView.getFirstVisiblePosition();
    }

    private void init(View p_view) {
        // This fragment has no onCreate, so the application object is taken here; onAttach has
        // already set m_mainActivity.
        m_app = (ApplicationSetting) m_mainActivity.getApplicationContext();
        m_Pager = (ViewPager) p_view.findViewById(R.id.community_viewpager);
        // The adapter gets the current category to mark and this fragment as its click listener,
        // which routes clicks to onPagerClick.
        m_Pager.setAdapter(new PagerSelectAdapter(m_mainActivity, m_mainActivity.m_Select, this));
        // Categories 1 to 3 are on page 0, 4 to 6 on page 1 and 7 to 9 on page 2.
        if (m_mainActivity.m_Select > 0)
            m_Pager.setCurrentItem((m_mainActivity.m_Select - 1) / 3);

        m_ListView = (ListView) p_view.findViewById(R.id.community_list);
        // Backed by the host's list directly, so addAll followed by notifyDataSetChanged shows the
        // new rows.
        m_Adapter = new ArrayAdapter<CommunityInfo>(m_mainActivity, R.layout.item_community, m_mainActivity.m_arrCommunityInfo) {
            @Override
            public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
                View w_view = p_convertView;
                if (w_view == null)
                    w_view = LayoutInflater.from(getContext()).inflate(R.layout.item_community, p_parent, false);
                // Reads from the same shared list that the fetch appends to.
                CommunityInfo w_info = getItem(p_position);
                ((TextView) w_view.findViewById(R.id.item_community_title)).setText(w_info.Title);
                ((TextView) w_view.findViewById(R.id.item_community_user)).setText(w_info.UserInfo.NickName + " · "
                        + Util.getTimeExpression(getContext(), w_info.Time * 1000));
                return w_view;
            }
        };
        m_ListView.setAdapter(m_Adapter);
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
                // The position indexes the same shared list that the adapter shows.
                m_mainActivity.FragCommunityView(m_mainActivity.m_arrCommunityInfo.get(p_position), true);
            }
        });

        m_btnMore = p_view.findViewById(R.id.community_btn_more);
        m_btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is the current size: with 15 posts shown, the request starts at 15.
                getCommunityList(m_mainActivity.m_arrCommunityInfo.size());
            }
        });

        // An empty list means nothing was kept, so the first page is fetched; the button keeps its
        // layout visibility until the reply arrives.
        if (m_mainActivity.m_arrCommunityInfo.isEmpty()) {
            getCommunityList(0);
        } else {
            // A kept list may have more pages after it, so the button is shown.
            m_btnMore.setVisibility(View.VISIBLE);
            m_ListView.setSelection(m_mainActivity.m_ArrayCommunityPosition);
        }
    }

    private void getCommunityList(int p_nOffset) {
        m_app.getWeb().getCommunityList(m_mainActivity, m_app.getMe().UserId, m_mainActivity.m_Select, p_nOffset, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.CommunityList w_result = (Net.CommunityList) p_result;
                // Rows are always appended; page 0 only starts fresh because the callers clear the
                // list before asking for it.
                m_mainActivity.m_arrCommunityInfo.addAll(w_result.CommunityInfo);
                m_Adapter.notifyDataSetChanged();
                // An empty page is the end of the category.
                m_btnMore.setVisibility(w_result.CommunityInfo.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // A failure leaves the list and the button as they were.
                Util.showServerError(m_mainActivity, p_strErrorMsg);
            }
        });
    }

    /**
     * Called by PagerSelectAdapter both for its page arrows and for category picks.
     */
    @Override
    public void onPagerClick(int p_Select) {
        // -1, -2 and -3 are the arrows to pages 0, 1 and 2; 1 to 9 pick a category.
        switch (p_Select) {
            case -1:
                m_Pager.setCurrentItem(0);
                break;
            case -2:
                m_Pager.setCurrentItem(1);
                break;
            case -3:
                m_Pager.setCurrentItem(2);
                break;
            default:
                // Stored on the host, so getCommunityList and any later view of this fragment use
                // the new category.
                m_mainActivity.m_Select = p_Select;
                m_mainActivity.m_arrCommunityInfo.clear();
                // Notified before the fetch, so the old rows disappear at once; the button stays
                // hidden until the reply shows whether any posts came.
                m_Adapter.notifyDataSetChanged();
                m_btnMore.setVisibility(View.GONE);
                getCommunityList(0);
                break;
        }
    }
}
