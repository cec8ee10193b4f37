/*
 * Copies the content behind a Uri, such as a picked image, into the app's private file named by
 * LockScreenModel.backgroundFileName, replacing any earlier copy. saveFile returns false when a
 * stream cannot be opened or the copy fails, and true otherwise.
 */
package uk.valdenor.strider.commands;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.utils.Logger;

/**
 * Copies a user provided background into the application's private storage
 */
public class SaveBackgroundFileCommand {

    public static boolean saveFile(Uri _uri, Context _context) {
        boolean result = false;

        InputStream in;
        OutputStream out;

        try {
            in =  _context.getContentResolver().openInputStream(_uri);
            // MODE_PRIVATE without MODE_APPEND truncates the file, so a new background overwrites
            // the old one.
            out = _context.openFileOutput(LockScreenModel.backgroundFileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Logger.log(SaveBackgroundFileCommand.class, "saveFile", "Exception :" + e.getMessage(), "ERROR");
            return result;
        }

        //copying the background into a file
        if( out != null) {
            byte[] buff = new byte[1024];
            int len;
            try {
                // Copies in 1024-byte chunks until read returns -1 at the end of the input.
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
                in.close();
                out.close();
                Logger.log(SaveBackgroundFileCommand.class, "saveFile", "Background file saved :" + out.toString());
            } catch (IOException e) {
                Logger.log(SaveBackgroundFileCommand.class, "saveFile", "Could not save write file :" + e.getMessage(), "ERROR");
                // Both streams are closed before false is returned. A failure while closing them
                // is only logged.
                try {
                    in.close();
                    out.close();
                } catch (IOException closeError) {
                    Logger.log(SaveBackgroundFileCommand.class, "saveFile", "Could not close the files :" + closeError.getMessage(), "ERROR");
                }
                return result;
            }

        } else {
            Logger.log(SaveBackgroundFileCommand.class, "saveFile", "Output is null", "ERROR");
        }

        String stringResult = null;

        // The saved file is opened again only so it can be logged. A failure here is printed and
        // does not change the true result.
        try {
            FileInputStream resultStream = _context.openFileInput(LockScreenModel.backgroundFileName);
            stringResult = resultStream.toString();
            resultStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.log(SaveBackgroundFileCommand.class, "saveFile", "Result : " + stringResult);


        result = true;
        return result;
    }
}
