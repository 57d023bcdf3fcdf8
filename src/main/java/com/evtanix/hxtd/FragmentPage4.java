/*
 * Loads the logged-in user's profile from a web endpoint, shows it on a profile page, caches it,
 * and opens other screens when parts of the page are tapped. onCreate registers mHandler with the
 * application object, reads the login id and starts initSsonObject. That method fetches the
 * profile on a worker thread. On success it posts init and a cache write to the main thread. On an
 * empty result or any exception it sends message 200, which shows a retry dialog. The jsonObject1
 * field, set by the worker, is shared with init and onClick.
 */
package com.evtanix.hxtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldabex.data.CacheUserData;
import com.evtanix.hxtd.tools.BitmapTools;
import com.soldabex.view.FensiListActivity;
import com.soldabex.view.GuanZhuListActivity;
import com.soldabex.view.PhotoAlbumActivity;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.userinfo.SetInfoActivity;
import com.soldabex.view.TieziActivity;
import com.evtanix.hxtd.chat.xmpp.ActivitySupport;
import com.solmemex.http.UseDataJson;
import com.testin.commplatform.TestinAgent;
import com.wangjie.imageloadersample.imageloader.ImageLoader;
import com.wangjie.imageloadersample.imageloader.ImageLoader.OnImageLoaderListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPage4 extends Activity implements OnClickListener{
	private ImageView metou;
	private TextView meid;
	private TextView me_nianji;
	private ImageView me_sex;
	private TextView mename;
	private TextView meguanzhu;
	private TextView mefensi;
	private TextView mejianjie;
	private RelativeLayout meshezhi;
	private RelativeLayout metiezi_layout;
	private RelativeLayout mexiangce_layout;
	private RelativeLayout meshoucang_layout;
	private CacheUserData cacheUserData;
	/**
	 * Raw response of the last profile request, written on the worker thread; an "iskong" value of
	 * 0 marks an empty result.
	 */
	private JSONObject jsonObject;
	/**
	 * The "content" part of a successful response. It stays null until the first load succeeds and
	 * is then read by init and by most onClick branches.
	 */
	private JSONObject jsonObject1 = null;
	private int userId;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		TestinAgent.onError(this);
		TestinAgent.postBaseData(this);
		setContentView(R.layout.fragment_4);
		MyApplication m_app = (MyApplication)getApplication(); 
		// Handing mHandler to the application object lets other code send message 100 to reload
		// this profile or 200 to show the failure dialog.
		m_app.setFragmentPage4Handler(mHandler);
		String fromUser = ActivitySupport.getactivitySupport(this)
				.getLoginConfig().getHxidString();
		// The login id must be a decimal integer, otherwise parseInt throws and onCreate fails.
		userId = Integer.parseInt(fromUser);
		cacheUserData = CacheUserData.getInstance(this);
		initSsonObject();
	}
	/**
	 * Binds views and listeners, then fills them from the profile; it runs again on each
	 * successful reload, so listeners are simply set again. A missing key throws JSONException,
	 * which stops filling the remaining views and is only printed.
	 */
	public void init(JSONObject jsonObject){
		metou = (ImageView) findViewById(R.id.metou);
		meid = (TextView) findViewById(R.id.meid);
		me_nianji = (TextView) findViewById(R.id.me_nianji);
		me_sex = (ImageView) findViewById(R.id.me_sex);
		me_sex.setVisibility(View.VISIBLE);
		mename = (TextView) findViewById(R.id.mename);
		meguanzhu = (TextView) findViewById(R.id.meguanzhu);
		mefensi = (TextView) findViewById(R.id.mefensi);
		mejianjie = (TextView) findViewById(R.id.mejianjie);
		meshezhi = (RelativeLayout) findViewById(R.id.meshezhi);
		metiezi_layout = (RelativeLayout) findViewById(R.id.metiezi_layout);
		mexiangce_layout = (RelativeLayout) findViewById(R.id.mexiangce_layout);
		meshoucang_layout = (RelativeLayout) findViewById(R.id.meshoucang_layout);
		metou.setOnClickListener(this);
		meguanzhu.setOnClickListener(this);
		mefensi.setOnClickListener(this);
		meshezhi.setOnClickListener(this);
		metiezi_layout.setOnClickListener(this);
		mexiangce_layout.setOnClickListener(this);
		meshoucang_layout.setOnClickListener(this);
		try {
			// The avatar string may hold several URLs separated by ";" and only the first is shown
			// here, e.g. "a.jpg;b.jpg" shows "a.jpg".
			final String touurl[] = jsonObject.getString("avatar").split(";"); 
			ImageLoader.getInstances().displayImage(touurl[0], metou, new OnImageLoaderListener() {
				
				@Override
				public void onProgressImageLoader(ImageView iv, int currentSize,
						int totalSize) {
					
				}
				
				@Override
				public void onFinishedImageLoader(ImageView iv, final Bitmap bmp) {
					if(bmp!=null){
						// Once a bitmap arrives, the placeholder background is cleared and the
						// image is shown with rounded corners; a null bitmap leaves the view
						// unchanged.
						metou.setBackgroundDrawable(null);
						iv.setImageBitmap(BitmapTools.getRoundedCornerBitmap(bmp));
					}
				}
		});
		meid.setText("ID  "+jsonObject.getString("userId"));
		mename.setText(jsonObject.getString("alias"));
		// An age of "-1" hides the age label; any other value gets the 岁 suffix, e.g. "20" shows
		// "20岁".
		if(jsonObject.getString("age").equals("-1")){
			me_nianji.setVisibility(View.GONE);
		}else{
			me_nianji.setText(jsonObject.getString("age")+"岁");
		}
		// Sex is read from the jsonObject1 field, the same object initSsonObject passes in. A
		// value of 1 shows the boy icon, 2 the girl icon, and anything else hides the icon.
		if(jsonObject1.getInt("sex")==1){
			me_sex.setBackgroundResource(R.drawable.boy);
		}else if(jsonObject1.getInt("sex")==2){
			me_sex.setBackgroundResource(R.drawable.girl);
		}else{
			me_sex.setVisibility(View.GONE);
		}
		meguanzhu.setText("关注   "+jsonObject.getString("attentions"));
		mefensi.setText("粉丝   "+jsonObject.getString("fans"));
		// A real signature is shown after the label and an empty one gets a default sentence. The
		// literal text "null" leaves the label's existing text as it is.
		if(!jsonObject.getString("singature").equals("")&&jsonObject.getString("singature")!=null
				&&!jsonObject.getString("singature").equals("null")){
			mejianjie.setText("个性签名："+jsonObject.getString("singature"));
		}else if(jsonObject.getString("singature").equals("")){
			mejianjie.setText("个性签名："+"TA不是在写个性签名，就是在写个性签名的路上");
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there. Message
	 * 100 reloads the profile, 200 shows the failure dialog, and other codes are ignored.
	 */
	public Handler mHandler = new Handler() { 
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
			case 100:
				initSsonObject();
				break;
			case 200:
				// Skips the dialog while the activity is finishing, since a dialog cannot be
				// attached to a window that is going away.
				if (!isFinishing())
					showtishi();
				break;
		        default:
		                break;
			}
    };
	};
	
	/**
	 * Runs the request on a new thread because Android forbids network calls on the main thread.
	 * Any failure, including a null response or a thrown JSON error, falls into the catch and
	 * sends message 200, like an empty result does.
	 */
	public void initSsonObject() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					String url = "http://203.0.113.5:8989/hxApi/0203.json";
					jsonObject = UseDataJson.getUseDataJson(url, createJSONObject(userId));
					if (jsonObject.getInt("iskong") == 0) {
						mHandler.sendEmptyMessage(200);
					} else {
						jsonObject1 = jsonObject.getJSONObject("content");
						// Posting through mHandler moves view updates and the cache write back to
						// the main thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								init(jsonObject1);
								// Caches the profile under the user id as a string key, e.g. user
								// 42 is stored under "42".
								cacheUserData.saveMapdata(""+userId, jsonObject1);
							}
						});
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(200);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * The follow and fans lists get the login userId. The posts, album and favorites screens get
	 * the id parsed from the loaded profile. Every branch except follow and fans reads
	 * jsonObject1, so it depends on a completed load.
	 */
	@Override
	public void onClick(View v) {
		if(v==meguanzhu){
			Intent intent = new Intent(FragmentPage4.this,GuanZhuListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("userid", userId);
			intent.putExtras(bundle);
			FragmentPage4.this.startActivity(intent);
		}else if(v==mefensi){
			Intent intent = new Intent(FragmentPage4.this,FensiListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("userid", userId);
			intent.putExtras(bundle);
			FragmentPage4.this.startActivity(intent);
		}else if(v==meshezhi){
			Intent intent = new Intent(FragmentPage4.this,SetInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("info", jsonObject1.toString());
			intent.putExtras(bundle);
			FragmentPage4.this.startActivity(intent);
		}else if(v==metiezi_layout){
			Intent intent = new Intent(FragmentPage4.this,TieziActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("userid", Integer.parseInt(jsonObject1.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			FragmentPage4.this.startActivity(intent);
		}else if(v==mexiangce_layout){
			Intent intent = new Intent(FragmentPage4.this,PhotoAlbumActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("userid", Integer.parseInt(jsonObject1.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtras(bundle);
			FragmentPage4.this.startActivity(intent);
		}else if(v==meshoucang_layout){
			Intent intent = new Intent(FragmentPage4.this,TieziActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putInt("userid", Integer.parseInt(jsonObject1.getString("userId")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Favorites reuse the posts screen, told apart only by this flag.
			bundle.putBoolean("isshouchang", true);
			intent.putExtras(bundle);
			FragmentPage4.this.startActivity(intent);
		}else if(v==metou){
			Intent intent = new Intent(this, BigbitmapActivity.class);
			Bundle bundle = new Bundle();
			// Passes every avatar URL with index 0, so the viewer opens at the image shown in the
			// header.
			String[] touurl = null;
			try {
					touurl = jsonObject1.getString("avatar").split(";");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			bundle.putStringArray("photo", touurl);
			bundle.putInt("photoid", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * web接口
	 */
	
	public JSONObject createJSONObject(int userId) {
		// These locals shadow the fields of the same names. The body nests the id under "content"
		// beside an auth code, e.g. userId 42 gives {"authcode": ..., "content": {"userId": 42}}.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			
			jsonObject1.put("authcode", "YOUR_AUTH_CODE");
			jsonObject1.put("content", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject1;
	}
	@Override
	public void onPause() {
		// The Testin agent is told of pause and resume before the superclass call.
		TestinAgent.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		TestinAgent.onResume(this);
		super.onResume();
	}
	
	// Back key brings the home screen to the front instead of closing this page
	public boolean onKeyUp (int keyCode ,KeyEvent event){ 
        // Only the back key is consumed by returning true; every other key takes the default
        // handling.
        if(KeyEvent.KEYCODE_BACK==event.getKeyCode()){   
                        
        Intent i = new Intent(Intent.ACTION_MAIN);  
        i.addCategory(Intent.CATEGORY_HOME);  
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        startActivity(i);  
        return true;
        }  
        return super.onKeyUp(keyCode, event); 
	} 
	
	/**
	 * Builds a dialog reporting that the profile could not be loaded. Confirm starts a new load
	 * and then closes it. Cancel, the back key or a tap outside only close it, leaving the page as
	 * it was.
	 */
	public void showtishi(){
		LayoutInflater inflater = this.getLayoutInflater();
		View xiugaiView = inflater.inflate(R.layout.tishi2,null);
		final Dialog alertDialog = new Dialog(this,
				R.style.MyDialog);
		alertDialog.setContentView(xiugaiView);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		TextView tishi2wenzi = (TextView) xiugaiView
				.findViewById(R.id.tishi2wenzi);
		tishi2wenzi.setText("个人资料获取失败,点击确定刷新");
		Button tishi2queding = (Button) xiugaiView
				.findViewById(R.id.tishi2queding);
		tishi2queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initSsonObject();
				alertDialog.dismiss();
			}
		});
		Button tishi2quxiao = (Button) xiugaiView
				.findViewById(R.id.tishi2quxiao);
		tishi2quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
}
