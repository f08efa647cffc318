/*
 * A HashMap subclass that adds only a static TAG constant.
 */
package com.melsaria.a.a.util;

import java.util.HashMap;
import java.util.Map;

public class TagHashMap<K, V> extends HashMap<K, V> implements Map<K, V> {

	static final String TAG = TagHashMap.class.getSimpleName();

}
