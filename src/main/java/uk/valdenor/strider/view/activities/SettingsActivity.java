/*
 * Builds a settings screen that loads a SettingsVo through ReadSettingsCommand, mirrors it into
 * toggles, spinners and buttons, and writes each user change back with
 * SettingsDbService.updateSettings. The settings object is shared mutable state that every
 * listener edits in place, and onDestroy saves it once more. Changing the effect or the wallpaper
 * rebuilds the lockscreen bitmap through CreateBitmapCommand. The enable toggle starts or stops
 * LockScreenService and switches the keyguard. Choosing a widget is a chain of activity results:
 * the picker returns under CONFIGURE_WIDGET, its configuration screen is then started under
 * CREATE_WIDGET, and onActivityResult handles both.
 */
package uk.valdenor.strider.view.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.CreateBitmapCommand;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.commands.SaveBackgroundFileCommand;
import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.model.KeyguardModel;
import uk.valdenor.strider.model.WidgetsModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.services.LockScreenService;
import uk.valdenor.strider.view.dialogs.AboutDialog;
import uk.valdenor.strider.view.dialogs.ThankYouDialog;
import uk.valdenor.utils.Logger;

public class SettingsActivity extends Activity {

    /**
     * Request codes tell onActivityResult which started activity has returned; each must differ
     * from the others, or one branch would take another's result.
     */
    protected final int GALLERY_INTENT_CALLED = 2298657;
    /**
     * Used only from KitKat on, so onActivityResult can take a persistable read grant for
     * documents picked that way alone.
     */
    protected final int GALLERY_KITKAT_INTENT_CALLED = 6719330;
    /**
     * Tags every widget configuration screen, whether it was opened by configureWidget or by the
     * configure button.
     */
    protected final int CREATE_WIDGET = 2229009;
    /**
     * Tags the widget picker started by selectWidget, not a configuration screen; its result leads
     * on to one.
     */
    protected final int CONFIGURE_WIDGET = 2229266;

    //Main Vos.
    protected SettingsVo settings;

    //Main Services.
    protected SettingsDbService service;

    //Main Interface.
    protected ToggleButton enabledInput;
    protected ToggleButton widgetModeInput;
    protected Spinner effectInput;
    /**
     * Kept as a field because the effect listener reads the chosen value from the adapter by
     * position; updateInterface replaces it on each call.
     */
    protected ArrayAdapter<String> effectsAdapter;
    protected Spinner sensitivityInput;
    protected ArrayAdapter<String> sensitivityAdapter;
    protected Button systemWallButton;
    protected Button wallpaperButton;
    protected Button widgetButton;
    protected Spinner widgetSizeInput;
    /**
     * Replaced in each updateWidgetInterface call, and the size listener reads its item by
     * position from whichever adapter is current.
     */
    protected ArrayAdapter<String> widgetSizeAdapter;
    protected ImageView widgetIcon;
    protected Button configureWidgetButton;

    protected Button aboutButton;
    protected Button purchaseButton;

    //Header
    protected TextView headerTextView;
    protected Button headerButton;

    // Intent used to pick a wallpaper image.
    Intent wallpaperIntent = null;

    //Main handling methods.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        // Created before the interface is built because every listener and onDestroy save through
        // it.
        service = new SettingsDbService(this);

        // Must run before getSettings, which writes into the views found here; in the other order
        // those fields would still be null and throw.
        createInterface();
        getSettings();
    }

    //Interface methods.
    protected void createInterface(){

        // Each id must exist in settings_layout, or the lookup returns null and the first call on
        // that view throws.
        enabledInput = (ToggleButton) findViewById(R.id.enabledLockscreenInput);
        widgetModeInput = (ToggleButton) findViewById(R.id.widgetModeInput);

        effectInput = (Spinner) findViewById(R.id.effectInput);
        sensitivityInput = (Spinner) findViewById(R.id.sensitivityInput);
        widgetSizeInput = (Spinner) findViewById(R.id.widgetSizeInput);

        widgetIcon = (ImageView) findViewById(R.id.widgetIconView);
        widgetButton = (Button) findViewById(R.id.widgetButton);
        configureWidgetButton = (Button) findViewById(R.id.configureWidgetButton);

        enabledInput.setTextOn("Yes");
        enabledInput.setTextOff("No");
        enabledInput.setOnClickListener(clickListener);

        // The sensitivity listener is attached at once, but the effect listener is attached only
        // after its saved value is restored in updateInterface.
        sensitivityInput.setOnItemSelectedListener(onSensitivitySelectedListener);

        systemWallButton = (Button) findViewById(R.id.currentWallpaperButton);
        wallpaperButton = (Button) findViewById(R.id.wallpaperButton);

        aboutButton = (Button) findViewById(R.id.aboutButton);
        purchaseButton = (Button) findViewById(R.id.purchaseButton);

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerButton = (Button) findViewById(R.id.headerButton);

        // Any version value other than FREE or PAID leaves the button label from the layout
        // unchanged.
        if(AppModel.version.equals(AppModel.FREE)){
            purchaseButton.setText("Purchase Full version");
        } else if (AppModel.version.equals(AppModel.PAID)){
            purchaseButton.setText("Thank you");
        }

        headerTextView.setText("Settings");

        systemWallButton.setOnClickListener(clickListener);
        wallpaperButton.setOnClickListener(clickListener);
        widgetButton.setOnClickListener(clickListener);
        configureWidgetButton.setOnClickListener(clickListener);
        aboutButton.setOnClickListener(clickListener);
        purchaseButton.setOnClickListener(clickListener);

        headerButton.setText("Back");
        headerButton.setOnClickListener(clickListener);

    }

    /**
     * Shows the name, icon, mode and size of the given widget; called at load and again after a
     * new widget replaces the stored one.
     */
    protected void updateWidgetInterface(WidgetVo widgetVo){

        PackageManager manager = getPackageManager();
        Drawable iconSource = null;

        widgetButton.setText(widgetVo.name);

        // The default widget uses the bundled clock drawable; any other uses the icon of the app
        // whose package provides the widget.
        if(widgetVo.name.equals(WidgetVo.defaultWidget)){
            iconSource = this.getResources().getDrawable(R.drawable.clock_icon);
        } else {
            try {
                iconSource =  manager.getApplicationIcon(widgetVo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.log(SettingsActivity.class, "updateWidgetInterface",
                        "Could not find source icon for : " + widgetVo.name + "|" + widgetVo.packageName, "ERROR");
            }
        }

        // When the icon lookup failed, the image view keeps whatever it showed before.
        if(iconSource != null){
            widgetIcon.setImageDrawable(iconSource);
        }

        widgetModeInput.setTextOn("Interactive");
        widgetModeInput.setTextOff("Passive");
        // Any stored mode other than exactly "Interactive" is shown as Passive.
        if(widgetVo.mode.equals("Interactive")){
            widgetModeInput.setChecked(true);
        } else {
            widgetModeInput.setChecked(false);
        }
        widgetModeInput.setOnClickListener(clickListener);

        widgetSizeAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_renderer_layout, WidgetVo.sizesList);
        widgetSizeInput.setAdapter(widgetSizeAdapter);
        widgetSizeInput.setOnItemSelectedListener(onWidgetSizeSelectedListener);

        // If the stored size is not in the list, getIndex falls back to the first entry.
        widgetSizeInput.setSelection(getIndex(widgetSizeInput, widgetVo.size));

    }

    protected void getSettings(){
        settings = ReadSettingsCommand.readSettings(this);
        // Widget views are filled before the rest, both from the same settings object read just
        // above.
        updateWidgetInterface(settings.widget);
        updateInterface();
    }

    protected void updateInterface(){

        // Enabled is kept as a string; a value that is neither "true" nor "false" leaves the
        // toggle as it was.
        if(settings.enabled.equals("true")){
            enabledInput.setChecked(true);
        } else if(settings.enabled.equals("false")){
            enabledInput.setChecked(false);
        }

        effectsAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_renderer_layout, SettingsVo.getEffectsList());
        sensitivityAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_renderer_layout, SettingsVo.sensitivityList);

        effectInput.setAdapter(effectsAdapter);
        sensitivityInput.setAdapter(sensitivityAdapter);

        // The listener is removed while the saved effect is restored, so setting the selection
        // does not trigger a save and a bitmap rebuild; it is then put back for user choices.
        effectInput.setOnItemSelectedListener(null);
        effectInput.setSelection(getIndex(effectInput, settings.effect));
        effectInput.setOnItemSelectedListener(onEffectSelectedListener);
        sensitivityInput.setSelection(getIndex(sensitivityInput, settings.sensitivity));

    }

    /**
     * Scans every item and compares it with the string by equals; returns the last match, or 0
     * when nothing matches or the spinner is empty. Example: items Low, Medium, High with "High"
     * gives 2, and "Other" gives 0.
     */
    protected int getIndex(Spinner spinner, String myString){
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    //Handling methods.
    protected AdapterView.OnItemSelectedListener onEffectSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Logger.log(SettingsActivity.class, "onItemSelected", "Effect has been selected");

           // Reselecting the effect already stored does nothing; only a real change is saved and
           // the bitmap rebuilt.
           if(!settings.effect.equals(effectsAdapter.getItem(position))){

               settings.effect = effectsAdapter.getItem(position);
               service.updateSettings(settings);

               // The wallpaper value is "DEFAULT", "SYSTEM" or a picked image's URI string, and it
               // decides which bitmap builder runs.
               if(settings.wallpaper.equals("DEFAULT")){
                  CreateBitmapCommand.createDefaultBitmap(SettingsActivity.this, settings);
               } else if(settings.wallpaper.equals("SYSTEM")){
                  CreateBitmapCommand.createSystemBitmap(SettingsActivity.this, settings);
               } else {
                  CreateBitmapCommand.createBitmap(SettingsActivity.this, settings.getWallpaperAsUri(), settings);
               }

           }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    protected AdapterView.OnItemSelectedListener onSensitivitySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Saves on every selection with no check for change, including any callback that
            // restores the stored value.
            settings.sensitivity = sensitivityAdapter.getItem(position);
            service.updateSettings(settings);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    protected AdapterView.OnItemSelectedListener onWidgetSizeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The size lives in the nested widget object and is saved as part of the whole
            // settings record.
            settings.widget.size = widgetSizeAdapter.getItem(position);
            service.updateSettings(settings);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * One listener serves every button and toggle; it dispatches on the clicked view's id, and ids
     * not listed are ignored.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.headerButton:
                    finish();
                    break;

                case R.id.enabledLockscreenInput:

                    Logger.log(SettingsActivity.class, "clickListener", "Lockscreen enabled " + enabledInput.isChecked());

                    // Enabling starts LockScreenService with checkSettings set to "false" and
                    // disables the keyguard; disabling re-enables the keyguard and then stops the
                    // service. Either way the new value is saved below.
                    if(enabledInput.isChecked()){
                        settings.enabled = "true";

                        Intent serviceIntent = new Intent(SettingsActivity.this, LockScreenService.class);
                        serviceIntent.putExtra("checkSettings","false");
                        startService(serviceIntent);
                        KeyguardModel.disableKeyGuard(SettingsActivity.this);
                    } else if (!enabledInput.isChecked()) {
                        settings.enabled = "false";

                        KeyguardModel.enableKeyguard(SettingsActivity.this);
                        stopService(new Intent(SettingsActivity.this, LockScreenService.class));
                    }

                    service.updateSettings(settings);
                    break;

                case R.id.currentWallpaperButton:
                    // The bitmap is built from the system wallpaper first, then the wallpaper is
                    // marked "SYSTEM" and saved.
                    CreateBitmapCommand.createSystemBitmap(SettingsActivity.this, settings);
                    settings.wallpaper = "SYSTEM";
                    service.updateSettings(settings);
                    break;

                case R.id.wallpaperButton:
                    selectImage();
                    break;

                case R.id.widgetButton:
                    selectWidget();
                    break;

                case R.id.configureWidgetButton:

                    // Works on the stored widget id; with no widget manager it shows a toast, and
                    // with no provider info for the id it does nothing.
                    int widgetID = settings.widget.id;

                    if(WidgetsModel.widgetManager != null ){

                        AppWidgetProviderInfo appInfo = WidgetsModel.widgetManager.getAppWidgetInfo(widgetID);

                        if(appInfo != null){

                            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                            intent.setComponent(appInfo.configure);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

                            // Widgets with no configuration activity do not resolve here, so they
                            // are only logged and nothing opens.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                Logger.log(SettingsActivity.class, "configureWidget", "Configuring widget : " + widgetID);
                                startActivityForResult(intent, CREATE_WIDGET);
                            } else {
                                Logger.log(SettingsActivity.class, "configureWidget", "Cannot launch activity for configuration: Cannot resolve activity ", "ERROR");
                            }

                        }

                    } else {
                        Toast.makeText(SettingsActivity.this, "Cannot configure this widget", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.widgetModeInput:

                    // Stores the same strings that updateWidgetInterface compares when the toggle
                    // is next shown.
                    if(widgetModeInput.isChecked()) {
                        settings.widget.mode = "Interactive";
                    } else {
                        settings.widget.mode = "Passive";
                    }

                    service.updateSettings(settings);
                    break;

                case R.id.aboutButton:
                    Intent aboutIntent = new Intent(SettingsActivity.this, AboutDialog.class);
                    startActivity(aboutIntent);
                    break;

                case R.id.purchaseButton:

                    // The free version opens this app's store page; when no app can handle that
                    // URI the exception is caught and a toast shown.
                    if(AppModel.version.equals(AppModel.FREE)){
                        Uri uri = Uri.parse("market://details?id=uk.valdenor.strider");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try{
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(SettingsActivity.this, "Couldn't launch the play store.", Toast.LENGTH_SHORT).show();
                        }
                    } else if(AppModel.version.equals(AppModel.PAID)){
                        Intent thankYouIntent = new Intent(SettingsActivity.this, ThankYouDialog.class);
                        startActivity(thankYouIntent);
                    }

                    break;

            }

        }
    };

    //Save interface methods.
    protected void selectImage(){

        // Before KitKat a chooser over GET_CONTENT is used; from KitKat OPEN_DOCUMENT with an
        // openable category is used instead, under its own request code.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){

            wallpaperIntent = new Intent();
            wallpaperIntent.setType("image/*");
            wallpaperIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(wallpaperIntent, "Select wallpaper"), GALLERY_INTENT_CALLED);

        } else {

            wallpaperIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            wallpaperIntent.addCategory(Intent.CATEGORY_OPENABLE);
            wallpaperIntent.setType("image/*");
            startActivityForResult(wallpaperIntent, GALLERY_KITKAT_INTENT_CALLED);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result with no data is ignored for every request code; for images the result code
        // itself is not checked.
        if(data != null) {

            if (requestCode == GALLERY_INTENT_CALLED || requestCode == GALLERY_KITKAT_INTENT_CALLED){

                Logger.log(SettingsActivity.class, "onActivityResult", "Result : " + requestCode + "|" + resultCode + "|" + data.getData().toString());

                // The picked image is saved to a background file before the bitmap is built from
                // the same URI.
                // A document stays readable after a restart only with a persisted grant.
                if (requestCode == GALLERY_KITKAT_INTENT_CALLED){
                    getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The save result is only logged; the bitmap is still built and the URI stored
                // even when saving reports false.
                Boolean saveResult = SaveBackgroundFileCommand.saveFile(data.getData(), this);
                Logger.log(getClass(), "onActivityResult", "Background created : " + saveResult);

                CreateBitmapCommand.createBitmap(this, data.getData(), settings);
                // The stored URI string is what the effect listener later turns back into a URI
                // through getWallpaperAsUri.
                settings.wallpaper = data.getDataString();
                service.updateSettings(settings);

            } else if (requestCode == CREATE_WIDGET){

                // Falls back to -1 when the returned extras carry no widget id.
                int appWidgetID = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

                Logger.log(SettingsActivity.class, "onActivityResult", "Create Widget Result : " + appWidgetID);
                // Reached when a configuration screen returns, whether started by configureWidget
                // or by the configure button; createWidget is called whatever the result code.
                WidgetsModel.createWidget(appWidgetID, this);

            } else if (requestCode == CONFIGURE_WIDGET){

                int appWidgetID = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

                Logger.log(SettingsActivity.class, "onActivityResult", "Configure widget result : " + appWidgetID);

                // A valid id from a confirmed pick is created, its configuration screen is
                // launched, and it then replaces the stored widget.
                if(appWidgetID != AppWidgetManager.INVALID_APPWIDGET_ID && resultCode == RESULT_OK){

                    // createWidget runs here for the picked id and again when its configuration
                    // screen returns under CREATE_WIDGET.
                    WidgetsModel.createWidget(appWidgetID, this);
                    configureWidget(appWidgetID);

                    AppWidgetProviderInfo appInfo = WidgetsModel.widgetManager.getAppWidgetInfo(appWidgetID);

                    // The new widget keeps the size and mode of the widget it replaces.
                    WidgetVo widgetVo = WidgetVo.createFromInfo(appInfo, appWidgetID,
                            settings.widget.size,
                            settings.widget.mode);

                    settings.widget = widgetVo;

                    service.updateSettings(settings);

                    updateWidgetInterface(widgetVo);

                }

            }
        }

    }

    /**
     * A fresh id is allocated from the widget host before the picker opens, so the picker can bind
     * the chosen provider to it; the result returns under CONFIGURE_WIDGET.
     */
    void selectWidget() {
        int appWidgetId = WidgetsModel.getWidgetHost(this).allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        addEmptyData(pickIntent);
        startActivityForResult(pickIntent, CONFIGURE_WIDGET);
    }

    /**
     * Both lists are empty, so the picker is given no custom entries of its own to add.
     */
    void addEmptyData(Intent pickIntent) {
        ArrayList customInfo = new ArrayList();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        ArrayList customExtras = new ArrayList();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
    }

    /**
     * Opens the chosen widget's configuration screen under CREATE_WIDGET; when the widget has no
     * info or no resolvable configuration activity, it only logs or does nothing, and the caller
     * carries on regardless.
     */
    protected void configureWidget(int widgetID){

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        AppWidgetProviderInfo appInfo = WidgetsModel.widgetManager.getAppWidgetInfo(widgetID);

        //Get info of widget.
        if(appInfo != null){

            intent.setComponent(appInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

            if (intent.resolveActivity(getPackageManager()) != null) {
                Logger.log(SettingsActivity.class, "configureWidget", "Configuring widget : " + widgetID);
                startActivityForResult(intent, CREATE_WIDGET);
            } else {
                Logger.log(SettingsActivity.class, "configureWidget", "Cannot launch activity for configuration: Cannot resolve activity ", "ERROR");
            }
        }

    }

    //Service methods.
    @Override
    public void onDestroy() {
        // The toggle state is copied back before the whole settings object, with any other
        // in-memory changes, is saved one last time.
        if(enabledInput.isChecked()){
            settings.enabled = "true";
        } else if (!enabledInput.isChecked()){
            settings.enabled = "false";
        }

        service.updateSettings(settings);

        super.onDestroy();
    }
}
