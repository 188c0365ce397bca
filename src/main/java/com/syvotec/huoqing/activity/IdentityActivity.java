/*
 * Lists the accounts saved on this device, and lets the user switch to one, delete one, or start
 * adding a new one. The list is built from two stored lists, phones and token keys, which are
 * paired by index. Both the adapter and the Handler work on the shared datas list. Switching or
 * adding closes the page with RESULT_CANCELED plus extras, and the caller tells these cases apart
 * by those extras. Deleting removes the same index from both stored lists and rewrites them, so
 * the pairs stay aligned.
 */
package com.syvotec.huoqing.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.LoginSettingActivity;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.adapter.IdentityAdapter;
import com.syvotec.huoqing.bean.IdentityBean;
import com.syvotec.huoqing.dialog.ChooseDialog;
import com.syvotec.huoqing.tools.StatusController;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class IdentityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The value 1 under this key, together with the "IntentChangeAccount_phone" extra, is what
     * marks a switch or add result; the plain back path sets no extras.
     */
    public static final String Intent_result_needFinish = "result_needFinish";   // 返回值代表是否结束页面的 key
    private IdentityAdapter identityAdapter;

    private LinearLayoutManager linearLayoutManager;
    private SwipeRecyclerView identityRecyclerView;
    private ImageButton asbackBtn;

    private Button addUser;                 // 添加账号按钮

    /**
     * phoneList and tokenList are parallel: index i of one belongs to index i of the other, and
     * deletion relies on that.
     */
    private List<String> phoneList;
    private List<String> tokenList;

    private final int flag_listDataComplete = 0;
    private final int flag_listDataComplete_NoData = 1;
    private TextView shadowTv;

    public List<IdentityBean.DataBean> datas = new ArrayList<>();

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. So each
     * list refresh and each change to the empty-text view runs there, whichever code sends the
     * message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The empty-list case only shows the placeholder text; the adapter is not
                // notified.
                case flag_listDataComplete_NoData:
                    shadowTv.setVisibility(View.VISIBLE);
                    break;
                case flag_listDataComplete:
                    shadowTv.setVisibility(View.GONE);
                    System.out.println("刷新啦");
                    identityAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.identity_activity;
    }

    @Override
    protected void initView() {
        StatusController.changeStatusTextColor(this, true);
        StatusController.setStatusBarColor(this, R.color.white);

        asbackBtn = findViewById(R.id.asbackBtn);
        identityRecyclerView = findViewById(R.id.identityRecyclerView);

        addUser = findViewById(R.id.addUser);
        shadowTv = findViewById(R.id.shadowTv);
    }

    @Override
    protected void initData() {
        StatusController.setStatusBarColor(this, R.color.white);

        onClickId();

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        identityRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets the same datas instance, so later adds and removes on datas show up
        // once notifyDataSetChanged runs.
        identityAdapter = new IdentityAdapter(this, datas, onItemClickListener);

        // 设置换一个创建器
        identityRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 设置换一个菜单点击监听器
        identityRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);

        // 设置适配器
        identityRecyclerView.setAdapter(identityAdapter);

        // 拿到数据
        getListData();
    }

    @Override
    protected void initUp() {
        StatusController.translucentStatusBar(this);
    }

    private void onClickId() {
        asbackBtn.setOnClickListener(this);
        addUser.setOnClickListener(this);
    }

    /**
     * 从本地 sharedPreferences 中取出数据
     */
    private void getListData() {
        // 从本地数据中取手机表
        phoneList = LoginHelper.getLoggedInList(this, "login_userPhones");
        // Each phone is paired with the token key at the same index. For example, phones ["a","b"]
        // and keys ["k1","k2"] give the rows a/k1 and b/k2.
        tokenList = LoginHelper.getLoggedInList(this, "login_userTokenKeys");

        for (int i = 0; i < phoneList.size(); i++) {
            IdentityBean.DataBean account = new IdentityBean.DataBean();
            account.setUser_name(phoneList.get(i));
            // real_name holds the token key rather than a person's name; the switch dialog and the
            // key comparison in runChangeAccount both read it from here.
            account.setReal_name(tokenList.get(i));
            account.setIsPhone(true);
            datas.add(account);
        }
        // Nothing new is appended here; the call only picks which Handler message to send from the
        // current size.
        updateItem(false, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.asbackBtn:
                doFinish();
                break;
            case R.id.addUser:
                new ChooseDialog(this, "是否添加账号？", new ChooseDialog.ChooseDialogEvent() {
                    @Override
                    public void onSubmit() {
                        // An empty phone sends the caller to a fresh login instead of a known
                        // account.
                        changeAccount("", true);        // 重新登入
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
        }
    }

    /**
     * isWipe clears the rows first and a non-null list is appended. A size of 0 then shows the
     * empty text, and anything larger refreshes the list. For example, after the last row is
     * deleted, the size is 0 and flag 1 is sent.
     */
    private void updateItem(boolean isWipe, List<IdentityBean.DataBean> list) {
        if (isWipe) {
            datas.clear();
        }

        if (list != null) {
            datas.addAll(list);
        }

        if (datas.size() > 0) {
            mHandler.sendEmptyMessage(flag_listDataComplete);
        } else {
            mHandler.sendEmptyMessage(flag_listDataComplete_NoData);
        }
    }

    private IdentityAdapter.onItemClickListener onItemClickListener = new IdentityAdapter.onItemClickListener() {
        @Override
        public void onItemClick(final RecyclerView.ViewHolder itemView, int positon) {
            showChooseDialog(positon);
        }
    };

    /**
     * The dialog shows the row's token key. Confirming logs out first, and only the logout
     * callback continues into runChangeAccount.
     */
    public void showChooseDialog(final int position) {
        final IdentityBean.DataBean data = datas.get(position);
        new ChooseDialog(this, "是否切换账号？\n密钥：" + data.getReal_name(), new ChooseDialog.ChooseDialogEvent() {
            @Override
            public void onSubmit() {
                // 默认就是 phone
                LoginHelper.logoutNetAction(IdentityActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        runChangeAccount(data);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * The work is wrapped in runOnUiThread because it ends in finish() and may start another
     * screen. If the row's key differs from the current login key,
     * LoginSettingActivity.hasTokenKey is given the switch as a callback. If the key is the
     * current one, the switch happens at once.
     */
    private void runChangeAccount(final IdentityBean.DataBean data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!data.getReal_name().equals(LoginHelper.GetLoginKey())) {
                    LoginSettingActivity.hasTokenKey(IdentityActivity.this, data.getReal_name(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    changeAccount(data.getUser_name(), data.isPhone());
                                }
                            });
                } else {
                    changeAccount(data.getUser_name(), data.isPhone());
                }
            }
        });
    }

    /**
     * The result code is RESULT_CANCELED even on a switch, so callers must read the extras rather
     * than the result code.
     */
    private void changeAccount(String phone, boolean isPhone) {
        Intent backData = new Intent();
        backData.putExtra(Intent_result_needFinish, 1);
        backData.putExtra("IntentChangeAccount_phone", phone);
        setResult(RESULT_CANCELED, backData);
        finish();
    }

    /**
     * Both lists lose the same index, which keeps the phone/key pairing intact. Rows not marked as
     * phone accounts leave storage untouched.
     */
    private void deleteAccount(int position) {
        if (datas.get(position).isPhone()) {
            deleteAction(position, phoneList, "login_userPhones");
            deleteAction(position, tokenList, "login_userTokenKeys");
        }
    }

    /**
     * The remaining items are joined with "###" and overwrite the stored value. For example,
     * ["a","b","c"] with index 1 removed is stored as "a###c", and an empty list is stored as "".
     * apply() writes asynchronously.
     */
    private void deleteAction(int position, List<String> list, String storageKey) {
        list.remove(position);            // 删除此手机数据

        // 以 ### 拼接剩余数据
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                stringBuilder.append("###");      // 添加付加词
            }
            stringBuilder.append(list.get(i));
        }

        // 写入本地
        SharedPreferences.Editor editor = LocalStorageHelper.getStorage(this).edit();
        System.out.println("删除写入 : " + storageKey);
        editor.putString(storageKey, stringBuilder.toString());
        editor.apply();
    }

    // 删除事件
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            // Each row gets a single right-side delete item, dp_80 wide and as tall as the row.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_80);
            SwipeMenuItem deleteItem = new SwipeMenuItem(IdentityActivity.this).setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private OnItemMenuClickListener mMenuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(final SwipeMenuBridge menuBridge, final int position) {
            // The menu is closed before the dialog opens, so the row is already closed whichever
            // button the user picks.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection();   // 左侧还是右侧

            final int menuPosition = menuBridge.getPosition();

            System.out.println("删除 position ： " + position);
            System.out.println("删除 menuPosition ： " + menuPosition);

            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                new ChooseDialog(IdentityActivity.this, "确认删除该账号？", new ChooseDialog.ChooseDialogEvent() {
                    @Override
                    public void onSubmit() {
                        // deleteAccount must run before datas.remove, because it reads
                        // datas.get(position) to check isPhone. Reversing the two lines would act
                        // on the next row.
                        deleteAccount(position);
                        datas.remove(position);
                        identityAdapter.setDatas(datas);
                        identityAdapter.notifyDataSetChanged();
                        // shows the empty text once the last account is gone
                        updateItem(false, null);
                    }

                    @Override
                    public void onCancel() {
                        menuBridge.closeMenu();
                    }
                }).show();
            } else if (direction == SwipeRecyclerView.LEFT_DIRECTION) {
                Toast.makeText(IdentityActivity.this, "list第" + position + "; 左侧菜单第" + menuPosition, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key goes through doFinish too, so it yields the same extra-less
            // result as the on-screen back button, and returning true stops the default handling.
            case KeyEvent.KEYCODE_BACK:
                doFinish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void doFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // datas is shared with the adapter; after this it is null, so nothing may touch it once
        // the activity is destroyed.
        datas.clear();
        datas = null;
    }
}
