/*
 * Holds state shared across activities, because the application object outlives them. It keeps a
 * list of activities that exit() finishes, key-based maps of activities and handlers, two handler
 * slots, and the image-loader setup. exit() disconnects XMPP before finishing each registered
 * activity.
 */
package com.evtanix.hxtd;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import com.evtanix.hxtd.chat.xmpp.XmppConnectionManager;
import com.wangjie.imageloadersample.imageloader.CacheConfig;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 共享变量类,因为此类Application生命周期比activity长
 *
 */
public class MyApplication extends Application {

    /**
     * Both slots stay null until their setters are called.
     */
    private Handler CommentHandler=null;
    private Handler FragmentPage4Handler=null;
    
    /**
     * Entries are only ever added, never removed, so exit() may call finish on activities that
     * have already finished.
     */
    public List<Activity> activityList = new LinkedList<Activity>();
    public HashMap<String, Activity> activitymap = new HashMap<String, Activity>();
    
	public HashMap<String, Handler> Handlermap = new HashMap<String, Handler>();
	
	public void onCreate() {
		super.onCreate();
	}
	
	public void initImageLoader(Activity activity){
		// Default decode size is 400, the memory cache may use a third of the maximum heap, and
		// files are cached under hxtdsdcard/BitmapCache on external storage.
		CacheConfig cacheConfig = new CacheConfig()
		.setDefRequiredSize(400)
		.setDefaultResId(R.drawable.ic_launcher)
		.setBitmapConfig(Bitmap.Config.ARGB_8888)
		.setMemoryCachelimit(Runtime.getRuntime().maxMemory()/3)
		.setFileCachePath(Environment.getExternalStorageDirectory().toString()+"/hxtdsdcard/"+"BitmapCache");
		ImageLoader.init(activity,cacheConfig);
	}
	
	public void setCommentHandler(Handler commentHandler) {
		this.CommentHandler = commentHandler;
	}
    public Handler getCommentHandler() {
        return this.CommentHandler;
    }
    
    public void setFragmentPage4Handler(Handler FragmentPage4Handler) {
		this.FragmentPage4Handler = FragmentPage4Handler;
	}
    public Handler getFragmentPage4Handler() {
        return this.FragmentPage4Handler;
    }
	
	//添加Activity到容器中
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	//遍历所有Activity并finish
	public void exit(){
		XmppConnectionManager.getInstance().disconnect();
		for(Activity activity:activityList){
			if(activity!=null){
				activity.finish();
			}
		}
	}
	
	 public void addMapActivity(String key,Activity value,Handler handlervalue){
	        // A null activity is not stored, but the handler is always stored, even when null;
	        // reusing a key overwrites both.
	        if(value!=null){
	        	activitymap.put(key,value);
	        }
	        Handlermap.put(key, handlervalue);
	 }
	
}
