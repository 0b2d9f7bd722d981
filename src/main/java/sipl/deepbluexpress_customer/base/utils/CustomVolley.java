package sipl.deepbluexpress_customer.base.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * One Volley queue for the app. postVolley sends the map as form fields by POST and hands the
 * reply or the error to the callbacks on the main thread.
 */
public class CustomVolley {
    private static CustomVolley instance;
    private RequestQueue requestQueue;

    public interface IRequestCallbacks {
        void onStringResponse(String response);

        void onErrorResponse(VolleyError error);
    }

    public static synchronized CustomVolley getInstance() {
        if (instance == null) {
            instance = new CustomVolley();
        }
        return instance;
    }

    public void postVolley(Context context, String url, final Map<String, String> params, String tag, final IRequestCallbacks callbacks) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callbacks.onStringResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callbacks.onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Posts change data on the server, so a slow answer is waited for and never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Replies are live data, never read from a cache.
        request.setShouldCache(false);
        request.setTag(tag);
        requestQueue.add(request);
    }
}
