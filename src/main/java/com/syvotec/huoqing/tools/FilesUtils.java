package com.syvotec.huoqing.tools;

import android.net.Uri;

import java.io.File;

/**
 * 文件相关
 */
public class FilesUtils {
    // 由路径（或 file:// 地址）得到文件
    public static File getFile(String path) {
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return new File(path);
    }
}
