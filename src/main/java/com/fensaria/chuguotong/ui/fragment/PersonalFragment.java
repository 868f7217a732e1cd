/*
 * Builds the personal-account tab: it shows the stored phone number, balance and call-forward
 * number, a switch for abroad mode, and links to the message, help, tariff, settings, recharge and
 * forwarding screens. initView finds the views and wires the clicks, initData fills them from
 * PreferenceStore and reads the current mode from AbroadLogic, and onResume mirrors that mode on
 * the switch. Later changes arrive either through ObserverManager into onReceiverNotify or through
 * onActivityResult, and both write the same mStatus field and views. The touch listener sets the
 * isClick flag, which is how a user toggle of the switch is told apart from setChecked calls made
 * by the code.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.AccountsManagerLogic;
import com.fensaria.chuguotong.logic.util.AppInfoUtils;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.activity.AbroadCloseActivity;
import com.fensaria.chuguotong.ui.activity.AbroadOpenActivity;
import com.fensaria.chuguotong.ui.activity.AbroadSetCFNumActivity;
import com.fensaria.chuguotong.ui.activity.AccountsRechargeActivity;
import com.fensaria.chuguotong.ui.activity.ChangeMainActivity;
import com.fensaria.chuguotong.ui.activity.HelperActivity;
import com.fensaria.chuguotong.ui.activity.MoreActivity;
import com.fensaria.chuguotong.ui.activity.MsgSystemNewsActivity;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.PersonalItemView;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.AbroadEntity;
import com.fensaria.chuguotong.vo.entity.UserEntity;

/**
 * The same instance listens for clicks on every row and for checked changes on the switch, and it
 * observes six event codes from regAction until onDestroy.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout mAbroadmode;
    private TextView mAbroadStatus;
    private Animation entryAnimation;
    private Animation exitAnimation;
    private ImageView xsydImage;
    private PopupWindow pop = null;
    private LinearLayout guideView;
    private TextView mAccount;
    /**
     * Abroad mode as last read from AbroadLogic: 1 means on, and any other value is treated as
     * off. onCheckedChanged reads it to choose between the close and the open screen.
     */
    private int mStatus;
    private TextView mBalance;
    private PersonalItemView mMsgView;
    /**
     * Set by any touch on the switch and cleared once onCheckedChanged has acted on it, so
     * setChecked calls made by this class only update the status text.
     */
    private boolean isClick;

    private PersonalItemView mHelp;
    private PersonalItemView mSimshop;
    private Switch mAbroadSwitch;
    private LinearLayout mForwardRel;
    private TextView mForwardNum;
    private TextView fwTishi;
    private TextView cgTishi;
    private TextView mBanben;
    private TextView mLinkOur;
    private long timeStamp;
    private long interval = 5 * 60 * 1000;
    private String num;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pencenView = inflater.inflate(R.layout.tab_personal_fragment, container, false);
        mAbroadmode = (LinearLayout) pencenView.findViewById(R.id.abroadmode);
        mAbroadStatus = (TextView) pencenView.findViewById(R.id.abroad_status);
        mAccount = (TextView) pencenView.findViewById(R.id.account);
        mBalance = (TextView) pencenView.findViewById(R.id.balance);
        mMsgView = (PersonalItemView) pencenView.findViewById(R.id.systemmsg);
        mHelp = (PersonalItemView) pencenView.findViewById(R.id.help);
        mSimshop = (PersonalItemView) pencenView.findViewById(R.id.simshop);
        mAbroadSwitch = (Switch) pencenView.findViewById(R.id.setting_abroadmode);
        mForwardRel = (LinearLayout) pencenView.findViewById(R.id.setfoolrel);
        mForwardNum = (TextView) pencenView.findViewById(R.id.forwardnumber);
        fwTishi = (TextView) pencenView.findViewById(R.id.forwardnumber_tushi);
        mLinkOur = (TextView) pencenView.findViewById(R.id.linkour);
        cgTishi = (TextView) pencenView.findViewById(R.id.help_content);
        mBanben = (TextView) pencenView.findViewById(R.id.personal_buttom_version);


        mMsgView.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mSimshop.setOnClickListener(this);
        mForwardRel.setOnClickListener(this);
        mLinkOur.setOnClickListener(this);
        mAbroadSwitch.setOnCheckedChangeListener(this);
        // Returning false leaves the touch unconsumed, so the Switch still toggles itself and then
        // calls onCheckedChanged with isClick already true.
        mAbroadSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // marks the next checked change as coming from the user
                isClick = true;
                return false;
            }
        });
        pencenView.findViewById(R.id.tariffDescription).setOnClickListener(this);
        pencenView.findViewById(R.id.setting).setOnClickListener(this);
        pencenView.findViewById(R.id.recharge).setOnClickListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder("开启\"出国模式\"后，\"出国通\"会将您原手机号码的来电转接到设置的国外电话号码。");
        cgTishi.setText(ToastUtil.formatHighlight(builder.toString()));
        mBanben.setText("" + AppInfoUtils.getVersionName(baseActivity));
        showMsgCount();
        // Loaded here because initPopupWindow, run later from onResume, starts entryAnimation on
        // the guide image.
        entryAnimation = AnimationUtils.loadAnimation(baseActivity, R.anim.pull_slide_in_from_top);
        exitAnimation = AnimationUtils.loadAnimation(baseActivity, R.anim.pull_slide_out_to_bottom);
        return pencenView;
    }

    /**
     * Shows the guide popup anchored to the abroad-mode row. It needs mAbroadmode to be laid out,
     * because the row's screen position, width and height set the popup's place and size.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        guideView = (LinearLayout) inflater.inflate(R.layout.new_guide_popview, null);
        xsydImage = (ImageView) guideView.findViewById(R.id.item_popupwindows_weixin);
        xsydImage.startAnimation(entryAnimation);
        pop = new PopupWindow(baseActivity);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with focusable and outside-touchable, lets the popup
        // close on a touch outside it or on back.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(guideView);
        int[] locations = new int[2];
        mAbroadmode.getLocationOnScreen(locations);
        // This second setWidth replaces MATCH_PARENT and makes the popup 10 px narrower than the
        // row, e.g. 390 for a 400-wide row.
        pop.setWidth(mAbroadmode.getWidth() - 10);
        // getHeight still returns the WRAP_CONTENT constant -2, so y = row top + 2 + row height -
        // 10, which puts the popup 8 px above the row's bottom edge. x starts a quarter of the row
        // width in, e.g. 100 px for a 400-wide row.
        pop.showAtLocation(mAbroadmode, Gravity.NO_GRAVITY, locations[0] + mAbroadmode.getWidth() / 4, locations[1] - pop.getHeight() + mAbroadmode.getHeight() - 10);
    }

    /**
     * Fills the views from PreferenceStore, so it depends on initView having found them first. A
     * missing balance shows "0" and a missing phone number shows empty text.
     */
    @Override
    protected void initData() {
        String accountBalace = PreferenceStore.getInstance(baseActivity).getString("balance", "0");
        mBalance.setText(accountBalace);
        String mobileNumber = PreferenceStore.getInstance(baseActivity).getString("phone_number", "");
        mAccount.setText(mobileNumber);
        // Registration here is paired with unRegAction in onDestroy.
        regAction();
        mProgressDialog = new ProgressDialogF(baseActivity);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The key listener returns true for every key, so the dialog consumes all key presses;
        // back is the only key that does anything, and it dismisses the dialog.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mProgressDialog.dismiss();
                }
                return true;
            }
        });
        // The hint under the forward number is hidden only when a stored number exists; with none,
        // the layout's default text and hint stay.
        String num = PreferenceStore.getInstance(baseActivity).getString("forwardphone", "");
        if (!TextUtils.isEmpty(num)) {
            mForwardNum.setText(num);
            fwTishi.setVisibility(View.GONE);
        }
        // mStatus is read once here, and onResume relies on it rather than asking AbroadLogic
        // again.
        mStatus = AbroadLogic.getInstance(baseActivity).getAbroadMode();
    }

    private void regAction() {
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.FORWARD_NUMBER_QUERY, this);
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.BALANCE_UPDATE, this);
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.FORWARD_NUMBER_RESULT, this);
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.FORWARD_NUMBER_UPDATE, this);
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.ABROAD_STATUS_UPDATE, this);
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.ABROAD_MODE_SWITCH, this);

    }

    private void unRegAction() {
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.FORWARD_NUMBER_QUERY, this);
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.BALANCE_UPDATE, this);
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.FORWARD_NUMBER_RESULT, this);
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.FORWARD_NUMBER_UPDATE, this);
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.ABROAD_STATUS_UPDATE, this);
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.ABROAD_MODE_SWITCH, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegAction();
    }

    private static boolean isWirte = false;

    /**
     * Handles successful results for the registered event codes on this fragment's views, and
     * passes any other status code to BaseFragment. The type of data depends on the action: a
     * UserEntity for balance, an AbroadEntity for forward-number events, and a numeric String for
     * the mode switch.
     */
    @Override
    public void onReceiverNotify(int action, Object data, int statusCode) {
        Logger.debug(PersonalFragment.class.getSimpleName(), "action = " + action + ",statusCode = " + statusCode);
        switch (statusCode) {
            case ObserverManager.STATUS_SUCCESS:
                if (action == AppConstants.EventCodes.BALANCE_UPDATE) {
                    UserEntity userEntity = (UserEntity) data;
                    mBalance.setText(userEntity.getBalance());
                    mAccount.setText(userEntity.getMobile());
                } else if (action == AppConstants.EventCodes.FORWARD_NUMBER_QUERY || action == AppConstants.EventCodes.FORWARD_NUMBER_UPDATE) {
                    if (data != null) {
                        AbroadEntity forwardEntity = (AbroadEntity) data;
                        String forWordNumber = forwardEntity.getForWordNum();
                        mForwardNum.setText(forWordNumber);
                        // The text is set even when the number is empty, but on this path the hint
                        // is only hidden and never shown again.
                        if (forWordNumber != null && !"".equals(forWordNumber)) {
                            fwTishi.setVisibility(View.GONE);
                        }
                    }
                } else if (action == AppConstants.EventCodes.ABROAD_STATUS_UPDATE || action == AppConstants.EventCodes.ABROAD_STATUS_RESULT) {
                    // no UI change for these results
                } else if (action == AppConstants.EventCodes.FORWARD_NUMBER_RESULT) {
                    if (data != null) {
                        AbroadEntity forwardEntity = (AbroadEntity) data;
                        String forwardNo = forwardEntity.getForWordNum();
                        mForwardNum.setText(forwardNo);
                        if (forwardNo != null && !"".equals(forwardNo)) {
                            fwTishi.setVisibility(View.GONE);
                        }
                    }
                } else if (action == AppConstants.EventCodes.ABROAD_MODE_SWITCH) {
                    if (data != null) {
                        String resStatus = (String) data;
                        // A result of "0" turns the switch and the stored mode on (1), and any
                        // other integer turns them off (0). Text that is not a number makes
                        // parseInt throw NumberFormatException.
                        int res = Integer.parseInt(resStatus);
                        if (res == 0) {
                            // isClick is false here, so the checked change only refreshes the
                            // status text and opens no screen.
                            mAbroadSwitch.setChecked(true);
                            mAbroadStatus.setText(getResources().getString(R.string.set_abroad_opened));
                            AbroadLogic.getInstance(baseActivity).setAbroadMode(1);
                        } else {
                            mAbroadSwitch.setChecked(false);
                            mAbroadStatus.setText(getResources().getString(R.string.set_abroad_closed));
                            AbroadLogic.getInstance(baseActivity).setAbroadMode(0);
                        }
                        // Re-reading from AbroadLogic keeps mStatus equal to what was just stored
                        // before onCheckedChanged next consults it.
                        mStatus = AbroadLogic.getInstance(baseActivity).getAbroadMode();
                        ToastUtil.notifyAbroadChanged(baseActivity);
                    }
                }
                break;
            default:
                super.onReceiverNotify(action, data, statusCode);
                break;
        }
    }

    /**
     * Restores the status text from mStatus on every resume. Only the on state is pushed to the
     * switch; the off state leaves the switch as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        String statusText;
        if (mStatus == 1) {
            mAbroadSwitch.setChecked(true);
            statusText = getResources().getString(R.string.set_abroad_opened);
        } else {
            statusText = getResources().getString(R.string.set_abroad_closed);
        }
        mAbroadStatus.setText(statusText);
        // The guide flag is saved right after posting, so while the flag stays stored the popup is
        // scheduled only this once, even if the fragment leaves before the delay ends.
        if (!PreferenceStore.getInstance(baseActivity).getBoolean(ApiUrls.GUIDE_SHOWN, false)) {
            Handler handler = new Handler();
            // The 150 ms delay gives the abroad-mode row time to be laid out, since
            // initPopupWindow reads its position and size.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPopupWindow();
                }
            }, 150);
            PreferenceStore.getInstance(baseActivity).putBoolean(ApiUrls.GUIDE_SHOWN, true);
        }
    }

    /**
     * Sends a balance request for the stored phone number under BALANCE_UPDATE, the same event
     * code that onReceiverNotify handles to refresh the balance and account views.
     */
    private void getAccountsBalance() {
        String phoneNumber = PreferenceStore.getInstance(baseActivity).getString("phone_number", "");
        UserEntity user = new UserEntity();
        user.setMobile(phoneNumber);
        AccountsManagerLogic.getInstance(baseActivity).sendRequest(AppConstants.EventCodes.BALANCE_UPDATE, user, 2009);
    }

    /**
     * Each row opens its own screen. Forwarding and recharge use request codes 1003 and 1002,
     * which onActivityResult matches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.systemmsg:
                startActivity(new Intent(baseActivity, MsgSystemNewsActivity.class));
                break;

            case R.id.tariffDescription:
                startActivity(new Intent(baseActivity, ChangeMainActivity.class));
                break;

            case R.id.help:
                startActivity(new Intent(baseActivity, HelperActivity.class));
                break;

            case R.id.setting:
                startActivity(new Intent(baseActivity, MoreActivity.class));
                break;

            case R.id.setfoolrel:
                startActivityForResult(new Intent(baseActivity, AbroadSetCFNumActivity.class), 1003);
                break;
            case R.id.recharge:
                startActivityForResult(new Intent(baseActivity, AccountsRechargeActivity.class), 1002);
                break;
            case R.id.linkour:
                ToastUtil.openUrl("", baseActivity);
                break;
        }
    }

    /**
     * Acts only on RESULT_OK, and always passes on to the superclass afterwards. Code 1003 expects
     * the chosen number in the PLATFORMNUM extra; code 1004 comes from the open or close screen
     * started in onCheckedChanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1002) {
                // nothing to update after a recharge
            } else if (requestCode == 1003) {
                String forwardNumber = data.getStringExtra("PLATFORMNUM");
                mForwardNum.setVisibility(View.VISIBLE);
                mForwardNum.setText(forwardNumber);
                // An empty or absent number brings the hint back; this is the only path here that
                // can show it again.
                if (forwardNumber == null || "".equals(forwardNumber)) {
                    fwTishi.setVisibility(View.VISIBLE);
                } else {
                    fwTishi.setVisibility(View.GONE);
                }
            } else if (requestCode == 1004) {
                // The mode is re-read because the open or close screen may have changed it in
                // AbroadLogic. setChecked then fires onCheckedChanged with isClick false, so only
                // the status text follows.
                mStatus = AbroadLogic.getInstance(baseActivity).getAbroadMode();
                if (mStatus == 1) {
                    mAbroadSwitch.setChecked(true);
                } else {
                    mAbroadSwitch.setChecked(false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showMsgCount() {
    }

    /**
     * Runs for user toggles and for setChecked calls made in this class alike. The status text
     * always follows the new state, but the follow-up request and screen start only when isClick
     * shows that a touch caused the change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String statusText = null;
        if (isChecked) {
            statusText = getResources().getString(R.string.set_abroad_opened);
        } else {
            statusText = getResources().getString(R.string.set_abroad_closed);
        }
        mAbroadStatus.setText(statusText);
        if (isClick) {
            String destNo = PreferenceStore.getInstance(baseActivity).getString("destno", "");
            // With no stored destno, a status request under ABROAD_STATUS_UPDATE is sent before
            // the screen opens; its success result makes no UI change in onReceiverNotify.
            if ("".equals(destNo) || destNo == null) {
                AbroadLogic.getInstance(baseActivity).sendRequest(AppConstants.EventCodes.ABROAD_STATUS_UPDATE, null, 2004);
            }
            // The choice uses mStatus, the mode before this toggle. With mode 1 the user is
            // turning it off, so the close screen opens; otherwise the open screen opens. Both
            // report back under 1004.
            if (mStatus == 1) {
                startActivityForResult(new Intent(baseActivity, AbroadCloseActivity.class), 1004);
            } else {
                startActivityForResult(new Intent(baseActivity, AbroadOpenActivity.class), 1004);
            }
            // Clearing the flag keeps later programmatic setChecked calls from opening another
            // screen.
            isClick = false;
        }

    }
}
