/*
 * Keeps one Volley request queue and image loader for the app and sends JSON requests whose
 * replies go back to a ResultListener. requestJson wraps a JsonObjectRequest with fixed JSON
 * headers and a retry policy, and passes the caller's tag back with each response. It also turns
 * Volley errors into localized messages. getInstance creates the manager on first call under a
 * class lock, and the context from that call is kept for error messages and queue creation.
 */
package com.ralmeren.fondo.network;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.AuthFailureError;
import com.ralmeren.fondo.R;
import com.ralmeren.fondo.callback.ResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RequestManager {

    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Initial socket timeout for each JSON request, in milliseconds.
     */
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
        // The context is kept in a static field, while the queue itself is built on the
        // application context.
        appContext = context;
        VolleyLog.DEBUG = false;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Android's LruCache counts entries by default, so this cache holds at most 20 bitmaps
            // keyed by URL.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    private String getErrorMessage(Context baseContext, VolleyError error) {
        // Order matters: Volley's NoConnectionError is a NetworkError, so it is tested before the
        // general NetworkError branch. Any other error type gets the fixed English fallback.
        if (error instanceof NoConnectionError) {
            return baseContext.getResources().getString(R.string.error_no_connection);
        } else if (error instanceof TimeoutError) {
            return baseContext.getResources().getString(R.string.error_timeout);
        } else if (error instanceof AuthFailureError || error instanceof ServerError) {
            return baseContext.getResources().getString(R.string.error_auth_failure);
        } else if (error instanceof NetworkError) {
            return baseContext.getResources().getString(R.string.error_network);
        } else if (error instanceof ParseError){
            return baseContext.getResources().getString(R.string.error_parser);
        }

        return "Server is not Responding";
    }

    public RequestQueue getRequestQueue() {
        // The constructor's call creates the queue, and later calls return the same one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void requestJson(final JSONObject params, final String url, final int method,
                              final ResultListener listener, final String tag) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The caller's tag is passed back unchanged so one listener can tell several
                // requests apart.
                listener.onResponse(response, tag);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(getErrorMessage(appContext, error));
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                headers.put("Accept-Encoding", "utf-8");
                return headers;
            }
        };

        // setting retry policy
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0F));

        addToRequestQueue(jsonObjReq);
    }
}
