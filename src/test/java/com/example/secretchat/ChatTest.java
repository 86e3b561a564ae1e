/*
 * Robolectric tests of the chat tab, one-to-one messages, phone-number swaps, file messages and
 * push notices, run against EaseMob, JPush and the app server. Several users act within one test
 * by logging in one after another, and accounts made by login(role) are logged back into with
 * 123456. Each login replaces SecretChatApplication.sUser, so tests keep a User reference before
 * the next login. Other users' server-side actions go through call() instead of screens. List
 * contents are read through the adapters and waited for, because they fill asynchronously.
 */
package com.example.secretchat;

import static com.example.secretchat.TestSupport.call;
import static com.example.secretchat.TestSupport.login;
import static com.example.secretchat.TestSupport.next;
import static com.example.secretchat.TestSupport.pull;
import static com.example.secretchat.TestSupport.type;
import static com.example.secretchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.ActivityBaskInfo;
import com.example.secretchat.ui.ActivityGoAwayInfo;
import com.example.secretchat.ui.ChatInfoActivity;
import com.example.secretchat.ui.ChatWaitThingActivity;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.chat.db.UserInfoDao;
import com.example.secretchat.ui.chat.ui.ChatActivity;
import com.example.secretchat.ui.chat.ui.ChatSystemMessageActivity;
import com.example.secretchat.ui.chat.ui.ChatSystemMessageDetailActivity;
import com.example.secretchat.ui.chat.ui.ShowNormalFileActivity;
import com.example.secretchat.utils.SharePrefrence;

/** Chat and notices against the EaseMob, JPush and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The chat tab of main, whose action bar holds the notices entry. */
	private static MainActivity chatTab(MainActivity main) {
		click(main, R.id.id_main_tab_chat);
		// Idling the main looper puts the tab's fragment in place before callers look up its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The texts of the rows of the ListView id once it has count rows. */
	private static String rows(Activity a, int id, int count) throws Exception {
		ListView lv = (ListView) a.findViewById(id);
		// Waits for an exact count. Each row is read through its item's toString, one per line, so
		// tests compare against strings such as 我：text followed by a newline.
		waitFor(() -> lv.getAdapter().getCount() == count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(lv.getAdapter().getItem(i)).append('\n');
		}
		return sb.toString();
	}

	private static void clickRow(Activity a, int id, int position) {
		ListView lv = (ListView) a.findViewById(id);
		// No row view is passed, and the position also serves as the row id.
		lv.performItemClick(null, position, position);
	}

	/** Publishes a 求带走 post as a new person named 小安; returns that person. */
	private static User author() throws Exception {
		login(0);
		// Kept here because later logins replace sUser.
		User a = SecretChatApplication.sUser;
		call(a, "app/info/updatePersonInfo.php", "name", "小安");
		call(a, "app/publish/publishQiuDaiZou.php", "job", "Android开发", "city", "上海");
		return a;
	}

	/** A new company's view of the newest 求带走 post: the plaza's first row, then its detail screen. */
	private static ActivityGoAwayInfo detailAsCompany() throws Exception {
		MainActivity main = login(1);
		click(main, R.id.button_qiu);
		shadowOf(Looper.getMainLooper()).idle();
		// The plaza is main's first fragment, and its list sits in the plaza's first child
		// fragment.
		Fragment plaza = main.getSupportFragmentManager().getFragments().get(0);
		ListView lv = (ListView) plaza.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview);
		// The posts load asynchronously.
		waitFor(() -> lv.getCount() > 0);
		// A fresh view is built for row 0 and its inner layout is clicked; that click is what
		// opens the detail screen.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.id_plaza_go_away_ll).performClick();
		return next(main, ActivityGoAwayInfo.class);
	}

	@Test
	public void chatTabOpensItsEntries() throws Exception {
		MainActivity main = chatTab(login(0));
		// the tab left and come back to shows its rows once
		int rows = ((ListView) main.findViewById(R.id.id_chat_lv)).getCount();
		click(main, R.id.id_main_tab_me);
		shadowOf(Looper.getMainLooper()).idle();
		chatTab(main);
		assertEquals(rows, ((ListView) main.findViewById(R.id.id_chat_lv)).getCount());
		// Each entry is clicked on main in turn, and the screen it opens is checked: pending
		// things, conversations, then the notices button in the action bar.
		click(main, R.id.id_chat_wait_thing);
		next(main, ChatWaitThingActivity.class);
		click(main, R.id.id_chat_item);
		next(main, ChatInfoActivity.class);
		main.getSupportActionBar().getCustomView().findViewById(R.id.id_chat_title_inform).performClick();
		next(main, ChatSystemMessageActivity.class);
	}

	@Test
	public void chatWithPublisherFromDetail() throws Exception {
		User a = author();
		ActivityGoAwayInfo detail = detailAsCompany();
		click(detail, R.id.id_go_away_send_btn);
		ChatActivity chat = next(detail, ChatActivity.class);
		// The chat title shows the publisher's name, and the contact cache stores it under the
		// publisher's number.
		assertEquals("小安", ((TextView) chat.findViewById(R.id.id_chat_title)).getText().toString());
		assertEquals("小安", new UserInfoDao(chat).getContact(a.getTel()).getNickName());
		type(chat, R.id.id_chat_input_et, "你好，还在找工作吗");
		click(chat, R.id.id_chat_send_btn);
		// Your own messages show as 我：text.
		assertEquals("我：你好，还在找工作吗\n", rows(chat, R.id.id_chat_message_lv, 1));
		// my conversations name the publisher from the contact cache
		MainActivity main = chatTab(login(SecretChatApplication.sUser.getTel(), "123456"));
		click(main, R.id.id_chat_item);
		assertEquals("小安：你好，还在找工作吗\n", rows(next(main, ChatInfoActivity.class), R.id.id_chat_info_lv, 1));
		// the publisher has the message
		main = chatTab(login(a.getTel(), "123456"));
		click(main, R.id.id_chat_item);
		ChatInfoActivity info = next(main, ChatInfoActivity.class);
		// The publisher sees the company's name, which this test does not set, so only the ending
		// is compared.
		assertTrue(rows(info, R.id.id_chat_info_lv, 1).endsWith("：你好，还在找工作吗\n"));
		clickRow(info, R.id.id_chat_info_lv, 0);
		assertTrue(rows(next(info, ChatActivity.class), R.id.id_chat_message_lv, 1).endsWith("：你好，还在找工作吗\n"));
	}

	@Test
	public void swapNumbers() throws Exception {
		User a = author();
		ActivityGoAwayInfo detail = detailAsCompany();
		String b = SecretChatApplication.sUser.getTel();
		// The swap button sends a request message and opens the chat showing it.
		click(detail, R.id.id_go_away_send_for_btn);
		assertEquals("我：您申请了与对方互换电话\n", rows(next(detail, ChatActivity.class), R.id.id_chat_message_lv, 1));
		MainActivity main = chatTab(login(a.getTel(), "123456"));
		click(main, R.id.id_chat_wait_thing);
		ChatWaitThingActivity wait = next(main, ChatWaitThingActivity.class);
		// Only waits for the request to reach the publisher's pending list.
		rows(wait, R.id.id_chat_wait_thing_lv, 1);
		clickRow(wait, R.id.id_chat_wait_thing_lv, 0);
		ChatActivity chat = next(wait, ChatActivity.class);
		// Clicking the request row opens a dialog. Accepting it adds a second message that holds
		// both numbers.
		clickRow(chat, R.id.id_chat_message_lv, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String shown = rows(chat, R.id.id_chat_message_lv, 2);
		// Seen from the publisher's side, the company is 对方 and the publisher is 我.
		assertTrue(shown, shown.contains("对方电话：" + b) && shown.contains("我的电话：" + a.getTel()));
	}

	@Test
	public void fileMessageDownloadsAndOpens() throws Exception {
		// The file to fetch sits in the cache dir and is addressed by its file URI. The message
		// names local as where the file belongs, and after opening, local must hold the same text.
		File remote = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume.txt");
		try (FileOutputStream out = new FileOutputStream(remote)) {
			out.write("简历".getBytes("UTF-8"));
		}
		// b is created and its number kept; a second new user then sends b the message.
		login(1);
		String b = SecretChatApplication.sUser.getTel();
		// another chat client of a new user sends b a file
		login(0);
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "resume.txt");
		EMChatManager.getInstance().sendMessage(EMMessage.createFileSendMessage(b,
				new FileMessageBody(local.getPath(), remote.toURI().toString(), "")), null);
		MainActivity main = chatTab(login(b, "123456"));
		click(main, R.id.id_chat_item);
		ChatInfoActivity info = next(main, ChatInfoActivity.class);
		clickRow(info, R.id.id_chat_info_lv, 0);
		ChatActivity chat = next(info, ChatActivity.class);
		// A file message row ends with the file name.
		assertTrue(rows(chat, R.id.id_chat_message_lv, 1).endsWith("：resume.txt\n"));
		clickRow(chat, R.id.id_chat_message_lv, 0);
		ShowNormalFileActivity show = next(chat, ShowNormalFileActivity.class);
		// The file screen fetches the file, starts a viewer and finishes itself, so the test waits
		// until it is finishing.
		waitFor(() -> show.isFinishing());
		Intent view = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("简历", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
	}

	@Test
	public void noticesOpenTheirScreens() throws Exception {
		User a = author();
		// The new post's id comes back in data.id of the publish answer.
		String id = call(a, "app/publish/publishShaiCao.php", "type", "0", "content", "今天拿到offer了")
				.getAsJsonObject("data").get("id").getAsString();
		login(1);
		User b = SecretChatApplication.sUser;
		// All three actions name the post with articleType 2. The collection call spells its
		// fields with underscores.
		call(b, "app/comment/addComment.php", "articleId", id, "articleType", "2", "content", "恭喜");
		call(b, "app/comment/addPraise.php", "articleId", id, "articleType", "2");
		call(b, "app/info/addCollection.php", "article_id", id, "article_type", "2");
		MainActivity main = chatTab(login(a.getTel(), "123456"));
		main.getSupportActionBar().getCustomView().findViewById(R.id.id_chat_title_inform).performClick();
		ChatSystemMessageActivity notices = next(main, ChatSystemMessageActivity.class);
		ListView lv = (ListView) notices.findViewById(R.id.chat_system_message_listview);
		// The comment, the praise and the collection give a three notices.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// newest first: the collection and the praise open the post, the comment its comments
		notice(lv, 1).performClick();
		// The praise notice opens the post screen with action REGET_JOB_DETAIL. The comment notice
		// opens the comments with type 2.
		assertEquals("REGET_JOB_DETAIL", next(notices, ActivityBaskInfo.class).getIntent().getAction());
		notice(lv, 2).performClick();
		assertEquals(2, next(notices, CommentActivity.class).getIntent().getIntExtra("type", -1));
		// a new comment comes in; pulling the list down shows it first
		call(b, "app/comment/addComment.php", "articleId", id, "articleType", "2", "content", "请客");
		// pull drives the SwipeRefreshLayout's refresh.
		pull((SwipeRefreshLayout) notices.findViewById(R.id.chat_system_message_swipe));
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertTrue(((TextView) notice(lv, 0).findViewById(R.id.chat_system_message_item_message)).getText().toString()
				.endsWith("请客"));
		// with the server out of reach, a pull stops its spinner and says so
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) notices.findViewById(R.id.chat_system_message_swipe);
		TestSupport.offline(() -> {
			pull(swipe);
			// The failure toast must appear and the spinner must also stop; offline runs this
			// block while the server cannot be reached.
			waitFor(() -> "获取通知失败".equals(ShadowToast.getTextOfLatestToast()) && !swipe.isRefreshing());
			return null;
		});
	}

	private static View notice(ListView lv, int position) {
		// Builds a fresh row view each time and returns its item layout, which is the view that
		// gets clicked.
		return lv.getAdapter().getView(position, null, lv).findViewById(R.id.chat_system_message_item_layout);
	}

	@Test
	public void plainNoticeOpensItsDetail() throws Exception {
		User a = author();
		String id = call(a, "app/publish/publishShaiCao.php", "type", "0", "content", "晒")
				.getAsJsonObject("data").get("id").getAsString();
		login(1);
		// This comment is sent with no articleType.
		call(SecretChatApplication.sUser, "app/comment/addComment.php", "articleId", id, "content", "好");
		// the operator sends a plain notice to a, beside a's comment notice
		call(a, "app/jpush/pushMsg.php", "content", "系统维护通知");
		MainActivity main = chatTab(login(a.getTel(), "123456"));
		main.getSupportActionBar().getCustomView().findViewById(R.id.id_chat_title_inform).performClick();
		ChatSystemMessageActivity notices = next(main, ChatSystemMessageActivity.class);
		ListView lv = (ListView) notices.findViewById(R.id.chat_system_message_listview);
		// The plain notice is the newest, so it is row 0, and the comment notice is row 1.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// the comment notice, in the row the plain notice gives back, shows its name again
		View reused = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		// Handing row 0's view back as convertView is what ListView recycling does. The adapter
		// must therefore set the name visible again instead of keeping the plain row's state.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.chat_system_message_item_name).getVisibility());
		notice(lv, 0).performClick();
		ChatSystemMessageDetailActivity detail = next(notices, ChatSystemMessageDetailActivity.class);
		assertEquals("系统维护通知", ((TextView) detail.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void pushCountsAndOpensMain() throws Exception {
		login(0);
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast carries the JPush permission, so only receivers that hold it get the
		// message.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
				"你有新通知"), Manifest.permission.JPUSH_MESSAGE);
		shadowOf(Looper.getMainLooper()).idle();
		// One received message raises the unread count in the jpush preferences to 1 and starts
		// vibration.
		assertEquals(1, SharePrefrence.getIntValue("jpush", "unread_message_count", 0));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED), Manifest.permission.JPUSH_MESSAGE);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the notification starts MainActivity from the application context.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		MainActivity main = chatTab(Robolectric.buildActivity(MainActivity.class, opened).setup().get());
		main.getSupportActionBar().getCustomView().findViewById(R.id.id_chat_title_inform).performClick();
		next(main, ChatSystemMessageActivity.class);
		// Opening the notices resets the count. The default of -1 makes sure a stored 0 is read,
		// not an absent key.
		assertEquals(0, SharePrefrence.getIntValue("jpush", "unread_message_count", -1));
	}
}
