/*
 * Callback for RequestManager replies: a JSON body with its request tag, or an error message.
 */
package com.ralmeren.fondo.callback;

import org.json.JSONObject;

/**
 * Receives the reply to a request sent through RequestManager, tagged with the id it was sent with.
 */
public interface ResultListener {

    void onResponse(JSONObject response, String tag);

    void onError(String message);
}
