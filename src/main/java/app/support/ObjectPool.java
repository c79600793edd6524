package app.support;

/**
 * Simple (non-synchronized) object pool implementation.
 */
public class ObjectPool {
	public final Object[] items;
	public int size;

	/**
	 * Constructor: Create new ObjectPool
	 * @param maxPoolSize The maximum number of pooled elements
	 */
	public ObjectPool(final int maxPoolSize) {
		super();
		// Zero or negative sizes are rejected here because the backing array length is the fixed
		// capacity.
		if (maxPoolSize <= 0) {
			throw new IllegalArgumentException("The max pool size must be > 0");
		}
		this.items = new Object[maxPoolSize];
	}

	/**
	 * Acquires a pooled object
	 * @return Object
	 */
	public Object acquire() {
		// Items are taken from the top of the stack (last released first); the vacated slot is
		// nulled so the pool holds no stale reference.
		if (this.size > 0) {
			final int lastItemIndex = this.size - 1;
			Object item = this.items[lastItemIndex];
			this.items[lastItemIndex] = null;
			this.size--;
			return item;
		}
		return null;
	}

	/**
	 * Returns a pooled object back to the pool
	 * @param item The object to return
	 * @return boolean
	 */
	public boolean release(final Object item) {
		boolean inPool = false;
		// Identity comparison, not equals: releasing the same instance twice throws, while an
		// equal but distinct object is accepted.
		for (int i = 0; i < this.size; i++) {
			if (this.items[i] == item) {
				inPool = true;
				break;
			}
		}
		if (inPool) {
			throw new IllegalStateException("Already in the pool!");
		}
		// When the pool is full the item is not stored and false is returned; the caller keeps
		// ownership.
		if (this.size < this.items.length) {
			this.items[this.size] = item;
			this.size++;
			return true;
		}
		return false;
	}
}
