// Stand-in for afinal 0.5.x (net.tsz.afinal, not served by any registry): only the members this
// SDK calls, plus what FinalHttp needs to encode them.
package net.tsz.afinal.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();

    public AjaxParams() {
    }

    public AjaxParams(Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Null keys or values are ignored.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * URL-encoded query text, e.g. "a=1&b=2".
     */
    public String getParamString() {
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    /**
     * Form body for a POST.
     */
    public HttpEntity getEntity(String charset) {
        return new UrlEncodedFormEntity(getParamsList(), Charset.forName(charset));
    }

    private List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return result.toString();
    }
}
