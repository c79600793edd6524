/* Stand-in for Firebase components' ComponentContainer (Firebase is not rebuilt): hands out a component by its type. */
package component;

public interface ComponentContainer {
    Object get(Class<?> type);
}
