/*
 * Keeps each value in a HashMap together with a deadline taken from the monotonic nanosecond
 * clock. Every public operation except clear first sweeps out the entries whose deadline has
 * passed, so a caller never sees a stale value. All of these methods are synchronized on the map,
 * which makes the sweep and the access that follows it a single step. put and renewKey restart an
 * entry's deadline.
 */
package net.dratenix.blackcheck.cache;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap whose entries vanish once their duration has passed since they were put or renewed.
 * Expired entries are dropped before every operation.
 */
public class SelfExpiringHashMap<K, V> extends AbstractMap<K, V> implements SelfExpiringMap<K, V> {

	/**
	 * Default lifetime in milliseconds, used by the two-argument put.
	 */
	private final long expiryMillis;
	private final Map<K, Timed<V>> entries;

	public SelfExpiringHashMap(long expiryMillis, int initialCapacity) {
		this.expiryMillis = expiryMillis;
		this.entries = new HashMap<>(initialCapacity);
	}

	@Override
	public synchronized V put(K key, V value) {
		return put(key, value, expiryMillis);
	}

	@Override
	public synchronized V put(K key, V value, long durationInMillis) {
		dropExpired();
		// Replacing a key always starts a fresh deadline; the call returns the previous live
		// value, or null.
		return valueOf(entries.put(key, new Timed<>(value, durationInMillis)));
	}

	@Override
	public synchronized boolean renewKey(K key) {
		dropExpired();
		Timed<V> timed = entries.get(key);
		if (timed == null) {
			return false;
		}
		timed.renew();
		return true;
	}

	@Override
	public synchronized V get(Object key) {
		dropExpired();
		return valueOf(entries.get(key));
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		dropExpired();
		return entries.containsKey(key);
	}

	@Override
	public synchronized V remove(Object key) {
		dropExpired();
		return valueOf(entries.remove(key));
	}

	@Override
	public synchronized int size() {
		dropExpired();
		return entries.size();
	}

	@Override
	public synchronized void clear() {
		entries.clear();
	}

	/**
	 * A snapshot of the live entries; changing it does not change the map.
	 */
	@Override
	public synchronized Set<Map.Entry<K, V>> entrySet() {
		dropExpired();
		Set<Map.Entry<K, V>> snapshot = new HashSet<>();
		entries.forEach((key, timed) -> snapshot.add(new SimpleImmutableEntry<>(key, timed.value)));
		return snapshot;
	}

	private static <V> V valueOf(Timed<V> timed) {
		return timed == null ? null : timed.value;
	}

	private void dropExpired() {
		// System.nanoTime is used because it does not jump when the wall clock is set.
		long now = System.nanoTime();
		entries.values().removeIf(timed -> timed.expiredAt(now));
	}

	private static final class Timed<V> {
		private final V value;
		private final long durationNanos;
		private long expiresAt;

		Timed(V value, long durationInMillis) {
			this.value = value;
			// For example, 100 ms becomes 100_000_000 ns.
			this.durationNanos = durationInMillis * 1_000_000L;
			renew();
		}

		void renew() {
			expiresAt = System.nanoTime() + durationNanos;
		}

		boolean expiredAt(long now) {
			// Comparing the difference instead of now >= expiresAt keeps the test right if
			// nanoTime wraps; an entry whose deadline equals now already counts as expired.
			return now - expiresAt >= 0;
		}
	}
}
