/*
 * Supplies one lazily built Retrofit instance that uses Gson for bodies and an OkHttpClient with
 * 60-second read and connect timeouts, plus an interceptor type that adds a bearer Authorization
 * header to each request it sees.
 */
package retrofit;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import network.CallingWebService;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String BASE_URL = "http://api.themoviedb.org/3/";
    public static final String ChangePassUrl = BASE_URL;
    static CallingWebService cw = new CallingWebService();
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    private static Retrofit retrofit = null;

    static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();


    /**
     * Builds the instance on the first call and returns the same one afterwards; its base URL
     * comes from CallingWebService.CommonWebApi, not from BASE_URL.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(CallingWebService.CommonWebApi)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();

        }
        return retrofit;
    }


    public static class AuthenticationInterceptor implements Interceptor {

        private String authToken;

        public AuthenticationInterceptor(String token) {
            this.authToken = token;
        }

        /**
         * header() replaces any Authorization header already on the request rather than adding a
         * second one; the token is sent as given after "bearer ".
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            Request.Builder builder = original.newBuilder()
                    .header("Authorization", "bearer " + authToken);

            Request request = builder.build();
            return chain.proceed(request);
        }
    }
}
