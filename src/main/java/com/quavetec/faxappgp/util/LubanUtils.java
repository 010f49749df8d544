/*
 * Hands one image path to Luban, which writes the compressed copy into the directory
 * FileUtils.getSdCardPath resolves for imgSrc and reports the outcome through the given listener.
 */
package com.quavetec.faxappgp.util;

import android.content.Context;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class LubanUtils {
    /**
     * Compresses a picture into the fax's folder.
     */
    public static void compressImg(Context context, String path, String imgSrc, OnCompressListener listener) {
        Luban.with(context).load(path).setTargetDir(FileUtils.getSdCardPath(context, imgSrc)).setCompressListener(listener).launch();
    }
}
