/*
 * Gson exclusion strategy that skips one class and its subclasses as types, and skips every field
 * declared directly in a second class.
 */
package com.fensaria.chuguotong.logic.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 功能描述 : Gson 过滤策略
 */
public class GsonExclusionStrategy implements ExclusionStrategy{

	private final Class<?> skippedClass;
	private final Class<?> declaringClass;

	public GsonExclusionStrategy(Class<?> skippedClass, Class<?> declaringClass) {
		this.skippedClass = skippedClass;
		this.declaringClass = declaringClass;
	}

	@Override
    public boolean shouldSkipClass(Class<?> c) {
        if (c == null)
        	return false;

        if (c.equals(skippedClass)){
        	return true;
        } else {

        	// Recurses up the superclass chain and returns false once getSuperclass gives null
        	// past Object. A null skippedClass therefore skips nothing.
        	return shouldSkipClass(c.getSuperclass());
        }
    }

	@Override
    public boolean shouldSkipField(FieldAttributes fa) {
        // Only fields declared by declaringClass itself match. Fields it inherits are kept.
        return fa.getDeclaringClass().equals(declaringClass);
    }

}
