/*
 * Prepares the app at startup: on Android 6 and later it asks for the storage permissions when
 * write access is not granted, then creates the ISImages and ISVideos folders that downloads are
 * saved into.
 */
package braranex.instasaver.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import braranex.instasaver.constants.Constants;

public class AppInitializer {
    /** Asks for the storage permission where it is missing and makes the folders the tabs read. */
    public static void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns at once, and the answer arrives later through the
            // activity with request code 1; the folders below are created without waiting for it.
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        String folder = Constants.rootPath + "/" + Environment.DIRECTORY_DOWNLOADS + "/InstaSaver/";
        // mkdirs also creates missing parents and returns false when the folder already exists.
        new File(folder + "ISImages").mkdirs();
        new File(folder + "ISVideos").mkdirs();
    }
}
