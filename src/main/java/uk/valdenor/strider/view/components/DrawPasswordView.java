/*
 * Hosts the screen where a user draws a gesture password over a wallpaper image. The screen moves
 * through three states: an initial screen with a Record button, a full-size drawing surface, and a
 * confirm screen with Redo and Yes/Cancel buttons. Construction reads the settings, starts
 * building the shared wallpaper bitmaps in LockScreenModel when none exist, builds the child views
 * and enters the initial state. setCurrentState detaches the old state's views and attaches the
 * new ones, stacked over two full-size image views. finishDrawing checks the drawn path's length
 * and compares it with the stored passwords, and the click listener passes the result to the
 * hosting activity.
 */
package uk.valdenor.strider.view.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.CheckPatternsCommand;
import uk.valdenor.strider.commands.CreateBitmapCommand;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.model.SelectedModel;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.view.activities.AddPaswordActivity;
import uk.valdenor.strider.view.activities.PasswordDrawActivity;
import uk.valdenor.strider.view.controls.FontButton;
import uk.valdenor.strider.view.controls.FontTextView;
import uk.valdenor.utils.Logger;

public class DrawPasswordView extends RelativeLayout
{
    /**
     * Tags set on the four buttons; the shared click listener tells the buttons apart by comparing
     * view.getTag().toString() against these.
     */
    protected final String headerButtonTag = "BACK_BUTTON_TAG";
    protected final String recordButtonTag = "RECORD_BUTTON_TAG";
    protected final String leftButtonTag = "LEFT_BUTTON_TAG";
    protected final String rightButtonTag = "RIGHT_BUTTON_TAG";
    /**
     * State names passed to setCurrentState: Record moves from initial to drawing, finishDrawing
     * moves from drawing to confirm, and Redo moves from confirm back to drawing.
     */
    public final String initialState = "INITIAL_STATE";
    public final String drawingState = "DRAWING_STATE";
    public final String confirmState = "CONFIRM_STATE";
    /**
     * Result of the last finishDrawing check; the right button saves the pattern when it is valid
     * and closes the activity when it is invalid.
     */
    protected final String patternValid = "PATTERN_VALID";
    protected final String patternInvalid = "PATTERN_INVALID";
    /**
     * Starts as a value matching none of the three states, so the first
     * setCurrentState(initialState) call passes the equality check and skips every removal branch.
     */
    protected String state = "DEFAULT";
    /**
     * Holds the same text as patternInvalid until finishDrawing sets it.
     */
    protected String patternStatus = "PATTERN_INVALID";

    /**
     * Path of the last finished drawing, taken from the drawing view's touch lists and passed to
     * the activity's updatePattern on confirm.
     */
    protected ArrayList<Float> savedPathX;
    protected ArrayList<Float> savedPathY;

    protected SettingsVo settings;

    protected DrawingView drawingView;
    /**
     * Full-size image showing the visual bitmap, stacked just above falseImage.
     */
    protected ImageView visualImage;
    /**
     * Invisible full-size image holding the background bitmap; its drawing cache is the bitmap
     * source handed to drawingView.
     */
    protected ImageView falseImage;
    protected FrameLayout headerView;
    protected FontTextView headerTextView;
    protected FontButton headerButton;
    protected FrameLayout initialContainer;
    protected FontButton recordButton;
    protected LinearLayout confirmContainer;
    protected View confirmSpacer;
    protected LinearLayout bottomContainer;
    protected FontButton leftButton;
    protected FontButton rightButton;

    /**
     * Layout params are kept as fields so that setCurrentState and finishedCreatingBitmap can
     * reapply them when views are moved or refilled.
     */
    protected RelativeLayout.LayoutParams falseImageParams;
    protected RelativeLayout.LayoutParams visualImageParams;
    protected LinearLayout.LayoutParams headerViewParams;
    protected RelativeLayout.LayoutParams initialContainerParams;
    protected FrameLayout.LayoutParams initialDrawingViewParams;
    protected LinearLayout.LayoutParams recordButtonParams;
    protected RelativeLayout.LayoutParams drawingViewParams;
    protected RelativeLayout.LayoutParams confirmContainerParams;
    protected FrameLayout.LayoutParams bottomContainerParams;
    protected LinearLayout.LayoutParams confirmSpacerParams;
    protected LinearLayout.LayoutParams leftButtonParams;
    protected LinearLayout.LayoutParams rightButtonParams;

    public DrawPasswordView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public DrawPasswordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DrawPasswordView(Context context)
    {
        super(context);
        init();
    }

    /**
     * Called by every constructor. Settings are read and bitmap creation started before the
     * components, because createComponents decides from LockScreenModel.visualBitmap whether to
     * fill the image views.
     */
    protected void init()
    {
        // Inflates password_draw_layout directly into this view before the children built in code
        // are added.
        LayoutInflater.from(getContext()).inflate(R.layout.password_draw_layout, this, true);

        getSettings();
        createComponents();
    }

    protected void getSettings()
    {
        settings = ReadSettingsCommand.readSettings(getContext());

        Logger.log(getClass(), "onCreate", "Settings :" + settings.id + "|" + settings.enabled + "|" + settings.wallpaper + "|" + LockScreenModel.backgroundBitmap + "|" + LockScreenModel.visualBitmap);

        // Bitmaps live in the static LockScreenModel, so they are only built when no visual bitmap
        // is there yet. The wallpaper setting selects DEFAULT, SYSTEM or, for any other value, a
        // custom URI.
        if (LockScreenModel.visualBitmap == null)
        {
            if (settings.wallpaper.equals("DEFAULT"))
            {
                Logger.log(getClass(), "onCreate", "Creating new bitmap from default wallpaper");
                CreateBitmapCommand.createDefaultBitmap(getContext(), settings);
            }
            else if (settings.wallpaper.equals("SYSTEM"))
            {
                Logger.log(getClass(), "onCreate", "Creating new bitmap from system wallpaper");
                CreateBitmapCommand.createSystemBitmap(getContext(), settings);
            }
            else
            {
                Logger.log(getClass(), "onCreate", "Creating new bitmap from custom wallpaper");
                CreateBitmapCommand.createBitmap(getContext(), settings.getWallpaperAsUri(), settings);
            }
        }
        else
        {
            Logger.log(getClass(), "onCreate", "Bitmap was already created");
        }
    }

    protected void createComponents()
    {
        Logger.log(getClass(), "createComponents", "Creating comps");

        falseImage = new ImageView(getContext());
        visualImage = new ImageView(getContext());

        initialContainer = new FrameLayout(getContext());
        recordButton = new FontButton(getContext());

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent, so it can be attached to initialContainer and
        // later moved to confirmContainer.
        headerView = (FrameLayout)inflater.inflate(R.layout.header_view_layout, null);
        headerTextView = (FontTextView)headerView.findViewById(R.id.headerTextView);
        headerButton = (FontButton)headerView.findViewById(R.id.headerButton);

        drawingView = new DrawingView(getContext());

        confirmContainer = new LinearLayout(getContext());
        bottomContainer = new LinearLayout(getContext());
        confirmSpacer = new View(getContext());
        leftButton = new FontButton(getContext());
        rightButton = new FontButton(getContext());

        falseImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        visualImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The 64 passed here is replaced by the pixel height computed below.
        headerViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 64);
        initialContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        initialDrawingViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        recordButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 80);
        drawingViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        confirmContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomContainerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        confirmSpacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        leftButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 64 dp gives 96 +
        // 0.5 = 96.5, which truncates to 96 px, and 48 dp gives 72.5, which truncates to 72 px.
        headerViewParams.height = (int)(64 * getResources().getDisplayMetrics().density + 0.5f);
        recordButtonParams.height = (int)(48 * getResources().getDisplayMetrics().density + 0.5f);
        // Zero height with weight 1 makes the spacer take all the vertical space the header and
        // bottom bar leave, which pushes the bar to the bottom of confirmContainer.
        confirmSpacerParams.height = 0;
        confirmSpacerParams.weight = 1;
        bottomContainerParams.height = (int)(48 * getResources().getDisplayMetrics().density + 0.5f);
        bottomContainerParams.gravity = Gravity.BOTTOM;
        // Zero widths with weight 1 each, against the bar's weight sum of 2, split the bottom bar
        // into two equal halves for Redo and Confirm.
        leftButtonParams.width = 0;
        leftButtonParams.weight = 1;
        rightButtonParams.width = 0;
        rightButtonParams.weight = 1;

        headerView.setLayoutParams(headerViewParams);
        initialContainer.setLayoutParams(initialContainerParams);
        recordButton.setLayoutParams(recordButtonParams);
        confirmContainer.setLayoutParams(confirmContainerParams);
        confirmSpacer.setLayoutParams(confirmSpacerParams);
        bottomContainer.setLayoutParams(bottomContainerParams);
        leftButton.setLayoutParams(leftButtonParams);
        rightButton.setLayoutParams(rightButtonParams);

        confirmContainer.setWeightSum(1);
        bottomContainer.setWeightSum(2);

        confirmContainer.setOrientation(LinearLayout.VERTICAL);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);

        headerTextView.setText("Draw your password");

        headerButton.setText("Back");
        headerButton.setTag(headerButtonTag);
        headerButton.setOnClickListener(clickListener);

        recordButton.setText("Record");
        recordButton.setTextSize(15);
        recordButton.setTag(recordButtonTag);
        recordButton.setTextColor(getResources().getColorStateList(R.color.blue_button_text_selector));
        recordButton.setOnClickListener(clickListener);
        recordButton.setBackgroundResource(R.drawable.clear_button_selector);

        bottomContainer.setBackgroundColor(getResources().getColor(R.color.striderBlue));

        leftButton.setText("Redo");
        leftButton.setTextSize(15);
        leftButton.setTag(leftButtonTag);
        leftButton.setTextColor(getResources().getColorStateList(R.color.blue_button_text_selector));
        leftButton.setOnClickListener(clickListener);
        leftButton.setBackgroundResource(R.drawable.clear_button_selector);

        rightButton.setText("Confirm");
        rightButton.setTextSize(15);
        rightButton.setTag(rightButtonTag);
        rightButton.setTextColor(getResources().getColorStateList(R.color.blue_button_text_selector));
        rightButton.setOnClickListener(clickListener);
        rightButton.setBackgroundResource(R.drawable.clear_button_selector);

        // The spacer is added once here; headerView is later inserted before it at index 0, and
        // bottomContainer is added after it.
        confirmContainer.addView(confirmSpacer);

        // The images are only filled when the bitmap already exists; otherwise
        // finishedCreatingBitmap fills them later, on the UI thread.
        if (LockScreenModel.visualBitmap != null)
        {
            Logger.log(getClass(), "createComponents", "Setting Images parameters");
            falseImage.setLayoutParams(falseImageParams);
            falseImage.setVisibility(View.INVISIBLE);
            falseImage.setDrawingCacheEnabled(true);
            falseImage.setImageBitmap(LockScreenModel.backgroundBitmap);
            falseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            visualImage.setLayoutParams(visualImageParams);
            visualImage.setDrawingCacheEnabled(true);
            visualImage.setImageBitmap(LockScreenModel.visualBitmap);
            visualImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Indices 0 and 1 keep the two images beneath every view that setCurrentState adds from
        // index 2 upward.
        if (falseImage.getParent() == null)
        {
            addView(falseImage, 0);
        }

        if (visualImage.getParent() == null)
        {
           addView(visualImage, 1);
        }

        // Starts polling for the background cache; setCurrentState below also applies the cache
        // itself if it is already available.
        updateDrawingBitmap();
        setCurrentState(initialState);
    }

    /**
     * Fills both image views with the bitmaps now in LockScreenModel. The work is posted with
     * runOnUiThread, so the context must be an Activity. This path also sets the visual image to
     * 80% opacity, which createComponents does not.
     */
    public void finishedCreatingBitmap()
    {
        Logger.log(getClass(), "finishedCreatingBitmap", "Created bitmap, now adding it to images : " + LockScreenModel.backgroundBitmap + "|" + LockScreenModel.visualBitmap);
        ((Activity)getContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                falseImage.setLayoutParams(falseImageParams);
                falseImage.setVisibility(View.INVISIBLE);
                falseImage.setDrawingCacheEnabled(true);
                falseImage.setImageBitmap(LockScreenModel.backgroundBitmap);
                falseImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // createComponents normally attaches the images already, so these adds only happen
                // when the images have been detached.
                if (falseImage.getParent() == null)
                {
                    addView(falseImage, 0);
                }

                visualImage.setLayoutParams(visualImageParams);
                visualImage.setDrawingCacheEnabled(true);
                visualImage.setImageBitmap(LockScreenModel.visualBitmap);
                visualImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                visualImage.setAlpha(0.8f);

                if (visualImage.getParent() == null)
                {
                    addView(visualImage, 1);
                }
            }
        });

    }

    // Retries until the hidden image's drawing cache is available, then hands it to the drawing view.
    // The retry is posted to this view, so it waits while the view is off the window.
    protected void updateDrawingBitmap()
    {
        // getDrawingCache(false) stays null until the invisible image can render its cache; until
        // then the method re-posts itself every 100 ms.
        if (falseImage.getDrawingCache(false) == null)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    updateDrawingBitmap();
                }
            };
            postDelayed(runnable, 100);
        }
        else
        {
            // bitmapSource is assigned before setupPaint and clear are called on the drawing view.
            drawingView.bitmapSource = falseImage.getDrawingCache(false);
            drawingView.setupPaint();
            drawingView.clear();
        }
    }

    /**
     * Ignores a request for the current state. Otherwise it empties the bottom bar and detaches
     * the old state's containers, then builds the new state's views. The new state is recorded
     * last, so the branches can still test the old one.
     */
    protected void setCurrentState(String value)
    {
        Logger.log(getClass(), "setCurrentState", "New state: " + state + "|" + value);
        if (!state.equals(value))
        {
            // The branch for the new state refills the bar, either with Record or with Redo and
            // Confirm.
            bottomContainer.removeAllViews();

            if (state.equals(initialState))
            {
                if (bottomContainer.getParent() != null)
                {
                    initialContainer.removeView(bottomContainer);
                }

                if (initialContainer.getParent() != null)
                {
                    removeView(initialContainer);
                }
            }
            else if (state.equals(drawingState) && !value.equals(confirmState))
            {
                if (drawingView.getParent() != null)
                {
                    removeView(drawingView);
                }
            }
            else if (state.equals(confirmState))
            {
                if (bottomContainer.getParent() != null)
                {
                    confirmContainer.removeView(bottomContainer);
                }

                if (confirmContainer.getParent() != null)
                {
                    removeView(confirmContainer);
                }
            }

            if (value.equals(initialState))
            {
                Logger.log(getClass(), "setCurrentState", "Setting initial Drawing props: " + falseImage.getDrawingCache(false));

                // In the initial state the drawing view fills initialContainer at index 0, below
                // the header and the bottom bar.
                drawingView.setLayoutParams(initialDrawingViewParams);
                bottomContainer.addView(recordButton);

                if (falseImage.getDrawingCache() != null)
                {
                    drawingView.bitmapSource = falseImage.getDrawingCache(false);
                    drawingView.setupPaint();
                }
                // The initial and drawing branches both enable the view and clear it. They differ
                // only in layout params and in animatePathFlag, which is true here and false for
                // drawing.
                drawingView.useFinesse = true;
                drawingView.enabled = true;
                drawingView.animatePathFlag = true;
                drawingView.clear();

                initialContainer.addView(drawingView, 0);
                initialContainer.addView(headerView);
                initialContainer.addView(bottomContainer);

                // Index 2 places the container right after the two images.
                addView(initialContainer, 2);
            }
            else if (value.equals(drawingState))
            {
                // Coming from the initial state, initialContainer was detached above but still
                // holds the drawing view. The drawing view must leave that container before it can
                // be added here.
                if (state.equals(initialState))
                {
                    initialContainer.removeView(drawingView);
                }

                drawingView.setLayoutParams(drawingViewParams);

                if (falseImage.getDrawingCache() != null)
                {
                    drawingView.bitmapSource = falseImage.getDrawingCache(false);
                    drawingView.setupPaint();
                }
                drawingView.useFinesse = true;
                drawingView.enabled = true;
                drawingView.animatePathFlag = false;
                drawingView.clear();

                // Coming back from confirm through Redo, the drawing view is still attached, so it
                // is not added again.
                if (drawingView.getParent() == null)
                {
                    addView(drawingView, 2);
                }
            }
            else if (value.equals(confirmState))
            {
                bottomContainer.addView(leftButton);
                bottomContainer.addView(rightButton);

                // headerView starts inside initialContainer; the first confirm moves it to the top
                // of confirmContainer, and it stays there for later visits.
                if (headerView.getParent() == initialContainer)
                {
                    initialContainer.removeView(headerView);
                    confirmContainer.addView(headerView, 0);
                }

                confirmContainer.addView(bottomContainer);

                // The drawing view is disabled while the confirm overlay is shown; Redo re-enables
                // it through the drawing branch.
                drawingView.enabled = false;

                // Index 3 puts the overlay directly after the drawing view, which sits at index 2.
                addView(confirmContainer, 3);
            }

            state = value;
        }
    }

    /**
     * Shared by all four buttons and dispatched by tag. The activity calls compare the context's
     * exact class, so a subclass of either activity matches neither branch and the click does
     * nothing.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // All four buttons wired to this listener have tags set in createComponents.
            String tag = view.getTag().toString();
            Logger.log(DrawPasswordView.this.getClass(), "clickListener", "Click captured: " + tag, "DEBUG");

            if (tag.equals(headerButtonTag))
            {
                if (getContext().getClass() == AddPaswordActivity.class)
                {
                    ((AddPaswordActivity)getContext()).backToActionsList();
                }
                else if (getContext().getClass() == PasswordDrawActivity.class)
                {
                    ((PasswordDrawActivity)getContext()).backToActionsList();
                }
            }
            else if (tag.equals(recordButtonTag))
            {
                // Record and Redo both go to the drawing state; from confirm this removes the
                // overlay and clears the path.
                setCurrentState(drawingState);
            }
            else if (tag.equals(leftButtonTag))
            {
                setCurrentState(drawingState);
            }
            else if (tag.equals(rightButtonTag))
            {
                // A valid pattern goes to the activity's updatePattern; an invalid one closes the
                // activity, which is why finishDrawing labels this button Cancel.
                if (patternStatus.equals(patternValid))
                {
                    if (getContext().getClass() == AddPaswordActivity.class)
                    {
                        ((AddPaswordActivity)getContext()).updatePattern(savedPathX, savedPathY);
                    }

                    if (getContext().getClass() == PasswordDrawActivity.class)
                    {
                        ((PasswordDrawActivity)getContext()).updatePattern(savedPathX, savedPathY);
                    }
                }
                else if (patternStatus.equals(patternInvalid))
                {
                    if (getContext().getClass() == AddPaswordActivity.class)
                    {
                        ((AddPaswordActivity)getContext()).closeActivity();
                    }

                    if (getContext().getClass() == PasswordDrawActivity.class)
                    {
                        ((PasswordDrawActivity)getContext()).closeActivity();
                    }
                }
            }
        }
    };

    /**
     * Validates the path just drawn and always moves to the confirm state, with header and button
     * text saying whether the path will be saved. Calls made in the initial state are ignored.
     */
    public void finishDrawing()
    {
        Logger.log(getClass(), "finishDrawing", "Comparing pattern with the rest of them");
        if (!state.equals(initialState))
        {
            // The saved path refers to the drawing view's own touch lists.
            savedPathX = drawingView.touchPathX;
            savedPathY = drawingView.touchPathY;
            Boolean canContinue = true;
            ArrayList<PasswordVo> passwords = PasswordModel.passwordArray;
            PasswordVo iPassword = null;

            // A path needs at least 8 recorded x points; a path of 7 points is rejected as too
            // short, and iPassword stays null.
            if (savedPathX.size() < 8)
            {
                canContinue = false;
            }
            else
            {
                // Compares the path with each stored password using the settings' sensitivity
                // threshold and stops at the first match, which leaves iPassword pointing at that
                // password for the message.
                for (int i = 0; i < passwords.size(); i++)
                {
                    iPassword = passwords.get(i);

                    // When a password is selected, its entry, matched by id, is left out of the
                    // comparison.
                    if (SelectedModel.selectedPassword != null)
                    {
                        if (iPassword.id != SelectedModel.selectedPassword.id)
                        {
                            Boolean result = CheckPatternsCommand.checkPattern(getContext(), settings.sensitivityThreshold, iPassword.pathX, iPassword.pathY, savedPathX, savedPathY);
                            if (result)
                            {
                                canContinue = false;
                                break;
                            }
                        }
                    }
                    else
                    {
                        Boolean result = CheckPatternsCommand.checkPattern(getContext(), settings.sensitivityThreshold, iPassword.pathX, iPassword.pathY, savedPathX, savedPathY);
                        if (result)
                        {
                            canContinue = false;
                            break;
                        }
                    }
                }
            }

            if (canContinue)
            {
                patternStatus = patternValid;
                headerTextView.setText("Save password ?");
                rightButton.setText("Yes");
                setCurrentState(confirmState);
            }
            else
            {
                patternStatus = patternInvalid;

                // iPassword is only non-null here after a match, because a loop with no match
                // keeps canContinue true; a null value means the path was too short.
                if (iPassword != null)
                {
                    headerTextView.setText("Too similar with '" + iPassword.name + "'.");
                }
                else
                {
                    headerTextView.setText("Too short");
                }
                rightButton.setText("Cancel");
                setCurrentState(confirmState);
            }
        }
    }
}
