/*
 * Keeps missed-call records in one shared object that wraps MissedCallDao. The add, delete and
 * reset methods write straight to the store, and on success they broadcast MISSED_CALL_CHANGED
 * through ObserverManager so listeners can reload. refreshCalls starts a background load that
 * copies every stored call into allCalls, groups runs of entries with the same called number,
 * keeps the first entry of each run in sortedCalls ordered newest first, and then broadcasts
 * MISSED_CALL_LOADED with that list. filterCalls and hasMissedCalls work from allCalls, so they
 * see only what the last load read.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.core.calllog.MissedCallDao;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.core.util.PhoneNumberHelper;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MissedCallLogic {

	/**
	 * Created lazily by getInstance under the class lock, and set back to null by releaseInstance
	 * so the next getInstance builds a new object.
	 */
	private static MissedCallLogic instance;
	/**
	 * Groups of neighbouring entries that share a called number, rebuilt on each load;
	 * doInBackground also locks on it.
	 */
	private List<List<MissedCallEntry>> groupedCalls;
    private LoadCallsTask loadTask;
	
    public List<MissedCallEntry> allCalls;
    /**
     * Replaced by a new list on each load instead of being cleared, so a reference taken earlier
     * keeps the old contents.
     */
    public ArrayList<MissedCallEntry> sortedCalls;
    
    private MissedCallDao store;
    
	private MissedCallLogic(Context ctx) {
		groupedCalls = new ArrayList<List<MissedCallEntry>>();
		allCalls = new ArrayList<MissedCallEntry>();
		sortedCalls = new ArrayList<MissedCallEntry>();
		store = new MissedCallDao(ctx);
	}
	
	/**
	 * Stores the application context rather than the caller's, so the long-lived object does not
	 * hold on to an Activity.
	 */
	public static MissedCallLogic getInstance(Context context) {

		if (instance == null) {
			synchronized (MissedCallLogic.class) {
				if (instance == null) {
					instance = new MissedCallLogic(
							context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Cancels any load still running before starting a new one; a cancelled AsyncTask does not run
	 * onPostExecute, so only the newest load broadcasts. AsyncTask requires this to be called on
	 * the main thread.
	 */
	public void refreshCalls() {
        
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadCallsTask();
        loadTask.execute();
    }
	
	public List<MissedCallEntry> getStoredCalls() {
		return store.getAll();
	}
	
	/**
	 * The missed calls as of the last completed load.
	 */
	public List<MissedCallEntry> getMissedCalls() {
		return allCalls;
	}

	public boolean hasMissedCalls() {
		return !allCalls.isEmpty();
	}

	public List<MissedCallEntry> getLatestCalls() {
		return store.getRead();
	}
	
	public boolean addCalls(List<MissedCallEntry> entries) {
		
		boolean result = store.insertAll(entries);
		if (result) {
			// 本地数据修改通知
			ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
		}
		
		return result;
	}
	
	public boolean addCall(MissedCallEntry entry) {
		
		boolean result = store.insert(entry);
		if (result) {
			// 通知
			ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
		}
		
		return result;
	}
	
	public boolean deleteCalls(List<MissedCallEntry> entries) {
		
		boolean result = store.deleteList(entries);
		if (result) {
			// 本地数据修改通知
			ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
		}
		
		return result;
	}
	
	public boolean deleteCall(MissedCallEntry entry) {
		
		boolean result = store.delete(entry);
		if (result) {
			// 本地数据修改通知
			ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
		}
		
		return result;
	}
	
	public boolean deleteAllCalls() {
		
		boolean result = store.deleteAll();
		if (result) {
			// 本地数据修改通知
			ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
		}
		
		return result;
	}
	
	/**
	 * Same store call and notification as deleteCall.
	 */
	public boolean removeCall(MissedCallEntry entry){
		boolean result = store.delete(entry);
		if(result){
			// 本地数据修改通知
			ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
		}
		
		return result;
	}

	/**
	 * Unlike the other writers, this notifies whether or not the store call worked, because
	 * resetReadStatus returns nothing.
	 */
	public void resetStore() {
		store.resetReadStatus();
		// 本地数据修改通知
		ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_CHANGED, null, ObserverManager.STATUS_SUCCESS);
	}

	public void releaseInstance() {
		store = null;
		instance = null;
	}
	
	/**
	 * Only adjacent entries merge. For called numbers A, A, B, A: i=0 makes [A,A]; i=1 adds [B];
	 * i=2 adds [A]; the result is [[A,A],[B],[A]]. Empty input skips the loop and returns no
	 * groups; a single entry takes the early return.
	 */
	private List<List<MissedCallEntry>> groupByCalled(List<MissedCallEntry> source){
		
		List<List<MissedCallEntry>> result = new ArrayList<List<MissedCallEntry>>();
		
		if (source.size() == 1) {
			List<MissedCallEntry> list = new ArrayList<MissedCallEntry>();
			list.add(source.get(0));
			result.add(list);
			
			return result;
		}
		
		for (int i = 0; i < source.size() - 1; i++) {
			
			MissedCallEntry current = source.get(i);
			MissedCallEntry next = source.get(i + 1);
			
			if (current.getCalled().equals(next.getCalled())) {
				List<MissedCallEntry> list =  new ArrayList<MissedCallEntry>();
				if (i == 0) {
					list.add(current);
					list.add(next);
					result.add(list);
				} else {
					// The last group already holds current, because it was added as next on the
					// step before, so only next is appended.
					result.get(result.size() - 1).add(next);
				}
			} else {
				if (i == 0) {
					List<MissedCallEntry> list =  new ArrayList<MissedCallEntry>();
					list.add(current);
					result.add(list);
				}
				
				List<MissedCallEntry> list =  new ArrayList<MissedCallEntry>();
				list.add(next);
				result.add(list);
			}
		}
		
		return result;
	}
	
	 /**
	  * Takes the first entry of each group in source order, then sorts them. If the sort throws,
	  * the error is logged and dest keeps its entries, sorted or not.
	  */
	 private void collectLatestSorted(List<List<MissedCallEntry>> source, ArrayList<MissedCallEntry> dest) {
	        
	        if (source == null) {
	            return;
	        }
	        
	        for (List<MissedCallEntry> list : source) {
	            dest.add(list.get(0));
	        }

	        try {

	            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	            //按时间由近到远排序
	            Collections.sort(dest, new Comparator<MissedCallEntry>() {
	                @Override
	                public int compare(MissedCallEntry c1, MissedCallEntry c2) {
	                	// Sorts newest first. Entries with equal dates keep their order, and dates
	                	// that do not parse count as 0, so they sort last.
	                	return Long.compare(PhoneNumberHelper.parseLong(c2.getLongDate(), 0L), PhoneNumberHelper.parseLong(c1.getLongDate(), 0L));
	                }
	            });
	        } catch (Exception e) {
	            Logger.error("AllCallLogic", e.getMessage());
	        }
	    }
	 
	 /**
	  * Clears dest, copies the entries of allCalls whose called number is in numbers, skipping
	  * null entries, and then sorts them newest first. A null dest is ignored.
	  */
	 public void filterCalls(List<String> numbers, ArrayList<MissedCallEntry> dest){
		 
		 if (dest == null) {
			 return;
		 }
		
		 if (!dest.isEmpty()) {
			dest.clear();
		 }
		 
		 int size = allCalls.size();
		 
		 for (int i = 0; i < size; i++) {
			
			MissedCallEntry entry = allCalls.get(i);
			
			if ((entry == null)||(!numbers.contains(entry.getCalled()))) {
				continue;
			}
			
			dest.add(entry);
		}
		 
		 // 排序操作
		 try {
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			
			Collections.sort(dest, new Comparator<MissedCallEntry>(){

				@Override
				public int compare(MissedCallEntry lhs, MissedCallEntry rhs) {
					// Same newest-first order as collectLatestSorted, with dates that do not parse
					// counted as 0.
					return Long.compare(PhoneNumberHelper.parseLong(rhs.getLongDate(), 0L), PhoneNumberHelper.parseLong(lhs.getLongDate(), 0L));
				}
				
			});
		} catch (Exception e) {
			Logger.error("AllCallLogic", e.getMessage());
		}
	 }
	 
	 /**
	  * An inner class, so the worker writes the outer object's fields directly.
	  */
	 class LoadCallsTask extends AsyncTask<Void, Void, Void> {
		 
		 /**
		  * Runs on a worker thread: reads the store, then regroups and rebuilds the sorted list.
		  */
		 protected Void doInBackground(Void... params) {
	            allCalls = getStoredCalls();
	            synchronized (groupedCalls) {
	                groupedCalls = groupByCalled(allCalls);
	                sortedCalls = new ArrayList<MissedCallEntry>();
	                collectLatestSorted(groupedCalls, sortedCalls);
	            }
	            return null;
	        }
	     
	        protected void onPostExecute(Void result) {
	            // Runs on the main thread once the background work is done, so observers get the
	            // finished sortedCalls.
	            onLoaded(result);
	        }

	        protected void onLoaded(Void result) {
	            // 本地数据修改通知
				ObserverManager.getInstance().notifyObservers(EventCodes.MISSED_CALL_LOADED, sortedCalls, ObserverManager.STATUS_SUCCESS);
	        }
	 }
}
