/*
 * A screen for choosing an action for a new password: a header reading "New Password", a Back
 * button that finishes the activity, and a list of actions taken from PasswordModel. After
 * inflation, onFinishInflate binds the views, starts GetAppsDetailsCommand if actions have not
 * been found yet, and calls setActionsList. setActionsList retries every 100 ms until
 * PasswordModel.actionsFound is set, then installs an ActionAdapterLarge on the UI thread. Tapping
 * a row passes that row's action to the hosting AddPaswordActivity, which the click handlers
 * require as the context.
 */
package uk.valdenor.strider.view.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import uk.valdenor.strider.R;
import uk.valdenor.strider.adapters.ActionAdapterLarge;
import uk.valdenor.strider.commands.GetAppsDetailsCommand;
import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.view.activities.AddPaswordActivity;
import uk.valdenor.strider.view.controls.FontButton;
import uk.valdenor.strider.view.controls.FontTextView;
import uk.valdenor.strider.view.renderers.ActionRendererLargeView;
import uk.valdenor.utils.Logger;

public class SelectActionView extends LinearLayout 
{
	protected FontTextView headerTextView;
	protected FontButton headerButton;
	protected ListView listView;
	protected ActionAdapterLarge actionAdapter;
	
	public SelectActionView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public SelectActionView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Only this constructor inflates select_action_layout itself. Inflating into this view does
	 * not call its onFinishInflate, so it is called here.
	 */
	public SelectActionView(Context context) 
	{
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.select_action_layout, this, true);
        onFinishInflate();
	}

	@Override
	protected void onFinishInflate() 
	{
		Logger.log(this.getClass(), "onFinishInflate", "INITIALIZING SELECT Action View");
		
		// The layout must contain these ids with these types, or the casts and setText calls below
		// fail.
		headerTextView = (FontTextView) findViewById(R.id.headerTextView);
		headerButton = (FontButton) findViewById(R.id.headerButton);
		listView = (ListView) findViewById(R.id.actionsList);
		
		headerTextView.setText("New Password");
		headerButton.setText("Back");
		
		//add listeners
		headerButton.setOnClickListener(clickListener);
		listView.setOnItemClickListener(listClickListener);
		
		getAppsDetails();
	}
	
	/**
	 * Rows are cast to ActionRendererLargeView, so the adapter must produce that row type.
	 */
	protected AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> list, View row, int position, long index) 
		{
			Logger.log(SelectActionView.class, "listClickListener", "New Action selected : " + position  + "|" + row);
			((AddPaswordActivity)getContext()).onActionSelected(((ActionRendererLargeView)row).action);
		}
	};
	
	protected void getAppsDetails()
	{
		Logger.log(this.getClass(), "getAppsDetails", "Getting details for installed apps :" + PasswordModel.actionsFound  );
		// The fetch starts only while the static flag is false, so later instances reuse the
		// actions already found.
		if (!PasswordModel.actionsFound)
		{
			//Fetch apps details
			GetAppsDetailsCommand.getAppsDetails(getContext().getApplicationContext());
		}
		
		setActionsList();
	}

	protected void setActionsList()
	{
		if (PasswordModel.actionsFound)
		{
			Logger.log(this.getClass(), "setActionsList", "NULL Stuff: " + listView + "|" + actionAdapter + "|" + PasswordModel.actionsArray  );
			((Activity)getContext()).runOnUiThread(new Runnable() 
			{
				
				@Override
				public void run() 
				{
					actionAdapter = new ActionAdapterLarge(getContext(), PasswordModel.actionsArray);
					actionAdapter.notifyDataSetChanged();
					listView.setAdapter(actionAdapter);
				}
			});
		}
		else
		{
			Logger.log(this.getClass(), "setActionsList", "Actions were not found, trying again in a short time." );
			
			// The Handler binds to the calling thread's looper, so the retry runs on that thread.
			// It keeps rescheduling itself every 100 ms with no limit until actionsFound becomes
			// true.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() 
			{
				public void run() 
				{
					setActionsList();
				}
			};
			handler.postDelayed(runnable, 100);			
		}
	}
	
	/**
	 * Back simply finishes the hosting AddPaswordActivity.
	 */
	protected OnClickListener clickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			((AddPaswordActivity)getContext()).finish();
		}
	};
}
