/*
 * Shows the user's recharge records in a pull-to-refresh list. A request goes out on open and on
 * each pull-down, carrying the phone number kept in PreferenceStore. The reply comes back through
 * onReceiverNotify, which closes the refresh indicator, writes the refresh time into mEndDate and
 * hands the records to the adapter. Failure replies also close the indicator before BaseActivity
 * dismisses the dialog and shows the error.
 */
package com.fensaria.chuguotong.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.DateUtils;
import com.fensaria.chuguotong.logic.AccountsManagerLogic;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.adapter.AccountsRechargeHistoryAdapter;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.ui.view.pulltorefresh.library.PullToRefreshBase;
import com.fensaria.chuguotong.ui.view.pulltorefresh.library.PullToRefreshListView;
import com.fensaria.chuguotong.vo.entity.AccountsRHEntry;

import java.util.List;

/**
 * <p>Description: 充值记录</p>
 */
public class AccountsRechargeHistory extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private ActionBar mActionBar;
    private PullToRefreshListView mPulltoRefreshView;
    private ListView mListView;
    private TextView mEndDate;

    private AccountsRechargeHistoryAdapter mAdapter;

    /**
     * 注册动作
     */
    private void regAction() {
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.RECHARGE_HISTORY, this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.accounts_recharge_history_activity);
    }

    @Override
    protected void initData() {
        // BaseActivity.onCreate runs initView first, so mListView exists here; the adapter is in
        // place before the first request so the reply has somewhere to go.
        mAdapter = new AccountsRechargeHistoryAdapter(this);
        mListView.setAdapter(mAdapter);
        getRechargeHistory();
    }

    @Override
    protected void initView() {
        // Registers before initData sends the first request so its reply is received.
        regAction();

        mEndDate = (TextView) findViewById(R.id.endDate);
        mActionBar = (ActionBar) findViewById(R.id.actionBar);

        mPulltoRefreshView = (PullToRefreshListView) findViewById(R.id.listView);
        // 设置上下拉列表空视图
        TextView emptyView = (TextView) findViewById(R.id.emptyView);
        mPulltoRefreshView.setEmptyView(emptyView);
        mPulltoRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPulltoRefreshView.setOnRefreshListener(this);

        mListView = mPulltoRefreshView.getRefreshableView();
        // 消除ListView的分割线
        mListView.setDividerHeight(0);

        mActionBar.setBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取充值记录
     */
    private void getRechargeHistory() {
        // Without a network the indicator is closed at once, since no reply will come to close it.
        if (!ToastUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, getString(R.string.no_http_connect));
            mPulltoRefreshView.onRefreshComplete();
        } else {
            // The dialog is created once and reused; neither back nor an outside touch cancels it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialogF(this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();
            mProgressDialog.setMessage(getResources().getString(R.string.set_loading));
            // Falls back to the given default when no phone number is stored.
            String mobile = PreferenceStore.getInstance(this).getString("phone_number", "");
            AccountsRHEntry accountsRHEntry = new AccountsRHEntry();
            accountsRHEntry.setMobile(mobile);
            AccountsManagerLogic.getInstance(this).sendRequest(AppConstants.EventCodes.RECHARGE_HISTORY, accountsRHEntry, 2014);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterObserver();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getRechargeHistory();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loads nothing; it only closes the indicator after 3000 ms.
        mListView.postDelayed(new Runnable() {
            public void run() {
                mPulltoRefreshView.onRefreshComplete();
            }
        }, 3000);
    }

    @Override
    protected void unRegisterObserver() {
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.RECHARGE_HISTORY, this);
    }

    @Override
    public void onReceiverNotify(int action, Object object, int rspKey) {
        switch (rspKey) {
            case ObserverManager.STATUS_SUCCESS:
                if (AppConstants.EventCodes.RECHARGE_HISTORY == action) {
                    //更新刷新时间
                    if (mPulltoRefreshView != null) mPulltoRefreshView.onRefreshComplete();
                    // The time shown is when the reply arrived, formatted as yyyy-MM-dd HH:mm:ss.
                    String time = DateUtils.format("yyyy-MM-dd HH:mm:ss");
                    mEndDate.setText(time);

                    if (mAdapter != null) {
                        mAdapter.setList((List) object);
                    }
                }
                break;
            default:
                // Closes the indicator, then BaseActivity dismisses the dialog and shows the error
                // or network toast.
                if (mPulltoRefreshView != null) mPulltoRefreshView.onRefreshComplete();
                super.onReceiverNotify(action, object, rspKey);
                break;
        }
    }
}
