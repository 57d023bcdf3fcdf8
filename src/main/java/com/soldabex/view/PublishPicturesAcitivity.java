/*
 * Lets the user attach up to nine pictures in a three-column grid, add text and upload them. Each
 * picked or captured image is compressed on a worker thread and written to an upload folder, then
 * shown as a thumbnail on the UI thread. Its file path goes into bitmapUrl at the index equal to
 * the thumbnail's view id, and bitmapNum counts the filled slots. A separate add button is kept in
 * the slot after the last thumbnail while fewer than nine are shown. Sending posts all paths plus
 * a JSON body on a background thread and reports the result in a dialog posted back through
 * mHandler.
 */
package com.soldabex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.MyApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.view.SetHead;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.CacheFile;
import com.evtanix.hxtd.tools.EmojiFilter;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.testin.commplatform.TestinAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPicturesAcitivity extends Activity implements OnClickListener {
	private RelativeLayout pup_fanhui;
	private EditText pup_content;
	private RelativeLayout add_img_layout;
	/**
	 * bitmapNum is the count of filled grid slots, and so the slot the next thumbnail takes;
	 * bitmapid only grows and names the files written for upload.
	 */
	private int bitmapNum=0,bitmapid=0;
	private ImageView addImage;
	private RelativeLayout pup_fasong;
	private int userId;
	/**
	 * Side length of each square grid cell in pixels, set once in onCreate.
	 */
	private int bitmapWdith;
	private PopupWindow popupWindow;
	/**
	 * Thumbnail views in the order they were added; on a delete, the shifted views are taken out
	 * and appended again.
	 */
	private ArrayList<ImageView> imagelists=new ArrayList<ImageView>();
	/**
	 * Paths of the compressed upload files; index i belongs to the thumbnail whose view id is i.
	 */
	private  ArrayList<String> bitmapUrl=new ArrayList<String>();
	/**
	 * Created along with the activity on the main thread, so worker threads post all view and
	 * dialog work through it.
	 */
	public  Handler mHandler = new Handler();
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);	
		TestinAgent.postBaseData(this);
		setContentView(R.layout.publish_pictures);
		WindowManager wm = (WindowManager)getSystemService(
				Context.WINDOW_SERVICE);
		// Three cells fit in the width left after 50dp and two 10px gaps: at 1080px and density 3,
		// (1080 - 150 - 20) / 3 = 303px.
		bitmapWdith=(wm.getDefaultDisplay().getWidth()-dip2px(50)-20)/3;
		
		String fromUser=ActivitySupport.getactivitySupport(this).getLoginConfig().getHxidString();
		// The login id must be a decimal integer string, or parseInt throws NumberFormatException
		// from onCreate.
		userId=Integer.parseInt(fromUser);
		init();
	}
	
	@Override
	public void onPause() {
		TestinAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		super.onResume();
	}
	
	public void init(){
		pup_fanhui=(RelativeLayout) findViewById(R.id.pup_fanhui);
		pup_fasong=(RelativeLayout) findViewById(R.id.pup_fasong);
		pup_content=(EditText) findViewById(R.id.pup_content);
		add_img_layout=(RelativeLayout) findViewById(R.id.add_img_layout);
		pup_fanhui.setOnClickListener(this);
		pup_fasong.setOnClickListener(this);
		addImage=new ImageView(this);
		addImage.setBackgroundResource(R.drawable.add_image_icon);
		// The add button starts in slot 0, before any picture exists.
		addBitmapbt(addImage, 0);
	}
	public void onClick(View v) {
		if(v==pup_fanhui){
			finish();
		}else if(v==pup_fasong){
			// With nothing to upload, a non-cancelable prompt asks for at least one picture and
			// the server is not contacted.
			if(bitmapUrl.size()<=0){
				LayoutInflater inflater=getLayoutInflater();
				View dialogView=inflater.inflate(R.layout.tishi, null);
				final Dialog alertDialog=new Dialog(PublishPicturesAcitivity.this, R.style.MyDialog);
				alertDialog.setContentView(dialogView);
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				RelativeLayout tishiqueding=(RelativeLayout) dialogView.findViewById(R.id.tishiqueding);
				TextView tishiwenzi=(TextView) dialogView.findViewById(R.id.tishiwenzi);
				tishiwenzi.setText("至少上传一张图片");
				tishiqueding.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}else{
				final ProgressDialog pdialog=new ProgressDialog(this);
				pdialog.setTitle("请稍等");
				pdialog.setMessage("正在提交...");
				pdialog.show();	
				pdialog.setCancelable(false);
				pdialog.setCanceledOnTouchOutside(false);
				// The upload runs off the UI thread, and every dialog change afterwards is posted
				// to mHandler because views may only be touched on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {	
						Tools.getTools();
						// Sends every stored path together with the JSON from createJSONObject; a
						// return code of 0 counts as success, anything else as failure.
						int code= Tools.Posting("http://203.0.113.5:8989/hxApi/0301.json",bitmapUrl,createJSONObject(userId,pup_content.getText().toString()));
						if(code==0){
							mHandler.post(new Runnable() {
								public void run() {	
									pdialog.dismiss();
									LayoutInflater inflater=getLayoutInflater();
									View dialogView=inflater.inflate(R.layout.tishi, null);
									final Dialog alertDialog=new Dialog(PublishPicturesAcitivity.this, R.style.MyDialog);
									alertDialog.setContentView(dialogView);
									alertDialog.setCancelable(false);
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
									RelativeLayout tishiqueding=(RelativeLayout) dialogView.findViewById(R.id.tishiqueding);
									TextView tishiwenzi=(TextView) dialogView.findViewById(R.id.tishiwenzi);
									tishiwenzi.setText("上传成功");
									tishiqueding.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
											// Calling removeAll with the list itself empties it.
											bitmapUrl.removeAll(bitmapUrl);
											MyApplication mAPP=(MyApplication) getApplication();
											// Before closing, sends message 0 to the handler
											// registered under PhotoAlbumActivity in the
											// application's map.
											Handler ma=mAPP.Handlermap.get("PhotoAlbumActivity");
											ma.sendEmptyMessage(0);
											finish();
										}
									});
								}
							});						
						}else{
							mHandler.post(new Runnable() {
								public void run() {	
									pdialog.dismiss();
									LayoutInflater inflater=getLayoutInflater();
									View dialogView=inflater.inflate(R.layout.tishi, null);
									final Dialog alertDialog=new Dialog(PublishPicturesAcitivity.this, R.style.MyDialog);
									alertDialog.setContentView(dialogView);
									alertDialog.setCancelable(false);
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
									RelativeLayout tishiqueding=(RelativeLayout) dialogView.findViewById(R.id.tishiqueding);
									TextView tishiwenzi=(TextView) dialogView.findViewById(R.id.tishiwenzi);
									tishiwenzi.setText("上传失败");
									tishiqueding.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
										 
											// On failure the activity also closes, but the path
											// list and the written files are left as they are.
											finish();
										}
									});
								}
							});
						}
					}
				}).start();
			}
		}
	}
	
	public void addBitmap(final ImageView imageView,final int num){
		// Slots fill row by row: slot 4 is column 4 % 3 = 1 and row 4 / 3 = 1, so both margins are
		// bitmapWdith + 10.
		int left=(num%3)*(bitmapWdith+10);
		int top=(num/3)*(bitmapWdith+10);
		bitmapNum++;
		// The view id is both the thumbnail's slot and its index into bitmapUrl; the delete
		// handler below relies on that.
		imageView.setId(num);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(bitmapWdith,bitmapWdith);
		params.setMargins(left, top, 0, 0);
		imageView.setLayoutParams(params);
		add_img_layout.addView(imageView);
		imagelists.add(imageView);
		final ArrayList<ImageView> removedList= new ArrayList<ImageView>();
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				add_img_layout.removeView(imageView);
				imagelists.remove(imageView);
				// getId returns an int, so the remove below drops the entry by index; later paths
				// shift one place lower, matching the renumbering that follows.
				File file = new File(bitmapUrl.get(imageView.getId()));
				file.delete(); 
				bitmapUrl.remove(imageView.getId());
				// Collects every later thumbnail (id at or above this one's slot num) so it can be
				// re-added one slot earlier.
				for(ImageView image:imagelists){
					if(image.getId()>=num){
						System.out.println("删除的图片ID列表："+imageView.getId());
						removedList.add(image);
						add_img_layout.removeView(image);
					}
				}
				imagelists.removeAll(removedList);
				// one decrement for the deleted image, one for each image re-added below
				for(int i=0;i<=removedList.size();i++){
					bitmapNum--;
				}
				// Example: with thumbnails 0, 1 and 2 and thumbnail 1 deleted, bitmapNum drops
				// from 3 to 1, re-adding 2 at slot 1 brings it back to 2, and the add button lands
				// at slot 2.
				for(ImageView image : removedList){
					addBitmap(image, image.getId()-1);
				}
				// The add button follows the last remaining thumbnail, so after a delete from a
				// full grid of nine it reappears at slot 8.
				addBitmapbt(addImage,imagelists.size());
				add_img_layout.invalidate();
			}
		});
	}
	
	public void addBitmapbt(ImageView imageView,int num){
		int left=(num%3)*(bitmapWdith+10);
		int top=(num/3)*(bitmapWdith+10);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(bitmapWdith,bitmapWdith);
		params.setMargins(left, top, 0, 0);
		imageView.setLayoutParams(params);
		// Removing the button first lets it be moved, because addView throws for a view that
		// already has a parent.
		if(imageView!=null){
			add_img_layout.removeView(imageView);
		}
		add_img_layout.addView(imageView);
		final ArrayList<ImageView> removedList= new ArrayList<ImageView>();
		imageView.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// Picking or capturing needs mounted external storage; without it, the prompt
				// below is shown and the activity stays open.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					popupWindow=new PopupWindow(PublishPicturesAcitivity.this);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setWidth(LayoutParams.MATCH_PARENT);
					popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
					// Focusable and outside-touchable with a background set, so a tap outside the
					// menu closes it.
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setContentView(new SetHead(PublishPicturesAcitivity.this, popupWindow));
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else{
					PromptPopupWindow pop=new PromptPopupWindow(PublishPicturesAcitivity.this,"SD卡不可用,上传图片和浏览图片等部分功能不能正常使用",false);
					pop.showAtLocation(PublishPicturesAcitivity.this.getCurrentFocus(), Gravity.CENTER, 0, 0);
				}
				
			}
		});
	}
	
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 is a picked image whose Uri arrives in data; request code 2 reads the
		// camera file from the cache folder. resultCode is not read in either case.
		switch(requestCode){
			case 1:
				if(data == null){
					// With no data, the add button is put back at the next free slot.
					addBitmapbt(addImage,bitmapNum);
				}else{
					final Uri originalUri = data.getData();			
					// File names come from bitmapid, which only grows, so deleting an image does not
					// reuse its name; it is taken here on the UI thread so two quick picks differ.
					final String bitmapName=bitmapid+"";
					bitmapid++;
					new Thread(new Runnable() {	
						public void run() {
							final String picturePath = BitmapTools.getBitmapUrl(PublishPicturesAcitivity.this,originalUri);
							File temp=new File(picturePath);
							// This thread compresses first; the thumbnail and its path are then added
							// together on the UI thread, so a shown thumbnail always has its path.
							if (temp.exists()) {
								// Upload copy: a scaled bitmap is compressed to bytes and written
								// under uploadbitmap with the reserved name, and bitmapurl points
								// at that file.
								Bitmap bitmap=BitmapTools.getthumbnailBitmap(picturePath, 240,320,200);
								byte[] bitmapdata =BitmapTools.compressBitmapbyte(bitmap,200);
								final Uri bitmapurl=BitmapTools.writeBitmapSd(bitmapdata, "uploadbitmap", bitmapName);
								mHandler.post(new Runnable() {
									public void run() {
									ImageView imageView = new ImageView(PublishPicturesAcitivity.this);
									// The grid thumbnail is a second, smaller decode of the
									// original file, separate from the upload copy.
									Bitmap bitmap=BitmapTools.getthumbnailBitmap(picturePath, 120,120,20);
									imageView.setImageBitmap(bitmap);
									imageView.setScaleType(ScaleType.FIT_XY);
									bitmapUrl.add(bitmapurl.getPath());
									addBitmap(imageView, bitmapNum);
									// Once nine slots are filled, the add button is left where it
									// was rather than moved to a tenth slot.
									if(bitmapNum<9){
										addBitmapbt(addImage,bitmapNum);
									}
									}
								});
							}else{
								// When the source file is missing, only a toast is shown; no
								// thumbnail, path or slot is taken.
								mHandler.post(new Runnable() {									
									public void run() {
										Toast.makeText(PublishPicturesAcitivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				}
			break;
			case 2:
				File cacheDir = CacheFile.CreateCacheFile("BitmapCamera");
				// The capture file name is SetHead.bimapid minus one, computed before the string
				// join: with bimapid 5 the file read is 4.jpg.
				final String nameString = SetHead.bimapid-1 + ".jpg";
				File temp = new File(cacheDir, nameString);
				// If that file is absent, nothing is added and the add button is not placed again.
				if (temp.exists()) {
					final Uri originalUri = Uri.fromFile(temp);
					final String bitmapName=bitmapid+"";
					bitmapid++;
					new Thread(new Runnable() {	
						public void run() {							
							if(originalUri.getPath()!=null){	
								Bitmap bitmap=BitmapTools.getthumbnailBitmap(
										originalUri.getPath(), 240,320,200);
								byte[] bitmapdata =BitmapTools.compressBitmapbyte(bitmap,200);
								final Uri bitmapurl=BitmapTools.writeBitmapSd(bitmapdata, "uploadbitmap", bitmapName);
								mHandler.post(new Runnable() {	
								public void run() {
									ImageView imageView = new ImageView(PublishPicturesAcitivity.this);
									// Unlike case 1, the grid thumbnail here is decoded from the
									// compressed upload file just written.
									Bitmap bitmap=BitmapTools.getthumbnailBitmap(bitmapurl.getPath(), 120,120,20);
									imageView.setImageBitmap(bitmap);
									imageView.setScaleType(ScaleType.FIT_XY);
									bitmapUrl.add(bitmapurl.getPath());
									addBitmap(imageView, bitmapNum);
									if(bitmapNum<9){
										addBitmapbt(addImage,bitmapNum);
									}
								}
								});
							}
						}
					}).start();
				}
				
			break;
	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds {authcode, content: {userId, content}}, with the text passed through
	 * EmojiFilter.filterEmoji; on JSONException, the partly filled outer object is still returned.
	 */
	public  JSONObject createJSONObject(int userId,String content) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("userId",userId);
			jsonObject.put("content",EmojiFilter.filterEmoji(content));
			jsonObject1.put("authcode", "AUTHCODE_PLACEHOLDER");
			jsonObject1.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject1;
	}
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 50dp at
		// density 2.75 gives 137.5 + 0.5 = 138px.
		return (int) (dpValue * scale + 0.5f);
	}
	
}
