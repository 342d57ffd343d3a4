/*
 * Maps a content URI back to a file under one of the named roots in the roots map. The first path
 * segment picks the root, and the rest of the path is resolved against that root. The result is
 * canonicalized and rejected if it ends up outside the root.
 */
package ad.render;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class ContentRootResolver implements FileRootStrategy {
    public final String authority;
    /**
     * Keys are URI tags and values are root directories; getFileForUri only reads this map, and
     * nothing in this class adds to it.
     */
    public final HashMap roots = new HashMap();

    public ContentRootResolver(String authority) {
        this.authority = authority;
    }

    /**
     * With root "/data/files", the paths "/data/files" and "/data/files/a" pass but "/data/files2"
     * fails, because a prefix match must end at a slash.
     */
    public static boolean isUnderRoot(String path, String root) {
        String cleanPath = FileProvider.removeTrailingSlash(path);
        String cleanRoot = FileProvider.removeTrailingSlash(root);
        return cleanPath.equals(cleanRoot) || cleanPath.startsWith(cleanRoot + "/");
    }

    public final File getFileForUri(Uri uri) {
        String uriPath = uri.getEncodedPath();
        // For "/files/a/b.txt" the tag is "files" and the subpath is "a/b.txt"; a path with no
        // second slash makes substring throw.
        int splitIndex = uriPath.indexOf('/', 1);
        String tag = Uri.decode(uriPath.substring(1, splitIndex));
        String subPath = Uri.decode(uriPath.substring(splitIndex + 1));
        File root = (File) this.roots.get(tag);
        if (root != null) {
            File file = new File(root, subPath);
            try {
                // Canonicalizing resolves ".." and symlinks, so a subpath such as "../x" ends up
                // outside the root and is caught by the check below.
                File canonicalFile = file.getCanonicalFile();
                if (!isUnderRoot(canonicalFile.getPath(), root.getPath())) {
                    throw new SecurityException("Resolved path jumped beyond configured root");
                }
                return canonicalFile;
            } catch (IOException e) {
                throw new IllegalStateException("Failed to resolve canonical path for " + file);
            }
        } else {
            throw new IllegalStateException("Unable to find configured root for " + uri);
        }
    }
}
