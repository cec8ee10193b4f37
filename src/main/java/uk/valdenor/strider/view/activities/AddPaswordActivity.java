/*
 * Drives a two-step flow for adding a password. The user first picks an action in
 * SelectActionView, then draws in DrawPasswordView. The state string decides which of the two
 * views sits in the container. onActionSelected copies the chosen action into passwordVo and
 * switches to drawing. updatePattern reduces the drawn coordinate lists with GetMedianPathCommand,
 * saves the result through PasswordDbService, shows a toast and finishes.
 */
package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.GetMedianPathCommand;
import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.SelectedModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.view.components.DrawPasswordView;
import uk.valdenor.strider.view.components.SelectActionView;
import uk.valdenor.utils.Logger;

public class AddPaswordActivity extends Activity{

    protected PasswordDbService passwordService;

    protected PasswordVo passwordVo;

    protected DrawPasswordView drawPasswordView;
    protected RelativeLayout.LayoutParams drawPasswordViewParams;

    protected SelectActionView selectActionView;
    protected RelativeLayout.LayoutParams selectActionViewParams;

    protected RelativeLayout container;

    /**
     * state starts at noState, so the first setCurrentState(actionsState) differs from it and
     * actually adds a view.
     */
    protected final String noState = "NO_STATE";
    protected final String actionsState = "ACTIONS_STATE";
    protected final String drawingState = "DRAWING_STATE";
    protected String state = noState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_password_layout);
        passwordVo = new PasswordVo();
        SelectedModel.selectedPassword = null;
        passwordService = new PasswordDbService(this);
        createInterface();
    }

    public void createInterface(){

        // Both views fill the container, and only one of them is attached at a time.
        selectActionViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        drawPasswordViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        selectActionView = new SelectActionView(this);
        drawPasswordView = new DrawPasswordView(this);

        selectActionView.setLayoutParams(selectActionViewParams);
        drawPasswordView.setLayoutParams(drawPasswordViewParams);

        container = (RelativeLayout) findViewById(R.id.viewContainer);
        // Must follow the findViewById call above, because setCurrentState calls removeAllViews on
        // container.
        setCurrentState(actionsState);
    }

    protected void setCurrentState(String state){
        // Asking for the current state again does nothing, so backToActionsList while the list is
        // already shown does not rebuild the views. A state string other than the two known ones
        // leaves the container empty.
        if(!this.state.equals(state)){
            this.state = state;
            container.removeAllViews();
            if(state.equals(actionsState)){
                container.addView(selectActionView);
            }else if (state.equals(drawingState)){
                container.addView(drawPasswordView);
            }
        }
    }

    /**
     * The password takes its name from the chosen action, so the action must be selected before
     * drawing starts.
     */
    public void onActionSelected(ActionVo vo){
        passwordVo.name = vo.name;
        passwordVo.action = vo;
        setCurrentState(drawingState);
    }

    public void finishDrawing(){
        drawPasswordView.finishDrawing();
    }

    public void backToActionsList(){
        setCurrentState(actionsState);
    }

    public void closeActivity(){
        finish();
    }

    /**
     * x and y arrive as separate coordinate lists, possibly of different sizes as the log shows.
     * Each list is reduced on its own by GetMedianPathCommand.calculate into pathX and pathY. The
     * password is saved together with the name and action set earlier by onActionSelected.
     */
    public void updatePattern(ArrayList<Float> x, ArrayList<Float> y){
        Logger.log(getClass(), "updatePattern", "Update-ing password paths: " + x.size() + "|" + y.size(), "DEBUG");
        passwordVo.pathX = GetMedianPathCommand.calculate(x);
        passwordVo.pathY = GetMedianPathCommand.calculate(y);
        passwordService.addPassword(passwordVo);

        Toast.makeText(this, "Password added", Toast.LENGTH_SHORT).show();
        // Saving ends the flow, so no state switch is needed after it.
        finish();
    }
}
