package com.soldabex.view;

import android.app.Activity;

/**
 * 联系人
 */
public class ContactView extends Activity {
}
