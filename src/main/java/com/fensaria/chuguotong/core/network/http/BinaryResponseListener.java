package com.fensaria.chuguotong.core.network.http;

/**
 * Gets the whole body as bytes.
 */
public abstract class BinaryResponseListener extends HttpResponseListener {

	public abstract void onResponse(int action, int statusCode, byte[] response);
}
