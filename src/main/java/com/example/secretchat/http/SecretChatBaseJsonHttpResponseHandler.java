package com.example.secretchat.http;

import android.content.Intent;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.interfaces.SecretChatJsonInterface;
import com.example.secretchat.ui.DefaultGson;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.utils.Toaster;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 主要实现统一业务的接口
 * 
 * @param <RightData>
 *            期望返回的数据类型
 * @param <ErrorData>
 *            错误返回的数据类型，一般也是统一的，用来处理错误信息
 */
public abstract class SecretChatBaseJsonHttpResponseHandler<RightData, ErrorData>
		extends BaseJsonHttpResponseHandler<Object> implements
		SecretChatJsonInterface<RightData, ErrorData> {

	public abstract void onSuccess(JsonRet<RightData> ret);

	@Override
	public void onRequestSuccess(JsonRet<?> ret) {
	}

	public abstract void onFailure(JsonRet<ErrorData> ret);

	@Override
	public void onParamsError(JsonRet<ErrorData> ret) {
	}

	public void onResponse() {
	}

	@Override
	public void onAuthFaild(JsonRet<ErrorData> ret) {
	}

	/**
	 * Results reach subclasses through the typed callbacks posted from parseResponse. A failure
	 * with no body (a timeout or a lost connection) never reaches parseResponse, so it is reported
	 * here, on the main thread: onResponse, then onFailure with a JsonRet that tells of it.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, Object errorResponse) {
		if (rawJsonData == null) {
			onResponse();
			JsonRet<ErrorData> ret = DefaultGson.get().fromJson(
					"{\"code\":-1,\"message\":\"网络连接失败\"}", getErrorType());
			onFailure(ret);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String rawJsonResponse, Object response) {
	}

	/**
	 * This must describe the whole JsonRet<RightData> wrapper, since the entire raw response is
	 * parsed with it.
	 */
	public abstract Type getRightType();

	public abstract Type getErrorType();

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		// onResponse fires before parsing for every response, including ones that fail to parse.
		postRunnable(new Runnable() {
			@Override
			public void run() {
				onResponse();
			}
		});
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = parser.parse(rawJsonData).getAsJsonObject();
			// A missing "code" or non-object body throws. The exception is caught, the raw text is
			// logged, and null is returned with neither onSuccess nor onFailure called.
			Integer code = jsonObj.get("code").getAsInt();

			if (code == 0) {

				JsonRet<RightData> ret = DefaultGson.get().fromJson(rawJsonData,
						getRightType());

				/*
				 * 将回调提交到主线程
				 */
				postRunnable(new Runnable() {
					@Override
					public void run() {
						SecretChatBaseJsonHttpResponseHandler.this
								.onSuccess(ret);
					}
				});
				return ret;

			} else {
				if (jsonObj.has("message")) {
					final String msg = jsonObj.get("message").getAsString();
					// On the token-check message, a toast is shown and LoginActivity is opened as
					// a fresh task, on the main thread. null is returned and onFailure is not
					// called.
					if (msg.contains("token校验不合法")) {
						postRunnable(new Runnable() {
							@Override
							public void run() {
								Toaster.showShort(SecretChatApplication.applicationContext,msg);

								Intent intent = new Intent(
										SecretChatApplication.applicationContext,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								SecretChatApplication.applicationContext
										.startActivity(intent);
							}
						});
						return null;
					}
				}
				JsonRet<ErrorData> failureRet = DefaultGson.get().fromJson(rawJsonData,
						getErrorType());
				postRunnable(new Runnable() {
					@Override
					public void run() {
						SecretChatBaseJsonHttpResponseHandler.this
								.onFailure(failureRet);
					}
				});
				return failureRet;
			}
		} catch (Exception e) {
			Log.i("gz", rawJsonData);
			e.printStackTrace();
		}
		return null;
	}
}
