/*
 * A WebView that exposes a few WebSettings options as its own setters and getters, each forwarding
 * straight to getSettings(), so callers set up the page without fetching the settings object.
 */
package com.ixsario.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 把常用的设置交给 getSettings() 的 WebView
 */
public class LJWebView extends WebView {

	/**
	 * The only constructor is the one that layout inflation calls with XML attributes.
	 */
	public LJWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setJavaScriptEnabled(boolean flag) {
		getSettings().setJavaScriptEnabled(flag);
	}

	public void setUseWideViewPort(boolean use) {
		getSettings().setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		getSettings().setLoadWithOverviewMode(overview);
	}

	public void setDefaultTextEncodingName(String encoding) {
		getSettings().setDefaultTextEncodingName(encoding);
	}

	public void setCacheMode(int mode) {
		getSettings().setCacheMode(mode);
	}

	public String getUserAgentString() {
		return getSettings().getUserAgentString();
	}

	public void setUserAgentString(String ua) {
		getSettings().setUserAgentString(ua);
	}
}
