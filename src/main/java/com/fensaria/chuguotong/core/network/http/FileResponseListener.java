package com.fensaria.chuguotong.core.network.http;

import java.io.File;

/**
 * Saves the body into the file set with setFile; onResponse hands the saved file to onSuccess.
 */
public abstract class FileResponseListener extends HttpResponseListener {
	private File file;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getSavePath() {
		return getFile();
	}

	/**
	 * 文件写完时回调
	 * @param statusCode 状态码
	 */
	public void onSuccess(int statusCode) {
	}

	public void onResponse(int statusCode, File file) {
		onSuccess(statusCode, file);
	}

	public abstract void onSuccess(int action, File file);

	/**
	 * 读取或写文件失败时回调
	 */
	public abstract void onError(int action, String error, Throwable throwable);
}
