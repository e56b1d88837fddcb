// Stand-in for Fast Android Networking's entry point: hands out form-encoded POST requests.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    public static void initialize(Context context) {
        // nothing to set up: each request opens its own HttpURLConnection
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
