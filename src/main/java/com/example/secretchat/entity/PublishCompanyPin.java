package com.example.secretchat.entity;

/**
 * 发布接口成功时的 data（未读取）。
 */
public class PublishCompanyPin {

}
