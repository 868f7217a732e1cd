/*
 * Keeps a process-wide cache of call-log entries read through AllCallDao and turns it into the
 * lists the call-log screens show. Writes go straight to the DAO. On success they broadcast
 * CALL_LOG_CHANGED and drop the static cache, so the next read goes back to the database.
 * loadCallLogs runs a background task that does four steps: it refills the cache, groups entries
 * of one type by view number, keeps the first entry of each group and sorts those by date. It then
 * posts the result as CALL_LOG_LOADED. mergeByNumbers reads the same cache synchronously to
 * collect the entries that match given numbers.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.calllog.AllCallDao;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.core.util.PhoneNumberHelper;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 全部通话记录
 * 
 */
public class AllCallLogic {
	private AllCallDao callLogDao;
	private Context context;
	/**
	 * Groups built by the last load task, one inner list per view number; the whole list is
	 * replaced on each load.
	 */
	private List<List<AllCallEntry>> groupCalllogs= new ArrayList<List<AllCallEntry>>();
	/**
	 * notify observer data
	 */
	public ArrayList<AllCallEntry> sortList = new ArrayList<AllCallEntry>(); 
	private static AllCallLogic instance;
	/**
	 * Static cache shared by every instance and kept across release(). An empty list means not
	 * loaded, so reloadCache queries the DAO again. clearCache swaps in a new list rather than
	 * clearing this one, so code still holding the old list keeps its contents.
	 */
	public static List<AllCallEntry> mCalllogs = new ArrayList<AllCallEntry>();
	private AllCallLogic(Context pContext) {
		this.context = pContext;
		callLogDao = new AllCallDao(pContext);
	}

	private LoadCallLogTask loadTask;
	/**
	 * Double-checked lazy singleton. It keeps the application context rather than the caller's, so
	 * holding the instance does not keep an Activity alive.
	 */
	public static AllCallLogic getInstance(Context pContext){
		if(instance == null){
			synchronized (AllCallLogic.class) {
				if(instance == null){
					instance = new AllCallLogic(pContext.getApplicationContext());					
				}
			} 
		}
		return instance;
	}                                                                                                         
	/**
	 * load all call logs from db.
	 */
	public void loadCallLogs(String pageType) {
		// Only the newest load runs to the end. The previous task is cancelled, interrupting its
		// thread if it is running, and a cancelled AsyncTask does not call onPostExecute, so it
		// posts no stale result.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadCallLogTask(pageType);
		loadTask.execute();
	}

	/**
	 * get all call logs from db.
	 */
	public List<AllCallEntry> getAllCallLogs() {
		return callLogDao.getAll();
	}
	/**
	 * insert call logs into db.
	 */
	public boolean insertCallLogs(List<AllCallEntry> list) {

		// On success observers get CALL_LOG_CHANGED and the cache is dropped so the next load or
		// merge rereads the database; on failure neither happens.
		boolean result = callLogDao.insertAll(list);
		if (result) {
			ObserverManager.getInstance().notifyObservers(
					AppConstants.EventCodes.CALL_LOG_CHANGED, null, ObserverManager.STATUS_SUCCESS);
			Logger.debug("AllLogLogic", "insert into callLog" + "...result is : "
					+ result);
			clearCache();
		}
		return result;

	}
	/**
	 * insert one call log into db.
	 */
	public boolean insertCallLog(AllCallEntry entry) {

		boolean result = callLogDao.insert(entry);
		if (result) {
			ObserverManager.getInstance().notifyObservers(
					AppConstants.EventCodes.CALL_LOG_CHANGED, null, ObserverManager.STATUS_SUCCESS);
			clearCache();
		}
		return result;

	}
	/**
	 * delete call logs by an list from db
	 */
	public boolean deleteCallLogs(List<AllCallEntry> list) {

		boolean result = callLogDao.deleteList(list);
		if (result) {
			ObserverManager.getInstance().notifyObservers(
					AppConstants.EventCodes.CALL_LOG_CHANGED, null, ObserverManager.STATUS_SUCCESS);
			clearCache();
		}
		return result;

	}
	/**
	 * delete one call.
	 */
	public boolean deleteCallLog(AllCallEntry entry) {

		boolean result = callLogDao.delete(entry);
		if (result) {
			ObserverManager.getInstance().notifyObservers(
					AppConstants.EventCodes.CALL_LOG_CHANGED, null, ObserverManager.STATUS_SUCCESS);
			clearCache();
		}
		return result;

	}
	/**
	 * delete all call logs.
	 */
	public boolean deleteAllCallLogs() {

		// Same notify-and-clear pattern as the other writes, so the next read refills the cache
		// from the now empty table.
		boolean result = callLogDao.deleteAll();
		if (result) {
			ObserverManager.getInstance().notifyObservers(
					AppConstants.EventCodes.CALL_LOG_CHANGED, null, ObserverManager.STATUS_SUCCESS);
			clearCache();
		}
		return result;

	}
	/**
	 * 按拨打类型将所有通话记录分解成二维列表
	 */
	private List<List<AllCallEntry>> groupByType(List<AllCallEntry> list,
			String type) {

		// A null list yields null, not an empty result; otherwise only non-null entries whose type
		// equals the requested type are kept.
		if (list != null) {
			List<AllCallEntry> temp = new ArrayList<AllCallEntry>();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				final AllCallEntry log = list.get(i);
				if (log != null && log.getType().equals(type)) {
					temp.add(log);
				}
			}
			
			//Sort the temp by callNumber		
			try {
				// Sorting by view number in descending string order puts equal numbers next to
				// each other, which the grouping pass below relies on. Any exception thrown while
				// sorting is only logged, and grouping then works on the order the list has.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
				Collections.sort(temp, new Comparator<AllCallEntry>(){
					@Override
					public int compare(AllCallEntry a1, AllCallEntry a2){
						return compareByViewNumber(a1, a2);
					}
					public int compareByViewNumber(AllCallEntry a1,
							AllCallEntry a2) {
						return a2.getViewNumber().compareTo(a1.getViewNumber());
					}
				});			
			} catch (Exception ex) {
				Logger.error("AllCallLogic", ex.getMessage());
			}
			
			List<List<AllCallEntry>> result = new ArrayList<List<AllCallEntry>>();
			
			// A single entry has no pair to compare, so it gets its own group here; with no
			// entries the loop below never runs and an empty list is returned.
			if(temp.size() == 1) {
				List<AllCallEntry> tempList = new ArrayList<AllCallEntry>();
				tempList.add(temp.get(0));
				result.add(tempList);
				return result;
			}
			
			// Walks adjacent pairs. The first pair decides whether entry 0 opens a group with its
			// neighbour or alone, and each later pair either appends next to the last group or
			// opens a new one. Example: numbers 3,3,2,1 give [[3,3]] at i=0, add [2] at i=1 and
			// [1] at i=2. Matching is exact string equality, unlike the PhoneNumberUtils match in
			// mergeByNumbers.
			for (int i = 0; i < temp.size() - 1; i++) {
				AllCallEntry current = temp.get(i);
				AllCallEntry next = temp.get(i + 1);
				if (current.getViewNumber().equals(next.getViewNumber())) {
					List<AllCallEntry> tempList = new ArrayList<AllCallEntry>();
					if (i == 0) {
						tempList.add(current);
						tempList.add(next);
						result.add(tempList);
					} else {
						List<AllCallEntry> lastGroup = result.get(result.size() - 1);
						lastGroup.add(next);
					}
				} else {
					if (i == 0) {
						List<AllCallEntry> currentGroup = new ArrayList<AllCallEntry>();
						currentGroup.add(current);
						result.add(currentGroup);
					}
					List<AllCallEntry> nextGroup = new ArrayList<AllCallEntry>();
					nextGroup.add(next);
					result.add(nextGroup);

				}
			}
			
			return result;
			
		}

		return null;

	}
	/**
	 * 从二维列表中获取每个一维列表的第一条数据，作为全部记录页面中显示的数据
	 */
	private void collectFirstEntries(List<List<AllCallEntry>> groups,
			ArrayList<AllCallEntry> newList) {		
		// Groups built by groupByType are never empty, so get(0) is defined. Because
		// Collections.sort is stable, that entry is the first of its number in the cached order,
		// not necessarily the latest call.
		if (groups != null) {			
			for (List<AllCallEntry> group : groups) {
				newList.add(group.get(0));
			}
			//Sort the newList by callDate	
			try {
				// Orders the picked entries newest first by comparing second against first; a sort
				// failure is only logged.
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
				Collections.sort(newList, new Comparator<AllCallEntry>(){
					@Override
					public int compare(AllCallEntry first, AllCallEntry second){
						return compareByLongDate(first, second);
					}
					public int compareByLongDate(AllCallEntry first, AllCallEntry second){
						return Long.valueOf(second.getLongDate()).compareTo(Long.valueOf(first.getLongDate()));
					}
				});		
			} catch (Exception ex) {
				Logger.error("AllCallLogic", ex.getMessage());
			}
		}

	}
	/**
	 * 合并相同的号码
	 * @param numbers 要合并的号码
	 * @param mergeList 合并结果
	 * @param pageType 通话类型，空串表示不限类型
	 */
	public void mergeByNumbers(List<String> numbers,
			ArrayList<AllCallEntry> mergeList, String pageType) {

		// A null mergeList makes the call do nothing; otherwise the list is emptied and refilled,
		// so the caller's list is overwritten in place.
		if (mergeList != null) {
			if (!mergeList.isEmpty()) {
				mergeList.clear();
			}
			// cache data
			reloadCache();
			// Reads the static cache after reloadCache, so the call hits the database only when
			// the cache is empty.
			int len1 = mCalllogs.size();
			Logger.debug("AllCallLogic", "merge sroted ! length is : " + len1);
			// merge logic
			int i = 0;
			// The counter i only feeds the log line. Each entry is checked against every number
			// and added once per matching number, so an entry that matches two numbers is added
			// twice.
			for (int j = 0; j < len1; j++) {
				i++;
				AllCallEntry temp = mCalllogs.get(j);
				if (temp != null) {

					Logger.debug("AllCallLogic", "called" + temp.getCalled()
							+ "caller is : " + temp.getCaller()
							+ "viewNumber is : " + temp.getViewNumber()
							+ "i = " + i);
					int len2 = numbers.size();
					for (int k = 0; k < len2; k++) {
						if (PhoneNumberUtils.compare(this.context,
								temp.getViewNumber(), numbers.get(k))) {
							// An empty pageType accepts every type; any other value keeps only
							// entries of exactly that type.
							if ("".equals(pageType)) {// no requirement
								mergeList.add(temp);

							} else {// requirement
								if (temp.getType().equals(pageType)) {
									mergeList.add(temp);
								}
								Logger.debug("AllCallLogic", "merge ! pagetype is : "
										+ pageType
										+ "and mergeList size is : + "
										+ mergeList.size()
										+ "num is : " + temp.getViewNumber());

							}
						}
					}

				}
			}
			Logger.debug("AllCallLogic",
					"merge sort before! pagetype is : " + pageType
							+ "and mergeList size is : + " + mergeList.size());
			try {
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				// Sorts the matches newest first by parsed date, passing 0 to parseLong as the
				// fallback value; sort errors are only logged.
				Collections.sort(mergeList, new Comparator<AllCallEntry>() {
					@Override
					public int compare(AllCallEntry first, AllCallEntry second) {
						return compareByDate(first, second);
					}

					public int compareByDate(AllCallEntry first, AllCallEntry second) {

						return Long.compare(PhoneNumberHelper.parseLong(second.getLongDate(), 0L),
								PhoneNumberHelper.parseLong(first.getLongDate(), 0L));

					}
				});
			} catch (Exception ex) {
				Logger.error("AllCallLogic", ex.getMessage());
			}
			Logger.debug("AllCallLogic",
					"merge sroted after! pagetype is : " + pageType
							+ "and mergeList size is : + " + mergeList.size());

		}

	}
	/**
	 * clear data
	 */
	private void clearCache() {
		Logger.debug("AllCallLogic", "clear cathe data and data size is : "
				+ mCalllogs.size());
		// Only a non-empty cache is replaced, since an empty one already forces a reload.
		if (mCalllogs != null && !mCalllogs.isEmpty()) {
			Logger.debug("AllCallLogic", "start clear cathe data");
			mCalllogs = new ArrayList<AllCallEntry>();
		}

	}
	/**
	 * reload data
	 */
	private void reloadCache() {
		Logger.debug("AllCallLogic", "cathe data reload");
		// Only an empty cache triggers a database read; a non-empty one is reused as is, which is
		// why every successful write calls clearCache.
		if (mCalllogs.isEmpty()) {
			Logger.debug("AllCallLogic", "start reload cathe data");

			List<AllCallEntry> list = getAllCallLogs();
			mCalllogs = list;

		}
	}

	/**
	 * Runs the load off the UI thread and posts the result from onPostExecute on the UI thread;
	 * pageType is fixed per task.
	 */
	class LoadCallLogTask extends AsyncTask<Void, Void, Void> {

		String pageType;

		public LoadCallLogTask(String pageType) {
			this.pageType = pageType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadLogs(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			notifyLoaded(result);
		}

		protected Void loadLogs(Void... args) {
			Logger.debug("AllLogLogic", "mCalllogs size is : " + mCalllogs.size()
					+ "and type is :" + pageType);
			// Fills the cache first so grouping works on database data even after a write cleared
			// it.
			reloadCache();
			synchronized (groupCalllogs) {

				groupCalllogs = groupByType(mCalllogs, pageType);
				// A new sortList is built and published on each load, so a list observers received
				// from an earlier load is not modified.
				sortList = new ArrayList<AllCallEntry>();
				collectFirstEntries(groupCalllogs, sortList);

			}

			return null;
		}

		protected void notifyLoaded(Void result) {
			// Observers receive the same sortList object this instance exposes as a public field.
			ObserverManager.getInstance().notifyObservers(
					AppConstants.EventCodes.CALL_LOG_LOADED, sortList, ObserverManager.STATUS_SUCCESS);
		}

	}

	/**
	 * Drops the DAO and the singleton so the next getInstance builds a fresh instance; the static
	 * mCalllogs cache is left as it is.
	 */
	public void release() {
		this.callLogDao = null;
		instance = null;

	}

}
