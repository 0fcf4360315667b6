/*
 * Shows a five-page image intro with a row of dot indicators, and reveals an enter button on the
 * last page that opens MainActivity and closes this screen. Before that, onCreate prepares the
 * local web content: it makes sure MyApplication.Path exists and copies wap_local.zip there if it
 * is absent. It then starts ZipExtractorTask to unpack the zip when the wap folder is missing or
 * its modification time is below MyApplication.VERSION_HTML. The pager adapter and the page
 * listener share the views list, imgIds and home_signs built in initViewPager.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.util.ZipExtractorTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * 引导页
 */
public class Guide extends Activity {
	
	private ViewPager mPager; // page容器
	private List<View> views; // view list
	private ImageView[] home_signs; // 指示标识
	private LinearLayout home_sign_layout;
	private Context context;
	private ImageView guide_goin;

	// 图片资源
		private int[] imgIds = new int[] { R.drawable.img_guide1,
					R.drawable.img_guide2, R.drawable.img_guide3,R.drawable.img_guide4,R.drawable.img_guide5};
	/**
	 * Read once when the class loads, so it keeps the value MyApplication.wap had at that moment.
	 */
	private static String htmlUrl=MyApplication.wap;//本地wap路径
	private static String downhtmlUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guide_goin=(ImageView)findViewById(R.id.guide_goin);
		context=this;
		initPage();
		 downhtmlUrl=MyApplication.downhtmlUrl;
		//把wap的压缩包放到本地并解压，本地wap版本过旧时重新解压
		File file=new File(MyApplication.Path);//判断文件夹是否存在
		// mkdir creates only the last path segment, so the parent of MyApplication.Path must
		// already exist.
		if(!file.exists()){
			file.mkdir();
		}
		File fileZip=new File(MyApplication.Path+"wap_local.zip");//判断压缩包是否存在
		String zipurl=MyApplication.Path+"wap_local.zip";
		// Copied only when the zip is absent; the outdated-version branch below copies it again to
		// overwrite it.
		if(!fileZip.exists()){
			try {
				Utils.copyBigDataToSD(context, zipurl);
			} catch (IOException e) {
				e.printStackTrace();
			}//若压缩包不存在先放到本地
		}
		File files=new File(htmlUrl);
		// The folder is created before the extraction task starts, so later launches take the
		// version-check branch instead.
		if(!files.exists()){
			files.mkdir();
		     ZipExtractorTask task =new ZipExtractorTask(zipurl, MyApplication.Path,this,true);
		     task.execute();
		}else{
			Long time=files.lastModified();
			TimeUtil.str2Date(time.toString());
			// The folder's lastModified millis, as a string, are turned into a number by
			// TimeUtil.str2Dates and compared with MyApplication.VERSION_HTML; a smaller value
			// leads to a fresh copy and extraction.
			if(TimeUtil.str2Dates(time.toString())<MyApplication.VERSION_HTML){
				try {
					Utils.copyBigDataToSD(context, zipurl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ZipExtractorTask task =new ZipExtractorTask(zipurl, MyApplication.Path,context,true);
			     task.execute();
			}
		}
		
		guide_goin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.goOtherPage(context, MainActivity.class);
				Guide.this.finish();
			}
		});
	}

	public void initPage() {
		mPager=(ViewPager)findViewById(R.id.guide_vPager);
		home_sign_layout = (LinearLayout) findViewById(R.id.home_sign_layout);
		initViewPager();
	}

	

	
	/**
	 * 初始化viewpage
	 */
	public void initViewPager() {
		views = new ArrayList<View>();
		// One page view is made per entry of imgIds; its image is set later in instantiateItem.
		for (int i = 0; i < imgIds.length; i++) {
			// 存放view
			View view = getLayoutInflater().inflate(R.layout.style_vp_img, null);
			views.add(view);
		}
		// 初始化指示图片
		home_signs = new ImageView[views.size()];
		home_sign_layout.removeAllViews();
		// 指示图片布局
		for (int i = 0; i < views.size(); i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER);
			home_signs[i] = img;
			// Dot 0 starts grey to mark the first page, matching setCurrentItem(0) below.
			if (i == 0) {
				home_signs[i].setBackgroundResource(R.drawable.guide_btn_grey);
			} else {
				home_signs[i].setBackgroundResource(R.drawable.guide_btn_white);
			}
			home_sign_layout.addView(img);
		}
		mPager.setAdapter(new MyViewPageerAdapter(views));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyViewPageerAdapter extends PagerAdapter {
		private List<View> img_list;
		public MyViewPageerAdapter(List<View> img_list) {
			this.img_list = img_list;
		}
	@Override
		public Object instantiateItem(View container, int position) {
			// views and img_list are the same list here, so the image is set on the very view that
			// is added and returned.
			ImageView img_btn = (ImageView) views.get(position).findViewById(R.id.style_vp_img);
			img_btn.setImageResource(imgIds[position]);
			((ViewPager) container).addView(img_list.get(position), 0);
			return img_list.get(position);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(img_list.get(position));
		}

		@Override
		public int getCount() {
			return img_list.size();
		}

		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// 界面切换中
			int index = position;
			// Marks the selected dot grey and every other dot white; for position 2, dot 2 is grey
			// and dots 0, 1, 3 and 4 are white.
			for (int i = 0; i < home_signs.length; i++) {
				home_signs[position].setBackgroundResource(R.drawable.guide_btn_grey);
				if (index != i) {
					home_signs[i].setBackgroundResource(R.drawable.guide_btn_white);
				}
			
			}
			// Position 4 is the last of the five imgIds pages, so changing the image count needs
			// this index changed too.
			if(position==4){
				// 最后一页显示进入按钮
				guide_goin.setVisibility(View.VISIBLE);
				
			}else{
				guide_goin.setVisibility(View.GONE);
			}
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		
	}

	/**
	 * super.onKeyDown is not called and false is returned, so Activity's own key-down handling is
	 * skipped for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽所有按键
		return false;
	}
	}
