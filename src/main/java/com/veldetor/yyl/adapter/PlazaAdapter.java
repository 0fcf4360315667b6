/*
 * Binds each post in a feed list to a reusable row view: the author block, an optional cover image
 * whose height follows the image's aspect ratio, the title and body text, a vote marker, an
 * optional circle panel, and the comment, like and share actions. getView fills a ViewHolder
 * cached in the row's tag and sets every listener again for the row's current position, because
 * rows are recycled. The body text gets clickable spans from heightLight, which uses
 * getStartAndEnd to find #topic# and @name matches. A span tap sets textGoType so that the text
 * view's own click handler skips opening the detail page once. Three constructor flags decide
 * whether avatar, topic and circle taps navigate anywhere.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.ReplyTopicIdInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.ui.CircleTeamActivity;
import com.veldetor.yyl.ui.CommentActivity;
import com.veldetor.yyl.ui.HomeSearchList;
import com.veldetor.yyl.ui.Login;
import com.veldetor.yyl.ui.OtherUserActivity;
import com.veldetor.yyl.ui.SharePopu;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class PlazaAdapter extends BaseAdapter {
	private Context context;
	private List<InvitationInfo> invitationInfos;
	/**
	 * Map keys under which getStartAndEnd stores a match's offsets; heightLight reads the same
	 * keys back as literals.
	 */
	final String START = "start";
	final String END = "end";
	private BitmapUtils bitmapUtils;
	/**
	 * Matches a topic wrapped in two hashes with at least one non-hash character between them,
	 * such as "#go#"; "##" does not match.
	 */
	final String TOPIC = "#[^#]+#";
	final String NAMEH = "@([\u4e00-\u9fa5A-Za-z0-9_]*)";
	final String URLH = "http://.*";
	/**
	 * Set by a span click and read by the body text's click listener, which resets it; one flag is
	 * shared by every row of the adapter.
	 */
	private Boolean textGoType = false;		// 监听事件只处理一个
	private Boolean goPageType; 			// 话题
	private Boolean goCircleType;			// 圈子
	private Boolean goUserType;				// 个人信息

	/**
	 * The three flags are Boolean objects that are unboxed inside the click handlers, so they must
	 * not be null.
	 */
	public PlazaAdapter(Context context,
			List<InvitationInfo> invitationInfos, BitmapUtils bitmapUtils
			, Boolean goPageType, Boolean goCircleType, Boolean goUserType) {
		this.context = context;
		this.invitationInfos = invitationInfos;
		this.bitmapUtils = bitmapUtils;
		this.goPageType = goPageType;
		this.goCircleType = goCircleType;
		this.goUserType = goUserType;
	}

	@Override
	public int getCount() {
		return invitationInfos.size();
	}

	/**
	 * Returns the position itself rather than the InvitationInfo at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row and binds the post at position into it. Colours, visibilities and
	 * listeners are set on both branches of each check because a recycled row still carries the
	 * previous post's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// On first use of a row, the layout is inflated once and every child lookup is cached in a
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(context,
					R.layout.adapter_manito_listview, null);
			viewHolder.top_layout = (LinearLayout) convertView.findViewById(R.id.top_layouts);
			viewHolder.mabito_listview_img = (ImageView) convertView
					.findViewById(R.id.mabito_listview_img);
			viewHolder.mabito_listview_img_top = (ImageView) convertView
					.findViewById(R.id.mabito_listview_img_top);
			viewHolder.user_avatar_img = (CircularImage) convertView
					.findViewById(R.id.user_avatar_img);
			viewHolder.user_levelpic = (ImageView) convertView
					.findViewById(R.id.user_levelpic);
			viewHolder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			viewHolder.vote = (LinearLayout) convertView
					.findViewById(R.id.vote);
			viewHolder.circle_layout = (RelativeLayout) convertView
					.findViewById(R.id.circle_layout);
			viewHolder.circle_img = (ImageView) convertView
					.findViewById(R.id.circle_img);
			viewHolder.circle_name = (TextView) convertView
					.findViewById(R.id.circle_name);
			viewHolder.circle_description = (TextView) convertView
					.findViewById(R.id.circle_description);
			viewHolder.circle_ratingBar = (RatingBar) convertView
					.findViewById(R.id.circle_ratingBar);
			viewHolder.circle_score = (TextView) convertView
					.findViewById(R.id.circle_score);
			viewHolder.user_score = (TextView) convertView
					.findViewById(R.id.user_score);

			viewHolder.praise = (TextView) convertView
					.findViewById(R.id.praise);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.comment);
			viewHolder.share = (TextView) convertView.findViewById(R.id.share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.top_layout.setTag(position);
		// Listeners are replaced on every bind so that each closure captures the row's current
		// position, not the position the row was inflated for.
		viewHolder.top_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("detail", (Serializable) invitationInfos.get(position));
				Utils.goOtherPage(context, WebActivity.class,
						mBundle);
			}
		});
		viewHolder.user_avatar_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An avatar tap opens the author's profile only when the adapter was created with
				// goUserType true; otherwise the tap does nothing.
				if(goUserType) {
					Utils.goOtherPage(context, OtherUserActivity.class,
							invitationInfos.get(position).getAuthor().getUid());
				}
			}
		});

		// A tap on plain body text opens the same detail page as the header. When a topic or @name
		// span has just handled the tap, it has set textGoType, so this listener only clears the
		// flag instead of navigating a second time.
		viewHolder.text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!textGoType) {		// 便面点击文字跳转
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("detail", (Serializable) invitationInfos
							.get(position));
					Utils.goOtherPage(context, WebActivity.class, mBundle);
				} else {
					textGoType = false;
				}
			}
		});
		viewHolder.share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharePopu sharePopu = new SharePopu(context, invitationInfos.get(position));
				sharePopu.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		/*************************************数据部分*******************************************/
		if (invitationInfos.get(position).getContent() != null) {
			// Only the first picture is shown, as a full-width cover with an overlay image on top.
			// Text is white over the picture and black when there is no picture.
			if (invitationInfos.get(position).getContent().getPic() != null
					&& invitationInfos.get(position).getContent().getPic()
							.size() > 0) {
				android.view.ViewGroup.LayoutParams lp = viewHolder.mabito_listview_img
						.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				float imgH = invitationInfos.get(position).getContent()
						.getPic().get(0).getImageH();
				float imgW = invitationInfos.get(position).getContent()
						.getPic().get(0).getImageW();
				
				// The height scales the screen width by the image's height-to-width ratio. With W
				// 1080 and an image 800 wide and 600 high, 1080 * 600 / 800 = 810. An image 600
				// wide and 1200 high gives 2160, which the next check caps at 1080.
				int ih = (int) (MyApplication.W * imgH / imgW);
				lp.height = ih;
				if(ih > MyApplication.W){
					//让宽度正常状态，但高因适应宽度而失真
					lp.height = MyApplication.W;
				} 
				// The overlay gets the same params so it covers the picture exactly.
				viewHolder.mabito_listview_img.setLayoutParams(lp);
				viewHolder.mabito_listview_img_top.setLayoutParams(lp);
				// The URL is kept in the view's tag, so a recycled row that already shows this
				// picture skips reloading it. The avatar, level badge and circle logo below use
				// the same check.
				if (!invitationInfos.get(position).getContent().getPic().get(0)
						.getUrl().equals(viewHolder.mabito_listview_img.getTag())) {
					bitmapUtils.display(viewHolder.mabito_listview_img,
							invitationInfos.get(position).getContent().getPic()
									.get(0).getUrl());
					viewHolder.mabito_listview_img
							.setTag(invitationInfos.get(position).getContent()
									.getPic().get(0).getUrl());
				}
				viewHolder.mabito_listview_img.setVisibility(View.VISIBLE);
				viewHolder.mabito_listview_img_top.setVisibility(View.VISIBLE);
				viewHolder.title.setTextColor(context.getResources().getColor(
						R.color.white));
				viewHolder.date.setTextColor(context.getResources().getColor(
						R.color.white));
				viewHolder.user_name.setTextColor(context.getResources()
						.getColor(R.color.white));
			} else {// 不显示图片的时候初始化背景大小和imageview恢复 全白背景
				viewHolder.mabito_listview_img.setVisibility(View.GONE);
				viewHolder.mabito_listview_img_top.setVisibility(View.GONE);
				viewHolder.title.setTextColor(context.getResources().getColor(
						R.color.black));
				viewHolder.date.setTextColor(context.getResources().getColor(
						R.color.black));
				viewHolder.user_name.setTextColor(context.getResources()
						.getColor(R.color.black));
			}

			if (invitationInfos.get(position).getAuthor() != null) {
				if (!invitationInfos.get(position).getAuthor().getAvatar()
						.equals(viewHolder.user_avatar_img.getTag())) {
					bitmapUtils.display(viewHolder.user_avatar_img,
							invitationInfos.get(position).getAuthor()
									.getAvatar()); // 用户头像
					viewHolder.user_avatar_img
							.setTag(invitationInfos.get(position).getAuthor()
									.getAvatar());
				}
				if (!invitationInfos.get(position).getAuthor().getLevelPic()
						.equals(viewHolder.user_levelpic.getTag())) {
					bitmapUtils.display(viewHolder.user_levelpic,
							invitationInfos.get(position).getAuthor()
									.getLevelPic());
					viewHolder.user_levelpic
							.setTag(invitationInfos.get(position).getAuthor()
									.getLevelPic());
				}
				viewHolder.user_name.setText(invitationInfos.get(position)
						.getAuthor().getUsername());
			}
			viewHolder.date.setText(invitationInfos.get(position).getDate());

			if (invitationInfos.get(position).getTitle() != null
					&& invitationInfos.get(position).getTitle().length() > 0) {
				viewHolder.title.setText(invitationInfos.get(position)
						.getTitle());
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setVisibility(View.GONE);
			}
			if (invitationInfos.get(position).getContent() != null
					&& invitationInfos.get(position).getContent().getText() != null) {
				// Both patterns are applied to the same SpannableString, so topic spans and @name
				// spans sit side by side. The raw text and the post's @user list are passed so the
				// click handlers can work out what was tapped.
				SpannableString spannableString = new SpannableString(
						invitationInfos.get(position).getContent().getText());
				
				
				heightLight(spannableString, TOPIC, context.getResources().getColor(R.color.at_text_color),
						invitationInfos.get(position).getContent().getText(),
						invitationInfos.get(position).getAtUser());
				heightLight(spannableString, NAMEH, context.getResources().getColor(R.color.at_text_color),
						invitationInfos.get(position).getContent().getText(),
						invitationInfos.get(position).getAtUser());
				viewHolder.text.setText(spannableString);
				// LinkMovementMethod routes taps on the text to the ClickableSpan handlers.
				viewHolder.text
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
			if(invitationInfos.get(position).getContent().getVote() != null) {	// 调查问卷的标识
				viewHolder.vote.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vote.setVisibility(View.GONE);
			}
		}
		
		// A circle post fills the circle panel and shows the author's score in the circle. The
		// panel is visible only when goCircleType is true, but the score is shown either way.
		if (invitationInfos.get(position).getCircle() != null) { // 团队帖子显示

			if(!goCircleType) 
				viewHolder.circle_layout.setVisibility(View.GONE);
			else 
				viewHolder.circle_layout.setVisibility(View.VISIBLE);
			viewHolder.user_score.setVisibility(View.VISIBLE); 
			if (!invitationInfos.get(position).getCircle().getLogPic()
					.equals(viewHolder.circle_img.getTag())) {
				bitmapUtils.display(viewHolder.circle_img, invitationInfos
						.get(position).getCircle().getLogPic());
				viewHolder.circle_img.setTag(invitationInfos.get(position)
						.getCircle().getLogPic());
			}
			viewHolder.circle_name.setText(invitationInfos.get(position)
					.getCircle().getName());
			viewHolder.circle_description.setText(invitationInfos.get(position)
					.getCircle().getDescription());
			viewHolder.circle_ratingBar.setRating(invitationInfos.get(position)
					.getCircle().getScore());
			viewHolder.circle_score.setText(invitationInfos.get(position)
					.getCircle().getScore() + "分");

			// A tap on the panel opens the circle's page, guarded again by goCircleType.
			viewHolder.circle_layout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(goCircleType) {
								Utils.goOtherPage(
										context,
										CircleTeamActivity.class,
										invitationInfos.get(position)
												.getCircle().getId());
							}
						}
					});

			// The score is concatenated with an empty string because scoreColor takes it as a
			// String.
			viewHolder.user_score.setText(Utils.scoreColor(invitationInfos.get(position).getAuthor().getCircleScore()+""));
		} else {
			viewHolder.circle_layout.setVisibility(View.GONE);
			viewHolder.user_score.setVisibility(View.GONE); //非圈子隐藏name和score
		}


		// With at least one reply, the count is shown and a tap opens the detail page. With none,
		// the label invites a first comment and a tap opens the comment editor directly. Both
		// paths require a stored logged-in user and send everyone else to Login; a DbException is
		// only printed, so the tap then does nothing.
		if (invitationInfos.get(position).getReplyNum() > 0) {
			viewHolder.comment.setText(invitationInfos.get(position)
					.getReplyNum()
					+ "");
			viewHolder.comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						UserInfo userInfo = UserDB_dao.getUsedUser(User.class,
								MyApplication.userDb);
						if (userInfo != null) {
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("detail", (Serializable) invitationInfos
									.get(position));
							Utils.goOtherPage(context, WebActivity.class, mBundle);
						} else {
							Utils.goOtherPage(context, Login.class);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			viewHolder.comment.setText("评论");
			viewHolder.comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						UserInfo userInfo = UserDB_dao.getUsedUser(User.class,
								MyApplication.userDb);
						if (userInfo != null) {
							// The editor receives the post id as the topic id, with replyId -1 and
							// type 2.
							ReplyTopicIdInfo info = new ReplyTopicIdInfo();
							info.setTopicId(invitationInfos.get(position)
									.getId());
							info.setReplyId(-1);
							info.setType(2);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("detail", info);
							Utils.goOtherPage(context, CommentActivity.class,
									mBundle);
						} else {
							Utils.goOtherPage(context, Login.class);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (invitationInfos.get(position).getLikeNum() > 0) {
			viewHolder.praise
					.setText(invitationInfos.get(position).getLikeNum() + "");
		} else {
			viewHolder.praise.setText("点赞");
		}
		// An already-liked post shows the active icon and drops any listener left from a recycled
		// row, so it cannot be liked again from here.
		if (invitationInfos.get(position).getLiked() == 1) {// 当前帖子用户已经点赞
			Drawable praise_d_off = context.getResources().getDrawable(
					R.drawable.praise_on_img);
			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
			// its minimum size first.
			praise_d_off.setBounds(0, 0,
					praise_d_off.getMinimumWidth(),
					praise_d_off.getMinimumHeight());
			viewHolder.praise.setCompoundDrawables(
					praise_d_off, null, null, null);
			viewHolder.praise.setOnClickListener(null);
		} else { // 用户没有点赞
			Drawable praise_d_on = context.getResources().getDrawable(
					R.drawable.praise_img);
			praise_d_on.setBounds(0, 0,
					praise_d_on.getMinimumWidth(),
					praise_d_on.getMinimumHeight());
			viewHolder.praise.setCompoundDrawables(
					praise_d_on, null, null, null);
			// Copied to a final local so the anonymous listener can reach this row's views.
			final ViewHolder v = viewHolder;
			viewHolder.praise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						UserInfo userInfo = UserDB_dao.getUsedUser(User.class,
								MyApplication.userDb);
						if (userInfo != null) {
							// A logged-in like first broadcasts a PRAISE intent carrying the post
							// id and type 2. It then disables the button and switches to the
							// active icon before the request is made, so the row changes at once.
							// The count text is not changed here.
							Intent message = new Intent();
							message.putExtra("data",
									invitationInfos.get(position).getId());
							message.putExtra("type", 2);
							Log.e("qqqqq", "message   "+invitationInfos.get(position).getId()+"    2");
							message.setAction("PRAISE");
							context.sendBroadcast(message);
							v.praise.setClickable(false);
							Drawable praise_d_off = context
									.getResources().getDrawable(
											R.drawable.praise_on_img);
							praise_d_off.setBounds(
									0,
									0,
									praise_d_off
											.getMinimumWidth(),
									praise_d_off
											.getMinimumHeight());
							v.praise.setCompoundDrawables(
									praise_d_off, null,
									null, null);
							// topicLike runs on a new thread to keep the network call off the UI
							// thread; a JSONException there is only printed.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										DataPost.topicLike(
												context,
												invitationInfos.get(
														position)
														.getId(), 1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).start();
						} else {
							Utils.goOtherPage(context, Login.class);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}

				}
			});
		}

		return convertView;
	}

	/**
	 * Adds a coloured, non-underlined clickable span over each match of pattern in strs. strs must
	 * be the same text the SpannableString was built from, because the offsets found in it are
	 * applied to the spannable and used to cut the tapped text back out.
	 */
	public void heightLight(SpannableString spannableString,
			String pattern, final int color, final String strs
			,final List<AtUserInfo> userInfos ) {

		ArrayList<Map<String, String>> lists = getStartAndEnd(Pattern
				.compile(pattern), strs);
		for (final Map<String, String> range : lists) {
			spannableString.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					String result = strs.substring(
							Integer.parseInt(range.get("start")),
							Integer.parseInt(range.get("end")));
					// A tapped @name opens the profile of each entry in userInfos whose "@" plus
					// username equals the tapped text and whose uid is non-zero. Names that are
					// not in the list, or that have uid 0, do nothing and leave textGoType unset.
					if (result.indexOf("@") != -1) {
						for (int i = 0; i < userInfos.size(); i++) {
							if(("@" + userInfos.get(i).getUsername()).equals(result)) {
								if(userInfos.get(i).getUid() != 0) {
									Utils.goOtherPage(context,
											OtherUserActivity.class, userInfos.get(i).getUid());
									textGoType = true;
								}
							}
						}
					} else if (result.indexOf("#") != -1) {

						// A tapped topic, hashes included, is passed on as the search term only
						// when goPageType is true.
						if(goPageType) {
							/*弹出动态首页*/
							Utils.goOtherPage(context, HomeSearchList.class,
									result);
							textGoType = true;
						}
					}
				}

				// Forces the span colour and removes the default link underline.
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color);
					ds.setUnderlineText(false);
				}
			}, Integer.parseInt(range.get("start")), Integer.parseInt(range
					.get("end")), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Collects the start offset (inclusive) and end offset (exclusive) of every match, in order,
	 * as decimal strings. Text with no match yields an empty list.
	 */
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern,
			String strs) {
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>(
				0);
		Matcher matcher = pattern.matcher(strs);

		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, matcher.start() + "");
			map.put(END, matcher.end() + "");
			lists.add(map);
		}
		return lists;
	}

	/**
	 * Caches the child views of one row so they are looked up only when the row is first inflated.
	 */
	class ViewHolder {
		LinearLayout top_layout;
		ImageView mabito_listview_img, mabito_listview_img_top;
		CircularImage user_avatar_img;
		ImageView user_levelpic;
		TextView user_name, date, title, text, praise, comment, share;
		RelativeLayout circle_layout;
		ImageView circle_img;
		TextView circle_name, circle_description, circle_score, user_score;
		RatingBar circle_ratingBar;
		LinearLayout vote;
	}

}
