/*
 * A centred dialog with a single text line, sized from fixed density-independent dimensions and
 * styled by theme_payment_progress_dialog; PaymentManager opens it and changes its text through
 * setMessage.
 */
package com.lorrotor.platformsdk;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class PaymentProgressDialog extends Dialog {
	
	/**
	 * The 160 and 120 sizes are multiplied by the display density, e.g. density 2.0 gives 320×240
	 * pixels.
	 */
	private static int default_width = 160;		//默认宽度
	private static int default_height = 120;	//默认高度
	private TextView _message = null;
	public PaymentProgressDialog(Context context) {
		super(context, com.lorrotor.platformsdk.R.style.theme_payment_progress_dialog);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.payment_progress_dialog, null);
		setContentView(layout);
		// setMessage uses _message without a null check, so the inflated layout must contain
		// R.id.message.
		_message = (TextView) layout.findViewById(R.id.message);
		
		//setup window gravity&size
		Window  w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();

		float density = getDensity(context);
		// The int cast truncates, e.g. 120 × 1.33 = 159.6 becomes 159.
		lp.width = (int)(default_width * density);
		lp.height = (int)(default_height * density);
		lp.gravity = Gravity.CENTER;

		w.setAttributes(lp);
	}
	private float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	public void setMessage(String message){
		_message.setText(message);
	}
}
