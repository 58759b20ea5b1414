/*
 * Holds the server base address, the shared crypto key, the fixed status names and the area, bank
 * and draft-type tables that other code fills at run time. Status codes are array indexes, and
 * statusMap maps each name back to its code.
 */
package com.miretro.pjs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常量及启动时从服务器载入的数据表
 */
public class C {

	/**
	 * 服务器地址（本机上的后台）
	 */
	public static String URL = "http://127.0.0.1:18080/";

	/**
	 * 数据加密及签名的密钥（16位）
	 */
	public static String KEY = "miretro@pjs#2015";

	/**
	 * 票据状态，下标即状态码
	 */
	public static final String[] status = { "待审核", "已审核", "议价中", "已成交", "审核未通过", "已过期" };

	/**
	 * Filled by the static block below from status, so statusMap.get(status[2]) is 2; a name not
	 * in the array gives null.
	 */
	public static final Map<String, Integer> statusMap = new HashMap<String, Integer>();

	static {
		for (int i = 0; i < status.length; i++) {
			statusMap.put(status[i], i);
		}
	}

	/**
	 * 返回状态名的新列表
	 */
	public static List<String> getStatusList() {
		return new ArrayList<String>(Arrays.asList(status));
	}

	// 地区
	public static Map<Integer, String> AreaName = new HashMap<Integer, String>();
	public static List<String> AreaNameList = new ArrayList<String>();
	public static Map<String, Integer> transAreaName = new HashMap<String, Integer>();

	// 银行
	public static Map<Integer, String> BankTypeName = new HashMap<Integer, String>();
	public static Map<String, Integer> transBankTypeName = new HashMap<String, Integer>();
	public static String[] BankTypeArray = new String[0];

	// 票据类型
	public static Map<Integer, String> DraftTypeName = new HashMap<Integer, String>();

}
