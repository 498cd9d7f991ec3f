/* Stand-in for the app's Volley fork: the cache entry a parsed reply carries (nothing is cached). */
package com.android.volley;

import java.util.Map;

public interface Cache {
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public Map<String, String> responseHeaders;
    }
}
