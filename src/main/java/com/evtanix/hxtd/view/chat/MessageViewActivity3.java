/*
 * Shows one list row per conversation key held in MessageManager.namedata, which maps a chat jid
 * to its messages. onCreate and onResume copy the map's keys into gridViewData and hand them to
 * MyAdapter. A receiver, registered in onResume and removed in onPause, repeats that rebuild
 * whenever a "roster.newmessage" broadcast arrives and flags the top row as new. Each row shows
 * its last message and time, then a name and avatar from UserInfoJSONObjectData's cache, or
 * fetched on a worker thread and cached when missing. Tapping a row opens a one-to-one or group
 * chat screen, chosen by the jid's domain.
 */
package com.evtanix.hxtd.view.chat;

import com.evtanix.hxtd.data.Urldata;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.Manager.MessageManager;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.http.HttpGetGroupInfo;
import com.evtanix.hxtd.http.HttpGetUserInfo;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageViewActivity3 extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Pull-to-refresh list; load-more is switched off in onCreate, so of the two listener
     * callbacks only onRefresh has work to do.
     */
    private XListView mListView;
    /**
     * Created at the end of onCreate on the main thread, so it exists before onResume first posts
     * to it; onResume, the receiver, onRefresh and the background fetch all post to it so list and
     * view updates run on that thread.
     */
    private Handler mHandler;

    public  View FragmentPage3view;
    public LayoutInflater inflater;

    MessageManager manager;
    MyAdapter myAdapter;
    /**
     * Working copy of the conversation keys; MyAdapter.setData copies it, so clearing this list
     * later does not empty the adapter.
     */
    private List<String> gridViewData;
    private HttpGetGroupInfo httpGetGroupInfo;
    /**
     * Set when a new-message broadcast arrives and cleared when any row is tapped; while true, the
     * row at position 0 shows the new-message badge.
     */
    public boolean isnewmess=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpGetGroupInfo=new HttpGetGroupInfo();
        inflater = getLayoutInflater();
        manager = MessageManager.getInstance(this);
        FragmentPage3view = (LinearLayout) inflater.inflate(R.layout.fragment_3, null);
        setContentView(FragmentPage3view);
        mListView = (XListView) FragmentPage3view.findViewById(R.id.xiaoxiListView);
        mListView.setPullLoadEnable(false);
        myAdapter = new MyAdapter();
        gridViewData = new ArrayList<>();
        // keySet() is a view backed by the map, so keysetSet follows later changes to namedata;
        // the loop copies the keys as they are at this moment.
        keysetSet=MessageManager.namedata.keySet();
        for(String key: keysetSet) {
            gridViewData.add(key);
            System.out.println("用户消息：" + key);
        }
        myAdapter.setData(gridViewData);
        mListView.setAdapter(myAdapter);
        mListView.setXListViewListener(this);
        mHandler = new Handler();


    }

    @Override
    protected void onPause() {
        // Each onResume registers the receiver, so this keeps registrations balanced across
        // pause and resume cycles.
        unregisterReceiver(receiver);
        PrintLog.printLog("卸载广播：" + receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The receiver is registered here, on the main thread, before onPause can unregister it.
        // The key list is rebuilt in a Runnable posted to mHandler, on the main thread like the
        // receiver's rebuild, because gridViewData and the views may be touched only there.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("roster.newmessage");
        MessageViewActivity3.this.registerReceiver(receiver, mFilter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        keysetSet=MessageManager.namedata.keySet();


                        // Removing the list's own elements from itself empties it, the same effect
                        // as the clear() used in the receiver.
                        gridViewData.removeAll(gridViewData);
                        for(String key: keysetSet) {
                            gridViewData.add(key);
                            PrintLog.printLog("用户消息");
                        }
                        myAdapter.setData(gridViewData);
                    }
                });
            }

        }).start();


        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onLoadMore() {
    }
    /**
     * Handles only the "roster.newmessage" action and ignores any other; the posted rebuild is
     * wrapped in a catch-all, so an exception while reading the map is logged rather than thrown.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("roster.newmessage".equals(action)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            keysetSet=MessageManager.namedata.keySet();

                            gridViewData.clear();
                            for (String key : keysetSet) {
                                gridViewData.add(key);
                            }
                            // Set before setData so the redraw it triggers already shows the badge
                            // on position 0.
                            isnewmess=true;
                            myAdapter.setData(gridViewData);
                        }catch (Exception e){
                            PrintLog.printLog("异常"+e);
                        }

                    }
                });
            }
        }
    };

    /**
     * Adapter over its own private copy of the keys; getView maps list positions back to front
     * onto that copy.
     */
    class MyAdapter extends BaseAdapter {
        private List<String> data = new ArrayList<>();
        Context context;
        /**
         * Clears before copying, so newDatas must not be this adapter's own data list or it would
         * be emptied first; the list is hidden during the swap and shown again after
         * notifyDataSetChanged.
         */
        public void setData(List<String> newDatas) {
            mListView.setVisibility(XListView.GONE);
            data.clear();
            data.addAll(newDatas);
            mListView.requestLayout();
            notifyDataSetChanged();
            mListView.setVisibility(XListView.VISIBLE);
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // rows are shown in reverse order of the data list
            final int messageNum = (data.size()-1) - position;

            // A fresh row is inflated on every call and convertView is not reused, so the views
            // captured by the click listener and the background fetch belong to this row alone.
            View view = (RelativeLayout) MessageViewActivity3.this.inflater.inflate(R.layout.xiaoxi_item, null);

            ImageView qianqu= (ImageView) view.findViewById(R.id.qianqu);
            qianqu.setVisibility(View.GONE);
            TextView xiaoxi_name= (TextView) view.findViewById(R.id.xiaoxi_name);
            TextView xiaoxi_time= (TextView) view.findViewById(R.id.xiaoxi_time);
            TextView xinqing= (TextView) view.findViewById(R.id.xinqing);
            // Places the xinqing text below the name and left-aligned with it, with 8dp top and
            // 50dp right margins converted to pixels.
            RelativeLayout.LayoutParams lp4= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp4.setMargins(0, Tools.dip2px(MessageViewActivity3.this,8), Tools.dip2px(MessageViewActivity3.this,50), 0);
            lp4.addRule(RelativeLayout.BELOW, xiaoxi_name.getId());
            lp4.addRule(RelativeLayout.ALIGN_LEFT, xiaoxi_name.getId());
            xinqing.setLayoutParams(lp4);
            ImageView gz_sex= (ImageView) view.findViewById(R.id.gz_sex);
            gz_sex.setVisibility(View.GONE);

            final TextView xiaoxi_new= (TextView) view.findViewById(R.id.xiaoxi_new);
            // Because of the reversed order, position 0 is the last key in data, so the badge
            // marks that key's row.
            if(position==0&&isnewmess){
                xiaoxi_new.setVisibility(View.VISIBLE);
            }
            final ImageView xiaoxi_touxiang= (ImageView) view.findViewById(R.id.xiaoxi_touxiang);
            // For three keys, position 0 reads data[2] and position 2 reads data[0]; the same key
            // serves as the namedata lookup key and as the jid used below.
            String mapkey=data.get(messageNum);
            ArrayList<IMMessage> messlist=  MessageManager.namedata.get(mapkey);
            final String userid= data.get(messageNum);
            // jids outside the user domain belong to group chats
            boolean isGroupChat=true;
            // Keys must contain "@" with a domain after it, otherwise indexing [1] throws
            // ArrayIndexOutOfBoundsException. Only the user domain (Urldata.xmppserver) counts as
            // one-to-one chat.
            if(userid.split("@")[1].equals(Urldata.xmppserver)){
                isGroupChat=false;
            }
            // Copied into a final local so the click listener and the worker thread can capture
            // it.
            final boolean finalIsGroupChat = isGroupChat;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xiaoxi_new.setVisibility(View.GONE);
                    isnewmess=false;
                    // One-to-one chats open ChatActivity with the user name from the jid under
                    // "to"; group chats open ChatRoomsActivity with it under "from".
                    if(!finalIsGroupChat){
                        Intent intent = new Intent(MessageViewActivity3.this, ChatActivity.class);
                        Bundle b = new Bundle();
                        b.putString("to", StringUtil.getUserNameByJid(data.get(messageNum)));
                        intent.putExtras(b);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(MessageViewActivity3.this, ChatRoomsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("from", StringUtil.getUserNameByJid(data.get(messageNum)));
                        intent.putExtras(b);
                        startActivity(intent);

                    }

                }
            });
            // The name taken from the jid is shown first and replaced by the alias or group name
            // once profile data is available.
            xiaoxi_name.setText("" + StringUtil.getUserNameByJid(userid));
            if (messlist != null && messlist.size() > 0) {
                // The last element of the list is treated as the newest message; a null or empty
                // time leaves the time blank instead of being passed to Tools.friendly_time.
                IMMessage mess = messlist.get(messlist.size() - 1);
                if (mess.getTime() == null || mess.getTime().equals("")) {
                    xiaoxi_time.setText("");
                } else {
                    xiaoxi_time.setText(Tools.friendly_time(mess.getTime()));
                }
                xinqing.setText(mess.getContent());
            }
            // Cached profile lookup keyed by the full jid for both users and groups; which fields
            // are read ("groupName"/"groupAvatar" or "alias"/"avatar") depends on
            // finalIsGroupChat.
            JSONObject jsonObject=UserInfoJSONObjectData.getMapUserInfoJSONObject(userid);
            if(jsonObject !=null){
                try {
                    String strname;
                    String avatarurl;
                    if (finalIsGroupChat){
                        strname = jsonObject.getString("groupName");
                        avatarurl = jsonObject.getString("groupAvatar");
                    }else {
                        strname = jsonObject.getString("alias");
                        avatarurl = jsonObject.getString("avatar");
                    }
                    xiaoxi_name.setText(strname);
                    ImageLoader.getInstances().displayImage(avatarurl, xiaoxi_touxiang, new ImageLoader.OnImageLoaderListener() {
                        @Override
                        public void onProgressImageLoader(ImageView imageView, int current, int total) {
                        }
                        @Override
                        public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // On a cache miss a worker thread fetches the data: group info through
                // HttpRequestData with the body built by httpGetGroupInfo, user info through
                // HttpGetUserInfo. Each getView call that misses starts its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result;
                            if (finalIsGroupChat) {
                                result= HttpRequestData.RequestData(Urldata.qunzuinfo,
                                        httpGetGroupInfo.createJSONObject(StringUtil.getUserNameByJid(userid)));

                            }else {
                                result = HttpGetUserInfo.getUsetInfo(StringUtil.getUserNameByJid(userid), "");

                            }
                            // A REQUEST_RESULTS of 0 is treated as success; only then is "content"
                            // cached and applied, so rows drawn later hit the cache. Any other
                            // value leaves the jid-derived name in place.
                            if (result.getInt("REQUEST_RESULTS") == 0){
                                final JSONObject jsonObject = result.getJSONObject("content");
                                UserInfoJSONObjectData.saveMapdata(userid,jsonObject);
                                // The view changes are posted to mHandler because this code is
                                // running on the worker thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String strname;
                                            String avatarurl;
                                            if (finalIsGroupChat){
                                                strname = jsonObject.getString("groupName");
                                                avatarurl = jsonObject.getString("groupAvatar");
                                            }else {
                                                strname = jsonObject.getString("alias");
                                                avatarurl = jsonObject.getString("avatar");
                                            }
                                            xiaoxi_name.setText(strname);
                                            ImageLoader.getInstances().displayImage(avatarurl, xiaoxi_touxiang, new ImageLoader.OnImageLoaderListener() {
                                                @Override
                                                public void onProgressImageLoader(ImageView imageView, int current, int total) {
                                                }

                                                @Override
                                                public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
                                                    if (bitmap != null) {
                                                        imageView.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            return view;
        }

    }


    /**
     * Ends both the refresh and load-more animations and sets the refresh-time label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms on the main thread, then redraws rows from the adapter's current copy
        // without rereading namedata, and ends the refresh.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }

    /**
     * Latest key view read from MessageManager.namedata, assigned in onCreate, onResume and the
     * receiver.
     */
    Set<String> keysetSet;


    /**
     * Builds a request body of the form {"authcode": ..., "content": {"userId": userId}}; on a
     * JSONException the trace is printed and the partly built object is returned.
     */
    public static JSONObject createJSONObject (String userId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {

            jsonObject.put("userId", userId);

            json.put("authcode", "YOUR_AUTH_CODE");
            json.put("content", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Same shape as createJSONObject, but with "groupId" inside "content".
     */
    public static  JSONObject createJSONObject2(String groupId){
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {

            jsonObject.put("groupId",groupId);

            json.put("authcode", "YOUR_AUTH_CODE");
            json.put("content", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
