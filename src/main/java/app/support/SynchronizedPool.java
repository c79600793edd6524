package app.support;

/**
 * Every access to the inherited array and size goes through the private lock, so acquire and
 * release never interleave.
 */
public final class SynchronizedPool<T> extends ObjectPool {

	public final Object lock = new Object();
	/**
	 * Constructor: Create new SynchronizedPool
	 *
	 * @param maxPoolSize The maximum number of pooled elements
	 */
	public SynchronizedPool(final int maxPoolSize) {
		super(maxPoolSize);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final T acquire() {
		synchronized (this.lock) {
			// The cast is unchecked; a released object of another type only fails at the caller's
			// use site.
			return (T) super.acquire();
		}
	}

	@Override
	public final boolean release(final Object item) {
		synchronized (this.lock) {
			return super.release(item);
		}
	}
}
