package com.fensaria.chuguotong.ui.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 转圈的等待对话框. setMessage 在 show() 之前或之后调用都可以.
 */
public class ProgressDialogF extends ProgressDialog {

	public ProgressDialogF(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
	}
}
