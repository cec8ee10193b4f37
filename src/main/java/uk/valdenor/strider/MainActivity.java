package uk.valdenor.strider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import uk.valdenor.strider.commands.CreateBitmapCommand;
import uk.valdenor.strider.commands.CreateDefaultWallpapersCommand;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.commands.StartLockScreenServiceCommand;
import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.view.activities.AdActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.strider.view.activities.testingGrounds.TestingSelectActivity;
import uk.valdenor.utils.Logger;

/**
 * Main activity of the application. There are 2 builds, Paid and Ads, both launched from this main activity.
 * The main thing this activity does is start up the service and then launch the required sub activity.
 */
public class MainActivity extends Activity{
	
	/**
	 * Create doesn't do anything important, there is no logic here, just start the service, make sure background bitmaps are set
	 * then launch the rest of the app.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Logger.log(getClass(), "onCreate", "Starting application, have fun :)");
        // This flag is set here and never cleared in this class, even after finish() ends the
        // activity.
        AppModel.mainActivityOnline = true;
    	// set service on
        SettingsVo settings = ReadSettingsCommand.readSettings(getApplicationContext());
    	// The enabled setting is stored as text, so only the exact string "true" starts the lock
    	// screen service.
    	if(settings.enabled.equals("true")){
    		new StartLockScreenServiceCommand().startService(getApplicationContext());
    	}
        // startup bitmap creation
        createBackgrounds();
    	// Bitmap setup runs before the launch branch below, because every launch path ends this
    	// activity with finish().
    	setBackgroundBitmap();
    	// launch the activity for the current build version
        if(AppModel.version.equals(AppModel.FREE)){
        	// If the version matches neither FREE nor PAID, nothing is launched and this activity
        	// stays on main_layout.
        	launchAdView();
        }else if(AppModel.version.equals(AppModel.PAID)){
        	launchPatternsList();
        }
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// This is the class name relative to the package, e.g. "MainActivity".
		AppModel.topActivity = this.getLocalClassName();
	}
	

	/**
	 * Create and store the  background bitmaps on the file system.
	 */
	protected void createBackgrounds(){
		CreateDefaultWallpapersCommand.createBackgrounds(this.getApplicationContext());
	}
	
	/**
	 * Get the user selection from the settings and set the backgound as appropriate.
	 */
	protected void setBackgroundBitmap(){
		// Bitmaps are rebuilt only when either cached one is missing. Settings are read again here
		// rather than passed in from onCreate.
		if(LockScreenModel.backgroundBitmap==null || LockScreenModel.visualBitmap==null){
			SettingsVo settings = ReadSettingsCommand.readSettings(this);
			// The wallpaper value is "DEFAULT", "SYSTEM", or otherwise treated as a URI to the
			// user's chosen image.
			if(settings.wallpaper.equals("DEFAULT")){
				// create strider default wallpaper
				CreateBitmapCommand.createDefaultBitmap(this.getApplicationContext(), settings);
			}else if(settings.wallpaper.equals("SYSTEM")){
				// create from system wallpaper
				CreateBitmapCommand.createSystemBitmap(this.getApplicationContext(), settings);
			}else{
				// create from user selection
				CreateBitmapCommand.createBitmap(this.getApplicationContext(), settings.getWallpaperAsUri(), settings);
			}
		}
	}
	
	/**
	 * Launch the ads activity.
	 */
	protected void launchAdView(){
		Intent newIntent = new Intent(this, AdActivity.class);
		this.startActivity(newIntent);
		// finish() takes this activity off the back stack, so Back from the launched screen does
		// not return here.
		this.finish();
	}
	
	
	/**
	 * Prepare and launch the patterns list, this will happen on the paid version of app.
	 */
	protected void launchPatternsList(){
		Intent newIntent = new Intent(this, PasswordsListActivity.class);
		this.startActivity(newIntent);
		this.finish();
	}
	
	/**
	 * launch testing grounds activity
	 */
	protected void launchTestingGrounds(){
		Intent newIntent = new Intent(this, TestingSelectActivity.class);
		this.startActivity(newIntent);
		this.finish();
	}
}
