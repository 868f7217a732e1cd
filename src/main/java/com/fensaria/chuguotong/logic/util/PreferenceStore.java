/*
 * Process-wide singleton over one private SharedPreferences file named chuguotong_spref, with
 * typed put and get calls. Each put opens an editor, writes one key and commits synchronously, so
 * the value is on disk when the call returns. Each get returns the caller's default for an absent
 * key.
 */
package com.fensaria.chuguotong.logic.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {

	private static PreferenceStore instance;
	private SharedPreferences prefs;

	public static PreferenceStore getInstance(Context context) {

		// Only the first caller's context opens the preferences; later contexts are ignored.
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	private PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("chuguotong_spref", Context.MODE_PRIVATE);
	}

	public void putBoolean(String key, boolean value){
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	public void putInt(String key, int value){
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public void putLong(String key, long value){
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(key, value);
		ed.commit();
	}

	public void putString(String key, String value){
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(key, value);
		ed.commit();
	}
	public void putStringSet(String key, Set<String> value){
		SharedPreferences.Editor ed = prefs.edit();
		ed.putStringSet(key, value);
		ed.commit();
	}
	public boolean getBoolean(String key,boolean defValue){
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue){
		return prefs.getInt(key, defValue);
	}

	/**
	 * The long is boxed into a Long on return.
	 */
	public Long getLong(String key, long defValue){
		return prefs.getLong(key, defValue);
	}

	public String getString(String key, String defValue){
		return prefs.getString(key, defValue);
	}

	/**
	 * The set returned by SharedPreferences must not be modified by the caller.
	 */
	public Set<String> getStringSet(String key, Set<String> defValue){
		return prefs.getStringSet(key, defValue);
	}

}
