package uk.valdenor.strider.commands;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.utils.Logger;

/**
 * Parse the apps installed and list them in the array model
 */
public class GetAppsDetailsCommand {

    /**
     * The thread is kept so that a call made while a scan is running starts nothing.
     */
    protected static Thread thread;

    /**
     * Grab all the available apps info in order to pick an action
     * @param context
     */
    public static void getAppsDetails(final Context context) {
        Logger.log(GetAppsDetailsCommand.class, "getAppsDetails", "Searching for installed apps details: " + thread + "|" + context);
        // A call made during a running scan returns at once and gives no signal when that scan
        // ends.
        if(thread == null || thread.isAlive() == false) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = context.getPackageManager();
                    /**
                     * List of installed apps
                     */
                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    // The shared list is replaced first and then filled from this thread, so
                    // readers may see it partly filled. actionsFound is only ever set to true, so
                    // after the first scan it stays true while a rescan refills the list.
                    PasswordModel.actionsArray = new ArrayList<ActionVo>();
                    for (int i = 0; i < packages.size(); i++) {
                        ApplicationInfo p = packages.get(i);
                        final String name = p.loadLabel(pm).toString();
                        final String packageName = p.packageName;
                        // The class kept is the app's launcher activity, the one that opens it. An app
                        // with none cannot be opened, and is left out below.
                        final Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                        final String className = launchIntent != null ? launchIntent.getComponent().getClassName() : null;
                        // checking if enabled
                        boolean enabled = p.enabled;

                        /**
                         * If the app is enabled and has a name, package and class we add it to the array list
                         */
                        if (name != null && className != null && packageName != null && enabled) {
                            // creating the app object
                            ActionVo action = new ActionVo();
                            action.name = name;
                            action.packageName = packageName;
                            action.className = className;
                            PasswordModel.actionsArray.add(action);
                        }
                    }

                    // The list is sorted by label, ignoring case. Sorting happens before the two
                    // system entries are added, so those stay at indexes 0 and 1.
                    Collections.sort(PasswordModel.actionsArray, new Comparator<ActionVo>() {
                        @Override
                        public int compare(ActionVo lhs, ActionVo rhs) {
                            return lhs.name.compareToIgnoreCase(rhs.name);
                        }
                    });

                    /**
                     * Add the unlock and home option at the beginning of the list
                     */
                    ActionVo system1 = new ActionVo();
                    ActionVo system2 = new ActionVo();

                    system1.name = ActionVo.home;
                    system2.name = ActionVo.unlock;

                    // Home goes at index 0 and unlock at index 1. Neither entry has a package name
                    // or class name.
                    PasswordModel.actionsArray.add(0, system1);
                    PasswordModel.actionsArray.add(1, system2);

                    PasswordModel.actionsFound = true;
                }
            });
            thread.start();
        }
    }
}
