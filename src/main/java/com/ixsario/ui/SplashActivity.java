/*
 * Shows a full-screen splash image, starts a location lookup and reads the isFirst preference.
 * Navigation happens only from the location callback. That callback stores the coordinates and, 2
 * seconds later, opens MainActivity if isFirst is "true" or WelcomeActivity otherwise, passing lng
 * and lat and closing the splash.
 */
package com.ixsario.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.ixsario.huidaojia.R;
import com.ixsario.utils.MyLocationClient;
import com.ixsario.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 启动页面
 */
public class SplashActivity extends Activity implements MyLocationClient.MyOnReceiveLocation{
	private Intent intent;
	private MyLocationClient myLocationClient;
	@ViewInject(R.id.iv_splash)
	private ImageView iv_splash;
	/**
	 * Replaced in onCreate by the stored isFirst value; WelcomeActivity writes "true" there once
	 * its last page is tapped.
	 */
	private String strIsFirst = "false";
	private double lng;
	private double lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		ViewUtils.inject(this);
		Glide.with(this).load(R.drawable.img_splash).into(iv_splash);
		myLocationClient = new MyLocationClient(this, this);
		myLocationClient.startLocation();
		
		strIsFirst = Utils.getStringSharedPreferences(SplashActivity.this, "isFirst");
	}
	
    //跳转主界面
	private  void  skipActivity(int  time){
		// The delay is given in seconds and scaled to ms, so skipActivity(2) waits 2000 ms.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(strIsFirst.equals("true")){	
					intent = new Intent(SplashActivity.this, MainActivity.class);
				}else{
					intent = new Intent(SplashActivity.this, WelcomeActivity.class);				
				}				
				intent.putExtra("lng", lng);
				intent.putExtra("lat", lat);
				startActivity(intent);
				finish();
			}
		}, 1000 * time);
	}
	
	@Override
	public void returnLocation(BDLocation location) {
		Log.d("ixsario", location.getLongitude() + "---" + location.getLatitude());
		// The coordinates are stored before scheduling, so the delayed Runnable forwards the
		// values from this callback.
		lng = location.getLongitude();
		lat = location.getLatitude();
		
		skipActivity(2);
	}
}
