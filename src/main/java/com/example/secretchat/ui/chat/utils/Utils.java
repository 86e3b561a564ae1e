/*
 * Resolves who the other side of a chat is from a single message. getNameFromEMConversation takes
 * the conversation's last message, asks getUserInfo for it, and falls back to defaultName whenever
 * no non-empty nickname comes back. getUserInfo takes nickname and avatar from the message
 * attributes, fills any gaps from the local contact store, and saves the contact once phone,
 * nickname and avatar are all non-empty.
 */
package com.example.secretchat.ui.chat.utils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.entity.UserInfo;

public class Utils {

	/**
	 * 根据最后一条消息取得对方昵称，取不到时返回 defaultName
	 * @param conversation
	 */
	public static String getNameFromEMConversation(EMConversation conversation,String defaultName){
		String NickName;
		EMMessage lastMessage = conversation.getLastMessage();
		if(lastMessage != null)
		{
			UserInfo userInfo = getUserInfo(lastMessage);
			if(userInfo != null)
			{
				NickName = userInfo.getNickName();
				// A stored or attribute nickname that is null or "" counts as missing, so the
				// caller always gets defaultName in that case.
				if(NickName == null || NickName.isEmpty())
					NickName = defaultName;
			}
			else
				NickName = defaultName;
		}
		else
			NickName = defaultName;
		return NickName;
	}

	/**
	 * 从消息属性中取对方信息，缺少的部分从本地联系人补全，信息完整时保存到本地
	 */
	public  static UserInfo getUserInfo(EMMessage lastMessage)
	{
		UserInfo userInfo = null;
		String nickName = null;
		String tel = null;
		String image = null;
		if(lastMessage == null)
			return null;
		userInfo = new UserInfo();
		// Attributes are read only for received messages. For a sent message the peer is the
		// recipient, so nickname and image stay null and can only come from the local store.
		if(lastMessage.direct == EMMessage.Direct.RECEIVE)
		{
			nickName = lastMessage.getStringAttribute("nickName", "");
			image = lastMessage.getStringAttribute("headImage", "");
			tel = lastMessage.getFrom();
		}
		else if(lastMessage.direct == EMMessage.Direct.SEND)
		{
			tel = lastMessage.getTo();
		}
		if(nickName != null && !nickName.equals(""))
			userInfo.setNickName(nickName);
		if(image != null && !image.equals(""))
			userInfo.setHeadImage(image);
		// With no phone the returned object has no fields set, the store is never consulted and
		// nothing is saved.
		if(tel != null && !tel.equals(""))
		{
			userInfo.setTel(tel);
			// The local store is queried only when nickname or image is missing. When it has no
			// contact for this phone, the partial info is returned without saving.
			if(image == null || image.equals("") || nickName == null || nickName.equals(""))
			{
				UserInfoDao dao = new UserInfoDao(SecretChatApplication.applicationContext);
				UserInfo temp = dao.getContact(tel);
				if(temp != null)
				{
					if(nickName == null || nickName.equals(""))
						userInfo.setNickName(temp.getNickName());
					if(image == null || image.equals(""))
						userInfo.setHeadImage(temp.getHeadImage());
				}
				else
					return userInfo;
			}
			// Saving needs all three fields, for example a received message that carries both
			// attributes, or a sent message whose stored contact has both.
			if(userInfo.getTel() != null && !userInfo.getTel().equals("") &&
					userInfo.getNickName() != null && !userInfo.getNickName().equals("") &&
					userInfo.getHeadImage() != null && !userInfo.getHeadImage().equals(""))
			{
				UserInfoDao dao = new UserInfoDao(SecretChatApplication.applicationContext);
				dao.saveContact(userInfo);
			}
		}
		return userInfo;
	}
}
