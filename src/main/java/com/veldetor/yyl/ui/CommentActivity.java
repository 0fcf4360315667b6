/*
 * Lets the user write a reply to a topic or to another reply, with @-user and #tag suggestions
 * looked up on the server, an emoji panel and up to four attached pictures. Each edit goes through
 * a TextWatcher that shows or hides the suggestion list and posts SET_TEXT to MyHandler. The
 * handler re-colours mentions, tags and emoji and starts background lookups, whose results come
 * back as DELETE_ATDATA or DELETE_JINDATA. With pictures, sending runs a chain of UPDATE messages:
 * each one compresses and uploads one picture on a worker thread, and after the last, submit()
 * posts the text and picture list. UP_OK and UP_NO report the result, and isSubmiting blocks
 * leaving or resending meanwhile.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.AtListAdapter;
import com.veldetor.yyl.adapter.CommentGridviewAdapter;
import com.veldetor.yyl.adapter.JinListAdapter;
import com.veldetor.yyl.emojiutil.ParseEmojiMsgUtil;
import com.veldetor.yyl.emojiutil.SelectFaceHelper;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.InvitationPicList;
import com.veldetor.yyl.model.MemberListInfo;
import com.veldetor.yyl.model.ReplyTopicIdInfo;
import com.veldetor.yyl.model.TagInfo;
import com.veldetor.yyl.model.TagListInfo;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.view.CustomRelativeLayout;
import com.veldetor.yyl.view.InnerListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.comment_activity)
@SuppressLint("HandlerLeak")
public class CommentActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.centertitle)
	TextView centertitle;
	
	@ViewInject(R.id.righttitle)
	TextView righttitle;
	
	@ViewInject(R.id.leftpic)
	ImageView leftpic;
	
	@ViewInject(R.id.comment_text)
	EditText comment_text;
	
	@ViewInject(R.id.auto_list)
	private InnerListView auto_list;
	
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	
	@ViewInject(R.id.customRelativeLayou)
	private CustomRelativeLayout customRelativeLayou;
	
	@ViewInject(R.id.keyboard_jin)
	private ImageView keyboard_jin;
	@ViewInject(R.id.keyboard_at)
	private ImageView keyboard_at;
	@ViewInject(R.id.keyboard_pic)
	private ImageView keyboard_pic;
	@ViewInject(R.id.keyboard_auto_layout)
	private LinearLayout keyboard_auto_layout;
	@ViewInject(R.id.keyboard_emojic)
	private ImageView keyboard_emojic;
	@ViewInject(R.id.comment_gridview)
	private GridView comment_gridview; 
	
	@ViewInject(R.id.add_tool)
	View add_tool;
	
	private SelectFaceHelper mFaceHelper;
	
	private MyHandler handler;
	private Context context;
	private CusProgress progress;
	private ReplyTopicIdInfo topicIdInfo;
	/**
	 * Local paths of the chosen pictures, capped at four in onActivityResult. The upload chain
	 * reads it by index; being static, it outlives this instance.
	 */
	public static ArrayList<String> paths;
	
	/**
	 * Rebuilt from the current text on every SET_TEXT; heightLight writes its colour spans into
	 * it.
	 */
	private SpannableString spannableString;
	/**
	 * Result code of the last reply request, written by the submit worker thread and shown as the
	 * toast text for UP_NO.
	 */
	private String code;
	/**
	 * Text length seen by the last SET_TEXT. SET_TEXT itself calls setText, which fires
	 * afterTextChanged again. The length is then unchanged, so no new SET_TEXT is posted, and the
	 * loop stops.
	 */
	private int lenth;	
	public  boolean isSubmiting = false;
	
	//声明正则表达式 
	final String START = "start";
	final String END = "end";
	/**
	 * Matches a # with one or more non-# characters and a closing #. In "x #abc# y" it covers
	 * indexes 2 to 7.
	 */
	final String TOPIC = "#[^#]+#"; //话题
	final String NAMEH = "@([\u4e00-\u9fa5A-Za-z0-9_]*)";	//@正则
	
	// handller 的号
	public final int RETURN_CODE = 0x002;
	public final int SET_TEXT = 0x003;
	public final int DELETE_ATDATA = 0x004;
	public final int DELETE_JINDATA = 0x005;
	public final int phito = 0x007; //打开照相机
	public final int CAMERA_REQUEST_CODE = 0x008; //照相返回回掉标示符
	public final int SET_MAX_HIGHT = 0x009;
	public final int SET_MIN_HIGHT = 0x00A;
	public final int UP_OK  = 0x00B;
	public final int UP_NO  = 0x00C;
	public final int UPDATE  = 0x00D;
	
	
	/**
	 * True when the root layout last shrank in height, which is taken to mean the soft keyboard is
	 * showing.
	 */
	private Boolean keyboarType = false; //键盘状态
	private boolean isVisbilityFace;
	//@列表
	private AtListAdapter atListAdapter;
	private JinListAdapter jinListAdapter;
	private List<AtUserInfo> atUserInfos;
	private List<TagInfo> tagInfos;
	private MemberListInfo atList;
	private TagListInfo tagListInfo;
	private String getAtSearchText;
	private String getJinSearchText;
	/**
	 * Set when the last typed character is @ or #. They choose which lookup SET_TEXT runs and
	 * which list an item click in auto_list inserts from.
	 */
	public boolean atTag = false;
	public boolean jinTag = false;
	//照片适配器
	public static CommentGridviewAdapter gridviewAdapter;
	private String mFileName;
	InputMethodManager mInputMethodManager;
	/**
	 * Index of the next picture to upload, which is also the count of uploads that have succeeded
	 * so far.
	 */
	private int upDateNum = 0;
	private ArrayList<String> upList;
	/**
	 * One entry per picture, in upload order, holding its url and compressed size. submit()
	 * serialises it with Gson into the "pic" array.
	 */
	private List<InvitationPicList> updateList;
	/**
	 * Armed by a delete key press while the text ends in @ or #. The next delete press hides the
	 * suggestion list.
	 */
	private Boolean de_at_type = false;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Must run before any injected view is touched below.
		ViewUtils.inject(this);
		
		SmileyParser.init(this);
		context = CommentActivity.this;
		progress = new CusProgress(context);
		// The "detail" extra is required, since it is dereferenced right away.
		topicIdInfo = (ReplyTopicIdInfo) getIntent().getSerializableExtra("detail");
		
		// When replying to a user, the box is pre-filled with "@name " and the cursor is placed at
		// its end.
		if(topicIdInfo.getAtuser() != null){
			comment_text.setText("@"+topicIdInfo.getAtuser().getUsername()+ " ");
			comment_text.setSelection(comment_text.getText().toString().length());
		}
		
		updateList = new ArrayList<InvitationPicList>();
		atUserInfos = new ArrayList<AtUserInfo>();
		tagInfos = new ArrayList<TagInfo>();
		paths = new ArrayList<String>();
		upList = new ArrayList<String>();
		
		handler = new MyHandler();
		// Starts with the tall 400 px edit box and empty suggestion lists.
		handler.sendEmptyMessage(SET_MAX_HIGHT);
		
		
		centertitle.setText("评论");
		righttitle.setText("完成");
	
		keyboard_auto_layout.setVisibility(View.GONE);
		comment_text.setOnTouchListener(editTextTouch);
		
		righttitle.setVisibility(View.VISIBLE);

		customRelativeLayou.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (h < oldh) {  
					// 键盘弹出
					keyboarType = true;
				} else {  
					//键盘隐藏
					keyboarType = false;
				}  
			}
		});
		
		
		// Only the last character decides what happens. "hi @" shows the list, sets atTag and
		// shrinks the box to 80 px. A following space hides the list, clears both tags and
		// restores the height; a space hits both else-branches, so SET_MAX_HIGHT is sent twice.
		// Empty text hides the list but leaves the flags as they were.
		comment_text.addTextChangedListener(new TextWatcher(){
	 
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("qqqqq", "  33333333333333  " + s + "    "); 
				String sub = s.toString();
				if(sub.length() > 0){
					if (sub.substring(sub.length() - 1).equals("@")) {
						scrollview.setVisibility(View.VISIBLE);
						atTag = true;
						handler.sendEmptyMessage(SET_MIN_HIGHT);
					} else if (sub.substring(sub.length() - 1).equals(" ")) {
						scrollview.setVisibility(View.GONE);
						atTag = false;
						handler.sendEmptyMessage(SET_MAX_HIGHT);
					}
				
					if (sub.substring(sub.length() - 1).equals("#")) {
						scrollview.setVisibility(View.VISIBLE);
						jinTag = true;
						handler.sendEmptyMessage(SET_MIN_HIGHT);
					} else if (sub.substring(sub.length() - 1).equals(" ")) {
						handler.sendEmptyMessage(SET_MAX_HIGHT);
						scrollview.setVisibility(View.GONE);
						tagInfos.clear();
						jinListAdapter = new JinListAdapter(context, tagInfos);
						auto_list.setAdapter(jinListAdapter);
						jinTag = false;
					}
					
				}else {
					scrollview.setVisibility(View.GONE);
					handler.sendEmptyMessage(SET_MAX_HIGHT);
				}
				
				if(lenth != sub.length()){ 
					handler.sendEmptyMessage(SET_TEXT); 
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("qqqqq", "  2222222222222221111   " + s + "    "); 
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("qqqqq", "  1111111   " + s + "    "); 
				
			}
			
		});
		
		// Returns false, so the EditText still performs the deletion. The text read here is the
		// text before this key is handled.
		comment_text.setOnKeyListener(new android.view.View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int key, KeyEvent keyCode) {
				if (key == KeyEvent.KEYCODE_DEL) {
					if(de_at_type){
						scrollview.setVisibility(View.GONE);
						handler.sendEmptyMessage(SET_MAX_HIGHT);
						de_at_type = false;
					}
					String d = comment_text.getText().toString();
					if 	(d.length() > 0 && d.substring(d.length() - 1).equals("@")) {
						de_at_type = true;
					}	
					if 	(d.length() > 0 && d.substring(d.length() - 1).equals("#")) {
						de_at_type = true;
					}	
				}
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
		// Inserts only the part of the chosen name not yet typed. With "@bo" typed,
		// getAtSearchText is "bo", so picking "bob" inserts "b " at the cursor. With "#ne" typed,
		// picking "news" inserts "ws# ", closing the tag. Both search texts must already have been
		// set by SET_TEXT.
		auto_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index =  comment_text.getSelectionStart();
				Editable editable = comment_text.getText();
				if(atTag){
					editable.insert(index, atUserInfos.get(position).getUsername().subSequence(getAtSearchText.length(), atUserInfos.get(position).getUsername().length()) + " ");
					getAtSearchText = "";
					auto_list.setVisibility(View.GONE);
				}
				if(jinTag){
					editable.insert(index, tagInfos.get(position).getTagName().subSequence(getJinSearchText.length(), tagInfos.get(position).getTagName().length()) + "# ");
					getJinSearchText = "";
					auto_list.setVisibility(View.GONE);
				}
			}
			
		});
		
		// Shows paths as thumbnails; changes to paths need notifyDataSetChanged to appear.
		gridviewAdapter = new CommentGridviewAdapter(context, paths);
		comment_gridview.setAdapter(gridviewAdapter);
		
		// Opens the keyboard about one second after creation, on the Timer's own thread.
		Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	        public void run() {
	            InputMethodManager inputManager = (InputMethodManager) comment_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.showSoftInput(comment_text, 0);
	        }
	    }, 998);
	    
	    keyboard_pic.setOnClickListener(this);
	    keyboard_jin.setOnClickListener(this);
	    keyboard_at.setOnClickListener(this);
	    righttitle.setOnClickListener(this);
	
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Leaving is refused while a reply or upload is in progress.
	 */
	@OnClick(R.id.leftpic)
	public void onclickBack(View v) {
		if (isSubmiting) {
			Utils.showToastColor(context, "", "评论正在提交中.......", "", 2000);
		} else {
			finish();
		}
	}
	
	/**
	 * The emoji helper is built lazily and draws into add_tool. Showing the panel hides the
	 * keyboard under ADJUST_PAN, then switches back to ADJUST_RESIZE with an always-hidden
	 * keyboard 100 ms later. Hiding the panel toggles the keyboard only when keyboarType says it
	 * is not already up.
	 */
	@OnClick(R.id.keyboard_emojic)
	public void onclickEmoji(View v) {
		if (mFaceHelper == null) {
			mFaceHelper = new SelectFaceHelper(context, add_tool);
			mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
		}
		
		if (isVisbilityFace) {
			isVisbilityFace = false;
			add_tool.setVisibility(View.GONE);
			if(!keyboarType){
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			keyboard_emojic.setBackgroundResource(R.drawable.keyboard_selector_emojic);
		} else {
			keyboard_emojic.setBackgroundResource(R.drawable.keyboard_selector);
			isVisbilityFace = true;
			add_tool.setVisibility(View.VISIBLE);
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// 实现先隐藏键盘，再显示表情
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);  
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
				}

			}, 100);
		}
	}
	
 
	/**
	 * Send rejects blank text. With pictures, it resets upList, updateList and the counter and
	 * starts the UPDATE chain at index 0; without pictures, it calls submit() directly. The # and
	 * @ buttons insert the symbol at the cursor, so the TextWatcher treats it as if it were typed.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.righttitle:
			if (isSubmiting) {
				Utils.showToastColor(context, "", "评论正在提交中.......", "", 2000);
			} else {
				Utils.stopView(righttitle);
				if (comment_text.getText().toString().trim().length() == 0) {
					Utils.showToastColor(context, "", "请填写评论", "", 2000);
				} else {
					isSubmiting = true;
					if(paths.size() > 0){
						upList.clear();
						upList.addAll(paths);
						upDateNum = 0;
						updateList.clear();
						progress.show();
						handler.sendEmptyMessage(UPDATE);
					} else {
						submit();
					} 
				}
			}
			break;
		case R.id.keyboard_pic:
			// The picture picker opens only when getReplyId() is -1.
			if(topicIdInfo.getReplyId() == -1){
				Intent intent = new Intent(this, PhotoWallActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, RETURN_CODE);
			}
			
			break;	
		case R.id.keyboard_jin:
			int index_tag = comment_text.getSelectionStart();
			comment_text.getText().insert(index_tag, "#");
			break;
		case R.id.keyboard_at:
			int index = comment_text.getSelectionStart();
			comment_text.getText().insert(index, "@");
			break;
		default:
			break;
		}
	}
	
    private void getAtData(final String username) {
         // Runs off the main thread. The list is refilled on the main thread, as an adapter shows
         // it, and the adapter is then rebuilt there via DELETE_ATDATA. Only the first array
         // element is read, page 1 with 10 entries.
         new Thread(new Runnable() {
             @Override
             public void run() {
                 try {
                     JSONArray jsonArray = DataPost.getMemberList(context, username, "", "all", 1, 10);
                     if (jsonArray != null) {
                         JSONObject jsonObject = jsonArray.getJSONObject(0);
                         atList = new Gson().fromJson(jsonObject.toString(), MemberListInfo.class);
                         if (atList != null && atList.getMemberList() != null) {
                        	 final List<AtUserInfo> page = atList.getMemberList();
                        	 runOnUiThread(new Runnable() {
                        		 public void run() {
                        			 atUserInfos.clear();
                        			 atUserInfos.addAll(page);
                        		 }
                        	 });
                        	 // Queued on the main looper after the refill runnable above, so the
                        	 // handler sees the refilled list.
                        	 handler.sendEmptyMessage(DELETE_ATDATA); 
                         }
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
 		}).start();
     }
	  
    /**
     * Same flow as getAtData for tags, page 1 with 10 entries. A null tag list leaves tagInfos
     * empty, and DELETE_JINDATA then hides the list.
     */
    private void getJinData(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = DataPost.getTopicTags(context, username, "", 1, 10);
                    if (jsonArray != null) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        tagListInfo = new Gson().fromJson(jsonObject.toString(), TagListInfo.class);
                        final List<TagInfo> page = tagListInfo.getTagsList();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                tagInfos.clear();
                                if (page != null) tagInfos.addAll(page);
                            }
                        });
                        handler.sendEmptyMessage(DELETE_JINDATA); 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		}).start();
    }

	/**
	 * 用正则表达式筛选传过来的文本，并为匹配的部分设置前景色
	 * @param pattern
	 * @param startColor
	 * @param strs
	 */
	private void heightLight(String pattern,int startColor,String strs){
		// Indexes come from strs, so spannableString must have been built from that same text.
		// SPAN_EXCLUSIVE_INCLUSIVE lets characters typed right after a match take its colour.
		ArrayList<Map<String,String>>lists = getStartAndEnd(Pattern.compile(pattern), strs);
		Iterator<Map<String, String>> interator = lists.iterator();
		while(interator.hasNext()){
			Map<String, String> item  = interator.next();
			ForegroundColorSpan span = new ForegroundColorSpan(startColor);
			spannableString.setSpan(span, Integer.parseInt(item.get(START)), Integer.parseInt(item.get(END)), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}
	/**
	 *  获得每个匹配的正则表达式的开始于结束的位置
	 * @param pattern
	 * @param strs
	 * @return
	 */
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern, String strs) {
		// Offsets are stored as strings under START and END and parsed back in heightLight. For
		// "#a# @b", TOPIC gives start 0 and end 3.
		ArrayList<Map<String, String>>lists = new ArrayList<Map<String, String>>(0);
		Matcher matcher = pattern.matcher(strs);
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, matcher.start() + "");
			map.put(END, matcher.end() + "");
			lists.add(map);
		}
		return lists;
	}
	
	
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				comment_text.getSelectionStart();
				comment_text.getText().insert(
						comment_text.getSelectionStart(), spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			// Removes a whole bracketed emoji code only when the text from cursor-1 onward is
			// exactly "]", which means the cursor sits at the end after a "]". It then deletes
			// from the last "[" to the cursor, so "hi[smile]" with the cursor at 9 becomes "hi".
			// Otherwise it deletes one character before the cursor, and nothing at position 0.
			int selection = comment_text.getSelectionStart();
			String text = comment_text.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					comment_text.getText().delete(start, end);
				} else {
					comment_text.getText().delete(selection - 1, selection);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the result code. Returned picker paths are merged, skipping duplicates;
		// with 3 already held and 2 new, the first is added and the second triggers the
		// four-picture toast. A RESULT_OK from the camera adds the saved file path. Any other
		// RESULT_OK returns without calling super.
		switch (resultCode) {
		case RETURN_CODE:
			List<String> path = data.getStringArrayListExtra("paths");
			for (int i = 0; i < path.size(); i++) {
				if (!paths.contains(path.get(i))) {
					if(paths.size() == 4){
						Utils.showToastColor(context, "", "最多发表4张图片", "", 2000);
						break;
					} else {
						paths.add(path.get(i));
					}
				}
			}
			gridviewAdapter.notifyDataSetChanged();
			break;
			
		case phito:
			// Builds a time-stamped file under ImgPath and remembers it, so the RESULT_OK branch
			// can add that path later.
			mFileName = MyApplication.ImgPath + "photo_" + TimeUtil.getTime2SaveImage() + ".jpg";
			Utils.getPhotoByCamera(this, CAMERA_REQUEST_CODE, new File(mFileName));
			break;
			
		case Activity.RESULT_OK:
			if (CAMERA_REQUEST_CODE == requestCode) {
				if (paths == null)
					paths = new ArrayList<String>();
				paths.add(mFileName);
				break;
			}
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Runs on the worker thread started by UPDATE. zoomImage must have finished writing saveurl
	 * before it is attached as "filedata".
	 */
	public void UpdateImg(String url, int i){
		String uploadHost = MyApplication.uploadHost;
		RequestParams params = new RequestParams();

			String saveurl = MyApplication.ImgPath + "img_" + System.currentTimeMillis() + ".jpg";
			
			zoomImage(url, saveurl, i);	
			params.addBodyParameter("filedata", new File(saveurl));
			
			uploadMethod(params, uploadHost, i, saveurl);
	}
	
	
	/**
	 * Sends the compressed file with the xUtils HttpUtils POST. onLoading only logs progress.
	 */
	public void uploadMethod(RequestParams params, String uploadHost, final int i, final String saveurl) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.e("qqqqq", "    ssssss       " + current + "/" + total);
				} else {
					Log.e("qqqqq", current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// The server path from info.path replaces entry i in both upList and updateList,
				// and the temporary compressed file is then deleted. A null result does nothing,
				// and a JSON error clears only isSubmiting.
				if (responseInfo.result != null) {
					try {
						JSONObject responses  = new JSONObject(responseInfo.result);
						String path = responses.getJSONObject("info").getString("path");
						
						upList.remove(i);
						upList.add(i, path);
						updateList.get(i).setUrl(path);
						upDateNum++;
						Utils.deleteFile(saveurl);
						// After the last picture succeeds, the counter is reset and the reply is
						// sent. Until then, each success posts the next UPDATE. A failure clears
						// isSubmiting, closes the progress dialog, tells the user and stops the chain.
						if(upDateNum == paths.size()){
							submit();
							upDateNum = 0;
						} else {
							handler.sendEmptyMessage(UPDATE);
						}
						
					} catch (JSONException e) {
						isSubmiting = false;
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException arg0, final String error) {
				Log.e("qqqqq", " error   " + error);
				isSubmiting = false;
				progress.dismiss();
				Utils.showToastColor(context, "", "图片上传失败", "", 2000);
			} 
		});
	}
	
	/**
	 * 图片进行压缩
	 * 
	 * @param srcPath
	 *            当前图片的路径
	 * @param saveurl
	 *            图片保存到哪里
	 */
	public void zoomImage(String srcPath, String saveurl, int num) {
		// Decodes twice: first bounds only, then with the largest power-of-two sample that keeps
		// the width at least 720. For a width of 3000, sample goes 1→2→4 (3000/8 = 375 stops the
		// loop), giving about 750, which the matrix scales by 720/750 = 0.96 to 720. Widths up to
		// 1439 keep sample 1. The final size goes into updateList[num], so UPDATE must have added
		// that entry already. On a failed decode the method returns without writing saveurl.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int sample = 1;
		while (newOpts.outWidth / (sample * 2) >= 720) {
			sample *= 2;
		}
		newOpts.inSampleSize = sample;

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			return;
		}
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		if (width > 720) {
			float scaleWidth = 720 / width;
			matrix.postScale(scaleWidth, scaleWidth);
		} else {
			matrix.postScale(1f, 1f);
		}

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);

		updateList.get(num).setImageW(bitmap.getWidth());
		updateList.get(num).setImageH(bitmap.getHeight());
		Utils.compressImage(bitmap, saveurl);
	}
	
	/**
	 * Created in onCreate, so messages run on the main thread and may touch views.
	 */
	class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message mes) {
			
			final  InvitationPicList invitationPicList;
			switch (mes.what){
			// The text after the last @ or # becomes the search. "hi @bo" splits into ["hi ",
			// "bo"] and searches "bo". When the text ends with the symbol, split drops the
			// trailing empty piece, and the end check stops "hi " from being searched.
			case SET_TEXT:
				lenth = comment_text.getText().toString().length();
				int type = comment_text.getSelectionStart();	
				String sub = comment_text.getText().toString();
				if(atTag){
					if(lenth > 0 ){
						String [] atList = sub.split("@");
						if(atList.length > 0 && !sub.substring(sub.length() - 1).equals("@")){
							getAtSearchText = atList[atList.length - 1].toString();							
							getAtData(getAtSearchText);
						}
					}					
				}
				
				if(jinTag){
					if(lenth > 0 ){
						String [] jinList = sub.split("#");
						if(jinList.length > 0 && !sub.substring(sub.length() - 1).equals("#")){
							getJinSearchText = jinList[jinList.length - 1].toString();				
							getJinData(getJinSearchText);
						}
					}	
				}
				
				lenth = sub.length();
				spannableString = new SpannableString(sub);
				heightLight(TOPIC, context.getResources().getColor(R.color.at_text_color), sub);
				heightLight(NAMEH, context.getResources().getColor(R.color.at_text_color), sub);
				SmileyParser.getInstance()
				.addSmileySpans(spannableString, sub);		
				comment_text.setText(spannableString);
				// setText moves the cursor, so the position saved before rebuilding is restored.
				comment_text.setSelection(type);
				break;
				
			// A fresh adapter is bound each time; an empty result hides the list.
			case DELETE_ATDATA:
				if(atUserInfos.size() > 0){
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
				if(tagInfos.size() > 0){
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
			// Tall edit box, with both suggestion lists emptied and auto_list bound to an empty
			// tag adapter.
			case SET_MAX_HIGHT:
				ViewGroup.LayoutParams lps = comment_text.getLayoutParams();
				lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lps.height = 400;
				comment_text.setLayoutParams(lps);
				atUserInfos.clear();
				tagInfos.clear();
				jinListAdapter = new JinListAdapter(context, tagInfos);
				auto_list.setAdapter(jinListAdapter);
				break;
			case SET_MIN_HIGHT:
				ViewGroup.LayoutParams lp = comment_text.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = 80;
				comment_text.setLayoutParams(lp);
				break;
			// Sends a "PRAISE" broadcast carrying the topic id and type 1, then closes.
			// isSubmiting is left set until finish.
			case UP_OK:
				Intent intent = new Intent();
				intent.putExtra("data", topicIdInfo.getTopicId());
				intent.putExtra("type", 1);	
				intent.setAction("PRAISE");
				sendBroadcast(intent);
				
				progress.dismiss();
				Utils.showToastColor(context, "", "回复成功", "", 2000);
				finish();
				break;
			case UP_NO:
				progress.dismiss();
				Utils.showToastColor(context, "", code, "", 2000);
				break;
			// Appends the entry at index upDateNum, which matches the picture index because
			// uploads run one after another. The index is copied into a final local because
			// upDateNum changes when the upload succeeds.
			case UPDATE:	
				invitationPicList = new InvitationPicList();
				invitationPicList.setUrl(paths.get(upDateNum));
				updateList.add(invitationPicList);
				final int num = upDateNum;
				new Thread(new Runnable() {
					public void run() {
						UpdateImg(invitationPicList.getUrl(), num);
					}
				}).start();
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (isSubmiting) {
			Toast.makeText(context, "有评论正在提交，请稍后.....", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed(); // 允许按返回键
		}
	}
	
	/**
	 * On finger up, closes the emoji panel, resets its icon and resize mode, and toggles the
	 * keyboard on if it is not showing. Returning false lets the EditText still handle the touch.
	 */
	private  View.OnTouchListener editTextTouch = new View.OnTouchListener()  { 
		@Override
		public boolean onTouch(View v, MotionEvent event) { 
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN: 
				break; 
			case MotionEvent.ACTION_UP: 
				isVisbilityFace = false;
				 keyboard_emojic.setBackgroundResource(R.drawable.keyboard_selector_emojic);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (!keyboarType) {
					InputMethodManager imm = (InputMethodManager) CommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				add_tool.setVisibility(View.GONE);
				break; 
			} 
			return false; 
		} 
	};

	
	/**
	 * Body is "text", with emoji converted by ParseEmojiMsgUtil, plus "pic" when pictures were
	 * uploaded. The progress dialog is shown unless the upload chain already opened it. The
	 * request runs on a worker thread.
	 */
	private void submit(){
		final JSONObject jsonObject = new JSONObject();
		try {
			String edit_text = comment_text.getText().toString();
			if (edit_text.trim().length() == 0) {
				Utils.showToastColor(context, "", "请填写评论", "", 2000);
				return;
			} else {
				jsonObject.put("text", ParseEmojiMsgUtil.convertToMsgs(comment_text.getText().toString()));
			}
			if (updateList != null && updateList.size() > 0) {
				String content1 = new Gson().toJson(updateList);
				JSONArray jsonArray = new JSONArray(content1);
				jsonObject.put("pic", jsonArray);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (!progress.isShowing()) {
			progress.show();
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.replyTopic(
							context, 
							CommentActivity.this.topicIdInfo.getTopicId(), 
							CommentActivity.this.topicIdInfo.getReplyId(), jsonObject);
					code = DataAnalysis.checkIsOK(context, jsonArray);
					// 校验成功
					if (code.equals("100")) {
						handler.sendEmptyMessage(UP_OK);
						if(topicIdInfo.getType() == 1){
							WebActivity.jsCallback = jsonArray.getJSONObject(0).getString("replyId");
						}
						
					} else {
						isSubmiting = false;
						handler.sendEmptyMessage(UP_NO);
					}
				} catch (JSONException e) {
					isSubmiting = false;
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
