/*
 * Drives the publish flows end to end under Robolectric against the local server that TestSupport
 * starts, with a new user logged in for each test. The publish tab opens PublishActivity, whose
 * buttons first send a user with an incomplete profile to the profile screen of their role. Once
 * that profile is saved, the same buttons lead into two kinds of flow. The 晒 and 槽 flow goes
 * through the editor, a gallery pick, a crop, a preview and publishing; the 求带走 and 聘 flow goes
 * through a tag, a photo with its fields, a preview and publishing. Each test then waits for the
 * new post to appear in a MainActivity pager list. The helpers share Robolectric's global state
 * (latest dialog, latest toast, each activity's started-intent lists), so next() and forResult()
 * consume intents in the order the app starts them.
 */
package com.example.secretchat;

import static com.example.secretchat.TestSupport.login;
import static com.example.secretchat.TestSupport.next;
import static com.example.secretchat.TestSupport.type;
import static com.example.secretchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.secretchat.entity.Job;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.CompanySettingDataActivity;
import com.example.secretchat.ui.ComposeSettingLayout;
import com.example.secretchat.ui.LablePreviewActivity;
import com.example.secretchat.ui.LightLabelActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MySettingDataActivity;
import com.example.secretchat.ui.PhotoLablesActivity;
import com.example.secretchat.ui.PublishActivity;
import com.example.secretchat.ui.SecretChatDialog;
import com.example.secretchat.ui.ShitBaskActivity;
import com.example.secretchat.ui.ShitBaskPreviewActivity;
import com.example.secretchat.widget.FlowLayout;
import com.soundcloud.android.crop.Crop;

/** Publishing, its gate included, from MainActivity's publish button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/**
	 * Values for the profile rows, in row order; null leaves a row untouched, and row 1 holds the
	 * user's phone number, which the server fills in.
	 */
	private static final String[] PERSON = { "李四", null, null, "上海", "工程师", "8000", "3" };
	/**
	 * Values for the first five rows of the company profile screen.
	 */
	private static final String[] COMPANY = { "一家公司", "互联网", "北京", "张三", "经理" };

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Only the latest toast counts, so a test that expects the same text twice must reset
	 * ShadowToast in between.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the replies of the requests a screen made on opening come back. */
	private static void settle() throws Exception {
		// A fixed half-second while waitFor keeps idling the main looper, so any reply that
		// arrives in that window is delivered before the test goes on.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Clicks the item id of the activity's options menu, as the action bar does. */
	private static void menu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// Inflates the activity's own menu into the fake menu; findItem returns null, and the cast
		// click fails, if the id is not among its items.
		activity.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(id)).click();
	}

	/** Opens PublishActivity from the main screen and clicks one of its publish buttons. */
	private static PublishActivity publish(MainActivity main, int button) throws Exception {
		click(main, R.id.id_main_tab_publish);
		// Consumes the PublishActivity start, so a later next() on main sees only newer starts.
		PublishActivity publish = next(main, PublishActivity.class);
		click(publish, button);
		return publish;
	}

	private static ComposeSettingLayout row(MySettingDataActivity settings, int index) {
		// Relies on the rows being the direct children of id_setting_data_ll in display order.
		return (ComposeSettingLayout) ((LinearLayout) settings.findViewById(R.id.id_setting_data_ll)).getChildAt(index);
	}

	/** Types the values (null: leave) into the profile rows through their dialog and saves. */
	private static void fill(MySettingDataActivity settings, String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// Each row opens its own edit dialog, so the latest dialog is the one this click
				// just showed.
				row(settings, i).performClick();
				Dialog dialog = ShadowDialog.getLatestDialog();
				((EditText) dialog.findViewById(R.id.edit)).setText(values[i]);
				dialog.findViewById(R.id.ok).performClick();
			}
		}
		// The save button sits in the action bar's custom view, not in the options menu; with an
		// empty array only this click happens.
		settings.getSupportActionBar().getCustomView().findViewById(R.id.id_sumbit_tv).performClick();
	}

	/** A new user of role whose profile is completed at the gate; returns the publish screen. */
	private static PublishActivity profiled(int role) throws Exception {
		// The bask button only serves to trip the gate here, since a new user's profile is
		// incomplete.
		PublishActivity publish = publish(login(role), R.id.id_publish_bask);
		MySettingDataActivity settings = role == 1 ? next(publish, CompanySettingDataActivity.class)
				: next(publish, MySettingDataActivity.class);
		// Lets the profile load before typing, so the loaded values do not replace the typed ones.
		settle();
		fill(settings, role == 1 ? COMPANY : PERSON);
		// The settings screen finishes only after a successful save, which means the gate will let
		// this user through.
		waitFor(settings::isFinishing);
		return publish;
	}

	/** Writes a small real picture, as a gallery or a cropper leaves one. */
	private static Uri picture(File file, int color) throws Exception {
		// A width of 50 lets later checks recognise this picture after the server returns it.
		Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The crop output path can point into a directory that does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** The activity started for a result last (off the started list too, so that next() skips it). */
	private static IntentForResult forResult(Activity activity) {
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The gallery's answer to the pick that activity started. */
	private static Uri pick(Activity activity) throws Exception {
		IntentForResult pick = forResult(activity);
		// The pick must carry Crop.REQUEST_PICK, or the result would not reach the app's pick
		// handling.
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		Uri photo = picture(new File(activity.getFilesDir(), "gallery.png"), Color.BLUE);
		// Delivers onActivityResult to the activity, matched by the started intent, with the
		// picked file as data.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		return photo;
	}

	/** Whether the plaza is on page and one of its lists holds a post with that text. */
	private static boolean shows(MainActivity main, int page, String text) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The page index tells the plaza tabs apart: 0 for 求带走, 1 for 聘, and 2 for 晒 and 槽 in
		// these tests.
		return pager.getCurrentItem() == page && find(pager, text) != null;
	}

	private static Job find(View view, String text) {
		// Searches depth first and returns the first Job whose content (晒/槽 text) or about (résumé
		// text) matches; lists without an adapter and items that are not Jobs are skipped.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				if (item instanceof Job && (text.equals(((Job) item).getContent()) || text.equals(((Job) item).getAbout()))) {
					return (Job) item;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Job job = find(((ViewGroup) view).getChildAt(i), text);
				if (job != null) {
					return job;
				}
			}
		}
		return null;
	}

	/** A 晒 or 槽 from the editor: text, a picked and cropped photo, preview, publish. */
	private static MainActivity shaiCao(ShitBaskActivity edit, String text) throws Exception {
		type(edit, R.id.shit_bask_content, text);
		click(edit, R.id.id_publish_take_photo_shit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 图库
		Uri photo = pick(edit);
		// After the pick, the editor starts the cropper for a result with the picked Uri as data
		// and an EXTRA_OUTPUT path for the cropped file.
		IntentForResult crop = forResult(edit);
		assertEquals(photo, crop.intent.getData());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the crop from that output file, so a real picture has to exist there
		// before the result is delivered.
		picture(new File(out.getPath()), Color.RED);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
		menu(edit, R.id.preview);
		ShitBaskPreviewActivity preview = next(edit, ShitBaskPreviewActivity.class);
		menu(preview, R.id.publish_menu);
		// Publishing from the preview returns to a new MainActivity.
		return next(preview, MainActivity.class);
	}

	@Test
	public void gateOpensTheProfileOfTheRole() throws Exception {
		// A person is stopped at one button and a company at another, so the gate covers more than
		// one button and more than one role.
		next(publish(login(0), R.id.id_publish_shit), MySettingDataActivity.class);
		toast("个人资料不完整,请填写完整的资料,带(*)必须填");
		// The same toast text is expected again, and a leftover toast would satisfy the second
		// wait at once.
		ShadowToast.reset();
		next(publish(login(1), R.id.id_publish_engage), CompanySettingDataActivity.class);
		toast("个人资料不完整,请填写完整的资料,带(*)必须填");
	}

	@Test
	public void completeTheProfile() throws Exception {
		PublishActivity publish = publish(login(0), R.id.id_publish_go_away);
		MySettingDataActivity settings = next(publish, MySettingDataActivity.class);
		// The phone row showing the user's number means the profile has loaded from the server.
		waitFor(() -> SecretChatApplication.sUser.getTel().equals(row(settings, 1).getValue()));
		// Saving with nothing typed must be refused with the required-fields toast.
		fill(settings, new String[0]);
		toast("请填写完整的资料,带(*)必须填");
		fill(settings, PERSON);
		waitFor(settings::isFinishing);
		toast("修改成功");
		click(publish, R.id.id_publish_go_away); // the gate lets the user through now
		next(publish, LightLabelActivity.class);
		// A fresh settings screen loads from the server, so these values prove that the save
		// persisted.
		MySettingDataActivity shown = Robolectric.buildActivity(MySettingDataActivity.class).setup().get();
		waitFor(() -> "李四".equals(row(shown, 0).getValue()) && "工程师".equals(row(shown, 4).getValue()));
	}

	@Test
	public void publishBask() throws Exception {
		PublishActivity publish = profiled(0);
		click(publish, R.id.id_publish_bask);
		ShitBaskActivity edit = next(publish, ShitBaskActivity.class);
		assertEquals(Color.WHITE, ((EditText) edit.findViewById(R.id.shit_bask_content)).getCurrentHintTextColor());
		settle();
		// Preview checks the text first and the picture second, which is why the two toasts come
		// in this order.
		menu(edit, R.id.preview);
		toast("请输入内容");
		type(edit, R.id.shit_bask_content, "晒一下");
		menu(edit, R.id.preview);
		toast("请先编辑图片");
		MainActivity main = shaiCao(edit, "今天很开心");
		waitFor(() -> shows(main, 2, "今天很开心"));
		Job job = find(main.findViewById(R.id.viewpager), "今天很开心");
		// The type is "0" for a 晒 and "1" for a 槽 (see publishShit).
		assertEquals("0", job.getType());
		// The returned image path is relative to BASE_URL plus "app", and a width of 50 shows it
		// is the uploaded picture.
		URL image = new URL(SecretChatRestClient.BASE_URL + "app" + job.getImage()); // served back
		assertEquals(50, BitmapFactory.decodeStream(image.openStream()).getWidth());
		// the editor opens on the server's pictures, the newest first
		ImageView shown = (ImageView) next(publish(main, R.id.id_publish_bask), ShitBaskActivity.class)
				.findViewById(R.id.shit_bask_photo);
		// Reopening the editor loads the server's pictures, and the 50-pixel width identifies the
		// one just published.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 50);
	}

	@Test
	public void publishShit() throws Exception {
		PublishActivity publish = profiled(1);
		click(publish, R.id.id_publish_shit);
		MainActivity main = shaiCao(next(publish, ShitBaskActivity.class), "加班太多了");
		waitFor(() -> shows(main, 2, "加班太多了"));
		assertEquals("1", find(main.findViewById(R.id.viewpager), "加班太多了").getType());
	}

	/** Types name into the add-tag dialog and clicks 添加. */
	private static void add(LightLabelActivity labels, String name) {
		labels.findViewById(R.id.andLable).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog's positive button posts to the main looper, so the new tag
		// is shown when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the last tag shown. */
	private static void chooseLast(LightLabelActivity labels) {
		FlowLayout flow = (FlowLayout) labels.findViewById(R.id.showlabels);
		// A newly added tag is the last child, so add() followed by chooseLast() selects the tag
		// just added.
		flow.getChildAt(flow.getChildCount() - 1).performClick();
	}

	/** A 求带走 or 聘 from the publish screen: a tag, the photo and fields, preview, publish. */
	private static LablePreviewActivity lables(PublishActivity publish, int button, String about) throws Exception {
		click(publish, button);
		LightLabelActivity labels = next(publish, LightLabelActivity.class);
		settle();
		add(labels, "能吃苦");
		chooseLast(labels);
		menu(labels, R.id.next_menu);
		PhotoLablesActivity photo = next(labels, PhotoLablesActivity.class);
		click(photo, R.id.id_photo_lables_iv);
		// Unlike the editor, this screen uses the picked photo directly, with no crop step.
		pick(photo);
		type(photo, R.id.id_photo_lables_job, "程序员");
		type(photo, R.id.id_photo_lables_address, "杭州");
		type(photo, R.id.id_photo_lables_salary, "10000");
		type(photo, R.id.id_photo_lables_worktime, "3年");
		type(photo, R.id.id_photo_lables_companysize, "100人");
		type(photo, R.id.id_photo_lables_domain, "Java");
		type(photo, R.id.id_photo_lables_resume, about);
		menu(photo, R.id.next_menu);
		LablePreviewActivity preview = next(photo, LablePreviewActivity.class);
		menu(preview, R.id.publish_menu);
		return preview;
	}

	@Test
	public void publishGoAway() throws Exception {
		LablePreviewActivity preview = lables(profiled(0), R.id.id_publish_go_away, "我想换个工作");
		// Only the 求带走 flow asks for an anonymous name after publishing; the chosen name becomes
		// the user's and the post's publisher name.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SecretChatDialog);
		SecretChatDialog dialog = (SecretChatDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("小李");
		dialog.findViewById(R.id.ok).performClick();
		MainActivity main = next(preview, MainActivity.class);
		waitFor(() -> shows(main, 0, "我想换个工作"));
		Job job = find(main.findViewById(R.id.viewpager), "我想换个工作");
		assertEquals("小李", job.getPublisher().getAnonyname());
		assertEquals("能吃苦", job.getTag());
		assertEquals("Java", job.getSkills());
		assertEquals("小李", SecretChatApplication.sUser.getAnonyname());
		// The server's list of this user's 求带走 posts holds exactly the one just published.
		assertEquals(1, TestSupport.call(SecretChatApplication.sUser, "app/my/getAllQiuDaiZou.php")
				.getAsJsonObject("data").getAsJsonArray("jobs").size());
	}

	@Test
	public void publishEngage() throws Exception {
		LablePreviewActivity preview = lables(profiled(1), R.id.id_publish_engage, "我们在招人");
		MainActivity main = next(preview, MainActivity.class);
		waitFor(() -> shows(main, 1, "我们在招人"));
		Job job = find(main.findViewById(R.id.viewpager), "我们在招人");
		assertEquals("100人", job.getCompanysize());
		assertEquals("程序员", job.getJob());
	}

	@Test
	public void tagChecks() throws Exception {
		login(0);
		// Opens the tag screen directly with its extra, bypassing the publish screen.
		LightLabelActivity labels = Robolectric.buildActivity(LightLabelActivity.class,
				new Intent().putExtra("flag", 100)).setup().get();
		settle();
		// Going next with no tag chosen is refused.
		menu(labels, R.id.next_menu);
		toast("请选择标签");
		add(labels, "");
		toast("输入空标签");
		labels.findViewById(R.id.andLable).performClick();
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Appending a seventh character is rejected: the text stays at six characters and a toast
		// explains why.
		input.setText("一二三四五六");
		input.setSelection(6);
		input.append("七");
		toast("标签最多可以写6个字");
		assertEquals("一二三四五六", input.getText().toString());
		// Seven tags are added and each is chosen; choosing the seventh exceeds the limit of six
		// and raises the toast.
		for (int i = 1; i <= 7; i++) {
			add(labels, "标签" + i);
			chooseLast(labels);
		}
		toast("最多可以选择6个标签");
	}
}
