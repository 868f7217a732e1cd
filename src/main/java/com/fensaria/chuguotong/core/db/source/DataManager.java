/*
 * Contract for a list source: load or reload the data, read it with getAll, and notify added
 * ChangeListeners when it changes.
 */
package com.fensaria.chuguotong.core.db.source;

import com.fensaria.chuguotong.logic.listener.ChangeListener;

import java.util.List;

/**
 * 功能描述 : 数据加载与变化通知
 */
public interface DataManager<T> {

	List<T> getAll();

	void load();

	void reload();

	void addListener(ChangeListener<T> listener);

	void removeListener(ChangeListener<T> listener);

	void notifyListeners();

	void release();
}
