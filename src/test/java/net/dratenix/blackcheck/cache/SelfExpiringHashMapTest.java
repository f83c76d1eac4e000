/*
 * Timing tests that use real sleeps: a 100 ms default lifetime expires within a 300 ms wait, a
 * duration given per entry overrides the default, and renewKey restarts a present entry's
 * deadline.
 */
package net.dratenix.blackcheck.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelfExpiringHashMapTest {

	@Test
	void entryIsGoneOnceItsDurationHasPassed() throws Exception {
		SelfExpiringMap<String, String> map = new SelfExpiringHashMap<>(100, 4);
		map.put("k", "v");
		assertEquals("v", map.get("k"));

		// Waiting 300 ms against a 100 ms lifetime leaves a wide margin for scheduler delay.
		Thread.sleep(300);
		assertFalse(map.containsKey("k"));
		assertNull(map.get("k"));
		assertEquals(0, map.size());
	}

	@Test
	void entryWithItsOwnDurationOutlivesTheDefault() throws Exception {
		SelfExpiringMap<String, String> map = new SelfExpiringHashMap<>(100, 4);
		map.put("default", "v");
		map.put("own", "v", 5000);

		Thread.sleep(300);
		assertFalse(map.containsKey("default"));
		assertTrue(map.containsKey("own"));
	}

	@Test
	void renewKeyRestartsAPresentEntrysTimeAndAnswersFalseForAnAbsentKey() throws Exception {
		SelfExpiringMap<String, String> map = new SelfExpiringHashMap<>(600, 4);
		map.put("k", "v");
		// At 400 ms of 600 the entry is still alive. Renewal moves its deadline to about 1000 ms,
		// so it is still there at 800 ms, after its first deadline would have passed.
		Thread.sleep(400);
		assertTrue(map.renewKey("k"));
		Thread.sleep(400);
		assertTrue(map.containsKey("k"));

		assertFalse(map.renewKey("absent"));
		assertFalse(map.containsKey("absent"));
	}
}
