/*
 * Runs one GsonRequest end to end against a local HTTP server under Robolectric. The server
 * decodes a form-encoded body and adds a header. It then echoes the name field inside a JSON reply
 * encoded in ISO-8859-1. The test records every listener call in order. It checks that the headers
 * arrive before the parsed object and that both carry the request code given to the constructor.
 */
package com.android.volley.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.model.StatusResponse2;
import com.evrara.utils.VolleySingleton;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the form field "name" back as the message, encoded in ISO-8859-1.
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String name = "";
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("name")) {
                    name = URLDecoder.decode(kv[1], "UTF-8");
                }
            }
            // An accented character becomes a single byte here, so the value matches only if the
            // client decodes with the declared charset.
            byte[] reply = ("{\"status\":\"true\",\"message\":\"" + name + "\"}").getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=ISO-8859-1");
            exchange.getResponseHeaders().add("X-Session", "s1");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void listenerGetsHeadersThenParsedReplyWithRequestCode() throws Exception {
        List<Object> calls = new ArrayList<>();
        Response.Listener<StatusResponse2> listener = new Response.Listener<StatusResponse2>() {
            @Override
            public void onResponse(StatusResponse2 response, int requestCode) {
                calls.add(requestCode);
                calls.add(response);
            }

            @Override
            public void onMapResponse(Map<String, String> headers, int requestCode) {
                calls.add(requestCode);
                calls.add(headers);
            }
        };
        // An error adds one entry, which leaves the list short of four and fails the size check.
        Response.ErrorListener errorListener = (VolleyError error, int requestCode) -> calls.add(error);
        GsonRequest<StatusResponse2> request = new GsonRequest<>(Request.Method.POST,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/echo",
                listener, errorListener, 42, StatusResponse2.class);
        Map<String, String> params = new HashMap<>();
        request.setParams(params);
        // The map is kept, not copied: a value put after setParams is still sent.
        params.put("name", "Jos\u00e9");
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);

        // Volley delivers results on the main looper, which Robolectric runs only when idled. The
        // loop idles it every 20 ms until four calls arrive or ten seconds pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.size() < 4 && System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(4, calls.size());
        // Entries 0 and 1 come from onMapResponse and entries 2 and 3 from onResponse; if the
        // callbacks swapped order, these checks would fail.
        assertEquals(42, calls.get(0));
        assertEquals("s1", ((Map<?, ?>) calls.get(1)).get("X-Session"));
        assertEquals(42, calls.get(2));
        assertTrue(calls.get(3) instanceof StatusResponse2);
        StatusResponse2 reply = (StatusResponse2) calls.get(3);
        assertEquals("true", reply.getStatus());
        // The server reads the form body as UTF-8, so this check needs the value to survive the
        // trip out as form data and back as ISO-8859-1 JSON.
        assertEquals("Jos\u00e9", reply.getMessage());
    }
}
