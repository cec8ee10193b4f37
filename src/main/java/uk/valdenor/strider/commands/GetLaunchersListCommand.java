/*
 * Builds the list of installed apps that can act as the home screen and stores it in
 * SettingsModel.launchersList. Each call starts a new thread that runs the query, so the list is
 * filled some time after getLaunchersList returns. Callers that read it straight away may still
 * see the previous list.
 */
package uk.valdenor.strider.commands;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import uk.valdenor.strider.model.SettingsModel;
import uk.valdenor.strider.model.vo.LauncherVo;
import uk.valdenor.utils.Logger;

/**
 * Parsing the installed apps and grabbing the ones that can be set as launchers
 */
public class GetLaunchersListCommand {

    /**
     * Collects the apps handling the home intent into the settings model
     *
     * @param context
     */
    public static void getLaunchersList(final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log(GetLaunchersListCommand.class, "getLauncherList", "Collecting launcher apps");

                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // Matching the activities that handle ACTION_MAIN with CATEGORY_HOME gives every
                // app that can be set as the launcher.
                List<ResolveInfo> lst = pm.queryIntentActivities(intent, 0);

                // When nothing matches, the existing list is kept as it is rather than replaced
                // with an empty one.
                if (!lst.isEmpty()) {
                    // A fresh list is built on each run, so entries from an earlier call are not
                    // duplicated.
                    SettingsModel.launchersList = new ArrayList<LauncherVo>();
                    for (ResolveInfo info : lst) {
                        ApplicationInfo p = info.activityInfo.applicationInfo;
                        final String name = p.loadLabel(pm).toString();
                        final String packageName = p.packageName;
                        final String className = p.className;

                        LauncherVo launcher = new LauncherVo();
                        launcher.name = name;
                        launcher.packageName = packageName;
                        launcher.className = className;
                        Logger.log(
                                GetLaunchersListCommand.class,
                                "getLauncherList",
                                "Found new app launcher : " + launcher.getValueAsString()
                        );

                        SettingsModel.launchersList.add(launcher);
                    }
                }
            }
        });
        thread.start();




    }
}
