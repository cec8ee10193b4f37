/*
 * Copies the wallpaper images bundled as drawable resources into a Strider folder under the shared
 * Pictures directory, so the device gallery can list them. createBackgrounds returns at once and
 * does the work on a new thread. That thread makes the folder, then takes each resource id in
 * order: it decodes the image, writes it as a JPEG file named by its index, and broadcasts a media
 * scan for it. Files already present are skipped, so repeated calls only fill in the missing ones.
 */
package uk.valdenor.strider.commands;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.valdenor.strider.R;
import uk.valdenor.utils.Logger;

/**
 * Loads images from the application resources and saves them in the storage
 */
public class CreateDefaultWallpapersCommand {

    /**
     * Resource ids of the bundled wallpapers. An id's index in this array becomes the number in
     * its file name, so index 0 is written as Wallpaper Strider 0.jpg and index 3 as Wallpaper
     * Strider 3.jpg.
     */
    protected static int[] backgroundsIds = {
            R.drawable.wallpaper_1,
            R.drawable.wallpaper_2,
            R.drawable.wallpaper_3,
            R.drawable.wallpaper_s
    };

    /**
     * Copy the wallpapers in the public storage
     * @param context
     */
    public static void createBackgrounds(final Context context) {
        Logger.log(CreateDefaultWallpapersCommand.class, "createBackgrounds", "Creating default backgrounds in device storage");
        Thread backgroundsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //create folder if doesn't exist
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Strider");

                // mkdirs also returns false when the folder already exists, so a false result is
                // only logged and the loop runs either way.
                Boolean result = dir.mkdirs();
                Logger.log(CreateDefaultWallpapersCommand.class, "createBackgrounds", "Directory result : " + result);

                // Only one decoded bitmap is held at a time, because the previous one is recycled
                // before the next decode; this keeps memory down for full-size images.
                Bitmap bitmap = null;
                for (int i = 0; i < backgroundsIds.length; i++) {
                    //write bitmaps to storage
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // A sample size of 1 decodes the image at its full resolution.
                    o.inSampleSize = 1;

                    File dest = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "Strider" + File.separator + "Wallpaper Strider " + String.valueOf(i) + ".jpg"
                    );

                    // An existing file is left untouched and its resource is not decoded again.
                    if (!dest.exists()) {
                        try {
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                            bitmap = BitmapFactory.decodeResource(context.getResources(), backgroundsIds[i], o);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(dest);
                                // The bytes written are JPEG, as the file name says.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                    throw new IOException("Could not write " + dest);
                                }
                                out.flush();
                                out.close();

                                // The gallery is told of each wallpaper once it is written.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A partly written file is removed, so that a later run writes it again.
                                try {
                                    out.close();
                                } catch (IOException closeError) {
                                    closeError.printStackTrace();
                                }
                                dest.delete();
                            }
                        } catch (OutOfMemoryError ex) {
                            // An OutOfMemoryError while decoding or compressing is caught for each
                            // image, so the loop moves on and the later wallpapers are still
                            // tried.
                            Logger.log(CreateDefaultWallpapersCommand.class, "createBackgrounds", "Out of memory error :" + ex.getMessage(), "ERROR");
                        }
                    }
                }
            }
        });
        backgroundsThread.start();
    }
}
