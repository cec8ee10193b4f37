package uk.valdenor.strider.model;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.view.WindowManager;

import uk.valdenor.utils.Logger;

/**
 * Holds one KeyguardLock in a static field, replaced on every createKeyGuard call.
 */
public class KeyguardModel
{

	// Keep track of the key guard
	protected static KeyguardManager.KeyguardLock keyguard;

	/**
	 * 
	 * This method creates a keyguard object
	 */
	protected static void createKeyGuard(Context context)
	{
		// If a lock already exists, enableKeyguard runs before the lock is replaced by a new one.
		Logger.log(KeyguardModel.class, "createKeyGuard", "Creating Key guard: " + keyguard + "|" + context);

		// Create a new keyguard manager from the system's services
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// Check if the keyguard is already been set
		if (keyguard != null)
		{
			// We already have a keyguard, enable it
			enableKeyguard(context);
		}

		// Save the keyguard notice in a static variable 
		keyguard = keyguardManager.newKeyguardLock("Strider");
	}

	/**
	 * 
	 * This method looks up the window and device policy services; it does not change the Key guard
	 */
	public static void enableKeyguard(Context context)
	{
		Logger.log(KeyguardModel.class, "enableKeyguard", "Enabling Key guard :" + keyguard + "|" + context);

		// Get the window manager and the device policy manager
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	/**
	 * 
	 * This method dismisses the Key guard for the given activity's window
	 */
	public static void disableKeyGuard(Context context)
	{
		// context must be an Activity, or the cast below throws ClassCastException. The flag
		// affects only that activity's window.
		Logger.log(KeyguardModel.class, "disableKeyGuard", "Disabling Key guard :" + keyguard + "|" + context);

		// Get the window manager
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Add the dismiss Key guard flag into the application window
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

}
