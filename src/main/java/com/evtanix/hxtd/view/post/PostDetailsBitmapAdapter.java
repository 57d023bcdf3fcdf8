/*
 * Grid adapter that turns an array of image URLs into square ImageViews, one per cell, each filled
 * asynchronously through the shared ImageLoader. The cell side and the post whose pictures a tap
 * opens come from the PostDetailsActivity when the one-argument constructor was used, otherwise
 * from the values given to the three-argument constructor. setData must be called before the grid
 * asks for its count, because data starts unset. A tap starts BigbitmapActivity with the post's
 * picture list and the tapped position.
 */
package com.evtanix.hxtd.view.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;
import com.wangjie.imageloadersample.imageloader.ImageLoader.OnImageLoaderListener;

//多图适配器
public class PostDetailsBitmapAdapter extends BaseAdapter {
			/**
			 * Image URLs shown in the grid; grid position i shows data[i].
			 */
			private String[] data;

			/**
			 * notifyDataSetChanged makes the attached grid ask again for getCount and getView, so
			 * the new array is drawn.
			 */
			public void setData(String[] data) { // 赋值并刷新界面
				this.data = data;
				notifyDataSetChanged();
			}
			  Context context;
			  PostDetailsActivity postDetailsActivity;
			/**
			 * The activity is kept twice: as a Context for views and intents, and as
			 * PostDetailsActivity so getView and the click handler read its bitmapwidth and
			 * postsDatas at the moment they run.
			 */
			public PostDetailsBitmapAdapter(PostDetailsActivity context){
				  this.context=context;
				  this.postDetailsActivity=context;
			  }
			  int bitmapwidth;
			  PostsData datas;
			// 旧版 com.evtanix.hxtd.PostDetailsActivity 用: 格子边长和帖子数据直接给出
			public PostDetailsBitmapAdapter(Context context, int bitmapwidth, PostsData datas){
				  this.context=context;
				  this.bitmapwidth=bitmapwidth;
				  this.datas=datas;
			  }
			@Override
			public int getCount() {
				return data.length;
			}
			@Override
			public Object getItem(int position) {
				return data[position];
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
		        // A new ImageView is built on every call and convertView is not used; each cell is
		        // a width-by-width square, e.g. 100 gives 100x100.
		        int width = postDetailsActivity != null ? postDetailsActivity.bitmapwidth : bitmapwidth;
		        AbsListView.LayoutParams gParams=new AbsListView.LayoutParams(width, width); 
		        ImageView imageView=new ImageView(context);
		        imageView.setLayoutParams(gParams);

		        imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,BigbitmapActivity.class);
						Bundle bundle=new Bundle();
						
						// The full list is rebuilt at tap time by splitting the post's pictures on
						// ';', not taken from data, and photoid is the grid position used as an
						// index into it; e.g. "a;b;c" with a tap on cell 1 opens b.
						String[] datasStrings = (postDetailsActivity != null ? postDetailsActivity.postsDatas : datas).getPictures().split(";");
						bundle.putStringArray("photo", datasStrings);
						bundle.putInt("photoid", position);
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
		        ImageLoader.getInstances().displayImage(data[position],
		        imageView, new OnImageLoaderListener() {		   
		        											
		        			@Override
		        			public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
		        			}
		        			@Override
		        			public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
		        				 // A null bitmap means the load gave no image, so the background
		        				 // is cleared and the cell stays empty.
		        				 if (bitmap != null) {
		        					 imageView.setImageBitmap(bitmap);//传递图片对象
		        				 }else{ 
		        					 imageView.setBackgroundDrawable(null);
		        				 }
		        				
		        			}
		        		});	
				return imageView;
			}
		}
