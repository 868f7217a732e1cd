/*
 * Copies the non-null entries of a map into name-value pairs once, then emits them either as a
 * UTF-8 form body or as a query string.
 */
package com.fensaria.chuguotong.core.network.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Request parameters, sent as a form-encoded UTF-8 body or appended as a query string. Null values
 * are left out.
 */
public class RequestParams {
	private static final String ENCODING = "UTF-8";
	private final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	public RequestParams(Map<String, String> params) {
		// Pairs follow the map's iteration order, so a LinkedHashMap keeps the caller's order in
		// both body and query.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
	}

	/**
	 * Each call builds a new entity from the same pairs.
	 */
	public HttpEntity getEntity(HttpResponseListener listener) throws IOException {
		return new UrlEncodedFormEntity(pairs, ENCODING);
	}

	public String toQueryString() {
		// No pairs give an empty string, so the URL can be appended unchanged; pairs a=1 and b=x y
		// give ?a=1&b=x+y.
		return pairs.isEmpty() ? "" : "?" + URLEncodedUtils.format(pairs, ENCODING);
	}
}
