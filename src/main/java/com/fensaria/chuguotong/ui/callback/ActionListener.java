/*
 * Callback with a single no-argument method fired for an action.
 */
package com.fensaria.chuguotong.ui.callback;

/**
 * 描述：点击事件
 */
public interface ActionListener
{

    void onTrigger();
}
