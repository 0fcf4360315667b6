/*
 * Shows the members of the current multi-user chat room as one list: owners and admins first, then
 * a header row with the fan count, then everyone else. dealData rebuilds the shared static lists
 * XmppConstants.managerItems, guestItems and allMemberHashMap from XmppConstants.items, and the
 * adapter reads those lists directly instead of keeping its own copy. setManager, setMember,
 * setVisitor, cancleVisitor and getOut send a rights change through
 * MutilchatActivity.xmppClientService. When that call succeeds, they patch the matching entry in
 * items and call dealData so the list is rebuilt. In member-detail mode with manager rights, rows
 * can show a button that opens ChatRoomMemberDealPopu, and tapping a row opens that user's profile
 * page.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.MucMber;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppConstants;

@ContentView(R.layout.muc_member_activity)
public class MucMemberActivity extends Activity implements ConnectionStatusCallback {
	MyMucMemberAdapter mAdapter;
	/**
	 * Static handle set in onCreate; the row buttons pass it to ChatRoomMemberDealPopu as the
	 * owning activity.
	 */
	public static MucMemberActivity mucMemberActivity;
	@ViewInject(R.id.mucmemberListView)
	ListView mucmemberListView;
	@ViewInject(R.id.number_manager)
	TextView number_manager;
	@ViewInject(R.id.topitem)
	RelativeLayout topitem;
	@ViewInject(R.id.leftpic)
	ImageView leftpic;
	@ViewInject(R.id.centertitle)
	TextView centertitle;
	@ViewInject(R.id.righttitle)
	TextView righttitle;
	/**
	 * Read from the intent; when false the top bar is hidden and every row's set button stays
	 * invisible.
	 */
	Boolean ismemberdetail;
	/**
	 * Static; starts from the intent extra and is also set to true by dealData when the current
	 * user's role is moderator, but dealData never sets it back to false.
	 */
	public static Boolean ismanager;
	/**
	 * After dealData this holds the current user's role (getRole), not the affiliation.
	 */
	private String myaffiliation = XmppConstants.member;
	private BitmapUtils bitmapUtils;
	/**
	 * Index of the current user in XmppConstants.items, found by dealData; it stays 0 if the user
	 * is not found, and the adapter reads items.get(myroleposition) to decide whether the user is
	 * the owner.
	 */
	private int myroleposition;
	private Context context;

	// 消息 99：重新整理成员数据
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				dealData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected view is touched, otherwise leftpic, centertitle and the
		// other fields are still null.
		ViewUtils.inject(this);
		mucMemberActivity = this;
		this.context = this;
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.ic_launcher);

		leftpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		// Example: ismemberdetail true and ismanager false gives the title "成员" with the right
		// title hidden, while ismemberdetail false hides the whole top bar.
		ismemberdetail = intent.getBooleanExtra("ismemberdetail", false);
		ismanager = intent.getBooleanExtra("ismanager", false);
		if (ismemberdetail) {
			if (ismanager) {
				centertitle.setText("成员管理");
			} else {
				centertitle.setText("成员");
			}
			righttitle.setVisibility(View.GONE);

		} else {
			topitem.setVisibility(View.GONE);
		}
		mAdapter = new MyMucMemberAdapter();
		mucmemberListView.setAdapter(mAdapter);
		// Returning false leaves the long press unconsumed, so it has no effect of its own.
		mucmemberListView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtils.e("onResume---------------------------1111111111111111111111111");
		// Rebuilding on every resume picks up changes made to XmppConstants.items while this
		// screen was in the background.
		dealData();

	}

	/**
	 * Rebuilds the derived lists only when items is non-null and non-empty; otherwise the previous
	 * lists, adapter rows and counter text are left as they were.
	 */
	public void dealData() {
		LogUtils.e("dealData---------------------------1111111111111111111111111");
		if (XmppConstants.items != null && XmppConstants.items.size() > 0) {

			XmppConstants.managerItems.clear();
			XmppConstants.guestItems.clear();
			// Keyed by user id, so a duplicate id keeps the last entry seen.
			XmppConstants.allMemberHashMap.clear();

			for (int i = 0; i < XmppConstants.items.size(); i++) {
				XmppConstants.allMemberHashMap.put(
						XmppConstants.items.get(i).getUserId(),
						XmppConstants.items.get(i));

				// Owners (mainGroup) are inserted at index 0 and admins are appended, so an owner
				// always leads the manager section. Example: items [A admin, B owner, C member]
				// gives managerItems [B, A], guestItems [C], and the header at position 2.
				if (XmppConstants.items.get(i).getAffiliation()
						.equals(XmppConstants.mainGroup)) {
					XmppConstants.managerItems.add(0, XmppConstants.items.get(i));

				} else if (XmppConstants.items.get(i).getAffiliation()
						.equals(XmppConstants.admin)) {
					XmppConstants.managerItems.add(XmppConstants.items.get(i));
				} else {
					XmppConstants.guestItems.add(XmppConstants.items.get(i));
				}

				// The current user's entry decides myroleposition, ismanager and
				// MutilchatActivity.isVisitor. A moderator role also sends message 2 to
				// MutilChatBottom's handler, so MutilChatBottom.mutilChatBottom must already
				// exist.
				if (XmppConstants.user_name.equals(XmppConstants.items.get(i)
						.getUserId())) {
					myaffiliation = XmppConstants.items.get(i).getRole();
					myroleposition = i;
					if (myaffiliation.equals("moderator")) {
						ismanager = true;
						MutilChatBottom.mutilChatBottom.handler.sendEmptyMessage(2);
					}
					if (XmppConstants.items.get(i).getRole()
							.equals("visitor")) {
						MutilchatActivity.isVisitor = true;
					} else {
						MutilchatActivity.isVisitor = false;
					}
					LogUtils.e(myaffiliation);
				}
			}
			// Notified only after both lists are rebuilt, because getView indexes into them
			// directly.
			mAdapter.notifyDataSetChanged();
			number_manager.setText("群主、主持人（"
					+ XmppConstants.managerItems.size() + "）");
		}

	}

	/**
	 * 设置主持人
	 */

	public void setManager(MucMber mucMber) {
		// 权限的设定
		Boolean flag = MutilchatActivity.xmppClientService
				.changeUserToManager(MutilchatActivity.chatRoom.getId(),
						mucMber.getUserId(), "admin");
		// On failure nothing local changes and only the failure toast is shown.
		if (flag) {
			if (XmppConstants.items != null && XmppConstants.items.size() > 0) {
				XmppConstants.managerItems.clear();
				XmppConstants.guestItems.clear();
				// 获取被操作成员所在位置
				for (int i = 0; i < XmppConstants.items.size(); i++) {
					if (mucMber.getUserId().equals(
							XmppConstants.items.get(i).getUserId())) {
						// Patching the local copy lets dealData move the member into managerItems
						// without fetching the room again.
						XmppConstants.items.get(i).setAffiliation("admin");
						XmppConstants.items.get(i).setRole("moderator");
					}
				}
				// 更新本地数据
				dealData();
			}
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(context, "设置为主持人成功", 0).show();
		} else {
			Toast.makeText(context, "设置失败", 0).show();
		}
	}

	/**
	 * 设置成员
	 */

	public void setMember(MucMber mucMber) {
		// Same flow as setManager, but with "member". On success the local entry becomes
		// affiliation member and role "paticipant", so dealData moves it into guestItems.
		Boolean flag = MutilchatActivity.xmppClientService
				.changeUserToManager(MutilchatActivity.chatRoom.getId(),
						mucMber.getUserId(), "member");
		if (flag) {
			if (XmppConstants.items != null && XmppConstants.items.size() > 0) {
				XmppConstants.managerItems.clear();
				XmppConstants.guestItems.clear();
				// 获取被操作成员所在位置
				for (int i = 0; i < XmppConstants.items.size(); i++) {
					if (mucMber.getUserId().equals(
							XmppConstants.items.get(i).getUserId())) {
						XmppConstants.items.get(i).setAffiliation("member");
						XmppConstants.items.get(i).setRole("paticipant");
					}
				}
				// 更新本地数据
				dealData();
			}
			Toast.makeText(context, "降级为粉丝成功", 0).show();
		} else {
			Toast.makeText(context, "设置失败", 0).show();
		}
	}

	/**
	 * 禁言
	 */

	public void setVisitor(MucMber mucMber) {
		Boolean flag = MutilchatActivity.xmppClientService
				.changeUserToManager(MutilchatActivity.chatRoom.getId(),
						mucMber.getUserId(), "visitor");
		if (flag) {
			if (XmppConstants.items != null && XmppConstants.items.size() > 0) {
				XmppConstants.managerItems.clear();
				XmppConstants.guestItems.clear();
				// 获取被操作成员所在位置
				for (int i = 0; i < XmppConstants.items.size(); i++) {
					if (mucMber.getUserId().equals(
							XmppConstants.items.get(i).getUserId())) {
						// Only the role changes; an admin who is muted keeps the admin affiliation
						// and stays in managerItems, and the "已禁言" label is drawn only for guest
						// rows.
						XmppConstants.items.get(i).setRole("visitor");
					}
				}
				// 更新本地数据
				dealData();
			}
			Toast.makeText(context, "禁言成功", 0).show();

		} else {
			Toast.makeText(context, "设置失败", 0).show();
		}
	}

	/**
	 * 解除禁言
	 */
	public void cancleVisitor(MucMber mucMber) {
		// The role restored depends on the member's affiliation: admin goes back to moderator,
		// anything else to "paticipant".
		if (mucMber.getAffiliation().equals("admin")) {
			Boolean flag = MutilchatActivity.xmppClientService
					.changeUserToManager(MutilchatActivity.chatRoom.getId(),
							mucMber.getUserId(), "moderator");
			if (flag) {
				if (XmppConstants.items != null
						&& XmppConstants.items.size() > 0) {
					XmppConstants.managerItems.clear();
					XmppConstants.guestItems.clear();
					// 获取被操作成员所在位置
					for (int i = 0; i < XmppConstants.items.size(); i++) {
						if (mucMber.getUserId().equals(
								XmppConstants.items.get(i).getUserId())) {
							XmppConstants.items.get(i).setRole("moderator");
						}
					}
					// 更新本地数据
					dealData();
				}
				Toast.makeText(context, "解除禁言成功", 0).show();

			} else {
				Toast.makeText(context, "设置失败", 0).show();
			}
		} else {
			Boolean flag = MutilchatActivity.xmppClientService
					.changeUserToManager(MutilchatActivity.chatRoom.getId(),
							mucMber.getUserId(), "paticipant");
			if (flag) {
				if (XmppConstants.items != null
						&& XmppConstants.items.size() > 0) {
					XmppConstants.managerItems.clear();
					XmppConstants.guestItems.clear();
					// 获取被操作成员所在位置
					for (int i = 0; i < XmppConstants.items.size(); i++) {
						if (mucMber.getUserId().equals(
								XmppConstants.items.get(i).getUserId())) {
							XmppConstants.items.get(i).setRole("paticipant");
						}
					}
					// 更新本地数据
					dealData();
				}
				Toast.makeText(context, "解除禁言成功", 0).show();

			} else {
				Toast.makeText(context, "设置失败", 0).show();
			}
		}

	}

	/**
	 * 踢出
	 */

	public void getOut(MucMber mucMber) {
		Boolean flag = MutilchatActivity.xmppClientService
				.changeUserToManager(MutilchatActivity.chatRoom.getId(),
						mucMber.getUserId(), "outcast");
		if (flag) {
			if (XmppConstants.items != null && XmppConstants.items.size() > 0) {
				XmppConstants.managerItems.clear();
				XmppConstants.guestItems.clear();
				// 获取被操作成员所在位置
				for (int i = 0; i < XmppConstants.items.size(); i++) {
					if (mucMber.getUserId().equals(
							XmppConstants.items.get(i).getUserId())) {
						// Dropping the entry from items means the rebuild no longer places the
						// user in either list or in allMemberHashMap.
						XmppConstants.items.remove(i);

					}
				}
				// 更新本地数据
				dealData();
			}
			Toast.makeText(context, "移除成功", 0).show();
		} else {
			Toast.makeText(context, "设置失败", 0).show();
		}
	}

	public class MyMucMemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row for the fan header; zero rows when items is empty. Example: 2 managers
			// and 3 guests give 6 rows, the header at position 2 and guests at positions 3 to 5.
			return XmppConstants.items.size() > 0 ? XmppConstants.items.size() + 1
					: 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_mucmember_deal, null);
				holder.mucmemberphoto = (ImageView) convertView
						.findViewById(R.id.mucmemberphoto);
				holder.set = (ImageView) convertView.findViewById(R.id.set);
				holder.mucmemberre = (RelativeLayout) convertView
						.findViewById(R.id.mucmemberre);
				holder.mucmemberrole = (TextView) convertView
						.findViewById(R.id.mucmemberrole);
				holder.mucmembername = (TextView) convertView
						.findViewById(R.id.mucmembername);
				holder.mucmembercouns = (TextView) convertView
						.findViewById(R.id.mucmembercouns);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The header row sits right after the manager section; it shows the guest count and
			// hides the member block.
			if (position == XmppConstants.managerItems.size()) {
				holder.mucmembercouns.setVisibility(View.VISIBLE);
				holder.mucmembercouns.setText("粉丝（"
						+ XmppConstants.guestItems.size() + "）");
				holder.mucmemberre.setVisibility(View.GONE);

			} else {
				if (position < XmppConstants.managerItems.size()) {
					holder.mucmembername
							.setText(XmppConstants.managerItems.get(position)
									.getUsername());
					bitmapUtils.display(
							holder.mucmemberphoto,
							XmppConstants.managerItems.get(position).getAvatar());
					if (XmppConstants.managerItems.get(position).getAffiliation()
							.equals(XmppConstants.admin)) {
						holder.mucmemberrole.setText("主持人");
						holder.mucmemberre.setVisibility(View.VISIBLE);
						holder.mucmemberrole.setVisibility(View.VISIBLE);
						holder.mucmembercouns.setVisibility(View.GONE);
					} else if (XmppConstants.managerItems.get(position)
							.getAffiliation()
							.equals(XmppConstants.mainGroup)) {
						holder.mucmemberrole.setText("群主");
						holder.mucmemberre.setVisibility(View.VISIBLE);
						holder.mucmemberrole.setVisibility(View.VISIBLE);
						holder.mucmembercouns.setVisibility(View.GONE);
					}

				} else {
					// Subtracting the manager count plus one skips the header row. Example: with 2
					// managers, position 3 maps to guestItems index 0.
					holder.mucmembername
							.setText(XmppConstants.guestItems.get(
									position - XmppConstants.managerItems.size()
											- 1).getUsername());
					bitmapUtils.display(
							holder.mucmemberphoto,
							XmppConstants.guestItems
									.get(position
											- XmppConstants.managerItems.size()
											- 1).getAvatar());
					// Views are recycled, so each branch resets visibility explicitly rather than
					// relying on what a previous row left behind.
					holder.mucmemberre.setVisibility(View.VISIBLE);

					if (XmppConstants.guestItems
							.get(position - XmppConstants.managerItems.size()
									- 1).getRole().equals("visitor")) {
						holder.mucmemberrole.setVisibility(View.VISIBLE);
						holder.mucmemberrole.setText("已禁言");

					} else {
						holder.mucmemberrole.setVisibility(View.GONE);
					}
					holder.mucmembercouns.setVisibility(View.GONE);
				}
			}

			if (ismemberdetail) {
				if (ismanager) {
					// Owner status is read from the current user's entry at myroleposition, not
					// from ismanager.
					if (XmppConstants.items.get(myroleposition)
							.getAffiliation().equals("owner")) {
						// Position 0 is the owner's own row, because dealData inserts the owner
						// first, so the owner gets no button there.
						if (position > 0) {
							if (position < XmppConstants.managerItems.size()) {
								holder.set
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												new ChatRoomMemberDealPopu(
														mucMemberActivity,
														XmppConstants.managerItems
																.get(position))
														.showAtLocation(arg0,
																Gravity.BOTTOM
																		| Gravity.CENTER_HORIZONTAL,
																0, 0);
											}
										});

							} else {
								holder.set
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												new ChatRoomMemberDealPopu(
														mucMemberActivity,
														XmppConstants.guestItems
																.get(position
																		- XmppConstants.managerItems
																				.size()
																		- 1))
														.showAtLocation(arg0,
																Gravity.BOTTOM
																		| Gravity.CENTER_HORIZONTAL,
																0, 0);
											}
										});

							}
							holder.set.setVisibility(View.VISIBLE);
							holder.set
									.setImageResource(R.drawable.arrow_down);
						} else {
							holder.set.setVisibility(View.INVISIBLE);
						}

					} else {
						// A manager who is not the owner gets the button only from the header
						// position onward, never on other managers' rows.
						if (position > XmppConstants.managerItems.size() - 1) {
							holder.set.setVisibility(View.VISIBLE);
							holder.set
									.setImageResource(R.drawable.arrow_down);
							holder.set
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											new ChatRoomMemberDealPopu(
													mucMemberActivity,
													XmppConstants.guestItems
															.get(position - XmppConstants.managerItems.size() - 1))
													.showAtLocation(arg0,
															Gravity.BOTTOM
																	| Gravity.CENTER_HORIZONTAL,
															0, 0);
										}
									});
						} else {
							holder.set.setVisibility(View.INVISIBLE);
						}

					}

				} else {
					holder.set.setVisibility(View.INVISIBLE);
				}

			} else {
				holder.set.setVisibility(View.INVISIBLE);
			}
			// Tapping a row opens that user's profile page. On the header row the computed guest
			// index is -1, so that case is only logged.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < XmppConstants.managerItems.size()) {
						jumpOtherPersonCenter(XmppConstants.managerItems.get(
								position).getUserId());

					} else {
						if (position
								- XmppConstants.managerItems.size() - 1 >= 0) {
							jumpOtherPersonCenter(XmppConstants.guestItems
									.get(position
											- XmppConstants.managerItems.size()
											- 1).getUserId());

						} else {
							LogUtils.e("索引错误------------------------------------");
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Cached in the row view's tag so findViewById runs once per inflated row.
		 */
		private class ViewHolder {
			ImageView mucmemberphoto;
			ImageView set;
			RelativeLayout mucmemberre;

			TextView mucmemberrole;
			TextView mucmembername;
			TextView mucmembercouns;
		}

		@Override
		public Object getItem(int arg0) {
			// Items are read straight from the XmppConstants lists by position, so getItem and
			// getItemId are not used for lookup.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		private void jumpOtherPersonCenter(String uid) {
			// User ids must be numeric strings; Integer.parseInt throws NumberFormatException
			// otherwise.
			Utils.goOtherPage(context, OtherUserActivity.class,
					Integer.parseInt(uid));
		}

	}

	// 连接状态改变后的回调
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

}
