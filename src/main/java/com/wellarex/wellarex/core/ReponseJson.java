/*
 * Callback for requests that answer with a JSON object or a Volley error.
 */
package com.wellarex.wellarex.core;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ReponseJson {
    void onSuccess(JSONObject response);
    void onError(VolleyError error);
}
