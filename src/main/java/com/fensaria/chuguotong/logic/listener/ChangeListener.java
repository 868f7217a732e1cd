/*
 * Single-method callback that hands the implementer a list of T.
 */
package com.fensaria.chuguotong.logic.listener;

import java.util.List;

 public interface ChangeListener<T> {

     void onChange(List<T> list);
}
