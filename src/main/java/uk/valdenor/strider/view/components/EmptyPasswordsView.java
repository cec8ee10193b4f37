/*
 * Only the one-argument constructor inflates empty_passwords_layout into this layout and looks up
 * the add button. The attribute-set constructors do neither, so emptyPassButton stays null when
 * they are used.
 */
package uk.valdenor.strider.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.valdenor.strider.R;
import uk.valdenor.utils.Logger;

public class EmptyPasswordsView extends LinearLayout 
{

	public Button emptyPassButton;
	
	
	public EmptyPasswordsView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public EmptyPasswordsView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public EmptyPasswordsView(Context context) 
	{
		super(context);
		
		Logger.log(this.getClass(), "constructor", "Inflating layout" );
		
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this view, which the
        // findViewById in startInflate depends on.
        inflater.inflate(R.layout.empty_passwords_layout, this, true);
        
        startInflate();
	}
	
	protected void startInflate()
	{
		//Instatiate buttons
		emptyPassButton = (Button) findViewById(R.id.addNewPassButton);
		
		Logger.log(EmptyPasswordsView.class, "startInflate", "Inflated :" + emptyPassButton);
	}
}
