/*
 * Supplies an endless Gallery with five drawables in turn, each turned into a bitmap with a faded
 * mirror image under it. For each position, getView decodes the drawable and routes it through
 * BitmapCache. It then flips a slice for the reflection and may draw a header and the matching
 * galleryInfo string on top. Finally it fades the reflection with a gradient and wraps the result
 * in an ImageView. Screen width and height, copied from MainHomeActivity at construction, choose
 * the reflection size, text layout and item dimensions. getScale gives a size factor that halves
 * with each step from the centre.
 */
package com.valvalio.appclient.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.admin.MainHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;

    /**
     * Cycled by position % 5; galleryInfo is indexed the same way, so it needs at least five
     * entries.
     */
    private int[] imgId = new int[]{
            R.drawable.maturity, R.drawable.owe,
            R.drawable.warn, R.drawable.disassemble, R.drawable.potential};

    private MainHomeActivity main_;
    private int width_;
    private int height_;
    private String[] galleryInfo;
    private List<Bitmap> bitmaps;

    /**
     * width_ and height_ are read once here, so later changes to MainHomeActivity's static fields
     * do not reach this adapter.
     */
    public ImageAdapter(Context c, String[] galleryInfo) {
        mContext = c;
        this.galleryInfo = galleryInfo;
        this.width_ = MainHomeActivity.width_;
        this.height_ = MainHomeActivity.height_;
        bitmaps = new ArrayList<Bitmap>();
    }

    private Resources getResources() {
        return null;
    }

    public int getCount() {
        // Integer.MAX_VALUE positions make the gallery scroll without end. Every position maps
        // back into imgId by modulo, so position 7 shows index 2.
        return Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        // Returns the raw position rather than a drawable, since positions repeat over the five
        // images.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), imgId[position % imgId.length]);
        // 将 Bitmap 放到缓存中
        BitmapCache bitmapCache = BitmapCache.getInstance();
        bitmapCache.addCacheBitmap(originalImage, imgId[position % imgId.length]);

        // Width and height come from the freshly decoded bitmap, before originalImage is replaced
        // with the cached copy below.
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();
        // Scaling y by -1 flips the copied slice vertically so it reads as a mirror image.
        matrix.preScale(1, -1);
        originalImage = bitmapCache.getBitmap(imgId[position % imgId.length], mContext);
        Bitmap reflectionImage = null;
        Bitmap bitmapWithReflection = null;
        Log.d("ddddddddddddddddddddd", String.valueOf(height_));
        Log.d("ddddddddddddddddddddd", String.valueOf(width_));
        // 倒影高度按屏幕高度取不同比例
        if (height_ == 960) {
            reflectionImage = Bitmap.createBitmap(originalImage, 0, height - height / 3,
                    width, height / 3, matrix, false);
            bitmapWithReflection = Bitmap.createBitmap(width, (height / 3)
                    + height, Bitmap.Config.ARGB_8888);
        } else if (height_ == 1280) {
            reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2,
                    width, height / 2, matrix, false);
            bitmapWithReflection = Bitmap.createBitmap(width, (height / 2)
                    + height, Bitmap.Config.ARGB_8888);
        } else {
            reflectionImage = Bitmap.createBitmap(originalImage, 0, height - height / 6,
                    width, height / 6, matrix, false);
            bitmapWithReflection = Bitmap.createBitmap(width, (height / 6)
                    + height, Bitmap.Config.ARGB_8888);
        }

        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);

        // Text is drawn only when the first galleryInfo entry is non-empty. Widths not listed
        // below, such as 600, draw none.
        if (!"".equals(galleryInfo[0])) {
            if (width_ == 240) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setTextSize(15);
                canvas.drawText("我的客户", 20, 35, paint);
                SpannableString span = new SpannableString(galleryInfo[position % imgId.length]);
                // Each entry must be at least six characters long, because the span runs from
                // index 5 to length - 1 and setSpan rejects an end before its start.
                span.setSpan(new RelativeSizeSpan(2.0f), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.RED), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                paint.setTextSize(18);
                canvas.drawText(span.toString(), 20, 70, paint);
            } else if (width_ == 320) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setAntiAlias(true);
                paint.setTextSize(25);
                canvas.drawText("我的客户", 30, 45, paint);
                SpannableString span = new SpannableString(galleryInfo[position % imgId.length]);
                span.setSpan(new RelativeSizeSpan(2.0f), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.RED), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                paint.setTextSize(30);
                canvas.drawText(span.toString(), 30, 110, paint);
            } else if (width_ == 480 || width_ == 540) {
                // These widths reuse mPaint, set black and antialiased above, instead of a fresh
                // Paint.
                mPaint.setTextSize(15);
                canvas.drawText("我的客户", 20, 25, mPaint);
                SpannableString span = new SpannableString(galleryInfo[position % imgId.length]);
                span.setSpan(new RelativeSizeSpan(1.5f), 5, galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.RED), 5, galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPaint.setTextSize(15);
                canvas.drawText(span.toString(), 20, 60, mPaint);
            } else if (width_ == 720) {
                mPaint.setTextSize(18);
                canvas.drawText("我的客户", 20, 35, mPaint);
                SpannableString span = new SpannableString(galleryInfo[position % imgId.length]);
                span.setSpan(new RelativeSizeSpan(1.5f), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.RED), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPaint.setTextSize(20);
                canvas.drawText(span.toString(), 20, 75, mPaint);
            } else if (width_ >= 800) {
                mPaint.setTextSize(18);
                canvas.drawText("我的客户", 20, 45, mPaint);
                SpannableString span = new SpannableString(galleryInfo[position % imgId.length]);
                span.setSpan(new RelativeSizeSpan(1.5f), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.RED), 5,
                        galleryInfo[position % imgId.length].length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPaint.setTextSize(20);
                canvas.drawText(span.toString(), 20, 85, mPaint);
            }


        }

        Paint deafaultPaint = new Paint();
        deafaultPaint.setAntiAlias(true);
        // The flipped slice starts four pixels below the original image.
        canvas.drawBitmap(reflectionImage, 0, height + 4, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
                Shader.TileMode.MIRROR);
        paint.setShader(shader);
        // DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's. The
        // reflection therefore fades from alpha 0x70 down to fully clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4,
                paint);

        // 将两张图片缓存
        bitmapCache.addCacheBitmap(reflectionImage, 1);
        reflectionImage = bitmapCache.getBitmap(1, mContext);

        bitmapCache.addCacheBitmap(bitmapWithReflection, 2);
        bitmapWithReflection = bitmapCache.getBitmap(2, mContext);

        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(bitmapWithReflection);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Item size follows the screen width, and at width 480 also the height. Widths outside the
        // list get no explicit Gallery.LayoutParams.
        if (width_ == 320) {
            imageView.setLayoutParams(new Gallery.LayoutParams(130, 65));
        } else if (width_ == 480) {
            if (height_ == 960) {
                imageView.setLayoutParams(new Gallery.LayoutParams(195, 150));
            } else {
                imageView.setLayoutParams(new Gallery.LayoutParams(195, 130));
            }
        } else if (width_ == 540) {
            imageView.setLayoutParams(new Gallery.LayoutParams(220, 150));
        } else if (width_ == 240) {
            imageView.setLayoutParams(new Gallery.LayoutParams(100, 50));
        } else if (width_ == 720) {
            imageView.setLayoutParams(new Gallery.LayoutParams(250, 200));
        } else if (width_ >= 800) {
            imageView.setLayoutParams(new Gallery.LayoutParams(280, 220));
        }

        // Only the composite stays in use by the ImageView; the source and reflection bitmaps are
        // recycled once drawn into it.
        if (null != originalImage && !originalImage.isRecycled()) {
            originalImage.recycle();
        }

        if (null != reflectionImage && !reflectionImage.isRecycled()) {
            reflectionImage.recycle();
        }
        System.gc();
        return imageView;

    }

    public float getScale(boolean focused, int offset) {
        // Computes 1 / 2^|offset|: offset 0 gives 1, ±1 gives 0.5 and ±3 gives 0.125.
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

}
