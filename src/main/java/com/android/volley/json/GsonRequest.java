/*
 * Builds a Volley request whose response body is decoded with the charset from the response
 * headers, logged, and turned into an instance of clazz by JsonParser. The response headers are
 * kept in responseHeaders during parsing, so deliverResponse can pass them with requestCode to the
 * listener before the parsed object. Request headers come from a map created empty in the
 * constructor, and params stay null until setParams is called.
 */
package com.android.volley.json;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes a request and returns a parsed object from JSON.
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T extends JsonModel> extends Request<T> {
    // keep track of whatever headers you need
    Map<String, String> headers;

    Map<String, String> params;

    /**
     * Name handed to LogFileWriter for each raw response body; it stays the default unless the
     * field is reassigned.
     */
    String logFileName="defaultLogFile.txt";

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    Response.Listener<T> listener;
    Class<T> clazz;

    /**
     * clazz is the type Gson builds from the body, so it must match T.
     */
    public GsonRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, int requestCode, Class<T> clazz) {
        super(method, url, errorListener,requestCode);
        this.listener = listener;
        this.clazz = clazz;
        headers = new HashMap<String, String>();
    }
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            Log.e("response headers count ....???///", response.headers.size() + "   "+"11111111");
            for (Object key : response.headers.keySet().toArray()) {
                Log.e("response headers ....", key + "    --> " + response.headers.get(key));
            }
            // Saved so deliverResponse, which runs after this parse, can hand the headers to the
            // listener.
            responseHeaders=response.headers;
            // A charset name Java does not recognise throws here and is returned as a ParseError
            // below.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.e("json respo",json);
            Log.e("json respo",json);
            LogFileWriter.write(logFileName,json);
            return Response.success(new JsonParser<T>().fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    Map<String,String> responseHeaders;
    @Override
    protected void deliverResponse(T response) {
            // Headers are delivered first, so the listener already has them when onResponse runs.
            listener.onMapResponse(responseHeaders,requestCode);
            listener.onResponse(response,requestCode);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
