/*
 * Composes and publishes a post made of a title, a body with @-mentions and #tags, optional
 * captioned pictures, an optional vote and, when a circle is known, a star rating. onCreate takes
 * the circle, a saved draft and picture paths, builds the header through intnView, then restores
 * the draft. Each body edit posts RETURN_EDITTEXTs to PostHandler, which starts member or tag
 * searches on worker threads and re-colours the text. Publishing validates the form; with
 * pictures, UPDATE messages and upload callbacks compress and upload one picture at a time before
 * submit posts the topic. The shared lists sort, picList/picEditList and voteEditList hold the
 * post's parts, and the draft popup can save them to the cache for the next launch.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.AtListAdapter;
import com.veldetor.yyl.adapter.JinListAdapter;
import com.veldetor.yyl.adapter.PostMessageListAdapter;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.emojiutil.ParseEmojiMsgUtil;
import com.veldetor.yyl.emojiutil.SelectFaceHelper;
import com.veldetor.yyl.emojiutil.SelectFaceHelper.OnFaceOprateListener;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.DraftInfo;
import com.veldetor.yyl.model.InvitationPicList;
import com.veldetor.yyl.model.MemberListInfo;
import com.veldetor.yyl.model.ScoreDetailInfo;
import com.veldetor.yyl.model.SubmitTopicContent;
import com.veldetor.yyl.model.SubmitTopicInfo;
import com.veldetor.yyl.model.TagInfo;
import com.veldetor.yyl.model.TagListInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.model.VoteInfo;
import com.veldetor.yyl.util.ScreenUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.view.CustomRelativeLayout;
import com.veldetor.yyl.view.CustomRelativeLayout.OnSizeChangedListener;
import com.veldetor.yyl.view.InnerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表文章
 * 
 */
public class PostMessageActivity extends Activity implements OnClickListener {
	/**
	 * Panel that SelectFaceHelper fills with emoji; it is shown or hidden together with
	 * isVisbilityFace.
	 */
	@ViewInject(R.id.add_tool)
	View add_tool;
	private ScrollView scrollview;
	/**
	 * Index 0 is the vote title and every later entry is one option; validation and submit depend
	 * on that order.
	 */
	private List<EditText> voteEditList;
	/**
	 * One suggestion list shared by @ and # searches; its adapter is swapped between AtListAdapter
	 * and JinListAdapter.
	 */
	private InnerListView auto_list;
	private EditText post_title, post_text;
	/**
	 * Field that emoji insert and delete act on; editTextTouch points it at whichever field was
	 * last touched.
	 */
	private EditText editText;
	private LinearLayout auto_add_item_layout;
	/**
	 * Vote block, inflated when the vote is switched on and set back to null when it is switched
	 * off.
	 */
	private View auto_view_layout;
	private ACache aCache;
	/** 是否启用投票 */
	private Boolean voteType = false;
	/**
	 * Records which extra blocks the post has, in the order they were added ("pic" and "vote"); it
	 * is sent as the content sort and saved with drafts.
	 */
	private List<String> sort;
	private RatingBar item_top_ratingBar;
	private TextView item_top_ratingBar_number;
	/**
	 * Picture file paths from the intent, the gallery result or the camera.
	 */
	private ArrayList<String> paths;
	/**
	 * Pictures in display order; picEditList gets its caption field at the same index, and each
	 * row's delete button removes from both lists.
	 */
	private List<InvitationPicList> picList;
	/**
	 * Body length when RETURN_EDITTEXTs last ran; the watcher posts that message only when the
	 * length differs, so the handler's own setText with equal text does not loop.
	 */
	int lenth = 0;
	/**
	 * 选中@好友的list集合
	 */
	private List<AtUserInfo> atUserInfos;
	/**
	 * 选中#标签的list集合
	 */
	private List<TagInfo> tagInfos;
	private AtListAdapter atListAdapter;
	private JinListAdapter jinListAdapter;
	private PostMessageListAdapter messageListAdapter;
	/**
	 * Set while a mention is being typed (last character "@") and cleared by a space; it decides
	 * what a suggestion click inserts.
	 */
	public boolean atTag = false;
	public boolean jinTag = false;
	private List<EditText> picEditList;
	/**
	 * Message codes for PostHandler, except phito and CAMERA_REQUEST_CODE, which onActivityResult
	 * compares with the result and request codes.
	 */
	public final int REFISH_ADAPTER = 1;
	public final int RETURN_CODE = 2;
	public final int RETURN_EDITTEXTs = 3;
	public final int DELETE_LIST_DATA = 4;
	public final int DELETE_ATDATA = 5;
	public final int DELETE_JINDATA = 6;
	public final int phito = 7;
	public final int CAMERA_REQUEST_CODE = 8;
	public final int UP_OK = 9;
	public final int UP_NO=10;
	public final int PROGRESS_SHOW=11;
	public final int PROGRESS_DIS=12;
	public final int UPDATE=13;
	public PostHandler handlers;
	private RelativeLayout ratingBar_layout;
	private CircleInfo circleInfo;
	private DraftInfo draftInfo;
	private DraftInfoPopu draftInfoPopu;
	private CusProgress cusProgress;
	private MemberListInfo atList;
	private TagListInfo tagListInfo;
	/**
	 * Text typed after the last "@", so a suggestion click inserts only the rest of the chosen
	 * name.
	 */
	private String getAtSearchText;
	private String getJinSearchText;
	final String START = "start";
	final String END = "end";
	/**
	 * A "#", one or more non-"#" characters and a closing "#", for example "#food#".
	 */
	final String TOPIC = "#[^#]+#";
	/**
	 * An "@" followed by CJK-range characters, ASCII letters, digits or underscores.
	 */
	final String NAMEH = "@([一-龥A-Za-z0-9_]*)";
	/**
	 * Built in RETURN_EDITTEXTs; heightLight writes its colour spans into this field, so it has to
	 * be set first.
	 */
	SpannableString spannableString;
	private SubmitTopicInfo topicInfo;
	private SubmitTopicContent content;
	private Context context;
	private CircularImage user_avatar;
	private InputMethodManager imm;
	InputMethodManager mInputMethodManager;
	private SelectFaceHelper mFaceHelper;
	/** 表情是否处于可见状态 */
	private boolean isVisbilityFace;
	/** 相机保存的文件的路径名 */
	private String mFileName;
	/**
	 * Tag text from the "detail" extra; Bundle gives null when that extra is not a String, so a
	 * CircleInfo extra leaves this null.
	 */
	private String tags;
	private JSONObject jsonObject;
	/**
	 * Index of the next picture to upload and count of uploads done; set back to 0 after the last
	 * upload or on failure.
	 */
	private int upDateNum = 0;
	/**
	 * True when the root layout last got shorter, which is read as the soft keyboard being open.
	 */
	private Boolean keyboarType = false;
	/**
	 * Upload copies of picList entries holding server paths and sizes, one appended per UPDATE
	 * message.
	 */
	private List<InvitationPicList>  updateList;
	/**
	 * Written by submit's worker thread and read by the UP_NO case.
	 */
	int returnCode = 0;
	String returnDesc = "";
	@ViewInject(R.id.righttitle)
	private TextView righttitle;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.post_circle_img)
	private ImageView post_circle_img;
	@ViewInject(R.id.post_circle_name)
	private TextView post_circle_name;
	@ViewInject(R.id.keyboard_auto)
	private ImageView keyboard_auto;
	@ViewInject(R.id.keyboard_pic)
	private ImageView keyboard_pic;
	@ViewInject(R.id.keyboard_jin)
	private ImageView keyboard_jin;
	@ViewInject(R.id.keyboard_emojic)
	private ImageView keyboard_emojic;
	@ViewInject(R.id.keyboard_at)
	private ImageView keyboard_at;
	@ViewInject(R.id.message_layout)
	private LinearLayout message_layout;
	@ViewInject(R.id.customRelativeLayou)
	private CustomRelativeLayout customRelativeLayou;
	/**
	 * Startup order matters: the draft is read before intnView so its circle decides the header,
	 * and setData and addPivView run after intnView because they write into its views.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the navigation bar for this window.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.post_message_activity);
		context = this;
		cusProgress = new CusProgress(context);
		ViewUtils.inject(this);
		SmileyParser.init(this);
		aCache = ACache.get(this);
		// "detail" is the circle, or from a tag's feed (HomeSearchList) the tag as a String.
		if (getIntent().getSerializableExtra("detail") instanceof CircleInfo)
			circleInfo = (CircleInfo) getIntent().getSerializableExtra("detail");
		// The draft is removed from the cache as soon as it is read, so it is restored on one
		// launch only; its circle replaces the one from the intent.
		draftInfo = (DraftInfo) aCache.getAsObject("draftInfo");
		paths = getIntent().getStringArrayListExtra(
				"paths");
		aCache.remove("draftInfo");
		if (draftInfo != null) {
			circleInfo = draftInfo.getCircleInfo();
		}
		ScreenUtils.initScreen(this);
		handlers = new PostHandler();
		topicInfo = new SubmitTopicInfo();
		content = new SubmitTopicContent();
		sort = new ArrayList<String>();
		atUserInfos = new ArrayList<AtUserInfo>();
		tagInfos = new ArrayList<TagInfo>();
		picEditList = new ArrayList<EditText>();
		voteEditList = new ArrayList<EditText>();
		tags = getIntent().getStringExtra("detail");
		picList =new ArrayList<InvitationPicList>();
		updateList =new ArrayList<InvitationPicList>();
		// A shrink in height sets keyboarType, which editTextTouch and the emoji toggle use to
		// decide whether to toggle the keyboard.
		customRelativeLayou.setOnSizeChangedListener(new OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				if(h < oldh){
					keyboarType =true;
				}else{
					keyboarType=false;
				}
			}
		});
		intnView();
		if(draftInfo!=null){
			setData();
		}
		if (paths != null && paths.size() > 0) {
			addPivView();
		}
	}

	// 初始化控件对象
	private void intnView() {
		righttitle.setText("发表");
		righttitle.setOnClickListener(this);
		leftpic.setOnClickListener(this);
		keyboard_auto.setOnClickListener(this);
		keyboard_pic.setOnClickListener(this);
		keyboard_jin.setOnClickListener(this);
		keyboard_emojic.setOnClickListener(this);
		keyboard_at.setOnClickListener(this);
		// Header holding the avatar, title, body, rating and suggestion list; it is added to
		// message_layout last, so picture and vote blocks go below it.
		View view = LinearLayout.inflate(context,
				R.layout.post_message_headview, null);
		ratingBar_layout = (RelativeLayout) view
				.findViewById(R.id.ratingBar_layout);
		item_top_ratingBar = (RatingBar) view
				.findViewById(R.id.item_top_ratingBar);
		item_top_ratingBar_number = (TextView) view
				.findViewById(R.id.item_top_ratingBar_number);
		// Without a circle there is nothing to rate, so the rating row and circle image are hidden
		// and a default name is shown.
		if (circleInfo == null) {
			post_circle_img.setVisibility(View.GONE);
			ratingBar_layout.setVisibility(View.GONE);
			post_circle_name.setText("随便说说");
		} else {
			MyApplication.bitmapUtils.display(post_circle_img,
					circleInfo.getLogPic());
			post_circle_name.setText(circleInfo.getName());
		}
		// 获取用户信息,显示头像
		user_avatar = (CircularImage) view.findViewById(R.id.user_avatar);
		try {
			UserInfo info = UserDB_dao.getUsedUser(User.class,
					MyApplication.userDb);
			if (info != null) {
				MyApplication.bitmapUtils.display(user_avatar,
						info.getAvatar());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		post_title = (EditText) view.findViewById(R.id.post_title);
		editText = post_title;
		post_title.setOnTouchListener(editTextTouch);
		post_text = (EditText) view.findViewById(R.id.post_text);
		post_text.setFocusable(true);
		post_text.setFocusableInTouchMode(true);
		post_text.requestFocus();
		// The keyboard is asked for after 998 ms on the Timer's own thread, once the body field
		// has taken focus.
		Timer timer = new Timer();  
		timer.schedule(new TimerTask() {  
		            public void run() {  
		                InputMethodManager inputManager =   
		                        (InputMethodManager)post_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		                inputManager.showSoftInput(post_text, 0);  
		            }  
		          
		        }, 998);   
		// A tag from a tag feed pre-fills the body as "#tag#", which TOPIC then highlights.
		if (tags != null && tags.length() > 0) {
			post_text.setText("#" + tags + "#");
		}
		post_text.setOnTouchListener(editTextTouch);
		editText = post_text;
		post_text
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							scrollview.setVisibility(View.GONE);
						}
					}
				});
		post_text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("qqqqq", "  1111111   " + s + "    ");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("qqqqq", "  2222222222222221111   " + s + "    ");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("qqqqq", "  33333333333333  " + s + "    ");
				String sub = s.toString();
				// Only the last character is checked: "hi @" shows the list and sets atTag; a
				// trailing space hides it, clears atTag and also clears jinTag and the tag list.
				if (sub.length() > 0) {
					if (sub.substring(sub.length() - 1).equals("@")) {
						scrollview.setVisibility(View.VISIBLE);
						atTag = true;
					} else if (sub.substring(sub.length() - 1).equals(" ")) {
						scrollview.setVisibility(View.GONE);
						atTag = false;
					}
					if (sub.substring(sub.length() - 1).equals("#")) {
						scrollview.setVisibility(View.VISIBLE);
						jinTag = true;
					} else if (sub.substring(sub.length() - 1).equals(" ")) {
						scrollview.setVisibility(View.GONE);
						tagInfos.clear();
						jinListAdapter = new JinListAdapter(context, tagInfos);
						auto_list.setAdapter(jinListAdapter);
						jinTag = false;
					}
				} else {
					scrollview.setVisibility(View.GONE);
				}
				// Any length change asks the handler to search and re-highlight.
				if (lenth != sub.length()) {
					handlers.sendEmptyMessage(RETURN_EDITTEXTs);
				}

			}
		});
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		auto_list = (InnerListView) view.findViewById(R.id.auto_list);
		auto_list.setDividerHeight(0);
		// Touching a suggestion hides the keyboard; returning false lets the list still handle the
		// tap.
		auto_list.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mInputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getApplicationWindowToken(), 0);
				return false;
			}
		});

		atListAdapter = new AtListAdapter(context, atUserInfos);
		auto_list.setAdapter(atListAdapter);
		auto_list.setCacheColorHint(0);
		auto_list.setBackgroundDrawable(null);
		auto_list.setBackgroundColor(Color.WHITE);
		auto_list.setParentScrollView(scrollview);
		auto_list.setMaxHeight(400);
		auto_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen item is inserted at the cursor of the body field, not of editText.
				int index = post_text.getSelectionStart();
				Editable editable = post_text.getText();
				// 选中@标签
				if (atTag) {
					// With "@li" typed and "lisa" chosen, getAtSearchText is "li", so "sa " is
					// inserted to finish the name.
					editable.insert(index,
							atUserInfos.get(position)
									.getUsername()
									.subSequence(
											getAtSearchText.length(),
											atUserInfos.get(position)
													.getUsername().length()) + " ");
					getAtSearchText = "";
					auto_list.setVisibility(View.GONE);
				}
				// 选中#标签
				if (jinTag) {
					// With "#fo" typed and tag "food" chosen, "od# " is inserted, closing the tag
					// so TOPIC matches it.
					editable.insert(index,
							tagInfos.get(position)
									.getTagName()
									.subSequence(
											getJinSearchText.length(),
											tagInfos.get(position).getTagName()
													.length()) + "# ");
					getJinSearchText = "";
					auto_list.setVisibility(View.GONE);
				}
			}
		});
		item_top_ratingBar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The rating is cut to a whole number; 0 shows the prompt, and any other
						// value shows the name of the score detail with that score, for example
						// "4分 " plus its name.
						int num = (int) rating;
						Log.e("qqqqq", "sssssssss111111111111111" + num);
						if (num == 0) {
							item_top_ratingBar_number.setText("请打分");
						}
						for (int i = 0; i < circleInfo.getScoreDetail().size(); i++) {
							if (circleInfo.getScoreDetail().get(i).getScore() == num) {
								item_top_ratingBar_number
										.setText(num
												+ "分 "
												+ circleInfo.getScoreDetail()
														.get(i).getName());
							}
						}
					}
				});
		// Attaching the header makes the body and title visible.
		message_layout.addView(view);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("qqqqq", "ssssssss`2222222222222222222222" + "    " + resultCode
				+ "    " + requestCode);
		// This switch is on resultCode, not requestCode. phito asks for a camera shot, -1 is a
		// result from the camera, and 2 returns the chosen gallery paths.
		switch (resultCode) {
		// The camera file path is kept in mFileName so the later result can add that same file.
		case phito:
			// 拍照
			mFileName = MyApplication.ImgPath + "photo_"
					+ TimeUtil.getTime2SaveImage() + ".jpg";
			// 开启系统的拍照功能，开启拍照完成以后，返回到当前的界面
			Utils.getPhotoByCamera(PostMessageActivity.this, CAMERA_REQUEST_CODE, new File(mFileName));
			break;
		case -1:
			// 拍照返回后添加图片
			if (CAMERA_REQUEST_CODE == requestCode) {
				if (paths == null) {
					paths = new ArrayList<String>();
				}
				Log.e("zzzzz", "paths   " + paths.size());
				paths.add(mFileName);
				addPhonePivView(mFileName);
				break;
			}
			return;
		case 2:
			Log.e("qqqqq", "ssssssss`2222222222222222222222112111111111");
			// The gallery's selection replaces paths; picList keeps any earlier pictures.
			paths = data.getStringArrayListExtra("paths");
			if (paths != null) {
				if (!sort.contains("pic")) {
					sort.add("pic");
				}
				for (int i = 0; i < paths.size(); i++) {
					Boolean breakType = false;
					// A path already in picList by URL is skipped, so choosing a shown picture
					// again does not add a second row.
					for (int j = 0; j < picList.size(); j++) {
						if (picList.get(j).getUrl().equals(paths.get(i))) {
							breakType = true;
						}
					}
					if (!breakType) {
						final InvitationPicList pic = new InvitationPicList();
						pic.setUrl(paths.get(i));
						pic.setDesc("");
						picList.add(pic);
						final View view = LinearLayout.inflate(context,
								R.layout.post_message_list_adapter_item, null);
						ImageView imageview = (ImageView) view
								.findViewById(R.id.imageview);
						final EditText edittext = (EditText) view
								.findViewById(R.id.edittext);
						edittext.setOnTouchListener(editTextTouch);
						ImageView delete = (ImageView) view
								.findViewById(R.id.delete);
						picEditList.add(edittext);
						MyApplication.bitmapUtils.display(imageview, paths.get(i));
						delete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								picEditList.remove(edittext);
								message_layout.removeView(view);
								picList.remove(pic);
							}
						});
						message_layout.addView(view);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 更新图片列表
	private void addPivView() {
		// Called from onCreate for intent paths; unlike the gallery result it does not check
		// picList for duplicates.
		if (paths != null) {
			if (!sort.contains("pic")) {
				sort.add("pic");
			}
			for (int i = 0; i < paths.size(); i++) {
				final InvitationPicList pic = new InvitationPicList();
				pic.setUrl(paths.get(i));
				pic.setDesc("");
				picList.add(pic);
				final View view = LinearLayout.inflate(context,
						R.layout.post_message_list_adapter_item, null);
				ImageView imageview = (ImageView) view
						.findViewById(R.id.imageview);
				final EditText edittext = (EditText) view
						.findViewById(R.id.edittext);
				edittext.setOnTouchListener(editTextTouch);
				ImageView delete = (ImageView) view.findViewById(R.id.delete);
				picEditList.add(edittext);
				MyApplication.bitmapUtils.display(imageview, paths.get(i));
				// Deleting removes the caption field, the row and the picture together, keeping
				// picList and picEditList aligned by index.
				delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						picEditList.remove(edittext);
						message_layout.removeView(view);
						picList.remove(pic);
					}
				});
				message_layout.addView(view);
			}
		}
	}

	// 调用系统相机上传照片
	private void addPhonePivView(String mFileName) {
		// "pic" goes into sort once, whichever way the first picture arrives.
		if (!sort.contains("pic")) {
			sort.add("pic");
		}
		final InvitationPicList pic = new InvitationPicList();
		pic.setUrl(mFileName);
		pic.setDesc("");
		picList.add(pic);
		final View view = LinearLayout.inflate(context,
				R.layout.post_message_list_adapter_item, null);
		ImageView imageview = (ImageView) view
				.findViewById(R.id.imageview);
		final EditText edittext = (EditText) view
				.findViewById(R.id.edittext);
		edittext.setOnTouchListener(editTextTouch);
		ImageView delete = (ImageView) view
				.findViewById(R.id.delete);
		picEditList.add(edittext);
		MyApplication.bitmapUtils.display(imageview,
				mFileName);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picEditList.remove(edittext);
				message_layout.removeView(view);
				picList.remove(pic);
			}
		});
		message_layout.addView(view);
	}

	// 点击添加投票
	private void addVoteView() {
		// Builds a new vote block: a title row with no delete icon and two option rows, plus an
		// add button.
		TextView auto_add_item = (TextView) auto_view_layout
				.findViewById(R.id.auto_add_item);
		auto_add_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final View auto_item = RelativeLayout.inflate(context,
						R.layout.post_message_auto_item, null);
				final EditText auto_edittext = (EditText) auto_item
						.findViewById(R.id.auto_edittext);
				auto_edittext.setOnTouchListener(editTextTouch);
				// The hint number is the list size, so with the three starting rows the next added
				// option reads "选项 3".
				auto_edittext.setHint("选项 " + voteEditList.size());
				ImageView view = (ImageView) auto_item
						.findViewById(R.id.auto_delete);
				voteEditList.add(auto_edittext);
				auto_add_item_layout.addView(auto_item);
			}
		});
		for (int i = 0; i < 3; i++) {
			View auto_item = RelativeLayout.inflate(context,
					R.layout.post_message_auto_item, null);
			EditText auto_edittext = (EditText) auto_item
					.findViewById(R.id.auto_edittext);
			auto_edittext.setOnTouchListener(editTextTouch);
			ImageView auto_delete = (ImageView) auto_item
					.findViewById(R.id.auto_delete);
			if (i == 0) {
				auto_edittext.setHint("请输入标题");
				auto_delete.setVisibility(View.GONE);
			} else {
				auto_edittext.setHint("选项 " + i);
			}
			voteEditList.add(auto_edittext);
			auto_add_item_layout.addView(auto_item);
		}
		message_layout.addView(auto_view_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:
			// 隐藏虚拟键盘
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden first so the draft popup at the bottom is not covered.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			draftInfoPopu = new DraftInfoPopu(PostMessageActivity.this, itemsOnClick);
			draftInfoPopu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.righttitle:
			// Checks run in order (rating when a circle is set, then body text, then every vote
			// field after trimming); the first failure shows a toast and stops.
			if (circleInfo != null && item_top_ratingBar.getRating() == 0) {
				Utils.showToastColor(context, "", "请打分", "", 2000);
				break;
			}
			if (post_text.getText().toString().trim().length() == 0) {
				Utils.showToastColor(context, "", "请填写描述", "", 2000);
				break;
			}
			if (voteType) {
				for (int i = 0; i < voteEditList.size(); i++) {
					if (i == 0) {
						if (voteEditList.get(i).getText().toString().trim()
								.length() == 0) {
							Utils.showToastColor(context, "", "请填写标题", "", 2000);
							return;
						}
					} else {
						if (voteEditList.get(i).getText().toString().trim()
								.length() == 0) {
							Utils.showToastColor(context, "", "请填写选项内容", "", 2000);
							return;
						}
					}
				}
			}
			Utils.stopView(righttitle);
			// With pictures, a fresh updateList is started and the first UPDATE begins the upload
			// chain, which calls submit after the last upload; otherwise submit runs at once.
			if(picList.size()>0){
				updateList =new ArrayList<InvitationPicList>();
				handlers.sendEmptyMessage(PROGRESS_SHOW);
				handlers.sendEmptyMessage(UPDATE);
			}else {
				submit();
			}
			break;
		case R.id.keyboard_auto: // 显示投票
			// First press builds the vote block and adds "vote" to sort; second press removes the
			// block, its fields and the sort entry.
			if (!voteType) {
				auto_view_layout = LinearLayout.inflate(context,
						R.layout.post_message_auto_layout, null);
				auto_add_item_layout = (LinearLayout) auto_view_layout
						.findViewById(R.id.auto_add_item_layout);
				addVoteView();
				voteType = true;
				sort.add("vote");
				keyboard_auto.setBackgroundResource(R.drawable.keyboard_auto_up_bg);
			} else {
				voteType = false;
				sort.remove("vote");
				message_layout.removeView(auto_view_layout);
				auto_add_item_layout = null;
				auto_view_layout = null;
				voteEditList.clear();
				keyboard_auto.setBackgroundResource(R.drawable.keyboard_auto_bg);
			}
			break;
		case R.id.keyboard_pic: // 显示相册图片
			Intent g = new Intent(PostMessageActivity.this,
					PhotoWallActivity.class);
			// Request code 2 matches the gallery case in onActivityResult.
			g.putExtra("type", 2);
			startActivityForResult(g, 2);
			break;
		case R.id.keyboard_jin: // 添加标签
			// Inserting "#" or "@" at the cursor fires the text watcher, which opens the
			// suggestion list just as typing would.
			int index_tag = post_text.getSelectionStart();
			Editable editable_tag = post_text.getText();
			editable_tag.insert(index_tag, "#");
			break;
		case R.id.keyboard_at: // 艾特好友
			int index = post_text.getSelectionStart();
			Editable editable = post_text.getText();
			editable.insert(index, "@");
			break;
		case R.id.keyboard_emojic:	
			// The emoji helper is created on first use and kept for later toggles.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(context, add_tool);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			/** 是否正在显示表情图 */
			if (isVisbilityFace) {
				isVisbilityFace = false;
				add_tool.setVisibility(View.GONE);
				// The keyboard is toggled back only when the layout has not shrunk, which is read
				// as the keyboard being closed.
				if(!keyboarType){
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				keyboard_emojic.setBackgroundResource(R.drawable.keyboard_selector_emojic);
				
			} else {
				keyboard_emojic.setBackgroundResource(R.drawable.keyboard_selector);
				isVisbilityFace = true;
				add_tool.setVisibility(View.VISIBLE);
				// ADJUST_PAN is set while the keyboard hides and the emoji panel appears; 100 ms
				// later ADJUST_RESIZE with the keyboard kept hidden is restored.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
				handlers.postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
										| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}, 100);
			}
			break;
		}
	}

	// 提交
	private void submit() {
		// Without a circle the topic id stays at whatever SubmitTopicInfo starts with.
		if (circleInfo != null) {
			topicInfo.setId(circleInfo.getId());
		}
		topicInfo.setCircleScore(item_top_ratingBar.getRating());
		topicInfo.setTitle(ParseEmojiMsgUtil.convertToMsgs(post_title.getText().toString()));
		// Model 1 is an ordinary post; it becomes 2 below when a vote is attached.
		topicInfo.setModel(1);
		content.setText(ParseEmojiMsgUtil.convertToMsgs(post_text.getText().toString()));
		// Captions are copied by index from picEditList onto the uploaded entries; empty captions
		// keep the "" set in the UPDATE case.
		if (picList.size() > 0) {
			for(int i =0;i<updateList.size();i++){
				if(picEditList.get(i).getText().length()>0){
					updateList.get(i).setDesc(ParseEmojiMsgUtil.convertToMsgs(picEditList.get(i).getText().toString()));
				}
			}
			content.setPic(updateList);
		}
		content.setSort(sort);
		// The vote fields are checked again here, this time without trimming.
		if (voteType) {
			topicInfo.setModel(2);
			VoteInfo vote = new VoteInfo();
			List<String> voteEditText = new ArrayList<String>();
			for (int i = 0; i < voteEditList.size(); i++) {
				if (i == 0) {
					if (voteEditList.get(i).getText().toString().length() == 0) {
						Utils.showToastColor(context, "", "请填写标题", "", 2000);
						return;
					}
					vote.setTitle(ParseEmojiMsgUtil.convertToMsgs(voteEditList.get(i).getText()
							.toString()));
				} else {
					if (voteEditList.get(i).getText().toString().length() == 0) {
						Utils.showToastColor(context, "", "请填写选项内容", "", 2000);
						return;
					}
					voteEditText.add(ParseEmojiMsgUtil.convertToMsgs(voteEditList.get(i).getText().toString()));
				}
			}
			vote.setOption(voteEditText);
			content.setVote(vote);
		}
		topicInfo.setContent(content);
		final int id = topicInfo.getId();
		final float score = topicInfo.getCircleScore();
		final int model = topicInfo.getModel();
		final String title = topicInfo.getTitle();
		Gson g = new Gson();
		// The content is turned into JSON by Gson and parsed into jsonObject, which the worker
		// thread sends.
		String s = g.toJson(topicInfo.getContent());
		try {
			jsonObject = new JSONObject(s);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		handlers.sendEmptyMessage(PROGRESS_SHOW);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.submitTopic(context, id, score, title,
							jsonObject, model);
					// A returnCode of 100 counts as success; any other code, or no array, goes to
					// UP_NO.
					if (jsonArray != null && jsonArray.getJSONObject(0) != null) {
						JSONObject rt = jsonArray.getJSONObject(0);
						returnCode = rt.getInt("returnCode");
						returnDesc = rt.getString("returnDesc");
						if (returnCode == 100) {
							handlers.sendEmptyMessage(UP_OK);
						} else {
							handlers.sendEmptyMessage(UP_NO);
						}
					} else {
						handlers.sendEmptyMessage(UP_NO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 表情选择与删除的监听事件 */
	OnFaceOprateListener mOnFaceOprateListener = new OnFaceOprateListener() {

		/**
		 * 插入光标表情
		 * 
		 * @param spanEmojiStr
		 */
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			// Emoji arrive as spans and are inserted at the cursor of the field last touched.
			if (null != spanEmojiStr) {
				editText.getText().insert(editText.getSelectionStart(),
						spanEmojiStr);
			}
		}

		/**
		 * 删除图标执行事件 删除是删除光标前一个位置数据
		 */
		@Override
		public void onFaceDeleted() {
			int selection = editText.getSelectionStart();
			String text = editText.getText().toString();
			if (selection > 0) {
				// text2 runs from one before the cursor to the end, so it equals "]" only when the
				// cursor is at the end after a "]". In that case, if the text holds a "[",
				// everything from the last "[" is deleted as one emoji code. Otherwise a single
				// character is removed.
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					editText.getText().delete(start, end);
					return;
				}
				editText.getText().delete(selection - 1, selection);
			}
		}

	};

	/**
	 * 压缩图片,宽度超过720时按比例缩放
	 */
	public void zoomImage(String srcPath, String saveurl,int num) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight; the original
		// size is stored on the upload entry before scaling.
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		updateList.get(num).setImageW(newOpts.outWidth);
		updateList.get(num).setImageH(newOpts.outHeight);
		// The sample doubles while half the sampled width is still at least 720: 3000 px wide
		// gives 2, then 4 (3000/8 is 375), so decoding yields 750 px, and the matrix below scales
		// by 720/750 to reach 720.
		int sample = 1;
		while (newOpts.outWidth / (sample * 2) >= 720) {
			sample *= 2;
		}
		newOpts.inSampleSize = sample;

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// When decoding fails, nothing is written to saveurl.
		if (bitmap == null) {
			return;
		}
		float w = 720f;// 最大宽度
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		float causeW = (float) bitmap.getWidth();
		float causeH = (float) bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Only widths above 720 are scaled, keeping the aspect ratio. For example, 1440x1080 gives
		// a 720x540 result. Narrower images are copied at scale 1.
		if (causeW > w) {// 如果宽度大的话根据宽度固定大小缩放
			float scaleWight = w/ causeW;
			matrix.postScale(scaleWight, scaleWight);
		} else {
			matrix.postScale(1, 1);
		}
		Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, (int) causeW, (int) causeH,
				matrix, true);
		// The scaled copy is compressed into saveurl and the decoded source is recycled.
		Utils.compressImage(b2, saveurl);
		bitmap.recycle();
	}
	/***
	 * 压缩并上传图片
	 */
	public void UpdateImg(String url,int num){
		String uploadHost = MyApplication.uploadHost;
		RequestParams params = new RequestParams();
	    // Each upload gets a new temporary file in ImgPath named from the current time; it is
	    // deleted after a successful upload.
	    String saveurl = MyApplication.ImgPath + "img_" + System.currentTimeMillis() + ".jpg";
		zoomImage(url, saveurl,num);
		params.addBodyParameter("filedata", new File(saveurl));
		uploadMethod(params, uploadHost,num,saveurl);
	}
	/**
	 * 上传图片
	 */
	public void uploadMethod(RequestParams params, String uploadHost,final int index,final String saveurl) {
		// Posts the file as a multipart body to uploadHost through xUtils HttpUtils.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							Log.e("qqqqq", "    ssssss       " + current + "/"
									+ total);
						} else {
							Log.e("qqqqq", current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("qqqqq", "responseInfo   " + responseInfo.result);
						// The server path under info.path replaces the local URL on the entry at
						// index.
						if (responseInfo.result != null) {
							try {
								JSONObject imageStatus = new JSONObject(responseInfo.result);
								JSONObject result = imageStatus.getJSONObject("info");
								String path = result.getString("path");
								updateList.get(index).setUrl(path);
								upDateNum++;
								Utils.deleteFile(saveurl);
								// With three pictures: the first UPDATE uploads index 0, a success
								// raises the count to 1 and sends UPDATE for index 1, and so on
								// until the count reaches 3 and submit runs.
								if(upDateNum==picList.size()){
									submit();
									upDateNum=0;
								}else{
									handlers.sendEmptyMessage(UPDATE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								upDateNum = 0;
								handlers.sendEmptyMessage(PROGRESS_DIS);
							}
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure logs, resets the counter and hides the progress dialog. No
						// further UPDATE or submit is sent from here, so the upload chain stops at
						// this image.
						Log.e("qqqqq", " error   " + msg);
						upDateNum = 0;
						handlers.sendEmptyMessage(PROGRESS_DIS);
					}
				});
	}

	/**
	 * Created in onCreate, so its messages run on the main thread; worker threads use it to reach
	 * the views.
	 */
	class PostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFISH_ADAPTER:
				Log.e("qqqqq", "   handler rvrvr ");
				messageListAdapter.notifyDataSetChanged();
				break;
			case RETURN_EDITTEXTs:
				// lenth is updated before setText below, so the watcher's call caused by that
				// setText sees no change.
				lenth = post_text.getText().toString().length();
				int selection = post_text.getSelectionStart();
				String sub = post_text.getText().toString();
				if (atTag && lenth > 0) {
					// With "hi @jo", splitting on "@" leaves "jo" last, which becomes the search
					// text; nothing is searched while the text ends with the trigger itself.
					String[] atList = sub.split("@");
					if (atList.length > 0
							&& !sub.substring(sub.length() - 1).equals("@")) {
						getAtSearchText = atList[atList.length - 1].toString();
						getAtData(getAtSearchText);
					}
				}

				if (jinTag && lenth > 0) {
					String[] jinList = sub.split("#");
					if (jinList.length > 0
							&& !sub.substring(sub.length() - 1).equals("#")) {
						getJinSearchText = jinList[jinList.length - 1]
								.toString();
						getJinData(getJinSearchText);
					}
				}
					
				// Spans are rebuilt from plain text on each edit: topics and names are coloured,
				// emoji codes become images, and the cursor is put back where it was.
				spannableString = new SpannableString(sub);
				heightLight(TOPIC, context.getResources().getColor(R.color.at_text_color), sub);
				heightLight(NAMEH, context.getResources().getColor(R.color.at_text_color), sub);
				SmileyParser.getInstance().addSmileySpans(spannableString, sub);
				post_text.setText(spannableString);
				post_text.setSelection(selection);
				break;
			case DELETE_LIST_DATA:
				picList.remove(msg.arg1);
				messageListAdapter.notifyDataSetChanged();
				break;
			case DELETE_ATDATA:
				// Both branches rebuild the adapter over the refilled list; the list is shown only
				// when there are results.
				if (atUserInfos.size() > 0) {
					atListAdapter = new AtListAdapter(context, atUserInfos);
					auto_list.setAdapter(atListAdapter);
					auto_list.setVisibility(View.VISIBLE);
				} else {
					auto_list.setVisibility(View.GONE);
					atUserInfos.clear();
					atListAdapter = new AtListAdapter(context, atUserInfos);
					auto_list.setAdapter(atListAdapter);
				}
				break;
			case DELETE_JINDATA:
				if (tagInfos.size() > 0) {
					jinListAdapter = new JinListAdapter(context, tagInfos);
					auto_list.setAdapter(jinListAdapter);
					auto_list.setVisibility(View.VISIBLE);
				} else {
					auto_list.setVisibility(View.GONE);
					tagInfos.clear();
					jinListAdapter = new JinListAdapter(context, tagInfos);
					auto_list.setAdapter(jinListAdapter);
				}
				break;
			case UP_OK:
				// On success the circle is cached as "topCircle" and HomeActivity.POST_MSG_TYPE is
				// set before the screen closes.
				if(circleInfo!=null){
					aCache.put("topCircle", circleInfo);
				}
				HomeActivity.POST_MSG_TYPE = true;
				handlers.sendEmptyMessage(PROGRESS_DIS);
				Utils.showToastColor(context, "", "发帖成功", "", 2000);
				PostMessageActivity.this.finish();
				break;
			case UP_NO:
				// Codes 300 to 310 show the server text and open the login screen; other failures
				// show the server text or a default message.
				if (returnCode >= 300 && returnCode <= 310) {
					Utils.showToastColor(context, "", returnDesc, "", 2000);

					Utils.goOtherPage(context, Login.class);
				} else {
					if (returnDesc.length() > 0) {
						Utils.showToastColor(context, "", returnDesc, "", 2000);
					} else {
						Utils.showToastColor(context, "", "发帖失败", "", 2000);
					}
				}
				handlers.sendEmptyMessage(PROGRESS_DIS);
				break;
			case PROGRESS_SHOW:
				if (!cusProgress.isShowing()) {
					cusProgress.show();
				}
				break;
			case PROGRESS_DIS:
				if (cusProgress.isShowing()) {
					cusProgress.dismiss();
				}
				break;
			case UPDATE:
				// The entry copies only the URL of picList[upDateNum]; the upload fills in size
				// and server path.
				final InvitationPicList invitationPicList =new InvitationPicList();
				invitationPicList.setUrl(picList.get(upDateNum).getUrl());
				updateList.add(invitationPicList);
				// The index is fixed here so the worker thread uploads the picture that was
				// current when the message ran.
				final int num= upDateNum;
				new Thread(new Runnable() {
					@Override
					public void run() {
						UpdateImg(invitationPicList.getUrl(), num);
					}
				}).start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Each match becomes a map of start and end positions stored as strings; "#a# hi" with TOPIC
	 * gives start "0" and end "3".
	 */
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern,
			String strs) {
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>(
				0);
		Matcher matcher = pattern.matcher(strs);
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, "" + matcher.start());
			map.put(END, "" + matcher.end());
			lists.add(map);
		}
		return lists;
	}

	/***
	 * 关键字高亮变色
	 * 
	 * @param pattern
	 *            ：正则表达式
	 * @param color
	 *            :需要变化的颜色
	 */
	private void heightLight(String pattern, final int color, String strs) {
		ArrayList<Map<String, String>> lists = getStartAndEnd(
				Pattern.compile(pattern), strs);
		for (Map<String, String> range : lists) {
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			// SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of a match take its colour until
			// the next rebuild.
			spannableString.setSpan(span,
					Integer.parseInt(range.get(START)),
					Integer.parseInt(range.get(END)),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	private void getAtData(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks for page 1 of up to 10 members matching the typed text.
					JSONArray jsonArray = DataPost.getMemberList(context, username, "", "all", 1, 10);
					if (jsonArray != null) {
						// The shared list is cleared and refilled on the main thread, as an
						// adapter shows it. The adapter is rebuilt only after DELETE_ATDATA
						// reaches the handler.
						JSONObject rt = jsonArray.getJSONObject(0);
						atList = new Gson().fromJson(rt.toString(), MemberListInfo.class);
						if (atList != null && atList.getMemberList() != null) {
							final List<AtUserInfo> page = atList.getMemberList();
							runOnUiThread(new Runnable() {
								public void run() {
									atUserInfos.clear();
									atUserInfos.addAll(page);
								}
							});
							handlers.sendEmptyMessage(DELETE_ATDATA);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same flow as getAtData, for topic tags.
	 */
	private void getJinData(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.getTopicTags(context, username, "", 1, 10);
					if (jsonArray != null) {
						JSONObject rt = jsonArray.getJSONObject(0);
						tagListInfo = new Gson().fromJson(rt.toString(), TagListInfo.class);
						final List<TagInfo> page = tagListInfo.getTagsList();
						// The list is refilled in a runnable posted to the main thread before
						// DELETE_JINDATA is sent there, so it is full by the time the adapter is
						// rebuilt; a null page leaves it empty and the list hidden.
						runOnUiThread(new Runnable() {
							public void run() {
								tagInfos.clear();
								if (page != null) tagInfos.addAll(page);
							}
						});
						handlers.sendEmptyMessage(DELETE_JINDATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Captures the form into a DraftInfo and caches it as "draftInfo", the key onCreate reads and
	 * then removes.
	 */
	private void saveData() {
		draftInfo = new DraftInfo();
		if (circleInfo != null) {
			draftInfo.setCircleInfo(circleInfo);
			draftInfo.setScore(item_top_ratingBar.getRating());
		}
		draftInfo.setTitle(post_title.getText().toString());
		draftInfo.setText(post_text.getText().toString());
		if(sort.size()>0){
			draftInfo.setSort(sort);
			for(int i=0;i<sort.size();i++){
				if(sort.get(i).equals("pic")){
					// Captions are copied into the picture entries by index before the list is
					// stored.
					if(picList.size()>0){
						for(int j =0;j<picList.size();j++){
							picList.get(j).setDesc(ParseEmojiMsgUtil.convertToMsgs(picEditList.get(j).getText().toString()));
						}
					}
					draftInfo.setPicList(picList);
					
				}else if(sort.get(i).equals("vote")){
					List<String> voteEditText = new ArrayList<String>();
					for (int k = 0; k < voteEditList.size(); k++) {
						voteEditText.add(ParseEmojiMsgUtil.convertToMsgs(voteEditList.get(k).getText().toString()));
					}
					draftInfo.setVoteEditText(voteEditText);
				}
			}
		}
		// The draft replaces any earlier one under the same key.
		aCache.put("draftInfo", draftInfo);
	}
	/***
	 * 显示草稿信息
	 * 
	 */
	private void setData() {
		SpannableString titlestring = new SpannableString(draftInfo.getTitle());
		SmileyParser.getInstance().addSmileySpans(titlestring,draftInfo.getTitle());
		// The rating label is rebuilt the same way as in the rating listener, matching the
		// whole-number score.
		item_top_ratingBar.setRating(draftInfo.getScore());
		int num = (int) draftInfo.getScore();
		if(circleInfo!=null){
			for (int i = 0; i < circleInfo.getScoreDetail().size(); i++) {
				if (circleInfo.getScoreDetail().get(i).getScore() == num) {
					item_top_ratingBar_number.setText(num + "分 "+ circleInfo.getScoreDetail().get(i).getName());
				}
			}
		}
		
		post_title.setText(titlestring);
		// Setting the body fires the text watcher, so mentions and tags in the draft get coloured.
		post_text.setText(draftInfo.getText());
		if(draftInfo.getSort()!=null){
			// Blocks are rebuilt in the saved sort order; each "pic" entry adds the saved pictures
			// and their rows.
			sort.addAll(draftInfo.getSort());
			for(int i=0;i<sort.size();i++){
				if(sort.get(i).equals("pic")){
					picList.addAll(draftInfo.getPicList());
					addDataPivView();
					
				}else if(sort.get(i).equals("vote")){
					voteType = true;
					keyboard_auto.setBackgroundResource(R.drawable.keyboard_auto_up_bg);
					List<String> voteEditText = draftInfo.getVoteEditText();
					auto_view_layout = LinearLayout.inflate(context,
							R.layout.post_message_auto_layout, null);
					auto_add_item_layout = (LinearLayout) auto_view_layout
							.findViewById(R.id.auto_add_item_layout);
					addDataVoteView(voteEditText);
				}
			}
		}
	}

	// 更新草稿图片列表
	private void addDataPivView() {
		// Rows are built from the entries already in picList, with saved captions filled in.
		for (int i = 0; i < picList.size(); i++) {
			final InvitationPicList invitationPicList = picList.get(i);
			final View view = LinearLayout.inflate(context,
					R.layout.post_message_list_adapter_item, null);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.imageview);
			final EditText edittext = (EditText) view
					.findViewById(R.id.edittext);
			edittext.setOnTouchListener(editTextTouch);
			ImageView delete = (ImageView) view.findViewById(R.id.delete);
			picEditList.add(edittext);
			MyApplication.bitmapUtils.display(imageview, invitationPicList.getUrl());
			edittext.setText(invitationPicList.getDesc());
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					picEditList.remove(edittext);
					message_layout.removeView(view);
					picList.remove(invitationPicList);
				}
			});
			message_layout.addView(view);
		}
	}

	private void addDataVoteView(List<String> voteEditText) {
		TextView auto_add_item = (TextView) auto_view_layout
				.findViewById(R.id.auto_add_item);
		auto_add_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final View auto_item = RelativeLayout.inflate(context,
						R.layout.post_message_auto_item, null);
				final EditText auto_edittext = (EditText) auto_item
						.findViewById(R.id.auto_edittext);
				auto_edittext.setOnTouchListener(editTextTouch);
				auto_edittext.setHint("选项 " + voteEditList.size());
				ImageView view = (ImageView) auto_item
						.findViewById(R.id.auto_delete);
				voteEditList.add(auto_edittext);
				auto_add_item_layout.addView(auto_item);
			}
		});
		// One row per saved text; index 0 is the vote title and the rest are options.
		for (int i = 0; i < voteEditText.size(); i++) {
			View auto_item = RelativeLayout.inflate(context,
					R.layout.post_message_auto_item, null);
			EditText auto_edittext = (EditText) auto_item
					.findViewById(R.id.auto_edittext);
			auto_edittext.setOnTouchListener(editTextTouch);
			ImageView auto_delete = (ImageView) auto_item
					.findViewById(R.id.auto_delete);
			if (i == 0) {
				auto_edittext.setHint("请输入标题");
				auto_edittext.setText(voteEditText.get(i));
			} else {
				auto_edittext.setHint("选项 " + i);
				auto_edittext.setText(voteEditText.get(i));
			}
			voteEditList.add(auto_edittext);
			auto_add_item_layout.addView(auto_item);
		}
		message_layout.addView(auto_view_layout);
	}
	
	/**
	 * Handles the draft popup: "save" stores the draft and closes, "don't save" closes and leaves
	 * no draft, since onCreate already removed the old one.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save_btn:// 保存草稿
				saveData();
				finish();
				break;
			case R.id.save_no_btn:// 不保存草稿
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On finger up the touched field becomes the emoji target, the emoji panel is closed and the
	 * resize mode is restored.
	 */
	private OnTouchListener editTextTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				editText =(EditText) v;
				isVisbilityFace = false;
				keyboard_emojic.setBackgroundResource(R.drawable.keyboard_selector_emojic);
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// The keyboard is toggled only when the layout has not shrunk, so an open keyboard
				// is not closed by a tap.
				if(!keyboarType){
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}			
				add_tool.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Returning false lets the field still handle the touch, such as placing the cursor.
			return false;
		}
	};
	/**
	 * A first back press opens the draft popup instead of closing; repeated back events go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			      draftInfoPopu = new DraftInfoPopu(PostMessageActivity.this, itemsOnClick);
			      draftInfoPopu.showAtLocation(post_text, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	  // 页面失去焦点的时候，关闭草稿弹窗
    @Override
    protected void onPause() {
    	super.onPause();
    	// The popup reference is kept so it can be dismissed here when open.
    	if (draftInfoPopu != null) {
			draftInfoPopu.dismiss();
	    }
    }
}
