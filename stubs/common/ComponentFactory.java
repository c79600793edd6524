/* Stand-in for Firebase components' ComponentFactory (Firebase is not rebuilt): makes a component from its dependencies. */
package common;

import component.ComponentContainer;

public interface ComponentFactory {
    Object createComponent(ComponentContainer container);
}
