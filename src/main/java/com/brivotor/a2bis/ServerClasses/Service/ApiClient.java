/*
 * Builds and caches the Retrofit instances the app uses to reach its servers. getClient and
 * getTopServerAdapter create a plain client once and reuse it. getAdapter builds a fresh client on
 * every call: it attaches the stored access token to each request whose URL lacks "/login", and
 * when the server rejects a request it gets new tokens through a synchronous refresh login. All
 * three deliver callbacks on the main thread. getAdapter overwrites the same static field that
 * getClient caches, so later getClient calls return the authenticating instance.
 * MainActivity.tenant must be set before any of these is called.
 */
package com.brivotor.a2bis.ServerClasses.Service;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Login;
import com.brivotor.a2bis.ServerClasses.Model.Token;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Read only when the top server adapter is first built, so changing it afterwards has no
     * effect on the cached instance.
     */
    public static String TopServer_Url = "http://api-server.example:38000/api/mobile/";
    private static Retrofit topServerRetrofit = null;

    /**
     * Shared by getClient and getAdapter: getClient fills it only when empty, while getAdapter
     * replaces it on every call.
     */
    private static Retrofit retrofit = null;

    // Callbacks run on the main thread, as Retrofit does on Android
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private static String getAccessToken() {
        // With no token loaded this returns an empty string rather than null; the authenticator
        // compares that value against the header of a rejected request.
        return MainActivity.token == null ? "" : "Bearer " + MainActivity.token.getToken();
    }

    private static String getRefreshToken() {
        return MainActivity.token == null ? "" : "Bearer " + MainActivity.token.getRefreshToken();
    }

    /**
     * Built once against the tenant's base URL at that moment, so a later tenant switch keeps the
     * old base URL unless getAdapter replaces the instance.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient();
            retrofit = new Retrofit.Builder().baseUrl(MainActivity.tenant.getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(mainThread).client(client).build();
        }
        return retrofit;
    }

    public static Retrofit getAdapter() {
        OkHttpClient.Builder m_httpClientBuilder = new OkHttpClient.Builder();
        m_httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Login requests go out without an Authorization header. Every other request gets
                // the access token as it stands at send time, so a refreshed token is used without
                // rebuilding the client.
                if (!request.url().toString().contains("/login"))
                    request = chain.request().newBuilder().addHeader("Authorization", getAccessToken()).build();

                return chain.proceed(request);
            }
        });
        // OkHttp calls this on a 401. Returning a request retries it, and returning null hands the
        // 401 back to the caller. Because the method is synchronized, concurrent 401s refresh one
        // at a time.
        m_httpClientBuilder.authenticator(new Authenticator() {
            @Override
            public synchronized Request authenticate(Route route, Response response) throws IOException {
                // Only refresh when the rejected request carried the current access token; a request
                // sent with an older one is retried with the current token
                if (!getAccessToken().equals(response.request().header("Authorization")))
                    return response.request().header("Authorization") == null ? null : response.request().newBuilder().header("Authorization", getAccessToken()).build();

                Login login = new Login("", "");
                login.setRefreshToken(MainActivity.token.getRefreshToken());
                login.setGrantType("refresh_token");

                // The refresh login runs synchronously on the OkHttp thread that is handling the
                // 401. Its path contains "/login", so the interceptor sends it without the old
                // token.
                Call<ApiResponse<Token>> c = MainActivity.restInterface.login(MainActivity.tenant.ClientApiPath + "/user/login", login);

                String newAccessToken = null;
                try {
                    // A failed call, an empty body or a missing payload all leave newAccessToken
                    // null, because exceptions are swallowed. The original 401 then reaches the
                    // caller.
                    ApiResponse<Token> apr = c.execute().body();
                    if (apr != null) {
                        newAccessToken = apr.payload.getToken();
                        // The new token replaces the shared one and is saved before the retry, so
                        // both the interceptor and later authenticator checks see it.
                        MainActivity.token = apr.payload;
                        MainActivity.token.save(MainActivity.getActivity());
                    }
                } catch (Exception e) {
                }

                if (newAccessToken != null) {
                    return response.request().newBuilder()
                            .header("Authorization", getAccessToken())
                            .build();
                }

                return null;
            }
        });
        retrofit = new Retrofit.Builder().baseUrl(MainActivity.tenant.getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(mainThread).client(m_httpClientBuilder.build()).build();
        return retrofit;
    }

    /**
     * Separate cached client for the top server, with no token handling.
     */
    public static Retrofit getTopServerAdapter() {
        if (topServerRetrofit == null) {
            OkHttpClient client = new OkHttpClient();
            topServerRetrofit = new Retrofit.Builder().baseUrl(TopServer_Url).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(mainThread).client(client).build();
        }
        return topServerRetrofit;
    }
}
