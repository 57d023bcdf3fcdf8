/*
 * Creates and deletes a named cache folder under a hxtdsdcard directory, on external storage when
 * it is mounted and under the data directory otherwise. CreateCacheFile records the folder in the
 * shared static field, which the no-argument delete reads, so that delete needs CreateCacheFile to
 * have run first.
 */
package com.evtanix.hxtd.tools;

import android.os.Environment;

import java.io.File;

public class CacheFile {

    public static File cache;

    /**
     * 创建一个缓存文件夹
     * @param CacheFilename 缓存文件夹名称
     * @return 返回路径文件
     */
    public static File CreateCacheFile(String CacheFilename) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // For example, name "img" without mounted storage gives the path sdcard/hxtdsdcard/img
            // inside the data directory.
            cache = new File(Environment.getDataDirectory(), "sdcard/hxtdsdcard/" + CacheFilename);
            if (!cache.exists()) {
                cache.mkdirs();
            }
        } else {
            //我们创建好一个文件夹用于存放图片
            cache = new File(Environment.getExternalStorageDirectory(), "/hxtdsdcard/" + CacheFilename);
            if (!cache.exists()) {
                cache.mkdirs();
            }
        }
        return cache;
    }

    /**
     * 同步删除缓存文件夹
     */
    public static void deleteCacheFile() {
        File[] files = cache.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // File.delete removes a directory only when it is empty, which is why the files go first;
        // a non-empty subfolder makes this step fail.
        cache.delete();
    }

    /**
     * 异步删除文件夹路径
     * @param fileName 文件夹名字
     */
    public static void deleteCacheFile(final String fileName) {
        // Runs on a new thread and empties the folder but keeps the folder itself; calling
        // CreateCacheFile here also replaces the shared field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cache = CreateCacheFile(fileName);
                if (cache.exists()) {
                    File[] files = cache.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }).start();
    }
}
