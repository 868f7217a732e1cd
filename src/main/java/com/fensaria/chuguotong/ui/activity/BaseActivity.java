/*
 * Base activity that fixes the setup order and default reply handling for its subclasses. onCreate
 * adds the activity to App's list, calls initLayout, initView and initData in that order, then
 * registers for LOGIN replies; finish removes it from the list. onReceiverNotify dismisses the
 * progress dialog, shows network toasts, and turns three server codes into a forced re-login
 * dialog. onDestroy dismisses the dialog, runs the subclass's unRegisterObserver and drops the
 * LOGIN observer.
 */
package com.fensaria.chuguotong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;

/**
 * 描述: Activity基类.
 * 包含: 进度框显示
 */
public abstract class BaseActivity extends Activity implements ReceiverObserver {
    /**
     * 应用程序
     */
    protected App mApp;

    /**
     * 进度对话框
     */
    protected ProgressDialogF mProgressDialog;

    /**
     * 顶部导航栏
     */
    protected ActionBar mActionBar;

    //踢下线后的dialog
    private BaseDialog mUpdateDialog;

    /**
     * 触摸事件监听器
     */
    protected View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // Hides the soft keyboard on any touch; returning false leaves the event to the touched
        // view.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ToastUtil.hideKeyboard(BaseActivity.this);
            return false;
        }
    };

    protected abstract void initLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void unRegisterObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);
        this.mApp = App.getInstance();
        // Subclasses rely on this order: layout first, then view lookups, then data loads that use
        // those views.
        initLayout();
        initView();
        initData();

        // Every subclass also listens for LOGIN replies; their unRegisterObserver methods do not
        // remove this, onDestroy does.
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.LOGIN, this);
    }

    @Override
    public void finish() {
        // Removes this activity from App's list before finishing.
        App.getInstance().removeActivity(this);
        super.finish();
    }

    /**
     * 解决字体大小随着系统设置问题
     */
    @Override
    public Resources getResources() {
        // Each call resets the shared Resources configuration to defaults, which keeps the system
        // font scale from resizing text; it runs on every getResources call, including the ones
        // made for string lookups.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onReceiverNotify(int action, Object object, int rspKey) {
        Logger.debug(BaseActivity.class.getSimpleName(), "action = " + action + ",statusCode = " + rspKey);
        // Any reply dismisses the progress dialog first, whatever its key.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        // STATUS_CONNECTION carries a Boolean network state; STATUS_FAILED and STATUS_KNOWN_ERROR
        // carry a Response. Other keys only log.
        if (rspKey == ObserverManager.STATUS_CONNECTION) {
            if ((Boolean) object) {
                ToastUtil.show(this, getString(R.string.yes_http_connect));
            } else {
                ToastUtil.show(this, getString(R.string.no_http_connect));
            }
        } else if (rspKey == ObserverManager.STATUS_KNOWN_ERROR || rspKey == ObserverManager.STATUS_FAILED) {
            Response response = (Response) object;
            // Codes 900002, 900003 and 999998 open the re-login dialog; any other code shows the
            // response's description.
            switch (response.getCode()) {
                case 900002:
                case 900003:
                case 999998:
                    showKickDialog();
                    break;
                default:
                    ToastUtil.show(this, response.getDesc());
                    break;
            }
        }
    }

    /**
     * 提示用户被踢下线！
     */
    private void showKickDialog() {
        // A new dialog each time it is called. It can't be cancelled, so the OK button is the only
        // way out: it opens LoginActivity, calls App's finishAllActivitiesExceptLogin, then
        // dismisses.
        mUpdateDialog = new BaseDialog(this);
        mUpdateDialog.show();
        mUpdateDialog.hasTitle(true);
        mUpdateDialog.setTitleText(getResources().getString(R.string.login_relogin));
        TextView ok = new TextView(this);
        ok.setText(getResources().getString(R.string.login_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                App.getInstance().finishAllActivitiesExceptLogin();
                mUpdateDialog.dismiss();
            }
        });
        mUpdateDialog.setCancelable(false);
        String msg = getResources().getString(R.string.login_dialog_param1);
        mUpdateDialog.setMsgText(msg);
        mUpdateDialog.setChooseDialog(new TextView[]{ok});
    }

    /**
     * 取消对话框， 销毁当前Activity的对应的观察者
     */
    protected void cancleDialog() {
        // Also runs the subclass's unRegisterObserver; onDestroy and the recharge screen's
        // back-key handler both call this.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        unRegisterObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancleDialog();
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.LOGIN, this);
    }
}
