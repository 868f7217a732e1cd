package com.fensaria.chuguotong.ui.callback;

/**
 * 描述：slide menu 响应事件
 */
public interface MenuListener
{

    void openMenu();

    void callback();
}
