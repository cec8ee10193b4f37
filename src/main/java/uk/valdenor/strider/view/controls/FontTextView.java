/*
 * Text view that, from either constructor, sets the typeface FontsModel returns for
 * openSans_regular once the base view is built. The typeface is applied on the device but not in
 * the layout editor.
 */
package uk.valdenor.strider.view.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import uk.valdenor.strider.model.FontsModel;

/**
 * Text view that draws its text in the app's regular Open Sans typeface.
 */
public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public FontTextView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Public, so it can be run again; each run fetches the typeface from FontsModel and sets it
	 * anew.
	 */
	public void init() {
		// Skipped in the layout editor preview, so the preview uses the default typeface.
		if (!isInEditMode()) {
			Typeface typeface = FontsModel.getTypeFace(FontsModel.openSans_regular, getContext());
			setTypeface(typeface);
		}
	}

}
