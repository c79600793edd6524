/* Stand-in for Firebase's data-collection-default handler (Firebase is not rebuilt). */
package analytics;

public final class DefaultCollectionListener {
    public static final DefaultCollectionListener INSTANCE = new DefaultCollectionListener();

    private DefaultCollectionListener() {}
}
