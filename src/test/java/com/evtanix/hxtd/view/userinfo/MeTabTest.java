/*
 * Exercises the logged-in user's own profile tab, the profile editor and the photo album against
 * the test servers. setUp mounts external storage, installs MediaProvider under the media
 * authority and registers a new user. Its nanoTime suffix n also names a second account and makes
 * saved texts unique. Tests open screens from the intents that MyInfoActivity4 and
 * PhotoAlbumActivity start. They fake camera and gallery results by writing small JPEG files and
 * delivering them, then answer the shared prompt dialog. Finally they read the saved profile or
 * album entry back over HTTP and wait for the first screen to reload.
 */
package com.evtanix.hxtd.view.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.http.HttpAddAttention;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.http.HttpPhotoAlbum;
import com.evtanix.hxtd.mycontrols.wheel.WheelView;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.contact.FensiListActivity;
import com.evtanix.hxtd.view.contact.GuanZhuListActivity;
import com.evtanix.hxtd.view.post.MyCollectionPostActivity;
import com.evtanix.hxtd.view.post.MyPostActivity;
import com.evtanix.hxtd.view.post.MyReadPostActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 我的: 资料, 修改资料, 相册 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	private Application app;
	private String me;
	/**
	 * Shared suffix: 135 plus n is this user, and 134 plus n is a second one.
	 */
	private long n;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaProvider for MediaStore.AUTHORITY, so media store calls made by the
		// screens reach its call() method.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		n = System.nanoTime() % 100000000L;
		me = TestServers.register("135" + String.format("%08d", n), "secret1");
		TestServers.loginAs(app, me, "secret1");
	}

	private MyInfoActivity4 openMyInfo() throws Exception {
		MyInfoActivity4 info = Robolectric.buildActivity(MyInfoActivity4.class).setup().get();
		// The test treats the settings button becoming visible as the profile having loaded.
		TestServers.await(() -> info.findViewById(R.id.my_info_shezhi).getVisibility() == View.VISIBLE);
		return info;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent click(Activity a, int id, Class<?> expected) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 相机 Intent 里的 file:// 地址先经媒体库扫描 (targetSdk 22); 这里的媒体库交回文件地址 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Answers every call by wrapping the arg path as a file Uri under EXTRA_STREAM; method and
		 * extras are ignored.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The remaining provider methods return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** 一张真实的小 JPEG */
	private static void jpeg(File file) throws Exception {
		// Creates parent folders first, because a camera output path may point into a folder that
		// does not exist yet. The 64×48 image is encoded with desktop ImageIO.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	@Test
	public void myInfoShowsTheProfileAndOpensItsEntries() throws Exception {
		String fan = TestServers.register("134" + String.format("%08d", n), "secret2");
		// The second account follows this user, so the tab must show 0 follows and 1 fan; 0 is the
		// success code.
		assertEquals(0, new HttpAddAttention().addAttention(fan, me, 1));
		MyInfoActivity4 info = openMyInfo();
		assertEquals("ID  " + me, text(info, R.id.meid));
		assertEquals("关注   0", text(info, R.id.meguanzhu));
		assertEquals("粉丝   1", text(info, R.id.mefensi));

		assertEquals(me, click(info, R.id.meguanzhu, GuanZhuListActivity.class).getStringExtra("userid"));
		assertEquals(me, click(info, R.id.mefensi, FensiListActivity.class).getStringExtra("userid"));
		assertEquals(Integer.parseInt(me), click(info, R.id.metiezi_layout, MyPostActivity.class).getIntExtra("userid", 0));
		assertEquals(Integer.parseInt(me), click(info, R.id.mexiangce_layout, PhotoAlbumActivity.class).getIntExtra("userid", 0));
		Intent collections = click(info, R.id.meshoucang_layout, MyCollectionPostActivity.class);
		assertEquals(Integer.parseInt(me), collections.getIntExtra("userid", 0));
		// The collections entry opens MyCollectionPostActivity with isshouchang set to true.
		assertTrue(collections.getBooleanExtra("isshouchang", false));
		click(info, R.id.mebrowse_layout, MyReadPostActivity.class);
		String[] photo = click(info, R.id.metou, BigbitmapActivity.class).getStringArrayExtra("photo");
		// For a new account, the avatar opens BigbitmapActivity with a photo array whose first
		// entry is the default avatar URL.
		assertTrue(photo[0].endsWith("/hxApi/img/avatar.png"));
	}

	@Test
	public void editProfileSavesEveryFieldAndTheTabReloads() throws Exception {
		MyInfoActivity4 info = openMyInfo();
		Intent edit = click(info, R.id.my_info_shezhi, SetInfoActivity.class);
		SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class, edit).setup().get();
		// The editor starts with the name shown on the tab and 男 as the sex.
		assertEquals(text(info, R.id.mename), text(set, R.id.set_edittext2));
		assertEquals("男", text(set, R.id.set_edittext5));

		((EditText) set.findViewById(R.id.set_edittext2)).setText("阿新" + n);
		((EditText) set.findViewById(R.id.set_edittext4)).setText("在路上");
		set.findViewById(R.id.set_edittext5).performClick();
		// 城市: 滚轮选 广东 深圳 福田区
		set.findViewById(R.id.set_edittext6).performClick();
		// The city wheel is a PopupWindow on the application; province index 2 and city index 1
		// select 广东 深圳.
		View wheel = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) wheel.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) wheel.findViewById(R.id.id_city)).setCurrentItem(1);
		wheel.findViewById(R.id.showChoose).performClick();
		assertEquals("广东 深圳 福田区", text(set, R.id.set_edittext6));
		// 生日
		set.findViewById(R.id.set_edittext7).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based: 4 is May, so after the looper runs the listener the field reads
		// 1990-05-20.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1990-05-20", text(set, R.id.set_edittext7));
		// 头像: 拍照
		set.findViewById(R.id.set_avatar).performClick();
		PopupWindow chooser = shadowOf(app).getLatestPopupWindow();
		chooser.getContentView().findViewById(R.id.taking_pictures).performClick();
		// The camera is started for result with request code 2, and its EXTRA_OUTPUT file Uri is
		// where the picture is expected.
		ShadowActivity.IntentForResult camera = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(2, camera.requestCode);
		// No camera runs, so the test writes a JPEG at that output path itself and then delivers
		// RESULT_OK with no data. The activity has to read the file from the path it chose.
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(set).receiveResult(camera.intent, Activity.RESULT_OK, null);

		set.findViewById(R.id.set_baocun).performClick();
		// Waits for a dialog that has the tishiwenzi text view, so that an unrelated latest dialog
		// is not mistaken for the result prompt.
		TestServers.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tishiwenzi) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("保存成功", ((TextView) prompt.findViewById(R.id.tishiwenzi)).getText().toString());
		prompt.findViewById(R.id.tishiqueding).performClick();
		assertTrue(set.isFinishing());

		JSONObject saved = HttpGetUserInfo.getUsetInfo(me, "").getJSONObject("content");
		assertEquals("阿新" + n, saved.getString("alias"));
		assertEquals("在路上", saved.getString("singature"));
		assertEquals("2", saved.getString("sex"));
		assertEquals("广东 深圳 福田区", saved.getString("city"));
		assertEquals("1990-05-20", saved.getString("birthDay"));
		// After the camera upload, the avatar URL no longer ends with the default /avatar.png.
		assertFalse(saved.getString("avatar").endsWith("/avatar.png"));
		// "我的" 收到 100 后重新加载
		TestServers.await(() -> text(info, R.id.mename).equals("阿新" + n));
		assertEquals("个性签名：在路上", text(info, R.id.mejianjie));
	}

	@Test
	public void editProfileWantsAnAlias() throws Exception {
		MyInfoActivity4 info = openMyInfo();
		TestServers.api().stop(); // a refresh that fails keeps the loaded profile for 设置
		try {
			// onRefresh is called directly while the API is down, and the pull-to-refresh prompt
			// reports the failure.
			info.onRefresh();
			TestServers.await(() -> "尝试下拉刷新一下...".equals(TestServers.prompt()));
		} finally {
			// Restarted in finally so that a failed wait does not leave the server down for later
			// tests.
			TestServers.api().start();
		}
		SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class,
				click(info, R.id.my_info_shezhi, SetInfoActivity.class)).setup().get();
		((EditText) set.findViewById(R.id.set_edittext2)).setText(" ");
		// A single space counts as no alias, and the nickname prompt is read right after the
		// click, with no await.
		set.findViewById(R.id.set_baocun).performClick();
		assertEquals("请输入昵称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishiwenzi)).getText().toString());
	}

	@Test
	public void albumPublishesPicturesWithACaptionAndShowsThem() throws Exception {
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent(app, PhotoAlbumActivity.class).putExtra("userid", Integer.parseInt(me))).setup().get();
		assertEquals("我的游记", text(album, R.id.pullrefresh_listview_title_name));
		TestServers.await(() -> album.findViewById(R.id.t_PBar).getVisibility() == View.GONE);
		// An album with no entries finishes loading with the 什么都没有 toast.
		assertEquals("什么都没有", ShadowToast.getTextOfLatestToast());
		// The adapter row is built directly with null convertView and parent, and its first tile
		// opens the publish screen.
		RelativeLayout tile = (RelativeLayout) album.myAdapter.getView(0, null, null).findViewById(R.id.p1_img_layout);
		tile.getChildAt(0).performClick();
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(PublishPicturesAcitivity.class.getName(), next.getComponent().getClassName());

		PublishPicturesAcitivity publish = Robolectric.buildActivity(PublishPicturesAcitivity.class, next).setup().get();
		// 没有图片不能发布
		publish.findViewById(R.id.pup_fasong).performClick();
		// Sending with no picture is refused with a prompt.
		assertEquals("至少上传一张图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishiwenzi)).getText().toString());
		// 拍照后取消: 相机文件夹里同名的旧照片不加入
		RelativeLayout pictures = (RelativeLayout) publish.findViewById(R.id.add_img_layout);
		pictures.getChildAt(0).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.taking_pictures).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		// A JPEG is written at the camera's output path and the result is then cancelled; that
		// file must not be added to the pictures.
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// 加号 → 从相册选择
		pictures.getChildAt(0).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(publish).getNextStartedActivityForResult();
		// The gallery uses request code 1, as on the post screen.
		assertEquals(1, gallery.requestCode);
		File picked = new File(app.getCacheDir(), "picked" + n + ".jpg");
		jpeg(picked);
		shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// bitmapUrl is private, so it is read by reflection. The wait needs both the new tile and
		// a non-empty path list before sending.
		java.lang.reflect.Field paths = PublishPicturesAcitivity.class.getDeclaredField("bitmapUrl");
		paths.setAccessible(true);
		// pictures holds one child more than picked images, so 2 children means one picture was
		// added.
		TestServers.await(() -> pictures.getChildCount() == 2 && !((java.util.List<?>) get(paths, publish)).isEmpty());
		((EditText) publish.findViewById(R.id.pup_content)).setText("洱海边" + n);
		publish.findViewById(R.id.pup_fasong).performClick();
		TestServers.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tishiwenzi) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("上传成功", ((TextView) prompt.findViewById(R.id.tishiwenzi)).getText().toString());
		prompt.findViewById(R.id.tishiqueding).performClick();
		assertTrue(publish.isFinishing());

		JSONObject saved = new HttpPhotoAlbum().getPhotoAlbum(Integer.parseInt(me), 0, 0, 5).get(0);
		assertEquals("洱海边" + n, saved.getString("content"));
		assertEquals(1, saved.getString("pictures").split(";").length);
		// 相册收到消息后重新加载
		TestServers.await(() -> album.myAdapter.getCount() == 2);
		View row = album.myAdapter.getView(1, null, null);
		assertEquals("洱海边" + n, ((TextView) row.findViewById(R.id.p1_content)).getText().toString());
		assertEquals("共1张", ((TextView) row.findViewById(R.id.p1_num)).getText().toString());

		// 别人看这个相册: 只有这一条, 不提示什么都没有
		TestServers.loginAs(app, TestServers.register("134" + String.format("%08d", n), "secret2"), "secret2");
		// Toasts are counted before opening, so an unchanged count shows that no 什么都没有 toast
		// appeared for a non-empty album.
		int toasts = ShadowToast.shownToastCount();
		PhotoAlbumActivity theirs = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent(app, PhotoAlbumActivity.class).putExtra("userid", Integer.parseInt(me))).setup().get();
		TestServers.await(() -> theirs.findViewById(R.id.t_PBar).getVisibility() == View.GONE);
		assertEquals(1, theirs.myAdapter.getCount());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/**
	 * Wraps IllegalAccessException in a RuntimeException so that the read can run inside the await
	 * lambda.
	 */
	private static Object get(java.lang.reflect.Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
