/*
 * Toggle button that sets the FontsModel.openSans_regular typeface from init, which every
 * constructor calls after the superclass has set up the view.
 */
package uk.valdenor.strider.view.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import uk.valdenor.strider.model.FontsModel;

public class FontToggleButton extends ToggleButton {

	public FontToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FontToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public FontToggleButton(Context context) {
		super(context);
		init();
	}
	
	public void init() {
		// isInEditMode is true in the layout editor preview, so the font lookup is skipped there.
		if (!isInEditMode()) {
			Typeface typeface = FontsModel.getTypeFace(FontsModel.openSans_regular, getContext());
			setTypeface(typeface);
		}
	}

}
