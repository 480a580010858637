/*
 * Builds and verifies SHA-1 request signatures over the text: base URL, '?', the parameters after
 * MapUtil.sortAsc and UrlUtil.toUrl, '_', then the key. createSign returns the hex digest of that
 * text. checkSign recomputes the digest and compares it with the map's "sign" value. A null or
 * blank key, a blank base URL, or a base URL already containing '?' gives null or false.
 */
package com.melvavex.yycarrental.safe;

import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: token的key认证工具类
 */

public class TokenUtil {
    //校验签名,
    //true=签名正确（没有被篡改）,false=签名错误或签名还在url上
    public static boolean checkSign(IKey k, String baseUrl, Map<String, String> m) {
        if (k != null && StringUtils.isNotBlank(k.getKey())
                && StringUtils.isNotBlank(baseUrl) && baseUrl.indexOf("?") == -1) {
            //没有签名参数就直接返回
            if (m != null && m.containsKey("sign")) {
                try {
                    // The value is removed from the caller's own map, so it is left out of the
                    // recomputed string and stays gone afterwards, whatever the result.
                    String sign = m.remove("sign");
                    String url = baseUrl + "?" + UrlUtil.toUrl(MapUtil.sortAsc(m));
                    String expected = Sha1.crypt(url + '_' + k.getKey());
                    // MessageDigest.isEqual takes time that does not depend on where the arrays
                    // first differ.
                    if (expected != null && MessageDigest.isEqual(sign.getBytes("UTF-8"),
                            expected.getBytes("UTF-8"))) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static String createSign(IKey k, String baseUrl,
                                    Map<String, String> map) {
        if (k != null && StringUtils.isNotBlank(k.getKey())
                && StringUtils.isNotBlank(baseUrl) && baseUrl.indexOf("?") == -1) {
            try {
                String url = baseUrl + "?" + UrlUtil.toUrl(MapUtil.sortAsc(map == null ? new HashMap<String, String>() : map));
                Log.w("ggggggggge", "url:" + url);
                return Sha1.crypt(url + '_' + k.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Signs the part before the first '?', or the whole URL if it has none. The parameters come
     * from UrlUtil.parse over the full URL.
     */
    public static String createSign(IKey k, String url) {
        if (k != null && StringUtils.isNotBlank(k.getKey())
                && StringUtils.isNotBlank(url)) {
            int split = url.indexOf("?");
            return createSign(k, split > -1 ? url.substring(0,
                    split) : url, UrlUtil.parse(url));
        }
        return null;
    }

}
