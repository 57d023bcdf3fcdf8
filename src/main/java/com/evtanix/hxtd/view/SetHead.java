/*
 * Builds the content of a picture-source popup: a full-size dimmed layer that dismisses the
 * PopupWindow when tapped, with a centred menu offering camera capture or gallery pick. Each
 * choice starts an activity for result on the host Activity, using request code 2 for the camera
 * and 1 for the gallery, and then dismisses the popup. getPicturePath turns the arguments of the
 * matching onActivityResult call back into a file path. For the camera it rebuilds the file name
 * from the static counter bimapid, so the counter must not change between launching the camera and
 * reading the result.
 */
package com.evtanix.hxtd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.CacheFile;

import java.io.File;

@SuppressLint("ResourceAsColor")
public class SetHead extends RelativeLayout {

	public View choosePictureMenuView;
	public RelativeLayout TakingPictures, ChoosePhoto;
	public Activity activity;
	/**
	 * Static counter that names camera output files in the BitmapCamera cache folder. The camera
	 * click uses the current value and then increments it, so the latest capture is always bimapid
	 * - 1. Being static, it is shared by every SetHead and starts again at 0 in a new process.
	 */
	public static int bimapid = 0;
	public PopupWindow popupWindow;

	@SuppressWarnings("deprecation")
	public SetHead(Activity activity, final PopupWindow popupWindow) {
		super(activity);

		this.activity = activity;
		this.popupWindow = popupWindow;
		// Semi-transparent black with alpha 0xb0, set as the popup background below.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(params);
		this.addView(relativeLayout);
		// The outer layer fills the parent, so a tap anywhere outside the menu dismisses the
		// popup.
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		choosePictureMenuView = inflater.inflate(R.layout.choose_picture_menu,
				null);
		choosePictureMenuView.setLayoutParams(params1);
		popupWindow.setContentView(choosePictureMenuView);
		relativeLayout.addView(choosePictureMenuView);

		TakingPictures = (RelativeLayout) choosePictureMenuView
				.findViewById(R.id.taking_pictures);
		ChoosePhoto = (RelativeLayout) choosePictureMenuView
				.findViewById(R.id.choose_photo);
		TakingPictures.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Camera output goes into the BitmapCamera cache folder, and getPicturePath builds
				// the same folder to find the file again.
				File cameraDir = CacheFile.CreateCacheFile("BitmapCamera");
				// 指定输出路径
				String nameString = bimapid + ".jpg";
				// Incremented after the name is built. For example, with bimapid 3 this capture
				// writes 3.jpg and leaves bimapid at 4, from which getPicturePath computes 4 - 1 =
				// 3.
				bimapid++;
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(cameraDir, nameString)));
				// Request code 2 marks a camera result for getPicturePath.
				SetHead.this.activity.startActivityForResult(intent, 2);
				popupWindow.dismiss();
			}
		});
		ChoosePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、
				// image/png等的类型"
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 marks a gallery result, and the chosen image comes back as the
				// data URI of the result Intent.
				SetHead.this.activity.startActivityForResult(intent, 1);
				popupWindow.dismiss();
			}
		});
	}

	/** 相册 (1) 或拍照 (2) 返回的图片文件路径, 没有图片时为 null */
	public static String getPicturePath(Activity activity, int requestCode, int resultCode, Intent data) {
		String path = null;
		// Gallery results are accepted whenever the Intent carries a data URI; resultCode is not
		// checked on this branch.
		if (requestCode == 1 && data != null && data.getData() != null) {
			path = BitmapTools.getBitmapUrl(activity, data.getData());
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// The camera was told where to write, so the path is rebuilt from the folder and the
			// last name handed out instead of being read from the result Intent.
			path = new File(CacheFile.CreateCacheFile("BitmapCamera"), (bimapid - 1) + ".jpg").getPath();
		}
		// A path is returned only if the file exists, so a failed capture or an unresolved URI
		// yields null.
		return path != null && new File(path).exists() ? path : null;
	}
}
