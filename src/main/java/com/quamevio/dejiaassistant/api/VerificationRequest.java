/*
 * A Volley request whose result combines the response body with one header value.
 * parseNetworkResponse builds the body text using the charset named in the headers. It then finds
 * the text after "verification" in the printed header map. Both values go into a new JSONObject
 * under the keys "verification" and "body". deliverResponse passes that object through
 * deliverResult to the listener given to the constructor.
 */
package com.quamevio.dejiaassistant.api;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private String rawHeaders;
        /**
         * Holds the most recently extracted value. A response without a match leaves the previous
         * value in place. While the value is still null, put leaves the "verification" key out of
         * the result.
         */
        public String verification;

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverResult(response);
    }

    public VerificationRequest(int method, String url, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject parsed;
        Response<JSONObject> results = null;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The regex scans the map's toString form, for example {Content-Type=...,
            // verification=ab12}. The match is case-sensitive.
            rawHeaders = response.headers.toString();
            Log.w("LOG", "get headers in parseNetworkResponse " + response.headers.toString());
            //通过输出，获取的headers内容包含在{}中，使用正则表达式将关键部分，verification提取出来
            Pattern pattern = Pattern.compile("verification.*?[,}]");
            Matcher mathcer = pattern.matcher(rawHeaders);
            if(mathcer.find()) {
                verification = mathcer.group();
                // 13 skips "verification=" (12 letters plus '='), and -1 drops the comma or the
                // closing brace, so "verification=ab12," becomes "ab12".
                verification = verification.substring(13, verification.length() - 1);
            }
                parsed = new JSONObject();
                parsed.put("verification", verification);
                // The body is kept as a plain String, so the listener must parse it.
                parsed.put("body", json);
            results = Response.success(
                    parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            results = Response.error(new ParseError(e));
        } catch (JSONException je) {
            results = Response.error(new ParseError(je));
        }
        return results;
    }

    /**
     * Protected, so a subclass can override it to deliver the result elsewhere.
     */
    protected void deliverResult(JSONObject response) {
        listener.onResponse(response);
    }
}
