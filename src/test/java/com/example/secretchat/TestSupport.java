package com.example.secretchat;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.RegisterChooseActivity;
import com.example.secretchat.ui.RegisterFirstActivity;
import com.example.secretchat.ui.RegisterSecondActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;

import server.StubServer;

/**
 * Shared set-up of the tests: the server stand-in on this machine, with the app's server setting pointed
 * at it, and waiting for the replies that loopj posts to the main looper.
 */
public final class TestSupport {

	private static StubServer sServer;
	private static int sNextTel;

	private TestSupport() {
	}

	public static synchronized StubServer server() {
		if (sServer == null) {
			sServer = StubServer.start(0);
			System.setProperty("secretchat.server", "http://localhost:" + sServer.getPort() + "/");
		}
		return sServer;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(20);
		}
	}

	/** A phone number that no test has used yet. */
	public static synchronized String newTel() {
		return String.format("138%08d", ++sNextTel);
	}

	/** Posts tel, token and the pairs kv as user to the server stand-in, as the app does; returns the reply. */
	public static JsonObject call(User user, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder("tel=" + user.getTel() + "&token=" + user.getToken());
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SecretChatRestClient.BASE_URL + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** Uploads a small PNG as user, as the app's photo upload does (multipart "file"); returns its path. */
	public static String upload(User user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SecretChatRestClient.BASE_URL + "app/upload/upload.pic.php?tel="
				+ user.getTel() + "&token=" + user.getToken()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xXpngXx");
		OutputStream out = c.getOutputStream();
		out.write("--xXpngXx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes("UTF-8"));
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", out);
		out.write("\r\n--xXpngXx--\r\n".getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("data").getAsString();
	}

	/** Runs steps with the server out of reach: each request fails with no reply, as when the network drops. */
	public static void offline(Callable<?> steps) throws Exception {
		Field client = SecretChatRestClient.class.getDeclaredField("mClient");
		client.setAccessible(true);
		Object online = client.get(null);
		AsyncHttpClient offline = new AsyncHttpClient();
		offline.setMaxRetriesAndTimeout(0, 0);
		offline.setProxy("localhost", 1); // nothing listens there: each connection is refused
		client.set(null, offline);
		try {
			steps.call();
		} finally {
			client.set(null, online);
		}
	}

	/** The user pulls the SwipeRefreshLayout down: its refresh listener runs. */
	public static void pull(SwipeRefreshLayout swipe) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	/** Types text into the EditText id of activity. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the next activity that from starts, checks it is a type and builds it with that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Registers tel (role 0 person, 1 company) through the register screens, from the login screen. */
	public static void register(String tel, String password, int role) throws Exception {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.id_login_register).performClick();
		RegisterChooseActivity choose = next(login, RegisterChooseActivity.class);
		choose.findViewById(role == 1 ? R.id.id_login_choose_company : R.id.id_login_choose_alone).performClick();
		RegisterFirstActivity first = next(choose, RegisterFirstActivity.class);
		type(first, R.id.id_register_tel_et, tel);
		first.findViewById(R.id.id_register_get_code_btn).performClick();
		waitFor(() -> sServer.lastVeriCode(tel) != null);
		type(first, R.id.id_code_et, sServer.lastVeriCode(tel));
		first.findViewById(R.id.id_register_next).performClick();
		RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
		type(second, R.id.password_one, password);
		type(second, R.id.password_two, password);
		second.findViewById(R.id.id_register_finish).performClick();
		waitFor(() -> second.isFinishing());
	}

	/** Logs tel in through the login screen and returns the MainActivity it opens. */
	public static MainActivity login(String tel, String password) throws Exception {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_login_et_phone, tel);
		type(login, R.id.id_login_et_password, password);
		login.findViewById(R.id.id_login_main).performClick();
		return next(login, MainActivity.class);
	}

	/** Registers a new user of role (0 person, 1 company) with password "123456" and logs it in. */
	public static MainActivity login(int role) throws Exception {
		String tel = newTel();
		register(tel, "123456", role);
		return login(tel, "123456");
	}
}
