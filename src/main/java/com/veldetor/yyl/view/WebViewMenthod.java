/*
 * Connects one WebView to the native app. The constructor configures the WebView, loads the start
 * address and installs a bridge client whose named handlers turn page requests into native
 * actions: opening screens, forwarding uploads to the owner's Handler, starting payment and
 * posting statistics. The public methods go the other way, packing arguments into JSON and calling
 * a page handler by name. url keeps the first address and pageUrl follows each navigation, and
 * isOwnPage compares the two so that user identity fields reach only pages with the same scheme
 * and authority as the start page.
 */
package com.veldetor.yyl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.belvebex.pay.Pay;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.GoShakeInfo;
import com.veldetor.yyl.model.ReplyTopicIdInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.ui.CarnetActivity;
import com.veldetor.yyl.ui.CircleTeamActivity;
import com.veldetor.yyl.ui.CommentActivity;
import com.veldetor.yyl.ui.CopyOfShakeActivity;
import com.veldetor.yyl.ui.Login;
import com.veldetor.yyl.ui.MPlayerActivity;
import com.veldetor.yyl.ui.MyBaoLiao;
import com.veldetor.yyl.ui.OtherUserActivity;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.ui.WebviewCommentDetail;
import com.veldetor.yyl.ui.WebviewDetail;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewMenthod {
	private WebView webView;
	private Activity activity;
	private Context context;
	private final int SHOW_PRE = 9;  //拍照
	/**
	 * GET_PHOTO (8) and GET_VIDEO (14) are the Message.what codes that the uploadPhoto and
	 * uploadVedio handlers send, so the owner's Handler must switch on these same values.
	 */
	private final int GET_PHOTO = 8;	//选照片
	private final int GET_VIDEO = 14; //选视频
	private WVJBWebViewClient webViewClient;
	/**
	 * Supplied by the caller. Upload requests reach it as Messages carrying the page's raw payload
	 * under the key "data".
	 */
	private Handler handler;
	// 本界面打开的页面和当前显示的页面；只有同源的页面才拿到用户信息
	private String url, pageUrl;
	public WebViewMenthod(Activity activity , Context context,
			WebView webView,String url,Handler handler,TextView title) {
		this.activity = activity;
		this.context = context;
		this.webView = webView;
		this.handler = handler;
		this.title = title;
		// Both fields start equal, so isOwnPage returns true until onPageStarted records a
		// different address.
		this.url = pageUrl = url;
		webView.setVerticalScrollBarEnabled(false);  
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// 启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		// 设置可以访问文件
		webView.getSettings().setAllowFileAccess(true);
		// 设置缓存大小
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		// 设置缓存路径
		// 获取用户APP的cache目录的绝对路径

		String appCachePath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		// 设置可以使用缓存
		webView.getSettings().setAppCacheEnabled(true);
		
		// Appends a marker to the default user agent, so every request from this WebView can be
		// told apart from an ordinary browser.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + ";moyunappUA");
		webView.loadUrl(url);
		// All bridge handlers are registered inside this client's constructor, so none exist until
		// this line runs.
		webViewClient = new MyWebViewClient(webView);
		webViewClient.enableLogging();
		webView.setWebViewClient(webViewClient);
	
	}
	/**
	 * 刷新评论列表
	 */
	public  void refreshContentComment(String commentid, String replyId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("commentId", commentid);
			jsonObject.put("replyId", replyId);
			// The call is inside the try, so if building the JSON fails, nothing is sent to the
			// page.
			webViewClient.callHandler("refreshContentComment",
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 照片上传成功后回调
	 * @param file
	 * @param selector
	 */
	public void afterPhotoUpload(final String file, final String selector) {
		JSONObject sendData = new JSONObject();
		try {
			// The page gets the base host and the uploaded file path as separate fields, plus the
			// selector it passed in, unchanged, so it can match the result to its request. Here
			// the call comes after the try, so a JSON error still sends whatever fields were set.
			sendData.put("host", MyApplication.hostUrl);
			sendData.put("url", file);
			sendData.put("selector", selector);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webViewClient.callHandler("afterPhotoUpload", sendData.toString());
	}	
	
	public void afterVideoUpload(String file, String selector) {
		JSONObject sendData = new JSONObject();
		try {
			// Same shape as afterPhotoUpload, but the host comes from MyApplication.videoUp
			// instead of hostUrl.
			sendData.put("host",MyApplication.videoUp);
			sendData.put("url", file);
			sendData.put("selector", selector);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webViewClient.callHandler("afterVideoUpload", sendData.toString());
	}
	/**
	 * 刷新话题列表
	 * @param replyId
	 */
	public void refreshTopicComment(String replyId) {
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("replyId", replyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webViewClient.callHandler("refreshTopicComment", sendData.toString());
	}

	/**
	 * 支付结果回调
	 */
	public void payRstCallBack() {
		// Sends no data. The page learns only that a payment finished and has to query the outcome
		// itself.
		webViewClient.callHandler("payRstCallBack");
	}
	
	UserInfo userInfo;
	/**
	 * Shared by setUserInfoAndAppInfo and the initMYAPP handler. Each one replaces it with a new
	 * object before filling it.
	 */
	JSONObject object;
	/**
	 * 设置 用户信息 和appinfo信息
	 */
	public void setUserInfoAndAppInfo() {
		object = new JSONObject();
		try {
			// A null user or a page from another origin skips the userInfo block, so the page then
			// receives only appInfo.
			UserInfo info = UserDB_dao.getUsedUser(
					User.class, MyApplication.userDb);
			if (info != null && isOwnPage()) {
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("uid", info.getUid());
				jsonObject1.put("token", info.getToken());
				jsonObject1.put("username", info.getUserName());
				jsonObject1.put("mobile", info.getMobile());
				jsonObject1.put("gender", info.getGender());
				jsonObject1.put("avatar", info.getAvatar());
				jsonObject1.put("birthday", info.getBirthday());
				object.put("userInfo", jsonObject1);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appId", "YOUR_APP_ID");
			jsonObject.put("comId", "1007");
			jsonObject.put("unique", MyApplication.uniqueId);
			jsonObject.put("channelCpid", 0);
			jsonObject.put("appVersion", MyApplication.VERSION_NAME);
			jsonObject.put("appName", "new_5.0_jsb");
			object.put("appInfo", jsonObject);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// The runnable reads the object field when it runs, not when it is posted, so a
			// rebuild in between would change what is sent. JSONObject.quote wraps the JSON in a
			// JS string literal: {"a":1} arrives as "{\"a\":1}", and the page function must parse
			// it.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// 作为 JS 字符串字面量传入，避免引号破坏脚本
					webView.loadUrl("javascript:MYAPP.setMYSiteInfo("
							+ JSONObject.quote(object.toString()) + ")");
				}
			});
	}
/**
 *  图文详情页，评论回复详情页，话题详情跳转
 * @param goPageInfo
 */
	public void goPage(WebGoPageInfo goPageInfo) {
		String sign = goPageInfo.getPagename();

		if (!goPageInfo.getUrl().contains("http://")
				&& !goPageInfo.getUrl().contains("https://")) {
			String url = "file://" + MyApplication.Path
					+ goPageInfo.getUrl();
			goPageInfo.setUrl(url);
		}

		Intent intent = new Intent();
		// pagename picks the target screen. A null pagename throws here, and an unknown one leaves
		// the intent without a component, so the method returns before starting anything.
		if (sign.equals("contentDetail") || sign.equals("common")) {
			intent.setClass(context, WebviewDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("goPageInfo", goPageInfo);
			intent.putExtras(bundle);

		} else if (sign.equals("comment_detail")) {
			intent.setClass(context, WebviewCommentDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("goPageInfo", goPageInfo);
			intent.putExtras(bundle);
			
		} else if (sign.equals("topicDetail")) {
			intent.setClass(context, WebActivity.class);
			// topicDetail passes the id as an int. A non-numeric id makes Integer.parseInt throw
			// NumberFormatException.
			intent.putExtra("detail", Integer.parseInt(goPageInfo.getId()));
		}

		if (goPageInfo.getStatusCode() != null) {
			// Only the exact string "301" adds CLEAR_TOP: if the target activity is already in the
			// task, the activities above it are finished instead of a new copy being stacked.
			if (goPageInfo.getStatusCode().equals("301")) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
		if (intent.getComponent() == null) {
			return;
		}
		context.startActivity(intent);
	}
	/**
	 * 通过 H5 页面 点击头像  爆料 话题  圈子 跳转到 APP 相应页面
	 * @param goPageInfo
	 */
	public void gonative(WebGoPageInfo goPageInfo) {
		String sign = goPageInfo.getPagename();
		try {
			// If the lookup throws, userInfo keeps its value from an earlier call. Only the
			// baoliao branch reads it, choosing MyBaoLiao when a user exists and Login otherwise.
			userInfo = UserDB_dao.getUsedUser(
					User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (sign.equals("personalPage")) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("goPageInfo", goPageInfo);
			// The uid must be numeric, because parseInt throws otherwise.
			Utils.goOtherPage(context, OtherUserActivity.class, Integer.parseInt(goPageInfo.getUid()));
		} else if (sign.equals("baoliao")) {
			if (userInfo != null) {
				Utils.goOtherPage(context, MyBaoLiao.class);
			} else {
				Utils.goOtherPage(context, Login.class);
			}
		} else if (sign.equals("replyTopic")) {
			ReplyTopicIdInfo info = new ReplyTopicIdInfo();
			info.setAtuser(goPageInfo.getAtuser());
			info.setReplyId(goPageInfo.getReplyId());
			info.setTopicId(goPageInfo.getTopicId());
			// Replies started from the page always use type 1 in ReplyTopicIdInfo.
			info.setType(1);
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", info);
			Utils.goOtherPage(context, CommentActivity.class,bundle);
		} else if (sign.equals("circleDetail")) {
			Log.e("qqqqq","sssssssss       circleDetail    circleDetail     "+goPageInfo.getId());
			Utils.goOtherPage(context, CircleTeamActivity.class, Integer.parseInt(goPageInfo.getId()));
		}
	}
	private TextView title;

	/** 当前页面与本界面打开的页面是否同源（协议和主机都相同） */
	private boolean isOwnPage() {
		Uri start = Uri.parse(url), now = Uri.parse(pageUrl);
		return TextUtils.equals(start.getScheme(), now.getScheme())
				&& TextUtils.equals(start.getAuthority(), now.getAuthority());
	}

	class MyWebViewClient extends WVJBWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Updated before the new page's scripts run, so an initMYAPP request from that page is
			// checked against its own address.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public MyWebViewClient(WebView webView) {
			// The default handler passed to the base class ignores its data and never answers the
			// callback.
			super(webView, new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
				}
			});

			enableLogging();
			/**
			 * 图文详情页，评论回复详情页，话题详情跳转
			 */
			registerHandler("goh5", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					Log.e("qqqqq", "   goh5   " + o.toString());
					WebGoPageInfo goPageInfo = new Gson().fromJson(
							o.toString(), WebGoPageInfo.class);
					goPage(goPageInfo);
					LogUtils.e(o.toString());
					// The statistics call runs after goPage has already started the activity, on
					// its own thread, with type 4.
					addStatistics(goPageInfo.getId(), 4);
				}

			});
			/**
			 * 通过 H5 页面 点击头像  爆料 话题  圈子 跳转到 APP 相应页面
			 */
			registerHandler("gonative", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					Log.e("qqqqq", "   gonative   " + o.toString());
					WebGoPageInfo goPageInfo = new Gson().fromJson(
							o.toString(), WebGoPageInfo.class);
					gonative(goPageInfo);
				}
			});
			/**
			 * 设置 户信息 和appinfo信息
			 */
			registerHandler("initMYAPP", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					// Builds the same payload as setUserInfoAndAppInfo, except for the appName
					// value, but returns it through the bridge callback instead of a javascript:
					// URL.
					object = new JSONObject();
					try {
						UserInfo info = UserDB_dao.getUsedUser(User.class,
								MyApplication.userDb);
						if (info != null && isOwnPage()) {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("uid", info.getUid());
							jsonObject1.put("token", info.getToken());
							jsonObject1.put("username", info.getUserName());
							jsonObject1.put("mobile", info.getMobile());
							jsonObject1.put("gender", info.getGender());
							jsonObject1.put("avatar", info.getAvatar());
							jsonObject1.put("birthday", info.getBirthday());
							object.put("userInfo", jsonObject1);
						}
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("appId", "YOUR_APP_ID");
						jsonObject.put("comId", "1007");
						jsonObject.put("unique", MyApplication.uniqueId);
						jsonObject.put("channelCpid", 0);
						jsonObject.put("appVersion", MyApplication.VERSION_NAME);
						jsonObject.put("appName", "new_5.0_fp");
						object.put("appInfo", jsonObject);
					} catch (DbException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Always answered, even after an exception, with whatever object holds by
					// then. That can be "{}" when nothing was added.
					callBack.callback(object.toString());
				}

			});
			/**
			 * 上传图片
			 */
			registerHandler("uploadPhoto", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					Bundle bundle = new Bundle();
					// The payload is forwarded unparsed. The receiving Handler decides how to read
					// it and later reports back through afterPhotoUpload.
					bundle.putString("data", o.toString());
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = GET_PHOTO;
					handler.sendMessage(msg); 
				}

			});
			/**
			 * 上传视频
			 */
			registerHandler("uploadVedio", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					Bundle bundle = new Bundle();
					bundle.putString("data", o.toString());
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = GET_VIDEO;
					handler.sendMessage(msg); 
				}

			});
			/**
			 * 返回按钮事件
			 */
			registerHandler("goBack", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					// Closes the hosting activity instead of going back in the WebView history.
					activity.finish();
				}
			});
			/**
			 * 退出登录，暂不处理
			 */
			registerHandler("logout", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
				}
			});
			/**
			 * 支付
			 */
			registerHandler("apppay", new WVJBHandler() {

				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					try {
						JSONObject jsonObject = new JSONObject(o.toString());
						// The page's callback name is stored in the static WebActivity.payCallback
						// for use when the payment result comes back. If parsing fails, the
						// earlier value stays and payment still starts.
						WebActivity.payCallback = jsonObject
								.getString("jsCallback");

						Log.e("qqqqq",
								" jsonObject.getString( "
										+ jsonObject.getString("jsCallback"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					Pay pay = new Pay(activity);
					pay.setRSA_PRIVATE("YOUR_RSA_PRIVATE_KEY");
					// Pay receives the whole raw payload, not just the parsed fields.
					pay.StarPay(o.toString(), "1007");
				}
			});
			/**
			 * 登陆页面
			 */
			registerHandler("login", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					Utils.goOtherPage(context, Login.class);
				}
			});
			/**
			 * 发送短信，暂不处理
			 */
			registerHandler("sendShortMessage", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
				}
			});
			/**
			 * 播放视频
			 */
			registerHandler("playVideo", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					Log.e("qqqqq", " video    " + o.toString());
					WebGoPageInfo goPageInfo = new Gson().fromJson(
							o.toString(), WebGoPageInfo.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					Utils.goOtherPage(context, MPlayerActivity.class, bundle);
				}
			});
			/**
			 * 设置 原生的title，暂不处理
			 */
			registerHandler("setNativeBannerTitle", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					if (title != null) {
					}
				}
			});
			/**
			 * 摇一摇页面跳转
			 */
			registerHandler("shakePrize", new WVJBHandler() {
				@Override
				public void request(Object o, WVJBResponseCallback callBack) {
					GoShakeInfo goShakeInfo = new Gson().fromJson(
							o.toString(), GoShakeInfo.class);
					// Statistics are posted before the screen opens. is_verify equal to 1 opens
					// CarnetActivity, and any other value opens CopyOfShakeActivity.
					addStatistics(goShakeInfo.getId(), 4);
					Intent intent = new Intent();
					if (goShakeInfo.getIs_verify() == 1) {
						intent.setClass(context, CarnetActivity.class);
					} else {
						intent.setClass(context, CopyOfShakeActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("goShakeInfo", goShakeInfo);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			// Sends a fixed string through the bridge during construction, and the reply is
			// ignored.
			send("A string sent from ObjC before Webview has loaded.",
					new WVJBResponseCallback() {
						@Override
						public void callback(Object responseData) {
						}
					});

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL containing "tel:" anywhere goes to the dial helper. Returning true stops the
			// WebView from loading it, and all other URLs go to the bridge client.
			if (url.contains("tel:")) {
				Utils.go2Tels(context, url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}
    /**
     * Each call starts a new thread, because DataPost performs network I/O, which Android forbids
     * on the main thread. Failures are only printed and never retried or reported to the caller.
     */
    public void addStatistics(final String  id, final  int type){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataPost.addStatistics(context,id ,type);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
}
