/*
 * Binds a list of PostsData posts to the rows of an XListView. Each row shows the author's avatar,
 * name, age and sex, a relative post time, the place, the route and dates, shortened want-go and
 * comment counts, and up to three thumbnails. Tapping a row or its comment button saves that row's
 * index and comment count in psotNum and actualCommentCount. Later messages to mHandler2, which
 * the constructor registers with the application, use those saved values to update the row's count
 * and refresh it through setData. The want-go button sends a request on a background thread and
 * posts the result back through the caller's handler.
 */
package com.evtanix.hxtd.view.post;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.HXApplication;
import com.evtanix.hxtd.R;
import com.evtanix.hxtd.activity.BaseActivity;
import com.evtanix.hxtd.data.PostsData;
import com.evtanix.hxtd.http.HttpWantGoDetails;
import com.evtanix.hxtd.mycontrols.RoundedImage.RoundedImageView;
import com.evtanix.hxtd.mycontrols.pullrefresh.XListView;
import com.evtanix.hxtd.tools.Tools;
import com.evtanix.hxtd.tools.printlog.PrintLog;
import com.evtanix.hxtd.view.BigbitmapActivity;
import com.evtanix.hxtd.view.chat.ChatActivity;
import com.evtanix.hxtd.view.userinfo.FriendsDetailsActivity;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the anonymous Handler subclass assigned to mHandler2, which holds an
 * implicit reference to this adapter.
 */
@SuppressLint("HandlerLeak")
public class PostMyAdapter extends BaseAdapter {
    BaseActivity context;
    /**
     * The list currently shown. setData replaces it with a fresh copy, and the click listeners and
     * handlers index into it by row position.
     */
    public List<PostsData> data;
    private View view;
    /**
     * Holder of the row most recently bound by getView; each call overwrites it.
     */
    public ViewHolder holder;
    private XListView mListView;
    /**
     * Avatar field of the most recently bound post, split on ';'. Only the first entry is ever
     * loaded.
     */
    public String[] touurl;
    /**
     * Caller-supplied handler used to run want-go results and prompts on its thread.
     */
    public Handler mHandler;
    HttpWantGoDetails httpWantGoDetails;
    /**
     * Scratch value, reassigned both in getView and in the want-go click before use.
     */
    public int wantgonum;
    public int commentCount;

    /**
     * Message 0 sets the saved post's comment count to the saved count plus one. For example,
     * tapping row 3 with "5" comments and then receiving message 0 writes "6" to row 3. Message 1
     * sets the count to msg.arg1 directly. Both cases do nothing while psotNum is still -1.
     */
    public Handler mHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PrintLog.printLog("首页收到评论成功");
                    if (getPsotNum() != -1) {
                        data.get(getPsotNum()).setCommentCount(
                                "" + (getActualCommentCount() + 1));
                        // Rebuilds the list copy and notifies the ListView, so the changed count
                        // is redrawn.
                        setData(data);
                    }
                  
                    break;
                case 1:
                    PrintLog.printLog("首页收到评论成功2");
                    if (getPsotNum() != -1) {
                        data.get(getPsotNum()).setCommentCount("" + msg.arg1);
                        setData(data);
                        PrintLog.printLog("评论数：" + msg.arg1);
                    }
                    break;
            }
        }

    };

    /**
     * The thumbnail size comes from 70dp converted to pixels, not from the bitmapwidth argument.
     */
    public PostMyAdapter(BaseActivity context, XListView mListView,
            Handler mHandler, int bitmapwidth) {
        this.context = context;
        this.mListView = mListView;

        this.mHandler = mHandler;
        this.bitmapwidth = Tools.dip2px(context, 70);
        httpWantGoDetails = new HttpWantGoDetails();

        HXApplication hxApplication = (HXApplication) context.getApplication();
        // Registers mHandler2 with the application under the key "PostMyAdapter", which is the
        // route by which messages 0 and 1 reach this adapter.
        hxApplication.addMapHandler("PostMyAdapter", mHandler2);
    }

    /**
     * Field initializers run before the constructor body, so this default of 80 is replaced by the
     * dip2px value during construction.
     */
    public int bitmapwidth = 80;
    /**
     * Index of the last row whose details or comments were opened; -1 means none yet.
     */
    public int psotNum = -1;
    public int actualCommentCount = 0;

    public int getActualCommentCount() {
        return actualCommentCount;
    }

    public void setActualCommentCount(int actualCommentCount) {
        this.actualCommentCount = actualCommentCount;
    }

    public int getPsotNum() {
        return psotNum;
    }

    public void setPsotNum(int psotNum) {
        this.psotNum = psotNum;
    }

    /**
     * Copies the entries into a new ArrayList, so the caller's list object is not the one the
     * adapter indexes. The list is hidden while the data changes and shown again after
     * notifyDataSetChanged. data stays null until this runs, so call it before the ListView asks
     * for getCount.
     */
    public void setData(List<PostsData> datalist) {
        mListView.setVisibility(View.GONE);
        data = new ArrayList<PostsData>();
        data.addAll(datalist);
        mListView.requestLayout();
        this.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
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
        // Row ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    ColorDrawable dw = new ColorDrawable(0x50000000);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as its tag, which avoids repeated
        // findViewById lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = (LinearLayout) context.getLayoutInflater().inflate(
                    R.layout.pager_item, null);
            holder = new ViewHolder();
            holder.Head_Portrait_Imageview = (RoundedImageView) convertView
                    .findViewById(R.id.Head_Portrait_Imageview);
            holder.username = (TextView) convertView.findViewById(R.id.user_name);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.post_sex = (ImageView) convertView.findViewById(R.id.post_sex);
            holder.post_time = (TextView) convertView.findViewById(R.id.post_time);
            holder.post_place = (TextView) convertView.findViewById(R.id.post_place);

            holder.trip_text = (TextView) convertView.findViewById(R.id.trip_text);
            holder.trip_date_text = (TextView) convertView
                    .findViewById(R.id.trip_date_text);

            holder.comments_bt = (RelativeLayout) convertView
                    .findViewById(R.id.comments_bt);
            holder.num_text1 = (TextView) convertView.findViewById(R.id.num_text1);
            holder.chat_bt = (RelativeLayout) convertView.findViewById(R.id.chat_bt);
            holder.want_go_bt = (RelativeLayout) convertView
                    .findViewById(R.id.want_go_bt);
            holder.num_text3 = (TextView) convertView.findViewById(R.id.num_text3);
            holder.gridview_layout = (RelativeLayout) convertView
                    .findViewById(R.id.gridview_layout);
            convertView.setTag(holder);
        }
        // Listeners are set on every bind because they capture position. Setting them again on a
        // recycled row replaces the ones left from its earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPsotNum(position);
                // parseInt throws NumberFormatException if the stored comment count is not a plain
                // integer string.
                setActualCommentCount(Integer.parseInt(data.get(position)
                        .getCommentCount()));

                Intent intent = new Intent(context, PostDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ptid", data.get(position).getPtId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.username.setText(data.get(position).getAlias());

        // An age of -1 means there is no age to show, so the field is hidden.
        if (data.get(position).getAge() == -1) {
            holder.age.setVisibility(View.GONE);
        } else {
            holder.age.setVisibility(View.VISIBLE);
            holder.age.setText(data.get(position).getAge() + "岁");
        }

        // A sex value of 2 shows the girl icon and 1 shows the boy icon; any other value hides the
        // icon.
        if (data.get(position).getSex() == 2) {
            holder.post_sex.setVisibility(View.VISIBLE);
            holder.post_sex.setBackgroundResource(R.drawable.girl);
        } else if (data.get(position).getSex() == 1) {
            holder.post_sex.setVisibility(View.VISIBLE);
            holder.post_sex.setBackgroundResource(R.drawable.boy);
        } else {
            holder.post_sex.setVisibility(View.GONE);
        }
        /**
         * 显示发布时间
         */
        holder.post_time.setText(Tools.friendly_time(data.get(position)
                .getCreateTimeStamp()));

        /**
         * 显示发布位置
         */
        String didianStr = data.get(position).getCoordinate();

        // The string concatenation renders a null coordinate as the text "null" rather than
        // throwing.
        holder.post_place.setText("" + didianStr);
        holder.trip_text.setText(data.get(position).getFrom() + "-"
                + data.get(position).getTo());

        String timekebian = "";
        // A flag of 1 appends the "time adjustable" note after the date range.
        if (data.get(position).getVariabled() == 1) {
            timekebian = "(时间可调)";
        }

        String StartDate = data.get(position).getStartDate();

        String EndDate = data.get(position).getEndDate();

        holder.trip_date_text.setText(StartDate + " 至 " + EndDate + "  "
                + timekebian);

        /**
         * 想去数量
         */
        wantgonum = Integer.parseInt(data.get(position).getInterestCount());
        // Counts are shortened using integer division. For example, 12345 becomes "1w+", 2500
        // becomes "2k+", 150 becomes "99+" and 42 stays "42". Zero or a negative count hides the
        // badge.
        if (wantgonum > 0) {
            String showNum;
            if (wantgonum >= 10000) {
                showNum = (wantgonum / 10000) + "w+";
            } else if (wantgonum >= 1000) {
                showNum = (wantgonum / 1000) + "k+";
            } else if (wantgonum > 99) {
                showNum = "99+";
            } else {
                showNum = wantgonum + "";
            }
            holder.num_text3.setVisibility(View.VISIBLE);
            holder.num_text3.setText("" + showNum);
        } else {
            holder.num_text3.setVisibility(View.GONE);
        }
        /**
         * 显示评论数量
         */
        commentCount = Integer.parseInt(data.get(position).getCommentCount());
        // Uses the same shortening rules as the want-go badge, for example 1999 becomes "1k+".
        if (commentCount > 0) {
            String showNum;
            if (commentCount >= 10000) {
                showNum = (commentCount / 10000) + "w+";
            } else if (commentCount >= 1000) {
                showNum = (commentCount / 1000) + "k+";
            } else if (commentCount > 99) {
                showNum = "99+";
            } else {
                showNum = commentCount + "";
            }
            holder.num_text1.setVisibility(View.VISIBLE);
            holder.num_text1.setText("" + showNum);
        } else {
            holder.num_text1.setVisibility(View.GONE);
        }

        /**
         * 评论
         */
        holder.comments_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saves the row index and its current count, so mHandler2 can later update this
                // post after a comment.
                setPsotNum(position);
                setActualCommentCount(Integer.parseInt(data.get(position)
                        .getCommentCount()));
                PrintLog.printLog("传出帖子ID顺序：" + getPsotNum());

                Intent intent = new Intent(context, CommentsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ptId", data.get(position).getPtId());
                // An empty commentsId is passed along with the post id when opening the comments
                // screen.
                bundle.putString("commentsId", "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        /**
         * 私信
         */

        holder.chat_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle bundle = new Bundle();
                // The chat target is the post author's numeric user id, passed as a string under
                // "to".
                bundle.putString("to", data.get(position).getUserId() + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        /**
         * 我要去
         */

        holder.want_go_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final TextView showTextView = holder.num_text3;
                // Reads the interest count again at click time, so the increment starts from the
                // list's current value rather than from a value captured at bind time.
                wantgonum = Integer.parseInt(data.get(position)
                        .getInterestCount());
                want_go_bt(showTextView, wantgonum, data, position);
            }
        });

        /************** 头像处理 ***********/
        touurl = data.get(position).getAvatar().split(";");

        if (!"".equals(touurl[0])) {
            // Clears the old bitmap so a recycled row does not show the previous user's avatar
            // while the new one loads.
            holder.Head_Portrait_Imageview.setImageBitmap(null);
            ImageLoader
                    .getInstances()
                    .displayImage(touurl[0], holder.Head_Portrait_Imageview,
                            new ImageLoader.OnImageLoaderListener() {

                                @Override
                                public void onProgressImageLoader(
                                        ImageView view, int current, int total) {

                                }

                                @Override
                                public void onFinishedImageLoader(
                                        ImageView view, Bitmap bitmap) {
                                    // If loading produces no bitmap, the launcher icon is shown
                                    // instead.
                                    if (bitmap != null)
                                        view.setImageBitmap(bitmap);
                                    else
                                        view.setImageResource(R.drawable.ic_launcher);
                                }
                            });
        }

        holder.Head_Portrait_Imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,
                        FriendsDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userId", data.get(position).getUserId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Small URLs are used for the thumbnails. The full list of large URLs goes to the viewer
        // together with the tapped index.
        final String[] zhaopianurl = data.get(position).getSmallPic().split(";");
        PrintLog.printLog("position:" + position + "图片共有：" + zhaopianurl.length
                + "张");
        final String[] bigbitmap = data.get(position).getPictures().split(";");
        /**
         * 动态图片处理
         */
        holder.gridview_layout.removeAllViews();
        if (!"".equals(zhaopianurl[0])) {

            holder.gridview_layout.setVisibility(View.VISIBLE);
            // At most three thumbnails are shown, at indices 0 to 2. An ImageView is created for a
            // slot only the first time that slot is needed.
            for (int i = 0; i < zhaopianurl.length && i < 3; i++) {
                if (holder.icon1[i] == null) {
                    holder.icon1[i] = new ImageView(context);
                    holder.icon1[i].setImageBitmap(null);
                    addBitmap(holder.gridview_layout, holder.icon1[i], i, zhaopianurl[i],
                            bigbitmap);
                    holder.gridview_layout.addView(holder.icon1[i]);
                } else {
                    holder.icon1[i].setImageBitmap(null);
                    addBitmap(holder.gridview_layout, holder.icon1[i], i, zhaopianurl[i],
                            bigbitmap);
                    holder.gridview_layout.addView(holder.icon1[i]);
                }
            }
        } else {
            holder.gridview_layout.setVisibility(View.GONE);
        }

        return convertView;

    }

    static class ViewHolder {
        RoundedImageView Head_Portrait_Imageview;
        TextView username;
        TextView age;
        ImageView post_sex;
        TextView post_time;
        TextView post_place;
        TextView trip_text;
        TextView trip_date_text;
        RelativeLayout comments_bt;
        TextView num_text1;
        RelativeLayout chat_bt;
        RelativeLayout want_go_bt;
        TextView num_text3;
        Button delete_post_bt;
        RelativeLayout gridview_layout;
        /**
         * Nine lazily created thumbnail slots; getView fills only the first three.
         */
        ImageView[] icon1 = new ImageView[9];
    }

    /**
     * The network call runs off the UI thread, and every UI change is posted through mHandler. A
     * code of 0 raises the count by one and refreshes the list; any other code shows the "only
     * once" prompt. Any exception, including a login id that is not an integer, shows the failure
     * prompt instead.
     */
    public void want_go_bt(final TextView num_text3, final int wantgonum2,
            final List<PostsData> data, final int position) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    int userId = Integer.parseInt(context.getLoginConfig()
                            .getHxidString());
                    final int code = httpWantGoDetails.postWantGo(data.get(position)
                            .getPtId(), userId);

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            switch (code) {
                                case 0:
                                    showPrompt("想去+1");
                                    // Adds one to the count passed in at click time, for example 7
                                    // becomes "8", then calls setData so the badge redraws.
                                    data.get(position).setInterestCount(
                                            "" + (wantgonum2 + 1));
                                    setData(data);
                                    break;
                                default:
                                    showPrompt("只能想去一次哦");
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showPrompt("想去失败");
                        }
                    });

                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * 添加ImageView
     */
    public void addBitmap(RelativeLayout gridview_layout,
            ImageView icon1_imageview, final int num, final String URL, final String[] data) {
        // Each thumbnail is a square of bitmapwidth pixels, placed on a grid with three columns
        // and a 10px gap. Calling w the bitmapwidth, index 0 sits at left 0, index 1 at w+10, and
        // index 2 at 2(w+10). The top margin is (num/3)(w+10), which is 0 for the three thumbnails
        // shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                bitmapwidth, bitmapwidth);
        params.setMargins(num % 3 * (bitmapwidth + 10), num / 3
                * (bitmapwidth + 10), 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Clears any bitmap left from an earlier bind before the new load starts.
        icon1_imageview.setImageBitmap(null);
        icon1_imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon1_imageview.setLayoutParams(params);

        ImageLoader.getInstances().displayImage(URL, icon1_imageview,
                new ImageLoader.OnImageLoaderListener() {

                    @Override
                    public void onProgressImageLoader(ImageView view,
                            int current, int total) {

                    }

                    @Override
                    public void onFinishedImageLoader(ImageView view,
                            Bitmap bitmap) {

                        // A faint translucent background sits behind the image. If the bitmap is
                        // null, only this background remains visible.
                        ColorDrawable dw = new ColorDrawable(0x20000000);
                        view.setBackgroundDrawable(dw);
                        view.setImageBitmap(bitmap);

                    }
                });

        icon1_imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BigbitmapActivity.class);
                Bundle bundle = new Bundle();
                // The viewer receives every large picture URL plus the tapped index, so it can
                // open at the matching photo.
                bundle.putStringArray("photo", data);
                bundle.putInt("photoid", num);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Delegates to the activity's prompt, passing true as its second argument.
     */
    public void showPrompt(String Prompt) {
        context.showPrompt(Prompt, true);
    }

}
