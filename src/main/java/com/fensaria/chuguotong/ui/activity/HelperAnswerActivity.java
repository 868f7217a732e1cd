/*
 * Shows the answer text for one help question and turns up to three keywords in it into tappable
 * links. initData reads the question position and text from the intent, puts the question in the
 * title bar and builds a SpannableStringBuilder from the matching helper_answer entry. Each
 * keyword found is coloured and given a click action: key1 opens CustomerServiceActivity, key2
 * opens ChangeMainActivity and key3 requests a test call. The page registers for TEST_CALL results
 * in initView and removes that registration in unRegisterObserver.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;

/**
 * 常见问题解答页面
 */
public class HelperAnswerActivity extends BaseActivity {

	private TextView tvAnswer;
	/**
	 * key1 and key3 are loaded from string resources in initData, while key2 is a fixed literal;
	 * only the first occurrence of each keyword in the answer is styled.
	 */
	String key1 = "";
	String key2 = "查看资费";
	String key3 = "";

	@Override
	protected void initLayout() {
		setContentView(R.layout.helper_answer_activity);
	}

	@Override
	protected void initData() {
		key1 = getResources().getString(R.string.set_help_key1);
		key3 = getResources().getString(R.string.set_help_key3);
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					moveTaskToBack(false);
					cancleDialog();
				}
				return true;
			}
		});
		// This block uses mActionBar and tvAnswer, which initView assigns, so initView must have
		// run before initData.
		if (getIntent() != null) {
			// If the intent has no "index" extra, the entry at position 6 of helper_answer is
			// used.
			int index = getIntent().getIntExtra("index", 6);
			String question = getIntent().getStringExtra("question");
			mActionBar.setTitle(question);
			String[] answer = getResources().getStringArray(R.array.helper_answer);
			SpannableStringBuilder word = new SpannableStringBuilder(
					answer[index]);
			if (answer[index].contains(key1)) {
				final int startkey1 = answer[index].indexOf(key1);
				// The span covers only the keyword: a keyword found at offset 10 with length 4
				// spans [10, 14).
				int endkey1 = startkey1 + key1.length();
				word.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.t9_bg)), startkey1, endkey1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				word.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						startActivity(new Intent(HelperAnswerActivity.this,
								CustomerServiceActivity.class));
					}
				}, startkey1, endkey1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			if (answer[index].contains(key2)) {
				final int startkey2 = answer[index].indexOf(key2);
				int endkey2 = startkey2 + key2.length();
				word.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.t9_bg)), startkey2, endkey2,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				word.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						startActivity(new Intent(HelperAnswerActivity.this,
								ChangeMainActivity.class));
					}
				}, startkey2, endkey2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			tvAnswer.setText(word);
			if (answer[index].contains(key3)) {
				final int startkey3 = answer[index].indexOf(key3);
				int endkey3 = startkey3 + key3.length();
				word.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// 仅在国外时发起测试电话请求
						if (!PhoneUtil.isInChina(HelperAnswerActivity.this)) {
							// The progress dialog is shown after the request is sent, and only if
							// it is not already visible; its Back key handler sends the task to
							// the background and cancels the dialog.
							AbroadLogic.getInstance(HelperAnswerActivity.this)
									.sendRequest(
											EventCodes.TEST_CALL,
											null,
											2027);
							if (mProgressDialog != null
									&& !mProgressDialog.isShowing()) {
								mProgressDialog.show();
								mProgressDialog.setMessage(getResources()
										.getString(R.string.set_help_testing));
							}
						} else {
							ToastUtil.show(HelperAnswerActivity.this, "请您在国外进行测试");
						}
					}
				}, startkey3, endkey3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// key3 gets the red colour resource, while the other two keywords use t9_bg.
				word.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), startkey3, endkey3,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			// The text is set again after the key3 spans are added so the view shows the builder
			// with all of its spans.
			tvAnswer.setText(word);
		}

	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperAnswerActivity.this.finish();
			}
		});
		tvAnswer = (TextView) findViewById(R.id.tvAnswer);
		tvAnswer.setMovementMethod(LinkMovementMethod.getInstance());
		// The test call result reaches onReceiverNotify only while this TEST_CALL registration is
		// in place.
		ObserverManager.getInstance().addObserver(EventCodes.TEST_CALL, this);
	}

	@Override
	public void onReceiverNotify(int eventCode, Object data, int status) {
		// The base handler runs for every result first. Status 0 with non-null TEST_CALL data
		// then adds a toast telling the user to answer the test call.
		super.onReceiverNotify(eventCode, data, status);
		switch (status) {
		case ObserverManager.STATUS_SUCCESS:
			if (eventCode == EventCodes.TEST_CALL && data != null) {
				ToastUtil.show(this, "请求成功，请接听出国通测试电话");

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(EventCodes.TEST_CALL, this);
	}

}
