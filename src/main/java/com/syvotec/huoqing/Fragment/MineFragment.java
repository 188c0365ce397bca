/*
 * Shows the signed-in user's profile. initView binds the two setting rows, the avatar and the
 * nickname, and initData wires their clicks and then requests the user info. A successful reply
 * fills the nickname and avatar, keeps the avatar address in head_image for the full-screen
 * viewer, and publishes the phone number to MainActivity.currentUserPhone. Tapping a setting row
 * opens its activity. Tapping the avatar opens an XPopup image viewer whose pictures the nested
 * ImageLoader loads with Glide.
 */
package com.syvotec.huoqing.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.activity.ASettingActivity;
import com.syvotec.huoqing.activity.SettingActivity;
import com.syvotec.huoqing.bean.UserInfoBean;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

/**
 * 个人信息主页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout settingBtn,allsettingBtn;
    private ImageView avatarUrl;
    private TextView nickName;

    /**
     * Avatar address from the last successful user-info reply. It stays empty until then, and the
     * avatar viewer opens with whatever it holds at tap time.
     */
    private String head_image = "";

    private Dialog buttonDialogUtils;

    @Override
    protected void initView() {
        settingBtn = mRootView.findViewById(R.id.settingBtn);
        allsettingBtn = mRootView.findViewById(R.id.allsettingBtn);
        avatarUrl = mRootView.findViewById(R.id.avatarUrl);
        nickName = mRootView.findViewById(R.id.nickName);
    }

    @Override
    protected void initData() {
        // onClickId uses the views bound in initView, so initView has to have run first or the
        // listener calls hit null fields.
        onClickId();
        getUserInfo();
    }

    private void onClickId(){
        settingBtn.setOnClickListener(this);
        allsettingBtn.setOnClickListener(this);
        avatarUrl.setOnClickListener(this);

    }

    @Override
    protected int initLayout() {
        return R.layout.minefragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settingBtn:
                navigateTo(SettingActivity.class);
                break;
            case R.id.allsettingBtn:
                navigateTo(ASettingActivity.class);
                break;
            case R.id.avatarUrl:
                // The viewer animates out of the avatar ImageView and shows head_image, loading it
                // through ImageLoader at original size.
                new XPopup.Builder(getContext())
                        .asImageViewer(avatarUrl, head_image,new ImageLoader())
                        .isShowPlaceholder(false)
                        .show();
                break;
        }
    }

    // 获取个人信息
    private void getUserInfo(){

        // Reads the stored login token (empty if none) and the login key; the request carries them
        // as token and token_key.
        String login_token = LocalStorageHelper.getStorage(getContext()).getString("login_token","");
        String token_key = LoginHelper.GetLoginKey();

        NetRequest.encryptionRequest(
                LocalStorageHelper.getTokenUrl() + "v1/User/getUserInfo",
                new String[]{
                        HttpAuthToken.getStringArg("token_key",token_key),
                        HttpAuthToken.getStringArg("token",login_token)
                }, new RequestInterface() {
                    @Override
                    public void success(int code, InputStream responseStream) {
                        JSONObject jsonObject = NetworkTools.streamToJson(responseStream);
                        Log.i(getTag(), "获取用户信息-----"+ jsonObject.toString());
                        Gson gson = new Gson();
                        // The reply is parsed twice: first to a JSONObject for the log line, then
                        // Gson maps its text onto UserInfoBean.
                        UserInfoBean userInfoBean = gson.fromJson(jsonObject.toString(), UserInfoBean.class);
                        // Parsing stays on the callback thread; only the view updates and field
                        // writes are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply without a data object changes nothing, so the nickname,
                                // avatar and head_image keep their previous values.
                                if (userInfoBean.getData()!=null){
                                    nickName.setText(userInfoBean.getData().getNickName());
                                    Glide.with(getContext()).load(userInfoBean.getData().getAvatarUrl()).into(avatarUrl);

                                    head_image = userInfoBean.getData().getAvatarUrl();
                                    MainActivity.currentUserPhone = userInfoBean.getData().getPhone();

                                }
                            }
                        });
                    }
                    @Override
                    public void failed(int code) {
                    }
                });
    }

    public static class ImageLoader implements XPopupImageLoader {
        @Override
        public void loadImage(int position, @NonNull Object uri, @NonNull ImageView imageView) {
            // Target.SIZE_ORIGINAL stops Glide from downscaling to the ImageView's size, so the
            // viewer can zoom the full-resolution picture.
            Glide.with(imageView).load(uri).apply(new RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView);
        }

        @Override
        public File getImageFile(@NonNull Context context, @NonNull Object uri) {
            File file = null;
            try {
                // submit().get() blocks the calling thread until the file is in Glide's cache; any
                // exception, including interruption, is printed and null is returned.
                file = Glide.with(context).downloadOnly().load(uri).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }
    }
}
