/*
 * Robolectric tests that drive the account screens: registration, login, password reset and
 * change, logout, token rejection and the about page. Fresh numbers come from newTel, or whole
 * accounts from login(role). Checks whose toast appears right after a click assert it at once.
 * Checks that wait on a server answer use waitFor on the latest toast text.
 */
package com.example.secretchat;

import static com.example.secretchat.TestSupport.login;
import static com.example.secretchat.TestSupport.newTel;
import static com.example.secretchat.TestSupport.next;
import static com.example.secretchat.TestSupport.register;
import static com.example.secretchat.TestSupport.server;
import static com.example.secretchat.TestSupport.type;
import static com.example.secretchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.AlterPasswordActivity;
import com.example.secretchat.ui.AlterPasswordFinishActivity;
import com.example.secretchat.ui.AlterPasswordFirstActivity;
import com.example.secretchat.ui.DefaultGson;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MyMoreAboutActivity;
import com.example.secretchat.ui.MyMoreActivity;
import com.example.secretchat.ui.RegisterFirstActivity;
import com.example.secretchat.ui.RegisterSecondActivity;

/** Account handling through its screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Compares against the newest toast only, so it must follow the step that shows that text,
	 * with no other toast in between.
	 */
	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** MyMoreActivity, reached from MainActivity's "me" tab. */
	private static MyMoreActivity more(MainActivity main) throws Exception {
		click(main, R.id.id_main_tab_me);
		// Running pending main-looper work lets the tab switch finish before the more button is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.id_me_more);
		return next(main, MyMoreActivity.class);
	}

	@Test
	public void registerThenLogInAsCompany() throws Exception {
		// Keeps the fresh number's last eight digits behind a 177 prefix.
		String tel = "177" + newTel().substring(3);
		register(tel, "pw1", 1);
		assertToast("注册成功");
		// A new login screen must show the number just registered in its phone field.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(tel, ((TextView) again.findViewById(R.id.id_login_et_phone)).getText().toString());
		login(tel, "pw1");
		// Role 1 was chosen at registration, and the logged-in user carries it.
		assertEquals(1, SecretChatApplication.sUser.getRole().intValue());
	}

	@Test
	public void registerChecks() throws Exception {
		server();
		RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class,
				new Intent().putExtra("role", 0)).setup().get();
		// These checks run on the device, one after another, before any request is sent: an empty
		// number, then a malformed one, then a missing code.
		click(first, R.id.id_register_get_code_btn);
		assertToast("请输入手机号");
		type(first, R.id.id_register_tel_et, "12345678901");
		click(first, R.id.id_register_get_code_btn);
		assertToast("请填写正确的手机号");
		click(first, R.id.id_register_next);
		assertToast("请输入验证码");
		String tel = newTel(); // verified, with a chat account already
		// The number is verified directly through the server API and given a chat account. The
		// second screen's submit therefore gets past its own checks and fails only at the server.
		User user = DefaultGson.get().fromJson("{\"tel\":\"" + tel + "\"}", User.class);
		TestSupport.call(user, "app/login/getVeriCode.php");
		TestSupport.call(user, "app/login/checkVeriCode.php", "code", server().lastVeriCode(tel));
		EMChatManager.getInstance().createAccountOnServer(tel, "x");
		RegisterSecondActivity second = Robolectric.buildActivity(RegisterSecondActivity.class,
				new Intent().putExtra("role", 0).putExtra("tel", tel)).setup().get();
		click(second, R.id.id_register_finish);
		assertToast("请输入密码");
		type(second, R.id.password_one, "a1");
		type(second, R.id.password_two, "a2");
		click(second, R.id.id_register_finish);
		assertToast("两次输入的密码不一致");
		type(second, R.id.password_two, "a1");
		click(second, R.id.id_register_finish);
		// The failure answer arrives asynchronously, so the toast is waited for.
		waitFor(() -> "注册失败：用户已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logIn() throws Exception {
		String tel = newTel();
		register(tel, "pw1", 0);
		MainActivity main = login(tel, "pw1");
		assertEquals(tel, SecretChatApplication.sUser.getTel());
		// Login copies the token into the static TOKEN as well as into the user.
		assertEquals(SecretChatApplication.sUser.getToken(), SecretChatApplication.TOKEN);
		// The user is also saved locally, and the chat client is logged in under the phone number.
		assertEquals(tel, new Dao(main).getUser().getTel());
		assertEquals(tel, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void logInChecks() throws Exception {
		String tel = newTel();
		register(tel, "pw1", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each click below fixes the previous complaint and expects the next one: an empty number,
		// then a number the format check rejects, then an empty password.
		type(login, R.id.id_login_et_phone, "");
		click(login, R.id.id_login_main);
		assertToast("手机号不能为空");
		type(login, R.id.id_login_et_phone, "23800000000");
		click(login, R.id.id_login_main);
		assertToast("请填写正确的手机号");
		type(login, R.id.id_login_et_phone, tel);
		click(login, R.id.id_login_main);
		assertToast("密码不能为空");
		// The server rejects a wrong password, so its toast is waited for.
		type(login, R.id.id_login_et_password, "wrong");
		click(login, R.id.id_login_main);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// With no active network the click stops at the network check, shows its toast at once and
		// opens no screen.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(login, R.id.id_login_main);
		assertToast(login.getString(R.string.network_isnot_available));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String tel = newTel();
		register(tel, "old1", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.id_login_alter_password);
		AlterPasswordFirstActivity first = next(login, AlterPasswordFirstActivity.class);
		// The personal option is chosen before the number is entered.
		click(first, R.id.btn_alter_password_personal);
		type(first, R.id.id_alter_password_phone_et, tel);
		click(first, R.id.id_alter_password_next);
		AlterPasswordFinishActivity finish = next(first, AlterPasswordFinishActivity.class);
		click(finish, R.id.id_alter_password_get_code);
		// The code request is asynchronous. The server records the code, and the test reads it
		// back and types it in.
		waitFor(() -> server().lastVeriCode(tel) != null);
		type(finish, R.id.id_alter_password_code_et, server().lastVeriCode(tel));
		type(finish, R.id.id_alter_password_first, "new2");
		type(finish, R.id.id_alter_password_second, "new2");
		click(finish, R.id.id_alter_password_finish);
		// Success returns to the login screen with a toast, and the new password then logs in.
		next(finish, LoginActivity.class);
		assertToast("修改成功");
		login(tel, "new2");
	}

	@Test
	public void changePassword() throws Exception {
		String tel = newTel();
		register(tel, "old1", 0);
		MyMoreActivity more = more(login(tel, "old1"));
		click(more, R.id.id_my_more_alter_password);
		AlterPasswordActivity alter = next(more, AlterPasswordActivity.class);
		type(alter, R.id.old_password, "old1");
		type(alter, R.id.new_password, "new2");
		type(alter, R.id.new_password_again, "new2");
		click(alter, R.id.id_btn_submit);
		LoginActivity login = next(alter, LoginActivity.class);
		// Changing the password clears the in-memory user and opens the login screen.
		assertNull(SecretChatApplication.sUser);
		type(login, R.id.id_login_et_phone, tel);
		type(login, R.id.id_login_et_password, "old1");
		click(login, R.id.id_login_main);
		// The old password no longer works.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login(tel, "new2");
	}

	@Test
	public void logOut() throws Exception {
		MyMoreActivity more = more(login(0));
		click(more, R.id.id_my_more_return_login);
		LoginActivity login = next(more, LoginActivity.class);
		// The login screen starts with FLAG_ACTIVITY_CLEAR_TASK, so the earlier screens are gone.
		assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Logging out clears the in-memory user, the locally saved user and the chat login.
		assertNull(SecretChatApplication.sUser);
		assertNull(new Dao(more).getUser());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void badTokenSendsBackToLogin() throws Exception {
		MyMoreActivity more = more(login(0));
		String tel = SecretChatApplication.sUser.getTel();
		// Putting in a user with a bad token makes the server refuse the request sent by the
		// logout click.
		SecretChatApplication.sUser = DefaultGson.get().fromJson("{\"tel\":\"" + tel + "\",\"token\":\"bad\"}", User.class);
		click(more, R.id.id_my_more_return_login);
		LoginActivity login = next(more, LoginActivity.class);
		// Even after that refusal the app returns to login, clearing the task, and shows the
		// server's message.
		assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("token校验不合法"));
	}

	@Test
	public void aboutUs() throws Exception {
		MyMoreActivity more = more(login(0));
		click(more, R.id.id_my_more_about);
		MyMoreAboutActivity about = next(more, MyMoreAboutActivity.class);
		// The title is in the custom action bar view, not in the activity title.
		assertEquals("关于我们", ((TextView) about.getSupportActionBar().getCustomView().findViewById(R.id.id_title_tv)).getText());
	}
}
