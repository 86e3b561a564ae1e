package com.example.secretchat.entity;

/**
 * addComment.php 成功时的 data（未读取）。
 */
public class AddComment {

}
