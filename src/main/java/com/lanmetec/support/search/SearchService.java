/*
 * Keeps one search service per process, with its index in the app-private "idx" directory.
 * initData hands a list of contact maps to the inherited asyncRebuild. rebuildContacts replaces
 * every indexed contact document with one document per map and commits the changes with a tag. The
 * call-log rebuild indexes nothing.
 */
package com.lanmetec.support.search;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

public class SearchService extends AbstractSearchService {
	public static final String TAG = SearchService.class.getName();
	
	private static final String INDEX_DIR = "idx";
	private static final int REBUILD_TRIGGER_THRESHOLD = 50;
	/**
	 * destroy clears this, so the next getInstance builds a new service.
	 */
	private static AbstractSearchService instance = null;

	private SearchService(Context context) {
		super(context.getDir(INDEX_DIR, Context.MODE_PRIVATE));
	}

	public static synchronized AbstractSearchService getInstance(Context context) {
		if (instance == null) {
			instance = new SearchService(context);
		}
		return instance;
	}
	public void initData( List<Map<String, String>> contacts) {
		asyncRebuild(true, contacts);
	}
	@Override
	public void destroy() {
		super.destroy();
		instance = null;
		log(TAG, "destroy " + SearchService.class.getSimpleName());
	}

	@Override
	public long rebuildCalllog(boolean forceRebuild) {
		// Nothing is indexed here, so the reported count is always 0.
		return 0;
	}
	
	@Override
	public long rebuildContacts(boolean forceRebuild, List<Map<String, String>> contacts) {
		long start = System.currentTimeMillis();
		long cursorCount = 0;
		try {
			// This drops the contacts from earlier rebuilds, so a rebuild replaces them rather
			// than duplicating them.
			indexWriter.deleteDocuments(new Term("type", "CONTACT"));

			// The same Document and Field objects are reused for every record; each record is
			// passed to addDocument before the next record overwrites the values.
			Document doc = new Document();

			Map<String, Field> fieldMap = new HashMap<String, Field>();

			int counter = 0;
			for (Map<String, String> record : contacts) {
				++cursorCount;
				try {

					if (record != null) {

						// A key missing from this record is indexed empty, except the type, by
						// which the next rebuild deletes these documents.
						for (Field field : fieldMap.values()) {
							if (!"type".equals(field.name())) {
								field.setStringValue("");
							}
						}
						for (String name : record.keySet()) {
							String value = record.get(name);

							// Fields are created from the first record and reused for the following ones
							if (counter == 0) {
								
								// The record's "CONTACT" key is stored under the field name
								// "type", which is the term the delete above matches.
								Field field = name.equals("CONTACT") ? createStringField("type", "CONTACT") : createStringField(name, "");
								
								field.setStringValue(value == null ? "" : value);

								fieldMap.put(name, field);
								doc.add(field);
							} else {
								if (fieldMap != null) {
									// Keys absent from the first record have no field and are
									// dropped.
									Field field = fieldMap.get(name);
									if (field != null){
										field.setStringValue(value == null ? "" : value);
									}
								}
							}
						}
					}

					indexWriter.addDocument(doc);

					if (!forceRebuild) {
						yieldInterrupt();
					}

				} catch (Exception e) {
					log(TAG, e.toString());
				}

				++counter;
			}

			// The user data tags this commit with the rebuild action and its timestamp.
			Map<String, String> committedData = new HashMap<String, String>();
			committedData.put("action", "rebuild-contacts");
			committedData.put("time", String.valueOf(System.currentTimeMillis()));

			indexWriter.commit(committedData);

			long end = System.currentTimeMillis();

			log(TAG, "commited " + cursorCount + " contacts, time used:" + (end - start) + ",numDocs:" + indexWriter.numDocs());

		} catch (Exception e) {
			Log.w(TAG, e.toString(), e);
		}

		// Every record is counted, including null or failed ones; for example, three records with
		// one null returns 3.
		return cursorCount;
	}

	@Override
	protected void log(String tag, String message) {
		Log.d(tag, message);
	}
	
}
