package com.syvotec.huoqing.NetRequestGroup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for reading response streams, showing request errors and checking connectivity.
 */
public class NetworkTools {
 
	/**
	 * 网络状态
	 */
	public enum NetworkState {
		/**
		 * 无网络
		 */
		noNet(0),
		/**
		 * WIFI
		 */
		onWifi(1),
		/**
		 * GPRS移动网络,ENVDO联通电信,以及中国4G
		 */
		onMobile(2);
		private int stateVal;
		
		private NetworkState(int stateVal) {
			this.stateVal = stateVal;
		}

		/**
		 * 获取状态
		 * @return 状态值
		 */
		public int getStateVal() {
			return stateVal;
		}
		
	}

	/**
	 * 将输入流读取为字符串
	 * @param is 接收网络输入流
	 * @return 字符串值
	 */
	public final static String streamToString(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Reads in 1 KB chunks until end of stream, then closes the input stream.
			while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			// Decodes with the platform default charset.
			return new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any read failure.
			return null;
		}
	}

	/**
	 * 将输入流读取为JSON数据
	 * @param is 接收网络输入流
	 * @return JSON数据
	 */
	public final static JSONObject streamToJson(InputStream is){
		try {
			// Returns null when the stream can't be read or its text is not a JSON object.
			String text = streamToString(is);
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 显示网络错误信息
	 * @param context 上下文
	 * @param errorCode 错误代码
	 */
	public final static void showRequestErrorText(Context context, int errorCode) {
		String text = "服务器现在有点忙，过一会再试试吧: " + errorCode;
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 检测当前网络连接状态
	 * @param context 上下文
	 * @return 网络状态： WIFI、移动网络、无网络
	 * <p>判断出有网络（WIFI或移动网络）后还需要通过Http请求一下网络，并设置超时时间，避免假有网</p>
	 */
	public static NetworkState checkNetworkState(Context context){ 
		// Starts as noNet, which is also the result when cm is null or the active network is
		// neither "WIFI" nor "MOBILE".
		NetworkState state = NetworkState.noNet;
	    ConnectivityManager cm = (ConnectivityManager) context  
	      .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				String typeName = networkInfo.getTypeName();
				if (typeName.equalsIgnoreCase("WIFI")) //WIFI
					state = NetworkState.onWifi;
				else if (typeName.equalsIgnoreCase("MOBILE")) //移动网络
					state = NetworkState.onMobile;
			}
		}
	    return state;
	}
}
