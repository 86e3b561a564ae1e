/*
 * Robolectric tests that drive the "me" tab of MainActivity and the personal screens it opens,
 * checking them against data put on the server through TestSupport.call. Each test logs in with
 * login(0) or login(1), sets up posts, comments, collections or profile fields with post and
 * publish, opens a screen with open, and reads rows with row and text. Replies come in
 * asynchronously, so each check waits with waitFor until an adapter, a count or a toast is there.
 * SecretChatApplication.sUser is shared state: each login replaces it, so every later post or
 * publish acts as the last account logged in, and the order of logins decides who owns each post.
 */
package com.example.secretchat;

import static com.example.secretchat.TestSupport.call;
import static com.example.secretchat.TestSupport.login;
import static com.example.secretchat.TestSupport.next;
import static com.example.secretchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.adapter.MyShaiCaoAdapter;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.CollectCompanyDetailActivity;
import com.example.secretchat.ui.CollectDetailActivity;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.CompanyAlbumActivity;
import com.example.secretchat.ui.CompanyIndustryActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MyCollectActivity;
import com.example.secretchat.ui.MyCollectAllCommentActivity;
import com.example.secretchat.ui.MyDomainSkillActivity;
import com.example.secretchat.ui.MyDomainSkillEditActivity;
import com.example.secretchat.ui.MyEducationHistoryActivity;
import com.example.secretchat.ui.MyEducationHistoryEditActivity;
import com.example.secretchat.ui.MyMoreActivity;
import com.example.secretchat.ui.MyPhotoResumeActivity;
import com.example.secretchat.ui.MySecretActivity;
import com.example.secretchat.ui.MySecretBaskFragment;
import com.example.secretchat.ui.MySecretCommentActivity;
import com.example.secretchat.ui.MySecretShitFragment;
import com.example.secretchat.ui.MySettingDataActivity;
import com.example.secretchat.ui.MyWorkExperienceActivity;
import com.example.secretchat.ui.MyWorkExperienceEditActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kankan.wheel.widget.WheelView;

/** The "me" tab and the personal screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/** Posts fields (name, value, ...) as the logged-in user to the server stand-in; returns the reply. */
	private static JsonObject post(String path, String... fields) throws Exception {
		// sUser is read at call time, not when the test starts, so the caller is whichever account
		// the latest login set.
		return call(SecretChatApplication.sUser, path, fields);
	}

	/** Publishes a post (publishCompanyPin, publishQiuDaiZou, publishShaiCao) with fields and n comments; returns its id. */
	private static String publish(String kind, int comments, String... fields) throws Exception {
		// The new post's id is read from data.id in the publish reply, and the comments below are
		// attached to that id.
		String id = post("app/publish/" + kind + ".php", fields).getAsJsonObject("data").get("id").getAsString();
		// From 1 to comments inclusive, so 0 adds none and 4 adds 评论1 to 评论4 in that order, the
		// last being the one a test expects at row 3.
		for (int i = 1; i <= comments; i++) {
			post("app/comment/addComment.php", "articleId", id, "content", "评论" + i);
		}
		return id;
	}

	/** Opens the "me" tab and the entry id; returns the activity it starts, built. */
	private static <T extends Activity> T open(MainActivity main, int id, Class<T> type) throws Exception {
		main.findViewById(R.id.id_main_tab_me).performClick();
		// Runs the work the tab click posted to the main looper, so that the me entries exist
		// before the entry id is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(id).performClick();
		return next(main, type);
	}

	/** Row i of the list, with its views bound. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate and bind a new row, so a row can be checked
		// even when the list has not laid it out; the view is not attached to the list.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View parent, int id) {
		// Fails with a ClassCastException if the view id is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabOpensEachPersonalScreen() throws Exception {
		// In this account's me tab the company intro and album entries are hidden, which the two
		// asserts below check.
		MainActivity main = login(0);
		main.findViewById(R.id.id_main_tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.id_me_company_industry).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.id_me_company_album).getVisibility());
		// ids and screens are parallel arrays of eight: the entry at index i must start the screen
		// at index i.
		int[] ids = { R.id.id_me_setting_data, R.id.id_me_photo_resume, R.id.id_me_secret, R.id.id_me_collect,
				R.id.id_me_work_experience, R.id.id_me_domain_skill, R.id.id_me_education, R.id.id_me_more };
		Class<?>[] screens = { MySettingDataActivity.class, MyPhotoResumeActivity.class, MySecretActivity.class,
				MyCollectActivity.class, MyWorkExperienceActivity.class, MyDomainSkillActivity.class,
				MyEducationHistoryActivity.class, MyMoreActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// getNextStartedActivity takes the intent started by the click just made, so each
			// entry is checked against its own intent; a click that started nothing would give
			// null here.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myCollectionsAndAllComments() throws Exception {
		// Account 1 publishes the pin, then login(0) switches sUser so that the other account
		// collects it.
		login(1);
		String pin = publish("publishCompanyPin", 4, "job", "Android开发");
		MainActivity main = login(0);
		post("app/info/addCollection.php", "article_id", pin);
		MyCollectActivity collect = open(main, R.id.id_me_collect, MyCollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.id_lv_collect);
		// Counting before the list has an adapter would throw, so the test waits for the adapter
		// first.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// The click goes to the item view inside the bound row, not to the ListView's item click.
		row(list, 0).findViewById(R.id.my_collect_item).performClick();
		CollectCompanyDetailActivity detail = next(collect, CollectCompanyDetailActivity.class);
		// The detail shows the job that was published above.
		assertEquals("Android开发", text(detail.getWindow().getDecorView(), R.id.id_engag_job));
		View more = detail.findViewById(R.id.id_plaza_engage_tv);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		MyCollectAllCommentActivity all = next(detail, MyCollectAllCommentActivity.class);
		ListView comments = (ListView) all.findViewById(R.id.id_my_secret_comment_lv);
		// All four comments are listed here, and the last one sits at row 3.
		assertEquals(4, comments.getAdapter().getCount());
		assertEquals("评论4", text(row(comments, 3), R.id.item_plaza_go_away_content));
	}

	@Test
	public void companyCollectionsShowPersonPostsWithAllComments() throws Exception {
		login(0);
		// The poster's User is kept before login(1) replaces sUser, so that the fourth comment can
		// later be made as the poster.
		User person = SecretChatApplication.sUser;
		String qiu = publish("publishQiuDaiZou", 3, "job", "产品经理");
		MainActivity main = login(1);
		post("app/info/addCollection.php", "article_id", qiu);
		// The poster's post has three comments at this point.
		CollectDetailActivity detail = collectedQiu(main);
		assertEquals("产品经理", text(detail.getWindow().getDecorView(), R.id.id_go_job));
		// the all-comments link shows only past three comments
		assertEquals(View.GONE, detail.findViewById(R.id.id_plaza_ao_away_tv).getVisibility());
		// Adds a fourth comment, one past the three the detail shows.
		call(person, "app/comment/addComment.php", "articleId", qiu, "content", "评论4");
		// The detail is opened again, since the one already open was built while there were three
		// comments.
		detail = collectedQiu(main);
		View more = detail.findViewById(R.id.id_plaza_ao_away_tv);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		MyCollectAllCommentActivity all = next(detail, MyCollectAllCommentActivity.class);
		// The all-comments screen lists all four.
		assertEquals(4, ((ListView) all.findViewById(R.id.id_my_secret_comment_lv)).getAdapter().getCount());
	}

	/** A company's first collection, a 求带走 post, opened from 我 → 我的收藏. */
	private static CollectDetailActivity collectedQiu(MainActivity main) throws Exception {
		MyCollectActivity collect = open(main, R.id.id_me_collect, MyCollectActivity.class);
		ListView list = (ListView) collect.findViewById(R.id.id_lv_collect);
		waitFor(() -> list.getAdapter() != null);
		// The first row is the only collection this account has made; its job is checked so that
		// the click opens the right post.
		View row = row(list, 0);
		assertEquals("产品经理", text(row, R.id.company_collect_job));
		row.findViewById(R.id.company_collect_item).performClick();
		return next(collect, CollectDetailActivity.class);
	}

	@Test
	public void myQiuPostsPagedWithAllComments() throws Exception {
		MainActivity main = login(0);
		// Eleven posts in all: 第1个, with 4 comments, comes first, so with the newest first it ends
		// up at index 10, just past a first page of 10.
		publish("publishQiuDaiZou", 4, "job", "第1个");
		for (int i = 2; i <= 11; i++) {
			publish("publishQiuDaiZou", 0, "job", "第" + i + "个");
		}
		MyPhotoResumeActivity mine = open(main, R.id.id_me_photo_resume, MyPhotoResumeActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.listview);
		// The first page holds 10 rows.
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Thirty rounds of 20 ms idling and one list height of scrolling each, to bring the list
		// to its bottom.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.scrollListBy(list.getHeight());
		}
		// The idle scroll state is sent straight to the list's listener, as happens when a scroll
		// stops; this asks for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 10 rows from the first page plus 1 from the second gives 11.
		waitFor(() -> list.getAdapter().getCount() == 11);
		View oldest = row(list, 10);
		assertEquals("第1个", text(oldest, R.id.id_go_job));
		// The oldest post has 4 comments, so its all-comments link shows.
		assertEquals(View.VISIBLE, oldest.findViewById(R.id.id_plaza_ao_away_tv).getVisibility());
		oldest.findViewById(R.id.id_plaza_ao_away_tv).performClick();
		MySecretCommentActivity all = next(mine, MySecretCommentActivity.class);
		assertEquals(4, ((ListView) all.findViewById(R.id.id_my_secret_comment_lv)).getAdapter().getCount());
	}

	@Test
	public void myPinPostsWithAllComments() throws Exception {
		MainActivity main = login(1);
		publish("publishCompanyPin", 4, "job", "招Java");
		MyPhotoResumeActivity mine = open(main, R.id.id_me_photo_resume, MyPhotoResumeActivity.class);
		// For account 1 the screen's title reads 我发布的聘.
		assertEquals("我发布的聘", text(mine.getSupportActionBar().getCustomView(), R.id.id_title_tv));
		ListView list = (ListView) mine.findViewById(R.id.listview);
		// The test also waits for SecretChatApplication.info, since pin rows show the company name
		// from it, as the last test in this class checks.
		waitFor(() -> list.getAdapter().getCount() == 1 && SecretChatApplication.info != null);
		View more = row(list, 0).findViewById(R.id.id_plaza_engage_tv);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		MySecretCommentActivity all = next(mine, MySecretCommentActivity.class);
		assertEquals(4, ((ListView) all.findViewById(R.id.id_my_secret_comment_lv)).getAdapter().getCount());
	}

	@Test
	public void myShaiAndCaoPosts() throws Exception {
		MainActivity main = login(0);
		// with no 槽 yet, the empty list dragged and let go stays as it is
		MySecretActivity secret = open(main, R.id.id_me_secret, MySecretActivity.class);
		// Switches to the 槽 page; the idle call runs the fragment change it posts.
		secret.findViewById(R.id.id_my_secret_shit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : secret.getSupportFragmentManager().getFragments()) {
			if (f instanceof MySecretShitFragment) {
				ListView empty = (ListView) f.getView().findViewById(R.id.listview);
				// Sending the idle state to the empty list must not throw or change anything.
				shadowOf(empty).getOnScrollListener().onScrollStateChanged(empty, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
		// Two 晒 posts (type 0) and one 槽 (type 1); the photo 晒 is published last, so it is row 0
		// and 晒一晒 is row 1.
		publish("publishShaiCao", 0, "type", "0", "content", "晒一晒");
		publish("publishShaiCao", 0, "type", "1", "content", "吐个槽");
		publish("publishShaiCao", 0, "type", "0", "content", "晒图", "image", TestSupport.upload(SecretChatApplication.sUser));
		// The screen is opened again so that its lists load the posts just made.
		secret = open(main, R.id.id_me_secret, MySecretActivity.class);
		secret.findViewById(R.id.id_my_secret_shit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : secret.getSupportFragmentManager().getFragments()) {
			boolean shai = f instanceof MySecretBaskFragment;
			// Each fragment is taken to be one of the two pages, which the size check at the end
			// backs.
			MyShaiCaoAdapter adapter = shai ? ((MySecretBaskFragment) f).getAdapter() : ((MySecretShitFragment) f).getAdapter();
			// Two 晒 posts and one 槽.
			waitFor(() -> adapter.getCount() == (shai ? 2 : 1));
			assertEquals(shai ? "晒一晒" : "吐个槽", adapter.getItem(shai ? 1 : 0).getContent());
			if (shai) { // the 晒 with a photo, its row reused for the 晒 without one: no photo stays
				ListView list = (ListView) f.getView().findViewById(R.id.listview);
				View photo = row(list, 0);
				ImageView image = (ImageView) photo.findViewById(R.id.id_bask_image_bg);
				waitFor(() -> image.getDrawable() != null);
				// Binds row 1 into row 0's view, as the list does when it reuses a row.
				list.getAdapter().getView(1, photo, list);
				assertNull(image.getDrawable());
			}
		}
		// The screen holds only the 晒 page and the 槽 page.
		assertEquals(2, secret.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void addWorkExperienceWithItsChecks() throws Exception {
		MainActivity main = login(0);
		MyWorkExperienceActivity list = open(main, R.id.id_me_work_experience, MyWorkExperienceActivity.class);
		list.findViewById(R.id.id_my_work_experience).performClick();
		MyWorkExperienceEditActivity edit = next(list, MyWorkExperienceEditActivity.class);
		View save = edit.getSupportActionBar().getCustomView().findViewById(R.id.id_publish_edit);
		// Saving with nothing filled in is refused with a toast asking for all the fields.
		save.performClick();
		assertEquals("请填写完整资料", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.ll_start_time).performClick();
		// The popup's content view is kept from the start-time picker and used again for the
		// end-time picker, so both are confirmed through the same views.
		View wheels = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
		wheels.findViewById(R.id.btn_confirm).performClick();
		edit.findViewById(R.id.ll_end_time).performClick();
		wheels.findViewById(R.id.btn_confirm).performClick();
		// The end date confirmed at the wheels' first positions.
		assertEquals("1961年1月1日", text(edit.getWindow().getDecorView(), R.id.tv_end_time));
		String[] fields = { "某公司", "工程师", "写代码" };
		int[] rows = { R.id.ll_firm, R.id.ll_skill, R.id.ll_skill_description };
		for (int i = 0; i < 3; i++) {
			edit.findViewById(rows[i]).performClick();
			answerDialog(fields[i]);
		}
		// All fields are now filled, so this save gets past the completeness check and meets the
		// date-order check.
		save.performClick();
		assertEquals("结束时间必须后于开始时间", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.ll_end_time).performClick();
		((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(49);
		wheels.findViewById(R.id.btn_confirm).performClick();
		assertEquals("2010年1月1日", text(edit.getWindow().getDecorView(), R.id.tv_end_time));
		save.performClick();
		// Once the save succeeds the edit screen finishes.
		waitFor(() -> edit.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The server stores the end date without zero padding, as 2010-1-1.
		assertEquals("2010-1-1", post("app/info/getWorkExperience.php").getAsJsonArray("data").get(0)
				.getAsJsonObject().get("end").getAsString());
		ListView again = (ListView) open(main, R.id.id_me_work_experience, MyWorkExperienceActivity.class)
				.findViewById(R.id.id_experience_list_lv);
		waitFor(() -> again.getAdapter().getCount() == 1);
		assertEquals("工程师", text(row(again, 0), R.id.tv_experience));
	}

	/** Types text into the latest SecretChatDialog and confirms it. */
	private static void answerDialog(String text) {
		// Takes the most recent dialog, so each click that opens a dialog must come right before
		// its answer.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(text);
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void editSkills() throws Exception {
		MainActivity main = login(0);
		MyDomainSkillActivity skills = open(main, R.id.id_me_domain_skill, MyDomainSkillActivity.class);
		skills.findViewById(R.id.id_my_domain_skill).performClick();
		MyDomainSkillEditActivity edit = next(skills, MyDomainSkillEditActivity.class);
		edit.findViewById(R.id.id_skill_edit_add).performClick();
		// Each add opens its own dialog, which is answered before the next add.
		answerDialog("Java");
		edit.findViewById(R.id.id_skill_edit_add).performClick();
		answerDialog("Android");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.id_publish_edit).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ListView again = (ListView) open(main, R.id.id_me_domain_skill, MyDomainSkillActivity.class)
				.findViewById(R.id.id_domain_list_lv);
		waitFor(() -> again.getAdapter().getCount() == 2);
		// The skills keep the order in which they were added, so Android is row 1.
		assertEquals("Android", text(row(again, 1), R.id.tv_domain));
	}

	@Test
	public void addAndEditEducation() throws Exception {
		MainActivity main = login(0);
		MyEducationHistoryActivity list = open(main, R.id.id_me_education, MyEducationHistoryActivity.class);
		list.findViewById(R.id.id_my_education_history).performClick();
		MyEducationHistoryEditActivity add = next(list, MyEducationHistoryEditActivity.class);
		View save = add.getSupportActionBar().getCustomView().findViewById(R.id.id_publish_edit);
		save.performClick();
		// Saving without a school is refused before anything is sent.
		assertEquals("请填写学校", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.id_education_school_et)).setText("北京大学");
		save.performClick();
		waitFor(() -> add.isFinishing());
		ListView rows = (ListView) open(main, R.id.id_me_education, MyEducationHistoryActivity.class)
				.findViewById(R.id.id_education_list_lv);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		row(rows, 0).findViewById(R.id.item_layout).performClick();
		MyEducationHistoryEditActivity edit = next(list, MyEducationHistoryEditActivity.class);
		EditText school = (EditText) edit.findViewById(R.id.id_education_school_et);
		// The edit screen opened from the row holds the stored school.
		assertEquals("北京大学", school.getText().toString());
		school.setText("清华大学");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.id_publish_edit).performClick();
		waitFor(() -> edit.isFinishing());
		ListView edited = (ListView) open(main, R.id.id_me_education, MyEducationHistoryActivity.class)
				.findViewById(R.id.id_education_list_lv);
		waitFor(() -> edited.getAdapter().getCount() == 1);
		// Editing replaces the entry rather than adding one, so there is still one row.
		assertEquals("清华大学", text(row(edited, 0), R.id.id_tv_education_history));
	}

	@Test
	public void companyIntroWithItsLimit() throws Exception {
		MainActivity main = login(1);
		CompanyIndustryActivity intro = open(main, R.id.id_me_company_industry, CompanyIndustryActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_me_company_industry).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_me_company_album).getVisibility());
		EditText edit = (EditText) intro.findViewById(R.id.company_industry_edittext);
		// A new char[140] holds 140 '\0' chars, and replace turns them into 140 copies of 好.
		String about = new String(new char[140]).replace('\0', '好');
		edit.append(about);
		// The counter shows the length against the limit of 140.
		assertEquals("140/140", text(intro.getWindow().getDecorView(), R.id.company_industry_words));
		// One char past 140 is refused with a toast, and the text stays as it was.
		edit.append("多");
		assertEquals("超出字数限制", ShadowToast.getTextOfLatestToast());
		assertEquals(about, edit.getText().toString());
		edit.append("多多多"); // pasted, several over
		assertEquals(about, edit.getText().toString());
		intro.getSupportActionBar().getCustomView().findViewById(R.id.id_sumbit_tv).performClick();
		// The save reply comes in asynchronously, so the test waits for its success toast.
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen is opened again so the text is read back from the server.
		intro = open(main, R.id.id_me_company_industry, CompanyIndustryActivity.class);
		assertEquals(about, ((EditText) intro.findViewById(R.id.company_industry_edittext)).getText().toString());
	}

	@Test
	public void addPhotoToCompanyAlbum() throws Exception {
		MainActivity main = login(1);
		CompanyAlbumActivity album = open(main, R.id.id_me_company_album, CompanyAlbumActivity.class);
		upload(album);
		LinearLayout images = (LinearLayout) album.findViewById(R.id.image_list);
		waitFor(() -> images.getChildCount() == 2);
		// The server holds one album entry, a path that is added to BASE_URL plus "app".
		JsonArray stored = post("app/info/getCompanyAlbum.php").getAsJsonArray("data");
		assertEquals(1, stored.size());
		HttpURLConnection image = (HttpURLConnection) new URL(SecretChatRestClient.BASE_URL + "app"
				+ stored.get(0).getAsString()).openConnection();
		// A 200 reply shows that the uploaded file is served at that path.
		assertEquals(200, image.getResponseCode());
	}

	/** Picks a picture from the gallery for the album and crops it, which uploads it. */
	private static void upload(CompanyAlbumActivity album) throws Exception {
		album.findViewById(R.id.add_image).performClick();
		assertEquals("添加图片", ShadowToast.getTextOfLatestToast());
		// The second choice, at index 1, starts a gallery pick, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(album.getCacheDir(), "photo.png");
		// Writes a 20 by 20 RGB PNG to the cache directory, so the pick result points to a file
		// that exists.
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// After the pick the activity starts a crop of the same Uri.
		Intent crop = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop result carries the bitmap under the "data" extra, decoded from the same file.
		shadowOf(album).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
	}

	/** The server can't be reached: 我发布的聘 and an album upload tell the user; spinner and dialog stop. */
	@Test
	public void networkFailuresAreShown() throws Exception {
		MainActivity main = login(1);
		// Both screens run while the server can't be reached; the block returns null since it has
		// no value to give.
		TestSupport.offline(() -> {
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) open(main, R.id.id_me_photo_resume,
					MyPhotoResumeActivity.class).findViewById(R.id.swipe);
			// The failure toast must show and the pull-to-refresh spinner must stop.
			waitFor(() -> ShadowToast.showedToast("网络连接失败") && !swipe.isRefreshing());
			upload(open(main, R.id.id_me_company_album, CompanyAlbumActivity.class));
			// The upload fails with a toast and its progress dialog closes.
			waitFor(() -> ShadowToast.showedToast("图片上传失败") && !ShadowDialog.getLatestDialog().isShowing());
			return null;
		});
	}

	@Test
	public void myPinPostsKeepTheCompanyInfoWhenItsRequestFails() throws Exception {
		login(1);
		// Sets the company name that the pin row is expected to keep showing.
		post("app/info/updatePersonInfo.php", "name", "某公司");
		publish("publishCompanyPin", 0, "job", "招Java");
		// The first screen loads info while the session is still valid.
		Robolectric.buildActivity(MyPhotoResumeActivity.class).setup();
		waitFor(() -> SecretChatApplication.info != null && "某公司".equals(SecretChatApplication.info.getName()));
		post("app/login/logout.php"); // the session ends on another device
		ListView list = (ListView) Robolectric.buildActivity(MyPhotoResumeActivity.class).setup().get()
				.findViewById(R.id.listview);
		long end = System.currentTimeMillis() + 500; // the info's reply too
		// The row is checked only after at least 500 ms have passed and the row is there, so that
		// the failed info request has had time to answer.
		waitFor(() -> System.currentTimeMillis() > end && list.getAdapter().getCount() == 1);
		// The row still shows the company name from the info loaded before the logout.
		assertEquals("某公司", text(row(list, 0), R.id.id_engage_company_tv));
	}
}
