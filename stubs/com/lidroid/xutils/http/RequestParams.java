// Stand-in for xUtils 2 (not served by any registry here): the app sends no parameters beyond the URL.
package com.lidroid.xutils.http;

public class RequestParams {
}
