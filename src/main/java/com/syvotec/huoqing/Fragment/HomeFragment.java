/*
 * Builds the home screen: a nav grid and banner from the index request, and a tab bar with one
 * HomeView page per category from the category request. Pull to refresh and load more are passed
 * to the current page as EventBus strings carrying its category id, and finish strings received in
 * onEvent stop the SpringView. Once laid out, the tab bar's screen position minus 200 px becomes
 * the threshold sY. Scrolling past it moves the tab bar into the top container so it stays pinned,
 * and scrollMap keeps each page's scroll offset so switching tabs restores it.
 */
package com.syvotec.huoqing.Fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.google.gson.Gson;
import com.syvotec.huoqing.Helper.LocalStorageHelper;
import com.syvotec.huoqing.Helper.LoginHelper;
import com.syvotec.huoqing.MainActivity;
import com.syvotec.huoqing.NetRequestGroup.Encryption.HttpAuthToken;
import com.syvotec.huoqing.NetRequestGroup.NetRequest;
import com.syvotec.huoqing.NetRequestGroup.NetworkTools;
import com.syvotec.huoqing.NetRequestGroup.RequestInterface;
import com.syvotec.huoqing.R;
import com.syvotec.huoqing.Utils.TestView;
import com.syvotec.huoqing.WebView.WebActivity;
import com.syvotec.huoqing.activity.BaseActivity;
import com.syvotec.huoqing.adapter.HomeNavAdapter;
import com.syvotec.huoqing.adapter.HomePageAdapter;
import com.syvotec.huoqing.bean.HomeBean;
import com.syvotec.huoqing.bean.HomeCategory;
import com.syvotec.huoqing.tools.AutofitViewPager;
import com.syvotec.huoqing.tools.InterceptScrollView;
import com.syvotec.huoqing.tools.StatusController;
import com.syvotec.huoqing.view.HomeView;
import com.syvotec.huoqing.weidget.DefaultFooter;
import com.syvotec.huoqing.weidget.DefaultHeader;
import com.syvotec.huoqing.weidget.SpringView;
import com.tamsiree.rxkit.RxImageTool;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    private HomeNavAdapter homeNavAdapter;

    private SlidingScaleTabLayout slidingTabLayout;//不要import错包了
    private AutofitViewPager viewPager;
    private LinearLayout mStatusView, container_top, view_place;
    private View tabview;
    /**
     * Placeholder titles; the category response replaces the array with one name per category.
     */
    private String mTitles[] = new String[]{"推荐", "全部商家", "全部商家", "全部商家", "全部商家", "全部商家"};
    /**
     * Only its length is read, to seed scrollMap with keys 0 to 5.
     */
    private String mtype[] = new String[]{"0", "1", "2", "3", "4", "5"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private InterceptScrollView scrollView;
    /**
     * Maps a page index to the outer scroll view's saved offset; seeded with sY and read when a
     * page is selected while the tab bar is pinned.
     */
    private ArrayMap<Integer, Integer> scrollMap = new ArrayMap<>();
    /**
     * currentTab is the page before a drag, currentScrollY the latest scroll offset, sY the
     * pinning threshold in px, and RxY the same threshold in dp.
     */
    private int currentTab = 0, currentScrollY = 0, sX = 0, sY = 0, RxY = 0;
    private SpringView springView;
    /**
     * True while the tab bar sits in container_top.
     */
    private boolean isTabLayoutSuspend;
    private SwipeRecyclerView homeRecyclerView;
    private List<HomeCategory.DataBean> dataBeans = new ArrayList<>();
    private List<HomeBean.DataBean.NavBean> navBeans = new ArrayList<>();

    private Banner Banner;
    private Dialog buttonDialogUtils;
    private HomeBean homeBean;
    /**
     * Shared across banner taps; each tap overwrites its url and title keys before launching.
     */
    private Bundle bundle = new Bundle();


    @Override
    protected int initLayout() {
        return R.layout.homefragment;
    }

    @Override
    protected void initView() {

        StatusController.setStatusHeight(getActivity(), mRootView.findViewById(R.id.top_info), true);

        springView = mRootView.findViewById(R.id.springView);
        viewPager = mRootView.findViewById(R.id.HomeviewPager);
        slidingTabLayout = mRootView.findViewById(R.id.HomeslidingTabLayout);
        homeRecyclerView = mRootView.findViewById(R.id.homeRecyclerView);

        scrollView = mRootView.findViewById(R.id.scrollView);
        container_top = mRootView.findViewById(R.id.container_top);
        view_place = mRootView.findViewById(R.id.view_place);
        tabview = mRootView.findViewById(R.id.tabview);
        Banner = mRootView.findViewById(R.id.Banner);

        mStatusView = mRootView.findViewById(R.id.status);

        mRootView.findViewById(R.id.toMsgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { MainActivity.changePage(2);}
        });
        mRootView.findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  MainActivity.startScan(getActivity()); }
        });

    }

    @Override
    protected void initData() {

        // Layout manager built with 4 and VERTICAL, with its own scrolling turned off, so the nav
        // grid moves only with the outer scroll view.
        TestView layoutManager = new TestView(4, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setScrollEnabled(false);
        homeRecyclerView.setLayoutManager(layoutManager);
        // The adapter holds navBeans, which getIndex later fills in place.
        homeNavAdapter = new HomeNavAdapter(getActivity(),navBeans);
        homeRecyclerView.setAdapter(homeNavAdapter);


        // Both requests start before the listeners below are set; their results are applied on the
        // UI thread through runOnUiThread.
        getIndex();

        getArticleCategoryList();

        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Returns when there are no categories yet or the pager index is beyond the list,
                // since dataBeans is indexed by the pager's current item.
                if (dataBeans.isEmpty() || dataBeans.size() <= viewPager.getCurrentItem()) {
                    return;
                }
                // For category id 12 this posts "RefreshHome12".
                EventBus.getDefault().post("RefreshHome" + dataBeans.get(viewPager.getCurrentItem()).getCategory_id());
            }

            @Override
            public void onLoadmore() {
                if (dataBeans.isEmpty() || dataBeans.size() <= viewPager.getCurrentItem()) {
                    return;
                }
                // Same guard; the prefix is spelled LoadmorehHome exactly as listeners must match
                // it, e.g. "LoadmorehHome12".
                EventBus.getDefault().post("LoadmorehHome" + dataBeans.get(viewPager.getCurrentItem()).getCategory_id());
            }
        });

        springView.setHeader(new DefaultHeader(getContext()));
        springView.setFooter(new DefaultFooter(getContext()));


        scrollView.setScrollChangedListener(new InterceptScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Every scroll stores the offset so a page switch can save it into scrollMap.
                currentScrollY = t;

                // The parent checks make each move happen once per crossing. At t equal to or
                // above sY the tab bar leaves view_place for container_top on a white background,
                // and tabview becomes INVISIBLE, so it still keeps its space.
                if (t >= sY && slidingTabLayout.getParent() == view_place) {
                    view_place.removeView(slidingTabLayout);
                    slidingTabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    container_top.addView(slidingTabLayout);
                    tabview.setVisibility(View.INVISIBLE);
                    isTabLayoutSuspend = true;

                } else if (t < sY && slidingTabLayout.getParent() == container_top) {
                    // Below sY the tab bar goes back as view_place's first child on its grey
                    // background, and tabview becomes GONE, giving up its space.
                    container_top.removeView(slidingTabLayout);
                    view_place.addView(slidingTabLayout, 0);
                    slidingTabLayout.setBackgroundColor(Color.parseColor("#F4F5F6"));
                    tabview.setVisibility(View.GONE);
                    isTabLayoutSuspend = false;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (isTabLayoutSuspend) {
                    // When pinned, a saved offset that is nonzero and at least sY is restored,
                    // e.g. 1500 with sY at 700. Otherwise the view scrolls to sY, so the tab bar
                    // stays pinned at the top of the new page.
                    if (scrollMap.get(position) != 0 && scrollMap.get(position) >= sY) {
                        scrollView.scrollTo(0, scrollMap.get(position));
                    } else {
                        scrollView.scrollTo(0, sY);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The page is recorded when the drag starts, and its scroll is saved when the pager
                // settles on another page.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    currentTab = viewPager.getCurrentItem();
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (currentTab != viewPager.getCurrentItem()) {
                        // An offset is saved only past 555 dp converted to pixels, 1665 px at
                        // density 3; smaller offsets leave the old entry, which is seeded as sY.
                        if (currentScrollY > RxImageTool.dip2px(getContext(), 555)) {
                            scrollMap.put(currentTab, currentScrollY);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // post waits until the tab bar is laid out, so its screen position is real.
        slidingTabLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                slidingTabLayout.getLocationOnScreen(location);
                sX = location[0];
                // The threshold sits 200 px above the tab bar's top, e.g. a top at 900 px gives sY
                // 700.
                sY = location[1] - 200;
                RxY = RxImageTool.px2dip(sY);
                for (int i = 0; i < mtype.length; i++) {
                    // Seeds all six pages with sY, so onPageSelected has an entry for indices 0 to
                    // 5 before any page is saved.
                    scrollMap.put(i, sY);
                }
            }
        });
    }


    @Override
    public void onEvent(final Object event) {
        // @Subscribe delivers on the posting thread by default, so the handling is moved to the
        // activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event instanceof String) {
                    // The refresh finish and the load-more finish both just stop the SpringView
                    // animation.
                    if (event.equals("HomeViewRefreshFinish")) {
                        if (springView != null) {
                            springView.onFinishFreshAndLoad();
                        }
                    }
                    if (event.equals("HomeViewLoadMoreFinish")) {
                        if (springView != null) {
                            springView.onFinishFreshAndLoad();
                        }
                    }
                    // noNEt, matched with this exact spelling, shows the status view.
                    if (event.equals("noNEt")) {
                        mStatusView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /******************* 接口获取 *********************/

    //获取首页分类
    private void getArticleCategoryList() {

        // The token is empty when none is stored; it is sent as token_key and token.
        String token =  LocalStorageHelper.getStorage(getContext()).getString("login_token","");
        String login_token_key = LoginHelper.GetLoginKey();

        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList", new String[]{
                HttpAuthToken.getStringArg("token_key", login_token_key),
                HttpAuthToken.getStringArg("token", token),
        }, new RequestInterface() {

            //请求成功
            public void success(int statusCode, final InputStream inputStream) {
                JSONObject result_json = NetworkTools.streamToJson(inputStream);
                String result_text = result_json.toString();

                Log.i(getTag(), "获取首页分类成功-----"+result_text);

                Gson gson = new Gson();
                final HomeCategory homeCategory = gson.fromJson(result_text, HomeCategory.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty or missing category list leaves the pager without an adapter.
                        if (homeCategory.getData() != null && homeCategory.getData().size() > 0) {
                            // Appended on the UI thread. dataBeans order matches page order, and
                            // refresh indexes it by the pager's current item.
                            dataBeans.addAll(homeCategory.getData());
                            // one title for each category the server sends
                            mTitles = new String[homeCategory.getData().size()];
                            for (int i = 0; i < homeCategory.getData().size(); i++) {
                                mTitles[i] = homeCategory.getData().get(i).getName();
                                // Each page is a HomeView for the category id as a string, in the
                                // same order as the titles.
                                mFragments.add(HomeView.newInstance(String.valueOf(homeCategory.getData().get(i).getCategory_id())));
                            }
                            // The limit equals the page count, so every category page stays
                            // created while off screen.
                            viewPager.setOffscreenPageLimit(mFragments.size());
                            // Uses the activity's fragment manager rather than this fragment's
                            // child manager.
                            HomePageAdapter adapter = new HomePageAdapter(getActivity().getSupportFragmentManager(), mTitles, mFragments);
                            viewPager.setAdapter(adapter);
                            slidingTabLayout.setViewPager(viewPager);
                        }
                    }
                });
            }

            //请求失败
            @Override
            public void failed(int statusCode) {

            }
        });
    }


    private void getIndex() {

        String token =  LocalStorageHelper.getStorage(getContext()).getString("login_token","");
        String login_token_key = LoginHelper.GetLoginKey();

        // Same token pair as the category request, sent in the opposite order.
        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Index/getIndex", new String[]{
                HttpAuthToken.getStringArg("token", token),
                HttpAuthToken.getStringArg("token_key", login_token_key),
        }, new RequestInterface() {

            //请求成功
            public void success(int statusCode, final InputStream inputStream) {
                JSONObject result_json = NetworkTools.streamToJson(inputStream);
                String result_text = result_json.toString();

                Log.i(getTag(), "获取首页index-----"+result_text);

                Gson gson = new Gson();
                // Kept in a field because the banner adapter reads the swiper list from it at bind
                // time.
                homeBean = gson.fromJson(result_text, HomeBean.class);
                // Appended on the UI thread to the same list the adapter already holds, so each
                // call adds the nav items again.
                final List<HomeBean.DataBean.NavBean> nav = homeBean.getData().getNav();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (nav != null) navBeans.addAll(nav);
                        if (navBeans != null && navBeans.size() > 0) {
                            homeNavAdapter.setDatas(navBeans);
                            homeNavAdapter.notifyDataSetChanged();
                        }




                        // Built over the swiper list; each successful getIndex sets a new adapter
                        // on the banner.
                        BannerImageAdapter bannerImageAdapter =new BannerImageAdapter<HomeBean.DataBean.SwiperBean>(homeBean.getData().getSwiper()) {
                            @Override
                            public void onBindView(BannerImageHolder holder, final HomeBean.DataBean.SwiperBean data, int position, int size) {
                                // Reads the item by position from homeBean instead of from the
                                // data argument; both come from the same swiper list.
                                HomeBean.DataBean.SwiperBean swiperBean = homeBean.getData().getSwiper().get(position);
                                Log.i(getTag(), "asdas"+swiperBean.getFile_path());
                                Glide.with(holder.itemView)
                                        .load(swiperBean.getFile_path())
                                        .into(holder.imageView);
                                // The listener gets the tapped item, so each picture opens its own path.
                                Banner.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(Object data, int position) {
                                        // Each tap checks the login state before opening the
                                        // tapped item's path.
                                        isLogin(((HomeBean.DataBean.SwiperBean) data).getPath());
                                    }
                                });

                            }
                        };

                        //设置banner样式（显示圆形指示器）
                        //设置指示器（默认的显示）
                        Banner.setAdapter(bannerImageAdapter)
                                .addBannerLifecycleObserver(getActivity())
                                .setIndicator(new CircleIndicator(getContext()));
                    }
        });
      }


            //请求失败
            @Override
            public void failed(int statusCode) {

            }
        });
    }


    /**
     * Checks the session before following a banner path. It posts the token pair to the category
     * list endpoint and reads only the code field of the reply. Code 2 logs out to the login page.
     * Any other code opens a path that starts with http in WebActivity, with the url and a fixed
     * title in the shared bundle, and ignores other paths.
     */
    private void isLogin(String Path) {

        String token =  LocalStorageHelper.getStorage(getContext()).getString("login_token","");
        String login_token_key = LoginHelper.GetLoginKey();

        NetRequest.encryptionRequest(LocalStorageHelper.getTokenUrl() + "v1/Article/getArticleCategoryList", new String[]{
                HttpAuthToken.getStringArg("token_key", login_token_key),
                HttpAuthToken.getStringArg("token", token),
        }, new RequestInterface() {

            //请求成功
            public void success(int statusCode, final InputStream inputStream) {
                final JSONObject result_json = NetworkTools.streamToJson(inputStream);
                String result_text = result_json.toString();
                Log.i(getTag(), "获取登录状态成功"+result_text);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Re-parses the reply text; getString also turns a numeric code into
                            // text, so 2 and "2" both match below.
                            JSONObject resultObject = new  JSONObject(String.valueOf(result_json));
                            String code = resultObject.getString("code");

                            if (code.equals("2")){
                                MainActivity.logoutToLoginPage((BaseActivity) getActivity());
                            }else {
                                //路径判断
                                if (Path.startsWith("http")) {
                                    bundle.putString("url", Path);
                                    bundle.putString("WebViewName", "详情");

                                    navigateToWithBundle(WebActivity.class, bundle);
                                }
                            }

                        }catch (Exception e){
                            // A missing code field or bad JSON lands here and only prints the
                            // trace, so no page opens.
                            e.printStackTrace();
                        }

                    }
                });

            }

            //请求失败
            @Override
            public void failed(int statusCode) {


            }
        });
    }




}
