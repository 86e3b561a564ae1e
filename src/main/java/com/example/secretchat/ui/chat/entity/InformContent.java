package com.example.secretchat.ui.chat.entity;

import java.io.Serializable;

/**
 * The content of a notice. type 0 is a plain notice, 3 a comment notice, others an article
 * notice; articleType "0"/"1"/"2" is go-away/engage/bask.
 */
public class InformContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String articleType;
	private String articleId;
	private String articleImage;
	private String content;
	private String logo;
	private String name;

	public int getType() {
		return type;
	}

	public String getArticleType() {
		return articleType;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getArticleImage() {
		return articleImage;
	}

	public String getContent() {
		return content;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}
}
