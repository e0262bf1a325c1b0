/*
 * Builds one ServerApi proxy lazily and shares it across the app. The OkHttp client applies
 * LinyingConfig.HTTPTIMEOUT seconds to connecting, reading and writing, and Gson turns the JSON
 * answers into the entity types.
 */
package com.obvefen.app.net;

import android.os.Handler;
import android.os.Looper;

import com.obvefen.app.LinyingConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求. One Retrofit client for the server at LinyingConfig.HTTPURL. Asynchronous callbacks are
 * handed to the main looper, because every caller touches views in them.
 */
public class HttpMethods {
    private static ServerApi serverApi;

    private HttpMethods() {
    }

    /**
     * Being synchronized stops two first callers from each building a client; every later call
     * returns the cached proxy.
     */
    public static synchronized ServerApi getServerApi() {
        if (serverApi == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(LinyingConfig.HTTPTIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(LinyingConfig.HTTPTIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(LinyingConfig.HTTPTIMEOUT, TimeUnit.SECONDS)
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(LinyingConfig.HTTPURL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting to a Handler on the main looper runs each enqueue callback
                            // on the UI thread, in the order posted; synchronous execute calls do
                            // not go through this executor.
                            mainHandler.post(command);
                        }
                    })
                    .build();
            serverApi = retrofit.create(ServerApi.class);
        }
        return serverApi;
    }
}
