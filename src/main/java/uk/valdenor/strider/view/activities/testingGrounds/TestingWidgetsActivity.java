/*
 * Shows the app widget chosen in the saved settings inside a full-screen container, using a host
 * and a host view held in static fields of WidgetsModel. init reads the settings and asks the
 * model to create the widget only when no host view exists yet. It then attaches that shared view
 * here. onStart and onStop turn the host's update listening on and off with the activity's
 * visibility, and each skips the call when no host exists.
 */
package uk.valdenor.strider.view.activities.testingGrounds;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.model.WidgetsModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.utils.Logger;

public class TestingWidgetsActivity extends Activity
{

	RelativeLayout widgetContainer;
	RelativeLayout.LayoutParams widgetParams;

	protected SettingsVo settings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testing_widgets_layout);

		init();
	}

	protected void init()
	{
		widgetContainer = (RelativeLayout)findViewById(R.id.backgroundContainer);

		settings = ReadSettingsCommand.readSettings(this);
		WidgetVo widgetTmp = settings.widget;

		Logger.log(TestingWidgetsActivity.class, "addWidget", "Adding widget : "
				+ widgetTmp.name + "|" + WidgetsModel.widgetHost + "|" + WidgetsModel.widgetHostView);

		// The host view is static, so a view built for an earlier activity is reused rather than
		// created again.
		if( WidgetsModel.widgetHostView == null )
		{
			// Setting up the host view - create a widget from the saved settings
			WidgetsModel.createWidget(widgetTmp, this);
		}
		Logger.log(TestingWidgetsActivity.class, "addWidget", "Widget data :"
				+ WidgetsModel.widgetHostView);
		if( WidgetsModel.widgetHostView != null )
		{
			Logger.log(TestingWidgetsActivity.class, "addWidget", "Widget details : "
					+ WidgetsModel.widgetHostView.getParent() + "|"
					+ WidgetsModel.widgetHostView.getAppWidgetId());

			widgetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			WidgetsModel.widgetHostView.setLayoutParams(widgetParams);

			// A view may have only one parent and addView throws if it already has one, so the old
			// parent is emptied first. This removes every child of that parent, not just the
			// widget.
			if( WidgetsModel.widgetHostView.getParent() != null )
				((ViewGroup)WidgetsModel.widgetHostView.getParent()).removeAllViews();

			widgetContainer.addView(WidgetsModel.widgetHostView);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if( WidgetsModel.widgetHost != null )
		{
			WidgetsModel.widgetHost.startListening();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// onStart listens again when the screen comes back.
		if( WidgetsModel.widgetHost != null )
		{
			WidgetsModel.widgetHost.stopListening();
		}
	}
}
