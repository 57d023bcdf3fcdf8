/*
 * Feeds a pull-to-refresh list of album posts, each a JSONObject whose "pictures" and "smallPic"
 * fields hold semicolon-separated image URLs. setData replaces the rows and refreshes the list.
 * getView parses the bound row's URLs into shared fields, reuses a ViewHolder and fills an image
 * area either with a camera tile or with up to four thumbnails that addBitmap sizes and places.
 * When the logged-in id equals the album owner's id, row 0 is a camera tile that opens
 * PublishPicturesAcitivity; every other row shows thumbnails, text, day, month and picture count.
 */
package com.evtanix.hxtd.view.userinfo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumAdapter extends BaseAdapter{
	private XListView mListView;//XListVIew类
	/**
	 * Backing rows in display order; getCount, getItem and getView index into it, and setData
	 * refills this same list instead of replacing the reference.
	 */
	private List<JSONObject> photoAlbumList = new ArrayList<JSONObject>(); //这个集合就是listview中元素的集合
	PhotoAlbumActivity photoAlbumActivity; //相册页面类
	/**
	 * Tile size in pixels, shared by getView and addBitmap: getView picks it from the thumbnail
	 * count and addBitmap may then override it per tile, so for each row getView's choice must
	 * come first.
	 */
	int bitmapwidth;
	int bitmapheight;
	/**
	 * URL arrays of the row most recently bound in getView, not of any fixed row; if parsing fails
	 * they keep the earlier row's arrays.
	 */
	String[] pictures = null;
	String[] smallbimapurl = null;
	//构造函数
	public PhotoAlbumAdapter(PhotoAlbumActivity photoAlbumActivity , XListView mListView) {
		this.photoAlbumActivity = photoAlbumActivity; //相册页面类
		this.mListView = mListView; //XListVIew类
	}
	
	public void setData(List<JSONObject> listdata) {
		
		mListView.setVisibility(View.GONE);
		
		// Only the element references are copied, so later changes to the caller's list do not
		// reach the adapter until setData is called again.
		photoAlbumList.clear();
		photoAlbumList.addAll(listdata);
		
		//全局刷新
		mListView.requestLayout();
		notifyDataSetChanged();
		
		mListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public int getCount()
	{
		return photoAlbumList.size();
	}

	@Override
	public Object getItem(int position) //position是从0开始
	{
		return photoAlbumList.get(position);//返回数据源集合的第几条数据
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions, so they change whenever setData supplies a different order.
		return position;//返回哪行
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) //这个就是listview的item
	{
		try {
			// Both fields are split on ";", so "a;b;c" gives three entries; pictures holds
			// full-size URLs passed to the viewers and smallbimapurl the thumbnails drawn here.
			pictures = photoAlbumList.get(position).getString("pictures").split(";");
			smallbimapurl = photoAlbumList.get(position).getString("smallPic").split(";");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ViewHolder holder=null;//缓存区
		// A recycled row keeps its ViewHolder as its tag, including any ImageViews created
		// earlier, so those are reused rather than allocated again.
		if (convertView != null) { //复用已创建的item视图
			holder = (ViewHolder) convertView.getTag();
		} else { //没有可复用的视图时新建item
			convertView=(LinearLayout) photoAlbumActivity.getLayoutInflater().inflate(R.layout.photo_albumlist_item, null);
			holder=new ViewHolder();
			holder.ph_linearLayout = (LinearLayout) convertView.findViewById(R.id.ph_linearLayout);
			holder.p_tian = (TextView) convertView.findViewById(R.id.p_tian);
			holder.p_yue = (TextView) convertView.findViewById(R.id.p_yue);
			
			// The image block comes from a separate layout and is appended to ph_linearLayout
			// once, when the row is first created.
			holder.p1 = (RelativeLayout) photoAlbumActivity.getLayoutInflater().inflate(R.layout.p1, null);
			holder.p1_img_layout = (RelativeLayout) holder.p1.findViewById(R.id.p1_img_layout);
			holder.p1_num = (TextView) holder.p1.findViewById(R.id.p1_num);
			holder.p1_content = (TextView) holder.p1.findViewById(R.id.p1_content);
			
			holder.ph_linearLayout.addView(holder.p1);
			
			convertView.setTag(holder);
		}
		
		
		// Row 0 becomes the camera tile only on the user's own album; in anyone else's album row 0
		// is an ordinary post.
		if( position==0 && photoAlbumActivity.localid==photoAlbumActivity.userId ){
			
			// Clearing the area first is required because the same ImageViews are attached again
			// below, and addView on a view that still has a parent throws IllegalStateException.
			holder.p1_img_layout.removeAllViews();
			
			if( holder.imageView[0] == null ){
				//发布主页第一个上传图片
				holder.imageView[0] = new ImageView(photoAlbumActivity);//new出来的是一个图片控件对象
				holder.imageView[0].setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageView[0].setImageBitmap(null);
				RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(photoAlbumActivity.dip2px(80),photoAlbumActivity.dip2px(80));
				params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.imageView[0].setLayoutParams(params0);
				holder.imageView[0].setImageResource(R.drawable.xiangjiicon);
				holder.p1_img_layout.addView(holder.imageView[0]);
				
			}else{
				
				holder.imageView[0].setImageBitmap(null);
				holder.imageView[0].setImageResource(R.drawable.xiangjiicon);
				RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(photoAlbumActivity.dip2px(80),photoAlbumActivity.dip2px(80));
				params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.imageView[0].setLayoutParams(params0);
				holder.p1_img_layout.addView(holder.imageView[0]);
			}
			holder.p1_content.setText("");
			holder.p1_num.setText("拍一张\n" + "记录你的旅行");
			
			// The listener reads the shared pictures field when tapped, so it sends whatever array
			// getView bound last.
			holder.imageView[0].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent ;
					Bundle bundle;
					//SD卡是否存在
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
						//SD卡可用
						intent = new Intent(photoAlbumActivity, PublishPicturesAcitivity.class);
						bundle = new Bundle();
						bundle.putStringArray("photo", pictures);
						bundle.putInt("photoid",0);
						intent.putExtras(bundle);
						photoAlbumActivity.startActivity(intent);
						
					}else{
						//SD卡不可用
						View promptDialog = photoAlbumActivity.getLayoutInflater().inflate(R.layout.prompt_box, null);
						// Without mounted external storage a prompt appears instead; it cannot be
						// cancelled, and only its confirm area closes it.
						final Dialog alertDialog=new Dialog(photoAlbumActivity,R.style.MyDialog);
						alertDialog.setContentView(promptDialog); 
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);//在dialog以外的区域点击不会让dialog消失
						alertDialog.show();
						
						RelativeLayout tishiqueding = (RelativeLayout)promptDialog.findViewById(R.id.tishiqueding);
						TextView tishiwenzi = (TextView)promptDialog.findViewById(R.id.tishiwenzi);
						tishiwenzi.setText("SD卡不可用,上传图片和浏览图片等部分功能不能正常使用");
						tishiqueding.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								alertDialog.dismiss();
							}
						});
					}
				}
			});
			
		}else{
			
			holder.p1_img_layout.removeAllViews();
			
			// Base size by thumbnail count: four or more get 40x40 dp in a 2x2 grid, two get 40x80
			// dp side by side, and one or three get 80x80 dp, though addBitmap then resizes each
			// tile of a three-picture post. With two thumbnails, tile 1 lands at left dip2px(40)+3
			// px, top 0.
			if( smallbimapurl.length>=4 ){
				
				bitmapwidth = photoAlbumActivity.dip2px(40);//宽度
				bitmapheight = photoAlbumActivity.dip2px(40);//高度
				
			}else if( smallbimapurl.length==2 ){
				bitmapwidth = photoAlbumActivity.dip2px(40);//宽度
				bitmapheight = photoAlbumActivity.dip2px(80);//高度
				
			}else if( smallbimapurl.length>=1 ){
				bitmapwidth = photoAlbumActivity.dip2px(80);//宽度
				bitmapheight = photoAlbumActivity.dip2px(80);//高度
			}
			
			// At most four tiles are drawn; any further URLs only raise the count shown in p1_num.
			for(int i=0; i<4 && i<smallbimapurl.length; i++){
				if(holder.imageView[i] == null){
					holder.imageView[i] = new ImageView(photoAlbumActivity);//new出来的是一个图片控件对象
					holder.imageView[i].setImageBitmap(null);
					holder.imageView[i].setScaleType(ImageView.ScaleType.FIT_XY);
					addBitmap(holder.p1_img_layout,holder.imageView[i],i,smallbimapurl[i],pictures);
					holder.p1_img_layout.addView(holder.imageView[i]);
				}else{
					holder.imageView[i].setImageBitmap(null);
					addBitmap(holder.p1_img_layout,holder.imageView[i],i,smallbimapurl[i],pictures);
					holder.p1_img_layout.addView(holder.imageView[i]);
				}
			}
			
			try{
				holder.p1_content.setText(photoAlbumList.get(position).getString("content"));
				// Calendar.MONTH is zero-based, hence the +1 below, so a January timestamp shows
				// "1月".
				holder.p_tian.setText(""+Tools.getDate(photoAlbumList.get(position).getString("createTimeStamp")).get(Calendar.DAY_OF_MONTH));
				holder.p_yue.setText(""+(Tools.getDate(photoAlbumList.get(position).getString("createTimeStamp")).get(Calendar.MONTH)+1)+"月");
				holder.p1_num.setText("共"+smallbimapurl.length+"张");
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	/**
	 * Sizes and places one tile, starts its asynchronous load and makes a tap open
	 * BigbitmapActivity. It relies on getView having set bitmapwidth and bitmapheight for the row,
	 * and may overwrite them.
	 */
	public void addBitmap(RelativeLayout relativeLayout, ImageView imageView,int num,final String bitmapurl,final String[] data){
		try {
			// Three-picture layout, keyed on the full-size array's length: tile 0 is 40x80 dp on
			// the left, tile 1 is 40x40 dp at top right, and tile 2 moves to slot 3 at bottom
			// right, at left w+3 and top w+3 where w is dip2px(40).
			if(data.length==3){
				if(num==0){
					bitmapwidth = photoAlbumActivity.dip2px(40);//宽度
					bitmapheight = photoAlbumActivity.dip2px(80);//高度
				}else{
					bitmapwidth = photoAlbumActivity.dip2px(40);//宽度
					bitmapheight = photoAlbumActivity.dip2px(40);//高度
				}
				if(num==2){
					num=3;
				}
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapwidth, bitmapheight);
			// Column num%2 and row num/2 with 3 px gaps; for four 40x40 dp tiles, num=2 gives left
			// 0 and top dip2px(40)+3.
			int left = (num%2)*(bitmapwidth+3);
			int top =(num/2)*(bitmapheight+3);
			params.setMargins(left, top, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 显示图片
			ImageLoader.getInstances().displayImage(bitmapurl, imageView, new ImageLoader.OnImageLoaderListener() {
				@Override
				public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
				}
				@Override
				public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(photoAlbumActivity, BigbitmapActivity.class);
					Bundle bundle = new Bundle();
					// The viewer always starts at index 0 of the full-size array, whichever
					// thumbnail was tapped.
					bundle.putStringArray("photo", data);
					bundle.putInt("photoid",0);
					intent.putExtras(bundle);
					photoAlbumActivity.startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Per-row cache stored as the row's tag; imageView holds up to four tiles that getView creates
	 * on demand and attaches again on each bind, and slot 0 also serves as the camera tile.
	 */
	static class ViewHolder
	{	
		LinearLayout ph_linearLayout;
		RelativeLayout p1;
		RelativeLayout p1_img_layout;
		TextView p_tian,p_yue; //日期
		ImageView imageView[] = new ImageView[4]; //动态添加图片
		TextView p1_num;
		TextView p1_content;
	}
}
