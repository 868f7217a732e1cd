/*
 * Reads the device call log through CallLogManager on an AsyncTask, splits it into runs of
 * adjacent entries that share a phone number, and publishes the last entry of each run, newest
 * first, in latestLogs. The constructor registers an observer on the call log provider, and each
 * change it receives posts a type-0 reload on the main thread. A load replaces callLogs on the
 * background thread, then refills latestLogs on the main thread before listeners are told.
 * Deletes, inserts, clearing and marking missed calls read pass straight to CallLogManager;
 * deleteLog also trims latestLogs and notifies listeners.
 */
package com.fensaria.chuguotong.logic;

import android.annotation.SuppressLint;
import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.fensaria.chuguotong.core.calllog.CallLogManager;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.core.util.PhoneNumberHelper;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.vo.entity.BaseEntity;
import com.fensaria.chuguotong.vo.entity.CallLogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CallLogLogic extends BaseLogic {
	protected final static String TAG = null;
	public final static String LAST_TIME_KEY = "call_last_time";

	/**
	 * Keeps the application context and a main-looper handler. The observer watches the calls URI
	 * and its descendants, and getInstance builds at most one instance, so it is registered once.
	 */
	private CallLogLogic(Application context) {
		super(context);
		this.application = context;
		handler = new Handler(Looper.getMainLooper());
		application.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogObserver(handler));
	}

	/**
	 * Runs of adjacent same-number entries from the latest grouping, replaced as a whole on each
	 * load.
	 */
	private List<List<CallLogEntity>> groupedLogs = new ArrayList<List<CallLogEntity>>();
	/**
	 * Ungrouped entries from the most recent query, replaced on the task's background thread;
	 * filterByNumbers reads it.
	 */
	public List<CallLogEntity> callLogs = new ArrayList<CallLogEntity>();
	/**
	 * One entry per run, newest first. This class never reassigns it, only clears and refills it,
	 * so a reference handed out by loadCallLogs keeps showing the current contents.
	 */
	public ArrayList<CallLogEntity> latestLogs = new ArrayList<CallLogEntity>();
	/**
	 * Null until the first addListener call, which is why every notify loop checks for null.
	 */
	private List<CallLogListener> listeners;

	public interface CallLogListener {

		void onLogsChanged(ArrayList<CallLogEntity> logs);

		void onLogChanged(CallLogEntity log, int flag);
	}

	private Application application;
	private static volatile CallLogLogic instance;

	/**
	 * Double-checked locking on the volatile field; once the instance exists, the context passed
	 * on later calls is ignored.
	 */
	public static CallLogLogic getInstance(Application context) {
		if (instance == null) {
			synchronized (CallLogLogic.class) {
				if (instance == null) {
					instance = new CallLogLogic(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A listener already present by equals is not added again, so it is notified once per change.
	 */
	public void addListener(CallLogListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<CallLogListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(CallLogListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns at once, before the new load finishes: on the first call the list is empty, and
	 * later it holds the previous load's results until onLoaded refills it. A loadType of 0
	 * queries getCallLogs and any other value getAllCallLogs.
	 */
	public ArrayList<CallLogEntity> loadCallLogs(int loadType) {
		startLoading(loadType);
		return latestLogs;
	}

	private Object lock = new Object();

	/**
	 * Cancelling the previous task with interruption makes AsyncTask call onCancelled instead of
	 * onPostExecute for it, so only the newest task refills latestLogs and notifies listeners.
	 */
	private void startLoading(final int loadType) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadCallLogTask(loadType);
		loadTask.execute();
	};

	public void onLogsUpdated(ArrayList<CallLogEntity> logs) {

	}

	/**
	 * Adds the last entry of each run to rs, then orders rs by date, largest first. Entries with
	 * equal dates keep their order. Any exception thrown while sorting is only logged.
	 */
	private void collectLatestLogs(List<List<CallLogEntity>> groupedCalls, ArrayList<CallLogEntity> rs) {
		if (groupedCalls != null) {
			for (List<CallLogEntity> logs : groupedCalls) {
				// Every run built by groupByPhoneNumber holds at least one entry, so the index is
				// never negative; the last entry is the run's final one in query order.
				rs.add(logs.get(logs.size() - 1));
			}
			try {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(rs, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByDate((CallLogEntity) lhs, (CallLogEntity) rhs);
					}

					public int compareByDate(CallLogEntity lhs, CallLogEntity rhs) {
						// The arguments are swapped so larger dates come first: lhs 200 against
						// rhs 100 gives Long(100).compareTo(200) = -1, which keeps lhs ahead.
						return Long.valueOf(rhs.getDate()).compareTo(Long.valueOf(lhs.getDate()));
					}
				});
			} catch (Exception e) {
				Logger.error("AllCallLogic", e.getMessage());
			}
		}

	}

	/**
	 * A number seen again later, after a different one, starts a new run. Numbers A, A, B, A give
	 * [[A, A], [B], [A]], and an empty list gives no runs.
	 */
	private List<List<CallLogEntity>> groupByPhoneNumber(List<CallLogEntity> logs) {
		List<List<CallLogEntity>> rs = new ArrayList<List<CallLogEntity>>();
		if (logs.size() == 1) {
			List<CallLogEntity> nums = new ArrayList<CallLogEntity>();
			nums.add(logs.get(0));
			rs.add(nums);
			return rs;
		}
		for (int i = 0; i < logs.size() - 1; i++) {
			CallLogEntity log1 = logs.get(i);
			CallLogEntity log2 = logs.get(i + 1);
			if (log1.getPhoneNumber().equals(log2.getPhoneNumber())) {
				List<CallLogEntity> nums = new ArrayList<CallLogEntity>();
				// Only the first pair can open a run holding both entries. For later pairs, log1
				// is already the last element of the last run, so only log2 is appended.
				if (i == 0) {
					nums.add(log1);
					nums.add(log2);
					rs.add(nums);
				} else {
					nums = rs.get(rs.size() - 1);
					nums.add(log2);
				}
			} else {
				// At i == 0 no earlier step has placed log1, so it gets its own run before log2
				// starts the next one.
				if (i == 0) {
					List<CallLogEntity> nums = new ArrayList<CallLogEntity>();
					nums.add(log1);
					rs.add(nums);
				}
				List<CallLogEntity> nums = new ArrayList<CallLogEntity>();
				nums.add(log2);
				rs.add(nums);
			}
		}
		return rs;
	}

	/**
	 * Each task collects into its own loaded list, so a cancelled task's results never reach
	 * latestLogs.
	 */
	class LoadCallLogTask extends AsyncTask<Void, Void, Void> {
		int loadType;
		ArrayList<CallLogEntity> loaded = new ArrayList<CallLogEntity>();

		public LoadCallLogTask(int loadType) {
			super();
			this.loadType = loadType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The long stored under "installtime", or 0 when absent, is passed as a decimal string
			// to whichever query runs.
			String callTime = String.valueOf(PreferenceStore.getInstance(context).getLong("installtime", 0L));
			if (loadType == 0) {
				callLogs = CallLogManager.getInstance(application).getCallLogs(callTime);
			} else {
				callLogs = CallLogManager.getInstance(application).getAllCallLogs(callTime);
			}

			// latestLogs is cleared and refilled in place, on the main thread in onLoaded.
			// Callers holding the reference from loadCallLogs therefore see the new contents.
			synchronized (groupedLogs) {
				groupedLogs = groupByPhoneNumber(callLogs);
				collectLatestLogs(groupedLogs, loaded);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoaded(result);
		}

		/**
		 * Runs on the main thread via onPostExecute. Listeners get latestLogs itself, not a copy,
		 * in the order they were added.
		 */
		protected void onLoaded(Void result) {
			latestLogs.clear();
			latestLogs.addAll(loaded);
			if (listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onLogsChanged(latestLogs);
				}
			}
		}

	}

	/**
	 * The most recently started load, kept so that the next startLoading can cancel it.
	 */
	private LoadCallLogTask loadTask;
	private Handler handler;

	/**
	 * Delivered on the main-looper handler. The one-argument onChange posts startLoading(0), so a
	 * provider change reloads with load type 0 whatever type the last caller used. The
	 * two-argument form reaches it through ContentObserver's default, which calls
	 * onChange(selfChange).
	 */
	private final class CallLogObserver extends ContentObserver {
		public CallLogObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					startLoading(0);
				}
			});
			super.onChange(selfChange);
		}

		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
		}

	}

	/**
	 * Clears newList and refills it with entries of callLogs, the ungrouped list from the last
	 * load, whose number exactly equals one in numbers, then sorts them newest first. A null
	 * newList returns without doing anything.
	 */
	public void filterByNumbers(final List<String> numbers, ArrayList<CallLogEntity> newList) {
		if (newList == null)
			return;
		if (!newList.isEmpty()) {
			newList.clear();
		}
		int length = callLogs.size();
		for (int i = 0; i < length; i++) {
			CallLogEntity entity = callLogs.get(i);
			if (entity != null) {
				if (numbers.contains(entity.getPhoneNumber())) {
					newList.add(entity);
				}
			}
		}

		try {
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(newList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByDate((CallLogEntity) lhs, (CallLogEntity) rhs);
				}

				public int compareByDate(CallLogEntity lhs, CallLogEntity rhs) {
					// Dates go through PhoneNumberHelper.parseLong with 0 as the fallback
					// argument; Long.compare(b, a) puts the larger value first.
					long a = PhoneNumberHelper.parseLong(lhs.getDate(), 0L);
					long b = PhoneNumberHelper.parseLong(rhs.getDate(), 0L);
					return Long.compare(b, a);
				}
			});
		} catch (Exception e) {
			Logger.error("AllCallLogic", e.getMessage());
		}
	}

	/**
	 * After the provider delete, the first latestLogs entry whose number ends with the deleted
	 * log's number is dropped, so a stored "+86123" matches a deleted "123". Listeners are
	 * notified whether or not a match was found.
	 */
	public void deleteLog(CallLogEntity log) {
		CallLogManager.getInstance(application).deleteCallLog(log);

		CallLogEntity found = null;
		for (CallLogEntity callLogEntity : latestLogs) {
			if (callLogEntity.getPhoneNumber().endsWith(log.getPhoneNumber())) {
				found = callLogEntity;
				break;
			}
		}
		latestLogs.remove(found);

		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onLogsChanged(latestLogs);
			}
		}
	}

	@Override
	protected void buildParams(Map<String, String> params, BaseEntity entity, int requestAction) {

	}

	@Override
	protected void onRequestStarted(int requestAction, String url) {

	}

	@Override
	protected void onResponseReceived(int requestAction, int code, String result) {

	}

	@Override
	protected void onNetworkError(int requestAction, int errorCode, String errorStr, Throwable error) {

	}

	@Override
	protected void onRequestFinished(int requestAction) {

	}

	/**
	 * Makes one CallLogManager insert per entry, in list order, with the call type passed as its
	 * decimal string.
	 */
	public void insertLogs(List<CallLogEntity> resendList) {
		for (CallLogEntity log : resendList) {
			CallLogManager.getInstance(application).insertCallLog(log.getPhoneNumber(), log.getDate(), log.getDuration(), String.valueOf(log.getCalltype()));
		}
	}

	public void clearLogs() {
		CallLogManager.getInstance(application).clearCallLog();
	}

	public void markMissedCallsRead() {
		CallLogManager.getInstance(application).markMissedCallsRead();
	}
}
