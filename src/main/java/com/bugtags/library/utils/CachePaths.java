/*
 * Builds cache directory paths under the app's cache directory: init stores a root of
 * "<cacheDir>/bugtags", and each Folder constant appends its own subfolder name to that root.
 * Every path getter goes through getCacheRoot, so init must run before any path is requested, or a
 * RuntimeException is thrown.
 */
package com.bugtags.library.utils;

import android.content.Context;

//sdk文件夹结构相关类
public class CachePaths {

    public static void init(Context context) {
        // The root and the folder paths are only strings; nothing here creates the directories on
        // disk.
        cacheRoot = String.format("%s/%s", context.getCacheDir().getAbsolutePath(), "bugtags");
    }

    public static String getImgPath() {
        return Folder.IMG.getPath();
    }

    public static String getApiPath() {
        return Folder.API.getPath();
    }

    public static String getIssuePath() {
        return Folder.ISSUE.getPath();
    }

    public static String getCapturePath() {
        return Folder.CAPTURE.getPath();
    }

    public static String getCacheRoot() {
        if (cacheRoot == null) {
            throw new RuntimeException("KCache should be init before usage:");
        }
        return cacheRoot;
    }

    private static String cacheRoot;

    public enum Folder {
        IMG("img"), API("api"), CAPTURE("capture"), ISSUE("issue");

        Folder(String dirName) {
            this.dirName = dirName;
        }

        public String getPath() {
            // With a root ending in "/cache/bugtags", IMG yields ".../cache/bugtags/img" and ISSUE
            // yields ".../cache/bugtags/issue".
            return String.format("%s/%s", getCacheRoot(), dirName);
        }

        private String dirName;
    }
}
