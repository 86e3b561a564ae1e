// Stand-in for the EaseMob chat SDK's callback type, written from the app's calls (not the real SDK).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
