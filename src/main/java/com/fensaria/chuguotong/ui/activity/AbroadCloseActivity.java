/*
 * Guides the user through turning abroad mode off. initData builds the instruction text around the
 * stored phone number and links the mNotice phrase to RenGongActivity. The close button checks
 * connectivity and location, calls ToastUtil.dialNumber and then closeAbroad, which writes mode 0
 * to AbroadLogic and finishes. A handler and a timer thread form a delayed route to the same
 * closeAbroad. The back action, the back key and closeAbroad all set RESULT_OK.
 */
package com.fensaria.chuguotong.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.util.NotificationHelper;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;

public class AbroadCloseActivity extends BaseActivity
{

    private TextView stepText;

    private Button mClose;

    private TextView mHrefText;

    /**
     * Counts the timer messages received. It is never reset, so only the first message in the
     * activity's life triggers the close.
     */
    private int recLen;

    private String loginNum;

    private String mNotice = "人工方式关闭";

    /**
     * Created while the activity is constructed, so messages sent from the timer thread are
     * handled on that constructing thread. The first what=1 message dismisses the progress dialog
     * and closes abroad mode; later ones only raise recLen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    recLen++;
                    if (recLen == 1)
                    {
                        if (mProgressDialog != null)
                        {
                            mProgressDialog.dismiss();
                        }
                        closeAbroad();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.abroad_close);
    }

    @Override
    protected void initData()
    {
        // Uses stepText, which initView assigns, so initView must have run before initData.
        loginNum = PreferenceStore.getInstance(this).getString("phone_number", "");
        String stepStr = getResources().getString(R.string.abroad_param_1);
        stepStr += loginNum;
        stepStr += getResources().getString(R.string.abroad_param_2);
        SpannableStringBuilder builderStepText = new SpannableStringBuilder(stepStr);
        // Only the first occurrence of the six-character mNotice phrase becomes a red link; for
        // example, a phrase starting at index 10 gets spans over 10 to 16. If the resources lack
        // the phrase, the text shows unstyled.
        if (stepStr.contains(mNotice))
        {
            int start = stepStr.indexOf(mNotice);
            builderStepText.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget)
                {
                    startRengongActivity();
                }
            }, start, start + mNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builderStepText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, start
                    + mNotice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        stepText.setText(builderStepText);
        // LinkMovementMethod is what lets the ClickableSpan respond to taps inside the TextView.
        stepText.setMovementMethod(LinkMovementMethod.getInstance());
        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Returning true for every key makes the dialog consume all key presses. Back sends the
        // whole task to the background and calls cancleDialog instead of the default dismissal.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    moveTaskToBack(false);
                    cancleDialog();
                }
                return true;
            }
        });
    }

    @Override
    protected void initView()
    {
        //组件实例化和事件
        mActionBar = (ActionBar) findViewById(R.id.abroad_close_actionbar);
        mActionBar.setBackActVisible();
        mActionBar.setTitle(getResources().getString(R.string.abroad_close_title));
        mActionBar.setBackAction(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
            }
        });
        stepText = (TextView) findViewById(R.id.abroad_close_1);
        mClose = (Button) findViewById(R.id.abroad_close_button);
        mHrefText = (TextView) findViewById(R.id.abroad_close_otherways);
        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (!mProgressDialog.isShowing())
                {
                    mProgressDialog.show();
                    mProgressDialog.setMessage(getResources().getString(R.string.abroad_closing));

                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Offline shows abroad_noconnectService, and online but outside China per
                // PhoneUtil.isInChina shows abroad_rengong. Only online and in China does it dial
                // and close the mode.
                if (ToastUtil.isOnline(AbroadCloseActivity.this))
                {
                    if (PhoneUtil.isInChina(AbroadCloseActivity.this))
                    {
                        String liantong = ToastUtil.getNetworkType(AbroadCloseActivity.this);
                        if ("clte".equals(liantong))
                        {
                            ToastUtil.dialNumber("", AbroadCloseActivity.this);
                        }
                        else
                        {
                            ToastUtil.dialNumber("", AbroadCloseActivity.this);
                        }
                        mClose.setEnabled(true);
                        // closeAbroad runs right after the dial request, without waiting for any
                        // reply to it.
                        closeAbroad();
                    }
                    else
                    {
                        ToastUtil.showToast(AbroadCloseActivity.this,
                                getResources().getString(R.string.abroad_rengong));
                    }
                }
                else
                {
                    ToastUtil.showToast(AbroadCloseActivity.this,
                            getResources().getString(R.string.abroad_noconnectService));
                }
            }
        });
        mHrefText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                startRengongActivity();
            }
        });
    }

    @Override
    protected void unRegisterObserver()
    {
    }

    @Override
    public void onReceiverNotify(int eventCode, Object obj, int flag)
    {
        super.onReceiverNotify(eventCode, obj, flag);
    }

    @Override
    public void onBackPressed()
    {
        // Back returns the same RESULT_OK as a successful close, so the caller cannot tell the two
        // apart by result code.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    private void waitInComing()
    {
        // Sends two what=1 messages about one second apart. The handler acts only on the first,
        // and an interrupted sleep is logged before its message is still sent.
        new Thread(new Runnable() {

            @Override
            public void run()
            {

                for (int i = 0; i < 2; i++)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Mode 0 is written before finish. finish only schedules the close, so the lines after it
     * still run and show status 0 when the stored mode reads back as 0.
     */
    private void closeAbroad()
    {
        ToastUtil.showToast(this, getResources().getString(R.string.abroad_closed));
        AbroadLogic.getInstance(this).setAbroadMode(0);
        setResult(Activity.RESULT_OK);
        finish();
        if (AbroadLogic.getInstance(this).getAbroadMode() == 0)
        {
            NotificationHelper.getInstance(getApplication()).showStatus(0);
        }
    }

    /**
     * Opens RenGongActivity; the clickable phrase uses it.
     */
    protected void startRengongActivity()
    {
        Intent intent = new Intent(this, RenGongActivity.class);
        startActivity(intent);
    }
}
