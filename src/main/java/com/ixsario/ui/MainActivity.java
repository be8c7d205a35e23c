/*
 * Hosts the shop site in a WebView and acts as its native bridge. The WebViewClient catches each
 * page navigation and matches substrings in the URL. A match starts the camera or gallery, a
 * WeChat payment, WeChat or QQ sharing, a phone call, a QQ chat or a location lookup, and any
 * other URL is loaded in the same view. Results come back through callbacks: onActivityResult
 * crops a photo and passes it to page JavaScript as a base64 data URI, successCallback turns the
 * payment response into a WXPay call, and returnLocation passes coordinates to the page. Fields
 * such as photoPurpose and shareUrl carry state from one navigation to a later callback.
 */
package com.ixsario.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ixsario.command.MyApplication;
import com.ixsario.huidaojia.R;
import com.ixsario.huidaojia.wxpay.WXPay;
import com.ixsario.huidaojia.wxpay.WxPayEntity;
import com.ixsario.utils.HttpUtilHelper;
import com.ixsario.utils.MyLocationClient;
import com.ixsario.utils.Utils;
import com.ixsario.weight.LJWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback, MyLocationClient.MyOnReceiveLocation{
	/**
	 * Request codes for onActivityResult; a take or pick result is forwarded into a crop that
	 * reports back under PHOTO_REQUEST_CUT.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	@ViewInject(R.id.wv_main)
	private LJWebView wv_main;
	@ViewInject(R.id.ll_error_page)
	private LinearLayout ll_error_page;
	/**
	 * Rebuilt empty for each payment request, since the log id travels in the request path
	 * instead.
	 */
	private RequestParams params;
	private HttpUtilHelper helper;
	/**
	 * Last goods or post detail URL the page opened; it is used as the target link when a later
	 * share URL is caught, so it stays null until such a page has been visited.
	 */
	private String shareUrl;
	/**
	 * Set when a photo request starts and read in the crop result to pick the JavaScript function:
	 * 头像 goes to up_avatar, 发帖 and 回帖 go to app_up_img, and null goes to up_avatar.
	 */
	private String photoPurpose;
	private String url; 
	private String portraitBase64 = "";
	private MyLocationClient myLocationClient;
	/**
	 * Coordinates passed in by the previous screen; both default to 0.0 when the extra is missing.
	 */
	private double lng;// 经度
	private double lat;// 纬度
	/**
	 * True only after the retry button was tapped and until the next load error; onPageFinished
	 * swaps the error panel for the WebView only while it is true.
	 */
	private boolean isLoadSuccess = false;
	/**
	 * Time in ms of the last back press that showed the exit toast; the starting value 0 makes the
	 * first press always show it.
	 */
	private long exitTime = 0;
	/**
	 * Set when a WeChat share is launched so that the next onResume reloads the url extra once.
	 */
	private boolean isonResume = false;// 是否为onresume状态标志
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//隐藏输入法并调整布局，不让输入法遮挡
		setContentView(R.layout.activity_main);
		initView();
		helper = new HttpUtilHelper(this, this);
		myLocationClient = new MyLocationClient(this, this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only once after a WeChat share: it reloads the intent's url extra if that is not
		// empty, then clears the flag so later resumes do nothing.
		if(isonResume){
			url = getIntent().getStringExtra("url");
			if(Utils.isNotEmpty(url)){
				wv_main.loadUrl(url);
			}
			isonResume = false;
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		ViewUtils.inject(this);
		lng = getIntent().getDoubleExtra("lng", 0.0);
		lat = getIntent().getDoubleExtra("lat", 0.0);
		wv_main.setJavaScriptEnabled(true);//支持js
		wv_main.setUseWideViewPort(true);//将图片调整到适合webView的大小
        wv_main.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        wv_main.setDefaultTextEncodingName("UTF-8");//设置默认编码
        wv_main.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
        // Both coordinates must be positive to be appended as lng and lat query parameters; any
        // zero or negative value, including the 0.0 default, loads the plain home page.
        if(lng > 0.0 && lat > 0.0){
        	wv_main.loadUrl("https://www.shop.example/?lng=" + lng + "&lat=" + lat);
        }else{
        	wv_main.loadUrl("https://www.shop.example/");
        }
        String ua = wv_main.getUserAgentString();
        wv_main.setUserAgentString(ua + "/HDJ/");
        wv_main.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// This check is not part of the else-if chain below, so a detail page is recorded
        		// and then still loaded by the final else branch.
        		if(url.contains("mall/detail/goods_id") || url.contains("/tieba/detail.html")){
        			shareUrl = url;
        		}
        		if(url.contains("mcenter/member/takePhotos")){
        			Utils.takePhoto(MainActivity.this, PHOTO_REQUEST_TAKEPHOTO);
        			photoPurpose = "头像";
        		}else if(url.contains("mcenter/member/selectPhotos")){
        			Utils.pickPhoto(MainActivity.this, PHOTO_REQUEST_GALLERY);
        			photoPurpose = "头像";
        		}else if (url.contains("tieba/takePhotos")) { //拍照
					Utils.takePhoto(MainActivity.this, PHOTO_REQUEST_TAKEPHOTO);
					photoPurpose = "发帖";
				} else if (url.contains("tieba/selectPhotos")) {//选择图片
					Utils.pickPhoto(MainActivity.this, PHOTO_REQUEST_GALLERY);
					photoPurpose = "发帖";
				} else if(url.contains("post_id/takePhotos")){// 帖子详情拍照
					Utils.takePhoto(MainActivity.this, PHOTO_REQUEST_TAKEPHOTO);
					photoPurpose = "回帖";
				} else if(url.contains("post_id/selectPhotos")){// 帖子详情选图片
					Utils.pickPhoto(MainActivity.this, PHOTO_REQUEST_GALLERY);
					photoPurpose = "回帖";
				}else if(url.contains("pid/selectPhotos")){ // 选图片
					Utils.pickPhoto(MainActivity.this, PHOTO_REQUEST_GALLERY);
					photoPurpose = null;
				} else if(url.contains("pid/takePhotos")){ // 拍照
					Utils.takePhoto(MainActivity.this, PHOTO_REQUEST_TAKEPHOTO);
					photoPurpose = null;
				}else if(url.contains("mcenter/apppay/weixin")){
					// Takes the text between the last log_id/ (7 characters, hence +7) and the
					// last .html; for .../log_id/123.html this gives 123.
					String log_id = url.substring(url.lastIndexOf("log_id/") + 7, url.lastIndexOf(".html") );
					getWeiXinPay(log_id);// 获取微信支付
				}else if(url.contains("appshare/weixin")){
					isonResume = true;
					// The first argument is 0 here and 1 in the timeline branch; both share
					// shareUrl with the launcher icon as the thumbnail.
					Utils.wechatShare(0, "慧到家", "", shareUrl,BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				}else if(url.contains("appshare/timeline")){
					isonResume = true;
					Utils.wechatShare(1, "慧到家", "", shareUrl,BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				}else if(url.contains("appshare/qq")){
					final Bundle params = new Bundle();
					params.putInt("req_type", 1);
					params.putString("title", "慧到家");
					params.putString("summary", "");
					params.putString("targetUrl", shareUrl);
					params.putString("imageUrl", "https://www.shop.example/Public/mobile/img/img_logo.png");
					params.putString("appName", "title");
					MyApplication.mTencent.shareToQQ(MainActivity.this, params, new BaseUiListener(MainActivity.this));
				}else if(url.contains("tel:")){ // 拨打电话
					Utils.callPhone(MainActivity.this, url);
				}else if(url.contains("wpa.qq.com/msgrd")){
					// Takes the text between the first &uin= (5 characters, hence +5) and the last
					// &site=; for ...&uin=12345&site=x this yields 12345, which is put into an
					// mqqwpa chat link.
					String strUrl = url.substring(url.indexOf("&uin=") + 5, url.lastIndexOf("&site="));
					strUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + strUrl;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
				}else if(url.contains("mobile/dingweiditu")){
					myLocationClient.startLocation();
				}else if(url.contains("mobile/mall/dingweiditu")){
					myLocationClient.startLocation();
				}else{
					// Unmatched URLs are loaded into this same view, and the method returns true
					// in every branch, so the WebView never loads a URL on its own.
					wv_main.loadUrl(url);
				}
        		return true;
        	}
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
				Log.d("ixsario", "onPageFinished");
				// The block runs only when isLoadSuccess is already true, so it leaves the flag
				// unchanged; after an error, only a retry makes a finished page visible again.
				if (isLoadSuccess) { // 显示webView隐藏出错页面
					ll_error_page.setVisibility(View.GONE);
					wv_main.setVisibility(View.VISIBLE);
					isLoadSuccess = true;
				}
        	}
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		Log.d("ixsario", "onPageStarted");
        	}
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the WebView behind the error panel and clears isLoadSuccess, so pages that
				// finish later keep the panel showing until a retry.
				wv_main.setVisibility(View.GONE);
				ll_error_page.setVisibility(View.VISIBLE);
				isLoadSuccess = false;
        		Log.d("ixsario", "onReceivedError");
        	}
        	
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_retry: // 重试
				isLoadSuccess = true;
				wv_main.loadUrl("https://www.shop.example/");
				break;
			default:
				break;
		}
	}
	
	// 获取微信支付
	private void getWeiXinPay(String log_id){
		params = new RequestParams();
		helper.doCommandHttpJson(params, "mobile/payment/apppayapi?log_id=" + log_id, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK   && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (wv_main.canGoBack()) {
				// On these four top-level pages, back does not go through history but uses the
				// same double-press exit as when there is no history: presses 1500 ms apart exit,
				// while presses 2500 ms apart only show the toast again.
				if(wv_main.getUrl().equals("https://www.shop.example/mobile/index/index.html") || wv_main.getUrl().equals("https://www.shop.example/mobile/mall/main.html") 
						|| wv_main.getUrl().equals("https://www.shop.example/mcenter/member/index.html") || wv_main.getUrl().equals("https://www.shop.example/mcenter/member")){
					if(System.currentTimeMillis() - exitTime > 2000){
						Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}else {
					wv_main.goBack();
				}
			} else {
				if(System.currentTimeMillis() - exitTime > 2000){
					Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			// Any missing key throws and is caught, so a partial response shows the 支付失败 toast
			// through errorCallback instead of starting a payment.
			JSONObject jsonObject = new JSONObject(result);
			WxPayEntity wxPayEntity = new WxPayEntity();
			wxPayEntity.appid = jsonObject.getString("appid");
			wxPayEntity.noncestr = jsonObject.getString("noncestr");
			wxPayEntity.strPackage = jsonObject.getString("package");
			wxPayEntity.partnerId = jsonObject.getString("partnerid");			
			wxPayEntity.prepayId = jsonObject.getString("prepayid");
			wxPayEntity.timeStamp = jsonObject.getString("timestamp");
			wxPayEntity.sign = jsonObject.getString("sign");	
			WXPay wxPay = new WXPay();
			if (wxPayEntity != null) {
				wxPay.myWxPay(wxPayEntity);
			} 
		} catch (Exception e) {
			errorCallback(tag);
		}
	}	
	
	@Override
	public void errorCallback(int tag) {
		Utils.showToast(this, "支付失败");
	}

	// 拍照之后的回掉
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop ends here, so photoPurpose stays set until the next
		// photo request overwrites it.
		if (resultCode == RESULT_CANCELED)// resultCode==0
			return;
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			// Crops from Utils.tempFile rather than from the returned intent; both sources are
			// cropped at 150 by 150.
			Utils.startPhotoZoom(MainActivity.this, Uri.fromFile(Utils.tempFile), 150, 150, PHOTO_REQUEST_CUT);
			break;
		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			if (data != null)// 做非空判断
				Utils.startPhotoZoom(MainActivity.this, data.getData(), 150, 150, PHOTO_REQUEST_CUT);
			break;
		case PHOTO_REQUEST_CUT:// 返回的结果
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bitmap = bundle.getParcelable("data");
				portraitBase64 = Utils.bitmapToBase64(bitmap);						
				// Newlines are stripped because the string is embedded in a single-quoted
				// JavaScript call, where a line break would end the literal.
				portraitBase64 = portraitBase64.replace("\n", "");	
				portraitBase64="data:image/jpeg;base64,"+portraitBase64;
				if (Utils.isNotEmpty(photoPurpose) && photoPurpose.equals("头像")) {// 头像
					wv_main.loadUrl("javascript:up_avatar('"+portraitBase64+"')");
				} else if (Utils.isNotEmpty(photoPurpose) && photoPurpose.equals("发帖")) { // 发帖
					wv_main.loadUrl("javascript:app_up_img('"+portraitBase64+"')");// 发帖详情
				} else if(Utils.isNotEmpty(photoPurpose) && photoPurpose.equals("回帖")){ // 回帖
					wv_main.loadUrl("javascript:app_up_img('"+portraitBase64+"')");// 帖子详情
				}else{
					wv_main.loadUrl("javascript:up_avatar('"+portraitBase64+"')");
				}

			}
			break;
		}
	}
	
	// 获取当前地址
	@Override
	public void returnLocation(BDLocation location) {
		// A null location restarts the lookup instead, so the page's dingwei(longitude, latitude)
		// is called only with a non-null result.
		if (location != null) { // 当前定位地址
			wv_main.loadUrl("javascript:dingwei(" + location.getLongitude() + "," + location.getLatitude() + ")");
		} else {
			myLocationClient.startLocation();
		}
	}
}
