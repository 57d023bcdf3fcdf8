/*
 * Shows a list of text options in a styled popup and reports the tapped row's position to a
 * listener. The constructor inflates the layout, shows a separate Dialog using the MyDialog style
 * and fills its list through MoreMenuAdapter. The MoreMenuDialog object itself is not shown.
 * Because the listener is read only when a row is clicked, setMoreMenuDialogListener may be called
 * after construction. Tapping a row dismisses the popup before the listener runs.
 */
package com.evtanix.hxtd.mycontrols;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.hxtd.R;

import java.util.ArrayList;

public class MoreMenuDialog extends Dialog {
	Activity context;
	MoreMenuDialogListener moreMenuDialogListener;
	public MoreMenuDialog(Activity context, ArrayList<String> menutext,boolean Cancelable) {
		super(context);
		this.context=context;
		LayoutInflater lay = getLayoutInflater();
		View view = lay.inflate(R.layout.more_menu_dialog, null);
		alertDialog = new Dialog(context, R.style.MyDialog);
		alertDialog.setContentView(view);
		// Cancelable controls both back-key and outside-touch dismissal.
		alertDialog.setCancelable(Cancelable);
		alertDialog.setCanceledOnTouchOutside(Cancelable);
		alertDialog.show();
		
		ListView menulist=(ListView)view.findViewById(R.id.more_menulist);
		MoreMenuAdapter moreMenuAdapter=new MoreMenuAdapter(context, menulist);
		moreMenuAdapter.setData(menutext);
		menulist.setAdapter(moreMenuAdapter);
	}
	
	/**
	 * This is the dialog actually on screen, and row clicks dismiss it.
	 */
	Dialog alertDialog;
	public void setMoreMenuDialogListener(MoreMenuDialogListener moreMenuDialogListener) {
		this.moreMenuDialogListener = moreMenuDialogListener;
	}
	public interface MoreMenuDialogListener {
		void onClickItem(int position);
	}
	class MoreMenuAdapter extends BaseAdapter {
		Activity context;
		ListView menulist;
		ArrayList<String>  menutext=new ArrayList<String>();
		public MoreMenuAdapter(Activity context, ListView menulist) {
			this.context=context;
			this.menulist=menulist;
		}
		/**
		 * Appends rather than replaces, so calling it again adds rows after the existing ones.
		 */
		public void setData(ArrayList<String> menutexts){
			menulist.setVisibility(View.GONE);
			menutext.addAll(menutexts);
			menulist.requestLayout();
			notifyDataSetChanged();
			menulist.setVisibility(View.VISIBLE);
		}
		@Override
		public int getCount() {
			return menutext.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's text.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView.
			View view = context.getLayoutInflater().inflate(R.layout.more_menu_dialog_item, null);
			TextView more_menu_dialg_item_text=(TextView)view.findViewById(R.id.more_menu_dialg_item_text);
			more_menu_dialg_item_text.setText(menutext.get(position));
			// The first row gets the rounded top background and the last row the rounded bottom
			// one. With a single item only the top one applies, and middle rows keep the layout's
			// default.
			if(position==0){
				view.setBackgroundResource(R.drawable.white_corners_upper_bg);
			}else{
				if(position==menutext.size()-1){
					view.setBackgroundResource(R.drawable.white_corners_below_bg);
				}
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if (moreMenuDialogListener != null) {
						moreMenuDialogListener.onClickItem(position);
					}
				}
			});
			return view;
		}
	}
}
