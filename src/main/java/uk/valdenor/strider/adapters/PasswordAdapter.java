/*
 * Feeds PasswordVo entries from a caller-owned list into rows drawn by PasswordRendererView.
 * getView logs each request, reuses or inflates the row, then assigns the renderer's password and
 * position before initializing it, so a recycled row shows the new entry.
 */
package uk.valdenor.strider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.view.renderers.PasswordRendererView;
import uk.valdenor.utils.Logger;

public class PasswordAdapter extends ArrayAdapter<PasswordVo> {


	protected final Context context;
	protected final ArrayList<PasswordVo> values;

	public PasswordAdapter(Context context, ArrayList<PasswordVo> values) {
		super(context, R.layout.password_renderer_layout);
		this.context = context;
		this.values = values;
		Logger.log(this.getClass(), "super", "Pattern Adapter initialized");
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Logged on every call, so scrolling produces one entry per bound row.
		Logger.log(this.getClass(), "getView",
				"Got view of Pattern renderer : " + position);

		PasswordVo password = values.get(position);
		View patternView;
		if (convertView == null) {
			patternView = inflater.inflate(R.layout.password_renderer_layout,
					null);
		} else {
			patternView = convertView;
		}

		PasswordRendererView rendererView = (PasswordRendererView) patternView
				.findViewById(R.id.patternRenderer);
		rendererView.password = password;
		rendererView.position = position;
		rendererView.initialize();

		return patternView;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows; getItem and getView still read
		// values directly.
		return values != null ? values.size() : 0;
	}

	public PasswordVo getItem(int position) {
		return values.get(position);
	}

	/**
	 * Position doubles as id, so ids are not stable when entries move.
	 */
	public long getItemId(int position) {
		return position;
	}

}
