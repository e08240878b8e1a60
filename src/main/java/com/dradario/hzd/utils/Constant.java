/*
 * Mutable statics that any class can read or write; they stay null or 0.0 until some code assigns
 * them.
 */
package com.dradario.hzd.utils;

/**
 * 运行时共享的常量（定位结果、网页cookie）
 */
public class Constant {
	public static String MYCOOKIE;
	public static double locationLatitude;
	public static double locationLongitude;
	public static String cityCode;
	public static String cityName;
	public static String provinceName;
}
