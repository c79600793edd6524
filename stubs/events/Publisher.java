/* Stand-in for Firebase's event Subscriber (Firebase is not rebuilt): registers a handler of published events. */
package events;

import java.util.concurrent.Executor;

public interface Publisher {
    void subscribe(Executor executor, Object handler);
}
