/*
 * A screen where the user enters a forwarding number for use abroad. The number is checked and
 * sent through AbroadLogic, and the screen waits for the FORWARD_NUMBER_SET notification in
 * onReceiverNotify. A press on the complete button turns "+" into "00", rejects numbers that lack
 * an international prefix or whose length falls outside 10 to 15 characters, shows the progress
 * dialog and sends the request. On success the activity returns the stored "forwardphone"
 * preference as the "PLATFORMNUM" extra and finishes. initData writes into mNumberEdit, so it
 * depends on initView having run first.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.AbroadEntity;

public class AbroadSetCFNumActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = AbroadSetCFNumActivity.class.getSimpleName();

    private EditText mNumberEdit;
    private Button mComplateBtn;
    private String mFloorNumber;
    private TextView mNoticeTextView;
    private LinearLayout mCfLinear;
    private String mobile;
    private TextWatcher mTextWatcher;
    /**
     * Substring looked for in the notice resource text; its first occurrence becomes a red,
     * clickable link that opens ChangeMainActivity.
     */
    private String mNotice = "已开通国家和地区资费";
    public static final int COUNTRY_CODE = 202;

    @Override
    protected void initLayout() {
        setContentView(R.layout.abroad_set_floornumber);
    }

    @Override
    protected void initData() {
        mProgressDialog = new ProgressDialogF(AbroadSetCFNumActivity.this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back while the dialog is up sends the whole task to the background and cancels the
        // dialog instead of leaving the screen; returning true consumes every key, so no other key
        // reaches the dialog either.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AbroadSetCFNumActivity.this.moveTaskToBack(false);
                    cancleDialog();
                }
                return true;
            }
        });
        // Prefills the field with the last saved forwarding number, or leaves it empty when none
        // is stored.
        mNumberEdit.setText(PreferenceStore.getInstance(this).getString("forwardphone", ""));
    }

    @Override
    protected void initView() {
        mActionBar = (ActionBar) findViewById(R.id.actionbar_cover);
        mActionBar.setBackActVisible();
        mActionBar.setTitle(getResources().getString(R.string.abroad_floor_setnumber));
        mActionBar.setBackAction(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is nulled as well as dismissed, so a later press of the complete
                // button skips showing it because of its null check.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                finish();
            }
        });
        mobile = PreferenceStore.getInstance(AbroadSetCFNumActivity.this).getString(
                "phone_number", "");
        mNumberEdit = (EditText) findViewById(R.id.setfloor_floornum);
        mComplateBtn = (Button) findViewById(R.id.abroad_set_fn_button);

        mCfLinear = (LinearLayout) findViewById(R.id.cf_linear);
        mNoticeTextView = (TextView) findViewById(R.id.abroad_set_notice);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mNoticeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String noticeText = getResources().getString(R.string.abroad_floor_param1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(noticeText);
        ClickableSpan clickSpan = null;
        // When the resource text does not contain the substring, it is shown as plain text with no
        // link.
        if (noticeText.contains(mNotice)) {
            int index = noticeText.indexOf(mNotice);
            clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(AbroadSetCFNumActivity.this, ChangeMainActivity.class));
                }
            };
            // Both spans cover the same range, from index to index plus the substring length, so
            // the link and the red colour match exactly.
            spannableStringBuilder.setSpan(clickSpan, index, index + mNotice.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.red)), index,
                    index + mNotice.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mNoticeTextView.setText(spannableStringBuilder);
        mComplateBtn.setOnClickListener(this);
        mNoticeTextView.setOnClickListener(this);
        mCfLinear.setOnTouchListener(mOnTouchListener);
        mNoticeTextView.setOnTouchListener(mOnTouchListener);

        // Passes each editing callback on to mTextWatcher, but only while that field is non-null.
        mNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextWatcher != null) {
                    mTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextWatcher != null) {
                    mTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int contentSize = s.length();
                if (mTextWatcher != null) {
                    mTextWatcher.afterTextChanged(s);
                }
            }
        });

        // Limits typed characters to digits and '+', and asks for a phone-style soft keyboard.
        mNumberEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+'};
            }

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_PHONE;
            }
        });
        // Subscribes this screen to the result of the set request; unRegisterObserver removes the
        // subscription.
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.FORWARD_NUMBER_SET, this);
    }

    @Override
    public void finish() {
        // cancleDialog runs before every finish, including the one after a successful set.
        cancleDialog();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mComplateBtn) {
            mFloorNumber = mNumberEdit.getText().toString().trim();
            // Validation applies only to non-empty input after trimming.
            if (mFloorNumber != null && !"".equals(mFloorNumber)) {
                if (!mFloorNumber.startsWith("00") && !mFloorNumber.startsWith("+")) {
                    ToastUtil.show(this, getResources().getString(R.string.abroad_floor_addcountrycode));
                    return;
                }

                // Every '+' becomes "00", e.g. "+441234567890" turns into "00441234567890".
                if (mFloorNumber.startsWith("+")) {
                    mFloorNumber = mFloorNumber.replace("+", "00");
                }
                int length = mFloorNumber.length();
                // Length is measured after that rewrite, so a leading '+' counts as two
                // characters: the example above has 14 and passes.
                if (length < 10 || length > 15) {
                    ToastUtil.show(this, getResources().getString(R.string.abroad_floor_numbererror));
                    return;
                }
            }

            // The dialog is shown only if it still exists and is not already visible.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
                mProgressDialog.setMessage(getResources().getString(R.string.abroad_floor_setting));
            }
            AbroadEntity entity = new AbroadEntity();
            entity.setForWordNum(mFloorNumber);
            // The outcome arrives asynchronously through onReceiverNotify under the same event
            // code.
            AbroadLogic.getInstance(this).sendRequest(AppConstants.EventCodes.FORWARD_NUMBER_SET, entity, 2005);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void unRegisterObserver() {
        // Removes the observer that initView registered for FORWARD_NUMBER_SET.
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.FORWARD_NUMBER_SET, this);
    }

    @Override
    public void onReceiverNotify(int eventCode, Object obj, int error) {
        // Switches on the status argument, not the event code. A success for FORWARD_NUMBER_SET
        // returns the value stored under "forwardphone" rather than mFloorNumber; every other
        // status goes to the base class handling.
        switch (error) {
            case ObserverManager.STATUS_SUCCESS:
                if (eventCode == AppConstants.EventCodes.FORWARD_NUMBER_SET) {
                    Intent intent = new Intent();
                    intent.putExtra("PLATFORMNUM", PreferenceStore.getInstance(this).getString("forwardphone", ""));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                super.onReceiverNotify(eventCode, obj, error);

        }
    }
}
