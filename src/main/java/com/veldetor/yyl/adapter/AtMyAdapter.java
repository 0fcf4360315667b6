/*
 * Binds a list of InvitationInfo items into feed rows of two kinds that share one layout. When
 * getReply() is null the row is a post card; otherwise it is a reply card, and the other section
 * is set GONE. Rows are reused through a ViewHolder tag, and each image view keeps its last URL as
 * a tag so unchanged images are not reloaded. Post and reply text pass through heightLight, which
 * uses getStartAndEnd to find #topic# and @name ranges and colours each one with a ClickableSpan.
 * Clicks open other screens through Utils.goOtherPage, or a SharePopu for sharing, and a like tap
 * updates the row at once and sends its request on a new thread.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.AuthorInfo;
import com.veldetor.yyl.model.InvitationContentInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AtMyAdapter extends BaseAdapter {

	private Context context;
	private List<InvitationInfo> invitationInfos;
	private BitmapUtils bitmapUtils;
	/**
	 * These three flags gate navigation. goPageType controls the jump from a #topic# span to
	 * HomeSearchList, goCircleType the jump from the circle block to CircleTeamActivity, and
	 * goUserType the jump from either avatar to OtherUserActivity.
	 */
	private Boolean goPageType;
	private Boolean goCircleType;
	private Boolean goUserType;

	public AtMyAdapter(Context context, List<InvitationInfo> invitationInfos, BitmapUtils bitmapUtils, Boolean goPageType, Boolean goCircleType, Boolean goUserType) {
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
	 * Both getItem and getItemId return the position itself, not the InvitationInfo at that
	 * position.
	 */
	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The holder caches the views of both card kinds at once, because a recycled row may have
		// shown either kind before.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.at_my_adapter_item, null);
			holder.top_circle_layout = (LinearLayout) convertView.findViewById(R.id.top_circle_layout);
			holder.top_layout = (LinearLayout) convertView.findViewById(R.id.top_layouts);
			holder.mabito_listview_img = (ImageView) convertView.findViewById(R.id.mabito_listview_img);
			holder.mabito_listview_img_top = (ImageView) convertView.findViewById(R.id.mabito_listview_img_top);
			holder.user_avatar_img = (CircularImage) convertView.findViewById(R.id.user_avatar_img);
			holder.user_levelpic = (ImageView) convertView.findViewById(R.id.user_levelpic);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.vote = (LinearLayout) convertView.findViewById(R.id.vote);
			holder.circle_layout = (RelativeLayout) convertView.findViewById(R.id.circle_layout);
			holder.circle_img = (ImageView) convertView.findViewById(R.id.circle_img);
			holder.circle_name = (TextView) convertView.findViewById(R.id.circle_name);
			holder.circle_description = (TextView) convertView.findViewById(R.id.circle_description);
			holder.circle_ratingBar = (RatingBar) convertView.findViewById(R.id.circle_ratingBar);
			holder.circle_score = (TextView) convertView.findViewById(R.id.circle_score);
			holder.user_score = (TextView) convertView.findViewById(R.id.user_score);
			holder.praise = (TextView) convertView.findViewById(R.id.praise);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.share = (TextView) convertView.findViewById(R.id.share);

			holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			holder.comment_user_avatar_img = (CircularImage) convertView.findViewById(R.id.comment_user_avatar_img);
			holder.comment_user_levelpic = (ImageView) convertView.findViewById(R.id.comment_user_levelpic);
			holder.comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
			holder.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
			holder.comment_title = (TextView) convertView.findViewById(R.id.comment_title);
			holder.comment_gridview = (GridView) convertView.findViewById(R.id.comment_comment_gridview);
			holder.comment_circle_layout = (RelativeLayout) convertView.findViewById(R.id.comment_circle_layout);
			holder.comment_circle_img = (ImageView) convertView.findViewById(R.id.comment_circle_img);
			holder.comment_circie_at_user = (TextView) convertView.findViewById(R.id.comment_circie_at_user);
			holder.comment_circie_desc = (TextView) convertView.findViewById(R.id.comment_circie_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null reply selects the post card; a non-null reply selects the reply card, which reads
		// getActivityMember() and getReply() instead.
		if (invitationInfos.get(position).getReply() == null) {
			holder.top_circle_layout.setVisibility(View.VISIBLE);
			holder.comment_layout.setVisibility(View.GONE);
			holder.top_layout.setTag(position);
			// Listeners are set again on every bind. A recycled row would otherwise keep a
			// listener that captured an older position.
			holder.top_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", invitationInfos.get(position));
					Utils.goOtherPage(context, WebActivity.class, bundle);
				}
			});

			holder.user_avatar_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (goUserType) {
					    Utils.goOtherPage(context, OtherUserActivity.class, invitationInfos.get(position).getAuthor().getUid());
                    }
				}
			});

			holder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SharePopu sp = new SharePopu(context, invitationInfos.get(position));
					sp.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

			// The image, author, title, text and vote views are filled only when the item has
			// content.
			if (invitationInfos.get(position).getContent() != null) {
				// Only the first picture is shown, and its reported height sets the height of both
				// the image and its overlay.
				if (invitationInfos.get(position).getContent().getPic() != null && invitationInfos.get(position).getContent().getPic().size() > 0) {
					ViewGroup.LayoutParams lp = holder.mabito_listview_img.getLayoutParams();
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					float h = invitationInfos.get(position).getContent().getPic().get(0).getImageH();
					// The height is clamped between W/3-40 and W-40. With W=1080 the range is 320
					// to 1040, so h=200 gives 320, h=600 stays 600, and h=2000 gives 1040.
					if (h < (MyApplication.W / 3 - 40)) {
						lp.height = MyApplication.W / 3 - 40;
					} else if (h >= (MyApplication.W / 3 - 40) && h <= (MyApplication.W - 40)) {
						lp.height = (int) h;
					} else {
						lp.height = MyApplication.W - 40;
					}
					holder.mabito_listview_img.setLayoutParams(lp);
					// The overlay gets the same layout params, so it covers the picture exactly.
					holder.mabito_listview_img_top.setLayoutParams(lp);
					// A new view has no tag, and equals(null) is false, so the first bind always
					// loads. Later binds reload only when the URL differs from the one stored on
					// the view.
					if (!invitationInfos.get(position).getContent().getPic().get(0).getUrl().equals(holder.mabito_listview_img.getTag())) {
						bitmapUtils.display(holder.mabito_listview_img, invitationInfos.get(position).getContent().getPic().get(0).getUrl());
						holder.mabito_listview_img.setTag(invitationInfos.get(position).getContent().getPic().get(0).getUrl());
					}
					holder.mabito_listview_img.setVisibility(View.VISIBLE);
					holder.mabito_listview_img_top.setVisibility(View.VISIBLE);
					// Title, date and name turn white over a picture and black without one. Both
					// branches set the colours because a recycled row may carry the other state.
					holder.title.setTextColor(context.getResources().getColor(R.color.white));
					holder.date.setTextColor(context.getResources().getColor(R.color.white));
					holder.user_name.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					holder.mabito_listview_img.setVisibility(View.GONE);
					holder.mabito_listview_img_top.setVisibility(View.GONE);
					holder.title.setTextColor(context.getResources().getColor(R.color.black));
					holder.date.setTextColor(context.getResources().getColor(R.color.black));
					holder.user_name.setTextColor(context.getResources().getColor(R.color.black));
				}

				// The avatar and the level icon use the same URL-tag check as the picture.
				if (!invitationInfos.get(position).getAuthor().getAvatar().equals(holder.user_avatar_img.getTag())) {
					bitmapUtils.display(holder.user_avatar_img, invitationInfos.get(position).getAuthor().getAvatar());
					holder.user_avatar_img.setTag(invitationInfos.get(position).getAuthor().getAvatar());
				}
				if (!invitationInfos.get(position).getAuthor().getLevelPic().equals(holder.user_levelpic.getTag())) {
					bitmapUtils.display(holder.user_levelpic, invitationInfos.get(position).getAuthor().getLevelPic());
					holder.user_levelpic.setTag(invitationInfos.get(position).getAuthor().getLevelPic());
				}
				holder.user_name.setText(invitationInfos.get(position).getAuthor().getUsername());
				holder.date.setText(invitationInfos.get(position).getActivityDate());
				// The title view is hidden when the title is null or empty.
				if (invitationInfos.get(position).getTitle() != null && invitationInfos.get(position).getTitle().length() > 0) {
					holder.title.setText(invitationInfos.get(position).getTitle());
					holder.title.setVisibility(View.VISIBLE);
				} else {
					holder.title.setVisibility(View.GONE);
				}
				// Both patterns mark up the same SpannableString, so topic spans and @name spans
				// end up together in one text.
				SpannableString spannableString = new SpannableString(invitationInfos.get(position).getContent().getText());
				heightLight(spannableString, TOPIC, context.getResources().getColor(R.color.at_text_color), invitationInfos.get(position).getContent().getText(), invitationInfos.get(position)
						.getAtUser());
				heightLight(spannableString, NAMEH, context.getResources().getColor(R.color.at_text_color), invitationInfos.get(position).getContent().getText(), invitationInfos.get(position)
						.getAtUser());
				holder.text.setText(spannableString);
				// LinkMovementMethod is what routes touches to the ClickableSpans; without it the
				// coloured ranges would not respond to taps.
				holder.text.setMovementMethod(LinkMovementMethod.getInstance());
				if (invitationInfos.get(position).getContent().getVote() != null) {
					holder.vote.setVisibility(View.VISIBLE);
				} else {
					holder.vote.setVisibility(View.GONE);
				}

			}

			// With a circle, the author's circle score is shown through Utils.scoreColor and the
			// circle block is filled in. Without one, both views are hidden.
			if (invitationInfos.get(position).getCircle() != null) {
				holder.user_score.setVisibility(View.VISIBLE);
				holder.user_score.setText(Utils.scoreColor("" + invitationInfos.get(position).getAuthor().getCircleScore()));
				holder.circle_layout.setVisibility(View.VISIBLE);
				if (!invitationInfos.get(position).getCircle().getLogPic().equals(holder.circle_img.getTag())) {
					holder.circle_img.setTag(invitationInfos.get(position).getCircle().getLogPic());
					bitmapUtils.display(holder.circle_img, invitationInfos.get(position).getCircle().getLogPic());
				}
				holder.circle_name.setText(invitationInfos.get(position).getCircle().getName());
				holder.circle_description.setText(invitationInfos.get(position).getCircle().getDescription());
				holder.circle_ratingBar.setRating(invitationInfos.get(position).getCircle().getScore());
				// The numeric score is shown with a fixed text suffix appended.
				holder.circle_score.setText(invitationInfos.get(position).getCircle().getScore() + "分");
				holder.circle_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (goCircleType) {
							Utils.goOtherPage(context, CircleTeamActivity.class, invitationInfos.get(position).getCircle().getId());
                        }
					}
				});
			} else {
				holder.circle_layout.setVisibility(View.GONE);
				holder.user_score.setVisibility(View.GONE);
			}
			// With replies, the detail page opens a copy of the item with "#comment" appended to
			// its URL; the list element keeps its own URL.
			if (invitationInfos.get(position).getReplyNum() > 0) {
				// With replies, the count replaces the label and a tap opens the detail page at
				// its comment anchor.
				holder.comment.setText(invitationInfos.get(position).getReplyNum() + "");
				holder.comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						// Serializing the item to JSON and parsing it back creates the separate
						// copy that receives the changed URL.
						InvitationInfo invitationInfo = new Gson().fromJson(new Gson().toJson(invitationInfos.get(position)), InvitationInfo.class);
						invitationInfo.setUrl(invitationInfo.getUrl() + "#comment");
						bundle.putSerializable("detail", invitationInfo);
						Utils.goOtherPage(context, WebActivity.class, bundle);
					}
				});
			} else {
				// With no replies, a fixed label is shown and a tap goes straight to
				// CommentActivity. It passes a ReplyTopicIdInfo holding the topic id, a reply id
				// of -1 and type 2.
				holder.comment.setText("评论");
				holder.comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ReplyTopicIdInfo topicIdInfo = new ReplyTopicIdInfo();
						topicIdInfo.setTopicId(invitationInfos.get(position).getId());
						topicIdInfo.setReplyId(-1);
						topicIdInfo.setType(2);
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", topicIdInfo);
						Utils.goOtherPage(context, CommentActivity.class, bundle);
					}
				});
			}
			// A positive like count is shown as a number; zero shows a fixed label instead.
			if (invitationInfos.get(position).getLikeNum() > 0) {
				holder.praise.setText(invitationInfos.get(position).getLikeNum() + "");
			} else {
				holder.praise.setText("点赞");
			}
			// A liked value of 1 shows the filled icon and removes the listener, so the row cannot
			// send a second like. Any other value shows the outline icon and installs the like
			// handler.
			if (invitationInfos.get(position).getLiked() == 1) {
				Drawable drawable;
				drawable = context.getResources().getDrawable(R.drawable.praise_on_img);
				// setCompoundDrawables draws with the bounds already set on the drawable, so the
				// bounds are set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.praise.setCompoundDrawables(drawable, null, null, null);
				holder.praise.setOnClickListener(null);
			} else {
				Drawable drawable;
				drawable = context.getResources().getDrawable(R.drawable.praise_img);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.praise.setCompoundDrawables(drawable, null, null, null);
				final ViewHolder holderRef = holder;
				holder.praise.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The current user is read from the local user database. With no user,
							// the tap opens Login instead of liking.
							UserInfo ui = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
							if (ui != null) {
								// Clicks are disabled and the view is updated before the request.
								// setLiked(1) makes the next bind take the liked branch, and the
								// text shows the stored count plus one, so 4 displays as 5.
								holderRef.praise.setClickable(false);
								Drawable drawable;
								drawable = context.getResources().getDrawable(R.drawable.praise_on_img);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								holderRef.praise.setCompoundDrawables(drawable, null, null, null);
								invitationInfos.get(position).setLiked(1);
								holderRef.praise.setText(invitationInfos.get(position).getLikeNum() + 1 + "");
								// The like request runs on a new thread, off the UI thread. A
								// JSONException is only printed, and the view is not rolled back.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											DataPost.topicLike(context, invitationInfos.get(position).getId(), 1);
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

		} else {
			// In a reply card, ActivityMember is the member whose reply is shown. author and the
			// item title describe the original post in the inner box.
			holder.top_circle_layout.setVisibility(View.GONE);
			holder.comment_layout.setVisibility(View.VISIBLE);
			AuthorInfo ActivityMember = invitationInfos.get(position).getActivityMember();
			AuthorInfo author = invitationInfos.get(position).getAuthor();
			if (!ActivityMember.getAvatar().equals(holder.comment_user_avatar_img.getTag())) {
				bitmapUtils.display(holder.comment_user_avatar_img, ActivityMember.getAvatar());
				holder.comment_user_avatar_img.setTag(ActivityMember.getAvatar());
			}
			if (!ActivityMember.getLevelPic().equals(holder.comment_user_levelpic.getTag())) {
				bitmapUtils.display(holder.comment_user_levelpic, ActivityMember.getLevelPic());
				holder.comment_user_levelpic.setTag(ActivityMember.getLevelPic());
			}
			holder.comment_user_name.setText(ActivityMember.getUsername());
			holder.comment_date.setText(invitationInfos.get(position).getActivityDate());

			InvitationContentInfo contentInfo = invitationInfos.get(position).getReply();

			// The reply text gets the same topic and @name highlighting as post text. Its own
			// offsets are used because the spans are built from contentInfo.getText().
			SpannableString spannableString = new SpannableString(contentInfo.getText());
			heightLight(spannableString, TOPIC, context.getResources().getColor(R.color.at_text_color), contentInfo.getText(), invitationInfos.get(position).getAtUser());
			heightLight(spannableString, NAMEH, context.getResources().getColor(R.color.at_text_color), contentInfo.getText(), invitationInfos.get(position).getAtUser());
			holder.comment_title.setText(spannableString);

			holder.comment_title.setMovementMethod(LinkMovementMethod.getInstance());

			if (!author.getAvatar().equals(holder.comment_circle_img.getTag())) {
				bitmapUtils.display(holder.comment_circle_img, author.getAvatar());
				holder.comment_circle_img.setTag(author.getAvatar());
			}

			holder.comment_circie_at_user.setText(author.getUsername());
			holder.comment_circie_desc.setText(invitationInfos.get(position).getTitle());

			// A null picture list hides the grid. Otherwise a new MyCommentGridAdapter is created
			// for the reply's pictures on every bind.
			if (contentInfo.getPic() == null) {
				holder.comment_gridview.setVisibility(View.GONE);
			} else {
				holder.comment_gridview.setVisibility(View.VISIBLE);
				MyCommentGridAdapter adapter = new MyCommentGridAdapter(context, contentInfo.getPic());
				holder.comment_gridview.setAdapter(adapter);
			}
			// The inner box opens the detail page of the original item, keyed "detail" as in the
			// post card.
			holder.comment_circle_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", invitationInfos.get(position));
					Utils.goOtherPage(context, WebActivity.class, bundle);
				}
			});


			// This avatar opens the acting member's page, not the original author's, and only when
			// goUserType is true.
			holder.comment_user_avatar_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (goUserType){
						Utils.goOtherPage(context, OtherUserActivity.class, ActivityMember.getUid());
					}
				}
			});

		}

		return convertView;
	}

	/**
	 * START and END are the map keys under which getStartAndEnd stores each match's offsets.
	 */
	final String START = "start";
	final String END = "end";

	/**
	 * TOPIC matches a hash, one or more non-hash characters and a closing hash, so "##" does not
	 * match.
	 */
	final String TOPIC = "#[^#]+#";
	/**
	 * NAMEH matches "@" followed by letters, digits, underscores or characters from the range
	 * U+4E00 to U+9FA5. The star allows a bare "@" to match with a length of one.
	 */
	final String NAMEH = "@([一-龥A-Za-z0-9_]*)";
	public void heightLight(SpannableString spannableString, String pattern, final int color, String strs, List<AtUserInfo> listUser) {
		ArrayList<Map<String, String>> lists = getStartAndEnd(Pattern.compile(pattern), strs);

		for (final Map<String, String> range : lists) {
			spannableString.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					// The matched text is cut out again when tapped. Only text with a "#" and no
					// "@" opens the search, so "#a@b#" and every @name span stay inert.
					String result = strs.substring(Integer.parseInt(range.get(START)), Integer.parseInt(range.get(END)));
					//只有话题（#...#）才跳转搜索，@用户不跳转
                    if ((result.indexOf("@")==-1)&&(result.indexOf("#")!=-1)&&(goPageType)){
                        Utils.goOtherPage(context, HomeSearchList.class, result);
                    }
				};

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color);
					ds.setUnderlineText(false);
				}
			}, Integer.parseInt(range.get(START)), Integer.parseInt(range.get(END)), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * getStartAndEnd collects each find() result as string offsets in a map, in text order. Text
	 * with no match gives an empty list, so heightLight adds no spans.
	 */
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern topic_matcher, String strs) {

		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>(0);
		Matcher matcher = topic_matcher.matcher(strs);
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, matcher.start() + "");
			map.put(END, matcher.end() + "");
			lists.add(map);
		}
		return lists;
	}

	/**
	 * ViewHolder fields are looked up once per inflated row. The upper group serves the post card
	 * and the comment_ group serves the reply card.
	 */
	class ViewHolder {
		LinearLayout top_circle_layout;
		ImageView mabito_listview_img;
		ImageView mabito_listview_img_top;
		CircularImage user_avatar_img;
		ImageView user_levelpic;
		TextView user_name;
		TextView date;
		TextView title;
		TextView text;
		LinearLayout vote;
		RelativeLayout circle_layout;
		ImageView circle_img;
		TextView circle_name;
		TextView circle_description;
		RatingBar circle_ratingBar;
		TextView circle_score;
		TextView user_score;
		TextView praise;
		TextView comment;
		TextView share;
		LinearLayout top_layout;
		//评论
		LinearLayout comment_layout;
		CircularImage comment_user_avatar_img;
		ImageView comment_user_levelpic;
		TextView comment_user_name;
		TextView comment_date;
		TextView comment_title;
		GridView comment_gridview;
		RelativeLayout comment_circle_layout;
		ImageView comment_circle_img;
		TextView comment_circie_at_user;
		TextView comment_circie_desc;
	}
}
