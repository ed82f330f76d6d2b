/*
 * Launches the camera to save a photo into a file on external storage and passes that file's path
 * back to the calling screen. onCreate builds the path, records it under "p_t_fileName" in shared
 * preferences unless a value is already stored, and starts the capture with request code 1.
 * onActivityResult matches that code, clears the preference and returns the path in the "fileName"
 * extra. The static timeName and fileName fields hold the path while the camera runs, and
 * onSaveInstanceState writes them out so a recreated activity can restore them.
 */
package com.valvalio.appclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.valvalio.appclient.activity.archive.AddInfoMainActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.FileUtils;
import com.valvalio.appclient.tools.StringUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照返回照片
 */
public class Photo extends Activity {
    private Intent mIntent;
    private static Bitmap photo = null;
    private FileUtils fileUtils;
    private Uri imageUri;
    private static String timeName = "";
    public static String fileName = "";
    public static String path = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets ExitApplication finish this screen along with the others it
        // tracks.
        ExitApplication.getInstance().addActivity(this);
        // Recycles any bitmap left in the static field by an earlier instance before a new capture
        // starts.
        destoryBimap();
        mIntent = getIntent();
        path = mIntent.getStringExtra("path");
        fileUtils = new FileUtils();
        // When the activity is rebuilt while the camera is open, this restores the pending path
        // and returns without starting a second capture, so the result that arrives later still
        // finds fileName.
        if (savedInstanceState != null) {
            timeName = savedInstanceState.getString("timeName", "");
            fileName = savedInstanceState.getString("fileName", "");
            return;
        }
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 生成照片名称
        timeName = ApplicationGlobal.getPicUrl();
        // A timeName of "123" gives the external storage root followed by "/pic123.jpg", and the
        // camera writes to exactly this file.
        String filepath = Environment.getExternalStorageDirectory() + "/pic" + timeName + ".jpg";
        fileName = filepath;

        SharedPreferences settings = getSharedPreferences(
                "WADE_MOBILE_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String p_t_fileName = settings.getString("p_t_fileName", "");
        // The first pending path is kept: if an earlier capture left a value behind, it is not
        // overwritten.
        if (StringUtil.isEmpty(p_t_fileName)) {
            editor.putString("p_t_fileName", fileName);
        }
        editor.commit();
        File photo = new File(filepath);
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("timeName", timeName);
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果获取照片成功则返回Add页面
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    SharedPreferences settings = getSharedPreferences(
                            "WADE_MOBILE_STORAGE", Context.MODE_PRIVATE);
                    settings.getString("p_t_fileName", "");
                    SharedPreferences.Editor editor = settings.edit();
                    // The stored path is removed only after a successful capture; a cancelled
                    // capture leaves it in place.
                    editor.remove("p_t_fileName");
                    editor.commit();
                    // The launching intent is reused as the result, so every extra the caller sent
                    // comes back with the photo path added.
                    mIntent.setClass(this, AddInfoMainActivity.class);
                    mIntent.putExtra("fileName", fileName);
                    // This result code tells the caller that the "fileName" extra holds the saved
                    // photo path.
                    setResult(ApplicationGlobal.BACK_PHOTO, mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(this, "摄像头聚焦失败，请重新拍照");
                    // The failure result code carries no extra, so the caller gets no path.
                    this.setResult(11221);
                }
                // The activity closes on both success and failure, returning control to the
                // caller.
                this.finish();
            } else {
                this.finish();
            }
        }
    }

    /**
     * 保存bitmap到本地
     */
    public void savaBitmap(Bitmap bm, String picName) {
        // Creates the file if it is missing and writes the bitmap as PNG at quality 100; if the
        // stream cannot be opened, the method returns without writing anything.
        File f = new File(picName);
        FileOutputStream fOut = null;
        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            fOut = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }
        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * bitmap释放
     */
    private void destoryBimap() {
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
            photo = null;
        }
    }

    /**
     * (缩小)压缩图片的尺寸
     */
    protected Bitmap reducePicture(Bitmap photo) {
        // Scales only when both width and height exceed the pic_width and pic_height limits, and
        // then also rotates the image by 90 degrees. A photo 2000 pixels wide with a target width
        // of 500 gets scaleWidth 0.25. Smaller photos are returned unchanged.
        int photo_width = photo.getWidth();
        if (photo_width > ApplicationGlobal.pic_width) {

            int photo_height = photo.getHeight();
            if (photo_height > ApplicationGlobal.pic_height) {

                float scaleWidth = ((float) ApplicationGlobal.PHOTO_PIC_WIDTH) / photo_width;
                float scaleHeight = ((float) ApplicationGlobal.PHOTO_PIC_HEIGHT) / photo_height;

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                matrix.postRotate(90);

                photo = Bitmap.createBitmap(photo, 0, 0, photo_width, photo_height, matrix, false);
            }
        }
        return photo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the global finishing flag is set, this screen closes and the process ends as soon
        // as it returns to the foreground.
        if (ApplicationGlobal.isFinishing) {
            this.finish();
            System.exit(0);
        }
    }

}
