/*
 * Lists charge products as radio buttons and starts a payment for the chosen one. initData
 * registers for product-list and order replies, asks AccountsManagerLogic for products, and draws
 * whatever its static produces list already holds; each later product reply redraws the buttons.
 * The buy button requests an order number. Its success reply looks up the product whose list index
 * equals the checked button id, stores the number on it, and pay sends a JSON bill to PayActivity,
 * whose outcome returns through onActivityResult. produceLists is the shared state, and button ids
 * double as indices into it.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.AccountsManagerLogic;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.CustomRadioGroup;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.ProduceEntity;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 余额充值界面</p>
 */
public class AccountsRechargeActivity extends BaseActivity implements View.OnClickListener, CustomRadioGroup.OnCheckedChangeListener {
    private TextView mRechargeHistory, mTariffList;
    private Button mChargeCard; //充值卡充值
    private CustomRadioGroup mRadioGroup;

    /**
     * Two rows rebuilt on every reloadBalanceView call; the first half of the products goes in
     * l1Linear and the rest in l2Linear.
     */
    private LinearLayout l1Linear, l2Linear;

    /**
     * 提供的充值类别集合
     */
    private List<ProduceEntity> produceLists = new ArrayList<ProduceEntity>();
    /**
     * Used only for the screen width that sizes each radio button, so it must be set before
     * reloadBalanceView first runs.
     */
    private WindowManager windowManager;

    /**
     * Values of the "code" extra read in onActivityResult; only PAY_FAILED, PAY_OTHERERROR and
     * unlisted codes raise a toast.
     */
    private static final int PAY_SUCCESS = 1;
    private static final int PAY_CANCLE = 0;
    private static final int PAY_FAILED = 2;
    private static final int PAY_OTHERERROR = -2;

    @Override
    protected void initLayout() {
        setContentView(R.layout.accounts_recharge_activity);
    }

    @Override
    protected void initData() {
        // Registers before the product request goes out so its reply reaches onReceiverNotify.
        // BaseActivity.onCreate has already run initView, so mRadioGroup exists when
        // reloadBalanceView runs below.
        regAction();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The reply arrives later through onReceiverNotify; until then the buttons are drawn from
        // the products AccountsManagerLogic already holds.
        AccountsManagerLogic.getInstance(this).sendRequest(AppConstants.EventCodes.ACCOUNTS_PRODUCTS, null, 2021);
        if (produceLists == null)
            produceLists = new ArrayList<ProduceEntity>();
        produceLists.clear();
        produceLists.addAll(AccountsManagerLogic.produces);
        reloadBalanceView();
    }

    @Override
    protected void initView() {
        mActionBar = (ActionBar) findViewById(R.id.actionBar);
        //充值历史
        mRechargeHistory = (TextView) findViewById(R.id.rechargeHistory);
        // setFlags replaces the paint's flags with the underline flag alone, so the history link
        // is drawn underlined.
        mRechargeHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //资费表
        mTariffList = (TextView) findViewById(R.id.tariffList);
        //充值卡充值
        mChargeCard = (Button) findViewById(R.id.chargecard);

        mRadioGroup = (CustomRadioGroup) findViewById(R.id.radioGroup);

        // btnBuy, rechargeHistory, tariffList and chargecard all route to onClick below.
        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.rechargeHistory).setOnClickListener(this);
        findViewById(R.id.tariffList).setOnClickListener(this);

        mActionBar.setBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mChargeCard.setOnClickListener(this);

        // 显示微信、银联、支付宝支付渠道
        PayActivity.SHOW_CHANNEL_WECHAT = true;
        PayActivity.SHOW_CHANNEL_UPMP = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = true;
        // 打印接口Log
        PingppLog.DEBUG = true;

        // Dialog shown while an order is being created; touching outside does not close it.
        mProgressDialog = new ProgressDialogF(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back while the dialog is up sends the task to the background, dismisses the dialog and,
        // through cancleDialog, removes this screen's product and order observers, so a late order
        // reply no longer starts payment. Returning true consumes every key, so none reaches the
        // dialog's default handling.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rechargeHistory:
                //充值历史
                startActivity(new Intent(this, AccountsRechargeHistory.class));
                break;
            case R.id.btnBuy:
                //购买(生成订单)
                AccountsManagerLogic.getInstance(this).sendRequest(AppConstants.EventCodes.ACCOUNTS_ORDER, null, 2022);
                // The guard avoids re-showing a visible dialog; the message is set after show.
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                    mProgressDialog.setMessage(getResources().getString(R.string.set_take_order));
                }
                break;
            case R.id.chargecard:
                //充值卡充值
                startActivity(new Intent(this, ChargeCardActivity.class));
                break;
            case R.id.tariffList:
                //资费表
                startActivity(new Intent(this, ChangeMainActivity.class));
                break;
        }
    }

    /**
     * Observer removal and dialog dismissal happen in BaseActivity.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds this screen for the two events unRegisterObserver removes; the LOGIN observer is added
     * separately by BaseActivity.
     */
    private void regAction() {
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.ACCOUNTS_PRODUCTS, this);
        ObserverManager.getInstance().addObserver(AppConstants.EventCodes.ACCOUNTS_ORDER, this);
    }

    @Override
    protected void unRegisterObserver() {
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.ACCOUNTS_PRODUCTS, this);
        ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.ACCOUNTS_ORDER, this);
    }

    // 根据 ProduceEntity 生成订单并发起支付
    private void pay(ProduceEntity produceEntity) {
        Float value = 0.0f;
        String bls = produceEntity.getRealBalance();
        JSONArray contentArr = new JSONArray();
        // Example: a realBalance of "12.5" gives 1250.0. A non-numeric or null string throws here,
        // before any JSON is built.
        Float bls_pen = Float.parseFloat(bls) * 100.0F;
        contentArr.put(produceEntity.getName());

        JSONObject contJson = new JSONObject(); //自定义属性
        JSONObject displayObj = new JSONObject();//正常项目
        JSONObject billObj = new JSONObject();//订单整个内容
        try {
            contJson.put("balance", produceEntity.getBalance());
            displayObj.put("name", getResources().getString(R.string.set_paycard));
            displayObj.put("contents", contentArr);
            JSONArray displayArr = new JSONArray();
            displayArr.put(displayObj);

            billObj.put("order_no", produceEntity.getOrderNo());
            billObj.put("amount", bls_pen);
            billObj.put("display", displayArr);
            billObj.put("extras", contJson);
        } catch (JSONException e) {
            Logger.info("AccountsRechargeActivity", e.toString());
        }
        Logger.info("AccountsRechargeActivity", "发起支付请求，bill is : " + billObj.toString() + "and URL is : http://www.service.example/app/pay/getChargeobject");
        // Without a network connection only a toast is shown; the order number stays on the entity
        // but no payment starts.
        if (!BackgroundExecutor.isNetworkConnected(this)) {
            ToastUtil.show(this, getString(R.string.no_http_connect));
        } else {
            PayActivity.CallPayActivity(this, billObj.toString(), "http://www.service.example/app/pay/getChargeobject");
        }
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int id) {
        // Passes the reported id back to check, so getCheckedRadioButtonId in the order reply
        // returns the last button picked.
        mRadioGroup.check(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 100 are read, and only when an Intent came back.
        if (requestCode == 100) {
            if (data != null) {
                int code = data.getExtras().getInt("code");
                String result = data.getExtras().getString("result");
                Logger.info("AccountsRechargeActivity", "支付结果是: " + result + "requestCode is ：" + requestCode + "resultCode is : " + resultCode);

                // Success and cancel leave the screen silent; failure, the other-error code and
                // any unlisted code all show the same failure toast.
                switch (code) {
                    case PAY_SUCCESS:// 支付成功
                        break;
                    case PAY_CANCLE: // 支付取消

                        break;
                    case PAY_FAILED:// 支付失败
                        ToastUtil.show(this, getResources().getString(R.string.set_pay_failed));
                        break;
                    case PAY_OTHERERROR:
                        ToastUtil.show(this, getResources().getString(R.string.set_pay_failed));
                        break;
                    default:
                        ToastUtil.show(this, getResources().getString(R.string.set_pay_failed));
                        break;
                }
            }
        }
    }

    @Override
    public void onReceiverNotify(int action, Object object, int rspKey) {
        // Only STATUS_SUCCESS is handled here. Other keys go to BaseActivity, which dismisses the
        // dialog and shows the error.
        switch (rspKey) {
            case ObserverManager.STATUS_SUCCESS:
                // Each product reply replaces the list and redraws the buttons; the break skips
                // the order check below.
                if (action == AppConstants.EventCodes.ACCOUNTS_PRODUCTS) {
                    if (produceLists == null)
                        produceLists = new ArrayList<ProduceEntity>();
                    produceLists.clear();
                    produceLists.addAll((List<ProduceEntity>) object);
                    reloadBalanceView();
                    break;
                }

                if (action == AppConstants.EventCodes.ACCOUNTS_ORDER) {
                    String orderno = (String) object;
                    // reloadBalanceView gives each button the id of its list index, so the checked
                    // id picks the product directly; it must still fall within the current list.
                    int chargeid = mRadioGroup.getCheckedRadioButtonId();
                    ProduceEntity entity = produceLists.get(chargeid);
                    entity.setOrderNo(orderno);
                    Logger.info("AccountsRechargeActivity", "cid is : " + chargeid + "and orderno is " + orderno + "and lists size is : " + produceLists.size());
                    pay(entity);
                }
                break;
            default:
                super.onReceiverNotify(action, object, rspKey);
                break;
        }
    }

    /**
     * Discards the old rows and builds two fresh LinearLayouts. Indices below len/2 go in row one,
     * the rest in row two, and index len/2 - 1 starts checked: for 6 products, 0–2 fill row one,
     * 3–5 row two and 2 is checked; for 5, row one holds 0–1, row two 2–4 and 1 is checked; for 1,
     * row one stays empty and nothing is checked.
     */
    private void reloadBalanceView() {
        if (mRadioGroup != null)
            mRadioGroup.removeAllViews();
        l1Linear = new LinearLayout(this);
        l2Linear = new LinearLayout(this);

        RadioButton radio;
        int len = produceLists.size();
        for (int i = 0; i < len; i++) {
            ProduceEntity entity = produceLists.get(i);
            radio = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tabmenu_radiobutton, null);
            // Each button gets a third of the screen width less 20 pixels, e.g. (1080 - 20) / 3 =
            // 353 with integer division.
            radio.setWidth((windowManager.getDefaultDisplay().getWidth() - 20) / 3);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            lp.setMargins(10, 10, 10, 10);
            radio.setLayoutParams(lp);
            String bl = entity.getBalance();
            String s = bl + getResources().getString(R.string.set_paycard_param1);
            // The label is the balance plus the first suffix (s), then the second suffix and
            // realBalance; only the part after s gets the colour and the 22-pixel size.
            String ss = s + getResources().getString(R.string.set_paycard_param2) + produceLists.get(i).getRealBalance();
            SpannableStringBuilder style = new SpannableStringBuilder(ss);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t9_bg)), s.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);    //设置指定位置文字的颜色
            style.setSpan(new AbsoluteSizeSpan(22), s.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            radio.setText(style);
            // The tag holds the face balance as a Float; a non-numeric balance throws here.
            radio.setTag(Float.parseFloat(bl));
            // Id equals list index; the order reply relies on this to find the product.
            radio.setId(i);
            entity.setCheckId(i);
            if (i < len / 2) {
                l1Linear.addView(radio);
                if (i == len / 2 - 1) {
                    mRadioGroup.check(i);
                    radio.setChecked(true);
                }
            } else {
                l2Linear.addView(radio);
            }
        }
        // 为RadioGroup添加监听
        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioGroup.addView(l1Linear, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRadioGroup.addView(l2Linear, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
