/*
 * Downloads the URL given as the first execute argument into path/fileName on a background thread.
 * Progress is kept in one DownloadFile record, which is put into the caller's fileMap under the
 * file name after each chunk. doInBackground reports its outcome as a status string. onPostExecute
 * runs on the main thread and acts only on the success string, marking the record finished and
 * adding it to finishMap too. Both maps belong to the caller, so anything holding them sees the
 * same record change as bytes arrive.
 */
package com.valvalio.appclient.activity.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 文件下载
 */
public class DownFileTask extends AsyncTask<String, Integer, String> {
    String fileName = "";        //文件名
    String url = "";            //下载地址
    ProgressDialog pdialog;
    Context context;
    String path = "";            //下载路径
    int fileSize;
    DownloadFile downloadFile;    //下载文件实体
    /**
     * Set true by the constructor and checked before writing each chunk. Once it is false, the
     * next chunk is discarded, both streams are closed and the pause result is returned.
     */
    boolean isDown;                //是否下载
    Map<String, DownloadFile> fileMap;
    Map<String, DownloadFile> finishMap;
    Handler handler;
    Message msg;
    private boolean isFinished = false;


    public DownFileTask(Context context, String path, String fileName, Map<String, DownloadFile> fileMap, Map<String, DownloadFile> finishMap) {
        super();
        this.context = context;
        this.path = path;
        this.fileName = fileName;
        isDown = true;
        this.fileMap = fileMap;
        this.finishMap = finishMap;
        // One record per task. The same instance goes into fileMap and finishMap, so later setter
        // calls show up through both maps.
        downloadFile = new DownloadFile();

    }

    @Override
    protected void onPreExecute() {
        Log.i("==fileSize==", "调用了onPreExecute");
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("==fileSize==", "调用了onPostExecute");
        // Only the exact success string from doInBackground changes state. The pause, empty and
        // error results leave the record in fileMap with the state set during download.
        if (result.equals("下载完成")) {
            Log.i("==fileSize==", "现在完成");
            downloadFile.setDownloadState("完成");
            fileMap.put(fileName, downloadFile);
            finishMap.put(fileName, downloadFile);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("==fileSize==", "调用了onProgressUpdate");
    }

    @Override
    protected void onCancelled() {
        Log.i("==fileSize==", "调用了取消操作");
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        Log.i("params", params.length + "");
        url = params[0];
        Log.i("params", url);
        Log.i("==fileSize==", "调用了doInBackground");
        // An empty URL returns the error result without touching the network. A null one reaches
        // new URL, which throws, and the catch below returns the same result.
        if (!"".equals(url)) {
            URL fileUrl;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                fileUrl = new URL(url);
                URLConnection conn = fileUrl.openConnection();
                conn.connect();
                is = conn.getInputStream();
                fileSize = conn.getContentLength();
                // Only a reported length of exactly zero counts as empty; any other value,
                // including -1, starts the download.
                if (fileSize != 0) {
                    downloadFile.setFileName(fileName);
                    downloadFile.setFileSize(fileSize);
                    downloadFile.setDownLoadAddress(url);
                    downloadFile.setDownloadState("下载");
                    File destFile = new File(path);
                    if (!destFile.exists()) {
                        // mkdir creates just the last directory level. If a parent is missing, the
                        // FileOutputStream below throws and the error result is returned.
                        destFile.mkdir();
                    }
                    fos = new FileOutputStream(path + "/" + fileName);
                    byte[] buf = new byte[1024];
                    int ch = 0;
                    int downloadSize = 0;
                    // Reads at most 1024 bytes per pass. A 2500-byte body arrives as 1024, 1024
                    // and 452, leaving downloadSize at 2500.
                    while ((ch = is.read(buf)) != -1) {
                        if (isDown) {
                            fos.write(buf, 0, ch);
                            downloadSize += ch;
                            downloadFile.setDownloadSize(downloadSize);
                            // 长度未知(-1)时以已下载大小作为文件大小
                            if (fileSize < 0) {
                                downloadFile.setFileSize(downloadSize);
                            }
                            // Re-put on every chunk, so the entry exists under fileName from the
                            // first written bytes onward.
                            fileMap.put(fileName, downloadFile);
                        } else {
                            if (is != null || fos != null) {
                                try {
                                    fos.close();
                                    is.close();
                                } catch (Exception e) {
                                }
                            }
                            return "暂停下载";
                        }
                    }
                } else {
                    if (is != null || fos != null) {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    return "文件为空";
                }
            } catch (Exception e) {
                return "出错了";
            } finally {
                // Runs after every return above, including those that already closed the streams;
                // closing a closed stream again has no effect.
                if (is != null || fos != null) {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            return "出错了";
        }
        return "下载完成";
    }
}
