/*
 * Reacts to screen-off, screen-on and boot-completed broadcasts, reading the stored settings once
 * per broadcast before checking the action. On screen off it re-enables the system keyguard when
 * the app is disabled, and otherwise brings up LockScreenActivity. After boot, if enabled, it
 * starts the lock-screen service. When either cached bitmap is missing, it then calls the
 * CreateBitmapCommand method that matches the wallpaper setting.
 */
package uk.valdenor.strider.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.valdenor.strider.commands.CreateBitmapCommand;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.commands.StartLockScreenServiceCommand;
import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.model.KeyguardModel;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.view.activities.LockScreenActivity;
import uk.valdenor.utils.Logger;

public class LockScreenReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.log(getClass(), "onReceive", "Got action from device : " + intent.getAction()+"|"+context);

        SettingsVo settings = ReadSettingsCommand.readSettings(context);

        // getAction() is the receiver of equals, so an intent without an action throws
        // NullPointerException.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            Logger.log(getClass(),"onReceive","Got screen : ACTION SCREEN OFF : "+settings.enabled);

            // Only the exact text "false" takes this branch, and any other value shows the lock
            // screen. The boot branch instead requires exactly "true".
            if (settings.enabled.equals("false"))
            {
                KeyguardModel.enableKeyguard(context);
            }
            else
            {
                // The intent is shaped like a home launch, with the MAIN action and the HOME,
                // DEFAULT and LAUNCHER categories. FLAG_ACTIVITY_NEW_TASK is needed because a
                // receiver's context is not an activity.
                Intent newIntent = new Intent(context, LockScreenActivity.class);
                newIntent.setAction(Intent.ACTION_MAIN);
                newIntent.addCategory(Intent.CATEGORY_HOME);
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(newIntent);
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            Logger.log(getClass(),"onReceive","Got screen : ACTION SCREEN ON : ");
        }
        else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {

            Logger.log(getClass(),"onReceive","Got screen : ACTION BOOT COMPLETED");
            // This is set before the enabled check, so every boot broadcast sets it, even when the
            // app is disabled.
            AppModel.mainActivityOnline = true;

            if (!settings.enabled.equals("true")) return;

            StartLockScreenServiceCommand startLockScreenServiceCommand = new StartLockScreenServiceCommand();
            startLockScreenServiceCommand.startService(context);

            // Bitmaps are built only when at least one of the two static bitmaps is missing. The
            // early returns mean exactly one creation call runs.
            if (LockScreenModel.backgroundBitmap == null || LockScreenModel.visualBitmap == null)
            {
				if (settings.wallpaper.equals(SettingsVo.defaultWallpaper))
				{
					CreateBitmapCommand.createDefaultBitmap(context, settings);

					return;
				}

                if (settings.wallpaper.equals(SettingsVo.systemWallpaper))
                {
	                CreateBitmapCommand.createSystemBitmap(context, settings);

	                return;
                }

				// Any wallpaper value other than the two markers is treated as a URI string.
				CreateBitmapCommand.createBitmap(context, settings.getWallpaperAsUri(), settings);
            }

        }
    }


}
