/*
 * Splits URL strings at '?'. getPagePath returns the part before it, getQueryString the part after
 * it, and parseQueryParams turns that query into a key/value map. Null or empty input gives null
 * from the first two and an empty map from the third.
 */
package com.dh.paysdk.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class UrlUtils {

    /**
     * 得到地址的请求页,如http://www.baidu.com/a/index.jsp
     */
    public static String getPagePath(final String strURL) {
        String strPage = null;
        if (!TextUtils.isEmpty(strURL)) {
            String strAllParam = strURL.trim();
            String[] arrSplit = strAllParam.split("[?]");
            if (strAllParam.length() > 0) {
                if (arrSplit.length > 0) {
                    if ((arrSplit[0] != null)) {
                        strPage = arrSplit[0];
                    }
                }
            }
        }
        return strPage;
    }

    /**
     * 得到地址的参数 如http://www.baidu.com/a/index.jsp?currentPage=1
     *
     * @return currentPage=1
     */
    private static String getQueryString(final String strURL) {
        String strAllParam = null;
        if (!TextUtils.isEmpty(strURL)) {
            String url = strURL.trim();
            // Only the piece after the first '?' is kept. "a?b?c" gives "b", and "a?" gives null
            // because split drops the trailing empty piece.
            String[] arrSplit = url.split("[?]");
            if (url.length() > 1) {
                if (arrSplit.length > 1) {
                    if (arrSplit[1] != null) {
                        strAllParam = arrSplit[1];

                    }
                }
            }
        }
        return strAllParam;
    }

    /**
     * 解析url请求:参数参数,如http://www.baidu.com/a/index.jsp?currentPage=1
     *
     * @return map(currentPage->1)
     */

    public static Map<String, String> parseQueryParams(final String url) {
        // Pairs are split on '&' then on the first '='; "a=1&b&c=2=3" gives a->1, b->"", c->2=3.
        String strUrlParam = null;
        Map<String, String> mapRequest = new HashMap<String, String>();
        strUrlParam = getQueryString(url);

        if (strUrlParam != null) {
            String[] arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                String[] arrSplitEqual = strSplit.split("[=]", 2);
                // 解析出键值
                if (arrSplitEqual.length > 1) {
                    // A later pair with the same key overwrites an earlier one, and "=5" stores
                    // key "" with value "5".
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                    // Empty segments, such as the one between "&&", are skipped.
                    if (arrSplitEqual.length > 0 && !arrSplitEqual[0].isEmpty()) {
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
        }
        return mapRequest;
    }

}
