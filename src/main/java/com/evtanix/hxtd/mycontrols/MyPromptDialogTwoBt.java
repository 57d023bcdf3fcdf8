/*
 * Shows a message with confirm and cancel buttons in a separately created Dialog styled MyDialog,
 * displayed as soon as it is constructed. Confirm dismisses it and calls the optional listener,
 * which is read at click time and so may be set after construction. Cancel only dismisses.
 */
package com.evtanix.hxtd.mycontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.hxtd.R;

public class MyPromptDialogTwoBt extends Dialog {
	Dialog alertDialog;
	MyPromptDialogTwoBtListener myPromptDialogTwoBtListener;

	public MyPromptDialogTwoBt(Context context, String PromptStr,Boolean Cancelable) {
		super(context);
		LayoutInflater lay = getLayoutInflater();
		View viewalert = lay.inflate(R.layout.prompt_box_two_bt, null);
		// The click handlers below capture this local dialog, which is the one shown.
		final Dialog alertDialog = new Dialog(context, R.style.MyDialog);
		alertDialog.setContentView(viewalert);
		// Cancelable also lets the back key and outside touches close the dialog with no listener
		// call.
		alertDialog.setCancelable(Cancelable);
		alertDialog.setCanceledOnTouchOutside(Cancelable);
		alertDialog.show();
		
		TextView tishiwenzi = (TextView)viewalert.findViewById(R.id.tishi2wenzi);
		// Concatenating with "" turns a null message into the text "null".
		tishiwenzi.setText(""+PromptStr);
		
		Button tishi2queding = (Button)viewalert.findViewById(R.id.tishi2queding);
		tishi2queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (myPromptDialogTwoBtListener != null) {
					myPromptDialogTwoBtListener.onClickBt();
				}
			}
		});
		Button tishi2quxiao = (Button)viewalert.findViewById(R.id.tishi2quxiao);
		tishi2quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel never calls the listener, so a caller cannot tell a cancel from a
				// back-key dismissal.
				alertDialog.dismiss();
			}
		});
	}

	public interface MyPromptDialogTwoBtListener {
		void onClickBt();
	}

	public void setMyPromptDialogListener(MyPromptDialogTwoBtListener myPromptDialogTwoBtListener) {
		this.myPromptDialogTwoBtListener = myPromptDialogTwoBtListener;
	}
}
