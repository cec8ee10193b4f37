/*
 * Fills one widget list row with the widget's name and icon. `initialize` must run after `widget`
 * is set and the children are inflated. The default widget gets a distinct text colour and a
 * bundled clock icon, while any other widget shows its package's icon.
 */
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
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.utils.Logger;

public class WidgetRendererView extends LinearLayout {

  protected ImageView appIconView;
  protected TextView nameTextView;

  public WidgetVo widget = new WidgetVo();
  public int position = 0;

  public WidgetRendererView(Context context) {
    super(context);
  }
  public WidgetRendererView(Context context, AttributeSet attrs) {
    super(context,attrs);
  }
  public WidgetRendererView(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
    // Only this constructor calls `onFinishInflate` itself, before any children are added.
    onFinishInflate();
  }

  public void initialize(){
    appIconView = (ImageView) findViewById(R.id.widgetIconView);
    nameTextView = (TextView) findViewById(R.id.nameTextView);

    nameTextView.setText(widget.name);

    // The same default-name test chooses the icon below, so the two stay consistent.
    if(widget.name.equals(WidgetVo.defaultWidget)){
      nameTextView.setTextColor(0xff1f8193);
    } else {
      nameTextView.setTextColor(Color.BLACK);
    }
    
    PackageManager manager = getContext().getPackageManager();
    Drawable iconSource = null;

    if(widget.name.equals(WidgetVo.defaultWidget)){
    
      iconSource = getResources().getDrawable(R.drawable.clock_icon);
    } else {
      try {
        // If the package is not installed, the error is logged and the layout's own icon stays in
        // place.
        iconSource = manager.getApplicationIcon(widget.packageName);
      } catch (PackageManager.NameNotFoundException e) {
        Logger.log(getClass(), "initialize", "Could not find source icon for : " + widget.name + "|" + widget.packageName, "ERROR");
      }
    }

    if(iconSource != null){
      appIconView.setImageDrawable(iconSource);
    }
  }
}
