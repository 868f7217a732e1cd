/*
 * Common supertype with no fields or methods, extended by several entity classes.
 */
package com.fensaria.chuguotong.vo.entity;

public class BaseEntity {
}
