/*
 * Shows a sample layout and applies a font loaded from the app's assets to some of its views,
 * logging the result. onCreate inflates the layout before createInterface, because every
 * findViewById lookup there needs the inflated views. The two buttons share one click listener.
 */
package uk.valdenor.strider.view.activities.testingGrounds;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.valdenor.strider.R;
import uk.valdenor.utils.Logger;

public class TestingSelectActivity extends Activity
{

	protected TextView sampleTextView1;
	protected TextView sampleTextView2;
	protected TextView sampleTextView3;
	protected LinearLayout mainContainer;
	protected Button wallpaperButton;
	protected Button actionButton;

	protected View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch( v.getId() )
			{
				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testing_select_layout);
		createInterface();
	}

	protected void createInterface()
	{

		mainContainer = (LinearLayout)findViewById(R.id.linearContainer);
		wallpaperButton = (Button)findViewById(R.id.wallpaperButton);
		actionButton = (Button)findViewById(R.id.actionButton);

		sampleTextView1 = (TextView)findViewById(R.id.sampleText1);
		sampleTextView2 = (TextView)findViewById(R.id.sampleText2);
		sampleTextView3 = (TextView)findViewById(R.id.sampleText3);

		Logger.log(getClass(), "createInterface", "Assets :" + getAssets().getLocales());

		// Font path
		String fontPath = "fonts/Ubuntu/UBUNTU-M.TTF";
		// createFromAsset throws a RuntimeException when the font file cannot be read. The catch
		// logs it at error level and leaves the views on their default typeface instead of
		// stopping the activity.
		try
		{
			// Loading Font Face
			Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
			
			// Only the first two sample texts and the action button take the font; the third text
			// and the wallpaper button keep the default.
			sampleTextView1.setTypeface(tf);
			sampleTextView2.setTypeface(tf);
			actionButton.setTypeface(tf);
			
			Logger.log(getClass(), "createInterface", "New typeFace :" + tf.toString());
		}
		catch (RuntimeException exc)
		{
			Logger.log(getClass(), "createInterface", "Cannot load font : " + exc, "ERROR");
		}

		wallpaperButton.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
	}
}
