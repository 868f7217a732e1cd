/*
 * Callback that receives a selected Calendar together with a name string.
 */
package com.fensaria.chuguotong.ui.callback;

import java.util.Calendar;

/**
 * 描述：时间改变响应事件
 */
public interface DateListener
{

    void onDateSelected(String name, Calendar date);
}
