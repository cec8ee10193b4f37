package uk.valdenor.strider.view.renderers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.valdenor.strider.R;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.utils.Logger;

/**
 * Row view for one ActionVo, showing a name label and an icon. Assign action first, then call
 * initialize to fill the label and pick the icon. initialize colours home and unlock 0xFF1F8193,
 * uses their bundled drawables, and loads other actions' icons from the installed package.
 */
public class ActionRendererSmallView extends LinearLayout {

	public ActionVo action = new ActionVo();
	public int position = 0;
	
	protected ImageView appIconView;
	protected TextView nameTextView;

	public ActionRendererSmallView(Context context) {
		super(context);
	}

	public ActionRendererSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionRendererSmallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onFinishInflate();
	}

	/**
	 * Must run once the layout's children are inflated and action is set. action.name must be
	 * non-null because equals is called on it directly.
	 */
	public void initialize() {
		appIconView = (ImageView) findViewById(R.id.appIconView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);

		nameTextView.setText(action.name);

		if (action.name.equals(ActionVo.home) || action.name.equals(ActionVo.unlock))
			nameTextView.setTextColor(0xFF1F8193);
		else
			nameTextView.setTextColor(Color.BLACK);

		PackageManager pm = getContext().getPackageManager();

		Drawable icon = null;
		if (action.name.equals(ActionVo.home))
			icon = getResources().getDrawable(R.drawable.home_icon);
		else if (action.name.equals(ActionVo.unlock))
			icon = getResources().getDrawable(R.drawable.unlock_icon);
		else {
			try {
				// If the package is not installed, NameNotFoundException is logged with the name
				// and package. icon stays null, so the image view is left unchanged.
				icon = pm.getApplicationIcon(action.packageName);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.log(
						getClass(),
						"initialize",
						"Could not find source icon for : " + action.name
								+ "|" + action.packageName
								);
			}
		}

		if (icon != null)
			appIconView.setImageDrawable(icon);
	}
}
