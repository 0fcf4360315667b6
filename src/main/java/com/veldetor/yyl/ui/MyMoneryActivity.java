/*
 * Shows the user's balance and a set of rows that open money and shop pages, each in WebCommon
 * with a URL and a title. The balance first comes from the "detail" intent extra. Each onResume
 * then starts getUserWallet, which fetches the balance on a worker thread. When returnCode is
 * "100" it stores the value in wallet and signals MyHandler, which redraws it on the main thread.
 * wallet is shared by that worker and the handler, and the handler is created in onCreate, before
 * any onResume can use it.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMoneryActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.righttitle)
	private TextView righttitle;

	@ViewInject(R.id.leftpic)
	private ImageView leftpic;

	/**
	 * Main-thread handler that lets the wallet worker update the balance text.
	 */
	private MyHandler handler;
	private Context context;
	@ViewInject(R.id.play_tour_layout)
	private RelativeLayout play_tour_layout;
	@ViewInject(R.id.my_cart_layout)
	private RelativeLayout my_cart_layout;
	@ViewInject(R.id.my_order_layout)
	private RelativeLayout my_order_layout;
	@ViewInject(R.id.my_wallet_layout)
	private RelativeLayout my_wallet_layout;
	@ViewInject(R.id.my_address_layout)
	private RelativeLayout my_address_layout;
	@ViewInject(R.id.my_favorites_layout)
	private RelativeLayout my_favorites_layout;
	@ViewInject(R.id.gold_layout)
	private RelativeLayout gold_layout;
	@ViewInject(R.id.my_monert_num)
	private TextView my_monert_num;

	/**
	 * Balance text shown after the currency sign; written by the worker thread and read by
	 * MyHandler.
	 */
	private String wallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_monery_activity);
		// Injection must follow setContentView so the annotated fields resolve against this
		// layout; before it every @ViewInject field is null.
		ViewUtils.inject(this);
		wallet = getIntent().getStringExtra("detail");
		// Shows the balance passed in by the caller until the fetch started in onResume returns; a
		// missing extra prints "null" after the sign through string concatenation.
		my_monert_num.setText("￥" + wallet);
		context = this;
		handler = new MyHandler();
		leftpic.setOnClickListener(this);
		righttitle.setOnClickListener(this);
		my_wallet_layout.setOnClickListener(this);

		play_tour_layout.setOnClickListener(this);
		my_cart_layout.setOnClickListener(this);
		my_order_layout.setOnClickListener(this);
		my_address_layout.setOnClickListener(this);
		my_favorites_layout.setOnClickListener(this);
		gold_layout.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		// The back image closes the activity, and each other id opens WebCommon with its page URL
		// and title; unknown ids do nothing.
		switch (arg0.getId()) {
		case R.id.leftpic:
			finish();
			break;
		case R.id.righttitle:
			Utils.goOtherPage(context, WebCommon.class,
					MyApplication.withdraw_comment_url, "明细");
			break;
		case R.id.play_tour_layout:
			Utils.goOtherPage(context, WebCommon.class,
					MyApplication.play_tour_url, "打赏记录");
			break;
		case R.id.my_cart_layout:
			Utils.goOtherPage(context, WebCommon.class,
					"http://shop.example/wap/tmpl/cart_list.html", "购物车");
			break;
		case R.id.my_order_layout:
			Utils.goOtherPage(context, WebCommon.class,
					"http://shop.example/wap/tmpl/member/order_list.html",
					"订单");
			break;
		case R.id.my_wallet_layout:
			Utils.goOtherPage(context, WebCommon.class,
					MyApplication.withdraw_url, "提现");
			break;
		case R.id.my_address_layout:
			Utils.goOtherPage(context, WebCommon.class,
					"http://shop.example/wap/tmpl/member/address_list.html",
					"收货地址");
			break;
		case R.id.my_favorites_layout:
			Utils.goOtherPage(context,
					WebCommon.class,
					"http://shop.example/wap/tmpl/member/favorites.html",
					"商品收藏");
			break;
		case R.id.gold_layout:
			Utils.goOtherPage(context, WebCommon.class,
					MyApplication.gold_Url, "金币");
			break;
		default:
			break;
		}
	}

	/**
	 * Message code for MyHandler, sent only after a successful wallet fetch.
	 */
	private final int re_wallet = 1;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the main thread and rereads wallet, which the worker assigned before sending
			// the message.
			case re_wallet:
				my_monert_num.setText("￥"+wallet);
				break;
			}
		}
	}

	/**
	 * 获取用户余额信息
	 */
	private void getUserWallet() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Runs on the worker thread because this is a network request.
					JSONArray jsonArray = DataPost.getUserWallet(context);
					if (jsonArray.getJSONObject(0) != null) {

						JSONObject object = jsonArray.getJSONObject(0);
						// Only returnCode "100" updates the balance; any other code, or any
						// exception caught below, keeps the value already shown.
						if (object.getString("returnCode").equals("100")) {
							wallet = object.getString("wallet");
							handler.sendEmptyMessage(re_wallet);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again each time the activity returns to the foreground, for example after one of
		// the opened web pages is closed.
		getUserWallet();
	}

}
