/*
 * Downloads a URL with OkHttpUtils into the app's cache directory, then reports either the saved
 * File or a failure to the given DownloadEvent listener.
 */
package com.syvotec.huoqing.NetRequestGroup;

import android.content.Context;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownloadUtils {
	/**
	 * 下载事件回调
	 */
	public interface DownloadEvent {
		/**
		 * 文件下载成功
		 * @param file 文件数据
		 */
		void onFileDownloadSuccess(File file);
		/**
		 * 文件下载失败
		 */
		void onDownloadFailed();
	}

	/**
	 * 文件下载
	 * @param context 上下文
	 * @param strUrl 下载地址
	 * @param event 下载事件回调
	 */
	public static void doDownload(Context context, String strUrl, final DownloadEvent event) {
		// The saved file is named after the text following the last slash, query string included,
		// so .../files/app.apk is saved as app.apk in the cache directory.
		String[] urlParts = strUrl.split("/");
		Log.i("DownloadUtils", "下载地址：" + strUrl);
		OkHttpUtils.get().url(strUrl).build().execute(new FileCallBack(context.getCacheDir().getPath(), urlParts[urlParts.length - 1]) {

			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				Log.e("DownloadUtils", "下载失败");
				// The listener is called without a null check, so event must not be null.
				event.onDownloadFailed();
			}

			@Override
			public void onResponse(File file, int id) {
				Log.i("DownloadUtils", "下载成功 getName：" + file.getName());
				Log.i("DownloadUtils", "下载成功 getPath：" + file.getPath());
				event.onFileDownloadSuccess(file);
			}
		});
	}
}
