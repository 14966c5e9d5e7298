package utils;

import android.webkit.MimeTypeMap;

public class webtools {

    /** The extension of the url's path with its leading dot, or "" when it has none. */
    public static String getExtensionFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension.isEmpty() ? "" : "." + extension;
    }
}
