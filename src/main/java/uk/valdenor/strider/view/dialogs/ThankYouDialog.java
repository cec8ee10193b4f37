/*
 * Activity that shows the thank-you layout and finishes when its close button is clicked.
 * createInterface has to run after setContentView, because findViewById searches that layout for
 * the button.
 */
package uk.valdenor.strider.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import uk.valdenor.strider.R;

public class ThankYouDialog extends Activity {

	protected Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thank_you_dialog_layout);
		createInterface();
	}

	protected void createInterface() {
		closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(clickListener);
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
