/*
 * Downloads a file to a folder on external storage and reports each step as a DOWNLOAD_PROGRESS
 * observer event carrying a Bundle. download checks the busy flag and the storage state, picks the
 * target file from the URL and hands it to the HTTP client, with this singleton as listener. The
 * start callback sets the busy flag, and the success, error, failure and finish callbacks clear
 * it. Progress values are forwarded as they arrive.
 */
package com.fensaria.chuguotong.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.network.http.FileResponseListener;
import com.fensaria.chuguotong.core.network.http.HttpHelper;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.observer.ObserverManager;

import java.io.File;

public class FileDownloadLogic extends FileResponseListener {
	private static FileDownloadLogic mInstance;
	private HttpHelper mHttpClient;

	/**
	 * True from onStart until a success, error, failure or finish callback; while it is set,
	 * download calls return at once.
	 */
	private boolean mLoading;

	public static FileDownloadLogic getInstance(Context pContext) {
		if (mInstance == null) {
			synchronized (FileDownloadLogic.class) {
				if (mInstance == null) {
					mInstance = new FileDownloadLogic(pContext.getApplicationContext());
				}
			}
		}

		return mInstance;
	}

	private FileDownloadLogic(Context pContext) {
		mHttpClient = new HttpHelper(pContext);
	}

	public void download(int pAction, String pUrl) {
		if (mLoading) {
			return;
		}

		// Nothing is requested when storage is unusable; by then a status 3 event has already been
		// sent.
		if (!ensureStorageReady(pAction, pUrl)) {
			return;
		}

		mHttpClient.get(pAction, pUrl, this);
	}

	private boolean ensureStorageReady(int pAction, String pUrl) {
		// Storage must be mounted and not read-only; otherwise a status 3 event with max and
		// progress 0 is sent.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				|| Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			sendProgress(3, 0, 0, null);
			return false;
		}

		String saveDir = Environment.getExternalStorageDirectory() + "/travelcall/";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists() || !saveDirFile.isDirectory()) {
			// mkdir creates only this last level under the external storage root, and its result
			// is not checked.
			saveDirFile.mkdir();
		}

		// The file name is the text after the last slash, so a URL ending in /dir/app.apk saves as
		// app.apk. With no slash lastIndexOf gives -1, so the whole string is used.
		String fileName = pUrl.substring(pUrl.lastIndexOf("/") + 1);
		String realSavePath = saveDir + fileName;
		File realSaveFile = new File(realSavePath);		
		// An earlier file with the same name is deleted, so the download writes to a target that
		// does not exist yet.
		if (realSaveFile.exists()){
			realSaveFile.delete();
		}
		
		this.setFile(realSaveFile);
		return true;
	}

	/**
	 * reset state.
	 */
	@Override
	public void onSuccess(int pAction, File pFile) {
		mLoading = false;
		sendProgress(0, 1, 1, pFile.getAbsolutePath());
	}

	@Override
	public File getFile() {
		return super.getFile();
	}

	/**
	 * 子类可以重写,主要是用于设置文件路径
	 * 
	 * @param pFile
	 */
	@Override
	public void setFile(File pFile) {
		super.setFile(pFile);
	}

	@Override
	public void onRequestStart(int pAction) {
		super.onRequestStart(pAction);
	}

	@Override
	public void onProgress(int pProgress, int pMax) {
			// Only progress below pMax is forwarded; completion is reported by onSuccess, together
			// with the file path.
			if (pProgress < pMax) {
			sendProgress(0, pMax, pProgress, null);
		}
	}

	@Override
	public void onError(int pAction, String pErrorMessage, Throwable pError) {
		mLoading = false;

		sendProgress(3, 1, 0, null);
	}

	@Override
	public void onStart(int pAction, String pUrl) {
		mLoading = true;
		sendProgress(0, 1, 0, null);
	}

	@Override
	public void onFinish(int pAction) {
		mLoading = false;
	}

	@Override
	public void onFailure(int pAction, int pStatusCode, String pResponse, Throwable pError) {
		mLoading = false;
		sendProgress(3, 1, 0, null);
	}

	@Override
	public void onConnectionState(int pAction, boolean pNetworked, int pStatusCode) {
		Logger.info(getClass().getSimpleName(), "action: " + pAction + " isConnection: "
				+ pNetworked);
		ObserverManager.getInstance().notifyObservers(pAction, pNetworked, ObserverManager.STATUS_CONNECTION);
	}

	/**
	 * @param filePath 下载的文件路径
	 */
	private void sendProgress(int status, int max, int progress, String filePath) {
		// Every event is posted with STATUS_SUCCESS, so listeners must read the status key in the
		// Bundle. The path is stored under the key filePaht as written, and is null except on
		// success.
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		bundle.putInt("max", max);
		bundle.putInt("progress", progress);
		bundle.putString("filePaht", filePath);
		ObserverManager.getInstance().notifyObservers(AppConstants.EventCodes.DOWNLOAD_PROGRESS, bundle, ObserverManager.STATUS_SUCCESS);
	}
}
