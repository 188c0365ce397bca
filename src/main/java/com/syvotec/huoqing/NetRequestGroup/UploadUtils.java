package com.syvotec.huoqing.NetRequestGroup;

import android.content.Context;
import android.util.Log;

import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.tools.FilesUtils;
import com.syvotec.huoqing.tools.PicUtils;
import com.syvotec.huoqing.tools.RandomUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传相关
 */

public class UploadUtils {
	/**
	 * Upload runs in three steps: get a Qiniu token from the app server, put the file to Qiniu,
	 * then report hash and key back. Any failing step calls uploadFailed with FailedString.
	 */
	private static final String tag = "UploadFile";
	private static final String FailedString = "系统错误，稍后再试";
	/**
	 * 上传的文件类型
	 */
	public enum FileType {
		/**
		 * 视频
		 */
		VIDEO,
		/**
		 * 图片
		 */
		IMAGE,
		/**
		 * 音频
		 */
		MUSIC	
	}
	
	/**
	 * 上传事件回调
	 */
	public interface UploadEvent {
		/**
		 * 上传前
		 */
		void uploadStart();
		/**
		 * 上传服务器响应成功时,可要依据返回的数据进行分析
		 * @param callbackData 服务器回调的数据
		 */
		void uploadSuccess(JSONObject callbackData);
		/**
		 * 上传失败事件
		 * @param msg 错误信息
		 */
		void uploadFailed(String msg);
	}
	
	private Context context;
	private UploadEvent event;
	
	/**
	 * 上传类构造方法，此类是处理文件上传相关的数据操作
	 * @param context 为上下文
	 * @param event 为上传事件回调
	 */
	public UploadUtils(Context context,UploadEvent event) {
		this.context = context;
		this.event = event;
	}
	
	/**
	 * 上传方法
	 * @param filePath 此参数是文件的路径
	 * @param fileType 上传文件类型
	 */
	public void doUpload(String filePath, FileType fileType) {
		// Fires synchronously on the caller's thread before any work starts.
		event.uploadStart();

		File file = FilesUtils.getFile(filePath);

		if (fileType == FileType.IMAGE) {
			// The image file is rotated and compressed in place, so the file at filePath itself
			// changes. The size logs use integer division, so a file under 1 KB shows as 0 kb.
			PicUtils.recoveryBitmapRotate(file.getPath());	//纠正图片的角度
			System.out.println("原图片文件大小：" + file.length() / 1024 + " kb");
			PicUtils.compressImageFile(file, 1024);	//压缩图片，尽量调小图片的大小
			System.out.println("压缩后图片文件大小：" + file.length() / 1024 + " kb");
		}
		qiNewUpload(file, fileType);
	}
	
	/**
	 * 上传主体
	 * @param file 为文件数据
	 * @param dataType 为上传文件类型
	 */
	private void qiNewUpload(final File file,final FileType dataType){

		String strUrl = LocalStorageHelper.getTokenUrl() + "getQiuNiuToken";
		//获取参数列表
		String[] keys = {
				HttpAuthToken.getStringArg("token_key", LoginHelper.GetLoginKey()),
				HttpAuthToken.getStringArg("token", LocalStorageHelper.getLoginToken()),
				HttpAuthToken.getStringArg("wxapp_id", LocalStorageHelper.getLogin_wx_appId())
		};

		NetRequest.encryptionRequest(strUrl, keys, new RequestInterface() {
			@Override
			public void success(int code, InputStream is) {
				JSONObject jsonObject = NetworkTools.streamToJson(is);
				if (jsonObject != null) {
					System.out.println("获取到的参数：---  " + jsonObject.toString());
					try {
						// org.json getString converts numbers to text, so both 1 and "1" match.
						// The upload token is read from data.token.
						if (jsonObject.getString("code").equals("1")) {
							JSONObject data = jsonObject.getJSONObject("data");
							String token = data.getString("token");
							System.out.println("token值：" + token);
							qiNewUploadTokenDone(token, file, dataType);
						} else {
							event.uploadFailed(FailedString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						event.uploadFailed(FailedString);
						Log.e(tag,"数据读取错误");
					}
				} else {
					System.out.println("没有数据");
					event.uploadFailed(FailedString);
				}
			}

			@Override
			public void failed(int errorCode) {
				event.uploadFailed(FailedString);
				Log.e(tag,"七牛云请求token失败，errorCode："+errorCode);
			}
		});
	}
	
	/**
	 * 获取到token后将文件上传到七牛云
	 * @param token 七牛云的token参数
	 * @param file 需要上传的文件
	 * @param dataType 文件类型
	 */
	private void qiNewUploadTokenDone(String token, final File file,final  FileType dataType) {
		UploadManager uploadManager = new UploadManager();

		// 设置文件类型和扩展名
		String path = "";
		String extension = "";

		// MUSIC is labelled "mp3", not "music". Any other value, including null, leaves path and
		// extension empty.
		if (dataType == FileType.IMAGE) {path = "image";extension = ".jpg";}
		else if (dataType == FileType.VIDEO) {path = "video";extension = ".mp4";}
		else if (dataType == FileType.MUSIC) {path = "mp3";extension = ".mp3";}

		// path and extension are reassigned above, so the anonymous handler can only capture these
		// single-assignment copies.
		String fileType = path;
		String fileExtension = extension;

		//上传的文件名
		String fileKey = System.currentTimeMillis() + RandomUtils.getRandomNum(4) + extension;

		uploadManager.put(file, fileKey, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						//response包含hash、key等信息，具体字段取决于上传策略的设置

						System.out.println("七牛上传回调信息：\r\n" + key + ",\r\n " + info + ",\r\n "
								+ response);
						if (info.isOK()) {
							qnUploadSuccess(file,fileType, fileExtension, response);
						} else {
							event.uploadFailed(FailedString);
							Log.e(tag,"七牛云上传阶段失败");
						}
					}
				}, null);
	}
	
	/**
	 * 上传成功后，进行服务器上传接口的相关操作
	 * @param file 需要上传的文件
	 * @param fileType 文件的类型
	 * @param extension 扩展名
	 * @param response 七牛云上传返回的数据
	 */
	private void qnUploadSuccess(final File file, String fileType, String extension, JSONObject response) {
		String hash;
		String key;
		//拿到数据
		try {
			// The Qiniu response must contain both hash and key. If either is missing, the upload
			// is reported as failed even though the file is already stored.
			hash = response.getString("hash");
			key = response.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
			event.uploadFailed(FailedString);
			Log.e(tag,"七牛云上传成功，读取数据失败");
			return;
		}

		//将所有数据集合起来发送到服务器
		String strUrl = LocalStorageHelper.getTokenUrl() + "uploadPath";
		//设置键值数据
		String[] keys = {
				HttpAuthToken.getStringArg("hash", hash),
				HttpAuthToken.getStringArg("key", key),
				HttpAuthToken.getStringArg("file_size", file.length() + ""),
				HttpAuthToken.getStringArg("file_type", fileType),
				HttpAuthToken.getStringArg("extension", extension),
				HttpAuthToken.getStringArg("wxapp_id", LocalStorageHelper.getLogin_wx_appId()),
				HttpAuthToken.getStringArg("token_key", LoginHelper.GetLoginKey()),
				HttpAuthToken.getStringArg("token", LocalStorageHelper.getLoginToken())
		};

		NetRequest.encryptionRequest(strUrl, keys, new RequestInterface() {
			@Override
			public void success(int code, InputStream is) {
				JSONObject jsonObject = NetworkTools.streamToJson(is);
				// A body that is not a JSON object counts as a failed report. Checking the code
				// field of a parsed body is left to the listener.
				if (jsonObject == null) {
					event.uploadFailed(FailedString);
					return;
				}
				event.uploadSuccess(jsonObject);
				Log.e(tag,"七牛上报业务服务器成功，数据为："+ jsonObject.toString());
			}

			@Override
			public void failed(int errorCode) {
				event.uploadFailed(FailedString);
				Log.e(tag,"七牛上传成功，服务器报告失败");
			}
		});
	}
}
