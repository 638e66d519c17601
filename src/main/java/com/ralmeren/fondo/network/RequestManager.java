package com.ralmeren.fondo.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.a.a.k;
import com.android.a.e;
import com.android.a.j;
import com.android.a.l;
import com.android.a.m;
import com.android.a.n;
import com.android.a.o;
import com.android.a.p;
import com.android.a.s;
import com.android.a.t;
import com.android.a.u;
import com.android.a.v;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.callback.ResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RequestManager {

    private static RequestManager instance;
    private static Context appContext;
    private o requestQueue;
    private k imageLoader;
    private final int timeoutMs = 20000;

    public static RequestManager getInstance(Context context) {
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager(context);
            }

            return instance;
        }
    }

    private RequestManager(Context context) {
        appContext = context;
        v.b = false;
        requestQueue = getRequestQueue();
        imageLoader = new k(requestQueue, new k.a_2() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);
        });
    }

    private String getErrorMessage(Context baseContext, u error) {
        if (error instanceof l) {
            return baseContext.getResources().getString(R.string.error_no_connection);
        } else if (error instanceof t) {
            return baseContext.getResources().getString(R.string.error_timeout);
        } else if (error instanceof com.android.a.a_2 || error instanceof s) {
            return baseContext.getResources().getString(R.string.error_auth_failure);
        } else if (error instanceof j) {
            return baseContext.getResources().getString(R.string.error_network);
        } else if (error instanceof m){
            return baseContext.getResources().getString(R.string.error_parser);
        }

        return "Server is not Responding";
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = com.android.a.a.o.a(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req) {
        getRequestQueue().a(req);
    }

    public void requestJson(final JSONObject params, final String url, final int method,
                              final ResultListener listener, final String tag) {

        com.android.a.a.l jsonObjReq = new com.android.a.a.l(method, url, params, new p.b<JSONObject>() {

            @Override
            public void a(JSONObject response) {
                listener.onResponse(response, tag);
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                listener.onError(getErrorMessage(appContext, error));
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> g() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Accept-Encoding", "utf-8");
                return headers;
            }
        };

        // setting retry policy
        e retryPolicy = new e(timeoutMs, 1, 1.0F);

        jsonObjReq.a(retryPolicy);
        addToRequestQueue(jsonObjReq);
    }
}
