package com.example.secretchat.entity;

/**
 * 请求失败时的 data（未读取）。
 */
public class HttpError {

}
