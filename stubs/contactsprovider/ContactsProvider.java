/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric,
 * the app's host here, does not have. Rows live in memory: one contact per raw contact, and data
 * rows (name or phone) pointing at it. It answers the queries the app makes on Contacts and Data
 * (columns by name, null for a column it does not hold; selections "col=?" joined by "or"/"and"),
 * inserts RawContacts and Data rows (so applyBatch works) and reports changes on Data.
 * Tests and the start register it with Robolectric and fill it with addContact.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
	private final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Adds a contact with a display name and phone numbers, as the phone's contacts app would. */
	public void addContact(String name, String... numbers) {
		ContentValues raw = new ContentValues();
		long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		ContentValues nameRow = new ContentValues();
		nameRow.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		nameRow.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		nameRow.put(StructuredName.DISPLAY_NAME, name);
		insert(ContactsContract.Data.CONTENT_URI, nameRow);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			insert(ContactsContract.Data.CONTENT_URI, phone);
		}
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<Map<String, Object>> rows = uri.getPath().startsWith("/data") ? data : contacts;
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			if (matches(row, selection, args)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	private static boolean matches(Map<String, Object> row, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		boolean or = selection.toLowerCase().contains(" or ");
		String[] terms = selection.split("(?i) (or|and) ");
		boolean result = !or;
		for (int i = 0; i < terms.length; i++) {
			String column = terms[i].replace("=?", "").trim();
			boolean equal = args[i].equals(String.valueOf(row.get(column)));
			result = or ? result || equal : result && equal;
		}
		return result;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (String key : values.keySet()) {
			row.put(key, values.get(key));
		}
		if (uri.getPath().startsWith("/raw_contacts")) {
			long id = contacts.size() + 1;
			row.put(ContactsContract.Contacts._ID, id);
			row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 0);
			row.put(ContactsContract.Contacts.PHOTO_ID, 0);
			row.put(ContactsContract.Contacts.STARRED, 0);
			contacts.add(row);
			return ContentUris.withAppendedId(uri, id);
		}
		long contactId = ((Number) values.get(ContactsContract.Data.RAW_CONTACT_ID)).longValue();
		Map<String, Object> contact = contacts.get((int) contactId - 1);
		row.put(ContactsContract.Data._ID, data.size() + 1);
		row.put(ContactsContract.Data.CONTACT_ID, contactId);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.get(ContactsContract.Data.MIMETYPE))) {
			contact.put(ContactsContract.Contacts.DISPLAY_NAME, values.get(StructuredName.DISPLAY_NAME));
		} else {
			contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
			// a contact with no name shows its number, as on the phone
			contact.putIfAbsent(ContactsContract.Contacts.DISPLAY_NAME, values.get(Phone.NUMBER));
		}
		row.put(ContactsContract.Contacts.DISPLAY_NAME, contact.get(ContactsContract.Contacts.DISPLAY_NAME));
		data.add(row);
		getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
		return ContentUris.withAppendedId(uri, data.size());
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
