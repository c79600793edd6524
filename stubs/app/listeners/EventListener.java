/* Stand-in for Firebase components' EventHandler (Firebase is not rebuilt). */
package app.listeners;

public interface EventListener {
    void handle(EventDispatch event);
}
