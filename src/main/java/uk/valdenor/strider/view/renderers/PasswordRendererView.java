/*
 * Renders one saved password as a list row whose foreground can be dragged sideways over a
 * background that holds cancel and confirm buttons. The `password` field and the inflated children
 * must both be in place before `initialize` runs: it looks up the children, tags them, wires the
 * listeners and picks an icon from the password's action. The touch listener moves the foreground
 * with the finger and, on release or cancel, hands off to `checkAdapterPosition`, which either
 * snaps the row back or slides it off. Clicks are routed by view tag: the foreground opens the
 * details screen, cancel restores the normal layout, and confirm deletes the password.
 */
package uk.valdenor.strider.view.renderers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.valdenor.strider.R;
import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.model.SelectedModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.view.activities.PasswordDetailsActivity;
import uk.valdenor.utils.Logger;

public class PasswordRendererView extends RelativeLayout {

  protected ImageView appIconView;
  protected TextView nameTextView;
  protected LinearLayout foregroundContainer;
  protected LinearLayout backgroundContainer;
  protected RelativeLayout mainContainer;
  protected Button cancelButton;
  protected Button confirmButton;
  protected PasswordDbService service;

  /**
   * `clickListener` tells views apart only by these tag strings, so each value must stay distinct.
   */
  protected final String normalState = "NORMAL_STATE";
  protected final String confirmationState = "CONFIRMATION_STATE";
  protected final String cancelTag = "CANCEL_TAG";
  protected final String confirmTag = "CONFIRM_TAG";
  protected final String containerTag = "CONTAINER_TAG";
  protected final String foregroundTag = "FOREGROUND_TAG";
  protected final String backgroundTag = "BACKGROUND_TAG";

  /**
   * `initialize` reads `password.action` and `password.name`, so set this first; `position` is the
   * index removed from `PasswordModel.passwordArray` on delete.
   */
  public PasswordVo password = new PasswordVo();
  public int position = 0;

  protected String state = normalState;
  /**
   * These hold the raw screen coordinates from `ACTION_DOWN`, and every later drag offset is
   * measured from them.
   */
  protected int initialX=0, initialY=0;

  public PasswordRendererView(Context context) {
    super(context);
  }
  public PasswordRendererView(Context context, AttributeSet attrs) {
    super(context,attrs);
  }
  public PasswordRendererView(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
    // Only this constructor calls `onFinishInflate` itself, and it does so before any children
    // have been added.
    onFinishInflate();
  }

  /**
   * If this runs before the children are inflated, `findViewById` returns null and the `setTag`
   * calls below throw.
   */
  public void initialize(){
    service = new PasswordDbService(getContext());
    mainContainer = (RelativeLayout) findViewById(R.id.patternRenderer);
    foregroundContainer = (LinearLayout) findViewById(R.id.foregroundContainer);
    backgroundContainer = (LinearLayout) findViewById(R.id.backgroundContainer);
    appIconView = (ImageView) findViewById(R.id.appIconView);
    nameTextView = (TextView) findViewById(R.id.patternText);
    cancelButton = (Button) findViewById(R.id.cancelButton);
    confirmButton = (Button) findViewById(R.id.confirmButton);

    mainContainer.setTag(containerTag);
    foregroundContainer.setTag(foregroundTag);
    backgroundContainer.setTag(backgroundTag);
    cancelButton.setTag(cancelTag);
    confirmButton.setTag(confirmTag);

    foregroundContainer.setOnTouchListener(touchListener);
    cancelButton.setOnClickListener(clickListener);
    confirmButton.setOnClickListener(clickListener);
    foregroundContainer.setOnClickListener(clickListener);
    
    // Home and unlock actions use bundled drawables, and any other action uses the icon of its
    // installed package. If that package lookup fails, the failure is logged and the image view
    // keeps its layout icon.
    PackageManager manager = getContext().getPackageManager();
    Drawable iconSource = null;
    
    if(password.action.name.equals(ActionVo.home)){
    
      iconSource = getResources().getDrawable(R.drawable.home_icon);
    } else if(password.action.name.equals(ActionVo.unlock)){
    
      iconSource = getResources().getDrawable(R.drawable.unlock_icon);
    } else {
      try {
        iconSource = manager.getApplicationIcon(password.action.packageName);
      } catch (PackageManager.NameNotFoundException e) {
        Logger.log(getClass(), "initialize", "Could not find source icon for : " + password.action.name + "|" + password.action.packageName);
      }
    }

    if(iconSource != null){
      appIconView.setImageDrawable(iconSource);
    }
    nameTextView.setText(password.name);



    // This hides the background buttons and shows the foreground, so each row starts undragged.
    setState(normalState);
  }

  protected OnTouchListener touchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      final int currentX = (int) event.getRawX();
      final int currentY = (int) event.getRawY();

      // Masking removes the pointer index bits, so multi-touch events still match the plain action
      // constants.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          initialX = currentX;
          initialY = currentY;

          // Press highlight, cleared again on `ACTION_UP` or `ACTION_CANCEL`.
          foregroundContainer.setBackgroundColor(0xffeeeeee);
          break;

        case MotionEvent.ACTION_POINTER_DOWN:
          break;

        case MotionEvent.ACTION_UP:
          // Only zero horizontal travel counts as a tap, and vertical movement is ignored; down at
          // x=100 and up at x=100 clicks, up at x=101 does not. The listener returns true, so this
          // call is the only route to the foreground's `onClick`.
          if(initialX-currentX == 0){
            v.performClick();
          }
          foregroundContainer.setBackgroundColor(getResources().getColor(R.color.background));
          checkAdapterPosition();
          break;

        case MotionEvent.ACTION_POINTER_UP:
          break;

        case MotionEvent.ACTION_MOVE:
          // Keep the parent from intercepting once the drag is clearly horizontal
          if(currentX-initialX > 20 || initialX-currentX > 20){
            v.getParent().requestDisallowInterceptTouchEvent(true);
          }
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Down at raw x=300 then a move to x=250 sets X to -50. On platforms before Honeycomb
            // the row does not move at all.
            v.setX(currentX-initialX);
          }
          break;
        // Treated like `ACTION_UP`, except that no click is fired.
        case MotionEvent.ACTION_CANCEL:
          foregroundContainer.setBackgroundColor(getResources().getColor(R.color.background));
          checkAdapterPosition();
          break;
      }
      return true;
    }
  };

  protected OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // `String.valueOf` turns a missing tag into "null", so an untagged view matches no branch
      // instead of throwing.
      String tag = String.valueOf(v.getTag());

      Logger.log(PasswordRendererView.this.getClass(), "clickListener", "Click listened : " + v.getTag());

      if(tag.equals(foregroundTag)){
        // The selection reaches the details screen through static `SelectedModel` fields, not
        // through intent extras.
        SelectedModel.selectedPassword = password;
        SelectedModel.selectedPasswordPosition = position;
        Intent detailsIntent = new Intent(PasswordRendererView.this.getContext(), PasswordDetailsActivity.class);
        PasswordRendererView.this.getContext().startActivity(detailsIntent);
      } else if(tag.equals(cancelTag)){
        setState(normalState);
      } else if(tag.equals(confirmTag)){
        // The database row is removed by id, while the in-memory list is trimmed by `position`. If
        // `position` does not match this password's index, a different row disappears from the
        // list.
        service.deletePassword(password.id);
        PasswordModel.passwordArray.remove(position);
        PasswordModel.passwordAdapter.notifyDataSetChanged();
      }
    }
  };

  protected void setState(String value){
    if(value.equals(normalState)){
      backgroundContainer.setVisibility(View.INVISIBLE);
      foregroundContainer.setVisibility(View.VISIBLE);

      // Animates the `translationX` property back to 0 over 200 ms, but only when the foreground
      // was actually moved.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && foregroundContainer.getX() != 0){
        ObjectAnimator animator = ObjectAnimator.ofFloat(foregroundContainer, "translationX",  0);
        animator.setDuration(200);

        animator.start();
      }
    } else if(value.equals(confirmationState)){
      foregroundContainer.setVisibility(View.INVISIBLE);
      backgroundContainer.setVisibility(View.VISIBLE);
    }

    state = value;
  }

  /**
   * Decides where a released row settles using half its width as the threshold. With width 400 and
   * X=-250, -250+200=-50<0, so the row slides to -400 in 100 ms and the background shows. At X=150
   * it returns to 0 in 200 ms, and at X=201 it slides right to 400.
   */
  protected void checkAdapterPosition(){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

      ObjectAnimator animator = ObjectAnimator.ofFloat(foregroundContainer, "translationX",  0);
      animator.setDuration(200);

      // Check if the row was slid past half its width
      if(foregroundContainer.getX()+(foregroundContainer.getWidth()*1/2) < 0){ // Slide LEFT
        Logger.log(getClass(), "checkAdapterPosition", "Slide LEFT, should DELETE:");
        backgroundContainer.setVisibility(View.VISIBLE);
        // With a single target value, the animator starts from the current translation.
        animator.setFloatValues(-foregroundContainer.getWidth());
        animator.setDuration(100);

      } else if(foregroundContainer.getX() > foregroundContainer.getWidth()*1/2){ // Slide RIGHT
        Logger.log(getClass(), "checkAdapterPosition", "Slide RIGHT, should DELETE:");
        backgroundContainer.setVisibility(View.VISIBLE);
        animator.setFloatValues(foregroundContainer.getWidth());
        animator.setDuration(100);

      } else {
        Logger.log(getClass(), "checkAdapterPosition", "Don't Slide, RETURN to initial position");
        animator.setFloatValues(0);
      }

      animator.start();
    }
  }
}
