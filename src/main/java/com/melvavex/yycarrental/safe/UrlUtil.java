package com.melvavex.yycarrental.safe;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL参数与Map互转
 */
public class UrlUtil {

    /**
     * Joins the parameters as "k1=v1&k2=v2" in the map's own order, values as they are (not
     * encoded), so the string matches what the server rebuilds from the decoded parameters. A null
     * value gives "k=".
     */
    public static String toUrl(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=');
                if (entry.getValue() != null) {
                    sb.append(entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads the query of a URL (the part after the first '?', without any '#' fragment) into a
     * map, decoding each key and value as UTF-8. "https://h/p?b=2&a=%E4%B8%AD" gives {b=2, a=中}.
     * A URL without '?' gives an empty map.
     */
    public static Map<String, String> parse(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        if (url == null) {
            return map;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
