/*
 * Lets the user collect up to nine images from the gallery or camera, add text and publish them.
 * Each chosen image is compressed on a worker thread into an upload cache file. Then, on the main
 * thread, its path is appended to bitmapUrl and addBitmap places a tile in a three-column grid,
 * while addBitmapbt moves the add button to the next slot. Tapping a tile deletes it and its cache
 * file and shifts later tiles left. Publishing sends paths, user id and text from a worker thread
 * and, on success, signals the album screen through the application's handler map.
 */
package com.evtanix.hxtd.view.userinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.http.HttpPublishPictures;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.CacheFile;
import com.evtanix.hxtd.view.SetHead;

import java.io.File;
import java.util.ArrayList;

public class PublishPicturesAcitivity extends BaseActivity{
	
	private RelativeLayout pup_fanhui; 	//返回
	private RelativeLayout pup_fasong; 	//发送
	private EditText pup_content; //发送内容
	private RelativeLayout add_img_layout;//添加图片布局
	
	private ImageView addImage;
	/**
	 * Side of each square tile in pixels, computed in onCreate from the screen width.
	 */
	private int bitmapWdith; //图片宽度
	/**
	 * Number of image tiles placed; addBitmap increments it, and it also serves as the slot for
	 * the next tile and for the add button.
	 */
	private int bitmapNum=0; //已经添加图片个数
	
	/**
	 * Counter for cache file names, always read and incremented on the main thread, so each pick
	 * gets a distinct name.
	 */
	private int bitmapid = 0;
	
	private ArrayList<ImageView> imagelists = new ArrayList<ImageView>(); //已经添加的图片集合
	/**
	 * Deletion removes entries by a tile's view id, so the order of paths here must match the tile
	 * ids.
	 */
	private ArrayList<String> bitmapUrl = new ArrayList<String>(); //图片url
	
	private HttpPublishPictures httpPublishPictures;
	
	private int userId; //用户id
	
	//弹出窗口类
	private PopupWindow popupWindow;
	//主线程Handler
	public Handler mHandler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.publish_pictures_activity); //发布图片
		
		WindowManager wm = (WindowManager) this .getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay ().getWidth ();
		// Three tiles plus two 10 px gaps fill the width minus a 50 dp margin; at 1080 px and
		// density 3 that is (1080 - 150 - 20) / 3 = 303 px.
		bitmapWdith = (screenWidth-dip2px(50)-20)/3;
		
		//获取登录状态
		String userid = getLoginConfig().getHxidString();
		// parseInt throws NumberFormatException unless the stored id is a decimal integer string.
		userId = Integer.parseInt(userid);
		
		httpPublishPictures = new HttpPublishPictures();
		initView();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void initView() {
		pup_fanhui = (RelativeLayout) findViewById(R.id.pup_fanhui);
		pup_fasong = (RelativeLayout) findViewById(R.id.pup_fasong);
		pup_content = (EditText) findViewById(R.id.pup_content);
		add_img_layout = (RelativeLayout) findViewById(R.id.add_img_layout);

		pup_fanhui.setOnClickListener(this);
		pup_fasong.setOnClickListener(this);
		
		addImage = new ImageView(this);
		addImage.setBackgroundResource(R.drawable.add_image_icon);
		
		//添加上传图片按钮
		addBitmapbt(addImage,0);
	}

	@Override
	public void onClick(View v) {
		if( v == pup_fanhui){
			this.finish();
		}else if( v ==pup_fasong){
			//发布
			postbitmap();
		}
	}
	
	//提交到服务器
	public void postbitmap(){
		
		// At least one image is needed; with none, only a prompt is shown and nothing is sent.
		if(bitmapUrl.size()<=0){
			showPrompt("至少上传一张图片");
		}else{
			final ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setTitle("请稍等");
			pdialog.setMessage("正在提交...");
			pdialog.show();
			pdialog.setCancelable(false);
			pdialog.setCanceledOnTouchOutside(false);
			// The upload runs off the main thread; the results come back through mHandler, which
			// was created on the main thread along with the activity, so the dialogs are touched
			// only there.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final int code = httpPublishPictures.PublishPictures(bitmapUrl,userId,pup_content.getText().toString());
					// Only result code 0 counts as success; any other value shows the failure
					// prompt.
					if(code==0){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								MyPromptDialog myPromptDialog = showPrompt("上传成功", false);
								myPromptDialog.setMyPromptDialogListener(new MyPromptDialog.MyPromptDialogListener() {
									@Override
									public void onClickBt() {
										//上传成功发送消息回调
										bitmapUrl.removeAll(bitmapUrl);
										// Once the user confirms, message 0 goes to the handler
										// stored under "PhotoAlbumActivity" and this screen
										// closes, so that key must already be present in
										// Handlermap.
										HXApplication mAPP = (HXApplication) getApplication();
										mAPP.Handlermap.get("PhotoAlbumActivity").sendEmptyMessage(0);
										PublishPicturesAcitivity.this.finish();
									}
								});
							}
						});
							
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pdialog.dismiss();
								showPrompt("上传失败");
							}
						});
					}
				}
			}).start();
		}
	}
	
	//添加上传图片
	public void addBitmap(final ImageView imageView ,final int num){
		// Column num%3 and row num/3 with 10 px gaps; with 303 px tiles, num=4 sits at left 313,
		// top 313.
		int left = (num%3)*(bitmapWdith+10);
		int top = (num/3)*(bitmapWdith+10);
		bitmapNum++;
		// The view id stores the tile's slot, which is also its index in bitmapUrl.
		imageView.setId(num);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapWdith, bitmapWdith);
		params.setMargins(left, top, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		add_img_layout.addView(imageView);
		imagelists.add(imageView);
		// Holds the tiles after the deleted one; it is created per call, so each placement's
		// listener has its own list.
		final ArrayList<ImageView> imagelists1 = new ArrayList<ImageView>();
		
		//删除图片
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				add_img_layout.removeView(imageView);
				
				imagelists.remove(imageView);
				
				//删除SD卡图片作为缓存,把之前添加好的图片删除了
				File file = new File(bitmapUrl.get(imageView.getId()));
				// The cache file goes first, then remove(int) drops the path at this tile's index
				// by position, shifting later paths down one.
				file.delete();
				
				//把之前添加好的图片地址集合中对应的图片地址删除了
				bitmapUrl.remove(imageView.getId());
				
				// Tiles whose id is at or above the deleted slot are those after it; they are
				// detached here and placed again one slot lower below.
				for(ImageView image : imagelists ){
					if( image.getId() >= num ) {
						System.out.println("删除的图片ID列表：" + imageView.getId() );
						imagelists1.add(image);
						add_img_layout.removeView(image);
					}
				}
				
				//移除此 List 中 imagelists1 所包含的所有元素
				imagelists.removeAll(imagelists1);
				
				// The loop runs size()+1 times: once for the deleted tile and once for each
				// shifted tile, which addBitmap counts again. With tiles 0, 1 and 2, deleting 1
				// takes bitmapNum from 3 to 1; tile 2 then returns as id 1 and bitmapNum ends at
				// 2.
				for(int i=0 ;i<=imagelists1.size(); i++){
					bitmapNum--;
				}
				
				for(ImageView image : imagelists1 ){
					// Each shifted tile gets a new id and a new delete listener bound to its new
					// slot.
					addBitmap(image,image.getId()-1);
				}
				
				// The add button moves to the first free slot after the tiles that remain.
				addBitmapbt(addImage, imagelists.size());
				
				add_img_layout.invalidate();
			}
		});
	}
	
	//添加上传图片按钮
	public void addBitmapbt(final ImageView imageView , int num){
		
		// Same grid arithmetic as addBitmap, so the button lands in the slot right after the last
		// tile.
		int left = (num%3)*(bitmapWdith+10);
		int top = (num/3)*(bitmapWdith+10);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapWdith, bitmapWdith);
		params.setMargins(left, top, 0, 0);
		imageView.setLayoutParams(params);
		
		// The one button is reused for every placement, so it is detached before being added
		// again, because adding a view that still has a parent throws.
		if( imageView != null ){
			//移除 上传图片按钮
			add_img_layout.removeView(imageView);
		}
		//加入上传图片按钮
		add_img_layout.addView(imageView);
		
		//添加 上传图片按钮
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//SD卡是否存在
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					//SD卡可用
					popupWindow = new PopupWindow(PublishPicturesAcitivity.this);
					popupWindow.setContentView(new SetHead(PublishPicturesAcitivity.this,popupWindow));
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					
				}else{
					//SD卡不可用
					showPrompt("SD卡不可用,上传图片和浏览图片等部分功能不能正常使用");
				}
			}
		});
	}
	
	//从相册选择或拍照之后回调
	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 is handled as a gallery pick and 2 as a camera shot; any other code only
		// reaches the superclass.
		switch (requestCode) {

		// Gallery result. The path is resolved and files are read on a worker thread. Views are
		// created, and the upload path is stored with its tile, only in posted runnables on the
		// main thread, so a tile's id is always the index of its path.
		case 1: // 如果是直接从相册获取
			if (data != null) {
				final Uri originalUri = data.getData();
				//获取bitmap名称: 在主线程中取号, 两次选图不会用同一个名称
				final String bitmapName = (bitmapid++)+"";
				//在子线程中读取并压缩图片
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						final String picturePath = BitmapTools.getBitmapUrl(PublishPicturesAcitivity.this, originalUri);
						
						File temp = new File(picturePath);
						// If the resolved path does not exist, a toast appears and no tile or path
						// is added; otherwise a 240x320 decode is compressed and written to the
						// "uploadbitmap" cache under bitmapName.
						if (temp.exists()) {
							
							//压缩图片后缓存到SD卡，上传时使用缓存文件的路径
		        			//获取到bitmap
		        			Bitmap bitmap = BitmapTools.getthumbnailBitmap(picturePath, 240, 320);
		        			//压缩bitmap
		        			byte[] bitmapdata = BitmapTools.compressBitmapbyte(bitmap, 200);
		        			//把bitmap放到SD卡上缓存
		        			final Uri bitmapurl = BitmapTools.writeBitmapSd(bitmapdata,"uploadbitmap",bitmapName);
		        			
							//加载到控件上必须在主线程中进行
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									
									final ImageView imageView = new ImageView(PublishPicturesAcitivity.this);
									
		                			//获取到bitmap
		                			Bitmap bitmap = BitmapTools.getthumbnailBitmap(picturePath, 120, 120);
		                			imageView.setImageBitmap(bitmap);
		                			
		                			//存储上传图片url
		                			bitmapUrl.add(bitmapurl.getPath());
		                			// The small 120x120 thumbnail is only for display. The upload
		                			// uses the separately compressed copy written above.
		                			addBitmap(imageView,bitmapNum);
		                			
		                			// The add button moves on only while fewer than nine tiles
		                			// exist; at nine it is not placed in a new slot.
		                			if( bitmapNum<9 ){
		                				
		                				addBitmapbt(addImage, bitmapNum);
		                			}
								}
							});
		        			
						}else{
							//提示必须在主线程中进行
							mHandler.post(new Runnable() {
								@SuppressLint("ShowToast")
								@Override
								public void run() {
									showToast("图片不存在");
								}
							});
						}
					}
				}).start();
			}else{//未选择图片
				// With no data, no image is added and the add button is placed again at the
				// current slot.
				addBitmapbt(addImage, bitmapNum);
			}
			break;
		case 2: // 调用相机拍照时
			File temp = CacheFile.CreateCacheFile("BitmapCamera");
			// The camera shot is looked up as "(SetHead.bimapid-1).jpg" in the BitmapCamera cache,
			// the name one below the current counter; a cancelled shot adds nothing.
			String nameString = (SetHead.bimapid-1)+".jpg";
			temp = new File(temp, nameString);
			// A tile is added only when the result is OK and the expected camera file exists.
			if (resultCode == RESULT_OK && temp.exists()) {
				final Uri originalUri = Uri.fromFile(temp);
				//获取bitmap名称
				final String bitmapName = (bitmapid++)+"";
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						if( originalUri.getPath() != null ){
	
		        			//压缩图片后缓存到SD卡，上传时使用缓存文件的路径
							//获取到bitmap
		        			Bitmap bitmap = BitmapTools.getthumbnailBitmap(originalUri.getPath(), 240, 320);
		        			//压缩bitmap
		        			byte[] bitmapdata = BitmapTools.compressBitmapbyte(bitmap, 200);
		        			//把bitmap放到SD卡上缓存
		        			final Uri bitmapurl = BitmapTools.writeBitmapSd(bitmapdata,"uploadbitmap",bitmapName);
		        			
		                	//加载到控件上必须在主线程中进行
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									
									// Unlike the gallery case, the displayed thumbnail here is
									// read back from the compressed cache copy rather than from
									// the original file.
									final ImageView imageView = new ImageView(PublishPicturesAcitivity.this);
									//存储上传图片url
									bitmapUrl.add(bitmapurl.getPath());
									
		                			//获取到bitmap
									Bitmap bitmap = BitmapTools.getthumbnailBitmap(bitmapurl.getPath(), 120, 120);
									imageView.setImageBitmap(bitmap);
		                			addBitmap(imageView,bitmapNum);
		                			if(bitmapNum<9){
		                				addBitmapbt(addImage, bitmapNum);
		                			}
									
								}
							});
						}
					}
				}).start();
			}
			break;
		}

		// Reached after every case, including unhandled request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Delegates to BaseActivity.showPrompt, always passing true as the second argument.
	 */
	public void showPrompt(String Prompt) {
		super.showPrompt(Prompt,true);
	}
}
