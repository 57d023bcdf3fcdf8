/*
 * Broadcast receiver whose onReceive ignores every intent it receives, so a delivered broadcast
 * has no effect.
 */
package com.soldabex.update.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PkInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
