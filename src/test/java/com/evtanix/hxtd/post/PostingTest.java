/*
 * Drives the trip-post screen end to end under Robolectric against the test servers. Each test
 * registers a new user, logs in, opens PostingActivity by clicking the home screen's post button,
 * fills the form and presses send. The first test adds one gallery picture and one camera picture.
 * It then reopens the home feed and checks the newest post's fields, its picture URLs, its details
 * text and the rendered row. The second test checks that a form without date and content is
 * refused with a prompt while the screen stays open.
 */
package com.evtanix.hxtd.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpPostDetails;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.CacheFile;
import com.evtanix.hxtd.view.SetHead;
import com.evtanix.hxtd.view.post.HomeViewActivity1;
import com.evtanix.hxtd.view.post.PostingActivity;

/** Publishing a trip post (PostingActivity, 0401) with a camera picture; it then heads the home feed. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

	private Application app;
	private String me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Makes Environment.getExternalStorageState() return MEDIA_MOUNTED while the pictures are
		// saved.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Account numbers are "137" plus the last eight digits of System.nanoTime(), zero-padded
		// by %08d, so a remainder of 42 gives 13700000042 and each run gets a new account.
		// register returns the user id that is later compared with the post's getUserId().
		me = TestServers.register("137" + String.format("%08d", System.nanoTime() % 100000000L), "secret1");
		TestServers.loginAs(app, me, "secret1");
	}

	/**
	 * Writes a real, decodable 400×300 JPEG of one solid colour at quality 90. The
	 * try-with-resources closes the stream, so the file is complete before the activity reads it.
	 */
	static void jpeg(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Goes through the home screen rather than starting PostingActivity directly, so the test also
	 * checks that the post button targets it. The activity is built from that same intent and
	 * keeps whatever extras the home screen put in.
	 */
	private PostingActivity openPosting() {
		HomeViewActivity1 home = Robolectric.buildActivity(HomeViewActivity1.class).setup().get();
		home.findViewById(R.id.homeview_post_bt).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PostingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
	}

	@Test
	public void aPostWithACameraPictureShowsInTheFeed() throws Exception {
		PostingActivity posting = openPosting();
		((EditText) posting.findViewById(R.id.posting_from)).setText("成都");
		((EditText) posting.findViewById(R.id.posting_to)).setText("拉萨");
		posting.findViewById(R.id.posting_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 4 is May, which is why the field reads
		// 2027-05-01 below.
		picker.updateDate(2027, 4, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so that the date listener's update reaches the view before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-05-01", ((TextView) posting.findViewById(R.id.posting_date)).getText().toString());
		((EditText) posting.findViewById(R.id.posting_days)).setText("7");
		((EditText) posting.findViewById(R.id.posting_budget)).setText("5000元");
		((EditText) posting.findViewById(R.id.posting_content)).setText("川藏线自驾，求两位旅伴！");

		// a picture from the gallery through the picture menu, and one from the camera
		posting.findViewById(R.id.posting_add_image).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.choose_photo).performClick();
		// The gallery chooser is started for result with request code 1, and its result is then
		// delivered with a file Uri as data.
		ShadowActivity.IntentForResult gallery = shadowOf(posting).getNextStartedActivityForResult();
		assertEquals(1, gallery.requestCode);
		File picked = new File(app.getCacheDir(), "picked.jpg");
		jpeg(picked, Color.BLUE);
		shadowOf(posting).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The camera result (request code 2) arrives with null data, so the activity must find the
		// picture by path. This writes a red JPEG into the BitmapCamera cache folder under the
		// name SetHead.bimapid - 1, for example 6.jpg when bimapid is 7.
		jpeg(new File(CacheFile.CreateCacheFile("BitmapCamera"), (SetHead.bimapid - 1) + ".jpg"), Color.RED);
		shadowOf(posting).callOnActivityResult(2, Activity.RESULT_CANCELED, null); // an older file is not taken
		// The images row holds one view more than there are pictures: 2 children after the gallery
		// pick and 3 after the camera, while the post carries 2 pictures.
		assertEquals(2, ((LinearLayout) posting.findViewById(R.id.posting_images)).getChildCount());
		shadowOf(posting).callOnActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(3, ((LinearLayout) posting.findViewById(R.id.posting_images)).getChildCount());

		posting.findViewById(R.id.posting_fasong).performClick();
		// The feed is opened only after the success prompt, so the post already exists on the
		// server.
		TestServers.await(() -> "发布成功".equals(TestServers.prompt()));

		HomeViewActivity1 home = Robolectric.buildActivity(HomeViewActivity1.class).setup().get();
		XListView list = (XListView) home.findViewById(R.id.homeListView);
		// Index 1, not 0, is read as the newest post, so the count must exceed 2 before getItem(1)
		// is used.
		TestServers.await(() -> list.getAdapter().getCount() > 2);
		PostsData first = (PostsData) list.getAdapter().getItem(1);
		assertEquals(Integer.parseInt(me), first.getUserId());
		assertEquals("成都", first.getFrom());
		assertEquals("2027-05-01", first.getStartDate());
		// The end date counts the start day as day one: 2027-05-01 with 7 days gives 2027-05-07.
		assertEquals("2027-05-07", first.getEndDate());
		assertEquals("5000元", first.getBudget());
		// Picture URLs are joined with ';', one per picture.
		String[] pictures = first.getPictures().split(";");
		assertEquals(2, pictures.length);
		assertTrue(pictures[0].startsWith("http://127.0.0.1:8989/hxApi/img/"));
		// The body text is checked through the post details request rather than on the feed item.
		assertEquals("川藏线自驾，求两位旅伴！", new HttpPostDetails().getPostDetails(first.getPtId(), me).getContent());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("成都-拉萨", ((TextView) row.findViewById(R.id.trip_text)).getText().toString());
		RelativeLayout grid = (RelativeLayout) row.findViewById(R.id.gridview_layout);
		assertEquals(2, grid.getChildCount());
		ImageView thumb = (ImageView) grid.getChildAt(0);
		// The thumbnail's drawable is filled in after the row is built, so it is awaited rather
		// than asserted.
		TestServers.await(() -> thumb.getDrawable() != null);
	}

	@Test
	public void aPostWithoutContentIsNotSent() throws Exception {
		PostingActivity posting = openPosting();
		((EditText) posting.findViewById(R.id.posting_from)).setText("成都");
		((EditText) posting.findViewById(R.id.posting_to)).setText("拉萨");
		((EditText) posting.findViewById(R.id.posting_days)).setText("7");
		// No date and no content were entered. The prompt is read right after the click with no
		// await, and the screen must stay open.
		posting.findViewById(R.id.posting_fasong).performClick();
		assertEquals("请填写出发地、目的地、出发日期、天数和内容", TestServers.prompt());
		assertTrue(!posting.isFinishing());
	}
}
