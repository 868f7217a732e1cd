/*
 * Base FragmentActivity that hosts a sliding menu through SlidingMenuHelper. The helper is created
 * first in onCreate and then shadows the lifecycle: it gets onCreate, onPostCreate and
 * onSaveInstanceState, every setContentView, and the first chance at key-up events. Menu content
 * goes only to the helper, and findViewById falls back to the helper when the activity's own
 * content has no match. Setup runs initLayout, initView with the saved state, then initData.
 * Replies are acted on only for LOGIN.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.slidingmenu.SlidingMenu;
import com.fensaria.chuguotong.ui.view.slidingmenu.SlidingMenuActions;
import com.fensaria.chuguotong.ui.view.slidingmenu.SlidingMenuHelper;

public abstract class BaseFragmentActivity extends FragmentActivity implements ReceiverObserver, SlidingMenuActions {

    /**
     * Every content and menu setter forwards to this, so it must exist before any setContentView
     * call.
     */
    private SlidingMenuHelper mHelper;

    protected abstract void initLayout();

    protected abstract void initView(Bundle bundle);

    protected abstract void initData();

    protected ActionBar mActionBar;
    /**
     * 应用程序
     */
    protected App mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is built and given the saved state before super.onCreate and before
        // initLayout, whose setContentView forwards to it.
        App.getInstance().addActivity(this);
        this.mApp = App.getInstance();

        mHelper = new SlidingMenuHelper(this);
        mHelper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        initLayout();
        // initView receives the saved state, unlike BaseActivity's version.
        initView(savedInstanceState);
        initData();
    }

    @Override
    public void finish() {
        App.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper's post-create step runs after the platform's.
        mHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The activity's own views are searched first; only a miss falls back to the helper's
        // lookup.
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * 设置内容布局
     *
     * @param id 布局
     */
    @Override
    public void setContentView(int id) {
        // Inflated with no parent, so the layout root's own params are dropped and the next
        // overload supplies MATCH_PARENT on both axes.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // All three overloads end here: the view goes to the activity and then to the helper.
        super.setContentView(v, params);
        mHelper.setContentView(v, params);
    }

    /**
     * Menu content goes only to the helper, never to the activity's own content.
     */
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    public void toggle() {
        mHelper.toggle();
    }

    public void showContent() {
        mHelper.showContent();
    }

    public void showMenu() {
        mHelper.showMenu();
    }

    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first; the platform handles it only when the helper returns
        // false.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b)
            return b;
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Same default-configuration reset as BaseActivity.getResources.
     */
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onReceiverNotify(int action, Object object, int rspKey) {
        // Logged under BaseActivity's tag. Only LOGIN replies are acted on; every other action is
        // just logged.
        Logger.debug(BaseActivity.class.getSimpleName(), "action = " + action + ",statusCode = " + rspKey);
        if (action == AppConstants.EventCodes.LOGIN) {
            // Every LOGIN reply must carry an Integer, even for STATUS_SUCCESS and
            // STATUS_CONNECTION. Null fails on unboxing here.
            int res = (Integer) object;
            switch (rspKey) {
                case ObserverManager.STATUS_CONNECTION:
                    // Shown for any connection status, whatever the Integer value.
                    ToastUtil.show(this, getString(R.string.no_http_connect));
                    break;
                case ObserverManager.STATUS_SUCCESS://正常返回
                    ToastUtil.show(this, getString(R.string.login_success));
                    break;
                case ObserverManager.STATUS_FAILED:
                    // Only 300207 clears the login flag, finishes all activities and reopens
                    // login; other codes just show a toast. Other statuses are ignored.
                    if (res == 300207) { //被挤下线
                        PreferenceStore.getInstance(this).putBoolean("login_success", false);
                        App.getInstance().finishAllActivities();
                        startActivity(new Intent(this, LoginActivity.class));
                        ToastUtil.show(this, getString(R.string.login_kicked));
                    } else {
                        ToastUtil.show(this, getString(R.string.login_noconnect));
                    }
                    break;
            }
        }
    }
}
