/*
 * Guides the user through turning abroad mode on, in the same way as the close screen. initData
 * renders three instruction texts, the middle one carrying the stored phone number, and turns the
 * mNotice phrase in each into a red link to RenGongActivity. The open button checks connectivity
 * and location and dials the stored destno through ToastUtil. Then openAbroad writes mode 1,
 * returns RESULT_OK, finishes and posts a notification whose intent targets MainActivity. A
 * handler and a timer thread form a delayed route to the same openAbroad.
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

/**
 * 描述：国际开启界面
 * 
 */
public class AbroadOpenActivity extends BaseActivity
{

    private String loginNum;

    private TextView mLoginnumText0;

    private TextView mLoginnumText;

    private TextView mAbroadOpen2Text;

    private Button mContentText;

    private TextView mHrefText;

    private TextView mTishitext;

    private String mNotice = "人工方式开启";

    /**
     * Counts what=1 messages. It is never reset, so the handler calls openAbroad at most once per
     * activity.
     */
    private int recLen;

    /**
     * Created while the activity is constructed, so timer messages run on that thread. Only the
     * first dismisses the dialog and opens abroad mode.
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
                        openAbroad();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.abroad_open);
    }

    @Override
    protected void initData()
    {
        // Reads mLoginnumText0, mLoginnumText and mAbroadOpen2Text, which initView assigns, so
        // initView must run before initData.
        loginNum = PreferenceStore.getInstance(this).getString("phone_number", "");

        String stepStr = getResources().getString(R.string.abroad_open_param1);
        SpannableStringBuilder builderStepText = new SpannableStringBuilder(stepStr);
        // Each text links only the first occurrence of the six-character phrase; for example, a
        // phrase at index 4 gets spans over 4 to 10. Texts without the phrase stay plain.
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
        mLoginnumText0.setText(builderStepText);
        String stepStr1 = getResources().getString(R.string.abroad_open_param2);
        // The phone number is spliced between two resource strings; with no stored number, the two
        // resources are simply joined.
        stepStr1 += loginNum;
        stepStr1 += getResources().getString(R.string.abroad_open_param3);
        SpannableStringBuilder builderStepText1 = new SpannableStringBuilder(stepStr1);
        if (stepStr1.contains(mNotice))
        {
            int start = stepStr1.indexOf(mNotice);
            builderStepText1.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget)
                {
                    startRengongActivity();
                }
            }, start, start + mNotice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builderStepText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, start
                    + mNotice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mLoginnumText.setText(builderStepText1);
        String stepStr2 = getResources().getString(R.string.abroad_open_param4);
        SpannableStringBuilder builderStepText2 = new SpannableStringBuilder(stepStr2);
        if (stepStr2.contains(mNotice))
        {
            int start = stepStr2.indexOf(mNotice);
            builderStepText2.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget)
                {
                    startRengongActivity();
                }
            }, start, start + mNotice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builderStepText2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, start
                    + mNotice.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mAbroadOpen2Text.setText(builderStepText2);
        // Without LinkMovementMethod the clickable spans in these three texts would not receive
        // taps.
        mLoginnumText0.setMovementMethod(LinkMovementMethod.getInstance());
        mLoginnumText.setMovementMethod(LinkMovementMethod.getInstance());
        mAbroadOpen2Text.setMovementMethod(LinkMovementMethod.getInstance());
        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Consumes every key. Back sends the task to the background while the dialog itself stays
        // showing.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    moveTaskToBack(false);
                }
                return true;
            }
        });
    }

    protected void startRengongActivity()
    {
        Intent intent = new Intent(this, RenGongActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView()
    {
        //组件实例化和事件
        mActionBar = (ActionBar) findViewById(R.id.abroad_open_actionbar);
        mActionBar.setBackAction(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        mActionBar.setTitle(getResources().getString(R.string.abroad_open_title));
        mLoginnumText0 = (TextView) findViewById(R.id.abroad_open_0);
        mLoginnumText = (TextView) findViewById(R.id.abroad_open_1);
        mAbroadOpen2Text = (TextView) findViewById(R.id.abroad_open_2);
        mContentText = (Button) findViewById(R.id.abroad_open_content);
        mHrefText = (TextView) findViewById(R.id.abroad_open_otherways);
        mTishitext = (TextView) findViewById(R.id.openTishi);
        mContentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Offline shows abroad_noconnectService, and online outside China per
                // PhoneUtil.isInChina shows abroad_rengong. Only online in China does it dial and
                // open the mode.
                if (ToastUtil.isOnline(AbroadOpenActivity.this))
                {
                    if (PhoneUtil.isInChina(AbroadOpenActivity.this))
                    {
                        // destno defaults to the empty string when nothing is stored, and both
                        // network branches pass it to ToastUtil.dialNumber.
                        String destno = PreferenceStore.getInstance(AbroadOpenActivity.this).getString("destno", "");
                        String liantong = ToastUtil.getNetworkType(AbroadOpenActivity.this);
                        if ("clte".equals(liantong))
                        {
                            ToastUtil.dialNumber("" + destno, AbroadOpenActivity.this);
                        }
                        else
                        {
                            ToastUtil.dialNumber("" + destno + "",
                                    AbroadOpenActivity.this);
                        }
                        // openAbroad runs straight after the dial request, without waiting for any
                        // response.
                        openAbroad();
                    }
                    else
                    {
                        ToastUtil.showToast(AbroadOpenActivity.this,
                                getResources().getString(R.string.abroad_rengong));
                    }
                }
                else
                {
                    ToastUtil.showToast(AbroadOpenActivity.this,
                            getResources().getString(R.string.abroad_noconnectService));
                }
            }
        });
        mHrefText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Same target as startRengongActivity, built inline.
                Intent intent = new Intent(AbroadOpenActivity.this, RenGongActivity.class);
                startActivity(intent);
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
        // Back also returns RESULT_OK, so the caller sees the same code whether or not the mode
        // changed.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    private void waitInComing()
    {
        // Posts two what=1 messages about a second apart; through recLen only the first has any
        // effect.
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
     * finish only schedules closing, so the code after it still runs. The notification is posted
     * only if AbroadLogic reads mode 1 back after the write.
     */
    private void openAbroad()
    {
        ToastUtil.showToast(this, getResources().getString(R.string.abroad_opened));
        AbroadLogic.getInstance(this).setAbroadMode(1);
        setResult(Activity.RESULT_OK);
        finish();
        if (AbroadLogic.getInstance(this).getAbroadMode() == 1)
        {
            Intent intent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity with pageIndex 2.
            intent.putExtra("pageIndex", 2);
            NotificationHelper
                    .getInstance(getApplication())
                    .showNotification(
                            0,
                            R.drawable.openstatus,
                            R.drawable.logo,
                            getResources().getString(R.string.abroad_opened),
                            getString(R.string.app_name),
                            getResources().getString(R.string.abroad_opened),
                            intent, false, false);
        }
    }

}
