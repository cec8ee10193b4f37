/*
 * Edits one saved password that another screen has chosen. onCreate takes the password from
 * SelectedModel.selectedPassword and fills the name field. It then fills an action spinner from
 * PasswordModel.actionsArray, polling until PasswordModel.actionsFound turns true. Changes are
 * saved in onDestroy unless the password was deleted or the header button was used: the input is
 * checked, then written through PasswordDbService and into PasswordModel.passwordArray at
 * SelectedModel.selectedPasswordPosition, and the shared adapter is notified. The pattern button
 * opens PasswordDrawActivity, which reaches this instance through the static context and calls
 * updatePattern; updatePattern stores new paths at once.
 */
package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.adapters.ActionAdapterSmall;
import uk.valdenor.strider.commands.GetAppsDetailsCommand;
import uk.valdenor.strider.commands.GetMedianPathCommand;
import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.model.SelectedModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.strider.view.dialogs.MessageDialog;
import uk.valdenor.utils.Logger;

/**
 * This class presents the password item
 * 
 */
public class PasswordDetailsActivity extends Activity {
    /**
     * Static, so the value set in setActionsValues stays visible to other classes beyond the life
     * of this instance. setActionsValues clears it, then assigns it when an action name matches.
     */
    public static ActionVo selectedAction=null;
    /**
     * Set to the newest instance in onCreate and returned by getActivityContext;
     * PasswordDrawActivity casts it back to this class to deliver a drawn pattern.
     */
    protected static Context context;
    /**
     * The same object as SelectedModel.selectedPassword, not a copy, so field edits here are
     * visible through SelectedModel too.
     */
    protected PasswordVo password;
    
    protected PasswordDbService service;
    
    protected LinearLayout bottomContainer;
    protected TextView headerTextView;
    protected EditText nameInput;
    protected Spinner actionInput;
    protected Button passwordButton;
    protected Button deleteButton;
    protected Button saveButton;
    protected Button headerButton;
    protected ActionAdapterSmall actionsAdapter;
    
    /**
     * Defaults to true, so leaving by any route except the header button saves in onDestroy,
     * unless the screen was opened with no password.
     */
    protected Boolean shouldUpdate=true;
    /**
     * Set by the delete button so onDestroy does not write back a password that was just removed
     * from the database and the shared list.
     */
    protected Boolean passwordDeleted=false;
    
    /**
     * Override to set the content view and get the pattern details
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_details_layout);
        // Assigned first so that a PasswordDrawActivity started from this screen can find this
        // instance.
        PasswordDetailsActivity.context=this;
        
        this.service = new PasswordDbService(this);
        this.createInterface();
        // Must follow createInterface, because checkPasswordStatus writes into nameInput, which
        // createInterface looks up.
        this.checkPasswordStatus();
        // Runs after checkPasswordStatus because setActionsValues reads password.action.name. A
        // screen closed there for want of a password loads nothing.
        if(this.password!=null){
            this.getAppsDetails();
        }
    }
    /**
     * Create the interface elements 
     */
    protected void createInterface(){
        this.headerTextView=(TextView)this.findViewById(R.id.headerTextView);
        this.nameInput=(EditText)this.findViewById(R.id.nameInput);
        this.actionInput=(Spinner)this.findViewById(R.id.actionInput);
        this.passwordButton=(Button)this.findViewById(R.id.patternButton);
        this.deleteButton=(Button)this.findViewById(R.id.deleteButton);
        this.saveButton=(Button)this.findViewById(R.id.saveButton);
        this.headerButton=(Button)this.findViewById(R.id.headerButton);
        
        this.headerTextView.setText("Password details");
        this.headerButton.setText("Back");
        this.passwordButton.setOnClickListener(this.clickListener);
        this.deleteButton.setOnClickListener(this.clickListener);
        this.saveButton.setOnClickListener(this.clickListener);
        this.headerButton.setOnClickListener(this.clickListener);
        
        this.bottomContainer=(LinearLayout)this.findViewById(R.id.bottomContainer);
    }
    /**
     * Get the applications
     */
    protected void getAppsDetails(){
        // The action list is loaded at most while the shared flag is false; later screens reuse
        // PasswordModel.actionsArray. setActionsValues polls, so it works whether or not the
        // command has finished when it returns.
        if(!PasswordModel.actionsFound){
            GetAppsDetailsCommand.getAppsDetails(this.getApplicationContext());
        }
        this.setActionsValues();
    }
    /**
     * Set the apps list based on the model values
     */
    protected void setActionsValues(){
        if(PasswordModel.actionsFound){
            // Spinner and adapter changes are posted to the UI thread because this method is also
            // reached from Handler retries.
            this.runOnUiThread(new Runnable(){
                public void run(){
                   // The adapter gets its own copy of the list, so later changes to
                   // PasswordModel.actionsArray do not alter the spinner's items.
                   PasswordDetailsActivity.this.actionsAdapter=new ActionAdapterSmall(
                       PasswordDetailsActivity.this, 
                       new ArrayList<ActionVo>(PasswordModel.actionsArray)
                   );
                   PasswordDetailsActivity.this.actionInput.setAdapter(PasswordDetailsActivity.this.actionsAdapter);
                   PasswordDetailsActivity.selectedAction=null;
                   // The stored action is matched by name only, and the first match wins.
                   for(int i=0; i<PasswordModel.actionsArray.size(); i++){
                       ActionVo iAction=PasswordModel.actionsArray.get(i);
                       if(PasswordDetailsActivity.this.password.action.name.equals(iAction.name)){
                           PasswordDetailsActivity.selectedAction=iAction;
                           break;
                       }
                   }
                   if(PasswordDetailsActivity.selectedAction!=null){
                       // Positions in the model list and in the adapter's copy are the same,
                       // because the copy keeps the order.
                       PasswordDetailsActivity.this.actionInput.setSelection(
                           PasswordModel.actionsArray.indexOf(PasswordDetailsActivity.selectedAction), 
                           true
                       );
                   } else {
                       // If the stored action's name is not in the list, the spinner falls back to
                       // the first entry.
                       PasswordDetailsActivity.this.actionInput.setSelection(0);
                   }
                   Logger.log(
                       PasswordDetailsActivity.class, 
                       "setActionsValue", 
                       "Null check: "+PasswordDetailsActivity.selectedAction+"|"+PasswordModel.actionsArray.indexOf(PasswordDetailsActivity.selectedAction)
                   );
                   // The listener is attached only after the items and the initial selection are
                   // set.
                   PasswordDetailsActivity.this.actionInput.setOnItemSelectedListener(
                       PasswordDetailsActivity.this.actionSelectedHandler
                   );
                }
            });
        } else if(!this.isFinishing()) {
            // Retries every 10 ms until PasswordModel.actionsFound turns true, while the screen is
            // open.
            Handler handler=new Handler();
            Runnable runnable=new Runnable(){
                public void run(){
                    PasswordDetailsActivity.this.setActionsValues();
                }
            };
            // Each try that finds no actions posts one more try 10 ms later; isFinishing stops the
            // chain once the screen is closing.
            handler.postDelayed(runnable, 10);
        }
    }
    /**
     * Check the selected password after the class is created and load the details accordingly
     */
    protected void checkPasswordStatus(){
        // Reads whatever password the list screen last selected; null means there is nothing to
        // edit.
        this.password=SelectedModel.selectedPassword;
        if(this.password==null){
            this.finish();
            // Nothing is shown, so nothing is saved on leaving.
            this.shouldUpdate=false;
        } else {
            Logger.log(
                this.getClass(), 
                "checkPasswordStatus", 
                "Got new password :"+this.password.name+"|"+this.password.action.name+"|"+this.password.action.packageName
            );
            this.nameInput.setText(this.password.name);
        }
    }
    /**
     * When the activity is destroyed, verify the input and update the password
     */
    @Override
    public void onDestroy(){
        Logger.log(this.getClass(), "onDestroy", "Destroying CLASS");
        // Saves only when the password was not deleted and the screen was not left through the
        // header button.
        if(!this.passwordDeleted && this.shouldUpdate){
            String verifyResult=this.verifyInput();
            // verifyInput returns the text "NULL" for valid input, and otherwise the name of the
            // bad field.
            if(verifyResult.equals("NULL")){
                this.password.name=this.nameInput.getText().toString();
                // Before the action list has loaded the spinner has no item, and the action stays.
                if(this.actionInput.getSelectedItem()!=null){
                    this.password.action=((ActionVo)this.actionInput.getSelectedItem());
                }
                this.service.updatePassword(this.password);
                // Replaces the list entry at the selected position with this object, and the
                // adapter refresh redraws the list screen.
                PasswordModel.passwordArray.set(SelectedModel.selectedPasswordPosition, this.password);
                PasswordModel.passwordAdapter.notifyDataSetChanged();
            } else {
                // On failed checks nothing is saved and a MessageDialog is started instead; for
                // example, an empty name gives "Please set a valid name".
                Intent dialogIntent=new Intent(this, MessageDialog.class);
                Bundle extras=new Bundle();
                extras.putString("Title", "Notification");
                extras.putString("Message", "The password cannot be saved. Please set a valid "+verifyResult);
                dialogIntent.putExtras(extras);
                this.startActivity(dialogIntent);
            }
        }
        super.onDestroy();
    }
    /**
     * Method to verify the input data before updating
     * @return The result of the verification
     */
    protected String verifyInput(){
        // Checks run in this order: an empty name returns "name", otherwise an empty X or Y path
        // returns "pattern", otherwise "NULL"; so a blank name with no pattern reports only
        // "name".
        String result="NULL";
        String name=this.nameInput.getText().toString();
        // Empty lists are used when the password or either path is null, so those cases have size
        // 0 and report "pattern".
        ArrayList<Float> pathX=new ArrayList<Float>();
        ArrayList<Float> pathY=new ArrayList<Float>();
        if(this.password!=null && this.password.pathX!=null && this.password.pathY!=null){
            Logger.log(
                this.getClass(), 
                "verifyInput", 
                "password details : "+this.password.pathX.size()+"|"+this.password.pathY.size(), 
                "DEBUG"
            );
            pathX=this.password.pathX;
            pathY=this.password.pathY;
        }
        if(name.isEmpty()){
            result="name";
        } else if(
            pathX.size()==0 ||
            pathY.size()==0
        ){
            result="pattern";
        }
        return result;
    }
    /**
     * Handle the selection in the actions input
     */
    protected AdapterView.OnItemSelectedListener actionSelectedHandler=new AdapterView.OnItemSelectedListener(){
        // Renames only names that still equal the stored action's name: with name "Camera" and
        // stored action "Camera", choosing "Maps" sets the name to "Maps", while a custom name is
        // left alone.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
            ActionVo newAction=(ActionVo)PasswordDetailsActivity.this.actionInput.getSelectedItem();
            Logger.log(
                PasswordDetailsActivity.class, 
                "actionSelectedHandler", 
                "Action selected : "+PasswordDetailsActivity.this.nameInput.getText().toString()+"|"+PasswordDetailsActivity.this.password.action.name+"|"+newAction.name
            );
            // password.action stays the originally stored action until onDestroy, so the
            // comparison is always against that action, not the last one picked.
            if(PasswordDetailsActivity.this.nameInput.getText().toString().equals(PasswordDetailsActivity.this.password.action.name)){
                PasswordDetailsActivity.this.nameInput.setText(newAction.name);
            }
        }
        public void onNothingSelected(AdapterView<?> parent){
        }
    };
    /**
     * Update the pattern after adding the new drawing
     * @param pathXArray The array positions for X
     * @param pathYArray The array positions for Y
     */
    public void updatePattern(ArrayList<Float> pathXArray, ArrayList<Float> pathYArray){
        Logger.log(
            this.getClass(), 
            "updatePattern", 
            "Update-ing password paths: "+pathXArray.size()+"|"+pathYArray.size(), 
            "DEBUG"
        );
        // X and Y paths are reduced separately through GetMedianPathCommand and saved at once, so
        // a new pattern stays stored even if the screen is then left with Back.
        this.password.pathX=GetMedianPathCommand.calculate(pathXArray);
        this.password.pathY=GetMedianPathCommand.calculate(pathYArray);
        this.service.updatePassword(this.password);
        this.passwordButton.setText("Edit");
    }
    /**
     * Get the context for the activity
     * @return The activity's context for external use
     */
    public static Context getActivityContext(){
        // Returns the context of the most recently created instance, or null if none has been
        // created yet.
        return PasswordDetailsActivity.context;
    }
    /**
     * Handle the buttons click events
     */
    protected View.OnClickListener clickListener=new View.OnClickListener(){
        public void onClick(View v){
            Intent newIntent;
            switch(v.getId()){
                case R.id.patternButton:
                    newIntent=new Intent(PasswordDetailsActivity.this, PasswordDrawActivity.class);
                    PasswordDetailsActivity.this.startActivity(newIntent);
                break;
                case R.id.deleteButton:
                    // Deletes by id, then removes the shared list entry at the selected position;
                    // the adapter refresh lets the list screen's observer switch to its empty view
                    // when the count reaches 0.
                    PasswordDetailsActivity.this.service.deletePassword(PasswordDetailsActivity.this.password.id);
                    PasswordModel.passwordArray.remove(SelectedModel.selectedPasswordPosition);
                    PasswordModel.passwordAdapter.notifyDataSetChanged();
                    PasswordDetailsActivity.this.passwordDeleted=true;
                    Toast.makeText(PasswordDetailsActivity.this, "Password deleted.", Toast.LENGTH_SHORT).show();
                    PasswordDetailsActivity.this.finish();
                break;
                case R.id.saveButton:
                    // Only finishes the screen; the actual save happens in onDestroy because
                    // shouldUpdate is true.
                    PasswordDetailsActivity.this.shouldUpdate=true;
                    PasswordDetailsActivity.this.finish();
                break;
                case R.id.headerButton:
                    // Clearing shouldUpdate makes onDestroy skip saving, although a pattern drawn
                    // earlier has already been stored by updatePattern.
                    PasswordDetailsActivity.this.shouldUpdate=false;
                    PasswordDetailsActivity.this.finish();
                break;
            }
        }
    };
}
