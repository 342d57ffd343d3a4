/*
 * Checks that ContentRootResolver maps content URIs of the "auth" authority onto files below the
 * root registered for the first path segment. It decodes percent escapes, returns canonical files,
 * throws SecurityException for paths leaving the root and IllegalStateException for unknown
 * segments. The tests also cover how isUnderRoot treats trailing slashes.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;

import org.junit.Test;

public class ContentRootResolverTest {
    private final File root = new File(System.getProperty("java.io.tmpdir"), "resolver-root");

    private File resolve(String path) {
        ContentRootResolver resolver = new ContentRootResolver("auth");
        resolver.roots.put("files", root);
        // Only the "files" segment is registered, so any other first segment has no root.
        return resolver.getFileForUri(Uri.parse("content://auth" + path));
    }

    @Test
    public void resolvesUnderTheTaggedRoot() throws Exception {
        // %20 is decoded to a space and the result is compared in canonical form.
        assertEquals(new File(root, "a/b c.txt").getCanonicalFile(), resolve("/files/a/b%20c.txt"));
    }

    @Test
    public void rejectsEscapesAndUnknownTags() {
        // The ".." parts resolve to a path outside the root, which is rejected instead of
        // returned.
        assertThrows(SecurityException.class, () -> resolve("/files/../../etc/passwd"));
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> resolve("/other/x"));
        assertEquals("Unable to find configured root for content://auth/other/x", e.getMessage());
    }

    @Test
    public void underRootAcceptsRootAndChildrenOnly() {
        // A trailing slash on either argument does not matter, and the root itself counts as under
        // itself.
        assertTrue(ContentRootResolver.isUnderRoot("/data/root/", "/data/root"));
        assertTrue(ContentRootResolver.isUnderRoot("/data/root/a", "/data/root/"));
        // "/data/rootX" only shares a text prefix with "/data/root", so it is not under it.
        assertFalse(ContentRootResolver.isUnderRoot("/data/rootX", "/data/root"));
    }
}
