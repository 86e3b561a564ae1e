package com.example.secretchat.entity;

/**
 * 接口返回的统一格式：{code, message, data}
 * 
 * @param <T>
 *            data 的类型
 */
public class JsonRet<T> {

	private int code;
	private String message;
	private T data;

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
