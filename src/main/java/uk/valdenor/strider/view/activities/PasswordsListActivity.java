/*
 * Main list screen. Its views are built in code the first time onResume runs: a loading text, a
 * header with a settings button, a list, an add button and an empty-state view. On every resume it
 * reloads all passwords from PasswordDbService into PasswordModel.passwordArray and shows the
 * loading, filled or empty state by replacing the container's children. The filled state creates
 * PasswordModel.passwordAdapter, which other screens notify after edits, and a DataSetObserver
 * switches to the empty view when the count drops to 0. Buttons are told apart by string tags and
 * open AddPaswordActivity or SettingsActivity.
 */
package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import uk.valdenor.strider.R;
import uk.valdenor.strider.adapters.PasswordAdapter;
import uk.valdenor.strider.database.PasswordDbService;
import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.view.components.EmptyPasswordsView;
import uk.valdenor.strider.view.controls.FontButton;
import uk.valdenor.strider.view.controls.FontTextView;
import uk.valdenor.utils.Logger;

/**
 * This class presents the passwords list
 * And gives access to other options and screens
 * 
 */
public class PasswordsListActivity extends Activity {
    /**
     * These tags are set on the buttons and compared in clickListener against String.valueOf of
     * the clicked view's tag.
     */
    protected final String emptyPassButtonTag="EMPTY_PASSWORDS_BUTTON";
    protected final String settingsButtonTag="SETTINGS_BUTTON";
    protected final String addPasswordButtonTag="ADD_PASSWORD_BUTTON";
    /**
     * State names passed to setCurrentState to choose which views the container holds.
     */
    protected final String loadingState="LOADING_STATE";
    protected final String filledState="FILLED_STATE"; 
    protected final String emptyState="EMPTY_STATE";
    
    protected LinearLayout container;
    
    protected FrameLayout headerView;
    protected FontTextView loadingTextView;
    protected FontTextView headerTextView;
    protected FontButton addPasswordButton;
    protected FontButton settingsButton;
    protected ListView patternsList;
    protected EmptyPasswordsView emptyPasswordsView;
    protected ImageView separatorImageView;
    
    protected PasswordDbService service;
    protected String state="";
    /**
     * Guards the one-time view construction, so that later onResume calls only reload the
     * passwords.
     */
    protected Boolean interfaceCreated=false;
    
    /**
     * Set the service and content view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_list_layout);
        this.service = new PasswordDbService(this);
    }
    /**
     * Create the interface and get the passwords list
     */
    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, so the list is reloaded after returning from the add, details or
        // settings screens.
        this.createInterface();
    }
    /**
     * Get the passwords from the database and set the current state
     */
    public void getPasswords() {
        // The loading view is added and then replaced within this same call, because
        // selectAllPasswords returns the list directly.
        this.setCurrentState(this.loadingState);
        // Assigns a new list object to the shared field, so the filled state builds a new adapter
        // around it.
        PasswordModel.passwordArray=this.service.selectAllPasswords();
        Logger.log(
            this.getClass(), 
            "getPasswords",
            "Getting passwords: "+PasswordModel.passwordArray.size(),
            "DEBUG"
        );
        // Zero rows choose the empty view; one or more choose the list view.
        if(PasswordModel.passwordArray.isEmpty()) {
            this.setCurrentState(this.emptyState);
        }
        else {
            this.setCurrentState(this.filledState);
        }
    }
    /**
     * Create all the possible screen states, or only reload the passwords if already created
     */
    protected void createInterface(){
        Logger.log(this.getClass(), "createInterface", "Creating interface : "+this.interfaceCreated);
        if(!this.interfaceCreated){
            this.container=(LinearLayout)this.findViewById(R.id.mainContainer);
            
            LinearLayout.LayoutParams loadingTextViewLP=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
            // Zero height with weight 1 sizes the view by weight, so it takes the space left over
            // when the container stacks its children vertically.
            loadingTextViewLP.height=0;
            loadingTextViewLP.weight=1f;
            this.loadingTextView=new FontTextView(this);
            this.loadingTextView.setText("Loading passwords...");
            this.loadingTextView.setTextSize(14f);
            this.loadingTextView.setLayoutParams(loadingTextViewLP);
            this.loadingTextView.setGravity(Gravity.CENTER_VERTICAL);
            
            LinearLayout.LayoutParams headerLP=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                64
            );
            LinearLayout.LayoutParams separatorImageLP=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout.LayoutParams listLP=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
            LinearLayout.LayoutParams addButtonLP=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                60
            );
            // Converts dp to pixels and rounds to the nearest whole pixel: at density 2.0 the
            // header is 64*2+0.5=128.5, truncated to 128 px, and at density 1.5 the button is
            // 48*1.5+0.5=72.5, truncated to 72 px. These values replace the 64 and 60 passed to
            // the constructors.
            float sc=this.getResources().getDisplayMetrics().density;
            headerLP.height=(int) (64 * sc + 0.5f);
            listLP.height=0;
            listLP.weight=1f;
            addButtonLP.height=(int) (48 * sc + 0.5f);
            
            // Inflated without a parent, so its layout params are set by hand on the next line.
            this.headerView = (FrameLayout)getLayoutInflater().inflate(R.layout.header_view_layout, null);
            this.headerView.setLayoutParams(headerLP);
            this.headerTextView=(FontTextView)this.headerView.findViewById(R.id.headerTextView);
            this.headerTextView.setText("Passwords");
            this.settingsButton=(FontButton)this.headerView.findViewById(R.id.headerButton);
            this.settingsButton.setTag(this.settingsButtonTag);
            this.settingsButton.setText("Settings");
            this.settingsButton.setOnClickListener(this.clickListener);
            
            this.separatorImageView=new ImageView(this);
            this.separatorImageView.setImageResource(R.drawable.line_horizontal);
            this.separatorImageView.setLayoutParams(separatorImageLP);
            
            this.patternsList=new ListView(this);
            this.patternsList.setLayoutParams(listLP);
            this.patternsList.setItemsCanFocus(true);
            this.patternsList.setPadding(0, 2, 0, 0);
            
            this.addPasswordButton=new FontButton(this);
            this.addPasswordButton.setTag(this.addPasswordButtonTag);
            this.addPasswordButton.setText("New password");
            this.addPasswordButton.setTextSize(15f);
            this.addPasswordButton.setTextColor(this.getResources().getColorStateList(R.color.blue_button_text_selector));
            this.addPasswordButton.setLayoutParams(addButtonLP);
            this.addPasswordButton.setOnClickListener(this.clickListener);
            this.addPasswordButton.setBackgroundResource(R.drawable.blue_button_selector);
            
            RelativeLayout.LayoutParams emptyViewParams=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.FILL_PARENT
            );
            // The empty view's button gets its tag and the shared listener here, so clickListener
            // can route it to the add screen.
            this.emptyPasswordsView=new EmptyPasswordsView(this);
            this.emptyPasswordsView.setLayoutParams(emptyViewParams);
            Logger.log(PasswordsListActivity.class, "finishEmptyPassViewInflate", "Null Check: "+emptyPasswordsView);
            this.emptyPasswordsView.emptyPassButton.setTag(this.emptyPassButtonTag);
            this.emptyPasswordsView.emptyPassButton.setOnClickListener(this.clickListener);
            Logger.log(PasswordsListActivity.class, "createInterface", "Interface created :"+this.emptyPasswordsView);
            // Set before getPasswords, so later resumes take the reload-only branch.
            this.interfaceCreated=true;
            this.getPasswords();
        } else {
            this.getPasswords();
        }
    }
    /**
     * Finish any actions need on the empty passwords view
     */
    public void finishEmptyPassViewInflate(){
        Logger.log(PasswordsListActivity.class, "finishEmptyPassViewInflate", "Null Check: "+this.emptyPasswordsView);
        this.emptyPasswordsView.emptyPassButton.setTag(this.emptyPassButtonTag);
        this.emptyPasswordsView.emptyPassButton.setOnClickListener(this.clickListener);
    }
    /**
     * Set a specific state
     * @param value The state to show
     */
    protected void setCurrentState(String value){
        Logger.log(this.getClass(), "setCurrentState", "New state : "+value+"|"+this.interfaceCreated);
        // For the three state names used here, a call clears the container and adds that state's
        // views; any other value leaves the container empty.
        if(!this.state.equals(value)){
            this.container.removeAllViews();
            if(value.equals(this.loadingState)){
                this.container.addView(this.loadingTextView);
            } else if(value.equals(this.filledState)){
                // A new adapter is built each time the filled state is shown. It is stored in
                // PasswordModel so PasswordDetailsActivity can notify it, and it is registered
                // with dataObserver.
                PasswordModel.passwordAdapter=new PasswordAdapter(this, PasswordModel.passwordArray);
                PasswordModel.passwordAdapter.registerDataSetObserver(this.dataObserver);
                this.patternsList.setAdapter(PasswordModel.passwordAdapter);
                this.container.addView(this.headerView);
                this.container.addView(this.patternsList);
                this.container.addView(this.addPasswordButton);
            } else if(value.equals(this.emptyState)){
                this.container.addView(this.emptyPasswordsView);
            }
        }
    }
    /**
     * Handle the events for menu and back buttons
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent newIntent;
        boolean result=false;
        // Back and Home both finish this screen and report the key as handled; Menu opens settings
        // but returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)){
            this.finish();
            result=true;
        } else if(keyCode==KeyEvent.KEYCODE_MENU) {
            newIntent=new Intent(PasswordsListActivity.this, SettingsActivity.class);
            PasswordsListActivity.this.startActivity(newIntent);
        }
        return result;
    }
    /**
     * Check if the elements inside the list should be replaced
     */
    protected DataSetObserver dataObserver=new DataSetObserver(){
        @Override
        public void onChanged(){
            Logger.log(PasswordsListActivity.class, "onChanged", "We have a change in the password list, please revise");
            // Only a drop to zero items changes the screen state; other changes are left to the
            // adapter's own list refresh.
            if(PasswordModel.passwordAdapter.getCount()==0){
                PasswordsListActivity.this.setCurrentState(PasswordsListActivity.this.emptyState);
            }
            super.onChanged();
        }
    };
    /**
     * Handle the buttons click event
     */
    protected View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            Intent newIntent;
            // String.valueOf turns a missing tag into the text "null", which matches no branch, so
            // such a click does nothing.
            String tag=String.valueOf(v.getTag());
            Logger.log(PasswordsListActivity.this.getClass(), "clickListener", "Button clicked : "+v.getTag(), "DEBUG");
            // The empty-state button and the add button both open the same add screen.
            if(tag.equals(PasswordsListActivity.this.emptyPassButtonTag)) {
                newIntent=new Intent(PasswordsListActivity.this, AddPaswordActivity.class);
                PasswordsListActivity.this.startActivity(newIntent);
            } else if(tag.equals(PasswordsListActivity.this.addPasswordButtonTag)){
                newIntent=new Intent(PasswordsListActivity.this, AddPaswordActivity.class);
                PasswordsListActivity.this.startActivity(newIntent);
            } else if(tag.equals(PasswordsListActivity.this.settingsButtonTag)){
                newIntent=new Intent(PasswordsListActivity.this, SettingsActivity.class);
                PasswordsListActivity.this.startActivity(newIntent);
            }
        }
    };
}
