/*
 * Builds the top part of the lock screen. It inflates its layout, creates the shared AppWidgetHost
 * in WidgetsModel, finds the unlock, emergency and camera views, and then shows either an analog
 * clock or an app widget. selectWidget reads the settings once and picks the clock for the default
 * widget name. Otherwise addWidget reuses the static WidgetsModel.widgetHostView, or asks
 * WidgetsModel to create it, and falls back to the clock when there is still none. Only the
 * one-argument constructor does this setup. The non-default path casts the context to
 * LockScreenActivity.
 */
package uk.valdenor.strider.view.components;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.model.WidgetsModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.view.activities.LockScreenActivity;
import uk.valdenor.utils.Logger;

public class InitialLockScreenView extends LinearLayout 
{
	public AnalogClock analogClock;
	
	/**
	 * Stays null until the first selectWidget call, which loads it through ReadSettingsCommand.
	 */
	protected SettingsVo settings = null; 
	/**
	 * Replaced by addWidget. getWidget recreates it if it becomes null.
	 */
	protected WidgetVo currentWidget = new WidgetVo();
	
	protected RelativeLayout widgetContainer;

	public View unlockView;
	public View unlockButton;
	public View emergencyButton;
	public View cameraButton;
	
	protected RelativeLayout.LayoutParams widgetParams;
	protected RelativeLayout.LayoutParams analogClockParams;
	
	
	public InitialLockScreenView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public InitialLockScreenView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public InitialLockScreenView(Context context) 
	{
		super(context);
		
        LayoutInflater inflater = LayoutInflater.from(context);
        
    	Logger.log(this.getClass(), "constructor", "Inflating layout" );
        inflater.inflate(R.layout.initial_lockscreen_layout, this);
        
        startInflate();
	}

	
	protected void startInflate()
	{ 	
		Logger.log(this.getClass(), "startInflate", "Initial Lockscreen View created" );
		
		//Instatiate Host
		WidgetsModel.widgetHost = new AppWidgetHost(getContext(), WidgetsModel.appWidgetHostID);
		
		//Instatiate view
		analogClock = new AnalogClock(getContext());
		// These lookups must happen before selectWidget, because addWidget and addDefaultWidget
		// both use widgetContainer.
		widgetContainer = (RelativeLayout) findViewById(R.id.widgetContainer);
		unlockView = findViewById(R.id.unlockView);
		unlockButton = findViewById(R.id.unlockButton);
		emergencyButton = findViewById(R.id.emergencyButton);
		cameraButton = findViewById(R.id.cameraButton);
		
		analogClockParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Converts 120 dp to pixels and rounds. At density 2.0 that is 120 * 2.0 + 0.5 = 240.5,
		// which truncates to 240 px.
		analogClockParams.height = (int) (120 * getResources().getDisplayMetrics().density + 0.5f);
		analogClockParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		analogClock.setLayoutParams(analogClockParams);
		
		// Runs last, once the container and clock layout params are ready.
		selectWidget();
	}
	
	protected void selectWidget()
	{
		if (settings == null)
		{
			//Read the current settings
			settings = ReadSettingsCommand.readSettings(getContext());
		}

		Logger.log(InitialLockScreenView.class, "selectWidget", "Selecting widget with :" + settings.widget.name + "|" + settings.widget.id  );

		// The default widget name selects the built-in clock instead of an app widget.
		if (settings.widget.name.equals(WidgetVo.defaultWidget))
		{
			//Add default widget
			addDefaultWidget();
		}
		else
		{
			//Add widget
			addWidget(settings.widget);
			((LockScreenActivity)getContext()).widgetCreated(currentWidget);
		}
		
		Logger.log(InitialLockScreenView.class, "selectWidget", "Widget view :" + WidgetsModel.widgetHostView  );
	}
	
	public void addDefaultWidget()
	{
		Logger.log(InitialLockScreenView.class, "addDefaultWidget", "Adding default widget to lockscreen"  );

		// Compact gives the clock 120 dp and Regular gives it 200 dp. Any other size keeps the
		// current height. The params object is the one already set on the clock, so the new height
		// applies on its next layout.
		if (currentWidget != null)
		{
			if (currentWidget.size.equals("Compact"))
			{
				analogClockParams.height = (int) (120 * getResources().getDisplayMetrics().density + 0.5f);
			}
			else if (currentWidget.size.equals("Regular"))
			{
				analogClockParams.height = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);
			}
		}
		
		// Clears any previous app widget so only the clock is shown.
		widgetContainer.removeAllViews();
		widgetContainer.addView(analogClock);
	}
	
	public void addWidget(WidgetVo widgetVo)
	{
		Logger.log(InitialLockScreenView.class, "addWidget", "Adding widget : " + widgetVo.name + "|" + widgetVo.id + "|" + widgetVo.size + "|" + widgetVo.mode  );
		
		// Set before the host view is checked, so if this falls back to the clock, the clock is
		// still sized from this widget's size.
		currentWidget = widgetVo;
		
		// The host view is static and reused across instances, so it is created only when none
		// exists yet.
		if (WidgetsModel.widgetHostView == null)
		{
			WidgetsModel.createWidget(widgetVo, getContext());
		}
		
		Logger.log(InitialLockScreenView.class, "addWidget", "Widget data :" + WidgetsModel.widgetHostView  );
		
		if (WidgetsModel.widgetHostView != null)
		{	
			Logger.log(InitialLockScreenView.class, "addWidget : ", "Widget details : " + WidgetsModel.widgetHostView.getParent() + "|" + WidgetsModel.widgetHostView.getAppWidgetId()  );
			
			widgetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Sizes other than Compact and Regular leave the height as WRAP_CONTENT.
			if (widgetVo.size.equals("Compact"))
			{
				widgetParams.height = (int) (120 * getResources().getDisplayMetrics().density + 0.5f);
			}
			else if (widgetVo.size.equals("Regular"))
			{
				widgetParams.height = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);
			}
			widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			WidgetsModel.widgetHostView.setLayoutParams(widgetParams);
			
			// Detach the host view from any previous parent before adding it here
			if (WidgetsModel.widgetHostView.getParent() != null)
			{
				((ViewGroup)WidgetsModel.widgetHostView.getParent()).removeAllViews();
			}
			
			widgetContainer.addView(WidgetsModel.widgetHostView);
		}
		else
		{
			//Add default widget
			addDefaultWidget();
		}
	}
	
	/**
	 * Never returns null.
	 */
	public WidgetVo getWidget()
	{
		if (currentWidget == null)
		{
			currentWidget = new WidgetVo();
		}
		
		return currentWidget;
	}
}
