/*
 * Handles a tap on the lock-screen service's notification. It opens PasswordsListActivity in a new
 * task unless AppModel.topActivity names LockScreenActivity. It stops itself after each start in
 * both cases and asks not to be recreated if killed.
 */
package uk.valdenor.strider.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.view.activities.LockScreenActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.utils.Logger;

public class StartApplicationService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Logger.log(getClass(),"onCreate","Creating StartApplicationService: ");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.log(getClass(),"onStartCommand","Start StartApplicationService : " + AppModel.topActivity+ "|"+ LockScreenActivity.class.getSimpleName());

        // Simple class names are compared. AppModel.topActivity must not be null, or equals throws
        // NullPointerException.
        if (AppModel.topActivity.equals(LockScreenActivity.class.getSimpleName()))
        {
            stopSelf();
        }
        else
        {
            Intent newIntent = new Intent(this, PasswordsListActivity.class);
            // A service context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
            // an activity from it.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
            stopSelf();
        }

        return START_NOT_STICKY;
    }
}
