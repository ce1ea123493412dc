/*
 * Builds a one-button message dialog entirely in code. A transparent padded root holds a light
 * panel containing a title, a divider, the caller's message, a second divider and a row with a
 * single confirm button. A static field remembers the last dialog shown, so dismissDialog can
 * close it from anywhere. Showing another dialog replaces that reference, and dismissDialog then
 * closes only the latest one.
 */
package com.dh.m3g.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog {

	
	/**
	 * The most recently shown dialog, or null; only showConfirmDialog sets it, and only after
	 * show() has run without throwing.
	 */
	private static Dialog dialog=null;
	
	/**
	 * Does nothing when no dialog is stored; otherwise it dismisses the dialog and clears the
	 * reference, so a second call is a no-op.
	 */
	public static void dismissDialog(){
		
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		
	}
	
	/**
	 * A non-null onclick fully replaces the default dismiss handler, so such a listener must close
	 * the dialog itself, for example through dismissDialog.
	 */
	public static void showConfirmDialog(final Context context,String txt, OnClickListener onclick,boolean showConfirmButton,boolean cancelTouch) {
		// Null or blank text shows nothing and leaves the stored dialog untouched.
		if (txt == null || txt.trim().length() == 0) {
			return;
		}

		try {
			// Screen density drives every dipToPx call below; for example, 15dp at density 2.0
			// gives 15*2+0.5 = 30.5, truncated to 30px.
			final float scale = context.getResources().getDisplayMetrics().density;
			LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout root = new LinearLayout(context);
			LinearLayout.LayoutParams rootParams;
			rootParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			root.setPadding(PackageUtils.dipToPx(scale, 15), 0, PackageUtils.dipToPx(scale, 15), 0);
			// Alpha 0 makes the root invisible, so with the transparent window background only the
			// panel shows, inset 15dp from each side.
			root.setBackgroundColor(Color.argb(0, 255, 253, 251));
			root.setGravity(Gravity.CENTER);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(rootParams);
			
			LinearLayout bgLayout = new LinearLayout(context);
			LinearLayout.LayoutParams bgParams;
			bgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			bgLayout.setBackgroundColor(Color.rgb(255, 253, 251));
			bgLayout.setGravity(Gravity.CENTER);
			bgLayout.setOrientation(LinearLayout.VERTICAL);
			bgLayout.setLayoutParams(bgParams);
			root.addView(bgLayout);
			
			// title
			TextView titleText = new TextView(context);
			LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			titleText.setBackgroundColor(Color.rgb(255, 253, 251));
			titleText.setClickable(true);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setPadding(PackageUtils.dipToPx(scale, 10), PackageUtils.dipToPx(scale, 5), 0, 0);
			titleText.setLayoutParams(titleParam);
			titleText.setText("提示");
			titleText.setTextColor(Color.rgb(171, 91, 94));
			titleText.setTextSize(18);
			bgLayout.addView(titleText);
			
//title border			
			View line = new View(context);
			// A freshly created View has no layout params, so the fallback always builds a
			// full-width, 1dp-high line with 10dp side margins.
			LinearLayout.LayoutParams lineParam = (LinearLayout.LayoutParams) line
					.getLayoutParams();
			if (lineParam == null) {
				lineParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, PackageUtils.dipToPx(scale, 1));
			}
			lineParam.setMargins(PackageUtils.dipToPx(scale, 10), 0, PackageUtils.dipToPx(scale, 10), 0);
			line.setBackgroundColor(Color.rgb(229, 223, 218));
			line.setLayoutParams(lineParam);
			bgLayout.addView(line);
			
//content message			
			TextView txtMsg = new TextView(context);
			LinearLayout.LayoutParams txtMsgParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			txtMsg.setBackgroundColor(Color.rgb(255, 253, 251));
			txtMsg.setClickable(true);
			txtMsg.setGravity(Gravity.CENTER_VERTICAL);
			txtMsg.setPadding(PackageUtils.dipToPx(scale, 15), PackageUtils.dipToPx(scale, 25),PackageUtils.dipToPx(scale, 15), PackageUtils.dipToPx(scale, 25));
			txtMsg.setLayoutParams(txtMsgParam);
			// This message is overwritten by the caller's txt before the dialog is shown.
			txtMsg.setText("确定删除吗？");
			txtMsg.setTextColor(Color.rgb(66, 66, 66));
			txtMsg.setTextSize(16);			
			
			bgLayout.addView(txtMsg);
														
			
			View line2 = new View(context);
			LinearLayout.LayoutParams lineParam2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, PackageUtils.dipToPx(scale, 1));

			line2.setBackgroundColor(Color.rgb(229, 223, 218));
			line2.setLayoutParams(lineParam2);
			bgLayout.addView(line2);
			
			
//button
			LinearLayout bottom = new LinearLayout(context);
			LinearLayout.LayoutParams bottomParams;
			bottomParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bottom.setOrientation(LinearLayout.HORIZONTAL);
			bottom.setLayoutParams(bottomParams);
			bgLayout.addView(bottom);
						
//confirm			
			
			// right
			TextView rightTextBtn = new TextView(context);
			LinearLayout.LayoutParams rightBtnParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the single button stretch across the whole bottom row.
			rightBtnParam.weight = 1.0f;
			rightTextBtn.setPadding(0, PackageUtils.dipToPx(scale, 8), 0, PackageUtils.dipToPx(scale, 8));
			rightTextBtn.setBackgroundColor(Color.rgb(255, 253, 251));
			rightTextBtn.setClickable(true);
			rightTextBtn.setGravity(Gravity.CENTER);
			rightTextBtn.setText("确定");
			rightTextBtn.setTextColor(Color.rgb(66, 66, 66));
			rightTextBtn.setTextSize(16);			
			rightTextBtn.setLayoutParams(rightBtnParam);
			bottom.addView(rightTextBtn);									
			
			
			// This local shadows the static field; the default click listener captures it and
			// dismisses it without clearing the field.
			final Dialog dialog = new Dialog(context);
			// The no-title feature must be requested before any content is added, or the window
			// throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A colour of 0 gives the window a fully transparent background behind the transparent
			// root.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.addContentView(root, new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			txtMsg.setText(txt);

			if(showConfirmButton){
				rightTextBtn.setOnClickListener(onclick==null?new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}:onclick);			
				
				rightTextBtn.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Grey feedback appears while pressed or moving and is restored on any
						// other action; returning false lets the click listener still fire.
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							v.setBackgroundColor(Color.argb(60, 142, 142, 142));
						} else {
							v.setBackgroundColor(Color.argb(255, 255, 253, 251));
						}
						return false;
					}
				});	
			}else{
				rightTextBtn.setVisibility(View.GONE);
			}
									
			dialog.setContentView(root);			
			dialog.show();			
			ConfirmDialog.dialog = dialog;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}		
		
}
