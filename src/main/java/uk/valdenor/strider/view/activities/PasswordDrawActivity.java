package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.view.components.DrawPasswordView;
import uk.valdenor.utils.Logger;

/**
 * This class presents the draw area for the password item
 * 
 */
public class PasswordDrawActivity extends Activity {
    protected RelativeLayout container;
    protected DrawPasswordView drawPasswordView;
    
    /**
     * Override on create to set the content view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_draw_layout);
        // The drawing view is built in code and placed in the layout's container.
        this.drawPasswordView=new DrawPasswordView(this);
        this.container=(RelativeLayout)this.findViewById(R.id.drawingContainer);
        this.container.addView(drawPasswordView);
    }
   
    /**
     * Method used by the draw pad view to finish the drawing
     */
    public void finishDrawing(){
        this.drawPasswordView.finishDrawing();
    }
    /**
     * Exit the pattern drawing and return back to the list
     */
    public void backToActionsList(){
        // backToActionsList and closeActivity both just finish this screen.
        this.finish();
    }
    /**
     * Exit the drawing activity
     */
    public void closeActivity(){
        this.finish();
    }
    /**
     * Redirect the paths to the details activity
     * @param pathXArray The array positions for X
     * @param pathYArray The array positions for Y
     */
    public void updatePattern(ArrayList<Float> pathXArray, ArrayList<Float> pathYArray){
        // The paths go to the instance held by PasswordDetailsActivity.getActivityContext(). That
        // must be a PasswordDetailsActivity, or the cast fails. This screen then closes, returning
        // to it.
        Logger.log(
            this.getClass(), 
            "updatePattern", 
            "Update-ing password paths: "+pathXArray.size()+"|"+pathYArray.size(), 
            "DEBUG"
        );
        ((PasswordDetailsActivity)PasswordDetailsActivity.getActivityContext()).updatePattern(pathXArray, pathYArray);
        this.finish();
    }
    
    
}
