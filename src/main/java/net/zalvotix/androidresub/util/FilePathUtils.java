/*
 * Builds a File for a given name inside the given directory.
 */
package net.zalvotix.androidresub.util;

import java.io.File;

public class FilePathUtils {
    public static File getImageFileUri( File cw, String fileName) {
        return new File(cw, fileName);
    }
}
