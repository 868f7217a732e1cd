package com.fensaria.chuguotong.core.db.repository;

import android.util.SparseArray;

import java.util.List;

/**
 * 功能描述 : 数据源的增删改查
 */
public interface CrudRepository<T> {

	/**
	 * 读取全部数据, 并按 id 放入 array
	 */
	List<T> loadAll(SparseArray<T> array);

	boolean insert(T o);

	boolean update(T o);

	boolean delete(T o);
}
