/*
 * WeChat constants for this package: the app id used to create every IWXAPI, plus error-code
 * strings.
 */
package com.syvotec.huoqing.wxapi;

public class WXString {

    static final String wx_app_id = "YOUR_WECHAT_APP_ID";    //微信appId

    //微信常量
    static final String wx_err_code_key = "errcode";
    static final String wx_err_code_invalid_refresh_token = "40030";    //刷新的微信令牌失效
}
