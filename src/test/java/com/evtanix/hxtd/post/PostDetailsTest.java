/*
 * Tests the post details screen against the test servers, using two accounts: an author whose post
 * carries two pictures, and the logged-in user who views it. Before each test, two solid-colour
 * JPEGs are written to the cache directory, the author publishes them, and ptId is read back as
 * the author's newest post. details() opens PostDetailsActivity for ptId and waits for the first
 * load. Because rows hides the header and footer, row 0 is the post body, row 1 the want-to-go
 * line, and rows from 2 on are comments. Prompts are read through TestServers.prompt() and toasts
 * through ShadowToast.
 */
package com.evtanix.hxtd.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.TestServers;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.http.HttpGetPostData;
import com.evtanix.hxtd.http.HttpPosting;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.sinasdk.SinaShareCallbackActivity;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.post.CommentsActivity;
import com.evtanix.hxtd.view.post.HomeViewActivity1;
import com.evtanix.hxtd.view.post.MyReadPostActivity;
import com.evtanix.hxtd.view.post.PostDetailsActivity;
import com.evtanix.hxtd.view.post.WantGOListActivity;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;

/**
 * Post details (0402) with its pictures, comments and replies, want to go, the more menu, recently viewed.
 * The WeChat SDK's classes carry no stack map frames (preverified for Android only), so Robolectric
 * rewrites them as it loads them, which lets the JVM verify them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class PostDetailsTest {

	private Application app;
	private String me, author;
	private int ptId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// One suffix is used for both accounts, so the two numbers differ only in their prefix.
		long n = System.nanoTime() % 100000000L;
		author = TestServers.register("135" + String.format("%08d", n), "secret2");
		me = TestServers.register("134" + String.format("%08d", n), "secret1");
		TestServers.loginAs(app, me, "secret1");
		ArrayList<String> pictures = new ArrayList<String>();
		for (int color : new int[] { Color.RED, Color.GREEN }) {
			// Each file is named after its colour int, for example -65536.jpg for Color.RED.
			File f = new File(app.getCacheDir(), color + ".jpg");
			PostingTest.jpeg(f, color);
			pictures.add(f.getPath());
		}
		assertEquals(0, new HttpPosting().posting(pictures, "稻城亚丁", "成都", "2027-09-01", "5", "3000", "看雪山，拍星空", author, "", "", 1));
		HttpGetPostData data = new HttpGetPostData();
		// Asking for one of the author's posts returns the newest, which is the one just
		// published.
		ptId = data.getListPostData2(Urldata.user_post, data.RequestUserRelatedPostJSONObject(Integer.parseInt(author), 0, 0, 1))
				.get(0).getPtId();
	}

	/**
	 * Returns the controller rather than the activity, so a test can later deliver intents with
	 * newIntent. The wait needs postsDatas set and at least the body and want-to-go rows.
	 */
	private ActivityController<PostDetailsActivity> details() throws Exception {
		ActivityController<PostDetailsActivity> c = Robolectric.buildActivity(PostDetailsActivity.class,
				new Intent(app, PostDetailsActivity.class).putExtra("ptid", ptId)).setup();
		TestServers.await(() -> c.get().postsDatas != null && rows(c.get()).getCount() >= 2);
		return c;
	}

	private static ListAdapter rows(PostDetailsActivity d) {
		return HomeFeedTest.rows((XListView) d.findViewById(R.id.postdetailsListView));
	}

	private static View row(PostDetailsActivity d, int i) {
		return rows(d).getView(i, null, null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Opens CommentsActivity from the given intent, types the text, sends it, and waits until the
	 * screen finishes, which the tests treat as the comment being accepted.
	 */
	private void comment(Intent intent, String text) throws Exception {
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		((EditText) comments.findViewById(R.id.comments_edittext)).setText(text);
		comments.findViewById(R.id.comments_fatie_bt).performClick();
		TestServers.await(() -> comments.isFinishing());
	}

	@Test
	public void detailsShowThePostItsPicturesAndTheViewer() throws Exception {
		HomeViewActivity1 home = Robolectric.buildActivity(HomeViewActivity1.class).setup().get();
		XListView feed = (XListView) home.findViewById(R.id.homeListView);
		// Waits until the feed's top row is this post, not just any post.
		TestServers.await(() -> HomeFeedTest.rows(feed).getCount() > 0 && HomeFeedTest.row(feed, 0).getPtId() == ptId);
		// Tapping the row records a start of the details screen carrying the post's ptid.
		HomeFeedTest.rows(feed).getView(0, null, feed).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ptId, open.getIntExtra("ptid", 0));

		PostDetailsActivity d = details().get();
		View body = row(d, 0);
		assertEquals("成都-稻城亚丁", text(body, R.id.trip_text));
		// Five days from 2027-09-01, counting the start day, end on 2027-09-05.
		assertEquals("2027-09-01 至 2027-09-05  (时间可调)", text(body, R.id.trip_date_text));
		assertEquals("看雪山，拍星空", text(body, R.id.pd_content));
		assertEquals("3000", text(body, R.id.yusuan_text));
		// A long press opens a popup; clicking the popup's content copies the text to the
		// clipboard.
		body.findViewById(R.id.pd_content).performLongClick();
		shadowOf(app).getLatestPopupWindow().getContentView().performClick();
		assertEquals("看雪山，拍星空", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		GridView grid = (GridView) body.findViewById(R.id.zhaopian_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent big = shadowOf(d).getNextStartedActivity();
		assertEquals(BigbitmapActivity.class.getName(), big.getComponent().getClassName());
		// The photo array is the pictures string split on semicolons, so entry 1 matches the
		// second picture.
		assertEquals(d.postsDatas.getPictures().split(";")[1], big.getStringArrayExtra("photo")[1]);

		BigbitmapActivity viewer = Robolectric.buildActivity(BigbitmapActivity.class, big).setup().get();
		// The second of two pictures is shown as 2/2.
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.big_index));
		ImageView image = (ImageView) viewer.findViewById(R.id.big_image);
		// The image loads asynchronously, so the test waits for a drawable.
		TestServers.await(() -> image.getDrawable() != null);

		// the view was recorded: 最近浏览 lists the post
		MyReadPostActivity read = Robolectric.buildActivity(MyReadPostActivity.class).setup().get();
		XListView readList = (XListView) read.findViewById(R.id.tieziListView);
		TestServers.await(() -> HomeFeedTest.rows(readList).getCount() > 0);
		assertEquals(ptId, HomeFeedTest.row(readList, 0).getPtId());
	}

	@Test
	public void commentsAndRepliesShowOnTheDetails() throws Exception {
		PostDetailsActivity d = details().get();
		d.findViewById(R.id.post_de_comments_bt).performClick();
		comment(shadowOf(d).getNextStartedActivity(), "我也想去，带上我吧");
		// Three rows: the body, the want-to-go line and the one comment.
		TestServers.await(() -> rows(d).getCount() == 3);
		View first = row(d, 2);
		assertEquals("我也想去，带上我吧", text(first, R.id.pl_content));
		assertEquals("1", d.commentsnum.getText().toString());

		// Tapping a comment opens CommentsActivity again, this time as a reply to that comment.
		first.performClick();
		Intent reply = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), reply.getComponent().getClassName());
		String alias = text(first, R.id.pl_username);
		comment(reply, "好的，一起");
		TestServers.await(() -> rows(d).getCount() == 4);
		// The reply takes row 2, ahead of the first comment, and names the commented user as
		// @alias; the comment count includes replies.
		assertEquals("@" + alias + ": 好的，一起", text(row(d, 2), R.id.pl_content));
		assertEquals("2", d.commentsnum.getText().toString());
	}

	@Test
	public void anEmptyCommentIsNotSentAndOneAfterARefusedOneIsPlain() throws Exception {
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
				new Intent(app, CommentsActivity.class).putExtra("ptId", ptId).putExtra("commentsId", "")).setup().get();
		// Sending with an empty field only prompts and keeps the screen open.
		comments.findViewById(R.id.comments_fatie_bt).performClick();
		TestServers.await(() -> "请输入评论内容".equals(TestServers.prompt()));
		assertTrue(!comments.isFinishing());

		EditText text = (EditText) comments.findViewById(R.id.comments_edittext);
		// A text of a single emoji is expected to be refused with 评论失败. The screen stays open, and
		// the next attempt goes through unchanged.
		text.setText("😀");
		comments.findViewById(R.id.comments_fatie_bt).performClick();
		TestServers.await(() -> "评论失败".equals(TestServers.prompt()));
		text.setText("再试一次：阳朔见");
		comments.findViewById(R.id.comments_fatie_bt).performClick();
		TestServers.await(() -> comments.isFinishing());
		// Opened after the comment, so its first load already shows it in row 2.
		PostDetailsActivity d = details().get();
		TestServers.await(() -> rows(d).getCount() == 3);
		assertEquals("再试一次：阳朔见", text(row(d, 2), R.id.pl_content));
	}

	@Test
	public void wantToGoOnceAndTheWantGoList() throws Exception {
		PostDetailsActivity d = details().get();
		d.findViewById(R.id.post_de_want_go_bt).performClick();
		TestServers.await(() -> "想去+1".equals(TestServers.prompt()));
		assertEquals("1", d.wantgonum.getText().toString());
		TestServers.await(() -> text(row(d, 1), R.id.pd_wantgo).endsWith("等想去"));
		// Row 1 shows the alias followed by two spaces and 等想去; removing that suffix leaves the
		// alias.
		String alias = text(row(d, 1), R.id.pd_wantgo).replace("  等想去", "");

		// A second tap must only prompt, because each user can want to go once.
		d.findViewById(R.id.post_de_want_go_bt).performClick();
		TestServers.await(() -> "只能想去一次哦".equals(TestServers.prompt()));

		// Tapping the want-to-go row opens WantGOListActivity. Its one entry opens the profile of
		// the user who tapped, me.
		row(d, 1).performClick();
		WantGOListActivity list = Robolectric.buildActivity(WantGOListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		XListView people = (XListView) list.findViewById(R.id.tieziListView);
		TestServers.await(() -> HomeFeedTest.rows(people).getCount() == 1);
		View person = HomeFeedTest.rows(people).getView(0, null, people);
		assertEquals(alias, text(person, R.id.wgli_name));
		person.performClick();
		Intent profile = shadowOf(list).getNextStartedActivity();
		assertEquals(FriendsDetailsActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(Integer.parseInt(me), profile.getIntExtra("userId", 0));
	}

	@Test
	public void moreMenuCollectsAndShares() throws Exception {
		// The controller is kept so that a started activity can be handed back to the details
		// screen as a new intent.
		ActivityController<PostDetailsActivity> c = details();
		PostDetailsActivity d = c.get();
		d.findViewById(R.id.post_de_more_bt).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();

		// pm_layout1 collects the post: the first tap succeeds, and the second reports the post as
		// already collected.
		menu.findViewById(R.id.pm_layout1).performClick();
		TestServers.await(() -> "收藏成功".equals(TestServers.prompt()));
		menu.findViewById(R.id.pm_layout1).performClick();
		TestServers.await(() -> "已经收藏".equals(TestServers.prompt()));

		menu.findViewById(R.id.pm_layout3).performClick();
		TestServers.await(() -> "QQ空间分享成功".equals(ShadowToast.getTextOfLatestToast()));

		// Weibo: the stand-in answers by starting the screen again with the result
		menu.findViewById(R.id.pm_layout2).performClick();
		// Waits for the started activity, then redelivers that intent to the details screen, which
		// shows 分享成功.
		TestServers.await(() -> shadowOf(d).peekNextStartedActivity() != null);
		c.newIntent(shadowOf(d).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// WeChat: the real SDK finds no WeChat app here and sends nothing
		menu.findViewById(R.id.pm_layout4).performClick();
		// This option only has to leave the details screen open.
		assertTrue(!d.isFinishing());

		// SinaShareCallbackActivity starts an activity as it is created; handing that intent back
		// through newIntent yields the success toast.
		ActivityController<SinaShareCallbackActivity> sina = Robolectric.buildActivity(SinaShareCallbackActivity.class).setup();
		TestServers.await(() -> shadowOf(sina.get()).peekNextStartedActivity() != null);
		sina.newIntent(shadowOf(sina.get()).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		while (shadowOf(sina.get()).getNextStartedActivity() != null); // the WeChat one above
		sina.pause().stop().restart().start().resume(); // back from the Weibo client: no second share
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the pause, stop and restart round trip, the callback screen must start nothing
		// more.
		assertNull(shadowOf(sina.get()).getNextStartedActivity());
	}
}
