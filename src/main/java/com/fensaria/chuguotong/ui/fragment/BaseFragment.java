/*
 * Gives the app's fragments a shared base that fixes the lifecycle order in which subclasses build
 * views and load data, plus default handling of ObserverManager results. onCreate captures the
 * host activity and calls the optional perInitData hook. onCreateView delegates to initView, and
 * onActivityCreated then calls initData, so subclass data loading runs after the views exist.
 * Subclasses that override onReceiverNotify can pass unhandled statuses to this version. It
 * dismisses the progress dialog, reports connectivity changes, and either shows a forced re-login
 * dialog or toasts the server's error description.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.activity.BaseActivity;
import com.fensaria.chuguotong.ui.activity.LoginActivity;
import com.fensaria.chuguotong.ui.callback.MenuListener;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.ui.view.slidingmenu.SlidingMenuHelper;

public abstract class BaseFragment extends Fragment implements
        ReceiverObserver {

    /**
     * Set in onCreate from getActivity(), so it is null before onCreate. After that it is used by
     * the toasts and the re-login dialog.
     */
    public FragmentActivity baseActivity;
    protected ProgressDialogF mProgressDialog;
    private SlidingMenuHelper mHelper;
    private BaseDialog mKickDialog;
    protected MenuListener mMenuListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = getActivity();
        mHelper = new SlidingMenuHelper(baseActivity);
        // The helper is rebuilt on each onCreate and given the saved bundle, which Android passes
        // as null on a first creation.
        mHelper.restoreState(savedInstanceState);
        perInitData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReceiverNotify(int eventCode, Object obj, int resultStatus) {
        Logger.info(BaseActivity.class.getSimpleName(), "action = " + eventCode
                + ",statusCode = " + resultStatus);

        // Any result closes a showing progress dialog first, whatever its status.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // For STATUS_CONNECTION the payload must be a Boolean, and for the two error statuses it
        // must be a Response. A payload of a different type fails the cast.
        if (resultStatus == ObserverManager.STATUS_CONNECTION) {
            boolean status = (Boolean) obj;
            if (status)
                ToastUtil.show(baseActivity,getString(R.string.yes_http_connect));
            else
                ToastUtil.show(baseActivity,getString(R.string.no_http_connect));
        } else if (resultStatus == ObserverManager.STATUS_KNOWN_ERROR
                || resultStatus == ObserverManager.STATUS_FAILED) {
            Response response = (Response) obj;
            // These three codes open the non-cancelable re-login dialog and return without a
            // toast. Any other code toasts the response description, unless the event is
            // SILENT_ERROR_EVENT, which suppresses only that toast.
            switch (response.getCode()) {
                case 900002:
                case 900003:
                case 999998:
                    // 账号存在安全隐患，请重新登录
                    showKickDialog();
                    return;
                default:
                    if(eventCode != EventCodes.SILENT_ERROR_EVENT){
                        ToastUtil.show(baseActivity, response.getDesc());
                    }

                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void perInitData() {}
    /**
     *
     * 方法描述：子类初始化数据
     */
    protected abstract void initData();

    /**
     *
     * 方法描述：子类初始化视图填充
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 主菜单点击事件回调
     * @param args
     */
    public void onCallBack(Object args){};

    /**
     * 添加主菜单点击事件回调监听
     */
    public void AddCallBack(MenuListener backCall){
        // onClick in subclasses calls mMenuListener directly, so this must be set before the user
        // can tap.
        mMenuListener = backCall;
    };

    /**
     * 提示被踢下线
     */
    private void showKickDialog() {
        // The dialog is shown before its title, message and buttons are set. setCancelable(false)
        // leaves the confirm button as the only way out.
        mKickDialog = new BaseDialog(baseActivity);
        mKickDialog.show();
        mKickDialog.hasTitle(true);
        mKickDialog.setTitleText("重新登录");
        TextView confirm = new TextView(baseActivity);
        confirm.setText("确认");
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts LoginActivity before asking App to finish the other activities, then
                // dismisses the dialog.
                Intent intent = new Intent(baseActivity,LoginActivity.class);
                startActivity(intent);
                App.getInstance().finishAllActivitiesExceptLogin();

                mKickDialog.dismiss();
            }
        });
        mKickDialog.setCancelable(false);
        mKickDialog.setMsgText("您的账户存在安全隐患，请您重新登录客户端进行安全验证！");
        mKickDialog.setChooseDialog(new TextView[]{confirm});
    }
}
