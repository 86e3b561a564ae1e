/*
 * Plain mutable holder for a video's id, title, file path, duration and size.
 */
package com.example.secretchat.ui.chat.entity;

/**
 * 视频实体类
 *
 */
public class VideoEntity {
    public int ID;
    public String title,filePath;
    public int duration,size; //播放时长,文件大小
}
