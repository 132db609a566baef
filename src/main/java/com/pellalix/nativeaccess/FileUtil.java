/*
 * Provides small file-system helpers that the recorder uses: create a folder, check for a folder
 * or file, delete a file, empty or remove a folder tree, and build the app's cache folder path.
 * Each helper takes a path string and makes a new File per call. Failures come back as false or
 * are ignored rather than thrown.
 */
package com.pellalix.nativeaccess;

import com.pellalix.MainActivity;

import java.io.File;

class FileUtil {
    /**
     * Creates only the last path element, so its parent must already exist. The result of mkdir is
     * not checked.
     */
    public static void addDirectory(String pFilePath) {
        File fileDir = new File(pFilePath);

        if (!(fileDir.exists())) {

            // 创建文件夹
            fileDir.mkdir();
        }
    }

    /**
     * Empties the folder but keeps it: the top call passes false, and only subfolders, visited
     * with true, are deleted themselves. It stops at the first entry that cannot be deleted and
     * returns false, leaving the rest in place. A missing path or a plain file also returns false.
     */
    static boolean delDirectory(String pDirPath) {
        return delDirectory(pDirPath, false);
    }

    private static boolean delDirectory(String pDirPath, boolean pIsChild) {
        boolean rtn = false;
        try {
            File file = new File(pDirPath);

            if (!(file.exists() && file.isDirectory())) {
                return false;
            } else {

                // If listing fails, listFiles returns null, the loop throws, and the catch below
                // makes the method return false.
                for (File sub : file.listFiles()) {
                    if (sub.isFile()) {
                        if (!sub.delete()) {
                            return false;
                        }
                    } else {
                        if (!delDirectory(sub.getAbsolutePath(), true)) {
                            return false;
                        }
                    }
                }

                if (pIsChild && !file.delete()) {
                    return false;
                }

                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rtn;
    }

    public static void delFile(String pFilePath) {
        File fileDir = new File(pFilePath);

        if (!fileDir.exists()) {
            return;
        }
        fileDir.delete();
    }

    /**
     * getExternalFilesDir(null) ends in .../files, so its parent plus "/files/cache/" points to a
     * cache folder inside it. The trailing slash lets callers append a file name directly.
     */
    static String externalCacheDir() {
        return MainActivity.Get().getExternalFilesDir(null).getParent() + "/files/cache/";
    }

    public static boolean isDirectoryExist(String pFilePath) {
        File fileDir = new File(pFilePath);

        if (fileDir.exists() && fileDir.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also returns true for a directory, since only exists() is checked.
     */
    public static boolean isFileExist(String pFilePath) {
        File fileDir = new File(pFilePath);

        if (fileDir.exists()) {
            //文件已经存在
            return true;
        } else {
            return false;
        }
    }
}
