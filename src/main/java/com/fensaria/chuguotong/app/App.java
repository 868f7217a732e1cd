/*
 * Sets up process-wide services when the application starts, and tracks open activities so they
 * can be finished together. onCreate runs initComponents first. That stores the singleton, hooks
 * the contact listener that rebuilds search data, loads contacts, registers a notification-event
 * observer and a connectivity receiver, and may show a notification; only then are the crash
 * handler, image loader and push service started. Activities must call addActivity and
 * removeActivity themselves so that finishAllActivities and finishAllActivitiesExceptLogin can
 * close them, and both of those release ContactManager first. Each connectivity broadcast that
 * reports a connected network rechecks the country name on the background executor.
 */
package com.fensaria.chuguotong.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.crash.CrashHandler;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.logic.listener.ChangeListener;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.activity.LoginActivity;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.dialog.DialogManager;
import com.fensaria.chuguotong.ui.dialog.MissedCallNotifier;
import com.fensaria.chuguotong.ui.util.NotificationHelper;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanmetec.support.search.SearchService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;

public class App extends Application {
	/**
	 * Holds activities in the order they were added; both finish methods work from the top (the
	 * most recent) downward.
	 */
	private Stack<Activity> activityStack =  new Stack<Activity>();
	/**
	 * Set in initComponents, so getInstance returns null until onCreate has run.
	 */
	private static App instance;
	/**
	 * Rebuilds the search data whenever the contacts change. The list passed in is not used; the
	 * rows come from ContactManager.fillContactMaps.
	 */
	ChangeListener<ContactEntity> contactListener = new ChangeListener<ContactEntity>(){//搜索数据初始化
		@Override
		public void onChange(List<ContactEntity> datas) {
			ArrayList<Map<String,String>> initData = new ArrayList<Map<String,String>>();
			ContactManager.getInstance(instance).fillContactMaps(initData);
			SearchService service = (SearchService) SearchService.getInstance(App.getInstance());
			service.setPreTag("<font color='red'>");
			if(service!=null){
				service.initData(initData);
			}
		}	
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// initComponents runs before the crash handler so that instance is already set when it is
		// passed to CrashHandler.getInstance below.
		initComponents();
		// 注册全局异常处理
		CrashHandler.getInstance(instance);
		initImageLoader(getApplicationContext());
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
	
	private ConnectionChangeReceiver connectionReceiver;
	private void initComponents() {
		instance = this;
		// The listener is registered before load so it is already in place for whatever
		// that load reports.
		ContactManager.getInstance(instance).addListener(contactListener);
		ContactManager.getInstance(instance).load();
		registerListeners();
		DialogManager.getInstance();
		// A mode of 1 shows a notification whose intent opens MainActivity with pageIndex 2; any
		// other value shows nothing.
		int mode = AbroadLogic.getInstance(this).getAbroadMode();
		if(mode == 1){//跨国模式已开启
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("pageIndex", 2);
			NotificationHelper.getInstance(this).showNotification(0,R.drawable.openstatus, R.drawable.logo,
					   getResources().getString(R.string.abroad_opened) , 
						 getString(R.string.app_name), 
						 getResources().getString(R.string.abroad_opened), intent, 
						 false, 
						 false);
						
		}
	}

	private void registerListeners() {
		ObserverManager.getInstance().addObserver(AppConstants.EventCodes.NOTIFICATION_EVENT, new ReceiverObserver() {
			@Override
			public void onReceiverNotify(int recAction, Object data, int extra) {
				// Only STATUS_SUCCESS is acted on; any other value is ignored.
				switch (extra) {
				case ObserverManager.STATUS_SUCCESS:
					//进入主界面
					PreferenceStore.getInstance(getApplicationContext()).putString("flag", "notification");
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(new ComponentName(getApplicationContext(), MainActivity.class));
					// The application context is not an Activity, so starting an activity from it
					// requires FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.this.startActivity(intent);
					// data is cast to a List; MainActivity is launched either way, and missed
					// calls are passed on only when the list has entries.
					List list = (List) data;
					if (list == null || list.isEmpty()) {
						return ;
					}
					MissedCallNotifier.notifyMissedCalls(list);
					break;

				default:
					break;
				}
			}
			
		});
		//系统广播
		connectionReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, filter);
		
	}

	public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory(); 
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache.
        config.diskCacheSize(52428800);
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); 
        ImageLoader.getInstance().init(config.build());
    }
	
	public static ExecutorService getExecutor(){
		return BackgroundExecutor.getExecutor();
	}
	public static App getInstance() {
		return instance;
	}
	
	/**
	 * 将Activity存入栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
	
	/**
	 * 在栈中将Activiy移除
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}
	
	/**
	 * 退出所有Activity
	 */
	public void finishAllActivities() {
		ContactManager.getInstance(instance).release();
		Activity activity = null;
		// Each pass finishes the topmost activity and removes it, so the loop ends once the stack
		// is empty; with [A, B, C] the order is C, B, A.
		while (!activityStack.isEmpty()) {
			activity = activityStack.lastElement();
			activity.finish();
			removeActivity(activity);
		}
		
	}
	
	/**
	 * 退出除LoginActivity外的所有Activity
	 */
	public void finishAllActivitiesExceptLogin() {
		ContactManager.getInstance(instance).release();
		Activity activity = null;
		// Walking backward means removing the entry at i does not shift the entries still to be
		// visited; any LoginActivity instances stay in the stack.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			activity = activityStack.get(i);
			if(activity instanceof LoginActivity){
				continue;
			}
			activity.finish();
			removeActivity(activity);
		}
		
	}
	
	class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connectivityManager
						.getActiveNetworkInfo();
				// Only a connected active network triggers the check; null info (no network) or a
				// network still connecting is skipped.
				if (activeInfo != null&&activeInfo.isConnected()) {
						// onReceive runs on the main thread, so the country check is handed to the
						// shared background executor.
						getExecutor().execute(new Runnable() {
							
							@Override
							public void run() {
								PhoneUtil.confirmCountryName(App.getInstance());
							}
						});
				}
			}
		}
	}

}
