/*
 * Walks the parameter names held in an EventParams bundle as a read-only iterator.
 */
package app.measurement;

import java.util.Iterator;

public final class BundleKeyIterator implements Iterator<String> {

    public final Iterator<String> iterator;

    public BundleKeyIterator(EventParams eventParams) {
        // Iterates the bundle's live key set.
        this.iterator = eventParams.params.keySet().iterator();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public String next() {
        return iterator.next();
    }

    public void remove() {
        // Removal is refused so iterating cannot change the event's parameters.
        throw new UnsupportedOperationException("Remove not supported");
    }
}
