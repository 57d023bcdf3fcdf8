/*
 * Shows one post, picked by the "ptid" intent extra, together with its comments and the users who
 * want to go. onCreate fetches the post on a worker thread and sends the result code to mHandler.
 * Message 1 runs init, which fills the views and then starts two more worker requests, one for
 * comments and one for want-go users. Their results go back through mHandler.post into initpinglun
 * and initwanto, because views may only be touched on the main thread. mHandler also reloads
 * comments on message 100 and shows a failure dialog that closes the screen for any other code.
 */
package com.evtanix.hxtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.tools.BitmapTools;
import com.evtanix.hxtd.mycontrols.MyGridView;
import com.evtanix.hxtd.tools.Tools;
import com.soldabex.view.CommentsActivity;
import com.soldabex.view.PdmorePopuWindow;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.post.PostDetailsBitmapAdapter;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.PostsDataJson;
import com.solmemex.http.SendTheRequest;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;
import com.wangjie.imageloadersample.imageloader.ImageLoader.OnImageLoaderListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable control uses this activity as its listener, so onClick tells the controls apart
 * by comparing view references. Comment rows and their avatars get their own anonymous listeners
 * instead.
 */
public class PostDetailsActivity extends Activity implements OnClickListener{

	private ScrollView post_de_layout_scrollview; // 整个布局
	private ProgressBar PBar; // 提示加载数据进度条
	/**
	 * Written by the worker thread in onCreate and read on the main thread after message 1. It
	 * stays null until then, so onClick branches that use it only work once init has run.
	 */
	public PostsData datas; // 定义对象
    /**
     * Thumbnail size given to the photo grid adapter: a third of the screen width after taking off
     * 100 px. For example, a 1080 px wide screen gives (1080-100)/3 = 326.
     */
    private int bitmapwidth;
    /**
     * Id of the shown post. It goes into every request body and into the extras passed to the
     * comment and popup screens.
     */
    public int ptid;
	private ProgressDialog pdialog;
	// 更多弹出菜单按钮
	private ImageView post_de_return_bt, post_de_more_bt;
	// 底部 评论，私聊 ，想去
	private RelativeLayout post_de_comments_bt, post_de_chat_bt,
			post_de_want_go_bt;
	//头像 的imageview
	private ImageView poset_de_Head_Portrait_Imageview,pd_sex;
	// 详情的各种数据的控件
	private TextView pd_user_name, pd_age, pd_time, pd_place, pd_content,
	trip_text,trip_date_text,yusuan_text,pd_shafa,pd_wantgo,wantgonum;
    /**
     * The sofa layout is hidden once at least one comment arrives. The want-go layout is made
     * visible once at least one want-go user arrives.
     */
    private LinearLayout pd_shafa_layout,pd_wantgo_layout;
    
    //条目的布局
    private LinearLayout pinglunitem;
    //添加评论空间
	private LinearLayout pd_pinglun;
	//调用list 适配器
	PostDetailsBitmapAdapter myAdapter;
	//分割 gridview 数据
	  private List<String> data;
	//grid 
	  private MyGridView zhaopian_gridview;
	
    /**
     * Startup order matters: the handler is registered and the layout is set before the worker
     * thread starts, because the thread's message touches PBar and the scroll view.
     */
    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TestinAgent.onError(this); // 全局错误捕捉
		TestinAgent.postBaseData(this);// 基础数据上传
		
		MyApplication  mAPP=(MyApplication) this.getApplication();
		// Registers mHandler with the application object, so whatever gets it from there can send
		// message 100 to reload the comment list.
		mAPP.setCommentHandler(mHandler);
	
		//得到屏幕的宽 以便g设置 条目的图片大小
		 WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 // Uses integer division, so any remainder is dropped.
		 bitmapwidth = (wm.getDefaultDisplay().getWidth()-100)/3;

		
		// 默认加载布局
		setContentView(R.layout.post_details_layout);
		PBar = (ProgressBar) findViewById(R.id.PBar);
		post_de_layout_scrollview = (ScrollView) findViewById(R.id.post_de_layout_scrollview);
        // Falls back to 10001 when the intent has no "ptid" extra.
        ptid=getIntent().getIntExtra("ptid", 10001);
		// 开线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread because it does network I/O. The value of isKong()
					// becomes the message code: 1 shows the post, and any other value reaches the
					// handler's failure dialog.
					datas = PostsDataJson.getPostsData("http://203.0.113.5:8989/hxApi/0402.json",ptid);// 解析json数据
					mHandler.sendEmptyMessage(datas.isKong());
				} catch (Exception e) { // 发送错误信息
					// Any failure, including a null datas that would throw on isKong(), is
					// reported as code 0, which falls into the handler's default branch.
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();// 捕获并打印异常信息
				}
			}
		}).start();
	}

	@Override
	public void onPause() {
		// Lifecycle callbacks are forwarded to TestinAgent so its session tracking matches the
		// activity's state.
		TestinAgent.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		super.onResume();
	}
	// init()界面的初始化控件方法 传递数据进来
	@SuppressLint("CutPasteId")
	private void init(PostsData datas) {
		
		

		//获取控件id
		post_de_return_bt=(ImageView) findViewById(R.id.post_de_return_bt);
		post_de_more_bt=(ImageView) findViewById(R.id.post_de_more_bt);
		poset_de_Head_Portrait_Imageview=(ImageView) findViewById(R.id.poset_de_Head_Portrait_Imageview);
		post_de_comments_bt=(RelativeLayout) findViewById(R.id.post_de_comments_bt);
		post_de_chat_bt=(RelativeLayout) findViewById(R.id.post_de_chat_bt);
		post_de_want_go_bt=(RelativeLayout) findViewById(R.id.post_de_want_go_bt);
		
		//给以上控件添加监听
		post_de_return_bt.setOnClickListener(this);
		post_de_more_bt.setOnClickListener(this);
		post_de_comments_bt.setOnClickListener(this);
		post_de_chat_bt.setOnClickListener(this);
		post_de_want_go_bt.setOnClickListener(this);
		//给头像 添加点击 监听
		poset_de_Head_Portrait_Imageview = (ImageView) findViewById(R.id.poset_de_Head_Portrait_Imageview);
		poset_de_Head_Portrait_Imageview.setOnClickListener(this);
		
		//数据填充控件
		
		//1用户姓名
		pd_user_name = (TextView) findViewById(R.id.pd_user_name);
		// 2年龄
		pd_age = (TextView) findViewById(R.id.pd_age);
		// 3发布时间
		pd_time = (TextView) findViewById(R.id.pd_time);
		
		// 4地点
		pd_place = (TextView) findViewById(R.id.pd_place);
		// 5详情
		pd_content = (TextView) findViewById(R.id.pd_content);
		//6行程
		trip_text=(TextView) findViewById(R.id.trip_text);
		//7日期
		trip_date_text=(TextView) findViewById(R.id.trip_date_text);
		//8预算
		yusuan_text=(TextView) findViewById(R.id.yusuan_text);	
		// 9性别
		pd_sex = (ImageView) findViewById(R.id.pd_sex);
		
		
		//沙发布局
	    pd_shafa_layout=(LinearLayout) findViewById(R.id.pd_shafa_layout);
		//沙发
		pd_shafa = (TextView) findViewById(R.id.pd_shafa);
		//想去
		pd_wantgo = (TextView) findViewById(R.id.pd_wantgo);
		//想去人数
		wantgonum=(TextView) findViewById(R.id.wantgonum);
	    // The interest count comes in as a string and must parse as an integer, otherwise parseInt
	    // throws here on the main thread. For example, "0" hides the label and "5" shows "(5)".
	    int gonum=Integer.parseInt(datas.getInterestCount());
		  if(gonum>0){
			  wantgonum.setVisibility(View.VISIBLE);
			  wantgonum.setText("("+gonum+")");
		  }else{
			  wantgonum.setVisibility(View.GONE);
		  }
		//想去布局
		pd_wantgo_layout=(LinearLayout) findViewById(R.id.pd_wantgo_layout);
		
		
		//******************************************
		// 1显示头像
		String[] touurl = datas.getAvatar().split(";");
		// The avatar field can hold several URLs joined by ';'; only the first is loaded. When the
		// bitmap arrives, the placeholder background is cleared and a rounded copy is shown. A
		// null bitmap leaves the placeholder in place.
		ImageLoader.getInstances().displayImage(touurl[0],
				poset_de_Head_Portrait_Imageview,
				new OnImageLoaderListener() {

					@Override
					public void onProgressImageLoader(ImageView imageView,
							int currentSize, int totalSize) {
					}

					@Override
					public void onFinishedImageLoader(ImageView imageView,
							Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setBackgroundDrawable(null);
							imageView.setImageBitmap(BitmapTools
									.getRoundedCornerBitmap(bitmap));// 传递图片对象
						}
					}
				});

		// 2显示 用户名
		pd_user_name.setText(datas.getAlias());
		// 3年龄
		if(datas.getAge()==-1){
			pd_age.setVisibility(View.GONE);
		}else{
			pd_age.setText(datas.getAge() + "岁");
		}
		
		//4性别
		 if(datas.getSex()==2){ 
			 pd_sex.setBackgroundResource(R.drawable.girl); 
		 }else if(datas.getSex()==1){ 
			 pd_sex.setBackgroundResource(R.drawable.boy);
		 }else{
			 pd_sex.setVisibility(View.GONE);
		 }
		//5发布时间
		pd_time.setText(Tools.friendly_time(datas.getCreateTimeStamp()));
		// 6地点
		pd_place.setText(datas.getCoordinate());
		//7行程
		trip_text.setText(datas.getFrom()+"-"+datas.getTo());
		//8时间x
		  String timekebian="";
		  // Only a flag of exactly 1 adds the "time adjustable" note after the date range.
		  if(datas.getVariabled()==1){
			  timekebian="(时间可调)";
		  }
		  String StartDate=datas.getStartDate();
		  String EndDate=datas.getEndDate();
		  trip_date_text.setText(StartDate+" 至 "+EndDate+"  "+timekebian);
		//9预算
		yusuan_text.setText(datas.getBudget()+"元"); 
		//10详情
		pd_content.setText(datas.getContent());


		
		//加载照片多张照片 GridView
		zhaopian_gridview=(MyGridView) findViewById(R.id.zhaopian_gridview);
		zhaopian_gridview.setNumColumns(3);// 设置每行列数
		zhaopian_gridview.setHorizontalSpacing(2); // 组件水平间距
		zhaopian_gridview.setVerticalSpacing(10); // 组件垂直间距
		//切割图片数据
		String[] zhaopianurl = datas.getSmallPic().split(";");
		// String.split drops trailing empty strings but keeps one element for empty input. So ""
		// gives [""] and no adapter is set, while "a.jpg;b.jpg" gives two thumbnails.
		if(!"".equals(zhaopianurl[0])){
			myAdapter = new PostDetailsBitmapAdapter(PostDetailsActivity.this, bitmapwidth, datas); // 实例化自定义适配器对象
			myAdapter.setData(zhaopianurl);
			zhaopian_gridview.setAdapter(myAdapter);
		}
		
		
		
		
		//加载评论
		getpinlun();
		//request want go data
		getWantgo();
	}

	
  //获取想去数据
	public void getWantgo(){
	
		
		// Sends the same body as the comment request (post id plus paging fields) to the want-go
		// list endpoint. Only iskong == 1 updates the screen. Any other value or an exception is
		// printed and leaves the name list as it was.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject;
				try {
					jsonObject = SendTheRequest.readPostsData(
							"http://203.0.113.5:8989/hxApi/0602.json", createPinglunJSONObject());
				
				int iskong=jsonObject.getInt("iskong"); // 是否有数据，如果为空
				if(iskong==1){
					
					final JSONArray jsonArray=jsonObject.getJSONArray("content");
					
					// Posting through mHandler moves initwanto onto the main thread, where views
					// may be changed.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							initwanto(jsonArray);
							
						}
					});
				
				}
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
			}	
		}).start();
		
	}
	
	
	
	
  //刷新评论
	public void getpinlun(){
		System.out.println("请求评论数据");
		
		// The container is looked up here on the main thread before the worker starts, so
		// initpinglun can append rows to it later.
		pd_pinglun=(LinearLayout) findViewById(R.id.pd_pinglun);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject;
				try {
					jsonObject = SendTheRequest.readPostsData(
							"http://203.0.113.5:8989/hxApi/0502.json", createPinglunJSONObject());
				
				int iskong=jsonObject.getInt("iskong"); // 是否有数据，如果为空
				// An iskong other than 1 means no comments, so nothing is added and the sofa
				// placeholder stays visible.
				if(iskong==1){
					
					final JSONArray jsonArray=jsonObject.getJSONArray("content");
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							initpinglun(jsonArray);
							
						}
					});
				
				}
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
			}	
		}).start();
		
	}
	
	//显示评论
	
	public void initpinglun(JSONArray jsonArray){
		// Rows are only appended here and never removed. A reload must first clear pd_pinglun, as
		// message 100 does.
		if(jsonArray.length()>0){
			pd_shafa_layout.setVisibility(View.GONE);			
		}
		for(int i=0;i<jsonArray.length();i++){
			
			pinglunitem = (LinearLayout) getLayoutInflater().inflate(R.layout.pinglunitem,null);
			// A final copy of the loop index, so the click listener can look up its own comment's
			// userId when the avatar is tapped.
			final int num=i;
			//头像占设置点击 查看好友详情
			ImageView pl_tou=(ImageView) pinglunitem.findViewById(R.id.pl_tou);
			pl_tou.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(PostDetailsActivity.this,FriendsDetailsActivity.class);
					Bundle bundle=new Bundle();
					try {
						// If the userId cannot be read, the error is printed and
						// FriendsDetailsActivity still starts, without a userId extra.
						bundle.putInt("userId", jsonArray.getJSONObject(num).getInt("userId"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			//用户名
			TextView pl_username=(TextView) pinglunitem.findViewById(R.id.pl_username);
			TextView pl_userid=(TextView) pinglunitem.findViewById(R.id.pl_userid);
			// The user id is stored in a hidden TextView on each row. It is never shown.
			pl_userid.setVisibility(View.GONE);
			//回复
			TextView pl_id=(TextView) pinglunitem.findViewById(R.id.pl_id);
			//内容 
			TextView pl_content=(TextView) pinglunitem.findViewById(R.id.pl_content);
			//时间
			TextView pl_time=(TextView) pinglunitem.findViewById(R.id.pl_time);
			//回复
			TextView pl_hf=(TextView) pinglunitem.findViewById(R.id.pl_hf);
	
			
			  
			try {
				//头像
				String[] touurl = jsonArray.getJSONObject(i).getString("avatar").split(";");
				
				 // 1显示头像
				ImageLoader.getInstances().displayImage(touurl[0], pl_tou, new OnImageLoaderListener() {						
					@Override
					public void onProgressImageLoader(ImageView imageView, int currentSize, int totalSize) {
					}
					@Override
					public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setBackgroundDrawable(null);// 去除默认背景资源
							// 对图片类进行转换
							imageView.setImageBitmap(BitmapTools.getRoundedCornerBitmap(bitmap));// 传递图片对象
						}
					 }
				
					});
				
				pl_username.setText((jsonArray.getJSONObject(i).getString("alias")));
				
				pl_userid.setText((jsonArray.getJSONObject(i).getString("userId")));
				pl_id.setVisibility(View.GONE);
			  //变换颜色内容
				 String comment=(jsonArray.getJSONObject(i).getString("comment"));
				 // Text before the first ':' is colored as a name prefix. For example, "Tom:hi"
				 // shows "Tom" in 0xFF104E8B with the rest in the default color. "Tom:" splits to
				 // ["Tom"] because the trailing empty part is dropped, so it takes the plain
				 // branch and shows only "Tom".
				 String[] str = comment.split(":");
				
				 if(str.length>=2){
					 
					 SpannableString msp = new SpannableString(comment);
					    msp.setSpan(new ForegroundColorSpan(0xFF104E8B), 0, str[0].length(),
					    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pl_content.setText(msp);
										
				 }else{
					 // With no prefix, the reply label is hidden and the text is shown as it is.
					 // An empty comment gives [""] and shows nothing.
					 pl_hf.setVisibility(View.GONE);
					 pl_content.setText(str[0]); 
				 }
				
				pl_time.setText(Tools.friendly_time(jsonArray.getJSONObject(i).getString("createTimeStamp")));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			// 添加评论条目
			pd_pinglun.addView(pinglunitem);
			
			
			
			
			
			
			
			
			try {
				jsonArray.getJSONObject(i).getString("alias");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Captures the alias as shown on the row. That text, not a numeric id, is what is
			// passed on as "hfUserId" when the row is tapped.
			final String username1=pl_username.getText().toString();
			pinglunitem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 	
          		        	Intent intent=new Intent(PostDetailsActivity.this,CommentsActivity.class);
          		        	Bundle bundle=new Bundle();
            		        bundle.putInt("ptId",ptid);
            		        bundle.putString("hfUserId", username1);
            		        intent.putExtras(bundle);
            		        startActivity(intent);
            		    	}
			});
			
		}
	}
	//显示想去的用户名
	public void initwanto(JSONArray jsonArray){
		String str="";
		String suffix="";
		if(jsonArray.length()>0){
			pd_wantgo_layout.setVisibility(View.VISIBLE);			
			suffix="  等想去";
		}
		for (int i = 0; i < jsonArray.length(); i++) {
		try {
			// Only the last index gets no separator. If an alias fails to parse, it is skipped and
			// the error printed.
			if( i<jsonArray.length()-1){
				str+=jsonArray.getJSONObject(i).getString("alias")+"、";
			}else{
				str+=jsonArray.getJSONObject(i).getString("alias");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		}
		pd_wantgo.setText(str+suffix);				
	}
	// 提高代码查看性 ，使用监听时间 方法
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		if (v == post_de_return_bt) { // 返回按钮
			finish();
		} else if (v == post_de_more_bt) { // 更多弹出窗口
			PdmorePopuWindow popuWindow = new PdmorePopuWindow(
					PostDetailsActivity.this,ptid,1);

			// Anchored to the top right of the window, moved 10 px in from the right and down by
			// 75 dp converted to pixels for this screen.
			popuWindow.showAtLocation(post_de_more_bt, Gravity.RIGHT
					|Gravity.TOP, -10, Tools.dip2px(PostDetailsActivity.this,75));
			
		}  else if (v == poset_de_Head_Portrait_Imageview) {	//发起人头像点击 事件 
			Intent intent=new Intent(this,FriendsDetailsActivity.class);
			Bundle bundle=new Bundle();
			// Opens the profile of the post's author, taken from datas, not from a comment row.
			bundle.putInt("userId", datas.getUserId());
			intent.putExtras(bundle);
			startActivity(intent);
			
		}  else if (v == post_de_comments_bt) {	//评论
			
		    Intent intent=new Intent(PostDetailsActivity.this,CommentsActivity.class);
		    Bundle bundle=new Bundle();
		    bundle.putInt("ptId",ptid);
		    intent.putExtras(bundle);
		    startActivity(intent);
		    
		} else if (v == post_de_chat_bt) {	//私聊
			Intent intent=new Intent(PostDetailsActivity.this,ChatActivity.class);
			Bundle bundle=new Bundle();
			// The chat screen takes the author's id as a string under the "to" extra.
			bundle.putString("to",datas.getUserId()+"");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == post_de_want_go_bt) {	//想去
			
			
			// 开线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						// Sends the want-go request with the current user's id. If that id does
						// not parse as an integer, the NumberFormatException reaches this catch
						// and no dialog is shown.
						JSONObject jsonObject = SendTheRequest.readPostsData(
								"http://203.0.113.5:8989/hxApi/0601.json",createWantGoJSONObject());
						
						int iskong=jsonObject.getInt("iskong"); // 是否有数据，如果为空
						
						// iskong 1 means the request was accepted. Any other value shows the "only
						// once" notice instead.
						if(iskong==1){			
							mHandler.post(new Runnable() {			
								@Override
								public void run() {
									showtishi("想去+1");	
									// Reloads the name list so the new user appears, then updates
									// the count label on the screen without a new request.
									getWantgo();
									 // Always shows the count loaded with the post plus one,
									 // because datas is not updated. Integer division truncates,
									 // so 4 gives "(5)", 49 gives "(50+)", 149 gives "(1b+)", 2499
									 // gives "(2k+)" and 12000 gives "(1w+)".
									 int gonum=Integer.parseInt(datas.getInterestCount());
									 String str=""+(gonum+1);
									  if(gonum+1>10000){
										  str=(gonum+1)/10000+"w+";
									  }else if(gonum+1>1000){
										  str=(gonum+1)/1000+"k+";
									  }else if(gonum+1>100){
										  str=(gonum+1)/100+"b+";
									  }else if(gonum+1>10){
										  str=(gonum+1)+"+";
									  }
									  wantgonum.setVisibility(View.VISIBLE);
									  wantgonum.setText("("+str+")");
									
								}
							});
						

						}else{
					
							mHandler.post(new Runnable() {			
								@Override
								public void run() {
									showtishi("只能想去一次哦");	
									
								}
							});
						}
						
						
					} catch (Exception e) { 
						e.printStackTrace();// 捕获并打印异常信息

					}
				}
			}).start();
			
			
			
			
		}

	}

	// 构建json 对象传递ptid
	public JSONObject createPinglunJSONObject() {

		// Builds the wrapper {authcode, content:{ptId, maxId 0, sinceId 0, offset 20}}. The values
		// are fixed, so each call asks for the same page. A JSONException is only printed, and the
		// partly built object is still returned.
		JSONObject jsonObject = new JSONObject(); // 定义登录 json 对象
		JSONObject jsonObject1 = new JSONObject(); // 定义整体json对象

		try {
			jsonObject.put("ptId", ptid);
			jsonObject.put("maxId", 0);
			jsonObject.put("sinceId", 0);
			jsonObject.put("offset", 20);
			
			// 添加json对象参数
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject1; // 返回json对象
	}
	
	//构建json 对象 0601 想去
	public JSONObject createWantGoJSONObject() {

		JSONObject jsonObject = new JSONObject(); // 定义登录 json 对象
		JSONObject jsonObject1 = new JSONObject(); // 定义整体json对象

		try {
			jsonObject.put("ptId", ptid);
			// The logged-in user's hx id must be a decimal integer string. Otherwise parseInt
			// throws NumberFormatException, which this catch does not handle, so the error reaches
			// the caller.
			String fromUser = ActivitySupport.getactivitySupport(PostDetailsActivity.this).getLoginConfig().getHxidString(); //从登陆user中去除用户名
			int userId=Integer.parseInt(fromUser);
			jsonObject.put("userId", userId);
			
			// 添加json对象参数
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject1; // 返回json对象
	}
	
	//构建json 对象 ptid 和当前用户
	public JSONObject getWantGoJSONObject() {

		// Builds the same {ptId, userId} body as createWantGoJSONObject, with the same parsing
		// rule for the user id.
		JSONObject jsonObject = new JSONObject(); // 定义登录 json 对象
		JSONObject jsonObject1 = new JSONObject(); // 定义整体json对象

		try {
			jsonObject.put("ptId", ptid);
			
			String fromUser = ActivitySupport.getactivitySupport(PostDetailsActivity.this).getLoginConfig().getHxidString(); //从登陆user中去除用户名
			int userId=Integer.parseInt(fromUser);
			jsonObject.put("userId", userId);
			
			// 添加json对象参数
			jsonObject1.put("authcode", "YOUR_AUTHCODE");
			jsonObject1.put("content", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject1; // 返回json对象
	}
	

	//提示对话框
	public void showtishi(String str){

		
		// The dialog can only be closed with its confirm button, because both back-key cancelling
		// and outside-touch cancelling are turned off.
		View view = getLayoutInflater().inflate(R.layout.tishi, null); // 加载布局
		final Dialog alertDialog = new Dialog(
				this,R.style.MyDialog); // 创建对话框
		// 调用下面方法，或者直接设置alertDialog的布局
		alertDialog.setContentView(view);

		alertDialog.setCancelable(false); // 按返回键不消失
		alertDialog.setCanceledOnTouchOutside(false); // 点屏幕不消失
		alertDialog.show(); // 显示对话框
		// 取消按钮
		RelativeLayout tishiqueding = (RelativeLayout) view
				.findViewById(R.id.tishiqueding);
		
		// 提示文字
		TextView  tishiwenzi= (TextView) view.findViewById(R.id.tishiwenzi);

		tishiwenzi.setText(""+str);
		
		// 点击取消并返回
		tishiqueding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			
			}
		});	
		
	
	}
	
	
	
	// 拼游详情刷新数据handler
	public Handler mHandler = new Handler() {
		// 重写handleMessage()
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 获取拼游详情数据，加载到界面
				// The scroll view is shown even when datas is null. In that case init is skipped
				// and the layout keeps its default content.
				PBar.setVisibility(View.GONE);// 进度条隐藏
				if (datas != null) {
					init(datas);// 开始加载布局
				}
				post_de_layout_scrollview.setVisibility(View.VISIBLE); //显示数据
				break;
			case 100:	//刷新 评论	
				// Needs pd_pinglun to be assigned already, which first happens in getpinlun during
				// init. The old rows are cleared before getpinlun appends fresh ones.
				pd_pinglun.removeAllViews();
				pd_pinglun=null;
				
				pd_pinglun=(LinearLayout) findViewById(R.id.pd_pinglun);
				getpinlun();
				break;
			// Reached for any code other than 1 and 100, including 0 from a failed load. Pressing
			// confirm dismisses the dialog and finishes the activity.
			default:
				// 进入提示对话框
				View view = getLayoutInflater().inflate(R.layout.tishi, null); // 加载布局
				final Dialog alertDialog = new Dialog(
						PostDetailsActivity.this,R.style.MyDialog); // 创建对话框
				// 调用下面方法，或者直接设置alertDialog的布局
				alertDialog.setContentView(view);
		
				alertDialog.setCancelable(false); // 按返回键不消失
				alertDialog.setCanceledOnTouchOutside(false); // 点屏幕不消失
				alertDialog.show(); // 显示对话框
				// 取消按钮
				RelativeLayout tishiqueding = (RelativeLayout) view
						.findViewById(R.id.tishiqueding);
				
				// 提示文字
				TextView  tishiwenzi= (TextView) view.findViewById(R.id.tishiwenzi);
		
				tishiwenzi.setText("获取拼游详情失败,点击确定返回");
				
				// 点击取消并返回
				tishiqueding.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						finish();
						
					}
				});
			
				break;
			}
		}
	};
}
