/*
 * Volley request that POSTs a MultipartEntity. Callers add parts through getMultiPartEntity before
 * the request is queued. The body and its content type both come from that entity. The reply is
 * decoded as text with the charset named in the response headers, and the string is handed to the
 * listener given at construction.
 */
package com.green.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A POST whose body is the multipart entity the caller fills; the answer is read as a string.
 */
public class MultipartRequest extends Request<String> {

	private MultipartEntity mMultiPartEntity = new MultipartEntity();
	private Response.Listener<String> mListener;

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public MultipartEntity getMultiPartEntity() {
		return mMultiPartEntity;
	}

	@Override
	public String getBodyContentType() {
		// The content type carries the multipart boundary, so it must come from the same entity
		// that writes the body.
		return mMultiPartEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mMultiPartEntity.writeTo(bos);
		} catch (IOException e) {
			// Volley lets getBody throw only AuthFailureError, so a write failure is wrapped in
			// one.
			throw new AuthFailureError("multipart body", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// A charset name the runtime does not know falls back to the platform default below.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
