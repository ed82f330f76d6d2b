/*
 * Holds one lazily created shared instance with two maps keyed by file name: in-progress downloads
 * and finished ones. Each getter creates an empty HashMap on its first call, so callers get a
 * non-null map and every caller of getInstance sees the same two maps.
 */
package com.valvalio.appclient.activity.download;

import java.util.HashMap;
import java.util.Map;

public class DownLoadFactory {

    public static DownLoadFactory instance;
    // 正在下载的文件
    private Map<String, DownloadFile> fileMap;
    // 下载完成的文件
    private Map<String, DownloadFile> finishMap;

    public static DownLoadFactory getInstance() {
        if (instance == null) {
            instance = new DownLoadFactory();
        }
        return instance;
    }

    public Map<String, DownloadFile> getFileMap() {
        if (this.fileMap == null) {
            this.fileMap = new HashMap<String, DownloadFile>();
        }
        return fileMap;
    }

    public Map<String, DownloadFile> getFinishMap() {
        if (finishMap == null) {
            this.finishMap = new HashMap<String, DownloadFile>();
        }
        return finishMap;
    }
}
