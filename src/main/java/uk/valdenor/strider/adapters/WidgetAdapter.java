/*
 * Produces spinner or list rows for a caller-owned list of WidgetVo. getView reuses a recycled row
 * or inflates widget_renderer_layout, finds the WidgetRendererView under the actionRenderer id,
 * sets its widget and position and initializes it; dropdown rows use the same method, and counts
 * and items read the list directly.
 */
package uk.valdenor.strider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.view.renderers.WidgetRendererView;
import uk.valdenor.utils.Logger;

/**
 * Array adapter binding WidgetVo items to widget renderer views.
 */
public class WidgetAdapter extends ArrayAdapter<WidgetVo> {

	protected final Context context;
	/**
	 * Kept by reference; edits by the caller are seen by getCount and getView on their next call.
	 */
	protected final ArrayList<WidgetVo> values;
	
	public WidgetAdapter(Context context, ArrayList<WidgetVo> values) {
		super(context, R.layout.action_renderer_small_layout);
		
		this.context = context;
		this.values = values;
		Logger.log(this.getClass(), "super", "Action Adapter initialized");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		WidgetVo widgetVo = values.get(position);
		
		View actionRenderer;

		if(convertView==null){
			actionRenderer = inflater.inflate(R.layout.widget_renderer_layout, null);
		}else{
			actionRenderer = convertView;
		}
		
		WidgetRendererView rendererView = (WidgetRendererView)actionRenderer.findViewById(R.id.actionRenderer);
		// Both fields are reset for each call before initialize(), since a reused row still holds
		// its last widget.
		rendererView.widget = widgetVo;
		rendererView.position = position;
		rendererView.initialize();
		
		return actionRenderer;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		return this.getView(position, view, parent);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public WidgetVo getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
