/*
 * Opens the URL passed in the url extra in a WebView and handles load errors and back presses.
 * Navigations to WeChat or UnionPay payment URLs are consumed with only a toast and are never
 * loaded, while every other URL is left for the WebView to load. Back goes through the page
 * history and, once it is empty, needs a second press within 2000 ms to close.
 */
package com.ixsario.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixsario.huidaojia.R;
import com.ixsario.weight.LJWebView;

/**
 * 加载指定地址的网页界面
 */
public class WebActivity extends Activity implements View.OnClickListener{
	private LJWebView wv_main;
	private LinearLayout ll_error_page;
	private boolean isLoadSuccess = false;
	private long exitTime = 0;
	/**
	 * Starts as the url extra and is overwritten with each navigation seen by
	 * shouldOverrideUrlLoading.
	 */
	private String ip_url = "";// 地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}
	
	private void initView() {
		wv_main = findViewById(R.id.wv_main);
		ll_error_page = findViewById(R.id.ll_error_page);
		ip_url = getIntent().getStringExtra("url");
		wv_main.setJavaScriptEnabled(true);//支持js
		wv_main.setUseWideViewPort(true);//将图片调整到适合webView的大小
        wv_main.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        wv_main.setDefaultTextEncodingName("UTF-8");//设置默认编码
        wv_main.loadUrl(ip_url);
        
        String ua = wv_main.getUserAgentString();
        wv_main.setUserAgentString(ua + "/HDJ/");
        wv_main.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.d("ixsario", "-------->>url=" + url);
        		ip_url = url;
        		boolean ret = true;
        		if(url.contains("mcenter/apppay/weixin")){ // 微信支付
					Toast.makeText(WebActivity.this, "微信支付", Toast.LENGTH_LONG).show();
				}else if(url.contains("mobile/mall/combine")){ // 银联支付
					Toast.makeText(WebActivity.this, "银联支付", Toast.LENGTH_LONG).show();
				} else {
					// Returning false lets the WebView load the URL itself; the payment branches
					// return true, so those pages are not opened.
					ret = false;
				}
			
				return ret;
        	}
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
				// Runs only when isLoadSuccess is already true, which only the retry button sets,
				// so after an error the panel stays until a retry.
				if (isLoadSuccess) { // 显示webView隐藏出错页面
					ll_error_page.setVisibility(View.GONE);
					wv_main.setVisibility(View.VISIBLE);
					isLoadSuccess = true;
				}
        	}
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        	}
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);
				wv_main.setVisibility(View.GONE);
				ll_error_page.setVisibility(View.VISIBLE);
				isLoadSuccess = false;
        	}
        	
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_retry: // 重试
				isLoadSuccess = true;
				// Retry loads the site's home address rather than ip_url or the failed URL, and
				// sets isLoadSuccess first so that its onPageFinished shows the WebView again.
				wv_main.loadUrl("https://www.shop.example/");
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK   && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (wv_main.canGoBack()) {
				wv_main.goBack();
			} else {
				if(System.currentTimeMillis() - exitTime > 2000){
					Toast.makeText(WebActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
