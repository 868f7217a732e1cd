/*
 * Builds a small one-item popup next to an anchor view. It offers either a fixed copy action that
 * puts given text on the clipboard, or an action with a caller-chosen label and click listener.
 * Both methods build the same styled TextView inside a LinearLayout with a background, then wrap
 * it in a focusable PopupWindow that outside touches can dismiss. The popup is shown at an offset
 * from the anchor. No state is kept between calls, and each call creates and shows a fresh popup.
 */
package com.fensaria.chuguotong.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.util.ToastUtil;

/**
 * 操作菜单popu
 */
public class CopyPopup {

    /**
     * Does nothing when msgContent is null or empty, so no popup appears for blank text.
     */
    public static void showCopyPopup(final Context context, View buttonView, final String msgContent) {
        if (!TextUtils.isEmpty(msgContent)) {
            TextView copyText = new TextView(context);
            copyText.setText("复制");//TextView的属性设置
            copyText.setGravity(Gravity.CENTER);
            copyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            ColorStateList csl = context.getResources().getColorStateList(R.color.contacts_detailtab_selector);
            copyText.setTextColor(csl);
            int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.dip_15);
            int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.dip_8);
            copyText.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);


            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundResource(R.drawable.common_toagst_bg);

            layout.addView(copyText);
            final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // On older platform versions a PopupWindow only reacts to outside touches and the back
            // key when it has a background drawable, so an empty BitmapDrawable is set alongside
            // setOutsideTouchable and setFocusable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.setTouchable(true);

            // The listener is on the whole layout, so a tap on the padding around the label also
            // copies. It copies with an empty clip label, shows a confirmation toast and closes
            // the popup.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ClipboardManager) context.getSystemService(
                            Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                            ClipData.newPlainText("", msgContent));
                    ToastUtil.show(context, "已复制到剪贴板");
                    popupWindow.dismiss();
                }
            });


            int[] location = new int[2];
            buttonView.getLocationOnScreen(location);

            // showAsDropDown places the popup below the anchor's bottom-left corner, so these
            // offsets move it right by half the anchor width minus the dip_40 size, and up by the
            // anchor height plus that size. With a 200×100 px anchor and dip_40 at 80 px, x = 100
            // - 80 = 20 and y = -(100 + 80) = -180, which puts the popup's top 80 px above the
            // anchor.
            int x = buttonView.getWidth() / 2 - context.getResources().getDimensionPixelOffset(R.dimen.dip_40);
            int y = -(buttonView.getHeight() + context.getResources().getDimensionPixelOffset(R.dimen.dip_40));

            popupWindow.showAsDropDown(buttonView, x, y);
        }
    }

    /**
     * Unlike showCopyPopup, this shows even for an empty label, and the supplied listener receives
     * the layout as its view. The popup is closed only by an outside touch or the back key,
     * because the listener is given no reference to it.
     */
    public static void showActionPopup(final Context context, View buttonView, String label, View.OnClickListener listener) {
        TextView copyText = new TextView(context);
        copyText.setText(label);//TextView的属性设置
        copyText.setGravity(Gravity.CENTER);
        copyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        ColorStateList csl = context.getResources().getColorStateList(R.color.contacts_detailtab_selector);
        copyText.setTextColor(csl);
        int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.dip_15);
        int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.dip_8);
        copyText.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);


        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.common_toagst_bg);

        layout.addView(copyText);
        final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setTouchable(true);

        layout.setOnClickListener(listener);


        int[] location = new int[2];
        buttonView.getLocationOnScreen(location);

        int x = buttonView.getWidth() / 2 - context.getResources().getDimensionPixelOffset(R.dimen.dip_40);
        // Same offset arithmetic as in showCopyPopup.
        int y = -(buttonView.getHeight() + context.getResources().getDimensionPixelOffset(R.dimen.dip_40));

        popupWindow.showAsDropDown(buttonView, x, y);
    }


}
