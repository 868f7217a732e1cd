/*
 * Wraps an HTTP entity so that reading its content goes through a GZIPInputStream.
 */
package com.fensaria.chuguotong.core.network.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unzips a gzip-encoded body while it is read.
 */
public class GzipEntity extends HttpEntityWrapper {

	public GzipEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	/**
	 * The unzipped size is not known ahead of time, so -1 reports an unknown length to the HTTP
	 * library.
	 */
	@Override
	public long getContentLength() {
		return -1;
	}
}
