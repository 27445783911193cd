/*
 * Holds one path, computed once when the class loads: a named subfolder inside the device's shared
 * pictures directory.
 */
package com.ixriza.sdk.social.web;

import android.os.Environment;

import java.io.File;

public class WebConstants {
    /**
     * Where images that a page saves are written: the shared pictures folder.
     */
    public static final String DEFAULT_SAVE_IMAGE_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "IxriZa";
}
