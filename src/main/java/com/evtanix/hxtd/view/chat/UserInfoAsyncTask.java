/*
 * Loads one user's profile off the main thread and shows it in the given avatar and name views:
 * doInBackground fetches the JSON for the first id passed to execute, and onPostExecute, back on
 * the main thread, reads "avatar" and "alias" and applies them.
 */
package com.evtanix.hxtd.view.chat;

import android.R;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.hxtd.data.UserInfoJSONObjectData;
import com.wangjie.imageloadersample.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAsyncTask extends AsyncTask<String, R.integer, JSONObject>{

    public ImageView Avatar;
    public TextView UserName;

    public UserInfoAsyncTask(ImageView Avatar, TextView UserName) {
        this.Avatar = Avatar;
        this.UserName = UserName;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Only params[0] is used, so execute needs at least one id; the second argument is passed
        // as an empty string.
        return UserInfoJSONObjectData.getUserInfoJSONObject(params[0],"");
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // A null result leaves both views as they were.
        if(jsonObject != null){
            try {
                String AvatarUrl = jsonObject.getString("avatar");
                String strUserName = jsonObject.getString("alias");

                ImageLoader.getInstances().displayImage(AvatarUrl, Avatar, new ImageLoader.OnImageLoaderListener() {
                    @Override
                    public void onProgressImageLoader(ImageView imageView, int current, int total) {
                    }
                    @Override
                    public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
                        // Clears any background placeholder before setting the bitmap, which is
                        // set even when it is null.
                        Avatar.setBackgroundDrawable(null);
                        imageView.setImageBitmap(bitmap);
                    }
                });

                UserName.setText(strUserName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
