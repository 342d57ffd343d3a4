/*
 * Runs three demonstrations in turn and prints each result. First it checks two display placements
 * against medium-rectangle banner parameters. Then it resolves a content URI through a named root
 * directory. Last it writes five bytes from a one-segment buffer into a sink over a byte stream.
 */
package ad.render.example;

import ad.render.BannerRequestParameters;
import ad.render.BufferSegment;
import ad.render.ContentRootResolver;
import ad.render.IoTimeout;
import ad.render.OutputStreamSink;
import ad.render.SegmentBuffer;
import ad.render.ValidationError;

import android.net.Uri;

import com.explorestack.protobuf.adcom.Placement;

import io.bidmachine.AdFormat;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.BannerAdSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The library's example: a banner placement check, a content URI resolved to a file, and a sink write.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        BannerRequestParameters banner = new BannerRequestParameters(
                new AdPlacementConfig(new AdFormat.Banner(BannerAdSize.MediumRectangle)));
        // Both placements pass false as the first argument; the tests show that true fails the
        // check with an 'Instl' message.
        for (Placement.DisplayPlacement display : new Placement.DisplayPlacement[] {
                new Placement.DisplayPlacement(false, 320, 50), new Placement.DisplayPlacement(false, 300, 250)}) {
            // A null error means the placement passed every check; otherwise its message is
            // printed.
            ValidationError error = banner.checkPlacement(new Placement(display));
            System.out.println("placement " + display.getW() + "x" + display.getH() + ": "
                    + (error == null ? "fits" : error.message));
        }

        File root = new File(System.getProperty("java.io.tmpdir"), "example-root");
        ContentRootResolver resolver = new ContentRootResolver("example.files");
        // The key matches the URI's first path segment, and the URI's authority matches the string
        // given to the resolver.
        resolver.roots.put("files", root);
        Uri uri = Uri.parse("content://example.files/files/docs/a%20b.txt");
        System.out.println(uri + " -> " + resolver.getFileForUri(uri));

        byte[] bytes = "hello, sink".getBytes(StandardCharsets.UTF_8);
        SegmentBuffer buffer = new SegmentBuffer();
        buffer.head = new BufferSegment(bytes, 0, bytes.length);
        // The buffer is filled directly, so its size is set by hand to the segment's 11 bytes.
        buffer.size = bytes.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamSink sink = new OutputStreamSink(out, new IoTimeout());
        // Asks for 5 of the 11 bytes; the print shows what reached the stream and the size the
        // buffer reports afterwards.
        sink.write(buffer, 5);
        System.out.println(sink + " wrote \"" + out.toString("UTF-8") + "\", " + buffer.size + " bytes left");
    }
}
