/*
 * Stand-in for the Ping++ "One" payment screen (no Android artifact of it is served by the
 * registries here). No payment channel is reached: the screen answers at once with the result
 * extras "code" and "result" for request code 100, and that answer is always "unpaid" (code 2,
 * failed).
 */
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static boolean SHOW_CHANNEL_WECHAT;
	public static boolean SHOW_CHANNEL_UPMP;
	public static boolean SHOW_CHANNEL_ALIPAY;
	private static final int REQUEST_CODE = 100;

	public static void CallPayActivity(Activity activity, String bill, String url) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("bill", bill);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("code", 2);
		data.putExtra("result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
