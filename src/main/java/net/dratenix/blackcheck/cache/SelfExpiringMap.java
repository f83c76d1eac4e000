package net.dratenix.blackcheck.cache;

import java.util.Map;

public interface SelfExpiringMap<K, V> extends Map<K, V> {
	/**
	 * Renews/Prolongs the expiration duration for the given key.
	 */
	public boolean renewKey(K key);

	/**
	 * Stores the entry with its own expiry duration in milliseconds instead of a default one.
	 */
	public V put(K key, V value, long durationInMillis);
}
