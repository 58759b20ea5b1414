/*
 * Groups values under a key: put creates the key's list on first use and appends to it, so
 * duplicates are kept in insertion order. get returns the live list, or null for a key never put.
 */
package com.miretro.pjs.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个键对应多个值的Map
 */
public class MapList<K, V> {

	private Map<K, List<V>> map = new HashMap<K, List<V>>();

	public void put(K key, V value) {
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
		}
		list.add(value);
	}

	public List<V> get(K key) {
		return map.get(key);
	}
}
