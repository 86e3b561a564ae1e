package com.example.secretchat.entity;

/**
 * 聊天列表的条目（占位）。
 */
public class Chat {

}
