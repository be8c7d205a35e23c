/*
 * Static helpers for the screens: toasts, a string test, strings kept in one private preferences
 * file, camera, gallery and square-crop intents whose results return to the calling Activity by
 * request code, bitmap to Base64, WeChat web-page sharing and the dialer. takePhoto leaves the
 * camera's target in the static tempFile for the caller to read after the result, and each call
 * replaces it.
 */
package com.ixsario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.ixsario.command.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 工具类
 */
public class Utils {
	private static final String PREFERENCES_NAME = "huidaojia";
	public static File tempFile;// 拍照保存的文件

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 非空且不是空串时返回 true
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static String getStringSharedPreferences(Context context, String key) {
		// A key that was never stored gives the empty string rather than null.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putStringSharedPreferences(Context context, String key, String value) {
		// commit writes synchronously, so a read straight after sees the value.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// 拍照
	public static void takePhoto(Activity activity, int requestCode) {
		tempFile = new File(Environment.getExternalStorageDirectory(), "photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
		// returning it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		activity.startActivityForResult(intent, requestCode);
	}

	// 从相册中选择
	public static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	// 裁剪图片
	public static void startPhotoZoom(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values ask for a square crop; return-data asks the crop screen to put the
		// bitmap in the result's data extra.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	// 微信分享网页：flag 0 好友，1 朋友圈
	public static void wechatShare(int flag, String title, String description, String url, Bitmap thumb) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond time serves as the request's transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 goes to the timeline, not only 1.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		MyApplication.wxApi.sendReq(req);
	}

	// 拨打电话
	public static void callPhone(Activity activity, String url) {
		// ACTION_DIAL fills in the dialer without placing the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
	}
}
