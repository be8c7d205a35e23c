/*
 * Robolectric tests that drive the app from outside: each builds an activity, feeds its
 * WebViewClient the addresses a shop page would navigate to, and checks the intents, toasts and
 * javascript: URLs that result. Device state is faked first: fix seeds a last known GPS location,
 * install registers WeChat or QQ packages, and MediaProvider answers the media store for the
 * camera's file output. The pay test runs a local ShopBackend and points the service.url property
 * at it, and stopBackend undoes both after each test. Background work is awaited by polling the
 * main looper.
 */
package com.ixsario.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixsario.huidaojia.R;
import com.ixsario.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** One test a feature of the app, through the app as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static final String HOME = "https://www.shop.example/";
	private static final String DETAIL = HOME + "mall/detail/goods_id/7.html";
	private static final String EXIT = "再按一次退出程序";
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer backend;

	@After
	public void stopBackend() {
		if (backend != null) backend.stop(0);
		// System properties outlive the test instance, so the backend address is cleared to keep
		// it out of later tests.
		System.clearProperty("service.url");
	}

	@Test
	public void launcherShowsSplashThenWelcomeOnFirstRunAndMainLater() throws Exception {
		// Seeds the position that the splash screen's location lookup should get instead of 0,0.
		fix(116.4, 39.9);
		Activity splash = launch();
		// Nothing has started by 1.9 seconds and WelcomeActivity has started by 2.1, so the
		// hand-over delay lies between those, about two seconds.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(116.4, next.getDoubleExtra("lng", 0), 0);
		assertEquals(39.9, next.getDoubleExtra("lat", 0), 0);
		ImageView image = splash.findViewById(R.id.iv_splash);
		// The splash image is loaded off the main thread, so this waits for up to 200 posted
		// rounds until a drawable appears.
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) awaitMainPost();
		assertNotNull(image.getDrawable());

		// With isFirst stored as true the guide counts as seen, so the second launch must go
		// straight to MainActivity.
		Utils.putStringSharedPreferences(app, "isFirst", "true");
		splash = launch();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeGuideThirdPageSavesFirstRunAndOpensMain() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent().putExtra("lng", 1.5).putExtra("lat", 2.5)).setup().get();
		ViewPager vp = welcome.findViewById(R.id.vp_welcome);
		// There are three guide pages; the button on the last one, index 2, ends the guide.
		assertEquals(3, vp.getAdapter().getCount());
		vp.setCurrentItem(2);
		vp.findViewById(R.id.iv_the).performClick();
		// One click must both save the first-run flag and pass the position extras on to
		// MainActivity.
		assertEquals("true", Utils.getStringSharedPreferences(welcome, "isFirst"));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2.5, next.getDoubleExtra("lat", 0), 0);
	}

	@Test
	public void shopPageLoadsWithPositionAndShowsErrorPageUntilRetry() {
		MainActivity main = main(116.4, 39.9);
		WebView wv = main.findViewById(R.id.wv_main);
		assertEquals(HOME + "?lng=116.4&lat=39.9", wv.getUrl());
		assertTrue(wv.getSettings().getUserAgentString().endsWith("/HDJ/"));
		assertEquals(WebSettings.LOAD_NO_CACHE, wv.getSettings().getCacheMode());
		// A longitude of 0 alone drops the query, even with a non-zero latitude.
		assertEquals(HOME, main(0, 39.9).<WebView>findViewById(R.id.wv_main).getUrl());
		errorPageAndRetry(main);
	}

	@Test
	public void photoIsCroppedAndSentToThePageByPurpose() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity main = main(0, 0);
		ShadowActivity shadow = shadowOf(main);
		open(main, HOME + "mcenter/member/takePhotos");
		Intent camera = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(MediaProvider.URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(Utils.tempFile.exists());
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivity();
		// After a successful shot the crop screen reads tempFile itself, at a 150-pixel output
		// size.
		assertEquals(Uri.fromFile(Utils.tempFile), crop.getData());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		shadow.receiveResult(crop, Activity.RESULT_OK, cropped);
		String js = main.<WebView>findViewById(R.id.wv_main).getUrl();
		// The crop reaches the page as a JPEG data URL passed to up_avatar, with at least eight
		// Base64 characters.
		assertTrue(js.matches("javascript:up_avatar\\('data:image/jpeg;base64,[A-Za-z0-9+/=]{8,}'\\)"));

		// Second purpose: a gallery pick is cropped from the picked URI and sent to app_up_img
		// instead.
		open(main, HOME + "tieba/selectPhotos");
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaProvider.URI));
		crop = shadow.getNextStartedActivity();
		assertEquals(MediaProvider.URI, crop.getData());
		shadow.receiveResult(crop, Activity.RESULT_OK, cropped);
		assertTrue(main.<WebView>findViewById(R.id.wv_main).getUrl().startsWith("javascript:app_up_img('data:image/jpeg;base64,"));
	}

	@Test
	public void weChatPayTakesTheOrderFromTheBackendToWeChat() throws Exception {
		// Registers WeChat with metadata naming a pay entry class; the share test registers it
		// without any.
		install("com.tencent.mm", "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		backend = service.ShopBackend.start(0);
		System.setProperty("service.url", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
		MainActivity main = main(0, 0);
		// The number in the page address becomes the backend's log_id, which comes back in the
		// prepay id wx_prepay_42.
		open(main, HOME + "mcenter/apppay/weixin/log_id/42.html");
		// The backend call finishes on another thread, so this waits for its result to reach the
		// main looper.
		awaitMainPost();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
		assertEquals("wx_prepay_42", pay.getStringExtra("_wxapi_payreq_prepayid"));

		open(main, HOME + "mcenter/apppay/weixin/log_id/.html");// the backend refuses: no log_id
		awaitMainPost();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void weChatShareSendsTheLastDetailPageToChatOrTimeline() {
		install("com.tencent.mm", null, null);
		MainActivity main = main(0, 0);
		// The app loads the detail page itself, and that page becomes the address later shares
		// send.
		open(main, DETAIL);
		assertEquals(DETAIL, main.<WebView>findViewById(R.id.wv_main).getUrl());
		for (int scene = 0; scene < 2; scene++) {
			// Scene 0 is the chat share and 1 the timeline, matching the scene extra checked
			// below.
			open(main, HOME + (scene == 0 ? "appshare/weixin" : "appshare/timeline"));
			Intent share = shadowOf(main).getNextStartedActivity();
			assertEquals("com.tencent.mm", share.getComponent().getPackageName());
			assertEquals(DETAIL, share.getStringExtra("_wxwebpageobject_webpageUrl"));
			assertEquals(scene, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
			assertNotNull(share.getByteArrayExtra("_wxobject_thumbdata"));
		}
	}

	@Test
	public void qqShareHandsTheBundleToQqOrToastsWhyNot() {
		MainActivity main = main(0, 0);
		open(main, DETAIL);
		open(main, HOME + "appshare/qq");
		// The toast joins the UiError's code, detail and message with slashes.
		assertEquals("-1/com.tencent.mobileqq/QQ is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		install("com.tencent.mobileqq", null, null);
		open(main, HOME + "appshare/qq");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", share.getPackage());
		assertEquals(DETAIL, share.getStringExtra("targetUrl"));
	}

	@Test
	public void telLinkOpensTheDialer() {
		MainActivity main = main(0, 0);
		open(main, "tel:4008001234");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4008001234"), dial.getData());
	}

	@Test
	public void qqChatLinkOpensQqWithTheUin() {
		MainActivity main = main(0, 0);
		open(main, "http://wpa.qq.com/msgrd?v=3&uin=123456&site=qq&menu=yes");
		// Only the uin value is carried into QQ's chat scheme; the other query values are dropped.
		assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456"), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void locateLinkHandsThePositionToThePage() {
		fix(116.4, 39.9);
		MainActivity main = main(0, 0);
		open(main, HOME + "mobile/mall/dingweiditu");
		// Runs the posted location result, after which the page gets longitude then latitude
		// through dingwei.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:dingwei(116.4,39.9)", main.<WebView>findViewById(R.id.wv_main).getUrl());
	}

	@Test
	public void backKeyGoesBackOrExitsOnTheSecondPressOnHomePages() {
		MainActivity main = main(0, 0);
		WebView wv = main.findViewById(R.id.wv_main);
		shadowOf(wv).pushEntryToHistory(HOME + "mobile/index/index.html");
		wv.loadUrl(DETAIL);
		shadowOf(wv).pushEntryToHistory(DETAIL);
		// From a non-home page, back steps back in history instead of exiting.
		back(main);
		assertEquals(HOME + "mobile/index/index.html", wv.getUrl());

		// Even with history available, the home index page takes the exit path: the first press
		// only toasts, and the second finishes.
		shadowOf(wv).setCanGoBack(true);
		back(main);
		assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
	}

	@Test
	public void webActivityLoadsTheGivenAddressAndKeepsPayLinks() {
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", DETAIL)).setup().get();
		WebView wv = web.findViewById(R.id.wv_main);
		assertEquals(DETAIL, wv.getUrl());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Pay links are kept from loading and only toast the method: WeChat pay, and UnionPay for
		// the mall combine path.
		assertTrue(client.shouldOverrideUrlLoading(wv, HOME + "mcenter/apppay/weixin/log_id/9.html"));
		assertEquals("微信支付", ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(wv, HOME + "mobile/mall/combine/9.html"));
		assertEquals("银联支付", ShadowToast.getTextOfLatestToast());
		assertFalse(client.shouldOverrideUrlLoading(wv, HOME + "mobile/mall/main.html"));
		errorPageAndRetry(web);
		// After the retry the view shows the home address, so back takes the two-press exit path.
		back(web);
		assertEquals(EXIT, ShadowToast.getTextOfLatestToast());
		back(web);
		assertTrue(web.isFinishing());
	}

	/**
	 * Shared by both activities: a load error swaps the WebView for the error layout, retry
	 * reloads the home address whatever page failed, and the next finished page swaps them back.
	 */
	private static void errorPageAndRetry(Activity activity) {
		WebView wv = activity.findViewById(R.id.wv_main);
		View error = activity.findViewById(R.id.ll_error_page);
		assertEquals(View.GONE, error.getVisibility());
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "offline", wv.getUrl());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, wv.getVisibility());
		activity.findViewById(R.id.tv_retry).performClick();
		assertEquals(HOME, wv.getUrl());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, HOME);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, wv.getVisibility());
	}

	/**
	 * Starts whichever activity the manifest marks as launcher, so the test follows the real entry
	 * point without naming the splash class.
	 */
	private Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static MainActivity main(double lng, double lat) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lng", lng).putExtra("lat", lat)).setup().get();
	}

	/**
	 * Hands a URL to the WebViewClient as a navigation would and requires the app to take it over
	 * by returning true.
	 */
	private static void open(Activity activity, String url) {
		WebView wv = activity.findViewById(R.id.wv_main);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void fix(double lng, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lng);
		location.setLatitude(lat);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private void install(String packageName, String metaKey, String metaValue) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.metaData = new Bundle();
		// Bundle accepts a null key and value, so the share tests can register a package with no
		// pay metadata.
		info.applicationInfo.metaData.putString(metaKey, metaValue);
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Waits for a background thread (HTTP, image loading) to post to the main thread, then runs it. */
	private static void awaitMainPost() throws InterruptedException {
		// Polls every 25 ms, up to 200 times or five seconds, while the main looper is empty, then
		// runs what was posted; after a timeout the idle call runs nothing.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(25);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media store, which Android asks to register a camera's file:// output for targetSdk 23. */
	public static class MediaProvider extends ContentProvider {
		static final Uri URI = Uri.parse("content://media/external/images/media/5");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, URI);
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
