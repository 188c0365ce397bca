/*
 * Shows a one-to-one chat with the user whose id and name come in the intent. initView reads the
 * extras and builds the list, initData loads the history, and the send button posts the typed
 * text. Network callbacks parse the JSON and hand every result to mHandler, which alone changes
 * datas and notifies ChatAdapter on the main looper. baseArgs puts the login key, the stored token
 * and the partner id in front of every request's arguments. Live messages enter through
 * showWebSocketNewMessage and join the same handler path as sent ones.
 */
package com.syvotec.huoqing.ChatUIGroup.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.PermissionGroup.PermissionCheckEvent;
import com.syvotec.huoqing.PermissionGroup.PermissionHelper;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.Utils.ToastUtils;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.bean.ChatNewMessageBean;
import com.syvotec.huoqing.tools.StatusController;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：与 intent_user_id 对应的用户聊天。
 * 打开时加载聊天记录（v1/Chat/getChatList），发送走 v1/Chat/sendMessage，
 * 对方的新消息由长链接经 MainActivity 交给 showWebSocketNewMessage。
 */
public class ChatActivity extends BaseActivity {
    private static final String IntentKey_user_id = "intent_user_id";
    private static final String IntentKey_user_name = "intent_user_name";
    /**
     * getChatList always asks for page 1, so at most this many messages appear when the screen
     * opens.
     */
    private static final int PageSize = 50;

    /**
     * Partner id from the intent, 0 when the extra is missing; it is used for request args, for
     * filtering live messages and for MainActivity.currentChatUserId.
     */
    private int userId;
    private String userName;
    private RecyclerView chatRecyclerView;
    private EditText chatEdit;
    private ChatAdapter chatAdapter;
    /**
     * Backing list for ChatAdapter; it is changed only inside mHandler, so list changes and
     * adapter notifications always happen together on the main thread.
     */
    private final List<ChatNewMessageBean> datas = new ArrayList<>();
    /**
     * Used here only to show server error text.
     */
    private SVProgressHUD progressHUD;

    private final int HandlerKey_list = 0x00;      // 聊天记录加载完成
    private final int HandlerKey_append = 0x01;    // 追加一条消息
    private final int HandlerKey_sent = 0x02;      // 发送成功
    private final int HandlerKey_error = 0x03;     // 显示服务器的错误信息
    private final int HandlerKey_logout = 0x04;    // 登录失效

    /**
     * Bound to the main looper so request threads and the long-connection thread can post here
     * while views are touched only from the UI thread. msg.obj holds a list, a message bean or
     * error text depending on what.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerKey_list:
                    // The history replaces the list instead of merging with it, so a second load
                    // leaves only the newest page.
                    datas.clear();
                    datas.addAll((List<ChatNewMessageBean>) msg.obj);
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottom();
                    break;
                // There is no break here: after the input is cleared, the sent bean falls through
                // to HandlerKey_append and is added like any incoming message.
                case HandlerKey_sent:
                    chatEdit.setText("");
                    // 继续追加到列表
                case HandlerKey_append:
                    datas.add((ChatNewMessageBean) msg.obj);
                    chatAdapter.notifyItemInserted(datas.size() - 1);
                    scrollToBottom();
                    break;
                case HandlerKey_error:
                    progressHUD.showErrorWithStatus((String) msg.obj, SVProgressHUD.SVProgressHUDMaskType.Black);
                    break;
                case HandlerKey_logout:
                    // Reached when a request answers with code "2".
                    MainActivity.logoutToLoginPage(ChatActivity.this);
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        // Falls back to 0 when the extra is missing.
        userId = getIntent().getIntExtra(IntentKey_user_id, 0);
        userName = getIntent().getStringExtra(IntentKey_user_name);

        TextView commonTitleTV = findViewById(R.id.commonTitleTV);
        // The title stays blank when no name extra was passed.
        commonTitleTV.setText(userName == null ? "" : userName);
        findViewById(R.id.commonBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        chatAdapter = new ChatAdapter();
        chatRecyclerView.setAdapter(chatAdapter);

        chatEdit = findViewById(R.id.chatEdit);
        Button sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time; the field is cleared only after the server
                // confirms the send, so a failed send keeps what was typed.
                sendMessage(chatEdit.getText().toString());
            }
        });
        progressHUD = new SVProgressHUD(this);
    }

    @Override
    protected void initData() {
        // History is requested once here; later messages arrive only through sending or
        // showWebSocketNewMessage.
        getChatList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当前聊天对象，PushMessageReceiver 据此不再为该用户弹通知
        MainActivity.currentChatUserId = userId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears only its own id, so any other value already stored in the field is left in place.
        if (MainActivity.currentChatUserId == userId) {
            MainActivity.currentChatUserId = 0;
        }
    }

    /**
     * Builds the request args. Slots 0 to 2 hold the login key, the stored login_token and
     * be_user_id, and the caller's extra args follow. Example: baseArgs(page, pageSize) returns
     * five entries, with page at index 3 and pageSize at index 4.
     */
    private String[] baseArgs(String... more) {
        String[] args = new String[3 + more.length];
        args[0] = HttpAuthToken.getStringArg("token_key", LoginHelper.GetLoginKey());
        args[1] = HttpAuthToken.getStringArg("token", LocalStorageHelper.getStorage(this).getString("login_token", ""));
        args[2] = HttpAuthToken.getStringArg("be_user_id", String.valueOf(userId));
        System.arraycopy(more, 0, args, 3, more.length);
        return args;
    }

    // 获取聊天记录
    private void getChatList() {
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Chat/getChatList",
                baseArgs(HttpAuthToken.getIntArg("page", 1), HttpAuthToken.getIntArg("pageSize", PageSize)),
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {
                        // An unparseable body returns quietly: no error is shown and the list is
                        // left as it was.
                        JSONObject result = NetworkTools.streamToJson(is);
                        if (result == null) return;
                        Log.i("ChatActivity", "聊天记录：" + result.toString());
                        String resultCode = result.optString("code");
                        if (resultCode.equals("1")) {
                            // A missing data array is parsed as "[]", so the list is cleared
                            // rather than given a null list.
                            String data = result.optJSONArray("data") == null ? "[]" : result.optJSONArray("data").toString();
                            List<ChatNewMessageBean> list = new Gson().fromJson(data,
                                    new TypeToken<List<ChatNewMessageBean>>() {}.getType());
                            mHandler.obtainMessage(HandlerKey_list, list).sendToTarget();
                        } else {
                            // Any code other than "1" goes to handleFailure.
                            handleFailure(resultCode, result.optString("msg"));
                        }
                    }

                    @Override
                    public void failed(int code) {
                        showRequestError(code);
                    }
                });
    }

    // 发送消息，空内容不发送
    private void sendMessage(String text) {
        // Whitespace-only input sends nothing: "  " trims to length 0 and the method returns
        // before any request.
        if (text.trim().length() == 0) {
            return;
        }
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Chat/sendMessage",
                baseArgs(HttpAuthToken.getStringArg("msg", text)),
                new RequestInterface() {
                    @Override
                    public void success(int code, InputStream is) {
                        JSONObject result = NetworkTools.streamToJson(is);
                        if (result == null) return;
                        Log.i("ChatActivity", "发送消息：" + result.toString());
                        String resultCode = result.optString("code");
                        JSONObject data = result.optJSONObject("data");
                        // Success needs both code "1" and a data object; code "1" without data
                        // goes to handleFailure and shows the server msg as an error.
                        if (resultCode.equals("1") && data != null) {
                            ChatNewMessageBean bean = new Gson().fromJson(data.toString(), ChatNewMessageBean.class);
                            // Marks the server's echo as your own message so ChatAdapter draws it
                            // on the right.
                            bean.setSend_type(1); // 自己发出的
                            mHandler.obtainMessage(HandlerKey_sent, bean).sendToTarget();
                        } else {
                            handleFailure(resultCode, result.optString("msg"));
                        }
                    }

                    @Override
                    public void failed(int code) {
                        showRequestError(code);
                    }
                });
    }

    private void showRequestError(final int code) {
        // failed() is not assumed to run on the UI thread, so the error text is shown through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetworkTools.showRequestErrorText(ChatActivity.this, code);
            }
        });
    }

    private void handleFailure(String resultCode, String msg) {
        // Code "2" sends the user to the login page through the handler; every other code,
        // including an empty one, shows msg in the HUD.
        if (resultCode.equals("2")) {
            mHandler.sendEmptyMessage(HandlerKey_logout);
        } else {
            mHandler.obtainMessage(HandlerKey_error, msg).sendToTarget();
        }
    }

    /**
     * 长链接收到的聊天消息（在长链接线程调用）。只显示当前聊天对象发来的消息。
     */
    public void showWebSocketNewMessage(ChatNewMessageBean bean) {
        // Null beans and messages from other senders are dropped; the bean's user_id is compared
        // as text with userId, so user 12 matches only the text "12".
        if (bean != null && String.valueOf(userId).equals(bean.getUser_id())) {
            mHandler.obtainMessage(HandlerKey_append, bean).sendToTarget();
        }
    }

    private void scrollToBottom() {
        // Skipped on an empty list, where the last index would be -1.
        if (datas.size() > 0) {
            chatRecyclerView.scrollToPosition(datas.size() - 1);
        }
    }

    /**
     * 检查相机与存储(相册)权限，全部授予后执行 granted。
     * 调用方可能在 JS 线程（WebActivity.getPic），因此在主线程检查；
     * Activity 需把 onRequestPermissionsResult 转给 PermissionHelper。
     */
    public static void checkMediaPermission(final Activity activity, final Runnable granted) {
        final String[] permissions;
        // From TIRAMISU on, the request asks for CAMERA and READ_MEDIA_IMAGES; older versions ask
        // for CAMERA plus read and write external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.checkPermission(activity, new PermissionCheckEvent() {
                    @Override
                    public void permissionSuccess() {
                        granted.run();
                    }

                    @Override
                    public void permissionFailed() {
                        // When permission is refused, granted is not run and only this toast
                        // appears.
                        ToastUtils.normalToast(activity, "需要相机和相册权限，请在系统设置中开启");
                    }
                }, permissions);
            }
        });
    }

    /**
     * 聊天列表：send_type 1 为自己发出（右侧），其余为对方（左侧）
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

        @Override
        public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false);
            return new ChatHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatHolder holder, int position) {
            ChatNewMessageBean bean = datas.get(position);
            // Both bubbles get their visibility set on every bind because holders are recycled;
            // only the bubble for this sender stays visible and gets the text.
            boolean isMine = bean.getSend_type() == 1;
            holder.leftMsg.setVisibility(isMine ? View.GONE : View.VISIBLE);
            holder.rightMsg.setVisibility(isMine ? View.VISIBLE : View.GONE);
            (isMine ? holder.rightMsg : holder.leftMsg).setText(bean.getMsg());
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class ChatHolder extends RecyclerView.ViewHolder {
            TextView leftMsg, rightMsg;

            ChatHolder(View view) {
                super(view);
                leftMsg = view.findViewById(R.id.leftMsg);
                rightMsg = view.findViewById(R.id.rightMsg);
            }
        }
    }
}
