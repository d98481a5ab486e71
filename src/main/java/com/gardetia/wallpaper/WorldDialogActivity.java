/*
 * Activity that shows the dialog layout with ok and cancel buttons. The ok button is wired to an
 * OffersClickListener and cancel to a DismissClickListener, and each listener is given this
 * activity.
 */
package com.gardetia.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.gardetia.R;

public class WorldDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);

		// The layout must contain ok and cancel buttons, or setting the listeners fails with a
		// null reference.
		Button ok = findViewById(R.id.ok);
		ok.setOnClickListener(new OffersClickListener(this));
		
		Button cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(new DismissClickListener(this));
	}
}
