package com.bramerel.clubphoto.playApps;

import java.io.File;

/**
 * File chores shared by the screens that write and list creations.
 */
public class FileHelper {

    /**
     * Set by a screen that changed the saved creations; AlbumActivity reloads on its next resume.
     */
    public static boolean needsReload = false;

    public static boolean delete(File file) {
        return file.delete();
    }
}
