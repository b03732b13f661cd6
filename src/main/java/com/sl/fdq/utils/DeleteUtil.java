/*
 * Deletes the path only when it exists and is a regular file. Directories and missing paths are
 * logged and left alone, and the result of delete is not checked.
 */
package com.sl.fdq.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DeleteUtil {
    public static void deleteFile(Context mContext, String file) {
        File fileInfo = new File(file);
        if (fileInfo.exists()) {
            if (fileInfo.isFile()) {
                fileInfo.delete();
                Log.e("isEmpty", "删了");
            } else {
                Log.e("isEmpty", "不是文件");
            }
        } else {
            Log.e("isEmpty", "不存在");
        }
    }
}
