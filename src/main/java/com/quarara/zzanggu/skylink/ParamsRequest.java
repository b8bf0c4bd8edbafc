package com.quarara.zzanggu.skylink;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a protocol's params to its url and hands the JSON reply to the protocol, then to the
 * listener. A reply that is not JSON goes to the error listener.
 */
public class ParamsRequest extends Request<JSONObject> {
    private final Protocol mProtocol;
    private final Response.Listener<JSONObject> mListener;

    public ParamsRequest(Protocol protocol, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, protocol.getUrl(), errorListener);
        mProtocol = protocol;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        try {
            return mProtocol.getParams().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)));
            mProtocol.parseResponse(json);
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
