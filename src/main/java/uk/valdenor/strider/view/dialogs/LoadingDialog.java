/*
 * Loading screen activity that publishes itself through the static instance field so other code
 * can call close on it. It closes itself straight away if LockScreenModel.visualBitmap is already
 * set when it opens.
 */
package uk.valdenor.strider.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import uk.valdenor.strider.R;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.utils.Logger;

public class LoadingDialog extends Activity {
	
	public static LoadingDialog instance;

	TextView headerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog_layout);
		// Set before the bitmap check, so close always clears the reference this call just stored.
		LoadingDialog.instance = this;
		createInterface();
		// Bitmaps built before this dialog opened found no instance to close, so it closes itself.
		if(LockScreenModel.visualBitmap != null){
			close();
		}
	}

	protected void createInterface() {
		headerTextView = (TextView) findViewById(R.id.headerTextView);
	}
	
	public void close() {
		// Cleared before finishing so callers that test instance for null no longer see this
		// finishing activity.
		instance = null;
		Logger.log(LoadingDialog.class, "close", "Closing Loading Dialog");
		finish();
	}
}
