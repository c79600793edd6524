/* Stand-in: the name ApiClient uses for OkHttp 3's MultipartBody and its Builder; handed on to OkHttp. */
package a3;

import okhttp3.MultipartBody;

public final class r_2 extends x_2 {
    /** MultipartBody.FORM. */
    public static final q g = new q(MultipartBody.FORM);

    r_2(MultipartBody body) {
        super(body);
    }

    public static final class a_2 {
        final MultipartBody.Builder builder = new MultipartBody.Builder();

        /** setType. */
        public void c(q type) {
            builder.setType(type.type);
        }

        /** addFormDataPart. */
        public void a(String name, String value) {
            builder.addFormDataPart(name, value);
        }

        /** build. */
        public r_2 b() {
            return new r_2(builder.build());
        }
    }
}
