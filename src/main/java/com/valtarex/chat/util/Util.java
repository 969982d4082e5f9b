package com.valtarex.chat.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Static helpers shared by the screens.
 */
public class Util
{
    /**
     * Images above this size are recompressed before upload.
     */
    private static final long IMAGE_SIZE_LIMIT = 500 * 1024;

    /**
     * Shows the string resource that a Net failure names; the answer may come after the screen
     * that asked has changed, so p_context is the activity.
     */
    public static void showServerError(Context p_context, String p_strErrorMsg)
    {
        int w_id = p_context.getResources().getIdentifier(p_strErrorMsg, "string", p_context.getPackageName());
        Toast.makeText(p_context, p_context.getString(w_id), Toast.LENGTH_LONG).show();
    }

    /**
     * A distance in kilometres as the lists show it.
     */
    public static String getUserDescription(float p_distance)
    {
        if(p_distance < 1)
            return "< 1 km";
        return String.format(Locale.US, "%.1f km", p_distance);
    }

    /**
     * How long ago p_millis was, e.g. "5 minutes ago".
     */
    public static String getTimeExpression(Context p_context, long p_millis)
    {
        return DateUtils.getRelativeTimeSpanString(p_millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The device's country as a lowercase two-letter code, e.g. "kr".
     */
    public static String getFlagCode(Context p_context)
    {
        return p_context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }

    /**
     * "target#original": the language messages are translated into (the device's) and the one
     * the app's own texts are written in.
     */
    public static String getLanguage(Context p_context)
    {
        return p_context.getResources().getConfiguration().locale.getLanguage() + "#en";
    }

    /**
     * Shows the unread count on launchers that read the badge broadcast.
     */
    public static void setIconBadgeCount(Context p_context, int p_count)
    {
        Intent w_intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        w_intent.putExtra("badge_count", p_count);
        w_intent.putExtra("badge_count_package_name", p_context.getPackageName());
        w_intent.putExtra("badge_count_class_name", "com.valtarex.chat.ui.IntroActivity");
        p_context.sendBroadcast(w_intent);
    }

    /**
     * Decodes the file scaled down to fit p_maxW x p_maxH and turned upright by its EXIF tag.
     */
    public static Bitmap loadOrientationAdjustedBitmap(String p_path, int p_maxW, int p_maxH)
    {
        BitmapFactory.Options w_options = new BitmapFactory.Options();
        w_options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p_path, w_options);
        int w_sample = 1;
        while(w_options.outWidth / (w_sample * 2) >= p_maxW || w_options.outHeight / (w_sample * 2) >= p_maxH)
            w_sample *= 2;
        w_options.inJustDecodeBounds = false;
        w_options.inSampleSize = w_sample;
        Bitmap w_bitmap = BitmapFactory.decodeFile(p_path, w_options);
        if(w_bitmap == null)
            return null;

        int w_degrees = 0;
        try {
            switch(new ExifInterface(p_path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90: w_degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: w_degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: w_degrees = 270; break;
            }
        }
        catch(IOException e)
        {
        }
        if(w_degrees == 0)
            return w_bitmap;
        Matrix w_matrix = new Matrix();
        w_matrix.postRotate(w_degrees);
        return Bitmap.createBitmap(w_bitmap, 0, 0, w_bitmap.getWidth(), w_bitmap.getHeight(), w_matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG in the temp folder, lowering the quality until the file is
     * within the upload limit. Returns the file's path.
     */
    public static String getSizeLimitedImageFilePath(Bitmap p_bitmap)
    {
        String w_path = null;
        for(int w_quality = 90; w_quality >= 30; w_quality -= 20)
        {
            w_path = writeJpeg(p_bitmap, w_quality);
            if(w_path == null || new File(w_path).length() <= IMAGE_SIZE_LIMIT)
                break;
        }
        return w_path;
    }

    /**
     * Writes the bitmap as a JPEG in the temp folder; null if it cannot.
     */
    public static String getImageFilePath(Bitmap p_bitmap)
    {
        return writeJpeg(p_bitmap, 90);
    }

    /**
     * The app's temp folder on external storage, created if missing, ending with "/".
     */
    public static String getTempFolderPath()
    {
        File w_folder = new File(Environment.getExternalStorageDirectory(), "com.valtarex.chat/temp");
        w_folder.mkdirs();
        return w_folder.getAbsolutePath() + "/";
    }

    /**
     * The file path behind a content or file URI, or null.
     */
    public static String getPath(Context p_context, Uri p_uri)
    {
        if("file".equals(p_uri.getScheme()))
            return p_uri.getPath();
        String w_path = null;
        Cursor w_cursor = p_context.getContentResolver().query(p_uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if(w_cursor != null)
        {
            if(w_cursor.moveToFirst())
                w_path = w_cursor.getString(0);
            w_cursor.close();
        }
        return w_path;
    }

    private static String writeJpeg(Bitmap p_bitmap, int p_quality)
    {
        if(p_bitmap == null)
            return null;
        File w_file = new File(getTempFolderPath() + "image_" + System.nanoTime() + ".jpg");
        try {
            FileOutputStream w_out = new FileOutputStream(w_file);
            p_bitmap.compress(Bitmap.CompressFormat.JPEG, p_quality, w_out);
            w_out.close();
        }
        catch(IOException e)
        {
            return null;
        }
        return w_file.getAbsolutePath();
    }
}
