/* Stand-in: the request body that OkHttp 3's RequestBody.create gives, under ApiClient's name. */
package a3;

import okhttp3.RequestBody;

public final class w_2 extends x_2 {
    w_2(RequestBody body) {
        super(body);
    }
}
