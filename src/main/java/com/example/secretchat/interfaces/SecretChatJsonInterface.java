package com.example.secretchat.interfaces;

import com.example.secretchat.entity.JsonRet;

/**
 * 服务器统一返回格式 {code, message, data} 的回调约定
 *
 * @param <RightData>
 *            期望返回的数据类型
 * @param <ErrorData>
 *            错误返回的数据类型
 */
public interface SecretChatJsonInterface<RightData, ErrorData> {

	void onRequestSuccess(JsonRet<?> ret);

	void onParamsError(JsonRet<ErrorData> ret);

	void onAuthFaild(JsonRet<ErrorData> ret);
}
