/*
 * Hosts three child pages (recommend, hot and attention) in a ViewPager and keeps a row of three
 * radio tabs in step with the current page in both directions. The first onCreateView starts the
 * XMPP client service, builds the views and wires the listeners; later calls reuse the cached
 * view. The post button opens a saved draft if there is one. Otherwise it shows a posting popup
 * through the handler, first fetching topic settings on a worker thread when none are cached under
 * "TopicSetting". The static POST_MSG_TYPE flag, when true at onResume, shows the topic hint and
 * fades it out over seven seconds. A timer message then hides the hint and clears the flag.
 */
package com.veldetor.yyl.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.PostWindow;
import com.veldetor.yyl.xmpp.XmppClientService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View view;
    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter adapter;
    private RadioGroup home_radio;
    private ImageView home_post_btn, home_classify_btn;
    private TextView home_search_btn, topic_hint;
    private RadioButton home_hot_tab, home_attention_tab, home_recommend_tab;
    /**
     * Tab buttons in page order: index 0 recommend, 1 hot, 2 attention. This matches the order
     * initData adds the fragments, so setCheck and the pager use the same positions.
     */
    private List<RadioButton> list = new ArrayList<RadioButton>();
    /**
     * Filled once by initData; the pager adapter reads this list directly for its count and items.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private MyHandler handler;
    /**
     * Message codes for MyHandler. POPU_DATA shows the post popup after a login check, and
     * GONE_HINT hides the topic hint.
     */
    private final int POPU_DATA = 1, GONE_HINT = 2;
    private PostWindow postWindow;
    private ACache aCache;
    /**
     * Static, so it is shared by every instance. In this class it is only read in onResume and set
     * to false, both there and when the hint hides.
     */
    public static Boolean POST_MSG_TYPE = false;
    private Context context;
    /**
     * Kept so a new fade can cancel one that is still running.
     */
    private AlphaAnimation mHideAnimation;
    private XmppClientService mXmppService;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is cached on the fragment, so setup runs only on the first call. Without this
        // guard the tab list and fragment list would be appended to again.
        if (view == null) {
            // The application context is used for the service, broadcasts and toasts, so none of
            // them depend on the hosting activity staying alive.
            context = getActivity().getApplicationContext();
            context.startService(new Intent(context, XmppClientService.class));

            handler = new MyHandler();
            aCache = ACache.get(getActivity());
            view = inflater.inflate(R.layout.home_activity, container, false);
            topic_hint = (TextView) view.findViewById(R.id.topic_hint);
            home_post_btn = (ImageView) view.findViewById(R.id.home_post_btn);
            home_classify_btn = (ImageView) view.findViewById(R.id.home_classify_btn);
            home_search_btn = (TextView) view.findViewById(R.id.home_search_btn);
            home_attention_tab = (RadioButton) view.findViewById(R.id.home_attention_tab);
            home_recommend_tab = (RadioButton) view.findViewById(R.id.home_recommend_tab);
            home_hot_tab = (RadioButton) view.findViewById(R.id.home_hot_tab);
            list.add(home_recommend_tab);
            list.add(home_hot_tab);
            list.add(home_attention_tab);

            fragmentManager = getChildFragmentManager();
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            adapter = new MyFragmentPagerAdapter(fragmentManager);
            // initData must run before setAdapter, so the adapter's getCount already sees the
            // three fragments.
            initData();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            // Marks the first tab to match current item 0; onPageSelected is not relied on for the
            // initial state.
            setCheck(0);

            // 当下标改变时，触发的事件
            viewPager.setOnPageChangeListener(this);
            home_radio = (RadioGroup) view.findViewById(R.id.home_radio);
            home_radio.setOnCheckedChangeListener(changeListener);
            home_post_btn.setOnClickListener(this);
            home_search_btn.setOnClickListener(this);
            topic_hint.setOnClickListener(this);
            home_classify_btn.setOnClickListener(this);
        }
        // A cached view may still be attached to the container from an earlier creation. Android
        // refuses to add a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Fades the view from opaque to transparent over duration milliseconds. Because fillAfter is
     * false, the view returns to opaque when the fade ends. A null view or a negative duration
     * returns at once. The hiding afterwards always targets topic_hint, whatever view is passed.
     */
    private void setHideAnimation(final View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        mHideAnimation.setFillAfter(false);
        view.startAnimation(mHideAnimation);
        // The Timer fires on its own thread, so the visibility change is posted to the handler,
        // which runs on the main thread. For example, with 7000 ms, GONE_HINT arrives about when
        // the fade ends.
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(GONE_HINT);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, duration);
    }

    /**
     * Created in onCreateView on the main thread, so handleMessage runs there. Both the settings
     * fetch thread and the hint timer post to it.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GONE_HINT:
                    topic_hint.setVisibility(View.GONE);
                    POST_MSG_TYPE = false;
                    break;
                case POPU_DATA:
                    //登录后可发布话题
                    UserInfo user = null;
                    try {
                        user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The popup needs both a stored user and cached topic settings. If either is
                    // missing, the login page opens with a toast instead.
                    if (user == null || aCache.getAsJSONObject("TopicSetting") == null) {
                        Utils.goOtherPage(getActivity(), Login.class);
                        Utils.showToastColor(context, "", "请登录", "", 2000);
                        return;
                    }
                    // Created lazily on the first post and reused for later ones.
                    if (postWindow == null) {
                        postWindow = new PostWindow(getActivity());
                    }
                    postWindow.showMoreWindow(home_post_btn, 100);
                    break;
            }
        }
    }

    /**
     * Maps pager positions 0 to 2 straight onto the fragments list.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        CircleRecommendActivity circleRecommendActivity = new CircleRecommendActivity();
        fragments.add(circleRecommendActivity);
        HotActivity hotActivity = new HotActivity();
        fragments.add(hotActivity);
        AttentionActivity attentionActivity = new AttentionActivity();
        fragments.add(attentionActivity);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        setCheck(arg0);
    }

    /**
     * Checks the tab at index i and unchecks the others. For example, i = 1 checks hot and
     * unchecks recommend and attention. An index outside 0 to 2 unchecks every tab.
     */
    private void setCheck(int i) {
        for (int j = 0; j < list.size(); j++) {
            if (j == i) {
                list.get(i).setChecked(true);
            } else {
                list.get(j).setChecked(false);
            }
        }
    }

    /**
     * Maps a tab id to its page and moves the pager. The resulting onPageSelected calls setCheck
     * again with the same index, so tabs and pages stay matched.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            switch (arg1) {
                case R.id.home_recommend_tab:
                    setCheck(0);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.home_hot_tab:
                    setCheck(1);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.home_attention_tab:
                    setCheck(2);
                    viewPager.setCurrentItem(2);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_hint:
                // Moves to the hot page only when it is not already shown, then broadcasts the
                // "TOPIC_RE" action in either case.
                if (viewPager.getCurrentItem() != 1) {
                    setCheck(1);
                    viewPager.setCurrentItem(1);
                }
                Intent intent = new Intent();
                intent.setAction("TOPIC_RE");
                context.sendBroadcast(intent);
                break;
            case R.id.home_classify_btn:
                Utils.goOtherPage(getActivity(), CircleClassifyActivity.class);
                break;
            case R.id.home_post_btn:
                // Priority order: an existing draft, then cached topic settings, then a fetch that
                // posts POPU_DATA once the settings arrive.
                if (aCache.getAsObject("draftInfo") != null) {
                    Utils.goOtherPage(getActivity(), PostMessageActivity.class);
                } else if (aCache.getAsJSONObject("TopicSetting") != null) {
                    handler.sendEmptyMessage(POPU_DATA);
                } else {
                    getTopicSetting();
                }
                break;
            case R.id.home_search_btn:
                Utils.goOtherPage(getActivity(), HomeSearchActivity.class);
                break;
        }
    }

    /**
     * Only logs the state: 0 is logged as a login success and -1 as a failure. Any other value is
     * logged with its number only.
     */
    public void connectionStatusChanged(int connectedState, String reason) {
        LogUtils.e("                home    connectedState=" + connectedState);
        if (connectedState == 0) {
            LogUtils.e("    登录成功 !!!!!!");
        } else if (connectedState == -1) {
            LogUtils.e("    登录失败 !!!!!!!!");
        }
    }

    /**
     * Runs the network request off the main thread and caches the first element of the returned
     * array. If parsing throws, nothing is cached and no popup appears.
     */
    private void getTopicSetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = DataPost.getTopicSetting(getActivity());
                    JSONObject object = array.getJSONObject(0);
                    if (object != null) {
                        aCache.put("TopicSetting", object);
                        handler.sendEmptyMessage(POPU_DATA);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the hint shows, so later resumes do not show it again unless
        // the flag is set anew.
        if (POST_MSG_TYPE) {
            POST_MSG_TYPE = false;
            topic_hint.setVisibility(View.VISIBLE);
            setHideAnimation(topic_hint, 7000);
        }
    }

}
