package braranex.instasaver.constants;

import android.os.Environment;

public class Constants {
    /** The external storage root; the saved files live below it in Download/InstaSaver. */
    public static String rootPath = Environment.getExternalStorageDirectory().getPath();
}
