/*
 * Builds rows for a list or spinner from a caller-owned list of ActionVo, each drawn by an
 * ActionRendererLargeView. Counts, items and rows all read that list directly, and getView reuses
 * a recycled row when given, points its renderer at the item and position, then initializes it.
 */
package uk.valdenor.strider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.view.renderers.ActionRendererLargeView;
import uk.valdenor.utils.Logger;

public class ActionAdapterLarge extends ArrayAdapter<ActionVo> {
	
	protected final Context context;
	/**
	 * Held by reference; the base adapter receives no items, so this list is the only data source.
	 */
	protected final ArrayList<ActionVo> values;
	
	public ActionAdapterLarge(Context context, ArrayList<ActionVo> values) {
		super(context, R.layout.action_renderer_small_layout);
		this.context = context;
		this.values = values;
		Logger.log(this.getClass(), "super", "Action Adapter initialized");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActionVo action = values.get(position);
		View actionRenderer;

		if(convertView==null){
			actionRenderer = inflater.inflate(R.layout.action_renderer_large_layout, null);
		}else{
			actionRenderer = convertView;
		}
		
		ActionRendererLargeView rendererView = (ActionRendererLargeView)actionRenderer.findViewById(R.id.actionRenderer);
		// Reassigned on every call, recycled rows included, before initialize(), so a reused row
		// shows this item instead of its previous one.
		rendererView.action = action;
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
	public ActionVo getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
