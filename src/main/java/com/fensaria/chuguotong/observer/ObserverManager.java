package com.fensaria.chuguotong.observer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.fensaria.chuguotong.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keys are boxed action codes in a HashMap rather than a SparseArray.
 */
@SuppressLint("UseSparseArrays") 
public class ObserverManager {

	private static ObserverManager instance;
	private static final String TAG = ObserverManager.class.getSimpleName();

	public static final int STATUS_SUCCESS = 0;
	
	public static final int ACTION_1 = 1;
	public static final int STATUS_FINISHED = 2;
	/** A failed request, or a server code outside the listed ones; the notice carries a Response. */
	public static final int STATUS_FAILED = 3;
	/** A server code from BaseLogic.dispatchResponse's list; the notice carries a Response. */
	public static final int STATUS_KNOWN_ERROR = 5;
	public static final int STATUS_CONNECTION = 4;
	
	/**
	 * Action code to observers. Each list has no duplicates, and a code whose list becomes empty
	 * is removed.
	 */
	private HashMap<Integer, ArrayList<ReceiverObserver>> observers = new HashMap<Integer, ArrayList<ReceiverObserver>>();
	
	private Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ObserverManager getInstance() {
		if (instance == null) {
			instance = new ObserverManager();
		}
		return instance;
	}

	/**
	 * 注册观察者感兴趣的事件
	 * 
	 * @param actionCode 事件code
	 * @param observer 观察者，在事件发生后被回调
	 * 
	 */
	public synchronized void addObserver(int actionCode, ReceiverObserver observer) {
		// Rejecting null keeps the notify loop from calling a null observer.
		if (observer == null) {
			throw new NullPointerException();
		}
		ArrayList<ReceiverObserver> uiObservers = observers.get(actionCode);
		if(uiObservers==null){
			uiObservers = new ArrayList<ReceiverObserver>();
			observers.put(actionCode, uiObservers);
		}
		// Uses equals, so registering the same observer twice for one code is a no-op.
		if(!uiObservers.contains(observer))
				uiObservers.add(observer);
		
		// observers.size() is the number of action codes, not of observers.
		Logger.debug(TAG,"addObserver："+ "observerSize:" + observers.size()+
				"---action:"+actionCode + "---observer:"+observer.toString());
	}

	/**
	 * 删除观察者
	 * 
	 * @param actionCode
	 * @param observer
	 */
	public synchronized void removeObserver(int actionCode, ReceiverObserver observer) {
		// Removing an observer that was never registered does nothing but return.
		if (observers == null || !observers.containsKey(actionCode)) {
			return ;
		}
		
		ArrayList<ReceiverObserver> uiObservers = observers.get(actionCode);
		if (uiObservers != null){
			uiObservers.remove(observer);
		}
		Logger.debug(TAG,"deleteObserver:" + observers.size() + "---observer:" + observer);
		// Keeps only codes that still have observers.
		if(uiObservers==null||uiObservers.isEmpty()){
			observers.remove(actionCode);
		}
	}
	
	/**
	 * 删除所有的观察者
	 */
	public synchronized void clearObservers() {
		if (observers != null) {
			// Lists already captured by posted notifications are not emptied, so those deliveries
			// still run.
			observers.clear();
		}
	}

	/**
	 * 在主线程通知观察者感兴趣的事件已发生
	 * 
	 * @param actionCode
	 *            ：UI模块通知观察者
	 */
	public void notifyObservers(final int actionCode, final Object data,
			final int extra) {
		// The list is looked up on the calling thread, while delivery happens later on the main
		// thread, so this may be called from any thread. Both take the lock that add and remove
		// hold.
		final ArrayList<ReceiverObserver> uiObservers;
		synchronized (this) {
			uiObservers = observers.get(actionCode);
		}
		if (uiObservers != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Called in registration order, from a copy, so an observer may add or
						// remove observers in its callback. An exception from one observer stops
						// delivery to the rest for this post.
						ArrayList<ReceiverObserver> targets;
						synchronized (ObserverManager.this) {
							targets = new ArrayList<ReceiverObserver>(uiObservers);
						}
						for (ReceiverObserver uiObserver : targets) {
							Logger.error(TAG,
									TAG + "uiObserver: = "+ uiObserver.toString());
							uiObserver.onReceiverNotify(actionCode, data, extra);
						}
					} catch (Exception e) {
						Logger.error(TAG,
								TAG + "----Exception:uiObserver: = "
										+ e.toString());
						e.printStackTrace();
					}
					
				}
			});
		}
	}
}
