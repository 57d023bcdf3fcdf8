/*
 * Shows a single-message prompt in a separately created Dialog styled MyDialog. Tapping its
 * confirm area dismisses it and then calls the optional listener. The Dialog subclass instance
 * itself only holds state: the constructor shows the inner dialog at once. The listener is read at
 * click time, so it can be set after construction.
 */
package com.evtanix.hxtd.mycontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.hxtd.R;

public class MyPromptDialog extends Dialog {
	Dialog alertDialog;
	MyPromptDialogListener MyClickListener;

	public MyPromptDialog(Context context, String PromptStr,Boolean Cancelable) {
		super(context);
		LayoutInflater lay = getLayoutInflater();
		View viewalert = lay.inflate(R.layout.prompt_box, null);
		alertDialog = new Dialog(context, R.style.MyDialog);
		alertDialog.setContentView(viewalert);
		// Cancelable decides whether the back key and outside touches can close the prompt, which
		// skips the listener.
		alertDialog.setCancelable(Cancelable);
		alertDialog.setCanceledOnTouchOutside(Cancelable);
		alertDialog.show();
		
		RelativeLayout tishiqueding = (RelativeLayout) viewalert.findViewById(R.id.tishiqueding);
		TextView tishiwenzi = (TextView) viewalert.findViewById(R.id.tishiwenzi);
		tishiwenzi.setText(PromptStr);
		tishiqueding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (MyClickListener != null) {
					MyClickListener.onClickBt();
				}
			}
		});
	}

	public interface MyPromptDialogListener {
		void onClickBt();
	}

	public void setMyPromptDialogListener(MyPromptDialogListener myPromptDialogListener) {
		this.MyClickListener = myPromptDialogListener;
	}
}
