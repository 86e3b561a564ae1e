/*
 * Posts a comment on a job article as soon as it is constructed, with no state kept afterwards. A
 * non-empty comment is sent to the addComment endpoint along with the logged-in user's credentials
 * and profile fields, and the server's message is shown as a short toast on success or failure. An
 * empty comment only shows a long toast and sends nothing.
 */
package com.example.secretchat.ui.comment;

import android.content.Context;
import android.text.TextUtils;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.AddComment;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

public class NetComment {

	public NetComment(final Context context,String comment,Job job,int articleType,Commiter commiter)
	{
		// TextUtils.isEmpty is true for both null and "", so neither one is sent. Whitespace-only
		// text is still posted.
		if (!TextUtils.isEmpty(comment)) {
			RequestParams params = new RequestParams();
			// The logged-in user must already be set, because its tel, token, role, photo and id
			// are read directly.
			User user = SecretChatApplication.sUser;
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("image", user.getPhoto());
			params.put("articleId", job.getId());
			params.put("articleType", articleType);
			params.put("commitId", user.getId());
			// The other party is the given commiter's id, and its type is fixed at 0.
			params.put("commit_side_id", commiter.getId());
			params.put("commit_side_type", 0);
			params.put("content", comment);
			SecretChatRestClient.post("app/comment/addComment.php", params,
					new SecretChatBaseJsonHttpResponseHandler<AddComment, String>() {

						// These tokens tell the handler how to parse the JSON body:
						// JsonRet<AddComment> on success, JsonRet<String> on error.
						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<AddComment>>() {
							}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>() {
							}.getType();
						}

						@Override
						public void onSuccess(JsonRet<AddComment> ret) {
							// Appending "" makes a null message show as "null" instead of passing
							// null.
							Toaster.showShort(context, ret.getMessage()+"");
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(context, ret.getMessage() + "");
						}
					});
		} else {
			Toaster.showLong(context, "内容不能为空");
		}
	}
	
}
