/*
 * Feeds the chat ListView. refreshList takes a copy of a message list and redraws, and getView
 * inflates a new incoming or outgoing row for each message, filling in sender label, date, text
 * and avatar. Sender details come from the UserInfoJSONObjectData cache; when that has none, a
 * UserInfoAsyncTask is started with the avatar and name views. Tapping a row or its avatar opens
 * FriendsDetailsActivity with the sender's numeric id. Long-pressing the bubble shows a popup
 * above it that copies the text and sends what 1000 to the handler given by the owner.
 */
package com.evtanix.hxtd.view.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.chat.xmpp.IMMessage;
import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.evtanix.hxtd.tools.StringUtil;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageListAdapter extends BaseAdapter {

    /**
     * A private copy, null until the first refreshList; getCount reports 0 while it is null.
     */
    private java.util.List<IMMessage> items;

    private LayoutInflater inflater;

    private Activity context;
    private ListView adapterList;
    /**
     * Scratch fields that getView resets for each row; they only hold the last row's values.
     */
    private JSONObject jsonObject = null;
    private String metouxiang = null;
    private String username = null;
    private Handler mHandler = null;

    /**
     * 
     * @param context	activity对象
     * @param adapterList	ListView对象
     * @param mHandler	消息处理hander
     */
    public MessageListAdapter(Activity context, ListView adapterList, Handler mHandler) {
        this.context = context;
        this.adapterList = adapterList;
        this.mHandler = mHandler;
    }

    /**
     * Copies the given list so later changes by the caller don't reach the adapter; a null list
     * makes addAll throw. The ListView is hidden while the data is swapped, then scrolled to the
     * end and shown again.
     */
    public void refreshList(java.util.List<IMMessage> listitems) {
        adapterList.setVisibility(View.GONE);
        this.items = new ArrayList<IMMessage>();
        this.items.addAll(listitems);

        adapterList.requestLayout();
        notifyDataSetChanged();

        // An empty list gives setSelection(-1).
        adapterList.setSelection(items.size() - 1);
        adapterList.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched again on every call; no convertView is reused, so each row is inflated fresh.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final IMMessage message = items.get(position);
        View view = null;

        // Type 0 means incoming; any other value uses the outgoing layout.
        if (message.getMsgType() == 0) {
            // 别人发的消息
            view = inflater.inflate(R.layout.formclient_chat_in, null);
        } else {
            // 自己发的消息
            view = inflater.inflate(R.layout.formclient_chat_out, null);
        }

        // 响应点击，进入发送者的详细个人信息
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FriendsDetailsActivity.class);
                Bundle bundle = new Bundle();

                // The sender's name part must be numeric; a name like "abc" makes parseInt throw
                // when the row is tapped.
                int userid = Integer.parseInt(StringUtil.getUserNameByJid((message.getFromSubJid())));
                bundle.putInt("userId", userid);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }

        };
        view.setOnClickListener(listener);

        TextView useridView = (TextView) view.findViewById(R.id.formclient_row_userid);
        TextView dateView = (TextView) view.findViewById(R.id.formclient_row_date);
        final TextView msgView = (TextView) view.findViewById(R.id.formclient_row_msg);
        ImageView from_head = (ImageView) view.findViewById(R.id.from_head);
        // 发送的如果是自己的话，显示为：我+号码，别人的显示为其号码

        if (message.getMsgType() == 0) {
            // Incoming rows show the sender as is; outgoing rows get a prefix. Both are replaced
            // below by the alias when cached info exists.
            useridView.setText(message.getFromSubJid() + "");
        } else {
            useridView.setText("\u6211" + message.getFromSubJid());
        }

        RelativeLayout chat_content = (RelativeLayout) view.findViewById(R.id.chat_content);

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                // Returns false, so the long press is not reported as consumed.
                showCopy(v, msgView);
                return false;
            }
        };
        chat_content.setOnLongClickListener(onLongClickListener);

        from_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FriendsDetailsActivity.class);
                Bundle bundle = new Bundle();
                int userid = Integer.parseInt(StringUtil.getUserNameByJid((message.getFromSubJid())));
                bundle.putInt("userId", userid);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        });

        jsonObject = null;
        metouxiang = null;
        username = null;
        // The cache is keyed by the full address that getJidByName builds from the sender.
        jsonObject = UserInfoJSONObjectData.getMapUserInfoJSONObject(StringUtil.getJidByName((message.getFromSubJid())));

        if (jsonObject != null) {
            try {
                metouxiang = jsonObject.getString("avatar");
                username = jsonObject.getString("alias");
                // With cached info the alias replaces the label, so outgoing rows lose their
                // prefix.
                useridView.setText("" + username);
                if (metouxiang != null) {
                    // The image loads asynchronously; the callback sets the bitmap on the view it
                    // is given.
                    ImageLoader.getInstances().displayImage(metouxiang, from_head,
                            new ImageLoader.OnImageLoaderListener() {

                                @Override
                                public void onProgressImageLoader(ImageView view, int currentSize, int totalSize) {

                                }

                                @Override
                                public void onFinishedImageLoader(ImageView view, Bitmap bitmap) {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A placeholder icon is set as the background before the async lookup runs.
            from_head.setBackgroundResource(R.drawable.ic_launcher);

            UserInfoAsyncTask userInfoAsyncTask = new UserInfoAsyncTask(from_head,useridView);
            userInfoAsyncTask.execute(new String[] { StringUtil.getUserNameByJid(message.getFromSubJid()) });
        }

        // Only rows at positions 0, 5, 10 and so on show a date; rows 1 to 4 hide the date view.
        if (position % 5 == 0) {
            dateView.setText("" + Tools.getday(message.getTime()).toString());

        } else {
            dateView.setVisibility(View.GONE);
        }
        msgView.setText(message.getContent());

        return view;
    }

    /**
     * 长按复制
     * 
     * @param anchor
     * @param msgView
     */
    @SuppressLint("ShowToast")
    public void showCopy(View anchor, final TextView msgView) {
        // Inflated from the activity's own inflater; the copy text is centred with a 5dp top
        // margin.
        View contentView = context.getLayoutInflater().inflate(R.layout.copy_popu, null);
        TextView textView = (TextView) contentView.findViewById(R.id.copy_text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dip2px(5);
        textView.setLayoutParams(params);

        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setWidth(dip2px(50));
        popupWindow.setHeight(dip2px(40));

        // Not focusable and touchable outside, so the list stays usable and an outside tap closes
        // the popup.
        popupWindow.setFocusable(false);

        popupWindow.setOutsideTouchable(true);

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        // Centres the popup over the anchor, bottom edge at its top; e.g. anchor x=100 and width
        // 300 at density 2 (popup 100 by 80 px) gives x=100+150-50=200 and y=top-80.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() / 2 - popupWindow.getWidth() / 2), location[1] - popupWindow.getHeight());

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Above API level 11 the android.content ClipboardManager is used; otherwise the
                // older android.text one.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(msgView.getText());
                }else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(msgView.getText());
                }
                // The owner's handler, which in ChatRoomsActivity shows the copy toast for what
                // 1000.
                mHandler.sendEmptyMessage(1000);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Converts dp to pixels, rounded to nearest; e.g. 50dp at density 1.5 gives 75.5, cast down to
     * 75.
     */
    public int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
