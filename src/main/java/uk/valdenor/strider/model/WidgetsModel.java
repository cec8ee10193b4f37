package uk.valdenor.strider.model;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import java.util.List;

import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.utils.Logger;

/**
 * Keeps one widget manager, one host and the current host view in static fields, shared by every
 * caller.
 */
public class WidgetsModel
{
	/**
	 * Every AppWidgetHost created here uses this same host id, so widgets allocated earlier stay
	 * with this host.
	 */
	public static int appWidgetHostID = 604445076; // the app's number (strider)
	/**
	 * Overwritten by both createWidget methods.
	 */
	public static int appWidgetID = 36778515;
	public static AppWidgetManager widgetManager;
	public static AppWidgetHost widgetHost;
	public static Boolean widgetsFound = false;
	public static AppWidgetHostView widgetHostView = null;
	public static WidgetVo currentWidgetData;
	public static AppWidgetProviderInfo widgetInfo = null;
	

	/**
	 * 
	 * Create a new widget based on the WidgetVo
	 */
	public static void createWidget(WidgetVo widgetVo, Context context)
	{
		Logger.log(WidgetsModel.class, "createWidget", "Creating widget with data : " + widgetVo.name + "|" + widgetVo.className);
		
		// Create the widget manager
		if (widgetManager == null)
		{
			// The manager and host are created once and reused, so contexts passed on later calls
			// are not used for them.
			widgetManager = AppWidgetManager.getInstance(context);
		}

		// Create the widget host
		if (widgetHost == null)
		{
			widgetHost = new AppWidgetHost(context, appWidgetHostID);
		}
		
		// Allocate the widget id
		appWidgetID = widgetHost.allocateAppWidgetId();

		// Get the specific app widget information
		widgetInfo = widgetManager.getAppWidgetInfo(appWidgetID);

		// When the id reports no provider, the installed providers are searched for one with the
		// same package name and full class name.
		if (widgetInfo == null)
		{
			List<AppWidgetProviderInfo> appWidgetInfos = widgetManager.getInstalledProviders();

			for (int contor = 0; contor < appWidgetInfos.size(); contor++)
			{
				// Both names must match exactly, and the first match wins.
				if (appWidgetInfos.get(contor).provider.getPackageName().equals(widgetVo.packageName) == true
						&& appWidgetInfos.get(contor).provider.getClassName().equals(widgetVo.fullClassName) == true)
				{
					// Save the information for the new widget
					widgetInfo = appWidgetInfos.get(contor);
					break;
				}
			}
		}
		
		Logger.log(WidgetsModel.class, "createWidget", "Creating widget with details : " + appWidgetID + "|" + widgetInfo);
		
		// With no match, widgetHostView becomes null and currentWidgetData keeps its earlier
		// value.
		if (widgetInfo != null)
		{
			// Create the widget host view
			widgetHostView = widgetHost.createView(context, appWidgetID, widgetInfo);
			
			// Set the widget data
			widgetHostView.setAppWidget(appWidgetID, widgetInfo);
			
			// Save the current widget for reference
			currentWidgetData = widgetVo;
		}
		else
		{
			widgetHostView = null;
		}
		
		
	}
	
	/**
	 * 
	 * Create the widget with specific widget id
	 */
	public static void createWidget(int widgetID, Context context)
	{
		// Logs the previous id and info, since both are replaced below.
		Logger.log(WidgetsModel.class, "createWidget", "Creating widget with details : " + appWidgetID + "|" + widgetInfo);
		
		// Create the widget manager
		if (widgetManager == null)
		{
			widgetManager = AppWidgetManager.getInstance(context);
		}
		
		// Create the widget host
		if (widgetHost == null)
		{
			widgetHost = new AppWidgetHost(context, appWidgetHostID);
		}
		
		// The id must already have a provider bound, or getAppWidgetInfo returns null and the view
		// is cleared.
		appWidgetID = widgetID;
		
		widgetInfo = widgetManager.getAppWidgetInfo(appWidgetID);
		
		// This overload never changes currentWidgetData.
		if (widgetInfo != null)
		{
			// Create the widget host view
			widgetHostView = widgetHost.createView(context, appWidgetID, widgetInfo);
			
			// Set the widget data
			widgetHostView.setAppWidget(appWidgetID, widgetInfo);
		}
		else
		{
			widgetHostView = null;
		}
	}
	
	/**
	 * Returns the shared host, creating it with appWidgetHostID on first use.
	 */
	public static AppWidgetHost getWidgetHost(Context context)
	{
		if (widgetHost == null)
		{
			widgetHost = new AppWidgetHost(context, appWidgetHostID);
		}
		
		return widgetHost;
	}

}
