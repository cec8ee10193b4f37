/*
 * Sends a message to the Android log at debug or error level, tagged with the class's simple name
 * and method.
 */
package uk.valdenor.utils;

import android.util.Log;

public class Logger {

	  public static final String error = "ERROR";
	  public static final String debug = "DEBUG";

	  public static void log (Class classValue, String method, String msg, String type) {
		  String simpleClassName = classValue.getSimpleName();
		  // Class Foo with method run gives the tag [Foo](run).
		  String classMethodName = "[" + simpleClassName + "](" + method + ")"; 
	      
	      // Any other type logs nothing.
	      if( debug.equals(type) ) {
	    	  Log.d(classMethodName, msg);
	      } else if( error.equals(type) ) {
	    	  Log.e(classMethodName, msg);
	      }
	  }

	  public static void log (Class classValue, String method, String msg) {
		  log(classValue, method, msg, debug);
	  }

}
