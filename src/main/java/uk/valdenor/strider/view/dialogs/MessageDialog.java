/*
 * Activity that shows a title and message, read from the intent extras under the keys "Title" and
 * "Message", and finishes when the accept button is pressed.
 */
package uk.valdenor.strider.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.valdenor.strider.R;

public class MessageDialog extends Activity {

	protected TextView titleTextView;
	protected TextView messageTextView;
	protected Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog_layout);

		setupInterface();
	}

	protected void setupInterface() {
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		messageTextView = (TextView) findViewById(R.id.messageTextView);
		acceptButton = (Button) findViewById(R.id.acceptButton);

		acceptButton.setOnClickListener(clickListener);

		// With no extras at all, both text views keep the text defined in the layout.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getString returns null for a key that was not put in the bundle.
			String title = bundle.getString("Title");
			String message = bundle.getString("Message");

			titleTextView.setText(title);
			messageTextView.setText(message);
		}
	}

	/**
	 * Each click on this listener finishes the activity; only the accept button uses it.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
