// Stand-in for Fast Android Networking's request: a form-encoded POST on a small executor, the JSON
// answer posted to the main thread. The system property backend.url replaces the URL's scheme and host.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ANRequest {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ANRequest");
            t.setDaemon(true);
            return t;
        }
    });
    private final String url;
    private final List<String[]> params;

    ANRequest(String url, List<String[]> params) {
        this.url = url;
        this.params = params;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = new JSONObject(fetch());
                } catch (ANError e) {
                    result = e;
                } catch (Exception e) {
                    result = new ANError(e);
                }
                final Object r = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (r instanceof JSONObject) listener.onResponse((JSONObject) r);
                        else listener.onError((ANError) r);
                    }
                });
            }
        });
    }

    /**
     * Rewriting the scheme and host from the backend.url property exists only in this stub; the
     * library sends requests to the URL as given.
     */
    static String target(String url) {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) return url;
        int s = url.indexOf("://");
        int p = s < 0 ? -1 : url.indexOf('/', s + 3);
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + (p < 0 ? "" : url.substring(p));
    }

    private String fetch() throws IOException, ANError {
        StringBuilder body = new StringBuilder();
        for (String[] p : params) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(target(url)).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.close();
            int code = c.getResponseCode();
            String text = read(code < 400 ? c.getInputStream() : c.getErrorStream());
            // The status and body end up only in the message text, whereas the library's ANError
            // carries them in its error code and error body.
            if (code >= 400) throw new ANError("HTTP " + code + " " + text);
            return text;
        } finally {
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }

    public static class PostRequestBuilder {
        private final String url;
        private final List<String[]> params = new ArrayList<String[]>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String name, String value) {
            params.add(new String[]{name, value == null ? "" : value});
            return this;
        }

        /**
         * The tag and priority are dropped here; in the library the tag lets requests be cancelled
         * and the priority orders its queue.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, new ArrayList<String[]>(params));
        }
    }
}
