/*
 * Writes a bitmap as a JPEG at quality 90 into a fixed folder on external storage and returns the
 * file's absolute path.
 */
package com.dalteza.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtil {
    /**
     * Built once, when the class loads.
     */
    private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "shouguang";

    /**
     * 把图片保存为jpg文件，返回文件的完整路径
     */
    public static String savePic(Bitmap bitmap, String fileName) throws IOException {
        File dir = new File(SAVE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // fileName is used as given, with no extension added, and an existing file of that name is
        // overwritten.
        File file = new File(dir, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }
}
