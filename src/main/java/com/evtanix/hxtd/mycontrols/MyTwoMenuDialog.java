/*
 * Shows a two-button menu window as soon as it is constructed, with the two strings as button
 * labels and the cancel flag governing both back-key and outside-touch dismissal. Each button
 * closes the window first and then, if a listener is set, reports which button was tapped.
 */
package com.evtanix.hxtd.mycontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.evtanix.hxtd.R;

public class MyTwoMenuDialog extends Dialog {

    MyTwoMenuDialogListener myTwoMenuDialogListener;

    Dialog myTwoMenuDialog;

    public MyTwoMenuDialog(Context context, String bt1, String bt2, boolean isCancle) {
        super(context);
        View myTwoMenuView = getLayoutInflater().inflate(R.layout.two_menu, null);

        // The window the user sees is this separate styled Dialog, not the enclosing instance;
        // every show and dismiss in this class goes through it.
        myTwoMenuDialog = new Dialog(context, R.style.MyDialog);
        myTwoMenuDialog.setContentView(myTwoMenuView);
        myTwoMenuDialog.setCancelable(isCancle);
        myTwoMenuDialog.setCanceledOnTouchOutside(isCancle);
        myTwoMenuDialog.show();

        Button twoMenubt1 = (Button) myTwoMenuView.findViewById(R.id.two_menubt1);
        Button twoMenubt2 = (Button) myTwoMenuView.findViewById(R.id.two_menubt2);

        twoMenubt1.setText(bt1);
        twoMenubt2.setText(bt2);

        twoMenubt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myTwoMenuDialog.dismiss();
                // The window is on screen before the constructor returns, so a listener set
                // afterwards still gets later taps; without one, a tap only closes the window.
                if (myTwoMenuDialogListener != null) {
                    myTwoMenuDialogListener.onClickBt1();
                }
            }
        });

        twoMenubt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myTwoMenuDialog.dismiss();
                if (myTwoMenuDialogListener != null) {
                    myTwoMenuDialogListener.onClickBt2();
                }
            }
        });

    }

    public void setMyTwoMenuDialogListener(MyTwoMenuDialogListener myTwoMenuDialogListener) {
        this.myTwoMenuDialogListener = myTwoMenuDialogListener;
    }

    public interface MyTwoMenuDialogListener {
        public void onClickBt1();

        public void onClickBt2();
    }
}
