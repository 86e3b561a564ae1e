package com.example.secretchat.ui.chat.entity;

/**
 * A chat partner kept on the device: phone (the chat user name), nickname and head image path.
 */
public class UserInfo {
	private String tel;
	private String nickName;
	private String headImage;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
}
