/*
 * Hosts the call-log screen: a pager holding one CallAllLogsFragment, a two-button radio group
 * that switches that fragment between all calls and missed calls, and a badge counting missed
 * calls from MissedCallLogic. initView inflates the layout and wires the listeners. BaseFragment's
 * onActivityCreated then calls initData, which fills the badge once the views exist. Taps on the
 * personal and more buttons are forwarded to the MenuListener set through AddCallBack.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.MissedCallLogic;
import com.fensaria.chuguotong.ui.adapter.FragmentPagerListAdapter;
import com.fensaria.chuguotong.ui.view.FlowRadioGroup;
import com.fensaria.chuguotong.ui.view.MyViewPager;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.ArrayList;
import java.util.List;

public class CallLogsFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

    private MyViewPager mViewPager;
    private FragmentPagerListAdapter mAdapter;
    private FlowRadioGroup mRadioGroup;
    private RadioButton mBtnAllCall, mBtnMissedCall;
    private ImageButton mButton;
    private CallAllLogsFragment mLogsFragment;
    private TextView mNewIcon;
    private LinearLayout mPersonalButton;
    private LinearLayout mCallButton;

    private View mContentView;

    protected void initLayout() {

    }

    @Override
    protected void initData() {

        // Runs after initView in BaseFragment's lifecycle order, so mNewIcon and mCallButton are
        // already bound.
        showNewsCount();

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    // 初始化RadioGroup
    public void initWithNotification() {
        // Puts the screen straight into the missed-calls state: it sets colours, loads type "0"
        // and hides mCallButton. It reads view fields, so it only works after initView has run.
        mBtnAllCall.setTextColor(getResources().getColor(R.color.white));
        mBtnMissedCall.setTextColor(getResources().getColor(R.color.red));
        mLogsFragment.initWithType(String.valueOf(0));
        mCallButton.setVisibility(View.GONE);
        mBtnMissedCall.setBackgroundResource(R.drawable.call_tab_bg_right);
        mBtnMissedCall.setChecked(true);
        setCleanBtnVisible(false);
    }

    public void setCleanBtnVisible(boolean visible) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 maps to the all-calls button and any other page to the missed-calls button.
        if (position == 0) {
            mBtnAllCall.setBackgroundResource(R.drawable.call_tab_bg_left);
            mBtnAllCall.setChecked(true);

        } else {
            mBtnMissedCall.setBackgroundResource(R.drawable.call_tab_bg_right);
            mBtnMissedCall.setChecked(true);
            setCleanBtnVisible(false);
        }

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.message_center_activity, null);
        mPersonalButton = (LinearLayout) mContentView.findViewById(R.id.main_personal_button);
        mCallButton = (LinearLayout) mContentView.findViewById(R.id.main_call_button);
        mNewIcon = (TextView) mContentView.findViewById(R.id.msgNew);
        mViewPager = (MyViewPager) mContentView.findViewById(R.id.call_viewPager);

        mRadioGroup = (FlowRadioGroup) mContentView.findViewById(R.id.radioGroup);

        mBtnAllCall = (RadioButton) mContentView.findViewById(R.id.allCall);
        mBtnMissedCall = (RadioButton) mContentView.findViewById(R.id.btnMissedCall);
        mButton = (ImageButton) mContentView.findViewById(R.id.actionbar_more_btn);
        mButton.setOnClickListener(this);
        mPersonalButton.setOnClickListener(this);

        // The pager is given a single CallAllLogsFragment, kept in mLogsFragment so the radio
        // handlers can change what it loads.
        List<BaseFragment> list = new ArrayList<BaseFragment>();
        mLogsFragment = new CallAllLogsFragment();
        list.add(mLogsFragment);

        mAdapter = new FragmentPagerListAdapter(baseActivity.getSupportFragmentManager(),
                list);
        mViewPager.setAdapter(mAdapter);

        mRadioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnRadioCheckedListener() {

            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                int current = 0;
                // All calls load type "1" and missed calls load type "0". For example, checking
                // the missed button reloads type "0", sets the empty text to "暂无未接来电", hides
                // mCallButton and targets page 1.
                if (checkedId == R.id.allCall) {
                    mBtnAllCall.setTextColor(getResources().getColor(R.color.red));
                    mBtnMissedCall.setTextColor(getResources().getColor(R.color.white));
                    mLogsFragment.initWithType(String.valueOf(1));
                    mLogsFragment.setEmptyViewText("暂无通话记录");
                    current = 0;
                } else {
                    mBtnAllCall.setTextColor(getResources().getColor(R.color.white));
                    mBtnMissedCall.setTextColor(getResources().getColor(R.color.red));
                    mLogsFragment.initWithType(String.valueOf(0));
                    mLogsFragment.setEmptyViewText("暂无未接来电");
                    current = 1;
                    mCallButton.setVisibility(View.GONE);
                }
                // The pager is only moved when it is not already on the target page.
                if (mViewPager.getCurrentItem() != current) {
                    mViewPager.setCurrentItem(current);
                }
            }
        });
        return mContentView;
    }

    public void showNewsCount() {
        // A non-empty list shows its size in the badge and makes mCallButton visible, so three
        // missed calls show "3". An empty list hides mCallButton and leaves the old badge text as
        // it was.
        List<MissedCallEntry> list = MissedCallLogic.getInstance(baseActivity).getMissedCalls();
        if (list.size() > 0) {
            mNewIcon.setText(String.valueOf(list.size()));
            mCallButton.setVisibility(View.VISIBLE);
        } else {
            mCallButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The personal button and the action-bar more button both trigger the same menu callback.
        if(v == mPersonalButton || v == mButton){
            mMenuListener.callback();
        }
    }
}
