/*
 * Callback for WeChat results: `success` receives JSON data, `failed` receives an error string.
 */
package com.syvotec.huoqing.wxapi;

import org.json.JSONObject;

public interface WXResponse {

    void success(JSONObject jsonObject);
    void failed(String errorMsg);

}
