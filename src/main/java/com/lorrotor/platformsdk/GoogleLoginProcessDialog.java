/*
 * Small centred progress dialog built from the payment_progress_dialog layout. It shows
 * "Connecting..." until setMessage changes the text.
 */
package com.lorrotor.platformsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class GoogleLoginProcessDialog extends Dialog {

	@SuppressWarnings("unused")
	static final String TAG = "GoogleLoginProcessDialog";

	/**
	 * The sizes are in dp and are turned into pixels in the constructor. At density 2.0, 160x120
	 * dp becomes 320x240 px.
	 */
	private static int default_width = 160; // default_width dip
	private static int default_height = 120; // default_height dip

	private TextView _message ;

	public GoogleLoginProcessDialog(Context context) {
		super(context, R.style.theme_payment_progress_dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.payment_progress_dialog, null);

		this.setContentView(layout);

		_message = (TextView)layout.findViewById(R.id.message);
		_message.setText("Connecting...");

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		float scale = getDensity(context);
		// The int cast drops any fraction. At density 1.33, 160 dp gives 212.8, which becomes 212
		// px.
		lp.width = (int) (default_width * scale);
		lp.height = (int) (default_height * scale);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);

	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public void setMessage(String message) {
		// Changes the text view bound in the constructor. Like any view update, it belongs on the
		// UI thread.
		_message.setText(message);
	}

}
