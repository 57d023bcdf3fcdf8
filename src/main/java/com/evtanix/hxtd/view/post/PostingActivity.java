/*
 * Screen for publishing a trip post: it collects the form fields, lets the user pick a start date
 * and attach up to nine compressed photos, and shows the location reported by GetLocation. The
 * location client runs from onCreate until onDestroy. Photos chosen through the SetHead popup come
 * back in onActivityResult, where each is shrunk, written to external storage and its file path
 * queued in bitmapUrl. Sending checks the required fields, calls HttpPosting on a worker thread
 * and reports the result on the UI thread through basehandler.
 */
package com.evtanix.hxtd.view.post;

import java.util.ArrayList;
import java.util.Calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.baidusdk.GetLocation;
import com.evtanix.hxtd.http.HttpPosting;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.view.SetHead;

/**
 * 发布拼游: 出发地, 目的地, 出发日期, 天数, 预算, 时间可调, 内容, 最多九张图片, 地理位置
 */
public class PostingActivity extends BaseActivity {

	private EditText posting_from, posting_to, posting_days, posting_budget, posting_content;
	private TextView posting_date, posting_location, posting_fanhui, posting_fasong;
	private CheckBox posting_variabled;
	private LinearLayout posting_images;
	private ImageView posting_add_image;
	/**
	 * File paths of the compressed images to upload, in the order added; its size is what caps
	 * attachments at nine.
	 */
	private ArrayList<String> bitmapUrl = new ArrayList<String>();
	private GetLocation getLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.posting_activity);
		initView();
		getLocation = new GetLocation(this);
		getLocation.setMyLocationListener(new GetLocation.MyLocationListener() {
			@Override
			public void setTextString(String localString) {
				// An empty lookup result shows a failure text instead of a blank field; posting
				// later sends whatever this view shows as the location.
				posting_location.setText("".equals(localString) ? "获取失败" : localString);
			}
		});
		getLocation.getLocationClient().start();
	}

	@Override
	public void onDestroy() {
		// Pairs with the start call in onCreate, before the activity is torn down.
		getLocation.getLocationClient().stop();
		super.onDestroy();
	}

	@Override
	public void initView() {
		posting_from = (EditText) findViewById(R.id.posting_from);
		posting_to = (EditText) findViewById(R.id.posting_to);
		posting_date = (TextView) findViewById(R.id.posting_date);
		posting_days = (EditText) findViewById(R.id.posting_days);
		posting_budget = (EditText) findViewById(R.id.posting_budget);
		posting_variabled = (CheckBox) findViewById(R.id.posting_variabled);
		posting_content = (EditText) findViewById(R.id.posting_content);
		posting_images = (LinearLayout) findViewById(R.id.posting_images);
		posting_add_image = (ImageView) findViewById(R.id.posting_add_image);
		posting_location = (TextView) findViewById(R.id.posting_location);
		posting_fanhui = (TextView) findViewById(R.id.posting_fanhui);
		posting_fasong = (TextView) findViewById(R.id.posting_fasong);
		// The activity itself is the listener for these four views; widgetClick tells them apart
		// by reference.
		posting_date.setOnClickListener(this);
		posting_add_image.setOnClickListener(this);
		posting_fanhui.setOnClickListener(this);
		posting_fasong.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		if (v == posting_fanhui) {
			finish();
		} else if (v == posting_fasong) {
			posting();
		} else if (v == posting_date) {
			// The dialog opens on today's date.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months are zero-based, hence month + 1; e.g. month 0 and day 5
					// are written as -01-05 after the year.
					posting_date.setText(String.format("%d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else if (v == posting_add_image) {
			// Checked before the picker opens, so the count can reach nine but not ten: with nine
			// paths queued only the prompt shows.
			if (bitmapUrl.size() >= 9) {
				showPrompt("最多上传九张图片", true);
			} else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				PopupWindow popupWindow = new PopupWindow(this);
				popupWindow.setContentView(new SetHead(this, popupWindow));
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			} else {
				showPrompt("SD卡不可用,上传图片和浏览图片等部分功能不能正常使用", true);
			}
		}
	}

	/** 必填: 出发地, 目的地, 出发日期, 天数, 内容 */
	private void posting() {
		final String from = posting_from.getText().toString().trim();
		final String to = posting_to.getText().toString().trim();
		final String date = posting_date.getText().toString().trim();
		final String days = posting_days.getText().toString().trim();
		final String content = posting_content.getText().toString().trim();
		// Trimmed values are tested, so whitespace-only input counts as empty; budget is optional
		// and is read only after this check.
		if ("".equals(from) || "".equals(to) || "".equals(date) || "".equals(days) || "".equals(content)) {
			showPrompt("请填写出发地、目的地、出发日期、天数和内容", true);
			return;
		}
		final String budget = posting_budget.getText().toString().trim();
		final String location = posting_location.getText().toString();
		// The server gets the checkbox as 1 when checked and 0 otherwise.
		final int variabled = posting_variabled.isChecked() ? 1 : 0;
		final String userId = getLoginConfig().getHxidString();
		showProgressDialog();
		// The request runs off the UI thread; its result is handed back through basehandler so
		// dialogs are shown on the thread that owns the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// bitmapUrl is read on the worker thread as it stands at send time; a code of 0
				// means success, and any other value is shown as failure.
				final int code = new HttpPosting().posting(bitmapUrl, to, from, date, days, budget, content, userId, "",
						location, variabled);
				basehandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (code == 0) {
							// The success prompt closes the screen only when its button is tapped,
							// so the confirmation is seen first.
							MyPromptDialog dialog = showPrompt("发布成功", false);
							dialog.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
								@Override
								public void onClickBt() {
									finish();
								}
							});
						} else {
							showPrompt("发布失败", true);
						}
					}
				});
			}
		}).start();
	}

	/** 相册 (1) 或拍照 (2) 返回: 压缩后缓存, 显示缩略图 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// getPicturePath turns the album or camera result into a file path, or null when there is
		// no picture, in which case nothing is added.
		String path = SetHead.getPicturePath(this, requestCode, resultCode, data);
		if (path != null) {
			// The same thumbnail is compressed for upload and shown on screen; the file name
			// carries the current time in milliseconds so each attachment gets its own file.
			Bitmap bitmap = BitmapTools.getthumbnailBitmap(path, 240, 320);
			Uri uri = BitmapTools.writeBitmapSd(BitmapTools.compressBitmapbyte(bitmap, 200), "uploadbitmap",
					"posting" + System.currentTimeMillis());
			// Entry i of bitmapUrl matches the i-th thumbnail added to posting_images.
			bitmapUrl.add(uri.getPath());
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Inserting at childCount - 1 places each thumbnail just before the layout's last
			// child; e.g. with one child the first photo goes to index 0, the second to index 1.
			posting_images.addView(imageView, posting_images.getChildCount() - 1,
					new LinearLayout.LayoutParams(dip2px(60), dip2px(60)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
