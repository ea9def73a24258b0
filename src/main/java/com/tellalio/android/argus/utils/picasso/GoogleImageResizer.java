package com.tellalio.android.argus.utils.picasso;

import android.net.Uri;

/**
 * Asks Google's image servers for an image of the size shown: their URLs end in a size option
 * ("=s0" is the original), which is replaced by "=s&lt;size&gt;" ("-c" crops to a square). Other
 * URLs are returned as they are.
 */
public class GoogleImageResizer {
    public static String resizeImage(String url, int size) {
        return resizeImage(url, size, false);
    }

    public static String resizeImage(String url, int size, boolean crop) {
        if (url == null || !isGoogleImageUrl(url)) {
            return url;
        }
        int options = url.lastIndexOf('=');
        String base = options > url.lastIndexOf('/') ? url.substring(0, options) : url;
        return base + "=s" + size + (crop ? "-c" : "");
    }

    private static boolean isGoogleImageUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.endsWith("googleusercontent.com") || host.endsWith("ggpht.com"));
    }
}
