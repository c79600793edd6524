package app.brt;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the app's one Volley request queue; callers create it lazily under the class lock.
 */
public final class RequestQueueHolder {
    public static RequestQueueHolder instance;

    public final RequestQueue queue;

    public RequestQueueHolder(Context context) {
        // With NoCache every request goes to the network, and nothing is kept between requests.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // The queue is started here, so requests added later run without any further call.
        queue.start();
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
