/*
 * Hosts a cursive drawing view inside a layout container and wires three buttons to it through one
 * shared click listener. onCreate inflates the layout and looks up the buttons, the status text
 * and the container. It builds the drawing view last, because setupDrawingView adds the view to
 * that container. Saving copies the view's current point-list references into this activity, while
 * reset and check both wipe the visible drawing.
 */
package uk.valdenor.strider.view.activities.testingGrounds;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.view.components.DrawingViewCursive;

public class TestingDrawingActivity extends Activity
{

	protected Button resetButton;
	protected Button saveButton;
	protected Button checkButton;

	protected DrawingViewCursive drawingView;
	protected RelativeLayout drawingContainer;

	protected TextView statusText;

	/**
	 * These refer to the same lists the view held at save time. The view starts new lists at each
	 * stroke, so later strokes leave these lists untouched.
	 */
	protected ArrayList<Float> savedTouchPathX;
	protected ArrayList<Float> savedTouchPathY;

	View.OnClickListener buttonListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch( v.getId() )
			{
				case R.id.saveButton:
					savedTouchPathX = drawingView.touchPathX;
					savedTouchPathY = drawingView.touchPathY;

					statusText.setText("Password set");
					Toast.makeText(TestingDrawingActivity.this, "Password saved", Toast.LENGTH_SHORT).show();
					break;
				case R.id.resetButton:
					drawingView.clear();
					break;
				case R.id.checkButton:
					drawingView.clear();
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.testing_drawing_layout);

		resetButton = (Button)findViewById(R.id.resetButton);
		saveButton = (Button)findViewById(R.id.saveButton);
		checkButton = (Button)findViewById(R.id.checkButton);

		statusText = (TextView)findViewById(R.id.statusText);

		resetButton.setOnClickListener(buttonListener);
		saveButton.setOnClickListener(buttonListener);
		checkButton.setOnClickListener(buttonListener);

		drawingContainer = (RelativeLayout)findViewById(R.id.drawingContainer);

		setupDrawingView();
	}

	protected void setupDrawingView()
	{
		drawingView = new DrawingViewCursive(this);
		drawingContainer.addView(drawingView);
	}
}
