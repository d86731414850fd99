/*
 * Lists the plain files directly inside one folder, skipping subfolders, and sorts them newest
 * first by modification time.
 */
package braranex.instasaver.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileUtils {
    /** The files in that folder, newest first; empty when the folder is missing. */
    public static ArrayList<File> getFiles(String folder) {
        ArrayList<File> files = new ArrayList<>();
        File[] listed = new File(folder).listFiles();
        // listFiles returns null when the path is missing, is not a folder or cannot be read.
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a gives descending order, and Long.compare avoids the overflow
                // that subtracting two times could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }
}
