/*
 * Shows a feed of trip posts that are fetched as JSON on worker threads, with pull-to-refresh and
 * load-more paging. Each fetch runs on a new Thread and posts its results through mHandler to the
 * main thread. There, PostsDatalist, the single list the adapter holds, is cleared or appended and
 * the adapter is notified. sinceId and maxid track the ids of the first and last loaded post, and
 * maxid is the paging argument for load-more. MyAdapter binds each post into a recycled row and
 * wires its buttons to detail, comment, chat, profile and photo screens, plus a "want go" request
 * that updates the row's count. addBitmap lays the photo thumbnails out in a three-column grid.
 */
package com.evtanix.hxtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView.IXListViewListener;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.tools.Tools;
import com.soldabex.view.CommentsActivity;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.post.PostingActivity;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.soldabex.view.SearchPopupWindow;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.PostsDataJson;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;
import com.wangjie.imageloadersample.imageloader.ImageLoader.OnImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as XListView's listener for refresh and load-more; every path through onRefresh and
 * onLoadMore ends in onLoad, which stops the spinners.
 */
public class FragmentPage1 extends Activity implements IXListViewListener{

	 MyAdapter myAdapter;
	 private XListView mListView;
	 /**
	  * The same object is held by myAdapter. Every mutation happens inside a runnable posted to
	  * mHandler, so the list changes on the main thread before the adapter is notified.
	  */
	 private  List<PostsData> PostsDatalist;

		private int start = 0;
		/**
		 * Created while the activity is constructed, so it is bound to the main looper. Runnables
		 * posted to it from one thread run in the order they were posted, and onLoadMore relies on
		 * that ordering.
		 */
		private Handler mHandler = new Handler(){
			public void handleMessage(Message msg){				
				// The only handled message is code 100, which jumps to the first row and confirms
				// with a toast.
				switch(msg.what){
				case 100:
					
					mListView.requestFocusFromTouch();
					mListView.setSelection(0);
					
					Toast.makeText(FragmentPage1.this, "回到顶部", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		};

		
		
	/**
	 * Ids of the last and first posts currently in PostsDatalist, reassigned after each successful
	 * fetch.
	 */
	public int maxid=0;
	public int sinceId=0;
	/**
	 * Page size passed as the last argument to every getListPostsData call.
	 */
	public int morenumber=10;
	public boolean getdata=false;
	public LayoutInflater inflater;
	public View FragmentPage1view;
	public RelativeLayout Posting_bt;
	public RelativeLayout search_bt;  //定位和搜索点击事件
	/**
	 * Side length in pixels of each square photo thumbnail; addBitmap uses it for both size and
	 * grid spacing.
	 */
	public int bitmapwidth;
	Bitmap bitmap; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	TestinAgent.onError(this);
	TestinAgent.postBaseData(FragmentPage1.this); 
		
		
	MyApplication myApp=(MyApplication) getApplication();
	myApp.initImageLoader(this);	
		
	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	// The screen width minus 100 is split into three columns; for example, a 1080-pixel width
	// gives (1080-100)/3 = 326.
	bitmapwidth=(wm.getDefaultDisplay().getWidth()-100)/3;

	inflater=getLayoutInflater();
	// The inflated view is kept so that setContentView and init work on the same tree.
	FragmentPage1view =(LinearLayout) inflater.inflate(R.layout.fragment_1, null);
	
	setContentView(FragmentPage1view);
			

		

		mListView=(XListView)FragmentPage1view.findViewById(R.id.homeListView);
		// Stays hidden until getHomeData's posted runnable appends the first batch.
		mListView.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);//上拉加载
		myAdapter=new MyAdapter(this);		
		// The adapter gets an empty list before any fetch, because getCount calls data.size() and
		// would fail on null.
		PostsDatalist=new ArrayList<PostsData>();
		myAdapter.setData(PostsDatalist);
		mListView.setAdapter(myAdapter);
		mListView.setXListViewListener(this);
		init(FragmentPage1view);
	
		getHomeData();
		
		// Hands mHandler to the application under this key, so whoever holds it can send message
		// 100.
		myApp.addMapActivity("FragmentPage1", this, mHandler);  
		
	}
	

	
	


	public void onPause() {
		TestinAgent.onPause(FragmentPage1.this); 
		// Hidden while paused and shown again in onResume.
		mListView.setVisibility(View.GONE);
		super.onPause();
	}


	public void onResume() {
		TestinAgent.onResume(FragmentPage1.this); 
		mListView.setVisibility(View.VISIBLE);
		// Re-registers this activity as the refresh/load-more listener each time it returns to the
		// foreground.
		mListView.setXListViewListener(this);
		
		super.onResume();
	}








	/**
	 * Runs the first-page fetch off the main thread, then hands the results to the UI thread for
	 * appending.
	 */
	public void getHomeData(){  //1.获取json  2.更新ui  
		new Thread(){
		public void run(){  
		
			int sex=0;
			 try {
				 // Start argument 0 requests the first page, the same query onRefresh makes.
				 List<PostsData> datas= PostsDataJson.getListPostsData("http://203.0.113.5:8989/hxApi/0404.json",0 ,sex,morenumber);	 
				
				// get(0) throws on an empty result; the catch below swallows it, so nothing is
				// appended and no id changes.
				sinceId=datas.get(0).getPtId();
				maxid=datas.get(datas.size()-1).getPtId();
				
				//在子线程中调用主线程来操作UI
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Appended on the UI thread to the same list object the adapter already holds.
						for(PostsData data :datas){
							PostsDatalist.add(data);
						}
						// setData re-notifies the adapter with the same list object it already
						// holds.
						myAdapter.setData(PostsDatalist);
						mListView.setVisibility(View.VISIBLE);

					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}.start();
		
	}



	/**
	 * Wires the search button to a centered popup and the posting button to PostingActivity.
	 */
	public void init(View view){
		search_bt=(RelativeLayout) view.findViewById(R.id.home_search_bt);//定位和搜索点击事件
		Posting_bt=(RelativeLayout) view.findViewById(R.id.home_Posting_bt);
		search_bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SearchPopupWindow menuWindow = new SearchPopupWindow(FragmentPage1.this);  
				 // The popup is anchored to the root view passed in, not to the clicked button.
				 menuWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}			
		});
		Posting_bt.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				FragmentPage1.this.startActivity(new Intent(FragmentPage1.this,PostingActivity.class));
			}						
		});
		
	}

	//停止更新
	private void onLoad(String s) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(s);
		}	

	//刷新事件
	@Override
	public void onRefresh() {
		 // The network call stays off the main thread; every outcome posts back to mHandler and
		 // ends with onLoad.
		 new Thread(new Runnable(){  
		        @Override  
		        public void run() {  
		        	

		        	 try {  
		// Same first-page query as getHomeData, so a refresh replaces the list instead of
		// extending it.
		List<PostsData> Datalist=PostsDataJson.getListPostsData("http://203.0.113.5:8989/hxApi/0404.json",0 ,0 ,morenumber);
		System.out.println("获取数据Datalist:"+Datalist.size());
			
			int datasize=Datalist.size();
						
				// An empty result leaves the current list untouched and only stops the refresh.
				if(datasize>0){
				
					mHandler.post(new Runnable(){
					
					
					public void run(){
					
					// Removing the list from itself empties it while keeping the object the
					// adapter holds.
					PostsDatalist.removeAll(PostsDatalist);
					for(PostsData data :Datalist ){
						PostsDatalist.add(data);
					}
				// Safe to index here because datasize > 0 and the list was just refilled.
				sinceId=PostsDatalist.get(0).getPtId();
				maxid=PostsDatalist.get(PostsDatalist.size()-1).getPtId();
				
				myAdapter.setData(PostsDatalist);
				onLoad("刚刚");	
			}
			});
			}else{
			 mHandler.post(new Runnable(){  
					
		                @Override  
		                public void run() {  

		                onLoad("已经是最新");
		                
		                }  
			 });
		
			} 
				
		          }catch(Exception e){	
		        	   
		        	  // Any failure, including a parse or network error, still stops the spinner
		        	  // so the header does not stay stuck.
		        	  mHandler.post(new Runnable(){  
							
			                @Override  
			                public void run() {  

			                onLoad("已经是最新");
			                
			                }  
				 });
		        	e.printStackTrace();			        
				
		          }  
				}  
			
			}).start();  
	
		
	}

	//加载更多
	public void onLoadMore() {
		
		 // Fetches the page after the last loaded post and appends it, leaving existing rows in
		 // place.
		 new Thread(new Runnable(){  
		        @Override  
		        public void run() {  
		       
		        	 try {  
		        		 
		        		// Passes maxid, the id of the last loaded post, where the first-page
		        		// queries pass 0.
		        		List<PostsData>	moreDatalist =PostsDataJson.getListPostsData("http://203.0.113.5:8989/hxApi/0404.json",maxid ,0 ,morenumber);	
		        		
						if(moreDatalist.size()>0){
							// This appends on the UI thread before the UI is notified in the
							// post below.
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									for(PostsData date : moreDatalist){   
										PostsDatalist.add(date);	
										}
									// maxid moves to the last appended post, so the next load-more
									// continues from there.
									maxid=PostsDatalist.get(PostsDatalist.size()-1).getPtId();
								}
							});
							
						}else{
							// With an empty page the list is unchanged; this shows a toast, and
							// the post below still runs.
							mHandler.post(new Runnable(){  
								
				                @Override  
				                public void run() {  
				            	myAdapter.notifyDataSetChanged();   
								onLoad("刚刚");	
								Toast.makeText(FragmentPage1.this, "没有更多了", Toast.LENGTH_SHORT).show();
				                }  
					 });
							
						}
						
						// Runs for both outcomes and is queued after the append above, so setData
						// already sees the new rows.
						mHandler.post(new Runnable(){  
							
			                @Override  
			                public void run() {  
			            		
			                myAdapter.setData(PostsDatalist);
			    		
							onLoad("刚刚");	

			                
			                }  
				 });
						
					
						
				} catch(Exception e){  
					 mHandler.post(new Runnable(){  
							
			                @Override  
			                public void run() {  

			                onLoad("已经是最新");
			                
			                }  
				 });
					e.printStackTrace();			        
					
						}   	
		        }  
			}).start();  

	
	}


		

	
	/**
	 * Binds PostsData items to pager_item rows and reads its data through the list passed to
	 * setData.
	 */
	class MyAdapter extends BaseAdapter{
		private View view ;
		
		private List<PostsData> data;
		Context context;
		/**
		 * Overwritten on every getView call with the current row's avatar URLs.
		 */
		public String touurl[];
		public MyAdapter(Context context){
			this.context=context;
		}
		
		/**
		 * Hides the list, swaps the data, relayouts, notifies and then shows it again.
		 */
		public void setData(List<PostsData> data){
			mListView.setVisibility(View.GONE);
			this.data=data;
			mListView.requestLayout();
			this.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}
		
		public int getCount() {
			return data.size();
		}

		
		public Object getItem(int position) {
			return data.get(position);
		}

		
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

	
		/**
		 * Reuses the ViewHolder stored in a recycled row's tag; otherwise it inflates a new row
		 * and caches its child views.
		 */
		public View getView( final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;  
			if(convertView!=null){	
				holder = (ViewHolder) convertView.getTag();  
				}else{

				  // Inflates without a parent, so the row takes default layout params from the
				  // list.
				  convertView =  (LinearLayout) inflater.inflate(R.layout.pager_item, null);
				 
				  holder = new ViewHolder();    
				
				  holder.Head_Portrait_Imageview = (ImageView)convertView.findViewById(R.id.Head_Portrait_Imageview);
				  holder.username = (TextView)convertView.findViewById(R.id.user_name);
	                holder.age = (TextView)convertView.findViewById(R.id.age);
	                holder.post_sex = (ImageView)convertView.findViewById(R.id.post_sex);
	                holder.post_time   = (TextView)convertView.findViewById(R.id.post_time);
		                holder.post_place = (TextView)convertView.findViewById(R.id.post_place);
		                holder.trip_text = (TextView)convertView.findViewById(R.id.trip_text);
		                holder.trip_date_text = (TextView)convertView.findViewById(R.id.trip_date_text);
		                holder.comments_bt   = (RelativeLayout)convertView.findViewById(R.id.comments_bt);
		                holder.chat_bt   = (RelativeLayout)convertView.findViewById(R.id.chat_bt);
		                holder.want_go_bt   = (RelativeLayout)convertView.findViewById(R.id.want_go_bt);
		                holder.num_text3		= (TextView)convertView.findViewById(R.id.num_text3);
		                holder.gridview_layout =(RelativeLayout) convertView.findViewById(R.id.gridview_layout);
		                 
		           
		                
		                
		                
			
			convertView.setTag(holder); 
				}
			// Listeners are set again on every bind because each one captures this call's
			// position.
			convertView.setOnClickListener(new OnClickListener(){ //进入详情
				@Override
				public void onClick(View v) {
				 
					Intent intent=new Intent(FragmentPage1.this,PostDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("ptid", data.get(position).getPtId());       
					intent.putExtras(bundle);
					FragmentPage1.this.startActivity(intent);
				
				}
				
			});
			
			
			
			   holder.username.setText(data.get(position).getAlias());
	            // An age of -1 hides the age label; any other value is shown with a suffix.
	            if (data.get(position).getAge()==-1) {
	            	holder.age.setVisibility(View.GONE);
				}else{
					holder.age.setVisibility(View.VISIBLE);
					 holder.age.setText(data.get(position).getAge()+"岁");   
				}
	           
	           // Sex 2 shows one icon, 1 shows the other, and any other value hides the icon.
	           if(data.get(position).getSex()==2){
	        	   holder.post_sex.setVisibility(View.VISIBLE);
	        	   holder.post_sex.setBackgroundResource(R.drawable.girl);
	           }else if(data.get(position).getSex()==1){
	        	   holder.post_sex.setVisibility(View.VISIBLE);
	        	   holder.post_sex.setBackgroundResource(R.drawable.boy);
	           }else{
	        	   holder.post_sex.setVisibility(View.GONE);   
	           }
	           holder.post_time.setText(Tools.friendly_time(data.get(position).getCreateTimeStamp()));
	           String didianStr=data.get(position).getCoordinate();
	           
	           holder.post_place.setText(""+didianStr);
		       holder.trip_text.setText(data.get(position).getFrom()+"-"+data.get(position).getTo());
		       String timekebian ="";
		       // A variabled value of 1 appends a marker that the dates are flexible.
		       if(data.get(position).getVariabled()==1){
		    	   timekebian="(时间可调)";
		       }
	           String StartDate = data.get(position).getStartDate();
		       String EndDate = data.get(position).getEndDate();	    
		       holder.trip_date_text.setText(""+StartDate+" 至 "+ EndDate +"  "+timekebian+"");
	                
			  // A non-numeric interest count throws NumberFormatException out of getView.
			  final int wantgonum=Integer.parseInt(data.get(position).getInterestCount());
		            // A zero or negative count hides the counter label.
		            if(wantgonum>0){
		            	 holder.num_text3.setVisibility(View.VISIBLE);
		            	  holder.num_text3.setText("("+wantgonum+")");
		            }else{
		            	 holder.num_text3.setVisibility(View.GONE); 
		            }
		           
		          holder.comments_bt.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {  
				  			Intent intent=new Intent(FragmentPage1.this,CommentsActivity.class);           
				   			Bundle bundle=new Bundle();
				   			bundle.putInt("ptId", data.get(position).getPtId());
				   			intent.putExtras(bundle);
				   			FragmentPage1.this.startActivity(intent);     			
						}			   		
			    	 });
			   		holder.chat_bt.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {  
				  			Intent intent=new Intent(FragmentPage1.this,ChatActivity.class);           
				   			Bundle bundle=new Bundle();
				   			bundle.putString("to", ""+data.get(position).getUserId());
				   			intent.putExtras(bundle);
				   			FragmentPage1.this.startActivity(intent); 
						}			   		
			    	 });
			   			   		
			   		holder.want_go_bt.setOnClickListener(new OnClickListener(){	   		     
						@Override
						public void onClick(View v) {  
							// The request runs on a new thread; both replies post back to mHandler
							// to touch the views.
							new Thread(new Runnable(){  
						        @Override  
						        public void run() {
						        	try {  
										// The body comes from createWantGoJSONObject and carries
										// this post's id and the logged-in user's id.
										JSONObject json=SendTheRequest.readPostsData("http://203.0.113.5:8989/hxApi/0601.json",createWantGoJSONObject(data.get(position).getPtId()));
										int iskong=json.getInt("iskong");
										
										// iskong equal to 1 counts the click, and any other value
										// shows a once-only notice.
										if (iskong==1) { 
											mHandler.post(new Runnable(){  
								                @Override  
								                public void run() {											
								                
									            holder.num_text3.setVisibility(View.VISIBLE);
									            showtishi("想去+1");
	 		   					                // Formats the new count: 15 gives "15+", 150 gives
	 		   					                // "1b+", 1500 gives "1k+" and 15000 gives "1w+",
	 		   					                // while 10 or less is shown as the plain number.
	 		   					                String number=""+(wantgonum+1);
	   					                if((wantgonum+1)>10000){
	   					                number=""+(wantgonum+1)/10000+"w+";
	   					                }else if((wantgonum+1)>1000){
	   					                number=""+(wantgonum+1)/1000+"k+";
	   					                }else if((wantgonum+1)>100){
	   					                number=""+(wantgonum+1)/100+"b+";
	   					                }else if((wantgonum+1)>10){
	   					                number=""+(wantgonum+1)+"+";
	   					                }
	   					                holder.num_text3.setText("("+number+")");			   					      
	   					                // The new count is written back to the post so that a
	   					                // later rebind shows it.
	   					                data.get(position).setInterestCount(""+(wantgonum+1)); 						  					
								                }});
										}else{
											mHandler.post(new Runnable(){  
								                @Override  
								                public void run() {																			
											showtishi("只能想去一次哦");
								               
								                }});
								}	
		        } catch (Exception e) {
					
					e.printStackTrace();
				}
			          
			        }  
				}).start();  

						}   
				   	});   
		   
					  // The avatar field may hold several URLs separated by ';'; only the first is
					  // loaded.
					  touurl=data.get(position).getAvatar().split(";");	
					  
						  if(!touurl[0].equals("")){				
								ImageLoader.getInstances().displayImage(touurl[0], holder.Head_Portrait_Imageview , new OnImageLoaderListener(){
									@Override
									public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
										
									}
									@Override
									public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
										// A loaded avatar is drawn with rounded corners, and a
										// failed load falls back to the launcher icon.
										if(bitmap  != null){
											imageView.setImageBitmap(BitmapTools.getRoundedCornerBitmap(bitmap));	
										}
										else{
											imageView.setImageResource(R.drawable.ic_launcher);
										}
											
									}
							});
				    	  		  				    	 				    	  
						  }
		  		   
					   holder.Head_Portrait_Imageview.setOnClickListener(new OnClickListener(){ //头像点击事件
								@Override
								public void onClick(View v) {					
									Intent intent=new Intent(FragmentPage1.this,FriendsDetailsActivity.class);
					    			Bundle bundle=new Bundle();
				    				bundle.putInt("userId", data.get(position).getUserId());       
					    			intent.putExtras(bundle);
					    			FragmentPage1.this.startActivity(intent);	
					    		
								}								
							});
					   
					    // The small and big picture lists are split in parallel, so thumbnail i
					    // opens big picture i in the viewer.
					    final 	 String zhaopianurl[] =data.get(position).getSmallPic().split(";");      //小图网址组
					   final  String bigbitmap[]=data.get(position).getPictures().split(";");              //大图网址组
					 
					  
							 // A recycled row still holds the previous post's thumbnails, so they
							 // are removed before re-adding.
							 holder.gridview_layout.removeAllViews();
					    // An empty first entry means the post has no photos, so the grid stays
					    // empty.
					    if(!zhaopianurl[0].equals("")){
					     	
							
							 for(int i=0;i<zhaopianurl.length;i++){
								// The holder keeps one ImageView per slot, up to nine. A slot is
								// created on first use and reused when the row is recycled.
								if(holder.icon1[i]!=null){
									holder.icon1[i].setImageBitmap(null);
									holder.icon1[i].setBackgroundColor(0x20000000); 
									 addBitmap(holder.gridview_layout,holder.icon1[i],i,zhaopianurl[i],bigbitmap);
									 holder.gridview_layout.addView(holder.icon1[i]);
								}else{
									 holder.icon1[i] =new ImageView(FragmentPage1.this);
								         
								        holder.icon1[i].setImageBitmap(null);	 
								        holder.icon1[i].setBackgroundColor(0x20000000); 
										addBitmap(holder.gridview_layout,holder.icon1[i],i,zhaopianurl[i],bigbitmap);
										holder.gridview_layout.addView(holder.icon1[i]);																						
								}	
							 }} 
	
			return convertView;
		}
	}

	/**
	 * Sizes and places one thumbnail in the grid, starts its image load, and makes a click open
	 * the full-size viewer at index num.
	 */
	public  void addBitmap(RelativeLayout relativelayout, ImageView imageView ,final int num,final String bitmapurl,final String data[]) {      
		RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(bitmapwidth, bitmapwidth);
		 // With bitmapwidth 326, thumbnail 4 lands in column 4%3=1 and row 4/3=1, giving left =
		 // top = 1*336 = 336.
		 int left = (num % 3 )*(bitmapwidth+10);  
		 int top = (num / 3)*(bitmapwidth+10);
		 params.setMargins(left, top, 0,0);
		 params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
	
		 // Clears any earlier picture and shows a translucent placeholder until the load finishes.
		 imageView.setImageBitmap(null);
			imageView.setBackgroundColor(0x20000000);                        
			imageView.setLayoutParams(params);	
				  ImageLoader.getInstances().displayImage(bitmapurl, imageView , new OnImageLoaderListener(){
						@Override
						public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
							
						}
						@Override
						public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
							// A null result just leaves the placeholder background showing.
							imageView.setImageBitmap(bitmap);
						}
						
					
					});
			imageView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent= new Intent(FragmentPage1.this,BigbitmapActivity.class);
					Bundle bundle =new Bundle(); 
					// Passes the whole big-picture array together with the tapped index, so the
					// viewer can start at that photo.
					bundle.putStringArray("photo", data);
		   			bundle.putInt("photoid", num);
		   			intent.putExtras(bundle);
					FragmentPage1.this.startActivity(intent);
		        
				}
			});
        
		}
/**
 * Caches the row's child views so getView skips findViewById on recycled rows.
 */
static class ViewHolder{
	    ImageView Head_Portrait_Imageview;
	    TextView username,age,post_time,trip_text,trip_date_text,post_place,num_text3;
	    ImageView post_sex;
	    RelativeLayout comments_bt,chat_bt,want_go_bt,gridview_layout;
	    /**
	     * Nine slots, filled lazily by getView as rows with more photos are bound.
	     */
	    ImageView icon1[]=new ImageView[9];
	   public  ViewHolder(){ 
		   	}
 
		
	}

	/**
	 * Builds the want-go request: an outer object with an authcode and a content object holding
	 * ptId and userId.
	 */
	public  JSONObject createWantGoJSONObject(int ptid)  
	 {  
	  JSONObject jsonData = new JSONObject();  
	  JSONObject jsonObject = new JSONObject();   
	  try {  
	      jsonData.put("ptId", ptid);   
	      String userIdString= ActivitySupport.getactivitySupport(FragmentPage1.this).getLoginConfig().getHxidString();
	        // A login id that is not numeric throws NumberFormatException, which the JSONException
	        // catch does not handle, so it reaches the caller.
	        int userid=Integer.parseInt(userIdString);
	      jsonData.put("userId", userid);   
		  jsonObject.put("authcode", "YOUR_AUTH_CODE");
		  jsonObject.put("content", jsonData);   
	  } catch (JSONException e) {  
	   e.printStackTrace();  
	  }   
	  return jsonObject;  
	 }
	
	
	/**
	 * Back starts the home screen through a launcher intent before the default key handling runs.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK ==event.getKeyCode()) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			
			
			return super.onKeyUp(keyCode, event);

		}else{
			return super.onKeyUp(keyCode, event);	
		}
	}
	
	
	 /**
	  * Shows a message in a modal dialog that can be closed only through its confirm button.
	  */
	 public void showtishi(String tishi) {
         View view1 = this.getLayoutInflater().inflate(R.layout.tishi, null);
             final Dialog dialog = new Dialog(this, R.style.MyDialog);
             dialog.setContentView(view1);
             // Back-key and outside-touch cancels are both disabled, so the confirm button is the
             // way out.
             dialog.setCancelable(false);

             dialog.setCanceledOnTouchOutside(false);
             dialog.show();
             RelativeLayout tishiqueding = (RelativeLayout) view1.findViewById(R.id.tishiqueding);
             TextView tishiwenzi = (TextView) view1.findViewById(R.id.tishiwenzi);
             tishiwenzi.setText(""+tishi+"");
             tishiqueding.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                             dialog.dismiss();
                     }
             });
	}	
}
