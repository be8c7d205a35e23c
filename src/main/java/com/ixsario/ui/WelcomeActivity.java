/*
 * Shows three full-screen intro pages in a ViewPager, each with a Glide-loaded image, and forwards
 * the coordinates received from the splash screen. Only the third page listens for clicks. Tapping
 * it stores isFirst as "true", so later launches skip these pages, then opens MainActivity with
 * lng and lat and closes itself.
 */
package com.ixsario.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.huidaojia.R;
import com.ixsario.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	private WelcomeAdapter adapter;
	@ViewInject(R.id.vp_welcome)
	private ViewPager vp;
	/**
	 * Pages in display order; addView fills it before the adapter is built from it.
	 */
	private List<View> views = new ArrayList<View>();
	private ImageView iv_one, iv_two,iv_the;
	private double lng;
	private double lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
		lng = getIntent().getDoubleExtra("lng", 0.0);
		lat = getIntent().getDoubleExtra("lat", 0.0);
		addView();
		adapter = new WelcomeAdapter(views);
		vp.setAdapter(adapter);
	}
	
	// 添加数据
	private void addView() {
		// 获取到相应的页面
		LayoutInflater mInflater = getLayoutInflater();
		View viewOne = mInflater.inflate(R.layout.welcome_one, null);
		iv_one = viewOne.findViewById(R.id.iv_one);
		Glide.with(this).load(R.drawable.wel_1).into(iv_one);
		
		View viewTwo = mInflater.inflate(R.layout.welcome_two, null);
		iv_two = viewTwo.findViewById(R.id.iv_two);
		Glide.with(this).load(R.drawable.wel_2).into(iv_two);
		
		View viewThree = mInflater.inflate(R.layout.welcome_the, null);
		iv_the = viewThree.findViewById(R.id.iv_the);
		Glide.with(this).load(R.drawable.wel_3).into(iv_the);
		// Only this page gets a listener, so onClick is reached only from the last page and needs
		// no check of the view.
		viewThree.setOnClickListener(this);
		
		// 添加到列表里面
		views.add(viewOne);
		views.add(viewTwo);
		views.add(viewThree);
		
		vp.setCurrentItem(0);
	}

	@Override
	public void onClick(View view) {
		// The flag is written before the jump, so SplashActivity routes straight to MainActivity
		// from then on.
		Utils.putStringSharedPreferences(WelcomeActivity.this, "isFirst", "true");
		Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
		intent.putExtra("lng", lng);
		intent.putExtra("lat", lat);
		startActivity(intent);
		finish();		
	}
}
