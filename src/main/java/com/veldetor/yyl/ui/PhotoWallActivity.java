/*
 * Photo picker. It reads every image path from MediaStore, groups the paths by folder, and shows
 * them in a grid whose PhotoWallAdapter handles taps according to "type". Tapping the title opens
 * an album dialog that swaps the grid's list. The confirm button returns or forwards the
 * multi-selection held in the static urlList.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PhotoWallAdapter;
import com.veldetor.yyl.util.SDCardImageLoader;
import com.veldetor.yyl.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片墙：从相册（MediaStore）选图。int extra "type" 说明谁打开它（PhotoWallAdapter 按它返回结果）：
 * 1 CommentActivity，2 PostMessageActivity，4 发帖窗口（MainActivity），为多选，确定时 1、2 以结果码 2
 * 返回 ArrayList "paths"，4 直接带 "paths" 打开 PostMessageActivity；3 UserEditingActivity，
 * 5 个人中心背景，6 CreateFansTeamActivity，7 ChatActivity，8 MutilChatBottom，9 WebviewDetail 为单选，
 * 由 PhotoWallAdapter 返回。第 0 格为拍照。
 */
public class PhotoWallActivity extends Activity implements View.OnClickListener {
	/** 多选时已选的图片路径，按选择顺序。 */
	public static ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Static so other classes can reach the live adapter, and replaced on every onCreate.
	 */
	public static PhotoWallAdapter adapter;
	private int type;
	private GridView photo_wall_grid;
	private TextView topbar_left_btn, topbar_title_tv, topbar_right_btn;
	/** 网格当前显示的图片（全部，或一个相册的）。 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	/**
	 * Every image file that still exists, newest first. The "全部图片" row shows this list.
	 */
	private ArrayList<String> allPaths = new ArrayList<String>();
	/** 相册（所在文件夹）→ 其中的图片，新的在前。 */
	private LinkedHashMap<String, ArrayList<String>> albums = new LinkedHashMap<String, ArrayList<String>>();
	private SDCardImageLoader loader;
	private Dialog albumDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		ScreenUtils.initScreen(this);
		// Defaults to 0 when the extra is missing, which matches none of the listed types.
		type = getIntent().getIntExtra("type", 0);
		// Reset on every open because the list is static, so an earlier picker's selection does
		// not carry over.
		urlList = new ArrayList<String>();
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());

		topbar_left_btn = (TextView) findViewById(R.id.topbar_left_btn);
		topbar_title_tv = (TextView) findViewById(R.id.topbar_title_tv);
		topbar_right_btn = (TextView) findViewById(R.id.topbar_right_btn);
		photo_wall_grid = (GridView) findViewById(R.id.photo_wall_grid);
		// Only the multi-select types need a confirm button; the others return on the first tap.
		if (type == 1 || type == 2 || type == 4) {
			topbar_right_btn.setVisibility(View.VISIBLE);
		} else {
			topbar_right_btn.setVisibility(View.GONE);
		}
		topbar_left_btn.setOnClickListener(this);
		topbar_title_tv.setOnClickListener(this);
		topbar_right_btn.setOnClickListener(this);

		// Fills allPaths and albums before the adapter is built.
		loadImages();
		// The grid works on its own list, so switching albums can clear and refill imagePathList
		// without touching allPaths.
		imagePathList.addAll(allPaths);
		adapter = new PhotoWallAdapter(this, imagePathList, this, type);
		photo_wall_grid.setAdapter(adapter);
	}

	/**
	 * 读取 MediaStore 中的图片，新的在前，并按所在文件夹分成相册。
	 */
	private void loadImages() {
		// Only the DATA column, the file path, is read.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose file no longer exists on disk are skipped, so the grid never offers a
			// missing file.
			if (path == null || !new File(path).exists()) {
				continue;
			}
			allPaths.add(path);
			// The full parent path is the album key, so two folders with the same name in
			// different places stay separate albums.
			String folder = new File(path).getParent();
			// LinkedHashMap keeps folders in first-seen order. Since rows arrive newest first, the
			// folder holding the newest photo becomes the first album.
			if (!albums.containsKey(folder)) {
				albums.put(folder, new ArrayList<String>());
			}
			albums.get(folder).add(path);
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			finish();
			break;
		case R.id.topbar_title_tv:
			showAlbums();
			break;
		case R.id.topbar_right_btn:
			confirm();
			break;
		default:
			break;
		}
	}

	/**
	 * 确定多选。没有选图时不返回结果。
	 */
	private void confirm() {
		if (urlList.size() > 0) {
			// A copy of the static list is sent, so later changes to urlList do not reach the
			// receiver.
			ArrayList<String> paths = new ArrayList<String>(urlList);
			// Type 4 opens PostMessageActivity directly instead of returning a result, then
			// finishes like the other types.
			if (type == 4) {
				Intent intent = new Intent(this, PostMessageActivity.class);
				intent.putStringArrayListExtra("paths", paths);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("paths", paths);
				setResult(2, intent);
			}
		}
		finish();
	}

	/**
	 * 相册列表：第一行是全部图片，其后每个文件夹一行。
	 */
	private void showAlbums() {
		final List<String> names = new ArrayList<String>();
		final List<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
		names.add("全部图片");
		// The first row reuses allPaths itself, so it always shows every photo.
		lists.add(allPaths);
		for (String folder : albums.keySet()) {
			// Only the folder's last path segment is shown, so two albums can carry the same
			// label.
			names.add(new File(folder).getName());
			lists.add(albums.get(folder));
		}
		View view = LayoutInflater.from(this).inflate(R.layout.photo_album, null);
		ListView listView = (ListView) view.findViewById(R.id.select_img_listView);
		listView.setAdapter(new AlbumAdapter(names, lists));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imagePathList.clear();
				// Indexes into lists line up with names, because both lists are filled in the same
				// order.
				imagePathList.addAll(lists.get(position));
				// Grid positions now show other photos; the badges are rebuilt from urlList.
				adapter.clearSelectionMap();
				adapter.notifyDataSetChanged();
				topbar_title_tv.setText(names.get(position));
				albumDialog.dismiss();
			}
		});
		// A new dialog is built on every title tap, and albumDialog points at the latest one,
		// which the item click dismisses.
		albumDialog = new Dialog(this);
		albumDialog.setTitle("选择相册");
		albumDialog.setContentView(view);
		albumDialog.show();
	}

	private class AlbumAdapter extends BaseAdapter {
		private List<String> names;
		private List<ArrayList<String>> lists;

		AlbumAdapter(List<String> names, List<ArrayList<String>> lists) {
			this.names = names;
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoWallActivity.this).inflate(
						R.layout.photo_album_lv_item, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.select_img_gridView_img);
			TextView text = (TextView) convertView.findViewById(R.id.select_img_gridView_path);
			ArrayList<String> paths = lists.get(position);
			text.setText(names.get(position) + "(" + paths.size() + ")");
			// The row view may be recycled, so the old cover is cleared before a new one loads.
			img.setImageDrawable(null);
			if (paths.size() > 0) {
				// The first path, the newest in that album, is the cover, and its path is stored
				// as the view's tag.
				img.setTag(paths.get(0));
				loader.loadImage(4, paths.get(0), img);
			}
			return convertView;
		}
	}
}
