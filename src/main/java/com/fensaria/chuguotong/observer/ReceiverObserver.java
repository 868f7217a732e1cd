package com.fensaria.chuguotong.observer;

/**
 * 监听模块Listener接口.
 */
public interface ReceiverObserver {

   /**
     * 监听模块回调实现方法.
     *
     * @param recAction
     *            the rec action
     * @param data
     *            the data
     * @param extra
     *            the extra
     */
    void onReceiverNotify(int recAction, Object data,  int extra);
	
}
