/*
 * Static helpers over external storage, with every path built from root() plus a FilePaths folder.
 * They cover a buffered stream copy, JSON form templates cached in Forms as kind_id.json,
 * signature PNGs in EncryptedImages, and shrinking a photo before it becomes a PDF. The user id
 * comes from the MedicalApplication preferences and network credentials from SQLiteWrapper.
 */
package com.lanlaza.medicalapplite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.lanlaza.medicalapplite.PDF.PDFGeneration;
import com.lanlaza.medicalapplite.Sqlite.SQLiteWrapper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths given to these helpers are relative to the external storage root.
 */
public class JUtil {

    /**
     * The bounding box in pixels that a photo is shrunk into, keeping its aspect ratio.
     */
    private static final int PHOTO_MAX_WIDTH = 480;
    private static final int PHOTO_MAX_HEIGHT = 640;

    static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Neither stream is closed here; the callers own
     * them.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    private static File templateFile(String kind, String id) {
        // Example: kind "survey" and id "12" give Forms/survey_12.json.
        return new File(root() + FilePaths.formTemplateFilePath, kind + "_" + id + ".json");
    }

    public static void storeFormTemplateInFile(String kind, String id, String template) {
        File file = templateFile(kind, id);
        // The mkdirs result is ignored; if the folder can't be made, the open below throws and the
        // error is logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8, matching how GetOfflineFormTemplate decodes it, and replacing any
            // earlier template with the same kind and id.
            out.write(template.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("JUtil", "storeFormTemplateInFile: " + e);
        }
    }

    /**
     * Returns null when nothing was stored for kind and id.
     */
    public static String GetOfflineFormTemplate(String kind, String id) {
        File file = templateFile(kind, id);
        if (!file.exists())
            return null;
        try {
            return new String(readFile(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("JUtil", "GetOfflineFormTemplate: " + e);
            return null;
        }
    }

    public static boolean storeSignatureImageOffline(String name, Bitmap bitmap) {
        File dir = new File(root() + FilePaths.encryptedImageFilePath);
        // Returns false when the folder is missing and can't be created.
        if (!dir.exists() && !dir.mkdirs())
            return false;
        // The upper-case ".PNG" suffix must match the one getSignatureImageOffline reads.
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".PNG"))) {
            // Passes on compress's result, so a failed encode also gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("JUtil", "storeSignatureImageOffline: " + e);
            return false;
        }
    }

    /**
     * The stored PNG as Base64, or "" when it cannot be read.
     */
    public static String getSignatureImageOffline(String name) {
        try {
            // Base64.DEFAULT breaks the output into lines, so the string contains newlines.
            return Base64.encodeToString(readFile(new File(root() + FilePaths.encryptedImageFilePath, name + ".PNG")), Base64.DEFAULT);
        } catch (IOException e) {
            Log.e("JUtil", "getSignatureImageOffline: " + e);
            return "";
        }
    }

    /**
     * The user's Network row keyed by its column names, or null when there is none.
     */
    public static JSONObject getNetworkCredentials(Context context, int userId) {
        // The cursor is closed in the finally block, even when there is no row.
        Cursor cursor = SQLiteWrapper.getInstance(context).getUserNetworkCredentials(userId);
        try {
            // Only the first row is read when there are several.
            if (!cursor.moveToFirst())
                return null;
            Map<String, String> row = new HashMap<>();
            for (String column : new String[]{SQLiteWrapper.SHARED_COMPUTER_IP_OR_COMPUTER_NAME, SQLiteWrapper.SHARED_FOLDER_NAME,
                    SQLiteWrapper.SHARED_USER_NAME, SQLiteWrapper.SHARED_PASSWORD}) {
                row.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            // The JSON keys are the SQLiteWrapper column constants, not display names.
            return new JSONObject(row);
        } finally {
            cursor.close();
        }
    }

    /**
     * The logged-in user's numeric id, or 0 when USER_ID is empty or not a number (the demo user).
     */
    public static int getUserId(Context context) {
        String userId = context.getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE).getString("USER_ID", "");
        try {
            // trim lets " 42 " parse as 42.
            return Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the decrypted copy of fileName exists.
     */
    public static boolean checkFile(String fileName) {
        // Checks only the DecryptedPDF folder.
        return new File(root() + FilePaths.decryptedPdfFilePath, fileName).exists();
    }

    public static boolean deleteFileFromDevice(String path) {
        // path is relative to root(), for example a FilePaths folder plus "/" and a name. Returns
        // false when nothing was deleted.
        return new File(root() + path).delete();
    }

    /**
     * Shrinks the photo to fit a PDF page, writes it as the encrypted PDF fileName.pdf and returns
     * that name, or "" when that fails.
     */
    public static String saveCompressedImage(File photoFile, Context context, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the width and height, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        // Integer division with the smaller ratio: 1920x2560 gives min(4, 4) = 4, and 2000x640
        // gives min(4, 1) = 1, so neither side drops below the box. BitmapFactory rounds the
        // sample size down to a power of two.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / PHOTO_MAX_WIDTH, options.outHeight / PHOTO_MAX_HEIGHT));
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        if (photo == null)
            return "";
        // Never above 1, so a photo is never enlarged. Example: 1000x800 gives min(0.48, 0.8) =
        // 0.48, which scales it to 480x384.
        float scale = Math.min(1f, Math.min((float) PHOTO_MAX_WIDTH / photo.getWidth(), (float) PHOTO_MAX_HEIGHT / photo.getHeight()));
        // Math.max(1, ...) keeps each side at least one pixel.
        Bitmap compressed = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                Math.max(1, Math.round(photo.getHeight() * scale)), true);
        SharedPreferences prefs = context.getSharedPreferences("MedicalApplication", Context.MODE_PRIVATE);
        // USERNAME and Form_Type default to "" when unset, and the PDF's name is fileName plus
        // ".pdf".
        if (new PDFGeneration().convert_image_to_pdf(prefs.getString("USERNAME", ""), fileName, compressed, prefs.getString("Form_Type", "")))
            return fileName + ".pdf";
        return "";
    }
}
