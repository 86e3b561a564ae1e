package com.example.secretchat;

import static com.example.secretchat.TestSupport.login;
import static com.example.secretchat.TestSupport.next;
import static com.example.secretchat.TestSupport.type;
import static com.example.secretchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.entity.Job;
import com.example.secretchat.ui.CaoFragment;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MainFragment;
import com.example.secretchat.ui.PinFragment;
import com.example.secretchat.ui.QiuFragment;
import com.example.secretchat.ui.SearchActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The plaza from MainActivity: the three feeds and the search, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlazaTest {
	private static final String QIU = "app/square/getSquareQiu.php";
	private static final String PIN = "app/square/getSquarePin.php";
	private static final String CAO = "app/square/getSquareShaiCao.php";
	private static final String TIME = "刚刚|\\d+分钟前|\\d+小时前";

	/** Calls the stand-in as the logged-in user; returns the reply's data object. */
	private static JsonObject call(String path, String... kv) throws Exception {
		JsonObject reply = TestSupport.call(SecretChatApplication.sUser, path, kv);
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
		JsonElement data = reply.get("data");
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
	}

	private static String publish(String path, String... kv) throws Exception {
		return call(path, kv).get("id").getAsString();
	}

	private static int total(String feed) throws Exception {
		return call(feed, "page", "0", "size", "100000").getAsJsonArray("jobs").size();
	}

	/** Publishes at least 11 posts, and more until the feed ends on a short page; returns the newest id. */
	private static String seed(String feed, String path, String... kv) throws Exception {
		String id = null;
		for (int n = 1; n <= 11 || total(feed) % 10 == 0; n++) {
			id = publish(path, kv);
		}
		return id;
	}

	/** Logs the current user in again and opens the plaza page of button; returns its list. */
	private static ListView page(int button, Class<? extends Fragment> type) throws Exception {
		MainActivity main = login(SecretChatApplication.sUser.getTel(), "123456");
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return list(main, type);
	}

	/** The list of the plaza page type in main. */
	private static ListView list(MainActivity main, Class<? extends Fragment> type) {
		for (Fragment plaza : main.getSupportFragmentManager().getFragments()) {
			if (plaza instanceof MainFragment) {
				for (Fragment f : plaza.getChildFragmentManager().getFragments()) {
					if (type.isInstance(f)) {
						return (ListView) f.getView().findViewById(R.id.listview);
					}
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The user pulls the list down. */
	private static void pull(ListView list) throws Exception {
		TestSupport.pull((SwipeRefreshLayout) list.getParent());
	}

	/** The user scrolls to the very end of the list and lets go, times times before any reply comes. */
	private static void reachEnd(ListView list, int times) throws Exception {
		// a top far above: the layout brings the last row's bottom down to the list's, as a scroll to the end does
		list.setSelectionFromTop(list.getCount() - 1, -100000);
		shadowOf(Looper.getMainLooper()).idle();
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		for (int i = 0; i < times; i++) {
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Each end reached, twice before the page comes, loads the next page once, up to the short last page;
	 * after it the end only says so.
	 */
	private static void pageToEnd(ListView list, String feed) throws Exception {
		int total = total(feed);
		while (list.getCount() < total) {
			int expected = Math.min(list.getCount() + 10, total);
			reachEnd(list, 2);
			waitFor(() -> list.getCount() == expected);
		}
		ShadowToast.reset();
		reachEnd(list, 1);
		waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(total, list.getCount());
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < total; i++) {
			ids.add(((Job) list.getItemAtPosition(i)).getId());
		}
		assertEquals(total, ids.size());
	}

	private static View row(ListView list, String id) {
		return row(list, id, null);
	}

	/** The row of post id, bound into recycled, a row the list gives back for reuse (or null: a new row). */
	private static View row(ListView list, String id, View recycled) {
		for (int i = 0; i < list.getCount(); i++) {
			if (id.equals(((Job) list.getItemAtPosition(i)).getId())) {
				return list.getAdapter().getView(i, recycled, list);
			}
		}
		throw new AssertionError("no row " + id);
	}

	private static String texts(View row, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			View v = row.findViewById(id);
			sb.append(sb.length() == 0 ? "" : "|").append(v.getVisibility() != View.VISIBLE ? "-" : ((TextView) v).getText());
		}
		return sb.toString();
	}

	private static int count(View row, int id) {
		return ((AdapterView<?>) row.findViewById(id)).getAdapter().getCount();
	}

	private static String firstId(ListView list) {
		return list.getCount() == 0 ? null : ((Job) list.getItemAtPosition(0)).getId();
	}

	@Test
	public void qiuFeed() throws Exception {
		login(0);
		call("app/info/updatePersonInfo.php", "name", "小求");
		String id = seed(QIU, "app/publish/publishQiuDaiZou.php", "job", "Android开发", "city", "杭州", "wage", "15k",
				"years", "3年", "skills", "Java", "about", "想换个环境", "tag", "Java**PHP");
		ListView list = page(R.id.button_qiu, QiuFragment.class);
		waitFor(() -> list.getCount() == 10);
		assertEquals(id, firstId(list));
		View row = row(list, id);
		assertEquals("小求|Android开发|杭州|15k|3年|Java|想换个环境|0|0|-", texts(row, R.id.id_go_name_tv, R.id.id_go_job,
				R.id.id_go_address, R.id.id_go_salary, R.id.id_go_work_time, R.id.id_go_domain, R.id.about_content,
				R.id.id_plaza_tv_praise, R.id.id_go_comment_count, R.id.id_plaza_ao_away_lv));
		assertTrue(texts(row, R.id.id_go_time_tv).matches(TIME));
		assertEquals(2, count(row, R.id.tag_gv));

		// a pull reloads the first page: the post now shows its praise and first three comments
		call("app/comment/addPraise.php", "articleId", id);
		for (int i = 1; i <= 4; i++) {
			call("app/comment/addComment.php", "articleId", id, "content", "评论" + i);
		}
		pull(list);
		waitFor(() -> ((Job) list.getItemAtPosition(0)).getCommentCnt() == 4);
		row = row(list, id);
		assertEquals("1|4", texts(row, R.id.id_plaza_tv_praise, R.id.id_go_comment_count));
		assertEquals(3, count(row, R.id.id_plaza_ao_away_lv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_plaza_ao_away_tv).getVisibility());
		assertEquals(10, list.getCount());

		pageToEnd(list, QIU);
	}

	@Test
	public void recycledQiuRowShowsItsOwnImageAndTags() throws Exception {
		login(0);
		publish("app/publish/publishQiuDaiZou.php", "job", "无图无标签");
		String id = publish("app/publish/publishQiuDaiZou.php", "job", "有图", "image", TestSupport.upload(SecretChatApplication.sUser), "tag", "Java**PHP");
		ListView list = page(R.id.button_qiu, QiuFragment.class);
		waitFor(() -> id.equals(firstId(list)));
		View row = list.getAdapter().getView(0, null, list);
		ImageView image = (ImageView) row.findViewById(R.id.id_go_image_bg);
		waitFor(() -> image.getDrawable() != null);
		// the list binds row 1, with no image and no tags, into row 0's view, as it does when it recycles
		list.getAdapter().getView(1, row, list);
		assertNull(image.getDrawable());
		assertNull(((AdapterView<?>) row.findViewById(R.id.tag_gv)).getAdapter());
		assertNull(((AdapterView<?>) row.findViewById(R.id.id_go_gv)).getAdapter());
	}

	@Test
	public void pinFeed() throws Exception {
		login(1);
		call("app/info/updatePersonInfo.php", "name", "星辰科技", "industry", "互联网", "username", "王经理");
		String id = seed(PIN, "app/publish/publishCompanyPin.php", "job", "产品经理", "city", "上海", "wage", "20k",
				"years", "5年", "companysize", "100人", "about", "扁平管理", "tag", "产品经理**五险一金**年终奖");
		ListView list = page(R.id.button_pin, PinFragment.class);
		waitFor(() -> id.equals(firstId(list)));
		View row = row(list, id);
		assertEquals("星辰科技|互联网|王经理|产品经理|上海|20k|5年|100人|扁平管理|0|0", texts(row, R.id.id_engage_company_tv,
				R.id.id_engage_job_tv, R.id.id_engage_name_tv, R.id.id_engag_job, R.id.id_engage_address,
				R.id.id_engage_salary, R.id.id_engage_work_time, R.id.id_engage_size, R.id.about_content,
				R.id.id_plaza_tv_praise, R.id.id_plaza_comment_count));
		assertTrue(texts(row, R.id.id_engage_time_tv).matches(TIME));
		assertEquals(3, count(row, R.id.tag_gv));

		call("app/comment/addComment.php", "articleId", id, "content", "欢迎投递");
		pull(list);
		waitFor(() -> ((Job) list.getItemAtPosition(0)).getCommentCnt() == 1);
		View comment = row(list, id).findViewById(R.id.id_plaza_engage_lv);
		assertEquals(1, ((AdapterView<?>) comment).getAdapter().getCount());
		pageToEnd(list, PIN);
	}

	@Test
	public void shaiCaoFeed() throws Exception {
		login(0);
		call("app/info/updatePersonInfo.php", "name", "小晒");
		String pic = publish("app/publish/publishShaiCao.php", "type", "0", "content", "晒图", "image",
				TestSupport.upload(SecretChatApplication.sUser));
		String shai = publish("app/publish/publishShaiCao.php", "type", "0", "content", "晒一晒");
		String cao = seed(CAO, "app/publish/publishShaiCao.php", "type", "1", "content", "吐个槽");
		call("app/comment/addComment.php", "articleId", cao, "content", "自己顶");
		ListView list = page(R.id.button_cao, CaoFragment.class);
		waitFor(() -> cao.equals(firstId(list)));
		// a 槽 is anonymous: no name, no time, the 槽 badge; its poster's comment reads 楼主
		View row = row(list, cao);
		assertEquals("-|-|吐个槽|0|1", texts(row, R.id.id_bask_name_tv, R.id.id_bask_time_tv, R.id.id_bask_content,
				R.id.id_plaza_tv_praise, R.id.id_bask_comment_count));
		assertEquals(R.drawable.id_picture_shit, badge(row));
		View comment = ((AdapterView<?>) row.findViewById(R.id.id_plaza_bask_lv)).getAdapter().getView(0, null, (ViewGroup) row);
		assertEquals("楼主", texts(comment, R.id.item_plaza_bask_name));

		call("app/comment/addPraise.php", "articleId", cao);
		pull(list);
		waitFor(() -> ((Job) list.getItemAtPosition(0)).getPraiseCnt() == 1);
		pageToEnd(list, CAO);
		// a 晒 shows its poster's name and time, and the 晒 badge; in a reused row that showed a photo, no photo
		View photo = row(list, pic);
		ImageView image = (ImageView) photo.findViewById(R.id.id_bask_image_bg);
		waitFor(() -> image.getDrawable() != null);
		row = row(list, shai, photo);
		assertNull(image.getDrawable());
		assertEquals("小晒|晒一晒", texts(row, R.id.id_bask_name_tv, R.id.id_bask_content));
		assertTrue(texts(row, R.id.id_bask_time_tv).matches(TIME));
		assertEquals(R.drawable.id_picture_bask, badge(row));
	}

	private static int badge(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.id_bask_title)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachTabShowsAgainWhenComeBackTo() throws Exception {
		MainActivity main = login(0);
		publish("app/publish/publishQiuDaiZou.php", "job", "回来看看");
		// 广场 → 我 → 广场 → 聊天 → 我 → 广场, each tab showing its entries, or the plaza its page buttons and rows
		int[][] walk = { { R.id.id_main_tab_me, R.id.id_me_setting_data }, { R.id.id_main_tab_plaza, R.id.button_qiu },
				{ R.id.id_main_tab_chat, R.id.id_chat_item }, { R.id.id_main_tab_me, R.id.id_me_setting_data },
				{ R.id.id_main_tab_plaza, R.id.button_qiu } };
		for (int[] step : walk) {
			main.findViewById(step[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View shown = main.findViewById(step[1]);
			assertTrue(shown != null && shown.isShown());
			if (step[0] == R.id.id_main_tab_plaza) {
				waitFor(() -> list(main, QiuFragment.class).getCount() > 0);
			}
		}
		ListView list = list(main, QiuFragment.class);
		// 广场 tapped again while shown reloads its page
		String second = publish("app/publish/publishQiuDaiZou.php", "job", "刷新看看");
		main.findViewById(R.id.id_main_tab_plaza).performClick();
		waitFor(() -> second.equals(firstId(list)));
	}

	@Test
	public void searchByKeywordAndTags() throws Exception {
		String kw = "职" + TestSupport.newTel();
		String many = "岗" + TestSupport.newTel();
		login(1);
		String pinKw = publish("app/publish/publishCompanyPin.php", "job", kw + "聘");
		String pinTag = publish("app/publish/publishCompanyPin.php", "job", "投资经理", "tag", "融资");
		for (int i = 0; i < 10; i++) {
			publish("app/publish/publishCompanyPin.php", "job", many + "聘");
		}
		MainActivity main = login(0);
		String qiuKw = publish("app/publish/publishQiuDaiZou.php", "job", kw + "求");
		String qiuTag = publish("app/publish/publishQiuDaiZou.php", "job", "审计", "tag", "风控");
		for (int i = 0; i < 11; i++) {
			publish("app/publish/publishQiuDaiZou.php", "job", many + "求");
		}
		main.getSupportActionBar().getCustomView().findViewById(R.id.id_actionbar_search).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.search_result_listview);
		TextView empty = (TextView) search.findViewById(R.id.search_empty);

		type(search, R.id.edit_search, "无此" + kw);
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> empty.getText().toString().equals("没有搜索到含：\n\"无此" + kw + "\"\n的相关内容"));
		assertTrue(empty.isShown());
		assertEquals(View.GONE, list.getVisibility());

		// by keyword, on the 聘 tab (the default), then the 求带走 tab
		type(search, R.id.edit_search, kw);
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> pinKw.equals(firstId(list)));
		assertEquals(1, list.getCount());
		assertEquals(kw + "聘", texts(row(list, pinKw), R.id.id_engag_job));
		search.findViewById(R.id.id_search_go_away_rb).performClick();
		waitFor(() -> qiuKw.equals(firstId(list)));
		assertEquals(1, list.getCount());
		assertEquals(kw + "求", texts(row(list, qiuKw), R.id.id_go_job));

		// a search with no hit after one with hits empties the tab and says so, on both tabs
		type(search, R.id.edit_search, "无此" + kw);
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> list.getCount() == 0 && empty.isShown());
		search.findViewById(R.id.id_search_engage_rb).performClick();
		waitFor(() -> list.getCount() == 0 && empty.isShown());
		// searching again with a hit brings the rows back
		type(search, R.id.edit_search, kw);
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> pinKw.equals(firstId(list)));
		search.findViewById(R.id.id_search_go_away_rb).performClick();
		waitFor(() -> qiuKw.equals(firstId(list)));

		// by picked tags: an empty box shows the tags again
		type(search, R.id.edit_search, "");
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_label_layout).getVisibility());
		ViewGroup finance = (ViewGroup) search.findViewById(R.id.recruit_finance);
		for (int i = 0; i < finance.getChildCount(); i++) {
			String label = ((TextView) finance.getChildAt(i)).getText().toString();
			if (label.equals("风控") || label.equals("融资")) {
				finance.getChildAt(i).performClick();
			}
		}
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> qiuTag.equals(firstId(list)));
		search.findViewById(R.id.id_search_engage_rb).performClick();
		waitFor(() -> pinTag.equals(firstId(list)));

		// the tab switched while the 聘 search is out: the 求带走 tab shows and pages its own rows only
		type(search, R.id.edit_search, many);
		search.findViewById(R.id.btn_search).performClick();
		search.findViewById(R.id.id_search_go_away_rb).performClick();
		waitFor(() -> list.getCount() == 10 && ((Job) list.getItemAtPosition(0)).getJob().equals(many + "求"));
		reachEnd(list, 1);
		waitFor(() -> list.getCount() == 11);
		for (int i = 0; i < 11; i++) {
			assertEquals(many + "求", ((Job) list.getItemAtPosition(i)).getJob());
		}
	}
}
