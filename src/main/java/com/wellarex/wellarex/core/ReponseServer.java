/*
 * Callback for requests that answer with a plain string or a Volley error.
 */
package com.wellarex.wellarex.core;

import com.android.volley.VolleyError;

public interface ReponseServer {
    void onSuccess(String response);
    void onError(VolleyError error);

}
