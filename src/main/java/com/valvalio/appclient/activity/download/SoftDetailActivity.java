/*
 * Detail screen for one app entry. It reads name, detail, url, picture, creatDate and version from
 * the launching intent and shows them. The button downloads url into the root of external storage
 * under name, asking for confirmation first if such a file already exists. The transfer runs on a
 * plain thread while a ProgressBarDialog shows progress. Whether that dialog is still showing acts
 * as the go-ahead: the read loop stops once it is gone, and the downloaded file is handed to the
 * package installer only if it is still up, otherwise deleted.
 */
package com.valvalio.appclient.activity.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.FileUtils;
import com.valvalio.appclient.tools.ProgressBarDialog;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SoftDetailActivity extends JSONWadeActivity implements View.OnClickListener {
    private String name;
    private String url;
    private String detail;
    private String picture;
    private String version;
    private String creatDate;
    private TextView tv1, tv2, tv3, tv4, title;
    private RelativeLayout imageView_search;
    private RelativeLayout imageView_home;
    private RelativeLayout imageView_show;
    private RelativeLayout imageView_more;
    private ImageView imageView1;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.soft_detail);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 跳转到下载
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // The existence check uses the same path the download writes to, so confirming
                // overwrites that file.
                if (fileIsExists(name)) {
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("文件已存在，是否下载最新版本").setPositiveButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downLoadApk(url, name);
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.showShortToast(SoftDetailActivity.this, "已取消下载");
                        }
                    }).create().show();

                } else {
                    downLoadApk(url, name);
                }


                break;

            default:
                break;
        }
    }

    /**
     * 初始化ui界面
     */
    private void init() {
        tv1 = (TextView) findViewById(R.id.textview1);

        tv2 = (TextView) findViewById(R.id.textview2);

        tv3 = (TextView) findViewById(R.id.textview3);

        tv4 = (TextView) findViewById(R.id.textview4);


        title = (TextView) findViewById(R.id.tv);
        title.setText("应用详情");
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
        imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
        imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
        imageView_more = (RelativeLayout) findViewById(R.id.iv_more);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);

        // 获取传递的值
        name = getIntent().getStringExtra("name");
        detail = getIntent().getStringExtra("detail");
        url = getIntent().getStringExtra("url");
        picture = getIntent().getStringExtra("picture");
        // getIntExtra returns the default -1 when picture is absent or stored as a String.
        System.out.println(getIntent().getIntExtra("picture", -1));
        creatDate = getIntent().getStringExtra("creatDate");
        version = getIntent().getStringExtra("version");

        // 设置值

        tv1.setText(name);

        tv2.setText(creatDate);

        tv3.setText("版本 " + version);

        tv4.setText(detail);

        System.out.println("picture" +
                          picture);
        // picture must be the decimal text of a drawable resource id; a missing or non-numeric
        // value makes parseInt throw during onCreate.
        imageView1.setBackgroundResource(Integer.parseInt(picture));

        imageView_search.setOnClickListener(this);
        imageView_home.setOnClickListener(this);
        imageView_show.setOnClickListener(this);
        imageView_more.setOnClickListener(this);
    }


    /**
     * 下载文件
     *
     * @param url     下载文件的网络地址
     * @param apkName 下载文件的文件名
     */
    protected void downLoadApk(final String url, final String apkName) {

        // Shown on the UI thread before the worker starts, so isShowing is already true when the
        // read loop first checks it.
        final ProgressBarDialog pd = new ProgressBarDialog(SoftDetailActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // Cancelling pd is how the download is stopped, since the read loop and the install
        // decision both poll pd.isShowing().
        ProgressBarDialog.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pd.cancel();
            }
        });

        // Network and file I/O run on a plain thread, off the main thread where Android forbids
        // network calls.
        new Thread() {
            public void run() {
                File file = getFileFromServer(url, pd, apkName);
                // 无存储卡或下载失败时没有文件
                if (file != null) {
                    // Still showing means the loop ended at end of stream rather than by
                    // cancellation, so the file is installed; otherwise the partial file is
                    // deleted.
                    if (pd.isShowing()) {
                        installApk(file);
                    } else {
                        file.delete();
                    }
                }
                pd.dismiss();
            }
        }.start();


    }


    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String apkName) {
        // Same location getFileFromServer writes to: the root of external storage, named apkName.
        File f = new File(Environment.getExternalStorageDirectory(), apkName);

        return f.exists();

    }

    /**
     * 从服务器获取安装文件
     *
     * @param path    安装文件的网络路径
     * @param pd      文件下载显示进度条
     * @param apkName 文件名
     */
    public static File getFileFromServer(String path, ProgressBarDialog pd, String apkName) {
        File file = null;
        // 如果相等的话表示sdcard存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(path);
                // 获得连接
                conn = (HttpURLConnection) url.openConnection();
                // Content length is -1 when the server does not report it, and that value becomes
                // the dialog maximum.
                pd.setDMax(conn.getContentLength());
                // 连接读取数据
                is = conn.getInputStream();
                file = new File(Environment.getExternalStorageDirectory(), apkName);
                fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buf = new byte[1024];
                int len = 0;
                int total = 0;

                // pd.isShowing() is checked before each read, so a cancel takes effect once the
                // current read returns.
                while (pd.isShowing()) {
                    len = bis.read(buf);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buf, 0, len);
                    total += len;

                    // total is cumulative: reads of 1024, 1024 and 300 bytes report 1024, 2048,
                    // then 2348.
                    pd.setDProgress(total);
                }
                // 关闭文件流
                fos.close();
                // 关闭缓冲流
                bis.close();
                // 关闭输入流
                is.close();
            } catch (MalformedURLException e) {
                // new URL throws before file is assigned, so file is still null and the caller
                // installs nothing.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A failure mid-transfer deletes the partial file and returns null, so the caller
                // neither installs nor deletes anything.
                if (file != null) {
                    file.delete();
                }
                file = null;
            } finally {
                FileUtils.closeQuietly(fos);
                FileUtils.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            file = null;
        }
        return file;

    }

    /**
     * 执行安装apk
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
