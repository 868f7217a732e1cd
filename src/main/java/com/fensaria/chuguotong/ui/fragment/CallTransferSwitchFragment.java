/*
 * Shows one call-transfer service number, passed in as the "contact_info" argument, with a label
 * saying whether the number closes or activates the service and a remark naming the user's stored
 * phone number. initView finds the views and initData fills them, so initData depends on initView
 * having run first. Tapping the call button only shows the number in a toast.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

public class CallTransferSwitchFragment extends BaseFragment implements View.OnClickListener{
	private TextView mNumberView;
	private TextView mDescriptionView;
	private ImageButton mBtnCall;
	private ContactEntity mContact;
	private TextView mRemarkView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View fragmentView=inflater.inflate(R.layout.contacts_calltransfer_switch, container, false);
		mNumberView=ViewFinder.findView(fragmentView, R.id.number);
		mDescriptionView=ViewFinder.findView(fragmentView, R.id.description);
		mRemarkView=ViewFinder.findView(fragmentView, R.id.remark);
		mBtnCall=ViewFinder.findView(fragmentView, R.id.btnCall);
		mBtnCall.setOnClickListener(this);
		return fragmentView;
	}

	@Override
	protected void initData() {
		// Without arguments, or without a contact under that key, mContact stays null and the
		// views keep their layout text.
		Bundle bundle=getArguments();	
		if(bundle!=null){
			mContact=(ContactEntity)bundle.getSerializable("contact_info");
		}

		if(mContact!=null){
			mNumberView.setText(mContact.getDisplayPhoneNumber());
			// The local name is compared with the call_transfer_off string to pick the label; any
			// other name, including null, gives the activate text.
			if(getString(R.string.call_transfer_off).equals(mContact.getLocalname())){
				mDescriptionView.setText("关闭服务号码");
			}else{
				mDescriptionView.setText("激活服务号码");
			}
			// An empty stored number leaves nothing between the two phrases of the remark.
			String phoneNumber= PreferenceStore.getInstance(baseActivity).getString("phone_number", "");
			StringBuffer sb=new StringBuffer();
			sb.append("备注:");
			sb.append("\n");
			sb.append("请确保使用本机号码"+phoneNumber+"拨打,与激活号码通话免费");
			mRemarkView.setText(sb.toString());
		}
	}

	@Override
	public void onClick(View v) {
		ToastUtil.showToast(baseActivity, mNumberView.getText().toString());

	}

}
