/*
 * Robolectric tests that drive the main screen and the screens it opens against the stub server
 * that AppHost holds. Each test starts through main(), which stores a login, builds the login
 * activity, follows it to MainActivity, then waits until every tab's content and the version check
 * have arrived. Navigation is checked by taking the next started intent of a given activity class
 * with started() and building that activity from it, so each screen runs with the extras the app
 * really sent. Tests that change server data (swap, setVersionCode, breakCall) undo the change in
 * a finally block. The remaining helpers find views by type or text, fake finger drags, and read
 * the news fragment's page counter by reflection.
 */
package com.syvotec.huoqing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.syvotec.huoqing.ChatUIGroup.activity.ChatActivity;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.activity.ASettingActivity;
import com.syvotec.huoqing.activity.AboutActivity;
import com.syvotec.huoqing.activity.AboutMoreActivity;
import com.syvotec.huoqing.activity.CustomerServiceMsgListActivity;
import com.syvotec.huoqing.activity.DetailedActivity;
import com.syvotec.huoqing.activity.HomeItemMoreActivity;
import com.syvotec.huoqing.activity.NewsMoreActivity;
import com.syvotec.huoqing.activity.OpinionActivity;
import com.syvotec.huoqing.activity.SettingActivity;
import com.syvotec.huoqing.adapter.HomePageAdapter;
import com.scanz.scanz.zbar.ScanzCaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its tabs (home, articles, app centre, news, mine), about and feedback, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainContentTest {

    /**
     * Runs before every test, so each test begins from AppHost.freshServer set up for this class.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.freshServer(MainContentTest.class);
    }

    /**
     * Prefix of every URL extra the tests expect in WebActivity intents; a path is appended, for
     * example HOST + "page/shop".
     */
    private static final String HOST = AppHost.TOKEN_URL;

    @Test
    public void mainTabsSwitchBackTwiceExitsAndNewerVersionShowsUpdateDialog() throws Exception {
        MainActivity main = main();
        // The dialog appears with the default server version code of 2;
        // versionNotNewerShowsNoDialog sets it to 1 and sees no dialog.
        AppHost.waitFor("the update dialog", () -> AppHost.showingDialog() != null);
        Dialog update = AppHost.showingDialog();
        assertEquals(Arrays.asList("发现新版本", "V 1.1.0", "更新内容：", "1. 新增客服聊天\n2. 修复已知问题", "立即更新", "以后再说"),
                AppHost.texts(update.getWindow().getDecorView()));
        // The close button must dismiss the dialog, or it would still be showing for the tab and
        // Back checks below.
        update.findViewById(R.id.btn_update_close).performClick();
        assertFalse(update.isShowing());

        // Three parallel arrays indexed by page: the tab view, its selected icon and its
        // unselected icon.
        int[] tabs = {R.id.home, R.id.center, R.id.news, R.id.mine};
        int[] on = {R.mipmap.lhome, R.mipmap.lcenter, R.mipmap.lnews, R.mipmap.lmine};
        int[] off = {R.mipmap.home, R.mipmap.center, R.mipmap.news, R.mipmap.mine};
        // The order 3, 1, 2, 0 reaches every tab from a different one and ends on home; after each
        // click only that tab may show its selected icon.
        for (int page : new int[]{3, 1, 2, 0}) {
            main.findViewById(tabs[page]).performClick();
            assertEquals(page, MainActivity.mViewPager.getCurrentItem());
            for (int k = 0; k < 4; k++) {
                // Each tab is a group whose first child is its icon.
                ImageView icon = (ImageView) ((ViewGroup) main.findViewById(tabs[k])).getChildAt(0);
                assertEquals(k == page ? on[k] : off[k], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }

        // The same Back event is sent twice: the first only shows the press-again toast, and the
        // activity is not finishing yet.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second Back calls System.exit(0); this manager turns the exit into a SecurityException
        // so the test JVM survives, and its empty checkPermission lets every other check through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            fail("the second Back ends the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed even when the assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(null);
        }
        // The exit ran after the call that finishes the activity, so the activity is already
        // finishing by the time the exception arrives.
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionNotNewerShowsNoDialog() throws Exception {
        // Version code 1 is not newer than the app, so the check posts the sticky "noUpdate" event
        // instead of opening a dialog.
        AppHost.server().setVersionCode(1);
        try {
            main();
            assertEquals("noUpdate", EventBus.getDefault().getStickyEvent(String.class));
            Dialog d = AppHost.showingDialog();
            // If a dialog did show, its texts become the failure message, which tells which dialog
            // it was.
            assertNull(d == null ? null : AppHost.texts(d.getWindow().getDecorView()).toString(), d);
        } finally {
            AppHost.server().setVersionCode(2);
        }
    }

    @Test
    public void homeBannerNavCategoriesPullToRefreshLoadMoreAndButtons() throws Exception {
        MainActivity main = main();
        View banner = main.findViewById(R.id.Banner);
        // The server sends three banner items.
        assertEquals(3, ((com.youth.banner.Banner) banner).getRealCount());
        AppHost.waitFor("a banner image", () -> hasImage(banner));
        // each picture opens its own path, not that of the picture bound last (taps 0.6 s apart: MainActivity drops double clicks)
        com.youth.banner.Banner pictures = (com.youth.banner.Banner) banner;
        // Starting at item 2 makes the later bind order differ from the click order, so a listener
        // bound to the wrong item would open the wrong path.
        pictures.setCurrentItem(2, false);
        for (String path : new String[]{"page/activity", "page/shop"}) {
            // Advancing 600 ms before each tap keeps it outside the window in which MainActivity
            // ignores a second click.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // Item 1 opens page/activity and item 2 opens page/shop.
            pictures.setCurrentItem(path.equals("page/shop") ? 2 : 1, false);
            ShadowLooper.idleMainLooper();
            ((RecyclerView) pictures.getViewPager2().getChildAt(0)).findViewHolderForAdapterPosition(pictures.getCurrentItem()).itemView.performClick();
            assertEquals(HOST + path, started(WebActivity.class).getStringExtra("url"));
        }
        assertEquals(Arrays.asList("商城", "订单", "会员", "敬请期待"), AppHost.texts(main.findViewById(R.id.homeRecyclerView)));
        assertEquals(Arrays.asList("推荐", "行业资讯", "使用帮助"), AppHost.texts(main.findViewById(R.id.HomeslidingTabLayout)));
        ViewPager pages = main.findViewById(R.id.HomeviewPager);
        // The recommended tab's list: 15 articles on page 1, and 17 once page 2 is added.
        RecyclerView recommended = articles(pages, 0);
        assertEquals(15, recommended.getAdapter().getItemCount());
        assertEquals("零售行业月报", AppHost.texts(articles(pages, 1)).get(0));
        // Tapping a category's tab must move the pager to that page, here index 2; the test then
        // returns to the first tab.
        click(main.findViewById(R.id.HomeslidingTabLayout), "使用帮助");
        assertEquals(2, pages.getCurrentItem());
        click(main.findViewById(R.id.HomeslidingTabLayout), "推荐");

        // pulling up at the end loads page 2 (17 articles in all), pulling down at the top loads page 1 again
        View spring = main.findViewById(R.id.springView), scroll = main.findViewById(R.id.scrollView);
        // Scrolling far past the end puts the content at its bottom, so the upward drag counts as
        // load-more rather than refresh.
        scroll.scrollTo(0, 100000);
        // A dy of -300 moves the finger 600 px up in total (see drag).
        drag(spring, -300);
        // While the request runs the spring view stays pulled, which shows that the pull was
        // taken.
        assertTrue(spring.getScrollY() != 0);
        AppHost.waitFor("page 2", () -> recommended.getAdapter().getItemCount() == 17);
        // After the new page arrives, 300 ms lets the spring view return to rest.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, spring.getScrollY());
        // Back at the top, a downward drag counts as refresh and reloads page 1, so the count
        // drops from 17 to 15.
        scroll.scrollTo(0, 0);
        drag(spring, 300);
        assertTrue(spring.getScrollY() != 0);
        AppHost.waitFor("page 1 again", () -> recommended.getAdapter().getItemCount() == 15);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, spring.getScrollY());

        // A navigation entry opens WebActivity with its path and its name as the page title.
        click(main.findViewById(R.id.homeRecyclerView), "商城");
        Intent web = started(WebActivity.class);
        assertEquals(HOST + "page/shop", web.getStringExtra("url"));
        assertEquals("商城", web.getStringExtra("WebViewName"));

        main.findViewById(R.id.toMsgBtn).performClick();
        // The message button switches the main pager to the news page, index 2.
        assertEquals(2, MainActivity.mViewPager.getCurrentItem());

        main.findViewById(R.id.scanBtn).performClick();
        Intent scan = started(ScanzCaptureActivity.class);
        // The scanner is built from the intent main sent; the URL is typed into its EditText
        // rather than scanned.
        Activity scanner = Robolectric.buildActivity(ScanzCaptureActivity.class, scan).setup().get();
        ((EditText) find(scanner.getWindow().getDecorView(), EditText.class)).setText(HOST + "page/activity");
        click(scanner.getWindow().getDecorView(), "确定");
        // Passing the original scan intent lets main match the result to its request; main then
        // opens the scanned URL.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(HOST + "page/activity", started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void homeShowsATabForEachOfMoreThanSixCategories() throws Exception {
        String[] names = {"推荐", "行业资讯", "使用帮助", "分类4", "分类5", "分类6", "分类7"};
        JsonArray seven = new JsonArray();
        // JsonParser.parseString is lenient, so unquoted keys and single quotes are accepted; the
        // ids run from 1 to 7.
        for (int i = 0; i < names.length; i++) seven.add(com.google.gson.JsonParser.parseString("{category_id:" + (i + 1) + ",name:'" + names[i] + "'}"));
        // swap returns the categories it replaced, so the finally block can put back the usual
        // three.
        JsonElement three = AppHost.server().swap("categories", seven);
        try {
            MainActivity main = main();
            assertEquals(Arrays.asList(names), AppHost.texts(main.findViewById(R.id.HomeslidingTabLayout)));
        } finally {
            AppHost.server().swap("categories", three);
        }
    }

    @Test
    public void articleShowsHtmlLikeAndCollectStickAndShareDialog() throws Exception {
        MainActivity main = main();
        // Opening an article from the recommended list must start HomeItemMoreActivity.
        click(articles(main.findViewById(R.id.HomeviewPager), 0), "货擎新一代卖货系统上线");
        Intent intent = started(HomeItemMoreActivity.class);
        Activity article = article(intent);
        assertEquals("货擎新一代卖货系统上线", AppHost.text(article, R.id.article_title));
        // Author and publish time are joined by two spaces.
        assertEquals("货擎新一代卖货系统  2024-05-20 09:00:00", AppHost.text(article, R.id.show_views));
        assertTrue(AppHost.text(article, R.id.article_content).contains("货擎新一代卖货系统今日上线。"));
        // the placeholder is twice as wide as high; the server's picture is square
        Spanned content = (Spanned) ((TextView) article.findViewById(R.id.article_content)).getText();
        // The first image span in the HTML content; it starts out as a placeholder drawable.
        ImageSpan image = content.getSpans(0, content.length(), ImageSpan.class)[0];
        // A square, non-empty bound means the server's picture has replaced the placeholder, which
        // is twice as wide as high.
        AppHost.waitFor("the article's picture", () -> {
            Rect r = image.getDrawable().getBounds();
            return r.width() > 0 && r.width() == r.height();
        });

        View like = article.findViewById(R.id.RxShineButtonlike), collect = article.findViewById(R.id.Favorites);
        assertEquals(R.mipmap.like_button, shadowOf(like.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.collect, shadowOf(collect.getBackground()).getCreatedFromResId());
        // Each tap switches the button's background at once, before the server answers.
        like.performClick();
        collect.performClick();
        assertEquals(R.mipmap.red_like, shadowOf(like.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.collect_select, shadowOf(collect.getBackground()).getCreatedFromResId());
        // Polls the server until article 1 is both liked and collected, so the reopened screen
        // reads the new state.
        waitForServer("true");
        // A second screen built from the same intent must show the saved state from the server.
        Activity again = article(intent);
        assertEquals(R.mipmap.red_like, shadowOf(again.findViewById(R.id.RxShineButtonlike).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.collect_select, shadowOf(again.findViewById(R.id.Favorites).getBackground()).getCreatedFromResId());
        again.findViewById(R.id.RxShineButtonlike).performClick();
        again.findViewById(R.id.Favorites).performClick();
        assertEquals(R.mipmap.like_button, shadowOf(again.findViewById(R.id.RxShineButtonlike).getBackground()).getCreatedFromResId());
        // Tapping both again must clear both flags on the server.
        waitForServer("false");

        // The share dialog is reopened for each of its three buttons, and each one must close it.
        for (int button : new int[]{R.id.wecaht, R.id.wecharfriend, R.id.claneBtn}) {
            again.findViewById(R.id.shareBtn).performClick();
            Dialog share = AppHost.showingDialog();
            assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "取消"), AppHost.texts(share.getWindow().getDecorView()));
            share.findViewById(button).performClick();
            assertFalse(share.isShowing());
        }

        // the article's detail does not come: there is nothing to share yet
        AppHost.server().breakCall("v1/Article/getArticleDetail", 500);
        try {
            Activity empty = Robolectric.buildActivity(HomeItemMoreActivity.class, intent).setup().get();
            empty.findViewById(R.id.shareBtn).performClick();
            assertNull(AppHost.showingDialog());
        } finally {
            AppHost.server().breakCall("v1/Article/getArticleDetail", 0);
        }
    }

    @Test
    public void centreListsGroupsAndItemOpensItsPage() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.center).performClick();
        View list = main.findViewById(R.id.centerRecyclerView);
        // Group headers and their items come back in server order.
        assertEquals(Arrays.asList("常用应用", "商品管理", "订单管理", "收款记录", "营销工具", "优惠券", "会员管理"), AppHost.texts(list));
        click(list, "优惠券");
        Intent web = started(WebActivity.class);
        assertEquals(HOST + "page/coupons", web.getStringExtra("url"));
        assertEquals("优惠券", web.getStringExtra("WebViewName"));
    }

    @Test
    public void newsListBadgeRowsRefreshAndLoadMore() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.news).performClick();
        // The news fragment's own view; its list rows are checked through it.
        View news = main.newsFragment.getView();
        RecyclerView list = news.findViewById(R.id.UserinforecyclerView);
        // Row texts in order: unread count, time of the latest message, message type, latest
        // message text.
        assertEquals(Arrays.asList("1", "2024-05-20 10:02:00", "客服消息", "在应用中心打开商品管理即可。"), AppHost.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("2", "2024-05-20 18:00:00", "系统通知", "今晚 23:00 起系统升级一小时"), AppHost.texts(list.getChildAt(1)));
        // The tab badge shows the single unread customer-service message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.msgPointView).getVisibility());
        assertEquals("1", AppHost.text(main, R.id.isreadText));
        // The empty view stays hidden while there are rows.
        assertEquals(View.GONE, news.findViewById(R.id.hasBody).getVisibility());

        // page 2 is empty: the page number steps back to 1
        drag(news.findViewById(R.id.refreshLayout), -300);
        // Load-more raises PageNum to 2 at once; because page 2 comes back empty it drops back to
        // 1 and the list keeps its 3 items.
        assertEquals(2, pageNum(main.newsFragment));
        AppHost.waitFor("the empty page 2", () -> pageNum(main.newsFragment) == 1);
        assertEquals(3, list.getAdapter().getItemCount());

        click(list.getChildAt(1), "系统通知");
        // A system notice opens in the article screen with the push's own text.
        Activity push = article(started(HomeItemMoreActivity.class));
        assertEquals("系统通知", AppHost.text(push, R.id.article_title));
        assertEquals("货擎新一代卖货系统  2024-05-20 18:00:00", AppHost.text(push, R.id.show_views));
        assertEquals("今晚 23:00 至 24:00 系统升级，期间暂停下单。", AppHost.text(push, R.id.article_content).trim());
        // The bottom bar is hidden for a push.
        assertEquals(View.GONE, push.findViewById(R.id.bottomGroup).getVisibility());

        // the push is read now: pulling down shows one unread system notice
        drag(news.findViewById(R.id.refreshLayout), 300);
        // After reading the push, a refresh shows the system-notice row with an unread count of 1.
        AppHost.waitFor("the refreshed list", () -> AppHost.texts(list.getChildAt(1)).get(0).equals("1"));

        click(list.getChildAt(0), "客服消息");
        // The customer-service row opens a list of conversations, which loads after the screen is
        // built.
        Activity service = Robolectric.buildActivity(CustomerServiceMsgListActivity.class, started(CustomerServiceMsgListActivity.class)).setup().get();
        RecyclerView chats = service.findViewById(R.id.listView);
        AppHost.waitFor("the conversations", () -> chats.getChildCount() == 2);
        assertEquals(Arrays.asList("1", "2024-05-20 10:02:00", "客服小货", "在应用中心打开商品管理即可。"), AppHost.texts(chats.getChildAt(0)));
        click(chats.getChildAt(1), "客服小擎");
        Intent chat = started(ChatActivity.class);
        // A conversation opens ChatActivity with the other side's id and name.
        assertEquals(102, chat.getIntExtra("intent_user_id", 0));
        assertEquals("客服小擎", chat.getStringExtra("intent_user_name"));

        // the server answers no list: pulling down or up ends, and load-more steps back to page 1
        View pull = news.findViewById(R.id.refreshLayout), rows = ((ViewGroup) pull).getChildAt(0);
        // With 200 the list call returns no list; both a refresh and a load-more must still end.
        AppHost.server().breakCall("v1/message_api_type/getList", 200);
        try {
            drag(pull, 300);
            assertTrue(rows.getTranslationY() != 0);
            AppHost.waitFor("the failed refresh to end", () -> rows.getTranslationY() == 0);
            drag(pull, -300);
            // A failed load-more must also step PageNum back to 1 and leave the 3 loaded items
            // alone.
            AppHost.waitFor("the failed load-more to end", () -> rows.getTranslationY() == 0 && pageNum(main.newsFragment) == 1);
            assertEquals(3, list.getAdapter().getItemCount());
        } finally {
            AppHost.server().breakCall("v1/message_api_type/getList", 0);
        }
    }

    @Test
    public void newsWithNothingShowsEmptyView() throws Exception {
        // With no message types the news list is empty and its empty view must show.
        JsonElement types = AppHost.server().swap("message_types", new JsonArray());
        try {
            // main(false), because the customer-service row cannot appear with no message types.
            MainActivity main = main(false);
            View empty = main.newsFragment.getView().findViewById(R.id.hasBody);
            AppHost.waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        } finally {
            AppHost.server().swap("message_types", types);
        }
    }

    @Test
    public void mineShowsUserAvatarViewerAndBasicSettings() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.mine).performClick();
        assertEquals("张三", AppHost.text(main, R.id.nickName));
        ImageView avatar = main.findViewById(R.id.avatarUrl);
        AppHost.waitFor("the avatar", () -> avatar.getDrawable() != null);
        // Tapping the avatar opens an ImageViewerPopupView inside main's decor view, and it loads
        // the picture.
        avatar.performClick();
        View viewer = find(main.getWindow().getDecorView(), ImageViewerPopupView.class);
        AppHost.waitFor("the viewer's image", () -> hasImage(viewer));

        main.findViewById(R.id.allsettingBtn).performClick();
        Activity settings = Robolectric.buildActivity(ASettingActivity.class, started(ASettingActivity.class)).setup().get();
        View list = settings.findViewById(R.id.RecyclerView);
        // The settings rows load after the screen is built, so the test waits for them.
        AppHost.waitFor("the basic settings", () -> AppHost.texts(list).equals(Arrays.asList("店铺信息", "收款设置", "打印设置")));
        click(list, "收款设置");
        Intent web = started(WebActivity.class);
        assertEquals(HOST + "page/payment", web.getStringExtra("url"));
        assertEquals("收款设置", web.getStringExtra("WebViewName"));
    }

    @Test
    public void toastFromAWorkerThreadShowsAndLetsTheThreadGoOn() throws Exception {
        MainActivity main = main();
        // showToastSync runs on a thread that is not the main looper's.
        Thread worker = new Thread(() -> main.newsFragment.showToastSync("已保存"));
        worker.start();
        AppHost.waitFor("the toast", () -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper 2 s runs whatever the toast scheduled there, after which the
        // worker must finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A bounded join keeps a blocked worker from hanging the test; the assertion after it then
        // fails instead.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aboutShowsVersionAboutUsAndChecksForUpdate() throws Exception {
        MainActivity main = main();
        // The startup update dialog is dismissed so that showingDialog below sees only the one
        // opened from the about screen.
        AppHost.showingDialog().dismiss();
        Activity about = fromSettings(main, R.id.aboutBtn, AboutActivity.class);
        assertEquals("当前版本：1.0.0", AppHost.text(about, R.id.currentVersionTV));
        about.findViewById(R.id.aboutBtn).performClick();
        Activity more = Robolectric.buildActivity(AboutMoreActivity.class, started(AboutMoreActivity.class)).setup().get();
        assertEquals("关于我们", AppHost.text(more, R.id.ViewText));
        assertEquals("货擎：新一代卖货系统，帮商家开店、卖货、收款。", AppHost.text(more, R.id.content).trim());

        about.findViewById(R.id.Update).performClick();
        AppHost.waitFor("the update dialog", () -> AppHost.showingDialog() != null);
        assertEquals("V 1.1.0", ((TextView) AppHost.showingDialog().findViewById(R.id.tv_update_version)).getText().toString());
        AppHost.showingDialog().dismiss();
        // With version code 1 the check shows an up-to-date notice in the about window and opens
        // no dialog.
        AppHost.server().setVersionCode(1);
        try {
            about.findViewById(R.id.Update).performClick();
            AppHost.waitFor("the up-to-date notice", () -> AppHost.texts(about.getWindow().getDecorView()).contains("已经是最新版本！"));
            assertNull(AppHost.showingDialog());
        } finally {
            AppHost.server().setVersionCode(2);
        }
    }

    @Test
    public void feedbackSendsTextAndEmptyTextShowsServerError() throws Exception {
        Activity opinion = fromSettings(main(), R.id.opinionBtn, OpinionActivity.class);
        View screen = opinion.getWindow().getDecorView();
        // Submitting empty text is refused by the server, and its message is shown on the screen.
        opinion.findViewById(R.id.submit).performClick();
        AppHost.waitFor("the server's error", () -> AppHost.texts(screen).contains("请输入反馈内容"));
        ((EditText) opinion.findViewById(R.id.message)).setText("希望增加打印功能");
        opinion.findViewById(R.id.submit).performClick();
        AppHost.waitFor("the server's thanks", () -> AppHost.texts(screen).contains("反馈成功，感谢您的建议"));
    }

    @Test
    public void newsMoreAndDetailedOpenByIntent() throws Exception {
        // Only the login is stored; these screens are built directly from intents without main.
        AppHost.login("13800000001", "123456");
        // Message 999 does not exist on the server.
        Activity missing = Robolectric.buildActivity(NewsMoreActivity.class, new Intent().putExtra("message_id", "999")).setup().get();
        Activity more = Robolectric.buildActivity(NewsMoreActivity.class, new Intent().putExtra("message_id", "3")).setup().get();
        AppHost.waitFor("the message", () -> AppHost.text(more, R.id.title).equals("您有一笔新订单"));
        // no such message: the server's error has no data, and the page stays blank
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("", AppHost.text(missing, R.id.title));
        assertEquals("订单 20240519001 待发货", AppHost.text(more, R.id.desc));
        assertEquals("2024-05-19 12:30:00", AppHost.text(more, R.id.create_time));
        AppHost.waitFor("the message's picture", () -> hasImage(more.findViewById(R.id.file_path)));
        // DetailedActivity built with no extras must not finish itself.
        assertFalse(Robolectric.buildActivity(DetailedActivity.class).setup().get().isFinishing());
    }

    // ---- helpers ----

    /** A logged-in start: the login page finds the stored login and opens the main screen, whose pages load. */
    private static MainActivity main() throws Exception {
        // Waits for the customer-service news row as part of the loaded content.
        return main(true);
    }

    /**
     * news tells whether a customer-service row is expected; without one the wanted list waits for
     * another text instead.
     */
    private static MainActivity main(boolean news) throws Exception {
        // Clearing the sticky String first means the wait at the end sees this start's version
        // check, not an earlier one.
        EventBus.getDefault().removeStickyEvent(String.class);
        AppHost.login("13800000001", "123456");
        Activity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // follow returns the activity that the login screen starts, here MainActivity.
        MainActivity main = (MainActivity) AppHost.follow(login, Duration.ZERO);
        List<String> wanted = Arrays.asList("商城", "推荐", "货擎新一代卖货系统上线", "常用应用", "张三", news ? "客服消息" : "我的");
        AppHost.waitFor("the pages' content", () -> AppHost.texts(main.getWindow().getDecorView()).containsAll(wanted));
        AppHost.waitFor("the version check", () -> EventBus.getDefault().getStickyEvent(String.class) != null);
        return main;
    }

    /** Mine → settings → the given row's screen. */
    private static Activity fromSettings(MainActivity main, int row, Class<? extends Activity> type) throws Exception {
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.settingBtn).performClick();
        // The settings screen is built from the intent that the mine page started.
        Activity setting = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        setting.findViewById(row).performClick();
        // The row's screen is built from the intent started by that row, so it gets the row's
        // extras.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    private static Activity article(Intent intent) throws Exception {
        Activity article = Robolectric.buildActivity(HomeItemMoreActivity.class, intent).setup().get();
        // An article counts as loaded once its content text is non-empty.
        AppHost.waitFor("the article", () -> AppHost.text(article, R.id.article_content).length() > 0);
        return article;
    }

    /** The next started activity of this type (others started meanwhile are passed over). */
    private static Intent started(Class<?> type) throws InterruptedException {
        // A one-element array, because the polling lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        AppHost.waitFor(type.getSimpleName(), () -> {
            // Started intents are drained in order until one targets this class; every earlier
            // intent is dropped and cannot be found by a later call.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Until the server holds article 1 as liked and collected (or neither). */
    private static void waitForServer(String state) throws InterruptedException {
        AppHost.waitFor("the server's like and collection", () -> {
            try {
                // Reads article 1 straight from the server with the stored login token and
                // AppHost.KEY.
                String data = AppHost.call("v1/Article/getArticleDetail", "token", AppHost.storage().getString("login_token", ""),
                        "token_key", AppHost.KEY, "article_id", "1").getJSONObject("data").toString();
                // Both flags must equal the wanted state; with "true" the text must hold
                // "is_give":true and "is_collection":true.
                return data.contains("\"is_give\":" + state) && data.contains("\"is_collection\":" + state);
            } catch (Exception e) {
                // Any call failure fails the test at once instead of waiting out the timeout.
                throw new AssertionError(e);
            }
        });
    }

    private static RecyclerView articles(ViewPager pages, int page) {
        // The page's fragment comes from HomePageAdapter, and its view must already exist to find
        // the list.
        return ((HomePageAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.homeViewRecyclerView);
    }


    /** Clicks the nearest view with a click listener holding the text. */
    private static void click(View root, String text) {
        // Finds the first TextView whose whole text equals the given text.
        View view = find(root, TextView.class, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View root, Class<?> type) {
        return find(root, type, null);
    }

    private static View find(View view, Class<?> type, String text) {
        // Searches depth first, checking a view before its children, and returns the first match;
        // when text is given, type must be TextView or a subclass.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean hasImage(View view) {
        // True if the view or any view below it is an ImageView that has a drawable.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasImage(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** A finger put down in the middle of the view and moved by dy (down is positive), then lifted. */
    private static void drag(View view, float dy) {
        // All events share one down time; each move comes 10 ms after the last, and the lift comes
        // at 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Step n puts the finger at y + dy·n/5, so after 10 steps it is 2·dy away; a dy of 300
            // ends 600 px lower.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 2 * dy, 0));
    }

    private static int pageNum(Object fragment) {
        try {
            // PageNum is read from the fragment's own class; a field declared in a superclass
            // would not be found.
            Field f = fragment.getClass().getDeclaredField("PageNum");
            f.setAccessible(true);
            return f.getInt(fragment);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test.
            throw new AssertionError(e);
        }
    }
}
