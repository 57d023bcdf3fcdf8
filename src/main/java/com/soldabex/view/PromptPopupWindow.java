/*
 * Shows a full-screen popup over a dimmed backdrop, with the message passed in and a confirm area
 * from the inflated layout. Tapping that area dismisses the popup. When the constructor's flag is
 * true, it also finishes the activity that created it.
 */
package com.soldabex.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;

public class PromptPopupWindow extends PopupWindow{
	private Activity context;
	private View view;
	private RelativeLayout tishiqueding;
	private TextView tishiwenzi;
	private String text;
	private boolean isgoActivity;
	private Activity toActivity;
	private boolean isguanbiActivity=false;
	public PromptPopupWindow(final Activity context,String text,boolean isguanbi) {
		super(context);
		this.context=context;
		this.text=text;
		this.isguanbiActivity=isguanbi;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tishi, null);
		// ARGB 0x80000000 is black at alpha 0x80, about half opaque, so the screen behind shows
		// through dimmed.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);
		this.setContentView(view);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// The popup is neither focusable nor outside-touchable, so the confirm listener below is
		// the only close path this class sets up.
		this.setFocusable(false);
		this.setClippingEnabled(false);
		this.setOutsideTouchable(false);
		tishiqueding=(RelativeLayout) view.findViewById(R.id.tishiqueding);
		tishiwenzi=(TextView) view.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText(this.text);
		tishiqueding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(isguanbiActivity)
				{
					context.finish();
				}
			}
		});
	}
}
