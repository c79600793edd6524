/*
 * Checks two pools: SynchronizedPool hands items back last-in first-out and gives null when it is
 * empty, while ObjectPool throws on a second release of the same instance, returns false when it
 * is full and refuses a capacity of zero.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {
	@Test
	public void acquireGivesTheLastReleasedFirstAndEmptiesThePool() {
		SynchronizedPool<String> pool = new SynchronizedPool<>(2);
		// new String gives two distinct instances, so assertSame checks object identity rather
		// than interned literals.
		String a = new String("a"), b = new String("b");
		assertNull(pool.acquire());
		assertTrue(pool.release(a));
		assertTrue(pool.release(b));
		assertSame(b, pool.acquire());
		assertSame(a, pool.acquire());
		assertNull(pool.acquire());
		assertEquals(0, pool.size);
	}

	@Test
	public void releaseRefusesTheSameInstanceTwiceAndAFullPool() {
		ObjectPool pool = new ObjectPool(1);
		Object item = new Object();
		assertTrue(pool.release(item));
		assertThrows(IllegalStateException.class, () -> pool.release(item));
		// The capacity of one is already taken by item, so a different object is turned away with
		// false.
		assertFalse(pool.release(new Object()));
		assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
	}
}
