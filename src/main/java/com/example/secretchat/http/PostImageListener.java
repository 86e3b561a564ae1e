/*
 * Callbacks for an image upload's outcome: success, server refusal, or error.
 */
package com.example.secretchat.http;

public interface PostImageListener {

	void onSuccess(String url,String msg);
	
	void onFailure(String msg);
	
	void onError(Exception e);
}
