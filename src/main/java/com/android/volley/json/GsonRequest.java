package com.android.volley.json;

import android.util.Log;

import com.android.volley.i;
import com.android.volley.k;
import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.toolbox.e;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes a request and returns a parsed object from JSON.
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T extends JsonModel<T>> extends l<T> {
    // keep track of whatever headers you need
    Map<String, String> headers;

    Map<String, String> params;

    String logFileName="defaultLogFile.txt";

    @Override
    public Map<String, String> h() {
        return headers;
    }

    @Override
    protected Map<String, String> m() {
        return this.params;
    }

    @Override
    public byte[] p() {
        return super.p();
    }

    n.b_2<T> listener;
    Class<T> clazz;

    public GsonRequest(int method, String url, n.b_2<T> listener, n.a_2 errorListener, int requestCode, Class<T> clazz) {
        super(method, url, errorListener,requestCode);
        this.listener = listener;
        this.clazz = clazz;
        // Starts empty and is returned as is, so callers add headers to this map.
        headers = new HashMap<String, String>();
    }
    @Override
    protected n<T> a(i response) {

        try {
            Log.e("response headers count ....???///", response.c.size() + "   "+"11111111");
            for (Object key : response.c.keySet().toArray()) {
                Log.e("response headers ....", key + "    --> " + response.c.get(key));
            }
            // Kept in a field because the delivery step gets only the parsed object, and the
            // listener is handed these headers just before it.
            responseHeaders=response.c;
            // The charset comes from the response headers, so the body decodes with the server's
            // declared encoding.
            String json = new String(response.b, e.a(response.c));
            Log.e("json respo",json);
            Log.e("json respo",json);
            LogFileWriter.write(logFileName,json);
            // A parse failure from the JSON parser is not caught here; only an unsupported charset
            // becomes an error response.
            return n.a(new JsonParser<T>().fromJson(json, clazz),
                    e.a(response));
        } catch (UnsupportedEncodingException e) {
            return n.a(new k(e));
        }
    }

    Map<String,String> responseHeaders;
    @Override
    protected void a(T response) {
            // Headers are delivered first, then the parsed object, in two separate listener calls.
            listener.a(responseHeaders,a);
            listener.a(response,a);
    }

    /**
     * The map is stored without copying; later changes to it show up in the request.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
