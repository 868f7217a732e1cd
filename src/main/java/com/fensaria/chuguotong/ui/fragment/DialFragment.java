/*
 * Runs the dial tab. A T9 numpad and a top search bar, both found in MainActivity's layout rather
 * than this fragment's, share one EditText whose text watcher drives the whole search. Non-empty
 * text switches into search mode and queries SearchService. The results land in mSearchList on the
 * UI thread, and the list or an empty view is shown from them. Empty text hides the search UI.
 * Paired add and remove methods attach or detach listeners on the shared EditText, with boolean
 * flags that make repeated calls harmless. A broadcast receiver is registered in initData and
 * unregistered in onDestroy, and numpad visibility is mirrored into MainActivity.isShowT9.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.ui.activity.ContactsDetailActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.adapter.CallLogAdapter;
import com.fensaria.chuguotong.ui.adapter.CallLogSeaAdapter;
import com.fensaria.chuguotong.ui.numpad.Numpad;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenu;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuCreator;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuItem;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.lanmetec.support.search.SearchCallback;
import com.lanmetec.support.search.SearchService;

import java.util.List;
import java.util.Map;

public class DialFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Hit cap passed to SearchService; ContactsFragment uses it as well.
     */
    public static final int MAX_HITS = 2000;

    /**
     * True while watcher is attached to mSearchEditText; removeTextWatcher checks it so a second
     * removal does nothing.
     */
    public boolean isAdd;
    private View mT9SearchView;
    private CallLogAdapter mCallLogAdapter;
    private View mContentView;
    private EditText mSearchEditText;
    private LinearLayout mSearchContactLayout;
    private ListView mSearchContactListView;
    private View emptyView;
    private CallLogSeaAdapter mSearchAdapter;
    private ImageButton mDelImageButton;
    private List<ContactEntity> mSearchList;
    public boolean isAddListener;
    private MainActivity mMainActivity;
    /**
     * Tracks whether the search text is non-empty, as decided by handleSearchKeyChange.
     */
    public boolean isSearch;
    public boolean isAddTouchListener;
    private View.OnTouchListener mTouchListener;
    private Numpad mNumpad;
    public Dialog mLoadingDialog;
    private View mTopSearchView;
    private ImageButton mButton;

    /**
     * Builds one swipe action per row: a red delete button 90 dp wide with the delete icon.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            //create a delete item
            SwipeMenuItem deleteItem = new SwipeMenuItem(mMainActivity.getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            deleteItem.setWidth(dp2px(90));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the numpad on long press, and returning true consumes the event so no click
            // follows.
            if (mT9SearchView.getVisibility() == View.VISIBLE) {
                mT9SearchView.setVisibility(View.GONE);
            }
            return true;
        }
    };

    private AdapterView.OnItemClickListener mSearchOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mSearchList directly, so it must be the same list the adapter
            // shows; rows with an empty phone number open nothing.
            if (!TextUtils.isEmpty(mSearchList.get(position).getPhoneNum())) {
                ContactsDetailActivity.startContactsDetailActivity(mMainActivity, mSearchList.get(position));
            }
        }
    };

    private PSBroadcastReceiver receiver;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here. initMainView sets mMainActivity, which the later steps use.
        // initTopSearchView sets mSearchEditText before initT9Numpad hands it to the numpad.
        // initSearchLayout creates the list view that setSearchEmptyView attaches the adapter to.
        initMainView(inflater);
        initTopSearchView();
        initT9Numpad();
        // When the dial tab is the current one, the numpad is shown at once.
        if (mMainActivity.currentTab == 0) {
            showT9View();
        }
        initSearchLayout();
        setSearchEmptyView();

        return mContentView;
    }

    @Override
    protected void initData() {
        initCallRecordAdapter();

        receiver = new PSBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Only intents with this action reach the receiver; see onReceive for how it reads the
        // extras.
        filter.addAction("com.fensaria.chuguotong.broadcastreceiver.action.PHONESTATUS");

        baseActivity.registerReceiver(receiver, filter);
    }

    public void onResume() {
        super.onResume();

    }


    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        baseActivity.unregisterReceiver(receiver);
    }

    private void initMainView(LayoutInflater inflater) {
        mMainActivity = (MainActivity) getActivity();
        // Inflating with a null parent means the root's layout params come from the container this
        // fragment is later attached to.
        mContentView = inflater.inflate(R.layout.dial_fragment, null);

        mButton = (ImageButton) mContentView.findViewById(R.id.actionbar_bohao_nore_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenuListener.callback();
            }
        });
    }

    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density and truncates; at a density of 2.0, 90 dp
        // gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void initCallRecordAdapter() {

    }

    private void setSearchEmptyView() {
        this.emptyView = mContentView.findViewById(R.id.contacts_empty_layout);
        emptyView.setVisibility(View.GONE);
        // mSearchList can still be null here; the search results reach the adapter later through
        // setDisplayList.
        mSearchAdapter = new CallLogSeaAdapter(mMainActivity, mSearchList);
        mSearchContactListView.setAdapter(mSearchAdapter);
        mSearchContactListView.setOnItemClickListener(mSearchOnItemClickListener);
    }

    private void initSearchLayout() {
        this.mSearchContactLayout = ((LinearLayout) this.mContentView.findViewById(R.id.call_search_layout));
        this.mSearchContactListView = ((ListView) this.mContentView.findViewById(R.id.call_search_listview));
        mSearchContactListView.setOnTouchListener(mOnTouchListener);
        mSearchContactLayout.setOnTouchListener(mOnTouchListener);
        mSearchContactLayout.setVisibility(View.GONE);
    }

    private void initT9Numpad() {
        // The numpad belongs to the activity layout; setAddressWidget makes its keys type into the
        // shared search field.
        mNumpad = (Numpad) mMainActivity.findViewById(R.id.t9_numpad);
        mNumpad.setAddressWidget(mSearchEditText);
        mNumpad.setPlayDtmf(true);
        mNumpad.setHideT9Fragment(this, baseActivity);
        mNumpad.setVisibility(View.VISIBLE);
        mT9SearchView = mNumpad;
    }

    private void initTopSearchView() {
        mMainActivity = (MainActivity) getActivity();
        mTopSearchView = mMainActivity.findViewById(R.id.top_search);
        mTopSearchView.setVisibility(View.VISIBLE);
        mSearchEditText = ((EditText) mMainActivity.findViewById(R.id.topsearch_et));
        // Any touch on the field brings the numpad up, and returning false lets the EditText still
        // handle the touch itself.
        mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showT9View();
                return false;
            }
        };
        mSearchEditText.setOnTouchListener(mTouchListener);
        isAddTouchListener = true;
        this.mSearchEditText.addTextChangedListener(watcher);
        isAdd = true;
        this.mSearchEditText.requestFocus();
        // The bar is hidden again at the end of setup; handleIsSearch shows it once there is text.
        mTopSearchView.setVisibility(View.GONE);
    }

    public void removeTextWatcher() {
        if (isAdd) {
            this.mSearchEditText.removeTextChangedListener(watcher);
            isAdd = false;
        }
    }

    public void addListener() {
        if (!isAddListener) {
            mSearchEditText.setOnClickListener(this);
            isAddListener = true;
        }
    }

    public void removeListener() {
        if (isAddListener) {
            mSearchEditText.setOnClickListener(null);
            isAddListener = false;
        }
    }

    public void addTouchListener() {
        if (!isAddTouchListener) {
            mSearchEditText.setOnTouchListener(mTouchListener);
            isAddTouchListener = true;
        }
    }

    public void removeTouchListener() {
        if (isAddTouchListener) {
            mSearchEditText.setOnTouchListener(null);
            isAddTouchListener = false;
        }
    }

    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The mode switch runs for every edit, but a query is sent only when the text is
            // non-empty.
            handleSearchKeyChange();
            if (!TextUtils.isEmpty(s.toString())) {
                search(s.toString());
            }
        }
    };

    public void handleSearchKeyChange() {
        if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
            handleIsSearch();
        } else {
            handleNotSearch();
        }
    }

    public void handleIsSearch() {
        this.isSearch = true;
        // If another tab is showing, resetSearch clears the text, which fires the watcher again
        // and ends in handleNotSearch.
        if (mMainActivity.getCurrentFragment() != this) {
            resetSearch();
        } else {
            this.mTopSearchView.setVisibility(View.VISIBLE);
            mSearchEditText.requestFocus();
            this.mSearchContactLayout.setVisibility(View.VISIBLE);
        }
    }

    public void handleNotSearch() {
        isSearch = false;
        // The null check covers calls that come in before initTopSearchView has run.
        if (mTopSearchView != null) {
            this.mTopSearchView.setVisibility(View.GONE);
            this.mSearchContactLayout.setVisibility(View.GONE);
            if (mSearchList != null) {
                mSearchList.clear();
            }
        }
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves every touch for the view's normal handling.
            return false;
        }
    };

    /**
     * Asks for up to MAX_HITS cached hits. mSearchList is assigned on the
     * UI thread just before the refresh, so row clicks read the list that is shown.
     */
    public void search(String searchKey) {
        SearchService.getInstance(mMainActivity).query(
                searchKey,
                MAX_HITS,
                true,
                new SearchCallback() {
                    @Override
                    public void onSearchResult(String name, long taskId, List<Map<String, Object>> results) {
                        final List<ContactEntity> found = ContactManager.getInstance(App.getInstance()).buildHighlightedContacts(results);
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSearchList = found;
                                refreshSearchContactsListView();
                            }
                        });
                    }
                }
        );
    }


    /**
     * Both branches hand the list to the adapter; a null or empty list hides the list view and
     * shows the empty layout, and the checks skip redundant visibility changes.
     */
    public void refreshSearchContactsListView() {
        boolean isEmpty = true;
        if (mSearchList != null) {
            if (this.mSearchList.size() > 0) {
                this.mSearchAdapter.setDisplayList(this.mSearchList);
                isEmpty = false;
            } else {
                this.mSearchAdapter.setDisplayList(this.mSearchList);
            }
        }
        if (isEmpty) {
            if (this.mSearchContactListView.getVisibility() != View.GONE) {
                this.mSearchContactListView.setVisibility(View.GONE);
            }
            if (this.emptyView.getVisibility() != View.VISIBLE) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            this.mSearchContactListView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void notifyDataChanged() {
        // Does nothing while no call log adapter has been set.
        if (mCallLogAdapter != null) {
            mCallLogAdapter.notifyDataSetChanged();
        }
    }

    public static DialFragment newInstance() {
        return new DialFragment();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topsearch_et:
                showT9View();
                break;
        }
    }

    public class PSBroadcastReceiver extends BroadcastReceiver {

        public PSBroadcastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra reads as 0; only the value 11 acts, and clearing the text
            // fires the watcher and leaves search mode.
            int type =  intent.getIntExtra("type", 0);
            switch (type){
                case 11:
                    mSearchEditText.getText().clear();
                    break;
                default:
                    break;
            }
        }

    }



    public void toggleT9View() {
        // Shows the numpad if it is hidden, otherwise hides it through hideT9View so the top bar
        // and flag are updated too.
        if (mT9SearchView.getVisibility() == View.GONE) {
            mT9SearchView.setVisibility(View.VISIBLE);
            this.mMainActivity.isShowT9 = true;
        } else {
            hideT9View();
        }
    }


    public void resetSearch() {
        isSearch = false;
        this.mTopSearchView.setVisibility(View.GONE);
        this.mSearchContactLayout.setVisibility(View.GONE);
        // Clearing the text fires the watcher, so handleNotSearch runs before mSearchList is
        // dropped below.
        this.mSearchEditText.setText("");
        if (mSearchList != null) {
            this.mSearchList = null;
        }
    }

    public void showT9View() {
        // The null check covers calls made before initT9Numpad; the top bar comes back only when
        // search text is pending, so an empty bar never appears.
        if (mT9SearchView != null && mT9SearchView.getVisibility() == View.GONE) {
            mT9SearchView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
                mTopSearchView.setVisibility(View.VISIBLE);
            }
            this.mMainActivity.isShowT9 = true;
        }
    }

    public void hideT9View() {
        // Hiding the numpad always hides the top search bar as well.
        if (mT9SearchView != null && mT9SearchView.getVisibility() == View.VISIBLE) {
            mT9SearchView.setVisibility(View.GONE);
            mTopSearchView.setVisibility(View.GONE);
            this.mMainActivity.isShowT9 = false;
        }
    }

    public void refreshSearchContactsPage() {
        // Reruns the query for the current text, so changed contacts show up in the open results;
        // empty text sends no query.
        if (!TextUtils.isEmpty(mSearchEditText.getEditableText().toString())) {
            search(mSearchEditText.getEditableText().toString());
        }
    }

}
