/*
 * Uploads one file, typed image/png unless given, as a multipart POST with the current user's tel,
 * token and a timestamp, and reports the result to a PostImageListener. A caller builds it from a
 * bitmap (saved to disk first), a File or a path, chains setListener and optionally a progress
 * dialog, then calls post or run. The response handler shows the dialog on start, dismisses it
 * when a reply or a bodiless failure arrives, and posts listener calls to the main thread.
 */
package com.example.secretchat.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.User;
import com.example.secretchat.utils.Utils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class SecretChatImagePost {
	private File file;
	private String fileType;
	private ProgressDialog dialog = null;
	private PostImageListener mListener;
	
	public SecretChatImagePost(Bitmap bitmap,String name){
		String dirpath = AppConstants.Config.BASE_FILE_PATH;
		Utils.saveBitmapToFile(bitmap, dirpath, name);
		file = new File(dirpath+name);
		fileType = "image/png";
	}

	/**
	 * dirpath and name are joined with nothing between them, so dirpath needs its trailing
	 * separator.
	 */
	public SecretChatImagePost(Bitmap bitmap, String dirpath,
			String name) {
		Utils.saveBitmapToFile(bitmap, dirpath, name);
		file = new File(dirpath+name);
		fileType = "image/png";
	}

	public SecretChatImagePost(File file, String fileType) {
		this.file = file;
		this.fileType = fileType;

	}

	public SecretChatImagePost(File file) {
		this.file = file;
		this.fileType = "image/png";

	}

	public SecretChatImagePost(String path, String fileType) {
		file = new File(path);
		this.fileType = fileType;

	}

	public SecretChatImagePost(String path) {
		file = new File(path);
		this.fileType = "image/png";

	}
	
	/**
	 * Must be set before run: every outcome, including a file that cannot be opened, calls the
	 * listener with no null check.
	 */
	public SecretChatImagePost setListener(PostImageListener secretChatImageListener){
		this.mListener = secretChatImageListener;
		return this;
	}

	public void run() { 
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());

		try {
			// A file that cannot be opened is reported through onError at once, and nothing is
			// sent.
			params.put("file", file, this.fileType, file.getName());
		} catch (FileNotFoundException e) {
			mListener.onError(e);
			return;
		}
		// Marks the multipart body as repeatable so the client may send it again.
		params.setHttpEntityIsRepeatable(true);
		SecretChatRestClient.post("app/upload/upload.pic.php", params,
				new BaseJsonHttpResponseHandler<String>() {
					String msg = "";
					String url = "";

					// The listener is driven from parseResponse; a failure with no body (a lost
					// connection) never reaches it, so it is told here.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, String errorResponse) {
						Log.i("11", rawJsonData + "");
						if (rawJsonData == null) {
							onDialogDismiss();
							mListener.onError(new Exception(throwable));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, String response) {
						Log.i("11", response + "");
					}

					@Override
					public void onStart() {
						super.onStart();
						OnDialogShow();
					}

					@Override
					protected String parseResponse(String rawJsonData, boolean isFailure) {
						onDialogDismiss();
						// Stays -1 when the reply has no code field, which routes it to onFailure.
						int code = -1;
						// the file is released below, so its size is read first for the log
						long fileLength = file != null ? file.length() : 0;
						try {
							try {
								JSONObject json = new JSONObject(rawJsonData);
								if (json.has("code")) {
									code = json.getInt("code");
								}
								if (json.has("message")) {
									msg = json.getString("message");
								}
								if (json.has("data")) {
									url = json.getString("data");
								}

							} catch (final Exception e) {
								// JSON that cannot be parsed goes to onError on the main thread;
								// the finally block still clears the file before the early return.
								postRunnable(new Runnable() {
									@Override
									public void run() {
										mListener.onError(e);
									}
								});
								return rawJsonData;
							}
						} finally {

							// After this the instance holds no file, so a later run would have
							// nothing to attach.
							file = null;

						}
						// The listener is called on the main thread, where its code, such as
						// toasts and views, belongs.
						if (code == 0) {
							postRunnable(new Runnable() {
								@Override
								public void run() {
									mListener.onSuccess(url, msg);
								}
							});
						} else {
							Log.e("haha", "haha" + fileLength);
							postRunnable(new Runnable() {
								@Override
								public void run() {
									mListener.onFailure(msg);
								}
							});
						}
						return rawJsonData;
					}
				});

	}

	public void post() {
		run();

	}

	public void OnDialogShow() {
		if (dialog != null)
			dialog.show();
	}

	public void onDialogDismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	public SecretChatImagePost setProgressDialog(ProgressDialog dialog) {
		this.dialog = dialog;
		return this;
	}

	/**
	 * Creates a dialog owned by the activity; it shows when the request starts and is dismissed
	 * once a reply or a bodiless failure comes in.
	 */
	public SecretChatImagePost setProgressDialog(Activity activity, String msg) {
		this.dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		return this;
	}
}
