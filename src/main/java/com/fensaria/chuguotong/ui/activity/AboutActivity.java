/*
 * Shows the about screen: the app name followed by its version name, entries that open the
 * feedback and guide screens, and a back action that finishes the activity. It registers no
 * observers, so the unRegisterObserver call on destroy does nothing here.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.util.AppInfoUtils;
import com.fensaria.chuguotong.ui.view.ActionBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{

    private TextView mVersionNameView;

    private TextView mOfficialWebsiteText;

    private String mNotice = "";

    private TextView mCancelBtn;

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.about_activity);
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unRegisterObserver();
    }

    @Override
    protected void initView()
    {
        //组件实例化和事件
        mActionBar = (ActionBar) findViewById(R.id.actionBar);
        mVersionNameView = (TextView) findViewById(R.id.versionCode);
        // The name and the version are joined with no separator; for example, name "X" and version
        // "1.2" show as "X1.2".
        mVersionNameView.setText(getString(R.string.app_name) + "" + AppInfoUtils.getVersionName(this));
        findViewById(R.id.feedBack).setOnClickListener(this);
        findViewById(R.id.welcome).setOnClickListener(this);
        mOfficialWebsiteText = (TextView) findViewById(R.id.official_website);
        SpannableStringBuilder officialWebsiteBuider = new SpannableStringBuilder("");
        if ("".contains(mNotice))
        {
            officialWebsiteBuider.setSpan(new URLSpan("http://" + mNotice), 5, "".length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            officialWebsiteBuider.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 5, "".length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        mOfficialWebsiteText.setText(officialWebsiteBuider);
        // The back action closes this screen without setting any result.
        mActionBar.setBackAction(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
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
    public void onClick(View v)
    {
        // Dispatches by view id; clicks from any other view are ignored.
        switch (v.getId())
        {
        case R.id.feedBack:
            startActivity(new Intent(this, FeedBackActivity.class));
            break;
        case R.id.welcome:
            // Passes stepType "aboutui" along with the guide launch.
            startActivity(new Intent(this, GuideActivity.class).putExtra("stepType", "aboutui"));
            break;
        default:
            break;
        }
    }
}
