/*
 * A fragment that shows a recommended-content list. A background thread fetches items through
 * DataPost. The results are handed to the main thread through a static Handler, which copies them
 * into the list the adapter reads. The adapter then refreshes and the ListView is resized to fit
 * all of its rows. Tapping a row builds a WebGoPageInfo from that item and opens a detail screen
 * chosen by the item's model code. Both lists and the handler are static, so they are shared
 * across instances and outlive the view.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.RecomendPic;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecommendListen extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView, so it is null until a view exists. The fetch thread and
     * changeContent both send through it.
     */
    public static MyListenHandler lisHandler;
    /**
     * recomendPics holds the latest raw fetch result and is reassigned on the worker thread.
     * recomendPicsTmp is the list the adapter and click handler read; it is only cleared and
     * refilled on the main thread.
     */
    public static List<RecomendPic> recomendPics = new ArrayList<RecomendPic>();
    public static List<RecomendPic> recomendPicsTmp = new ArrayList<RecomendPic>();

    /**
     * 是否超时
     */
    public static boolean isTimeout = true;

    private ListView listView;
    private MyAdapter myAdapter;
    private TextView listentext;
    private LinearLayout linearLayout;
    private Context context;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.register_fragment, container,
                false);
        // A Handler built with no Looper argument binds to the current thread's Looper, here the
        // main thread, so its messages can touch views.
        lisHandler = new MyListenHandler();
        listView = (ListView) content.findViewById(R.id.layout);
        linearLayout = (LinearLayout) content.findViewById(R.id.shake_gift_describe);
        listentext = (TextView) content.findViewById(R.id.shake_gift_win);
        listentext.setText(R.string.recomendText);
        linearLayout.setVisibility(View.VISIBLE);
        listView.setDividerHeight(0);
        listView.setFocusable(false);
        myAdapter = new MyAdapter();
        context = getActivity();
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Copies the tapped item's id, picture, detail URL, model, comment flag and title
                // into the object passed to the detail screen.
                WebGoPageInfo goPageInfo = new WebGoPageInfo();
                goPageInfo
                        .setId(String.valueOf(recomendPicsTmp.get(arg2).getId()));
                goPageInfo.setListPic(recomendPicsTmp.get(arg2).getListPic());
                goPageInfo.setUrl(recomendPicsTmp.get(arg2).getDetailUrl());
                goPageInfo.setModel(String.valueOf(recomendPicsTmp.get(arg2).getModel()));
                // The comment flag is stored as a string and parsed to an int here.
                goPageInfo.setIsComment(Integer
                        .parseInt(recomendPicsTmp.get(arg2).getIsComment()));
                goPageInfo.setPageTitle(recomendPicsTmp.get(arg2).getTitle());
                // Sharing is turned on for every item opened from this list.
                goPageInfo.setIsShare(1);
                Intent intent = new Intent();
                // The model code picks the target screen. Code "3" opens MPlayerActivity, and each
                // other listed code opens WebviewDetail with the same bundle.
                String model = String.valueOf(recomendPicsTmp.get(arg2).getModel());
                if (model.equals("1")) {// 图文
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                } else if (model.equals("5")) {// 视频
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("6")) {// 跳转带头模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("10")) {//专题列表
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("15")) {//专题列表
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("2")) {// 特效行
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("4")) {// 多图模式(图积)
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("7")) {// 线民互动模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("8")) {// 内容直播模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("9")) {// 内容投票模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("10")) {// 多专题模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("11")  || model.equals("14") ) {// 专题模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("12")) {//专题轮播模式
                    intent.setClass(context, WebviewDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                else if (model.equals("3")) {// 音频模式
                    // Audio items go to the player screen instead of the web detail screen.
                    intent.setClass(context, MPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goPageInfo", goPageInfo);
                    intent.putExtras(bundle);
                }
                // A model code that matches no branch, for example "13", leaves the intent without
                // a component, so nothing is started.
                if (intent.getComponent() == null) {
                    return;
                }
                RecommendListen.this.startActivity(intent);
            }
        });
        // Sized once now, when the list may be empty or hold items from an earlier fetch. The
        // handler resizes it again after new data arrives.
        setListViewHeightBasedOnChildren(listView);
        // Starts the background fetch; its result reaches the list through lisHandler.
        getListenPicInfo();
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 控件赋值
    private void initImage(String imgUrl, ImageView cover) {
        // Skips loading the image when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            MyApplication.bitmapUtils.display(cover, imgUrl);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // 设置listview高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no adapter there is nothing to measure, so the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a new row each time, so
            // measuring leaves the rows on screen untouched.
            View listItem = listAdapter.getView(i, null, listView);
            // An UNSPECIFIED spec lets each row report its natural height without a parent limit.
            listItem.measure(android.view.View.MeasureSpec.makeMeasureSpec(0,
                    android.view.View.MeasureSpec.UNSPECIFIED),
                    android.view.View.MeasureSpec.makeMeasureSpec(0,
                            android.view.View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        Log.e("aaaaa", "高度:" + totalHeight);
        // The sum of row heights plus 20 px is passed on with -2 and four zeros. For example,
        // three rows of 150 px give a height of 470.
        Utils.initView(listView, -2, totalHeight + 20, 0, 0, 0, 0);
    }

    // 收听听首页界面适配器
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // The count comes straight from the shared static list, so it changes only when the
            // main thread refills that list.
            if (recomendPicsTmp == null) {
                return 0;
            } else {
                return recomendPicsTmp.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return fixed values. The click handler reads recomendPicsTmp
            // by position instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder;
            // A new row is inflated only when there is no view to reuse. Otherwise the holder
            // stored in the view's tag supplies the child views.
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.pull_to_refresh_header2, null);
                holder.showpicImage = (ImageView) arg1
                        .findViewById(R.id.shake_activity_title);
                holder.readnum = (TextView) arg1
                        .findViewById(R.id.shake_activity_shortTitle);
                holder.praisenum = (TextView) arg1
                        .findViewById(R.id.shake_gift_img);
                holder.commentnum = (TextView) arg1
                        .findViewById(R.id.sack_words);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            // Tags the image view with its picture URL before the image loader is called.
            holder.showpicImage.setTag(recomendPicsTmp.get(arg0).getSlidePic());
            Log.e("sssss",
                    "      sss=     holder.showpicImage.setTag===="
                            + recomendPicsTmp.get(arg0).getSlidePic());

            if (recomendPicsTmp != null && recomendPicsTmp.size() > 0) {
                holder.readnum.setText("阅读" + recomendPicsTmp.get(arg0).getClickNum());
                holder.praisenum.setText("点赞" + recomendPicsTmp.get(arg0).getIkeNum());
                holder.commentnum.setText("评论" + recomendPicsTmp.get(arg0).getCommnetNum());
                initImage(recomendPicsTmp.get(arg0).getSlidePic(),
                        holder.showpicImage);
                // A comment flag of "0" hides the like and comment counts and leaves only the read
                // count. A flag of "1" shows likes in the first label and comments in the second,
                // and hides the third. Any other value keeps the three counts as first set.
                if (recomendPicsTmp.get(arg0).getIsComment().equalsIgnoreCase("0")) {
                    // 不显示点赞数和评论数
                    holder.praisenum.setVisibility(View.INVISIBLE);
                    holder.commentnum.setVisibility(View.INVISIBLE);
                } else if (recomendPicsTmp.get(arg0).getIsComment().equalsIgnoreCase("1")) {
                    // 显示点赞数和评论数
                    holder.readnum.setText("点赞" + recomendPicsTmp.get(arg0).getIkeNum());
                    holder.praisenum.setText("评论" + recomendPicsTmp.get(arg0).getCommnetNum());
                    holder.commentnum.setVisibility(View.INVISIBLE);
                }
            }

            return arg1;
        }

        private class ViewHolder {
            ImageView showpicImage;
            TextView readnum, praisenum, commentnum;
        }
    }

    // 得到推荐列表
    public void getListenPicInfo() {
        // Captured on the calling thread before the worker starts, so the fetch has the activity
        // even if the fragment detaches while it runs.
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.e("sssss",
                            "recomendPics.size() asdfasdfselect     刷新===" + recomendPics);
                    // Replaces the shared reference with the fetched list. The arguments "TJFX",
                    // 20 and 1 go to DataPost unchanged.
                    recomendPics = DataPost.getListenPic(activity, "TJFX",
                            20, 1);
                    Log.e("sssss",
                            "recomendPics.size() select     刷新===" + recomendPics);
                    // A null result leaves the displayed list unchanged, and no refresh message is
                    // sent.
                    if (recomendPics != null) {
                        Log.e("sssss",
                                "recomendPics.size() select     刷新==="
                                        + recomendPics.size());
                        if (recomendPicsTmp.size() >= 0) {
                            if (lisHandler != null) {
                                    // The list behind the adapter changes on the main thread only.
                                    final List<RecomendPic> got = recomendPics;
                                    lisHandler.post(new Runnable() {
                                        public void run() {
                                            recomendPicsTmp.clear();
                                            recomendPicsTmp.addAll(got);
                                        }
                                    });
                                    lisHandler.sendEmptyMessage(1);

                            }
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught; the list stays as it was.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // 更新版面内容的Handler
    public class MyListenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新推荐列表
                case 1:
                    // An empty list shows the description layout, and any items hide it.
                    if (recomendPicsTmp != null && recomendPicsTmp.size() > 0) {
                        if (linearLayout.isShown()) {
                            linearLayout.setVisibility(View.GONE);

                        }
                    } else {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                    myAdapter.notifyDataSetChanged();
                    // Resizes the ListView after the adapter refresh, so the new rows are counted
                    // in the measured height.
                    setListViewHeightBasedOnChildren(listView);
                    Message message = new Message();
                    message.what = 14;
                    // Sends a message with what 14 to ListenHistory's handler after each refresh.
                    ListenHistory.listenHandler.sendMessage(message);
                    // The shared timeout flag is set to true again once a refresh has been
                    // handled.
                    isTimeout = true;
                    break;
            }
        }
    }

    /**
     * 切换不同fragment中的内容
     *
     * @param fragmentIndex
     */
    public void changeContent(int fragmentIndex) {
        // Index 1 sends the same refresh message again without fetching new data. Other values do
        // nothing. It relies on lisHandler having been created in onCreateView.
        switch (fragmentIndex) {
            case 1:
                Message message = new Message();
                message.what = 1;
                lisHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
