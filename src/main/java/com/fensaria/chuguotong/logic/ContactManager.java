/*
 * Holds an in-memory copy of the device contacts read through ContactDao: the contacts list, a
 * flattened list with one entry per phone number, and a SparseArray cache that lookups reach by
 * parsing an entry's id. load rebuilds all three on the background executor under lock, swaps them
 * in together under the instance monitor, and notifies listeners on the main thread. A content
 * observer on contacts data reloads after each change it receives, while getAll starts the first
 * load lazily. The finders match a number or name against the flattened list and return the cached
 * entity for the matching id.
 */
package com.fensaria.chuguotong.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fensaria.chuguotong.core.calllog.ContactDao;
import com.fensaria.chuguotong.core.db.repository.CrudRepository;
import com.fensaria.chuguotong.core.db.source.DataManager;
import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.core.util.PhoneNumberHelper;
import com.fensaria.chuguotong.logic.listener.ChangeListener;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 联系人管理主要负责联系人数据的加载，还有通知观察者数据改变
 * 
 */

public class ContactManager implements DataManager<ContactEntity> {

	private static ContactManager instance;
	/**
	 * Top-level contacts from the last finished load; null until one completes.
	 */
	private List<ContactEntity> contacts;
	/**
	 * Each contact's phone entries, or the contact itself when it has none, so a contact with two
	 * numbers appears twice.
	 */
	private List<ContactEntity> phoneContacts;

	private List<ChangeListener<ContactEntity>> listeners;
	private CrudRepository<ContactEntity> dataSource;
	/**
	 * Held by getAll and by the background rebuild, so getAll waits while a rebuild is running.
	 */
	private Object lock = new Object();
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Lookups key this cache by the entry's id parsed to int, with -1 passed as the fallback.
	 */
	private SparseArray<ContactEntity> contactCache = new SparseArray<ContactEntity>();

	/**
	 * Keeps only the application context, so the singleton does not hold the caller's context. The
	 * observer watches contacts data and its descendants. Nothing is loaded here.
	 */
	private ContactManager(Context ctx) {
		this.context = ctx.getApplicationContext();
		context.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI,
				true, new ContactObserver(handler));
		dataSource = new ContactDao(context);
	}

	/**
	 * The context is used only on the first call.
	 */
	public static ContactManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ContactManager.class) {
				if (instance == null) {
					instance = new ContactManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns a copy so callers cannot change the cached list. When nothing is loaded yet, or the
	 * last load was empty, it starts a load and returns an empty list; the data arrives later
	 * through listeners.
	 */
	@Override
	public List<ContactEntity> getAll() {
		synchronized (lock) {
			final List<ContactEntity> temp = new ArrayList<ContactEntity>();
			if (contacts != null && !contacts.isEmpty()) {
				temp.addAll(contacts);
			} else {
				load();
			}
			return temp;
		}
	}

	/**
	 * The monitor is held only while the work is submitted. The rebuild itself runs on the
	 * background executor under lock, into a new cache and lists, so ids from an earlier load do
	 * not survive. They replace the old ones together under the monitor that the readers hold.
	 */
	@Override
	synchronized public void load() {
		BackgroundExecutor.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					SparseArray<ContactEntity> cache = new SparseArray<ContactEntity>();
					// The fresh cache is handed to loadAll, and that same object replaces
					// contactCache below.
					List<ContactEntity> loaded = dataSource.loadAll(cache);
					List<ContactEntity> phones = new ArrayList<ContactEntity>();
					for (ContactEntity entity : loaded) {
						List<ContactEntity> phoneList = entity.getPhoneList();
						if (phoneList != null && !phoneList.isEmpty()) {
							phones.addAll(phoneList);
						} else {
							phones.add(entity);
						}
					}
					// Synchronized methods hold this same monitor, so a finder sees either all
					// three old structures or all three new ones, never a mix.
					synchronized (ContactManager.this) {
						contactCache = cache;
						contacts = loaded;
						phoneContacts = phones;
					}
					// Called while lock is still held, but it only posts work to the main thread.
					notifyListeners();
				}
			}
		});

	}

	@Override
	synchronized public void reload() {
		load();
	}

	/**
	 * A listener already present by equals is skipped.
	 */
	@Override
	public void addListener(ChangeListener<ContactEntity> listener) {
		if (listeners == null) {
			listeners = new ArrayList<ChangeListener<ContactEntity>>();
		}

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		Logger.debug(getClass().getSimpleName(),
				"addDataChangeListener====" + listener.getClass().getSimpleName());
	}

	@Override
	public void removeListener(ChangeListener<ContactEntity> listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Posts a single runnable to the main thread that hands each listener the contacts field as it
	 * stands when the runnable runs. When no listeners are registered at call time, nothing is
	 * posted.
	 */
	@Override
	public void notifyListeners() {
		if (listeners != null && !listeners.isEmpty()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (ChangeListener<ContactEntity> listener : listeners) {
						listener.onChange(contacts);
						Logger.debug(ContactManager.class.getSimpleName(),
								"notifyDataSetChanged=== " + listener.getClass().getSimpleName());
					}
				}
			});
		}
	}

	@Override
	public void release() {
	}

	/**
	 * Appends to maps without clearing it, adding one map per phone entry. phoneContacts must
	 * already be loaded, since it is null until the first load finishes.
	 */
	synchronized public void fillContactMaps(ArrayList<Map<String, String>> maps) {
		for (ContactEntity entity : phoneContacts) {
			if (entity != null) {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("id", entity.getId());
				map.put("type", "CONTACT");
				map.put("name", entity.getLocalname());
				map.put("number", entity.getPhoneNum());
				map.put("pinyin", entity.getPinyin());
				maps.add(map);
			}
		}
	}

	/**
	 * Keeps only result maps that carry at least one hl_ key and an id found in contactCache. A
	 * non-empty hl_number yields a deep clone with the result's number, name and highlights, so a
	 * contact can appear once per matched number; a map without "name" gives the clone an empty
	 * local name. Otherwise the cached entity itself gets the highlight fields and is added once,
	 * checked with contains. A clone that throws or returns null is skipped.
	 */
	synchronized public ArrayList<ContactEntity> buildHighlightedContacts(
			List<Map<String, Object>> resultMaps) {
		ArrayList<ContactEntity> highlighted = new ArrayList<ContactEntity>();
		for (Map<String, Object> map : resultMaps) {
			String phoneNum = (String) map.get("number");
			String name = "";
			if (map.containsKey("name")) {
				name = (String) map.get("name");
			}
			boolean hasHl = false;
			String hlPhone = "";
			String hlName = "";
			String hlPinyin = "";
			if (map.containsKey("hl_name")) {
				hlName = (String) map.get("hl_name");
				hasHl = true;
			}
			if (map.containsKey("hl_pinyin")) {
				hlPinyin = (String) map.get("hl_pinyin");
				hasHl = true;
			}
			if (map.containsKey("hl_number")) {
				hlPhone = (String) map.get("hl_number");
				hasHl = true;
			}
			if (hasHl) { // 有高亮
				String id = (String) map.get("id");
				int cacheKey = PhoneNumberHelper.parseInt(id, -1);
				ContactEntity entity = contactCache.get(cacheKey);
				if (entity != null) {
					if (!TextUtils.isEmpty(hlPhone)) { // 有高亮号码
						try {
							ContactEntity clone = entity.deepClone();
							if (clone != null) {
								clone.setPhoneNum(phoneNum);
								clone.setHlPhoneNum(hlPhone);
								clone.setHlNamePinyin(hlPinyin);
								clone.setLocalname(name);
								clone.setHlName(hlName);
								highlighted.add(clone);
							}
						} catch (Exception e) {
						}
					} else { // 无高亮号码
						if (entity != null && !highlighted.contains(entity)) {
							entity.setHlPhoneNum(hlPhone);
							entity.setHlNamePinyin(hlPinyin);
							entity.setHlName(hlName);
							highlighted.add(entity);
						}
					}
				}
			}
		}
		return highlighted;
	}

	/**
	 * Returns null when both arguments are empty or before the first load. A number alone uses
	 * findContactByNumber, and a name alone uses findContactByName. With both, the first entry
	 * matching number and name wins; otherwise the last number match is used, so given A at 123
	 * and B at 123, a query for C at 123 returns B's contact. Every match resolves through
	 * contactCache to the top-level entity.
	 */
	synchronized public ContactEntity findContact(String partyName, String partyNo) {
		if (TextUtils.isEmpty(partyNo) && TextUtils.isEmpty(partyName)) {
			return null;
		}
		if (phoneContacts == null) {
			return null;
		}
		if (TextUtils.isEmpty(partyName)) {
			return findContactByNumber(partyNo);
		} else if (!TextUtils.isEmpty(partyNo)) {
			int size = phoneContacts.size();
			ContactEntity numberMatch = null;
			for (int i = 0; i < size; i++) {
				ContactEntity phoneContact = phoneContacts.get(i);
				if (matchNumbers(partyNo, phoneContact.getPhoneNum())) {
					if (partyName.equals(phoneContact.getLocalname())) {
						String id = phoneContact.getId();
						int cacheKey = PhoneNumberHelper.parseInt(id, -1);
						return contactCache.get(cacheKey, null);
					}
					numberMatch = phoneContact;
				}
			}
			if (numberMatch != null) {
				String id = numberMatch.getId();
				int cacheKey = PhoneNumberHelper.parseInt(id, -1);
				return contactCache.get(cacheKey, null);
			}
			return null;
		}
		return findContactByName(partyName);
	}

	/**
	 * Returns the cached contact for the first phone entry, in list order, whose number matches,
	 * or null when none does or nothing is loaded.
	 */
	synchronized public ContactEntity findContactByNumber(String partyNo) {
		if (phoneContacts != null) {
			int size = phoneContacts.size();
			for (int i = 0; i < size; i++) {
				ContactEntity contactEntity = phoneContacts.get(i);
				if (matchNumbers(partyNo, contactEntity.getPhoneNum())) {
					String id = contactEntity.getId();
					int cacheKey = PhoneNumberHelper.parseInt(id, -1);
					return contactCache.get(cacheKey, null);
				}
			}
		}
		return null;
	}

	/**
	 * Uses the platform's context-aware PhoneNumberUtils.compare rather than string equality.
	 */
	public boolean matchNumbers(String num1, String num2) {
		return PhoneNumberUtils.compare(context, num1, num2);
	}

	/**
	 * Exact, case-sensitive name match. It needs phoneContacts to be non-null, which findContact
	 * checks before calling.
	 */
	private ContactEntity findContactByName(String partyName) {
		final int count = phoneContacts.size();
		for (int i = 0; i < count; i++) {
			ContactEntity c = phoneContacts.get(i);
			if (partyName.equals(c.getLocalname())) {
				String id = c.getId();
				int cacheKey = PhoneNumberHelper.parseInt(id, -1);
				return contactCache.get(cacheKey, null);
			}
		}
		return null;
	}

	/**
	 * The cast holds because the constructor is the only place dataSource is set, and it sets a
	 * ContactDao.
	 */
	public long queryContactId(String name, String number) {
		return ((ContactDao) dataSource).queryContactId(name, number);
	}

	public boolean hasContact(String phone) {
		ContactEntity contactByNumber = findContactByNumber(phone);
		return contactByNumber != null;
	}

	/**
	 * Delivered on the main-looper handler. The one-argument onChange starts a reload, and the
	 * two-argument form reaches it through ContentObserver's default implementation.
	 */
	@SuppressLint("NewApi")
	private final class ContactObserver extends ContentObserver {
		public ContactObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			reload();
			super.onChange(selfChange);
		}

		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
		}

	}
}
