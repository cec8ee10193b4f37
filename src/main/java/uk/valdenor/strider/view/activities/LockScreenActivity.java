/*
 * Shows a full-screen lock screen above the keyguard, where the user draws a pattern that is
 * matched against stored passwords to unlock, go home or open a chosen app. Startup reads
 * passwords and settings in getData and builds the view stack in createComponents. onResume then
 * moves to the initial state, and finishedCreatingBitmap fills the images once wallpaper bitmaps
 * exist in LockScreenModel. A string state machine in setCurrentState swaps the initial view for
 * the drawing view, driven by the unlock button, touches and back keys. A failed pattern schedules
 * a delayed return to the initial view, which any new touch down cancels.
 */
package uk.valdenor.strider.view.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import uk.valdenor.strider.MainActivity;
import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.CheckPatternsCommand;
import uk.valdenor.strider.commands.CreateBitmapCommand;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.commands.StartLockScreenServiceCommand;
import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.model.KeyguardModel;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.WidgetsModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.view.components.DrawingView;
import uk.valdenor.strider.view.components.InitialLockScreenView;
import uk.valdenor.utils.Logger;

public class LockScreenActivity extends Activity {

	/**
	 * Layout root found in createComponents; child order sets what is drawn on top: falseImage at
	 * index 0, visualImage at 1, then drawingView and initialView appended above.
	 */
	protected RelativeLayout container;
	protected InitialLockScreenView initialView;
	/**
	 * Kept invisible; it holds LockScreenModel.backgroundBitmap only so its drawing cache can be
	 * handed to drawingView.bitmapSource.
	 */
	protected ImageView falseImage;
	/**
	 * Shows LockScreenModel.visualBitmap as the visible wallpaper.
	 */
	protected ImageView visualImage;
	protected DrawingView drawingView;

    protected RelativeLayout.LayoutParams initialViewParams;
    protected RelativeLayout.LayoutParams falseImageParams;
    protected RelativeLayout.LayoutParams visualImageParams;
    protected RelativeLayout.LayoutParams drawingViewParams;

    protected PasswordDbService passwordService;
    /**
     * Loaded by getData; finishDrawing checks the entries in list order and the first match wins.
     */
    protected ArrayList<PasswordVo> passwordsList;
    /**
     * Set in finishDrawing from drawingView's touch paths and passed with the stored paths to
     * CheckPatternsCommand.checkPattern.
     */
    protected ArrayList<Float> savedPathX;
	protected ArrayList<Float> savedPathY;

	/**
	 * Reread on every full pass of onResume; getData reads it only while it is still null.
	 */
	protected SettingsVo settings;

	/**
	 * Shared by the fade-in of the initial view, the unlock button's fade and its delayed state
	 * change.
	 */
	protected final int animationDuration = 400;
	/**
	 * An alpha of 1 draws visualImage fully opaque.
	 */
	protected final float backgroundImageAlpha = 1;

	/**
	 * Created on the first failed pattern in finishDrawing and null until then, so each cancel
	 * call checks it first.
	 */
	protected Handler backToInitialStateHandler;
	/**
	 * Tags are compared with equals in the listeners to tell which view fired; unlockViewTag and
	 * unlockButtonTag hold the same string.
	 */
	protected final String initialViewTag = "INITIAL_VIEW_TAG";
    protected final String widgetViewTag = "WIDGET_VIEW_TAG";
	protected final String unlockViewTag = "UNLOCK_BUTTON_TAG";
	protected final String drawingViewTag = "DRAWING_VIEW_TAG";
	protected final String unlockButtonTag = "UNLOCK_BUTTON_TAG";
	protected final String cameraButtonTag = "CAMERA_BUTTON_TAG";
	protected final String emergencyButtonTag = "EMERGENCY_BUTTON_TAG";

	/**
	 * state starts at noState and is only changed by setCurrentState, which compares these values
	 * with equals.
	 */
	protected final String noState = "NO_STATE";
	protected final String initialState = "INITIAL_STATE";
	protected final String drawingState = "DRAWING_STATE";
	/**
	 * Set true after a failed pattern and false on any touch down, so the delayed runnable acts
	 * only if the user has not touched again.
	 */
	protected Boolean shouldGoToInitialState = false;
    protected Boolean resumed = false;
	/**
	 * Holds "NOTHING" before the first resume, "false" while resumed, and "true" after onStop or
	 * closeActivity; onResume reloads only when it is not "false".
	 */
	protected String closed = "NOTHING";
	protected String state = noState;
    /**
     * Set at the end of createComponents; finishedCreatingBitmap does nothing before it, and
     * onResume uses it to choose between refreshing images and building the views.
     */
    protected Boolean componentsCreated = false;

	/**
	 * Shared by unlockView, drawingView and, in interactive mode, the widget host view; the view's
	 * tag picks the branch.
	 */
	protected View.OnTouchListener touchListener = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(v.getTag().equals(widgetViewTag))
			{
				// Returning true consumes every event on the widget, so it does not reach views
				// below it.
				return true;
			}
			else if(v.getTag().equals(unlockViewTag))
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// The down event is forwarded to drawingView first so the stroke starts
						// where the finger landed on the initial view.
						drawingView.dispatchTouchEvent(event);
						if(backToInitialStateHandler != null)
						{
							backToInitialStateHandler.removeCallbacks(backToInitialStateRunnable);
						}
						shouldGoToInitialState = false;
						// Entering the drawing state detaches initialView; later MOVE and UP
						// events are forwarded only while state stays drawing, so a back press
						// mid-gesture stops forwarding.
						setCurrentState(drawingState);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						if(state.equals(drawingState))
						{
							drawingView.dispatchTouchEvent(event);
						}
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						if(state.equals(drawingState))
						{
							drawingView.dispatchTouchEvent(event);
						}
					}
				}
			}
			else if(v.getTag().equals(drawingViewTag))
			{
				switch (event.getAction())
				{
                    // A touch down on the drawing view only cancels a pending return to the
                    // initial view.
                    case MotionEvent.ACTION_DOWN:
                    {
                        if(backToInitialStateHandler != null)
                        {
                            backToInitialStateHandler.removeCallbacks(backToInitialStateRunnable);
                        }
                        shouldGoToInitialState = false;
                    }
				}
			}
			// Returning false for the unlock and drawing views lets each view's own onTouchEvent
			// run as well.
			return false;
		}
	};

    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches on the clicked view's tag: unlock button, camera button or emergency
            // button.
            String tag = v.getTag().toString();
            if(tag.equals(unlockButtonTag))
            {
                // Fades the initial view out over animationDuration. The state change is posted
                // with the same delay, so it runs only once the fade has ended.
                ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(initialView, "alpha", 0f);
                fadeOutAnimation.setDuration(animationDuration);

                fadeOutAnimation.start();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // From the initial state this removes initialView and attaches drawingView
                        // if it is detached.
                        setCurrentState(drawingState);
                    }
                }, animationDuration);
            }
            else if(tag.equals(cameraButtonTag))
            {
                // Image capture intent with FLAG_ACTIVITY_NEW_TASK so the camera opens in its own
                // task.
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Logger.log(LockScreenActivity.class, "clickListener", "Should start Camera activity");
            }
            else if(tag.equals(emergencyButtonTag))
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // The dialer is targeted by a fixed package/class string parsed with
                // ComponentName.unflattenFromString.
                intent.setComponent(ComponentName.unflattenFromString("com.android.phone/.EmergencyDialer"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Logger.log(LockScreenActivity.class, "clickListener", "Should start Emergency Dialer");
            }
        }
    };

	/**
	 * Posted 1200 ms after a failed pattern; the work is wrapped in runOnUiThread because it
	 * changes views.
	 */
	protected Runnable backToInitialStateRunnable = new Runnable()
    {
		@Override
		public void run()
        {
			runOnUiThread(new Runnable()
            {
				@Override
				public void run()
                {
					if(shouldGoToInitialState && state != initialState) // In case the user presses the unlock button before the delay runs out
                    {
                        // The state is switched first so initialView is attached again, then its
                        // alpha goes from 0 to 1 over animationDuration to fade it in.
                        setCurrentState(initialState);

                        initialView.setAlpha(0);

                        ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(initialView, "alpha", 1f);
                        fadeOutAnimation.setDuration(animationDuration);
                        fadeOutAnimation.start();
                    }
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lockscreen_layout);

        // Shows the window above the keyguard, dismisses the keyguard, hides the status bar and
        // keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Logger.log(getClass(), "onCreate", "Start Lockscreen activity");

		// In case the app has been shut down
		if(!AppModel.mainActivityOnline)
		{
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity(mainIntent);
			finish();
		}

        Bundle bundle = getIntent().getExtras();

        // The extra must equal "TRUE"; then the lock screen service is started and the activity
        // finishes without building views.
        if(bundle != null && bundle.get("StartService") != null && bundle.get("StartService").equals("TRUE"))
		{
			new StartLockScreenServiceCommand().startService(this);
            finish();
		}
		else
		{
			getData();
			createComponents();
		}
	}

	/**
	 * Loads passwords and settings and starts wallpaper bitmap creation when none is cached; an
	 * empty password list finishes the activity instead.
	 */
	protected void getData()
    {
		passwordService = new PasswordDbService(this);
		passwordsList = passwordService.selectAllPasswords();
		Logger.log(LockScreenActivity.class, "getData", "Got passwords, size:" + passwordsList.size());
		if(passwordsList.size() == 0)
		{
			Logger.log(LockScreenActivity.class, "getData", "No passwords have been found, exiting activity");
			finish();
		}
		else
		{
			if(settings == null)
			{
				settings = ReadSettingsCommand.readSettings(this);
			}

            Logger.log(LockScreenActivity.class, "getData", "Settings :" + settings.id + "|"
                    + settings.enabled + "|" + settings.wallpaper + "|" + LockScreenModel.backgroundBitmap + "|" + LockScreenModel.visualBitmap);

			// Creation is skipped while LockScreenModel.visualBitmap exists, so cached bitmaps are
			// reused across resumes.
			if(LockScreenModel.visualBitmap == null)
			{
				// settings.wallpaper picks the source: "DEFAULT", "SYSTEM", or any other value
				// read as a URI by getWallpaperAsUri.
				if(settings.wallpaper.equals("DEFAULT"))
                {
                    Logger.log(LockScreenActivity.class, "getData", "Creating new bitmap from default wallpaper");
					CreateBitmapCommand.createDefaultBitmap(this, settings);
                }
                else if(settings.wallpaper.equals("SYSTEM"))
                {
                    Logger.log(LockScreenActivity.class, "getData", "Creating new bitmap from system wallpaper");
                    CreateBitmapCommand.createSystemBitmap(this, settings);
                }
                else
				{
                    Logger.log(LockScreenActivity.class, "getData", "Creating new bitmap from custom wallpaper");
					CreateBitmapCommand.createBitmap(this, settings.getWallpaperAsUri(), settings);
				}
			}
			else
			{
				Logger.log(LockScreenActivity.class, "getData", "Bitmap was already created");
			}
		}
	}

	/**
	 * Builds the views, tags them, attaches listeners and stacks them in the container;
	 * initialView is not attached here but by setCurrentState(initialState).
	 */
	protected void createComponents()
    {
    	Logger.log(getClass(), "createComponents", "Creating components for Lockscreen activity : ");

    	Logger.log(getClass(), "createComponents", "Wallpaper bitmap : " + LockScreenModel.backgroundBitmap + ":" + LockScreenModel.visualBitmap);

    	container = (RelativeLayout) findViewById(R.id.lockScreenContainer);

        initialView = new InitialLockScreenView(this);
        falseImage = new ImageView(this);
        visualImage = new ImageView(this);
        drawingView = new DrawingView(this);

        initialViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        falseImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        visualImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        drawingViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        initialView.setLayoutParams(initialViewParams);
        drawingView.setLayoutParams(drawingViewParams);

        drawingView.setTag(drawingViewTag);
        initialView.setTag(initialViewTag);
        // These tags must match the values tested in touchListener and clickListener, or the
        // events fall through unhandled.
        initialView.unlockView.setTag(unlockViewTag);

        initialView.unlockButton.setTag(unlockButtonTag);
        initialView.cameraButton.setTag(cameraButtonTag);
        initialView.emergencyButton.setTag(emergencyButtonTag);

        initialView.unlockView.setOnTouchListener(touchListener);

        initialView.unlockButton.setOnClickListener(clickListener);
        initialView.cameraButton.setOnClickListener(clickListener);
        initialView.emergencyButton.setOnClickListener(clickListener);

        drawingView.setOnTouchListener(touchListener);

        // Index 0 and 1 put both images beneath every later child.
        container.addView(falseImage, 0);
        container.addView(visualImage, 1);

        // Without a visual bitmap the images stay empty here and are filled by
        // finishedCreatingBitmap once bitmaps exist.
        if (LockScreenModel.visualBitmap != null) {
            falseImage.setLayoutParams(falseImageParams);
            falseImage.setVisibility(View.INVISIBLE);
            falseImage.setDrawingCacheEnabled(true);
            falseImage.setImageBitmap(LockScreenModel.backgroundBitmap);
            falseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            visualImage.setLayoutParams(visualImageParams);
            visualImage.setDrawingCacheEnabled(true);
            visualImage.setImageBitmap(LockScreenModel.visualBitmap);
            visualImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            visualImage.setAlpha(backgroundImageAlpha);

            // The cache is built from the invisible falseImage and becomes the bitmap drawingView
            // paints from; setupPaint and clear run after it is assigned.
            falseImage.buildDrawingCache();
            Bitmap drawingCache = falseImage.getDrawingCache(false);
            Logger.log(LockScreenActivity.class, "createComponents", "Set DrawingView Bitmap :" + drawingCache);
            drawingView.bitmapSource = drawingCache;
            drawingView.setupPaint();
            drawingView.clear();
        }
        // Appended last so it sits above both images.
        container.addView(drawingView);

        componentsCreated = true;
    }

    /**
     * Sets up the widget host view held in WidgetsModel; nothing happens when it is null.
     */
    public void widgetCreated(WidgetVo widgetVo) {
        if(WidgetsModel.widgetHostView != null)
        {
            WidgetsModel.widgetHostView.setTag(widgetViewTag);
            // The listener is cleared first so any mode other than "Interactive" leaves the widget
            // with no touch listener.
            WidgetsModel.widgetHostView.setOnTouchListener(null);
            if(widgetVo.mode.equals("Interactive"))
            {
                WidgetsModel.widgetHostView.setOnTouchListener(touchListener);
            }
        }
    }

	/**
	 * Fills the images once LockScreenModel holds bitmaps; the work runs through runOnUiThread, so
	 * it may be called from another thread, and is skipped until componentsCreated is true.
	 */
	public void finishedCreatingBitmap()
    {
        Logger.log(getClass(), "finishedCreatingBitmap", "Created bitmap, now adding it to images : " +
                componentsCreated + "|" + LockScreenModel.backgroundBitmap + "|" + LockScreenModel.visualBitmap);
		runOnUiThread(new Runnable()
        {
			@Override
			public void run()
            {
                if(componentsCreated) {
                    falseImage.setLayoutParams(falseImageParams);
                    falseImage.setVisibility(View.INVISIBLE);
                    falseImage.setDrawingCacheEnabled(true);
                    falseImage.setImageBitmap(LockScreenModel.backgroundBitmap);
                    falseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Views already in the container are not added again; adding a view that has a
                    // parent throws IllegalStateException.
                    if (falseImage.getParent() == null) {
                        container.addView(falseImage, 0);
                    }

                    visualImage.setLayoutParams(visualImageParams);
                    visualImage.setDrawingCacheEnabled(true);
                    visualImage.setImageBitmap(LockScreenModel.visualBitmap);
                    visualImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // View.setAlpha exists only from Honeycomb on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        visualImage.setAlpha(backgroundImageAlpha);
                    }

                    if (visualImage.getParent() == null) {
                        container.addView(visualImage, 1);
                    }

                    // The initial state is set before the cache is handed over, so drawingView
                    // ends with the cache taken on the next line.
                    setCurrentState(initialState);

                    Logger.log(LockScreenActivity.class, "finishCreatedBitmap", "Set DrawingView Bitmap :" + falseImage.getDrawingCache(false));
                    drawingView.bitmapSource = falseImage.getDrawingCache(false);
                    drawingView.setupPaint();
                    drawingView.clear();
                }
			}
		});
	}

	/**
	 * Moves between noState, initialState and drawingState; each branch reads the old state before
	 * it is overwritten at the end. Example: on resume from noState to initial, bitmapSource takes
	 * falseImage's cache and initialView is attached; the unlock button then moves to drawing,
	 * which removes initialView.
	 */
	protected void setCurrentState(String value)
    {
		Logger.log(getClass(), "setCurrentState", "New state: " + value + "|" + state);

		if(value.equals(drawingState))
		{
			if(state.equals(initialState))
			{
                Logger.log(getClass(), "setCurrentState", "Coming from initial state, adding DrawingView : ");
				container.removeView(initialView);
				if(drawingView.getParent() == null)
				{
					container.addView(drawingView);
				}
			}

            // Safety check
            if(drawingView.bitmapSource == null && falseImage.getDrawingCache() != null)
            {
                Logger.log(getClass(), "setCurrentState", "Set DrawingView Bitmap :");
                drawingView.bitmapSource = falseImage.getDrawingCache(false);
                drawingView.setupPaint();
            }
		}
		else if(value.equals(initialState))
		{
			if(state.equals(noState))
            {
                Bitmap drawingCache = falseImage.getDrawingCache(false);
                Logger.log(LockScreenActivity.class, "setCurrentState", "Set DrawingView Bitmap :" + drawingCache);
                drawingView.bitmapSource = drawingCache;
            }

            if(state.equals(initialState))
			{
                Bitmap drawingCache = falseImage.getDrawingCache(false);
                Logger.log(LockScreenActivity.class, "setCurrentState", "Set DrawingView Bitmap :" + drawingCache);
                drawingView.bitmapSource = drawingCache;
            }
            else if(state.equals(drawingState))
			{
				// Returning from drawing restores full alpha, since the unlock button's fade left
				// initialView at 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					initialView.setAlpha(1);
				}
			}

			// Attached last, so initialView is drawn above drawingView.
			if(initialView.getParent() == null)
			{
				container.addView(initialView);
			}

		}
		// Assigned last so every branch above compares against the previous state.
		state = value;
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Only the first resume and resumes after onStop or closeActivity pass this check; a
        // resume with closed still "false" does nothing here.
        if(!closed.equals("false"))
        {
            Logger.log(getClass(), "onResume", "Resuming Lockscreen Activity:  " + AppModel.topActivity);
            AppModel.topActivity = this.getClass().getSimpleName();

            resumed = true;
            closed = "false";
            settings = ReadSettingsCommand.readSettings(this);
            // "true" disables the system keyguard and "false" restores it; any other value changes
            // neither and falls to the else branch below.
            if(settings.enabled.equals("true"))
            {
                KeyguardModel.disableKeyGuard(this);
            }
            else if(settings.enabled.equals("false"))
            {
                KeyguardModel.enableKeyguard(this);
            }

            Logger.log(getClass(), "onResume", "Resuming LockscreenActivity: " +
                    settings.enabled + "|" + componentsCreated);
            if(settings.enabled.equals("false"))
            {
                closeActivity();
            }
            else
            {
                // Passwords are reloaded each time, so changes made elsewhere apply on the next
                // lock.
                getData();
                if (componentsCreated) {
                    Logger.log(getClass(), "onResume", "Bitmap values : " + LockScreenModel.backgroundBitmap + "|" + LockScreenModel.visualBitmap);
                    if (LockScreenModel.backgroundBitmap != null) {
                        falseImage.setImageBitmap(LockScreenModel.backgroundBitmap);
                    }
                    if (LockScreenModel.visualBitmap != null) {
                        visualImage.setImageBitmap(LockScreenModel.visualBitmap);
                    }

                    setCurrentState(initialState);
                } else {
                    // Views are built here if onCreate did not build them, then the initial view
                    // is shown.
                    createComponents();
                    setCurrentState(initialState);
                }
            }
        }
    }

	@Override
	protected void onPause() {

        Logger.log(getClass(), "onPause", "Pausing LockscreenActivity");
        // "CLEAR" is stored while paused, stopped or destroyed; onResume stores this class's
        // simple name.
        AppModel.topActivity = "CLEAR";

		super.onPause();
	}

	@Override
	protected void onStop() {

        Logger.log(getClass(), "onStop", "Stopping LockscreenActivity: " + closed);
		// Marking closed lets the next onResume run its full reload.
		closed = "true";
        AppModel.topActivity = "CLEAR";

		if(resumed)
		{
			resumed = false;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		Logger.log(getClass(), "onDestroy", "Destroying LockscreenActivity");
        AppModel.topActivity = "CLEAR";

		super.onDestroy();
	}


	/**
	 * Checks the drawn path against each stored password in order and runs the first match's
	 * action. Example: with two passwords, the first failing and the second matching, the loop
	 * stops at the second and its action runs. With no match a delayed return to the initial view
	 * is scheduled.
	 */
	public void finishDrawing()
    {
		savedPathX = drawingView.touchPathX;
		savedPathY = drawingView.touchPathY;

		PasswordVo iPassword = null;
		Boolean result = false;
		for (PasswordVo password : passwordsList) {
			iPassword = password;
			result = CheckPatternsCommand.checkPattern(this, settings.getSensibilityValue(), iPassword.pathX,
					iPassword.pathY, savedPathX, savedPathY);
			if (result) {
				break;
			}
		}

		if (result) {
            // "home" launches the home screen, "unlock" sends the task to the back, and any other
            // action name opens an app; closeActivity then runs for all three.
            if (iPassword.action.name.equals(ActionVo.home)) {
                launchHomeScreen();
            } else if (iPassword.action.name.equals(ActionVo.unlock)) {
                moveTaskToBack(true);
            } else {
                launchCustomApp(iPassword.action);
            }

            closeActivity();
        } else {
            if (backToInitialStateHandler == null) {
                backToInitialStateHandler = new Handler();
            }
            shouldGoToInitialState = true;
            // The runnable shows the initial view after 1200 ms unless a touch down clears
            // shouldGoToInitialState or cancels it first.
            backToInitialStateHandler.postDelayed(backToInitialStateRunnable, 1200);
        }
	}

	/**
	 * Sets closed so the next onResume reloads everything, then moves the task behind others
	 * without finishing it.
	 */
	protected void closeActivity()
	{
		closed = "true";
		moveTaskToBack(true);
	}

	protected void launchHomeScreen()
	{
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

	/**
	 * Uses the package's launch intent when the package manager has one; otherwise builds an
	 * explicit launcher intent from packageName and className. Only the second start catches
	 * ActivityNotFoundException, logging it and showing a toast.
	 */
	protected void launchCustomApp(ActionVo action)
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(action.packageName);

		if (intent != null)
		{
			startActivity(intent);
		}
		else
		{
            ComponentName comp = new ComponentName(action.packageName, action.className);
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcherIntent.setComponent(comp);

            Logger.log(getClass(), "launchCustomApp", "Component name : " + comp.getShortClassName() + "|" + comp.getClassName() + "|" + comp.getPackageName());
            try
            {
                startActivity(launcherIntent);
            }
            catch(ActivityNotFoundException e)
            {
                Logger.log(getClass(), "launchCustomApp", "Activity was not found for :" + action.className, "ERROR");
                Toast.makeText(this, "Could not launch application : " + action.name, Toast.LENGTH_SHORT).show();
            }
		}
	}

    /**
     * Back returns from drawing to the initial view; super is not called, so back never finishes
     * the activity.
     */
    @Override
    public void onBackPressed()
    {
        Logger.log(getClass(), "onBackPressed", "Pressed back button in : " + state);
        if(state.equals(drawingState))
        {
            setCurrentState(initialState);
        }
    }

    /**
     * Returning true for camera, home, app switch and back marks those keys handled; other keys
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.log(getClass(), "onKeyDown", "Key pressed:" + keyCode);
        if ((keyCode == KeyEvent.KEYCODE_CAMERA)   || (keyCode == KeyEvent.KEYCODE_HOME)
                || (keyCode == KeyEvent.KEYCODE_APP_SWITCH )  || (keyCode == KeyEvent.KEYCODE_BACK) )
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Logger.log(getClass(), "dispatchKeyEvent", "Key dispatched:" + event.getKeyCode());
        // Back pressed while drawing returns to the initial view, as in onBackPressed.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && state.equals(drawingState))
        {
            setCurrentState(initialState);
        }

        // Returns true, marking the event handled, for power, home, back and app switch keys;
        // super is not called for any key.
        return event.getKeyCode() == KeyEvent.KEYCODE_POWER || event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH;
    }

}
