// Stand-in for androidx.core's FileProvider: the path helper that the project calls.
package androidx.core.content;

public class FileProvider {
    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
