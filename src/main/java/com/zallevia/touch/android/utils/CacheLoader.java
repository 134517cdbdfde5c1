/*
 * Supplies a key's value to AsyncCache, where null means no value.
 */
package com.zallevia.touch.android.utils;

public interface CacheLoader<K, V> {
  V load(K key);
}
