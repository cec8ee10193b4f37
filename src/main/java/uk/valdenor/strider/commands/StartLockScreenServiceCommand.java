/*
 * Starts the lock screen service and registers a listener for phone call-state changes.
 * startService stores the given context in the instance and then starts the service from a new
 * thread, which reads that stored context. The listener is kept in a static field, so commands
 * created later find it already set and skip registering.
 */
package uk.valdenor.strider.commands;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import uk.valdenor.strider.services.LockScreenService;
import uk.valdenor.utils.Logger;

/**
 * This is starting the service that will initialize the lockscreen of the phone
 */
public class StartLockScreenServiceCommand {

    /**
     * startService sets this before it starts the service thread, and that thread reads it through
     * the enclosing instance.
     */
    protected Context context;

    /**
     * The one phone listener, registered by the first call. It holds no command or context.
     */
    protected static StateListener phoneStateListener;

    /**
     * Both callbacks only log the name of the component.
     */
    protected ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log(StartLockScreenServiceCommand.class, "onServiceConnected", "Service connected succesfully: " + name.toString());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log(StartLockScreenServiceCommand.class, "onServiceDisconnected", "Service disconnected: " + name.toString());
        }
    };

    /**
     * Start the service and get ready for everything lockscreen.
     */
    public void startService(
            final Context _context
    ) {
        Logger.log(getClass(), "startService", "Starting lockscreen service from activity : " + _context);

        context = _context;
        // The catch covers creating the thread and registering the listener. An exception thrown
        // by startService inside the new thread is not caught here, because it runs on that
        // thread.
        try {
            Thread newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent serviceIntent = new Intent(StartLockScreenServiceCommand.this.context, LockScreenService.class);
                    StartLockScreenServiceCommand.this.context.startService(serviceIntent);
                }
            });

            newThread.start();

            if (phoneStateListener == null) {
                phoneStateListener = new StateListener();
                TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
                // Only the first call registers it, and it receives only call-state changes.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } catch (Exception _e) {
            Logger.log(getClass(), "startService", "Error starting service : " + _e.getMessage() , "ERROR");
        }
    }

    /**
     * Every call state falls to the default branch and returns after the superclass handler, so no
     * state triggers further work here.
     */
    static class StateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state)
            {
                default:
                    return;
            }
        }
    }
}
