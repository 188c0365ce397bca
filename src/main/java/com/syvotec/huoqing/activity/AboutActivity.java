/*
 * Runs the About screen: a back button, an entry that fetches the platform information text and
 * opens it in AboutMoreActivity, and a version check. The version check either starts an in-app
 * update or shows an "already latest" notice. The new-version badge depends on hasUpdate, which
 * onEvent sets from string events posted elsewhere and which initView reads once. Both network
 * calls are encrypted requests carrying the login key, and their callbacks do all of the follow-up
 * work.
 */
package com.syvotec.huoqing.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.bean.InformationBean;
import com.syvotec.huoqing.tools.AppUtils;
import com.syvotec.huoqing.tools.StatusController;
import com.open.hule.library.entity.AppUpdate;
import com.open.hule.library.utils.UpdateManager;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton asbackBtn;//返回
    private TextView setting;//标题
    private RelativeLayout aboutBtn, Update, newVersion,isnewVersion;//关于我们，检测更新,有新版本
    private Bundle bundle = new Bundle();
    private SVProgressHUD progressHUD = null;
    /**
     * Changed only through onEvent; it stays false until a "hasUpdate" string arrives.
     */
    private boolean hasUpdate = false;

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        asbackBtn = findViewById(R.id.asbackBtn);//返回按钮
        setting = findViewById(R.id.setting);//标题
        aboutBtn = findViewById(R.id.aboutBtn);//关于我们
        Update = findViewById(R.id.Update);//检测版本
        newVersion = findViewById(R.id.newVersion);//有新版本
        isnewVersion=findViewById(R.id.isnewVersion);//当前是最新版本
        // BaseActivity registers with EventBus before initView, and onEvent is a sticky subscriber
        // on the main thread. A string event posted before this screen opened is therefore applied
        // to hasUpdate before this check runs. A later event changes only the flag, not these
        // views.
        if (hasUpdate == true) {
            isnewVersion.setVisibility(View.GONE);
            newVersion.setVisibility(View.VISIBLE);
        } else {
            // With no update, isnewVersion keeps the visibility set in the layout.
            newVersion.setVisibility(View.GONE);
        }
        TextView currentVersionTV = findViewById(R.id.currentVersionTV);//显示当前版本
        currentVersionTV.setText("当前版本：" + AppUtils.getVersionName(this));
    }

    @Override
    protected void initData() {
        // The HUD is created after the layout exists and is used only for the "already latest"
        // notice.
        progressHUD = new SVProgressHUD(mContext);
        onClickId();
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    private void onClickId() {
        asbackBtn.setOnClickListener(this);
        aboutBtn.setOnClickListener(this);
        Update.setOnClickListener(this);
    }

    /*接收EventBus事件*/
    @Override
    public void onEvent(Object event) {
        /*Main界面传来是否有新版本的返回值**/
        if (event instanceof String) {
            // Any other string, and any event that is not a string, leaves the flag unchanged.
            if (event.equals("hasUpdate")) {//有新版本
                hasUpdate = true;
            }
            if(event.equals("noUpdate")){//没有新版本
                hasUpdate=false;
            }
        }
    }

    //加载当前界面的Layout
    @Override
    protected int initLayout() {
        return R.layout.about_activity;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.asbackBtn) {
            finish();//关闭当前界面
        } else if (i == R.id.aboutBtn) {
            /*关于我们*/
            getPlatformInformation("1");
        } else if (i == R.id.Update) {
            /*检测更新*/
            androidUpdate();
        }
    }


    /*关于我们*/
    private void getPlatformInformation(String platformInformationId) {
        // The id passed in selects which information record the server returns; the About button
        // always asks for "1".
        String token_Key = LoginHelper.GetLoginKey();
        String AboutUrl = LocalStorageHelper.getTokenUrl() + "v1/getPlatformInformation";
        NetRequest.encryptionRequest(AboutUrl, new String[]{
                HttpAuthToken.getStringArg("token_key", token_Key),
                HttpAuthToken.getStringArg("platform_information_id", platformInformationId)
        }, new RequestInterface() {
            @Override
            public void success(int code, InputStream inputStream) {
                JSONObject jsonObject = NetworkTools.streamToJson(inputStream);
                // A reply that cannot be read as JSON stops here, with no navigation.
                if (jsonObject == null) return;
                final String responseText = jsonObject.toString();
                Log.i(getCallingPackage(), "获取我们信息成功" + responseText);
                Gson gson=new Gson();
                final InformationBean informationBean = gson.fromJson(responseText, InformationBean.class);//通过Gson转化为对象
                if (informationBean.getData() == null) return;   // an error reply has no data

                    // The shared bundle is overwritten key by key on each tap. The next screen
                    // therefore always receives the latest title and HTML under the keys
                    // AboutMoreActivity reads.
                    bundle.putString("ViewTextName",informationBean.getData().getTitle());
                    bundle.putString("Contenturl",informationBean.getData().getContent());//将请求的内容以及界面名称传给下一个界面
                    navigateToWithBundle(AboutMoreActivity.class, bundle);
            }

            @Override
            public void failed(int code) {
            }
        });
    }

    /*检测版本更新*/
    private void androidUpdate() {
        String TokenKey = LoginHelper.GetLoginKey();
        String UpdateUrl = LocalStorageHelper.getTokenUrl() + "v1/getVersion";//获取最新版本号
        NetRequest.encryptionRequest(UpdateUrl, new String[]{
                HttpAuthToken.getStringArg("token_key", TokenKey)
        }, new RequestInterface() {
            @Override
            public void success(int i, InputStream inputStream) {
                // Parsed on the callback thread; everything that touches views runs in the posted
                // Runnable.
                final JSONObject result = NetworkTools.streamToJson(inputStream);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            Log.i(getCallingPackage(), "获取到的参数(获取最新版本)：---  " + result.toString());
                            Log.i(getCallingPackage(), "当前版本：---  " + AppUtils.getVersionCode(AboutActivity.this));
                            try {
                                // Code "1" marks a usable reply; other codes are only logged.
                                if (result.getString("code").equals("1")) {
                                    JSONObject version = result.getJSONObject("data").getJSONObject("version");
                                    int version_code = version.getInt("version_code");
                                    // Compares the integer build number, not the display name. A
                                    // server version_code of 12 against an installed 11 starts the
                                    // update, while 11 or lower shows the "already latest" notice.
                                    if (version_code > AppUtils.getVersionCode(AboutActivity.this)) {
                                        String version_nameUpdate = version.getString("version");
                                        // The display name gets a prefix, so "2.1" becomes "V
                                        // 2.1", and it is passed as the update's version text.
                                        String newVersionName = "V "+version_nameUpdate;
                                        String newVersionUrl = version.getString("url");
                                        String newVersionInfo = version.getString("content");
                                        AppUpdate appUpdate = new AppUpdate.Builder()
                                                .newVersionUrl(newVersionUrl)
                                                .newVersionCode(newVersionName)
                                                .updateResourceId(R.layout.dialog_update)//您的自定义Layout布局ID
                                                .updateTitle(R.string.update_title)        //标题
                                                .updateContentTitle(R.string.update_content_lb)
                                                .updateInfo(newVersionInfo)    //更新日志
                                                .isSilentMode(true)        //是否为静默下载，为true时后台更新
                                                .forceUpdate(0)        //是否强制更新
                                                .md5("")                    //更新文件的md5，空字符串表示不校验
                                                .build();
                                        // UpdateManager takes over from here, using the dialog
                                        // layout and strings set on the builder.
                                        new UpdateManager().startUpdate(AboutActivity.this, appUpdate);//开始进行更新
                                    } else {
                                        progressHUD.showInfoWithStatus
                                                ("已经是最新版本！", SVProgressHUD.SVProgressHUDMaskType.Black);//显示已是最新版本
                                    }
                                } else {
                                    Log.i(getCallingPackage(), "获取版本号失败：" + result.getString("code"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void failed(int i) {

            }
        });
    }
}
