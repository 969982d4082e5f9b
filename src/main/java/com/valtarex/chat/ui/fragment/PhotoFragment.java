/*
 * Shows photo posts in a two-column staggered grid, fetched page by page through
 * m_app.getWeb().getPhotoDetailList. The filter buttons, the my-photo button and onPagerClick each
 * store a category code in photo_menu, clear listViewItems and request offset 0. The scroll
 * listener requests the next page at offset listViewItems.size() when the end of the grid comes
 * near. Each accepted reply is appended to listViewItems by getListItemData, and onSuccess then
 * installs a fresh layout manager and a new PhotoAdapter over the whole accumulated list. The
 * loading flag, photo_menu and listViewItems are shared by all these paths: they gate
 * scroll-triggered requests and drop replies that no longer match the current category or offset.
 */
package com.valtarex.chat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valtarex.chat.ApplicationSetting;
import com.valtarex.chat.R;
import com.valtarex.chat.adapter.ItemPhoto;
import com.valtarex.chat.adapter.PhotoAdapter;
import com.valtarex.chat.data.PhotoDetailInfo;
import com.valtarex.chat.network.Net;
import com.valtarex.chat.ui.MainActivity;
import com.valtarex.chat.ui.PhotoWritingActivity;
import com.valtarex.chat.ui.adapter.PhotoSelectAdapter;
import com.valtarex.chat.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager adapter is given this fragment as its listener and reports selections back through
 * onPagerClick.
 */
public class PhotoFragment extends Fragment implements PhotoSelectAdapter.OnPhotoClickListener
{
    /**
     * Sets no arguments bundle, so all state starts from the field initialisers and init.
     */
    public static PhotoFragment newInstance() {
        PhotoFragment fragment = new PhotoFragment();
        return fragment;
    }

    /**
     * Application object that supplies getWeb() for requests and getMe() for the user id; assigned
     * in onCreate.
     */
    private ApplicationSetting m_app;
    private String TAG = "FriendFragment";
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView, so init and onFailure can
     * rely on it; the cast throws ClassCastException if the host is not a MainActivity.
     */
    private MainActivity m_mainActivity = null;

    private GridView gvFriend;
    public ArrayList<PhotoDetailInfo> arrPhotoDetailInfo;
    private int m_NewPosition = 0;

    public LinearLayout fab_ll_menu;
    public ImageButton photo_btn_insert, photo_btn_myphoto, photo_btn_menu;
    /**
     * 0 while fab_ll_menu is hidden and 1 while it is shown; photo_btn_menu flips between the two.
     */
    public int menu_state = 0;

    private ViewPager m_Pager;
    private PhotoSelectAdapter m_PagerSelectAdapter;

    private LinearLayout photo_list__btn_funy, photo_list_btn_self, photo_list_btn_all, photo_list_btn_recomender, photo_list_btn_photo;
    private LinearLayout photo_list_btn_etc;

    private TextView photo_list_txt_all, photo_list_txt_self, photo_list_txt_recomender, photo_list_txt_photo;
    private TextView photo_list__txt_funy, photo_list_txt_etc;

    /**
     * Holds every item loaded so far for the current category. Its size is the offset of the next
     * page, and this same list object is handed to each new PhotoAdapter, so clearing it empties
     * what the adapter shows.
     */
    final List<ItemPhoto> listViewItems = new ArrayList<ItemPhoto>();


    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Category code of the list on screen, starting at 6 (the code the all button also uses);
     * onSuccess compares each reply's category against it to discard stale replies.
     */
    int photo_menu = 6;
    /**
     * Written by the scroll listener on every scroll; totalItemCount is zeroed on each category
     * change and is read by getListItemData to pick a scroll target.
     */
    int visibleItemCount, totalItemCount;
    /**
     * True means a scroll near the end may start a request; the listener clears it before
     * requesting, and onSuccess or onFailure set it back.
     */
    private boolean loading = true;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private PullToRefreshGridView ptrGridView;

    /**
     * Last visible adapter position in each span, two entries for the two spans; only entry 0 is
     * checked.
     */
    int[] pastVisiblesItems;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // getActivity() is already set here because onAttach runs before onCreate.
        m_app=(ApplicationSetting) getActivity().getApplicationContext();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_photo, container, false);
        init(w_view);

        return w_view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        m_mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View p_view)
    {
        m_Pager = (ViewPager) p_view.findViewById(R.id.junggo_viewpager);
        // The pager adapter receives the starting category 6 and this fragment as its click
        // listener.
        m_PagerSelectAdapter = new PhotoSelectAdapter(m_mainActivity, photo_menu, this);

        recyclerView = (RecyclerView)p_view.findViewById(R.id.ph_main);
        recyclerView.setHasFixedSize(true);
        // onSuccess builds the same configuration again on every non-empty page.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

            // Requests the first page of the default category at offset 0 as soon as the grid has
            // a layout manager.
            arrListMake(0, true, photo_menu);


        photo_btn_menu = (ImageButton)p_view.findViewById(R.id.photo_btn_menu);
        photo_btn_myphoto = (ImageButton)p_view.findViewById(R.id.photo_btn_myphoto);
        photo_btn_insert = (ImageButton)p_view.findViewById(R.id.photo_btn_insert);
        fab_ll_menu = (LinearLayout)p_view.findViewById(R.id.fab_ll_menu);

        photo_list_btn_all = (LinearLayout)p_view.findViewById(R.id.photo_list_btn_all);
        photo_list_btn_recomender = (LinearLayout)p_view.findViewById(R.id.photo_list_btn_recomender);
        photo_list__btn_funy = (LinearLayout)p_view.findViewById(R.id.photo_list__btn_funy);
        photo_list_btn_etc = (LinearLayout)p_view.findViewById(R.id.photo_list_btn_etc);
        photo_list_btn_photo = (LinearLayout)p_view.findViewById(R.id.photo_list_btn_photo);
        photo_list_btn_self = (LinearLayout)p_view.findViewById(R.id.photo_list_btn_self);

        photo_list_txt_all = (TextView)p_view.findViewById(R.id.photo_list_txt_all);
        photo_list_txt_recomender = (TextView)p_view.findViewById(R.id.photo_list_txt_recomender);
        photo_list__txt_funy = (TextView)p_view.findViewById(R.id.photo_list__txt_funy);
        photo_list_txt_etc = (TextView)p_view.findViewById(R.id.photo_list_txt_etc);
        photo_list_txt_photo = (TextView)p_view.findViewById(R.id.photo_list_txt_photo);
        photo_list_txt_self = (TextView)p_view.findViewById(R.id.photo_list_txt_self);

        try {

            // load the next page once the list is scrolled near its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // getChildCount counts the item views currently laid out, while getItemCount
                    // is the adapter's full size.
                    visibleItemCount = staggeredGridLayoutManager.getChildCount();
                    totalItemCount = staggeredGridLayoutManager.getItemCount();

                    // Passing null lets the layout manager allocate an array whose length equals
                    // the span count.
                    pastVisiblesItems = staggeredGridLayoutManager.findLastVisibleItemPositions(null);

                    // loading works as a one-request latch. It is cleared before the request and
                    // set back to true after a non-empty page arrives or the request fails.
                    // Scrolling while a request is in flight therefore sends nothing.
                    if (loading) {
                        // Example: 8 laid-out children, last visible position 33 in span 0, 40
                        // items: 8 + 33 = 41 >= 39, so a page is requested; with last visible
                        // position 20, 28 < 39 and nothing happens.
                        if ((visibleItemCount + pastVisiblesItems[0]) >= (totalItemCount - 1)) {
                            loading = false;
                            // With 40 items loaded the next request starts at offset 40, and
                            // onSuccess accepts its reply only while the list still holds exactly
                            // 40 items.
                            arrListMake(listViewItems.size(), true, photo_menu);
                        }
                    }
                }
            });
        }catch(Exception e){
        }


        photo_btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the floating menu between hidden (0) and shown (1).
                if( menu_state == 1){
                    fab_ll_menu.setVisibility(View.INVISIBLE);
                    menu_state = 0;

                }else{
                    fab_ll_menu.setVisibility(View.VISIBLE);
                    menu_state =1;

                }

            }
        });

        photo_btn_myphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads category 5 from offset 0 without changing any filter button highlight.
                totalItemCount=0;
                photo_menu = 5;
                listViewItems.clear();
                arrListMake(0 , true, photo_menu);
             }
        });

        photo_btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoWritingActivity.class);
                // Started from the fragment, so the result for request code 104 is routed to this
                // fragment's onActivityResult.
                PhotoFragment.this.startActivityForResult(intent, 104);
            }
        });



        // Each filter button follows one pattern: it marks itself with message_round1 and
        // card_item_bg text, resets the other five to message_round2 and dialog_title_txt, then
        // restarts paging for its own code (all 6, recomender 4, photo 0, funy 1, etc 3, self 2).
        photo_list_btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the count that getListItemData uses for its scroll target, since the list
                // is about to start over.
                totalItemCount = 0;

                photo_list_btn_all.setBackgroundResource(R.drawable.message_round1);
                photo_list_btn_recomender.setBackgroundResource(R.drawable.message_round2);
                photo_list__btn_funy.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_etc.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_self.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_photo.setBackgroundResource(R.drawable.message_round2);

                photo_list_txt_all.setTextColor(getContext().getResources().getColor(R.color.card_item_bg));
                photo_list_txt_recomender.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list__txt_funy.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_etc.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_self.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_photo.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));


                 // Clearing before the request makes listViewItems.size() equal the offset 0 when
                 // the reply arrives, so the reply passes the stale check in onSuccess.
                 listViewItems.clear();
                photo_menu = 6;
                arrListMake( 0 , true, photo_menu);

            }
        });

        photo_list_btn_recomender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalItemCount = 0;
                photo_list_btn_all.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_recomender.setBackgroundResource(R.drawable.message_round1);
                photo_list__btn_funy.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_etc.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_self.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_photo.setBackgroundResource(R.drawable.message_round2);

                photo_list_txt_all.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_recomender.setTextColor(getContext().getResources().getColor(R.color.card_item_bg));
                photo_list__txt_funy.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_etc.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_self.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_photo.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));

                 listViewItems.clear();
                 photo_menu = 4;
                 arrListMake(0 , true, photo_menu);

            }
        });

        photo_list_btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalItemCount = 0;
                photo_list_btn_all.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_recomender.setBackgroundResource(R.drawable.message_round2);
                photo_list__btn_funy.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_etc.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_self.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_photo.setBackgroundResource(R.drawable.message_round1);

                photo_list_txt_all.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_recomender.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list__txt_funy.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_etc.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_self.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_photo.setTextColor(getContext().getResources().getColor(R.color.card_item_bg));

                 listViewItems.clear();
                photo_menu = 0;
                arrListMake( 0 , true, photo_menu);

            }
        });

        photo_list__btn_funy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalItemCount = 0;
                photo_list_btn_all.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_recomender.setBackgroundResource(R.drawable.message_round2);
                photo_list__btn_funy.setBackgroundResource(R.drawable.message_round1);
                photo_list_btn_etc.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_self.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_photo.setBackgroundResource(R.drawable.message_round2);

                photo_list_txt_all.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_recomender.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list__txt_funy.setTextColor(getContext().getResources().getColor(R.color.card_item_bg));
                photo_list_txt_etc.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_self.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_photo.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));

                 listViewItems.clear();
                photo_menu = 1;
                arrListMake( 0 , true, photo_menu);

            }
        });

        photo_list_btn_etc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                totalItemCount = 0;
                photo_list_btn_all.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_recomender.setBackgroundResource(R.drawable.message_round2);
                photo_list__btn_funy.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_etc.setBackgroundResource(R.drawable.message_round1);
                photo_list_btn_self.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_photo.setBackgroundResource(R.drawable.message_round2);

                photo_list_txt_all.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_recomender.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list__txt_funy.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_etc.setTextColor(getContext().getResources().getColor(R.color.card_item_bg));
                photo_list_txt_self.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_photo.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));

                 listViewItems.clear();
                photo_menu = 3;
                arrListMake(0 , true, photo_menu);

            }
        });

        photo_list_btn_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalItemCount = 0;
                photo_list_btn_all.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_recomender.setBackgroundResource(R.drawable.message_round2);
                photo_list__btn_funy.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_etc.setBackgroundResource(R.drawable.message_round2);
                photo_list_btn_self.setBackgroundResource(R.drawable.message_round1);
                photo_list_btn_photo.setBackgroundResource(R.drawable.message_round2);


                photo_list_txt_all.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_recomender.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list__txt_funy.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_etc.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));
                photo_list_txt_self.setTextColor(getContext().getResources().getColor(R.color.card_item_bg));
                photo_list_txt_photo.setTextColor(getContext().getResources().getColor(R.color.dialog_title_txt));

                 listViewItems.clear();
                photo_menu = 2;
                arrListMake( 0 , true, photo_menu);

            }
        });
        m_Pager.setAdapter(m_PagerSelectAdapter);
    }

    /**
     * p_nOffset is the start offset, either 0 or the number of items already loaded. p_nCategory is the
     * category code taken from photo_menu.
     */
    public void arrListMake(int p_nOffset , boolean p_NetworkDialog, int p_nCategory){


        // p_nCategory and p_nOffset are captured by the listener below and compared against the
        // fragment's current state when the reply arrives; p_NetworkDialog is not forwarded.
        m_app.getWeb().getPhotoDetailList(
                getContext(),
                m_app.getMe().UserId,
                p_nCategory,
                p_nOffset,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        // The listener is registered for a photo list request, so the result is
                        // cast to that reply type.
                        Net.GetPhotoDetailListResult w_result = (Net.GetPhotoDetailListResult) p_result;
                        // A reply for a category or offset that a later tap has left is dropped.
                        if (p_nCategory != photo_menu || p_nOffset != listViewItems.size())
                            return;
                        try{
                            // A non-empty page is appended; an empty one leaves the list and the
                            // adapter as they were.
                            if (w_result.PhotoDetailInfo.size()>0) {

                                recyclerView.setHasFixedSize(true);
                                // The scroll listener reads the staggeredGridLayoutManager field
                                // on each event, so it follows this replacement manager from now
                                // on.
                                staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(staggeredGridLayoutManager);

                                // Returns listViewItems itself, so the adapter gets every item
                                // loaded for the category, not just this page.
                                List<ItemPhoto> staggeredList = getListItemData(w_result.PhotoDetailInfo);

                                // A new adapter replaces the old one on every page, so the grid
                                // rebinds the full list each time.
                                PhotoAdapter rcAdapter = new PhotoAdapter(getActivity().getApplication(),staggeredList);
                                recyclerView.setAdapter(rcAdapter);

                                // Reopens the latch so the next scroll near the end can fetch
                                // another page.
                                loading = true;
                            }
                            else
                            {
                                // loading stays false after an empty page, so scrolling requests
                                // nothing more until a later request returns a non-empty page or
                                // fails.
                                recyclerView.clearAnimation();
                            }
                        }catch(Exception e){
                            // Any exception while building the page still reopens the latch so
                            // scrolling can retry.
                            loading = true;
                        }

                    }
                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        // Reopens the latch first so a failed page can be requested again by
                        // scrolling.
                        loading = true;

                        // The error message is used as the name of a string resource in the host
                        // package, and that resource's text is shown in the toast.
                        int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
                        Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Converts each server record into an ItemPhoto, appends it to listViewItems and returns that
     * shared list. A NullPointerException, for example from a record without UserInfo, stops the
     * loop, and the items added before it are still returned.
     */
    private List<ItemPhoto> getListItemData(ArrayList<PhotoDetailInfo> p_photodetailinfo) {

        try {
            for (int i = 0; p_photodetailinfo.size() > i; i++) {
                // Time is multiplied by the long 1000L, so the product is computed in long
                // arithmetic and cannot overflow int before it is passed to
                // Util.getTimeExpression.
                listViewItems.add(new ItemPhoto(
                        p_photodetailinfo.get(i).UserInfo,
                        p_photodetailinfo.get(i).Content,
                        p_photodetailinfo.get(i).ImageUrl,
                        p_photodetailinfo.get(i).Recommends,
                        Util.getTimeExpression(getContext(), p_photodetailinfo.get(i).Time * 1000L),
                        p_photodetailinfo.get(i).No,
                        p_photodetailinfo.get(i).UserInfo.UserId,
                        p_photodetailinfo.get(i).UserInfo.NickName,
                        String.valueOf(p_photodetailinfo.get(i).UserInfo.Sex),
                        String.valueOf(p_photodetailinfo.get(i).UserInfo.Age),
                        p_photodetailinfo.get(i).UserInfo.ImageUrl,
                        p_photodetailinfo.get(i).UserInfo.FlagCode,
                        p_photodetailinfo.get(i).Status,
                        p_photodetailinfo.get(i).title,
                        p_photodetailinfo.get(i).category,
                        p_photodetailinfo.get(i).hits,
                        p_photodetailinfo.get(i).Comments));

            }
            // totalItemCount still holds the item count the scroll listener last read, the size
            // before this page; with 40 it asks for position 34. The call lands on the layout
            // manager onSuccess just installed, before the new adapter is set.
            recyclerView.scrollToPosition(totalItemCount-6);
        }catch(NullPointerException e){}

        // The caller passes this list to a new adapter, so the adapter and the fragment share one
        // list object.
        return listViewItems;
    }


    @Override
    public void onPagerClick(int p_Select) {
        // Negative codes only move the pager; codes 0 to 6 switch the category; the resource id
        // case moves the pager too.
        switch (p_Select)
        {
            // -3, -2 and -1 select pager pages 2, 1 and 0 respectively.
            case -3:
                m_Pager.setCurrentItem(2);
                break;
            case -2:
                m_Pager.setCurrentItem(1);
                break;
            case -1:
                m_Pager.setCurrentItem(0);
                break;
            // Cases 0 to 6 all store the code in photo_menu, clear the list, zero totalItemCount
            // and reload from offset 0; unlike the filter buttons they change no highlight.
            case 0:
                photo_menu = p_Select;
                listViewItems.clear();
                totalItemCount =0;
                arrListMake(0 , true, photo_menu);
                break;
            case 1:
                photo_menu = p_Select;
                listViewItems.clear();
                totalItemCount =0;
                arrListMake(0 , true, photo_menu);
                break;
            case 2:
                photo_menu = p_Select;
                 totalItemCount =0;
                listViewItems.clear();
                arrListMake(0 , true, photo_menu);
                break;
            case 3:
                photo_menu = p_Select;
                 totalItemCount =0;
                listViewItems.clear();
                arrListMake(0 , true, photo_menu);
                break;
            case 4:
                photo_menu = p_Select;
                 totalItemCount =0;
                listViewItems.clear();
                arrListMake(0 , true, photo_menu);
                break;
            case 5:
                photo_menu = p_Select;
                 totalItemCount =0;
                listViewItems.clear();
                arrListMake(0 , true, photo_menu);
                break;
            case 6:
                listViewItems.clear();
                totalItemCount =0;
                photo_menu = p_Select;
                arrListMake(0 , true, photo_menu);
                break;
            // A click reported with this view id moves the pager to page 1, the same page as -2.
            case R.id.junggo_btn_prev3:
                m_Pager.setCurrentItem(1);
                break;
        }

    }
}
