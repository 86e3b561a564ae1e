/*
 * Robolectric tests of a post's detail screens, the plaza feed rows, the comment screen and the
 * profile pages, checked against the server's own answers. Each test first creates accounts, posts
 * and comments directly through TestSupport.call, then logs in a viewer with main(), whose account
 * SecretChatApplication.sUser holds from then on. The viewer reaches a post through plaza(), which
 * waits until the newest seeded post heads the list, or through a notice intent. Results are read
 * from freshly rendered rows and server replies. Because screens load asynchronously, checks go
 * through waitFor, rows and waitForToast, which poll until the data or toast appears.
 */
package com.example.secretchat;

import static com.example.secretchat.TestSupport.call;
import static com.example.secretchat.TestSupport.login;
import static com.example.secretchat.TestSupport.newTel;
import static com.example.secretchat.TestSupport.next;
import static com.example.secretchat.TestSupport.register;
import static com.example.secretchat.TestSupport.type;
import static com.example.secretchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.ActivityBaskInfo;
import com.example.secretchat.ui.ActivityEngageInfo;
import com.example.secretchat.ui.ActivityGoAwayInfo;
import com.example.secretchat.ui.CaoFragment;
import com.example.secretchat.ui.CommentActivity;
import com.example.secretchat.ui.DefaultGson;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MainFragment;
import com.example.secretchat.ui.PinFragment;
import com.example.secretchat.ui.QiuFragment;
import com.example.secretchat.ui.SearchActivity;
import com.example.secretchat.ui.UserAllEngageActivity;
import com.example.secretchat.ui.UserAllGoAwayActivity;
import com.example.secretchat.ui.UserCommentAllEngageActivity;
import com.example.secretchat.ui.UserCommentAllGoAwayActivity;
import com.example.secretchat.utils.Rsa;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A post's detail and what is done on it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	/**
	 * Posts a comment as any given user without a screen, so tests can place comments before the
	 * viewer opens a post.
	 */
	private static final String COMMENT = "app/comment/addComment.php";

	/** Sets the profile fields name and kv of user on the server. */
	private static void profile(User user, String name, String... kv) throws Exception {
		// kv is read as alternating keys and values placed after the name pair, e.g. profile(u,
		// "小明", "industry", "互联网") sends {"name", "小明", "industry", "互联网"}.
		String[] fields = new String[kv.length + 2];
		fields[0] = "name";
		fields[1] = name;
		System.arraycopy(kv, 0, fields, 2, kv.length);
		call(user, "app/info/updatePersonInfo.php", fields);
	}

	/** Registers and logs in a user of role (0 person, 1 company) with the profile name and kv; returns its MainActivity. */
	private static MainActivity main(int role, String name, String... kv) throws Exception {
		// login leaves the new account in SecretChatApplication.sUser, which the next line reads,
		// so the profile is set only after login returns.
		MainActivity main = login(role);
		profile(SecretChatApplication.sUser, name, kv);
		return main;
	}

	/**
	 * A second user, who only publishes and comments: registered through the screens and logged in on the
	 * server alone, so that no second MainActivity (and plaza receiver) stays open beside the viewer's.
	 */
	private static User user(int role, String name, String... kv) throws Exception {
		// The account is registered through the screens with the password "123456", and the login
		// call below must hash that same password.
		String tel = newTel();
		register(tel, "123456", role);
		JsonObject anonymous = new JsonObject();
		anonymous.addProperty("tel", tel);
		// A User built from JSON with only tel is enough to make the login call, and the data
		// object of the reply becomes the User used for this account's later calls.
		User user = DefaultGson.get().fromJson(call(DefaultGson.get().fromJson(anonymous, User.class),
				"app/login/login.php", "password", Rsa.getMD5("123456")).get("data"), User.class);
		profile(user, name, kv);
		return user;
	}

	/** Publishes a post of kind (0 求带走, 1 聘, 2 晒/槽) as user with the fields kv; returns its id. */
	private static String seed(User user, int kind, String... kv) throws Exception {
		// kind indexes this array directly, so only 0, 1 and 2 are valid and any other value
		// throws ArrayIndexOutOfBoundsException.
		String[] paths = { "publishQiuDaiZou", "publishCompanyPin", "publishShaiCao" };
		// The new post's id is read from data.id of the publish reply and is what plaza() and
		// post() later match on.
		return call(user, "app/publish/" + paths[kind] + ".php", kv).getAsJsonObject("data").get("id")
				.getAsString();
	}

	/** The post as the server gives it to user. */
	private static JsonObject post(User user, String id) throws Exception {
		// The whole reply is returned, and tests read per-viewer fields from it such as praiseCnt
		// and isCollect, so the user passed decides whose view is seen.
		return call(user, "app/square/getArticleInfo.php", "article_id", id);
	}

	/** The list of the plaza page (0 求, 1 聘, 2 晒/槽) of main, reloaded by a second tap on the plaza tab, once post id heads it. */
	private static ListView plaza(MainActivity main, int page, String id) throws Exception {
		// Switches to the requested page, then idles the main looper so the fragment change has
		// run before the fragments are searched.
		main.findViewById(new int[] { R.id.button_qiu, R.id.button_pin, R.id.button_cao }[page]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> type = new Class<?>[] { QiuFragment.class, PinFragment.class, CaoFragment.class }[page];
		ListView list = null;
		// Only children of a MainFragment are searched, and the last fragment of the wanted class
		// wins. If none is found, list stays null and the getParent call below throws
		// NullPointerException.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			for (Fragment c : f instanceof MainFragment ? f.getChildFragmentManager().getFragments()
					: new ArrayList<Fragment>()) {
				list = type.isInstance(c) ? (ListView) c.getView().findViewById(R.id.listview) : list;
			}
		}
		// A final copy of list so the lambdas below can capture it.
		ListView feed = list;
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getParent();
		// Waits for any load already running to end. The second tap on the plaza tab then reloads
		// the feed, and the next wait holds until that reload has finished with post id in row 0.
		waitFor(() -> !swipe.isRefreshing());
		main.findViewById(R.id.id_main_tab_plaza).performClick();
		// Rows are Job items, so only a post that was seeded last and listed newest first
		// satisfies this. Tests that seed two posts therefore wait on the later one and find the
		// other in row 1.
		waitFor(() -> !swipe.isRefreshing() && feed.getCount() > 0
				&& id.equals(((Job) feed.getItemAtPosition(0)).getId()));
		return feed;
	}

	/** Row i of list as its adapter shows it now. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new view from its current data, so callers
		// re-fetch a row after a change instead of reusing an older view.
		return list.getAdapter().getView(i, null, list);
	}

	/** The list id of activity once it shows n rows. */
	private static ListView rows(Activity activity, int id, int n) throws Exception {
		ListView list = (ListView) activity.findViewById(id);
		// The adapter can still be null while the screen loads. The count must equal n exactly, so
		// extra rows keep the wait going rather than passing.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/**
	 * The text of a single TextView anywhere in the activity's window.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The texts of the views ids in v, joined by "|". */
	private static String text(View v, int... ids) {
		// A separator goes before every text but the first, e.g. views showing "x" and "y" give
		// "x|y". Each id must name a TextView in v, or the cast throws ClassCastException.
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The drawable resource that d was made from. */
	private static int res(Drawable d) {
		// The shadow records which resource the drawable was inflated from, so icons can be
		// compared with R.drawable constants.
		return shadowOf(d).getCreatedFromResId();
	}

	private static void waitForToast(String text) throws Exception {
		// Passes as soon as the most recent toast has this text, so it cannot tell a new toast
		// from an earlier one with the same wording.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The intent of a notice about post id of articleType: the detail screen it opens fetches the post itself. */
	private static Intent notice(Class<?> type, String id, String articleType) {
		// The type extra carries the post kind as a string ("0", "1" or "2", matching seed's
		// kinds), and hide_bottom_button asks the screen to hide its bottom buttons.
		return new Intent(SecretChatApplication.applicationContext, type).setAction("REGET_JOB_DETAIL")
				.putExtra("hide_bottom_button", true).putExtra("jobId", id).putExtra("type", articleType);
	}

	/** A detail screen opened as from a notice about post id of articleType. */
	private static <T extends Activity> T fromNotice(Class<T> type, String id, String articleType) {
		// setup() takes the screen through create, start and resume, so its own fetch of the post
		// is already under way when this returns.
		return Robolectric.buildActivity(type, notice(type, id, articleType)).setup().get();
	}

	/**
	 * A person views a company's job post opened from its feed row and from a notice. Both ways
	 * must show the same fields and the one seeded comment, and the notice way also hides the
	 * bottom buttons.
	 */
	@Test
	public void openPinFromPlazaAndFromNotice() throws Exception {
		User company = user(1, "星辰科技", "industry", "互联网");
		String id = seed(company, 1, "job", "Java工程师", "city", "北京", "wage", "20k", "tag", "Java**Android");
		call(company, COMMENT, "articleId", id, "content", "欢迎投递");
		MainActivity main = main(0, "小明");
		row(plaza(main, 1, id), 0).findViewById(R.id.id_engage_ll_edit).performClick();
		ActivityEngageInfo info = next(main, ActivityEngageInfo.class);
		assertEquals("星辰科技|互联网|Java工程师|北京|20k", text(info.getWindow().getDecorView(), R.id.id_engage_company_tv,
				R.id.id_engage_job_tv, R.id.id_engag_job, R.id.id_engage_address, R.id.id_engage_salary));
		// Waits for the single comment seeded by the company before reading it.
		ListView comments = rows(info, R.id.id_engage_info_lv, 1);
		assertEquals("星辰科技:|欢迎投递", text(row(comments, 0), R.id.item_plaza_info_name, R.id.item_plaza_info_content));

		// The screen opened from the notice fetches the post itself, so its fields are awaited
		// before the checks.
		ActivityEngageInfo again = fromNotice(ActivityEngageInfo.class, id, "1");
		waitFor(() -> "Java工程师".equals(text(again, R.id.id_engag_job)));
		assertEquals("星辰科技", text(again, R.id.id_engage_company_tv));
		rows(again, R.id.id_engage_info_lv, 1);
		assertEquals(View.GONE, again.findViewById(R.id.bottom_button_layout).getVisibility());
	}

	/**
	 * The same as above for a person's post, seen by a company viewer, plus a screen opened before
	 * its post has arrived.
	 */
	@Test
	public void openQiuFromPlazaAndFromNotice() throws Exception {
		User person = user(0, "小明");
		String id = seed(person, 0, "job", "Android开发", "city", "杭州", "wage", "15k", "years", "3年", "skills", "Java",
				"tag", "Java**PHP");
		call(person, COMMENT, "articleId", id, "content", "求内推");
		MainActivity main = main(1, "星辰科技");
		row(plaza(main, 0, id), 0).findViewById(R.id.id_plaza_go_away_ll).performClick();
		ActivityGoAwayInfo info = next(main, ActivityGoAwayInfo.class);
		assertEquals("小明|Android开发|杭州|15k|3年|Java", text(info.getWindow().getDecorView(), R.id.id_go_name_tv,
				R.id.id_go_job, R.id.id_go_address, R.id.id_go_salary, R.id.id_go_work_time, R.id.id_go_domain));
		// The collect icon is shown to the company viewer on this post.
		assertEquals(View.VISIBLE, info.findViewById(R.id.id_info_collect).getVisibility());
		assertEquals("小明:|求内推", text(row(rows(info, R.id.id_go_away_info_lv, 1), 0), R.id.item_plaza_info_name,
				R.id.item_plaza_info_content));

		// a screen whose post has not come yet: taps on praise, collect and share do nothing
		Activity early = Robolectric.buildActivity(ActivityGoAwayInfo.class, notice(ActivityGoAwayInfo.class, id, "0"))
				.create().get();
		for (int icon : new int[] { R.id.id_info_praise, R.id.id_info_collect, R.id.id_info_share }) {
			early.findViewById(icon).performClick();
		}
		assertNull(shadowOf(early).getNextStartedActivity());
		ActivityGoAwayInfo again = fromNotice(ActivityGoAwayInfo.class, id, "0");
		waitFor(() -> "小明".equals(text(again, R.id.id_go_name_tv)));
		assertEquals("Android开发", text(again, R.id.id_go_job));
		rows(again, R.id.id_go_away_info_lv, 1);
	}

	/**
	 * The viewer comments on their own post from a screen opened by a notice, then opens it from
	 * the feed and must see both comments.
	 */
	@Test
	public void openBaskFromNoticeAndFromPlaza() throws Exception {
		MainActivity main = main(0, "小明");
		User person = SecretChatApplication.sUser;
		// type "0" makes this the kind whose detail title shows id_picture_bask, checked at 240.
		String id = seed(person, 2, "type", "0", "content", "今天发工资了");
		call(person, COMMENT, "articleId", id, "content", "同喜");
		// from a notice, before the 晒/槽 page was shown: a comment sent from there refreshes that page too
		ActivityBaskInfo notice = fromNotice(ActivityBaskInfo.class, id, "2");
		waitFor(() -> "今天发工资了".equals(text(notice, R.id.id_bask_content)));
		rows(notice, R.id.id_bask_info_lv, 1);
		notice.findViewById(R.id.id_bask_info_comment_ll).performClick();
		CommentActivity comments = next(notice, CommentActivity.class);
		type(comments, R.id.id_comment_content_et, "同喜同喜");
		comments.findViewById(R.id.id_comment_sumbit).performClick();
		// The toast confirms that the comment reached the server before the feed is opened.
		waitForToast("评论成功");

		row(plaza(main, 2, id), 0).findViewById(R.id.id_plaza_bask_ll).performClick();
		ActivityBaskInfo info = next(main, ActivityBaskInfo.class);
		assertEquals("小明|今天发工资了", text(info.getWindow().getDecorView(), R.id.id_bask_name_tv, R.id.id_bask_content));
		assertEquals(R.drawable.id_picture_bask,
				res(((ImageView) info.findViewById(R.id.id_bask_info_title_tv)).getDrawable()));
		// Row 0 is the comment seeded by call, and row 1 is the one sent from CommentActivity.
		assertEquals("小明:|同喜同喜", text(row(rows(info, R.id.id_bask_info_lv, 2), 1), R.id.item_plaza_info_name,
				R.id.item_plaza_info_content));
	}

	/**
	 * A praise given on the detail screen must show on the feed row and cannot be given twice. A
	 * praise given and then taken back in search results must leave the count at 0.
	 */
	@Test
	public void praiseOnDetailShowsOnFeedAndUnpraiseInSearch() throws Exception {
		User company = user(1, "星辰科技");
		String praised = seed(company, 1, "job", "Java工程师");
		String other = seed(company, 1, "job", "测试工程师甲");
		MainActivity main = main(0, "小明");
		User person = SecretChatApplication.sUser;
		// other was seeded last and so heads the feed, which puts praised in row 1.
		ListView list = plaza(main, 1, other);
		row(list, 1).findViewById(R.id.id_engage_ll_edit).performClick();
		ActivityEngageInfo info = next(main, ActivityEngageInfo.class);
		ImageView praise = (ImageView) info.findViewById(R.id.id_info_praise);
		praise.performClick();
		waitForToast("点赞成功");
		// Advances the main looper 300 ms so work posted with a delay has run before the icon is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(R.drawable.ic_praise_pressed, res(praise.getDrawable()));
		assertEquals(1, post(person, praised).get("praiseCnt").getAsInt());
		// A freshly rendered row shows the count and the pressed icon, so the feed's data was
		// updated by the praise made on the detail screen.
		View row = row(list, 1);
		assertEquals("1", text(row, R.id.id_plaza_tv_praise));
		assertEquals(R.drawable.ic_plaza_praise_pressed, res(row.findViewById(R.id.id_plaza_iv_praise).getBackground()));
		// A second tap on the detail screen does not take the praise back. It only gives the
		// cannot_praise toast.
		praise.performClick();
		assertEquals(info.getString(R.string.cannot_praise), ShadowToast.getTextOfLatestToast());

		// unpraise is reached where the plaza's broadcast does not refresh the row: a search result
		main.getSupportActionBar().getCustomView().findViewById(R.id.id_actionbar_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		type(search, R.id.edit_search, "测试工程师甲");
		search.findViewById(R.id.btn_search).performClick();
		// The search must return exactly this one post. The praise toggle is looked up inside its
		// row.
		View found = row(rows(search, R.id.search_result_listview, 1), 0).findViewById(R.id.id_plaza_ll_praise);
		found.performClick();
		waitForToast("点赞成功");
		found.performClick();
		waitForToast("已取消赞");
		// The count view lies inside the praise toggle, so its text is read from found itself.
		assertEquals("0", text(found, R.id.id_plaza_tv_praise));
		assertEquals(0, post(person, other).get("praiseCnt").getAsInt());
	}

	/**
	 * Collecting and uncollecting must agree between the detail icon, the feed row icon and the
	 * server's isCollect.
	 */
	@Test
	public void collectOnDetailAndUncollectOnFeed() throws Exception {
		String id = seed(user(1, "星辰科技"), 1, "job", "Java工程师");
		MainActivity main = main(0, "小明");
		User person = SecretChatApplication.sUser;
		ListView list = plaza(main, 1, id);
		row(list, 0).findViewById(R.id.id_engage_ll_edit).performClick();
		ActivityEngageInfo info = next(main, ActivityEngageInfo.class);
		ImageView collect = (ImageView) info.findViewById(R.id.id_info_collect);
		// The icon starts out uncollected.
		assertEquals(R.drawable.ic_collect_common, res(collect.getDrawable()));
		collect.performClick();
		waitForToast("收藏成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(R.drawable.ic_collect_pressed, res(collect.getDrawable()));
		// isCollect is read as the viewer, because collection is per user.
		assertEquals(1, post(person, id).get("isCollect").getAsInt());
		View icon = row(list, 0).findViewById(R.id.id_plaza_iv_collect);
		assertEquals(R.drawable.ic_plaza_collect_have, res(icon.getBackground()));

		// Tapping the row's icon on a collected post takes the collection back.
		icon.performClick();
		waitForToast("已取消收藏");
		assertEquals(0, post(person, id).get("isCollect").getAsInt());
		assertEquals(R.drawable.ic_plaza_collect_none, res(row(list, 0).findViewById(R.id.id_plaza_iv_collect).getBackground()));

		// a detail opened on a collected post, collection cancelled there: no pressed icon stays under the common one
		row(list, 0).findViewById(R.id.id_plaza_iv_collect).performClick();
		waitForToast("收藏成功");
		row(list, 0).findViewById(R.id.id_engage_ll_edit).performClick();
		ImageView again = (ImageView) next(main, ActivityEngageInfo.class).findViewById(R.id.id_info_collect);
		again.performClick();
		waitForToast("已取消收藏");
		// After uncollecting, the icon must have no background and show only the common drawable.
		assertNull(again.getBackground());
		assertEquals(R.drawable.ic_collect_common, res(again.getDrawable()));
	}

	/**
	 * Sharing a feed row must open a chooser wrapping an ACTION_SEND whose text is the kind's
	 * label line followed by the content.
	 */
	@Test
	public void shareFromFeedRow() throws Exception {
		MainActivity main = main(0, "小明");
		String id = seed(SecretChatApplication.sUser, 2, "type", "0", "content", "今天发工资了");
		row(plaza(main, 2, id), 0).findViewById(R.id.id_bask_ll_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("晒\n今天发工资了", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * A comment and then a reply sent from the all-comments screen appear in its list, and the
	 * feed row's comment count follows.
	 */
	@Test
	public void commentAndReplyOnAllComments() throws Exception {
		User company = user(1, "星辰科技");
		MainActivity main = main(0, "小明");
		String id = seed(SecretChatApplication.sUser, 2, "type", "0", "content", "今天发工资了");
		call(company, COMMENT, "articleId", id, "content", "恭喜");
		ListView feed = plaza(main, 2, id);
		row(feed, 0).findViewById(R.id.id_bask_ll_comment).performClick();
		CommentActivity comments = next(main, CommentActivity.class);
		// Starts with the company's one seeded comment.
		ListView list = rows(comments, R.id.id_comment_list_lv, 1);
		type(comments, R.id.id_comment_content_et, "谢谢");
		comments.findViewById(R.id.id_comment_sumbit).performClick();
		// The list grows to 2 once the new comment has been saved and reloaded.
		waitFor(() -> list.getCount() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// Tapping a comment row makes the next comment a reply to its author, as the hint shows.
		row(list, 0).findViewById(R.id.item).performClick();
		EditText box = (EditText) comments.findViewById(R.id.id_comment_content_et);
		assertEquals("回复星辰科技:", box.getHint().toString());
		box.setText("同乐");
		comments.findViewById(R.id.id_comment_sumbit).performClick();
		waitFor(() -> list.getCount() == 3);
		// A reply row names the replier followed by the author it answers.
		assertEquals("小明回复星辰科技|同乐", text(row(list, 2), R.id.id_comment_name, R.id.id_comment_content));
		// The input box is emptied after a successful send.
		assertEquals("", box.getText().toString());
		// The count of 3 covers the seeded comment, the viewer's comment and the reply.
		waitFor(() -> "3".equals(text(row(feed, 0), R.id.id_bask_comment_count)));
	}

	/**
	 * A reply sent from the comment list inside a feed row goes through a dialog and is stored on
	 * the server with the replied-to author.
	 */
	@Test
	public void quickReplyFromFeedRow() throws Exception {
		User company = user(1, "星辰科技");
		String id = seed(company, 1, "job", "Java工程师");
		call(company, COMMENT, "articleId", id, "content", "欢迎投递");
		MainActivity main = main(0, "小明");
		ListView inline = (ListView) row(plaza(main, 1, id), 0).findViewById(R.id.id_plaza_engage_lv);
		// Clicking the first inline comment opens the reply dialog for its author.
		inline.performItemClick(inline.getAdapter().getView(0, null, inline), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText content = (EditText) dialog.findViewById(R.id.content);
		assertEquals("回复星辰科技", content.getHint().toString());
		content.setText("还招人吗");
		dialog.findViewById(R.id.sumbit).performClick();
		waitForToast("评论成功");
		JsonArray all = call(company, "app/comment/getAllComments.php", "articleId", id).getAsJsonArray("data");
		// Index 1 of getAllComments is taken to be the reply, with index 0 the seeded comment, and
		// commitSider holds the name of the author replied to.
		JsonObject reply = all.get(1).getAsJsonObject();
		assertEquals("还招人吗", reply.get("content").getAsString());
		assertEquals("星辰科技", reply.getAsJsonObject("commitSider").get("name").getAsString());
	}

	/**
	 * Empty comments are refused in both the reply dialog and the comment screen, and the box will
	 * not take more than 100 characters. None of these reach the server.
	 */
	@Test
	public void emptyOrOverlongCommentsAreRefused() throws Exception {
		User company = user(1, "星辰科技");
		String id = seed(company, 1, "job", "Java工程师");
		call(company, COMMENT, "articleId", id, "content", "欢迎投递");
		MainActivity main = main(0, "小明");
		View row = row(plaza(main, 1, id), 0);
		ListView inline = (ListView) row.findViewById(R.id.id_plaza_engage_lv);
		inline.performItemClick(inline.getAdapter().getView(0, null, inline), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.sumbit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		row.findViewById(R.id.id_plaza_ll_comment).performClick();
		CommentActivity comments = next(main, CommentActivity.class);
		comments.findViewById(R.id.id_comment_sumbit).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) comments.findViewById(R.id.id_comment_content_et);
		// Fills the box with exactly 100 copies of one character, so the appended "!" would be the
		// 101st.
		box.setText(new String(new char[100]).replace('\0', '好'));
		box.append("!");
		assertEquals("仅限输入100字", ShadowToast.getTextOfLatestToast());
		// The refused character is not kept, so the length stays at 100.
		assertEquals(100, box.length());
		// The server still has only the comment seeded at 378.
		assertEquals(1, call(company, "app/comment/getAllComments.php", "articleId", id).getAsJsonArray("data").size());
	}

	/**
	 * Tapping a commenter's name on the detail screen opens that user's profile page of the right
	 * kind, listing the user's posts.
	 */
	@Test
	public void commentersProfilesAndPosts() throws Exception {
		User company = user(1, "星辰科技", "industry", "互联网", "username", "王经理");
		String pin = seed(company, 1, "job", "Java工程师");
		MainActivity main = main(0, "小明", "job", "Android开发", "city", "杭州", "money", "15k", "length", "3年");
		User person = SecretChatApplication.sUser;
		seed(person, 0, "job", "Android开发");
		call(person, COMMENT, "articleId", pin, "content", "求带走");
		call(company, COMMENT, "articleId", pin, "content", "欢迎投递");
		row(plaza(main, 1, pin), 0).findViewById(R.id.id_engage_ll_edit).performClick();
		ActivityEngageInfo info = next(main, ActivityEngageInfo.class);
		// The person commented first, so row 0 is the person and row 1 is the company.
		ListView comments = rows(info, R.id.id_engage_info_lv, 2);

		row(comments, 0).findViewById(R.id.item_plaza_info_name).performClick();
		UserCommentAllGoAwayActivity personPage = next(info, UserCommentAllGoAwayActivity.class);
		// No skills were set in the profile at 402, so the domain field shows its placeholder.
		assertEquals("小明|Android开发|杭州|15k|3年|暂无技能", text(personPage.getWindow().getDecorView(),
				R.id.id_user_all_name_tv, R.id.id_user_all_job_tv, R.id.id_user_all_address_tv,
				R.id.id_user_all_salary_tv, R.id.id_user_all_worktime_tv, R.id.id_user_all_domain_tv));
		// Lists the one post seeded at 404.
		assertEquals("小明|Android开发", text(row(rows(personPage, R.id.id_user_all_go_away_lv, 1), 0),
				R.id.id_user_all_go_away_name_tv, R.id.id_user_all_go_away_job));

		row(comments, 1).findViewById(R.id.item_plaza_info_name).performClick();
		UserCommentAllEngageActivity companyPage = next(info, UserCommentAllEngageActivity.class);
		assertEquals("星辰科技|王经理", text(companyPage.getWindow().getDecorView(), R.id.id_user_engage_company_tv,
				R.id.id_user_engage_name_tv));
		assertEquals("星辰科技|Java工程师", text(row(rows(companyPage, R.id.id_user_all_engage_lv, 1), 0),
				R.id.id_user_all_engage_company_tv, R.id.id_user_all_engage_job_tv));
	}

	/**
	 * Tapping a publisher's head image, on the job detail screen or on a person's feed row, opens
	 * the publisher's profile page with the publisher's posts.
	 */
	@Test
	public void publishersProfilesAndPosts() throws Exception {
		String pin = seed(user(1, "星辰科技", "industry", "互联网", "username", "王经理"), 1, "job", "Java工程师", "city", "北京");
		MainActivity main = main(0, "小明");
		String qiu = seed(SecretChatApplication.sUser, 0, "job", "Android开发", "city", "杭州", "wage", "15k", "years", "3年");
		row(plaza(main, 1, pin), 0).findViewById(R.id.id_engage_ll_edit).performClick();
		ActivityEngageInfo info = next(main, ActivityEngageInfo.class);
		info.findViewById(R.id.id_engage_head_iv).performClick();
		UserAllEngageActivity companyPage = next(info, UserAllEngageActivity.class);
		assertEquals("星辰科技|互联网|王经理", text(companyPage.getWindow().getDecorView(), R.id.id_user_engage_company_tv,
				R.id.id_user_engage_job_tv, R.id.id_user_engage_name_tv));
		assertEquals("Java工程师|北京", text(row(rows(companyPage, R.id.id_user_all_engage_lv, 1), 0),
				R.id.id_user_all_engage_job_tv, R.id.id_user_all_engage_address));

		// plaza() is called again to switch the same MainActivity to page 0 and wait for the
		// person's post to head that list.
		row(plaza(main, 0, qiu), 0).findViewById(R.id.id_go_head_iv).performClick();
		UserAllGoAwayActivity personPage = next(main, UserAllGoAwayActivity.class);
		assertEquals("小明|Android开发|杭州|15k|3年", text(personPage.getWindow().getDecorView(), R.id.id_user_all_name_tv,
				R.id.id_user_all_job_tv, R.id.id_user_all_address_tv, R.id.id_user_all_salary_tv,
				R.id.id_user_all_worktime_tv));
		assertEquals("Android开发", text(row(rows(personPage, R.id.id_user_all_go_away_lv, 1), 0),
				R.id.id_user_all_go_away_job));
	}
}
