/*
 * Deletes a directory's contents depth first with File.delete, which removes only empty
 * directories.
 */
package com.bb.lib.util;

import java.io.File;

/**
 * 文件工具。
 */
public class FileUtils {

    /** 删除目录下的全部文件和子目录，目录本身保留。 */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        // listFiles returns null for a missing path or a plain file, so such a path does nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are emptied before the delete below, since File.delete cannot remove a
                // non-empty directory; its result is not checked.
                clearDirectory(file.getPath());
            }
            file.delete();
        }
    }
}
