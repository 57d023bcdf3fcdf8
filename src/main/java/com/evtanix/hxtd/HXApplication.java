/*
 * Holds app-wide state shared by all screens: a list of started activities that exit() finishes
 * together, and name-keyed maps of activities and Handlers through which one screen reaches
 * another's Handler. MainTabActivity, for example, looks up the home tab's Handler by its tab name
 * to send it a message. A wake-up flag and two single Handler slots are also kept here.
 */
package com.evtanix.hxtd;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 主程序
 *
 */
public class HXApplication extends Application {
	
private Boolean firstWakeUp=true;	
	
public Boolean getFirstWakeUp() {
	return firstWakeUp;
}

public void setFirstWakeUp(Boolean firstWakeUp) {
	this.firstWakeUp = firstWakeUp;
}

private Handler CommentHandler = null;//评论页面
private Handler FragmentPage4Handler=null;//我的资料

public HashMap<String, Activity> activitymap = new HashMap<String, Activity>();//用于存贮已经启动的Activity	
public List<Activity> activityList = new LinkedList<Activity>();//用于将所有的Activity进行统一管理
public HashMap<String, Handler> Handlermap = new HashMap<String, Handler>();//存储需要传数据的Handler

@Override
public void onCreate() {
	super.onCreate();
}
public void setCommentHandler(Handler handler) {
	this.CommentHandler = handler;
}

public Handler getCommentHandler() {
	return this.CommentHandler;
}

public void setFragmentPage4Handler(Handler handler) {
	this.FragmentPage4Handler = handler;
}

public Handler getFragmentPage4Handler() {
	return this.FragmentPage4Handler;
}

public void addActivity(Activity activity) { // 向List<Activity>中添加 activity，用于Activity的统一销毁管理
	activityList.add(activity);
}

public void exit() { // 退出时，调用的方法
	for (Activity activity : activityList) {
		if (activity != null) {
			activity.finish();
		}
	}
}

/**
 * The activity is stored only when non-null, but the Handler is always put, so a null Handler
 * replaces any earlier entry under the same name.
 */
public void addMapActivity(String activityname, Activity activity,Handler handler) { 
	// activity统一放在map中，对应的Handler也一并存储

	if (activity!=null) {
		activitymap.put(activityname, activity);
	}
	Handlermap.put(activityname, handler);
}

/**
 * Unlike addMapActivity, a null Handler is ignored here, so an existing entry survives.
 */
public void addMapHandler(String Handlername, Handler handler) {
	// 存储各个Activity的Handler
	if (handler!=null) {
		Handlermap.put(Handlername, handler);
	}
}

public Handler getHandler(String handlerName) {
	// 获取Handler
	return Handlermap.get(handlerName);
}
}
