/*
 * Single entry point for POST requests: each relative path is joined to BASE_URL and sent through
 * one shared async client.
 */
package com.example.secretchat.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 统一的网络请求入口：所有接口都以相对路径（如 "app/login/login.php"）提交到 BASE_URL。
 */
public class SecretChatRestClient {

	/**
	 * 服务器地址，以 "/" 结尾。可用系统属性 secretchat.server 指向其他服务器。
	 */
	public static final String BASE_URL = System.getProperty("secretchat.server", "http://localhost:8080/");

	private static AsyncHttpClient mClient = new AsyncHttpClient();

	public static void post(String relativeUrl, RequestParams params, ResponseHandlerInterface handler) {
		mClient.post(getAbsoluteUrl(relativeUrl), params, handler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation adds no slash, so a relative path that starts with "/" would produce
		// a double slash.
		return BASE_URL + relativeUrl;
	}
}
