/*
 * Lets the user enter an 18-digit charge card number, sends it as a CHARGE_CARD request and shows
 * the charged amount and balance when the reply arrives. initView wires the views, limits typed
 * keys to digits and registers this activity as a CHARGE_CARD observer. onClick validates the text
 * and, if it passes, shows the progress dialog built in initData and sends the request.
 * onReceiverNotify fills the result text on success and hands every other status to the base
 * class. unRegisterObserver drops the registration, and finish closes the dialog through
 * cancleDialog.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.ChargeCardEntity;
import com.fensaria.chuguotong.ui.util.ToastUtil;

public class ChargeCardActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ChargeCardActivity.class.getSimpleName();
	public static final int COUNTRY_CODE = 202;
	private LinearLayout mCfLinear;

	private EditText mNumberEdit;
	private TextView mResultText;
	private Button mComplateBtn;
	private String mChargeCard;
	private TextWatcher mTextWatcher;

	@Override
	protected void initLayout() {
		setContentView(R.layout.abroad_set_chargecard_pay);
	}

	@Override
	protected void initData() {
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Returning true consumes every key, so no key press closes the dialog by itself; Back
		// instead sends the whole task to the background and then cancels the dialog.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					moveTaskToBack(false);
					cancleDialog();
				}
				return true;
			}
		});
	}
	
	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar_cover);
		mActionBar.setBackActVisible();
		mActionBar.setTitle(getResources().getString(R.string.set_paycard_charge));
		// The dialog is dismissed and the field nulled before finish, so a dialog left showing is
		// closed before the activity goes.
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				finish();
			}
		});
		mNumberEdit = (EditText) findViewById(R.id.setfloor_floornum);
		mResultText = (TextView) findViewById(R.id.result_text);
		mComplateBtn = (Button) findViewById(R.id.abroad_set_fn_button);
		mCfLinear = (LinearLayout) findViewById(R.id.cf_linear);
		mComplateBtn.setOnClickListener(this);
		mCfLinear.setOnTouchListener(mOnTouchListener);
		// Each callback is forwarded to mTextWatcher only when that field is set; while it is
		// null, text changes do nothing here.
		mNumberEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mTextWatcher != null)
					mTextWatcher.onTextChanged(s, start, before, count);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (mTextWatcher != null)
					mTextWatcher.beforeTextChanged(s, start, count, after);
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
		        editable.length();
		        if (mTextWatcher != null)
					mTextWatcher.afterTextChanged(editable);
			}
		});
		// Only the ten digit keys are accepted, and the phone input type asks the keyboard for a
		// numeric layout.
		mNumberEdit.setKeyListener(new NumberKeyListener() {
			  @Override
			  protected char[] getAcceptedChars() {
			   return new char[]{'1','2','3','4','5','6','7','8','9','0'};
			  }

			  @Override
			  public int getInputType() {
			   return InputType.TYPE_CLASS_PHONE;
			  }
		});
		// This registration routes the CHARGE_CARD reply to onReceiverNotify.
		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.CHARGE_CARD, this);
	}

	/**
	 * cancleDialog runs before super.finish, so the dialog is closed on every path that finishes
	 * the activity.
	 */
	@Override
    public void finish() {
        cancleDialog();
        super.finish();
    }
	
	@Override
	public void onClick(View v) {
		if (v == mComplateBtn) {
			// The text is trimmed before checking. An empty result shows the hint toast, and any
			// length other than 18 shows the number error: 17 digits fails, exactly 18 is sent.
			mChargeCard = mNumberEdit.getText().toString().trim();
			if (mChargeCard != null && !"".equals(mChargeCard)) {
				if(mChargeCard.length() != 18) {
					ToastUtil.show(this, getResources().getString(R.string.abroad_floor_numbererror));
				} else {
					// The dialog is shown only if it exists and is not already up, so a second tap
					// does not stack dialogs; the request is sent either way.
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
						mProgressDialog.setMessage(getResources().getString(
								R.string.abroad_floor_setting));
					}
					// The card number travels in the entity's setCardPrassword field, and the
					// reply comes back to onReceiverNotify as a ChargeCardEntity.
					ChargeCardEntity chargeCardEntity = new ChargeCardEntity();
					chargeCardEntity.setCardPrassword(mChargeCard);
					CallDataRequest.getInstance(this).sendRequest(AppConstants.EventCodes.CHARGE_CARD, chargeCardEntity, 2029);
				}

			} else {
				ToastUtil.show(this, getResources().getString(R.string.set_paycard_hint));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.CHARGE_CARD, this);
	}
	
	@Override
	public void onReceiverNotify(int eventCode, Object response, int status) {
		// For STATUS_SUCCESS, a CHARGE_CARD reply fills the result text, and a null reply leaves it
		// unchanged. Every other status goes to the base class.
		switch(status){
		case ObserverManager.STATUS_SUCCESS:
			if(eventCode == AppConstants.EventCodes.CHARGE_CARD){
				ChargeCardEntity chargeCardEntity = (ChargeCardEntity)response;
				if(chargeCardEntity != null){
					mResultText.setText("充值成功" + "\n" + "充值金额为" + chargeCardEntity.getRefaMount() + "元" +
							"\n" + "当前余额为" + chargeCardEntity.getCurrentBalance() + "元");
				}
			}
			break;
			
		default:
			super.onReceiverNotify(eventCode, response, status);
			break;
		}
	}
}
