package com.syvotec.huoqing.NetRequestGroup;

import java.io.InputStream;

/**
 * success gets HTTP 200 responses. failed gets any other status, or 0.
 */
public interface RequestInterface {
	/**
	 * 请求成功
	 * @param code 请求代码
	 * @param is 接收网络输入流
	 */
	void success(int code, InputStream is);
	/**
	 * 请求失败
	 * @param code 请求代码
	 */
	void failed(int code);
}
