// Stand-in for the EaseMob chat SDK's chat and sign-in manager, written from the app's calls (not the real SDK).
// Accounts, the logged-in user, nicknames and conversations are kept in memory for the process.
// Callbacks of login/logout/sendMessage are posted to the main looper, as UI code expects.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;
import com.example.secretchat.http.SecretChatRestClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class EMChatManager {
	public static final int ERROR_USER_NOT_FOUND = 1;
	public static final int ERROR_WRONG_PASSWORD = 2;
	public static final int ERROR_NOT_LOGGED_IN = 3;
	public static final int ERROR_FILE = 4;

	private static final EMChatManager sInstance = new EMChatManager();

	private final Map<String, String> mAccounts = new HashMap<String, String>();
	private final Map<String, String> mNicks = new HashMap<String, String>();
	/** owner -> (other user -> conversation) */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	private volatile String mCurrentUser;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	/** Registers an account; throws when the name is empty or taken. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			throw new EaseMobException("用户名或密码为空");
		}
		if (mAccounts.containsKey(username)) {
			throw new EaseMobException("用户已存在");
		}
		mAccounts.put(username, password);
	}

	/**
	 * Checks the password and answers onSuccess or onError once, on the main looper. The app's backend
	 * keeps a chat account's password in step with its own (changed or reset): one it accepts is taken.
	 */
	public void login(final String username, String password, final EMCallBack callBack) {
		final int error;
		synchronized (this) {
			String stored = mAccounts.get(username);
			if (stored == null) {
				error = ERROR_USER_NOT_FOUND;
			} else if (!stored.equals(password) && !backendAccepts(username, password)) {
				error = ERROR_WRONG_PASSWORD;
			} else {
				error = 0;
				mAccounts.put(username, password);
				mCurrentUser = username;
			}
		}
		post(new Runnable() {
			public void run() {
				if (callBack == null) {
					return;
				}
				if (error == 0) {
					callBack.onSuccess();
				} else {
					callBack.onError(error, error == ERROR_USER_NOT_FOUND ? "用户不存在" : "密码错误");
				}
			}
		});
	}

	public void logout(final EMCallBack callBack) {
		mCurrentUser = null;
		post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onSuccess();
				}
			}
		});
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	/** Makes the logged-in user's conversations available; fails when nobody is logged in. */
	public synchronized void loadAllConversations() {
		conversationsOf(requireUser());
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null) {
			return false;
		}
		mNicks.put(mCurrentUser, nick);
		return true;
	}

	/** The logged-in user's conversation with username, created when missing. */
	public synchronized EMConversation getConversation(String username) {
		return conversationOf(requireUser(), username);
	}

	/** The logged-in user's conversations; none when nobody is logged in. */
	public synchronized List<EMConversation> getAllConversations() {
		if (mCurrentUser == null) {
			return new ArrayList<EMConversation>();
		}
		return new ArrayList<EMConversation>(conversationsOf(mCurrentUser).values());
	}

	/**
	 * Sends a message made by EMMessage.createSendMessage: it lands in the sender's conversation
	 * with the receiver and in the receiver's conversation with the sender.
	 */
	public void sendMessage(EMMessage message, final EMCallBack callBack) {
		final String error;
		synchronized (this) {
			if (mCurrentUser == null || !mCurrentUser.equals(message.getFrom())) {
				error = "未登录";
			} else if (!mAccounts.containsKey(message.getTo())) {
				error = "用户不存在";
			} else {
				error = null;
				conversationOf(message.getFrom(), message.getTo()).addMessage(message);
				conversationOf(message.getTo(), message.getFrom()).addMessage(message.copyForReceiver());
			}
		}
		post(new Runnable() {
			public void run() {
				if (callBack == null) {
					return;
				}
				if (error == null) {
					callBack.onSuccess();
				} else {
					callBack.onError(error.equals("未登录") ? ERROR_NOT_LOGGED_IN : ERROR_USER_NOT_FOUND, error);
				}
			}
		});
	}

	/**
	 * Downloads remoteUrl to localFilePath on its own thread with the given request headers,
	 * reporting progress in percent, then onSuccess or onError.
	 */
	public void downloadFile(final String remoteUrl, final String localFilePath, final Map<String, String> headers,
			final EMCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URLConnection conn = new URL(remoteUrl).openConnection();
					if (headers != null) {
						for (Map.Entry<String, String> e : headers.entrySet()) {
							conn.setRequestProperty(e.getKey(), e.getValue());
						}
					}
					long total = conn.getContentLength();
					File file = new File(localFilePath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								callBack.onProgress((int) (done * 100 / total), "");
							}
						}
					} finally {
						in.close();
						out.close();
					}
					callBack.onProgress(100, "");
					callBack.onSuccess();
				} catch (Exception e) {
					callBack.onError(ERROR_FILE, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	/** Whether the app's backend (its one server setting) logs username in with password. */
	private static boolean backendAccepts(String username, String password) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SecretChatRestClient.BASE_URL
					+ "app/login/login.php").openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("tel=" + URLEncoder.encode(username, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
			out.close();
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new JSONObject(in.next()).optInt("code", -1) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private String requireUser() {
		if (mCurrentUser == null) {
			throw new IllegalStateException("not logged in");
		}
		return mCurrentUser;
	}

	private Map<String, EMConversation> conversationsOf(String owner) {
		Map<String, EMConversation> map = mConversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			mConversations.put(owner, map);
		}
		return map;
	}

	private EMConversation conversationOf(String owner, String other) {
		Map<String, EMConversation> map = conversationsOf(owner);
		EMConversation conversation = map.get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			map.put(other, conversation);
		}
		return conversation;
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
