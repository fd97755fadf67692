package com.samsung.wifitransfer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Static text helpers: device names in string resources, paths of picked documents and MIME
 * types of received files.
 */
public class StringUtils {

    /**
     * The placeholder of the string resources, so they also work with getString(id, arg).
     */
    private static final String PLACEHOLDER = "%1$s";

    /**
     * Literal replacement, so a stray '%' in a translation cannot break the text. A null value
     * (no device name yet) becomes an empty string.
     */
    public static String doReplacement(String pTemplate, String pValue) {
        // String.replace replaces every occurrence. For example, "Send to %1$s" with a null value
        // gives "Send to ".
        return pTemplate.replace(PLACEHOLDER, pValue == null ? "" : pValue);
    }

    /**
     * Absolute file-system path of a document picked with ACTION_OPEN_DOCUMENT. Never null: when
     * nothing better is found, the Uri's own path is returned.
     */
    public static String getPath(Context pContext, Uri pUri) {
        String path = null;

        if ("file".equalsIgnoreCase(pUri.getScheme())) {
            path = pUri.getPath();
        } else if (DocumentsContract.isDocumentUri(pContext, pUri)) {
            String docId = DocumentsContract.getDocumentId(pUri);
            // The limit of 2 keeps any later colons inside the path: "primary:a:b.txt" gives
            // "primary" and "a:b.txt". An id with no colon gives a single element.
            String[] split = docId.split(":", 2);

            switch (pUri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // "primary:Download/a.txt" is relative to the primary external storage.
                    if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    break;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id already holds the absolute path.
                    if (docId.startsWith("raw:")) {
                        path = docId.substring("raw:".length());
                    } else if (docId.matches("\\d+")) {
                        Uri downloadUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = queryData(pContext, downloadUri, null, null);
                    }
                    break;
                case "com.android.providers.media.documents":
                    Uri contentUri = null;
                    // split always has at least one element, so split[0] is safe; split[1] is
                    // checked below.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null && split.length == 2) {
                        path = queryData(pContext, contentUri, "_id=?", new String[]{split[1]});
                    }
                    break;
                // Any other document authority gets no path here and falls back to the Uri.
                default:
            }
        } else if ("content".equalsIgnoreCase(pUri.getScheme())) {
            path = queryData(pContext, pUri, null, null);
        }

        // Fallbacks in order: the Uri's path, then the whole Uri string, so the result is never
        // null.
        if (path == null) {
            path = pUri.getPath();
        }
        return path != null ? path : pUri.toString();
    }

    /**
     * Reads the _data column of the first row, or null when there is none or the query fails.
     */
    private static String queryData(Context pContext, Uri pUri, String pSelection, String[] pSelectionArgs) {
        Cursor cursor = null;
        try {
            cursor = pContext.getContentResolver().query(pUri, new String[]{MediaStore.MediaColumns.DATA},
                    pSelection, pSelectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The provider may not have a _data column; that counts as "no path".
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            SLog.Log("StringUtils.queryData", "Cannot read the path of " + pUri + ": " + e.getMessage());
        } finally {
            // Closed on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * MIME type from the file extension, or the wildcard type when it is unknown.
     */
    public static String getMimeType(String pPath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(pPath);
        // getFileExtensionFromUrl gives "" for names with characters such as spaces.
        if ((extension == null || extension.isEmpty()) && pPath.lastIndexOf('.') > pPath.lastIndexOf('/')) {
            extension = pPath.substring(pPath.lastIndexOf('.') + 1);
        }

        String type = null;
        if (extension != null && !extension.isEmpty()) {
            // MimeTypeMap keys are lower-case. Locale.US keeps a locale such as Turkish from
            // changing how "I" is lowered.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        return type != null ? type : "*/*";
    }
}
