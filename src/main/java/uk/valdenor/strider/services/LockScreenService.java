/*
 * Keeps a LockScreenReceiver registered for screen and boot broadcasts while the service runs. On
 * API 16 and above, onCreate puts the service in the foreground with a notification whose tap
 * starts StartApplicationService. Each start command calls initialize, which registers the
 * receiver once on the application context and skips registration on later starts. onDestroy
 * unregisters it. When the app's task is removed, the service starts itself again.
 */
package uk.valdenor.strider.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import uk.valdenor.strider.R;
import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.receivers.LockScreenReceiver;
import uk.valdenor.utils.Logger;

public class LockScreenService extends Service
{
    /**
     * This is null until the first initialize call. Once set, it marks the receiver as registered,
     * so later start commands do not register a second one.
     */
    BroadcastReceiver broadcastReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate()
    {
        Logger.log(getClass(), "onCreate", "Creating LockscreenService");

        // Notification.Builder.build() exists only from API 16, so older devices run without the
        // foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            setForeground();
        }

        super.onCreate();
    }

    protected void initialize(Boolean checkSettings)
    {
        Logger.log(getClass(), "onCreate", "Starting Lockscreen Service");

        // checkSettings only decides whether the enabled setting is read and logged. The
        // registration below runs either way.
        if (checkSettings)
        {
            SettingsVo settings = ReadSettingsCommand.readSettings(this);
            Logger.log(getClass(), "onCreate", "Starting Lockscreen Service, with settings :" + settings.enabled);
        }

        // The system delivers ACTION_SCREEN_ON and ACTION_SCREEN_OFF only to receivers registered
        // in code, which is why a receiver is registered here at runtime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);

        if (broadcastReceiver == null)
        {
            broadcastReceiver = new LockScreenReceiver();
            getApplicationContext().registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            Logger.log(getClass(), "onStartCommand", "Start lockscreenService : " + intent.hasExtra("checkSettings"));

            // Only the presence of the checkSettings extra counts, not its value, and its presence
            // skips reading the settings.
            if (intent.hasExtra("checkSettings"))
            {
                initialize(false);
            }
            else
            {
                initialize(true);
            }
        }
        else
        {
			// The system passes a null intent when it recreates this sticky service, and that case
			// reads the settings.
			initialize(true);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent case above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent)
    {
        Logger.log(getClass(), "onTaskRemoved", "Removing Strider Service task");

        // Starts this service again from a separate thread. The removed task's root intent names
        // an activity, not this service.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                startService(new Intent(getApplicationContext(), LockScreenService.class));
            }
        });
        thread.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setForeground()
    {
        Logger.log(getClass(), "setForeground", "Set service foreground");

        Intent intent = new Intent(this, StartApplicationService.class);
        // The request code is 0 and no flags are set. Tapping the notification starts
        // StartApplicationService.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        Notification.Builder notification = new Notification.Builder(this);
        notification.setContentTitle("Strider");
        notification.setContentText("Strider active");
        notification.setAutoCancel(true);
        notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_notification_flat));
        notification.setSmallIcon(R.drawable.app_icon_notification_flat);
        notification.setTicker("Strider active");
        notification.setContentIntent(pendingIntent);

        // 1337 is the notification id, and startForeground requires a non-zero id.
        startForeground(1337, notification.build());
    }

    @Override
    public void onDestroy()
    {
        Logger.log(getClass(), "onDestroy", "Destroying service");

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, e.g. when onStartCommand never ran. It is unregistered from the application
        // context, where it was registered.
        try
        {
            getApplicationContext().unregisterReceiver(broadcastReceiver);
        }
        catch (IllegalArgumentException exc)
        {
            Logger.log(getClass(), "onDestroy", "Cannot unregister receiver because it is not registered : " + exc.getMessage(), "ERROR");
        }

        super.onDestroy();
    }
}
