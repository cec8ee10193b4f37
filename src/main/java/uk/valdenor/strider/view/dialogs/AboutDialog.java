/*
 * Activity that shows the about layout with four buttons, each tagged with a string constant and
 * sharing one click listener. The listener switches on the clicked view's tag: open the Facebook
 * page in its app or else on the web, open the Twitter profile in its app or else on the web, open
 * this app's store listing, or finish the activity.
 */
package uk.valdenor.strider.view.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import uk.valdenor.strider.R;

public class AboutDialog extends Activity {

	protected Button facebookButton;
	protected Button twitterButton;
	protected Button rateButton;
	protected Button closeButton;

	/**
	 * These tags must stay distinct, because onClick compares the clicked view's tag against them
	 * in order and runs the first branch that matches.
	 */
	protected static String facebookButtonTag = "FACEBOOK_BUTTON_TAG";
	protected static String twitterButtonTag = "TWITTER_BUTTON_TAG";
	protected static String rateButtonTag = "RATE_BUTTON_TAG";
	protected static String closeButtonTag = "CLOSE_BUTTON_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_dialog_layout);
		createInterface();
	}

	protected void createInterface() {
		facebookButton = (Button) findViewById(R.id.facebookButton);
		twitterButton = (Button) findViewById(R.id.twitterButton);
		rateButton = (Button) findViewById(R.id.rateButton);
		// The close button is looked up under the acceptButton id in this layout.
		closeButton = (Button) findViewById(R.id.acceptButton);

		facebookButton.setTag(facebookButtonTag);
		twitterButton.setTag(twitterButtonTag);
		rateButton.setTag(rateButtonTag);
		closeButton.setTag(closeButtonTag);

		facebookButton.setOnClickListener(clickListener);
		twitterButton.setOnClickListener(clickListener);
		rateButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
	}

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Calling getTag().toString() relies on every view using this listener having a tag,
			// which createInterface sets on all four buttons.
			String tag = v.getTag().toString();

			if (tag.equals(facebookButtonTag)) {
				try {
					// getPackageInfo throws NameNotFoundException when the Facebook app package is
					// not installed, which sends control to the web fallback. Catching Exception
					// also covers startActivity throwing ActivityNotFoundException.
					getPackageManager().getPackageInfo("com.facebook.katana", 0);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/exampledev")));
				}
			} else if (tag.equals(twitterButtonTag)) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=100000000"));
					startActivity(intent);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/ExampleDev")));
				}
			} else if (tag.equals(rateButtonTag)) {
				String pname = getPackageName();
				Uri pnameUri = Uri.parse("market://details?id=" + pname);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, pnameUri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AboutDialog.this, "Couldn't launch the play store.", Toast.LENGTH_SHORT).show();
				}
			} else if (tag.equals(closeButtonTag)) {
				finish();
			}
		}
	};

}
