/*
 * A tag template with a name and an image list. The one-argument constructor wraps a plain tag
 * name and leaves image null.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 亮点标签模板；也用来保存拆分后的标签。
 */
public class QiuTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<String> image;

	public QiuTemplate() {
	}

	public QiuTemplate(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getImage() {
		return image;
	}
}
