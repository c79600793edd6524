/* Stand-in for Firebase components' Event (Firebase is not rebuilt): a published payload. */
package app.listeners;

public final class EventDispatch {
    public final Object payload;

    public EventDispatch(Object payload) {
        this.payload = payload;
    }
}
