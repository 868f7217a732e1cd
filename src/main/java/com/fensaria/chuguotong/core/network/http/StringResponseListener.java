/*
 * Callback type that receives a 200 response body decoded as text.
 */
package com.fensaria.chuguotong.core.network.http;

public abstract class StringResponseListener extends HttpResponseListener {

	public abstract void onResponse(int action, int statusCode, String response);

}
