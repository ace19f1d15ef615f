package standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in server part: what the server reads from a stored file. A picture (a file the JDK's
 * image classes decode, or the cover art in a song's ID3v2 tag) gives the thumbnail and preview
 * renditions, scaled from it, and its size; a song gives its title, artist and album from its tag.
 */
final class MediaInfo {
    static final int THUMBNAIL_SIZE = 256;
    static final int PREVIEW_SIZE = 1280;
    private static final Charset[] ENCODINGS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

    private MediaInfo() {
    }

    /**
     * Puts the file's "metadata" and "renditions" into its entry.
     */
    static void describe(Map<String, Object> file, byte[] bytes) {
        final Map<String, Object> metadata = new LinkedHashMap<String, Object>();
        final Map<String, byte[]> frames = frames(bytes);
        for (String[] tag : new String[][] {{"TIT2", "title"}, {"TPE1", "artist"}, {"TALB", "album"}}) {
            if (frames.get(tag[0]) != null && frames.get(tag[0]).length > 0) {
                metadata.put(tag[1], text(frames.get(tag[0])));
            }
        }
        final BufferedImage image = decode(bytes);
        final BufferedImage picture = image != null ? image : decode(cover(frames.get("APIC")));
        if (picture != null) {
            metadata.put(image != null ? "resolution" : "coverArtSize", picture.getWidth() + "x" + picture.getHeight());
        }
        file.put("metadata", metadata);
        file.put("renditions", picture != null ? Arrays.asList("thumbnail", "preview") : new ArrayList<Object>());
    }

    /**
     * @param maxSize the longest side wanted, or 0 for the rendition's own.
     * @return the rendition as JPEG, never larger than the picture, or null when the file has none.
     */
    static byte[] rendition(byte[] bytes, String name, int maxSize) throws IOException {
        BufferedImage picture = decode(bytes);
        if (picture == null) {
            picture = decode(cover(frames(bytes).get("APIC")));
        }
        if (picture == null || !("thumbnail".equals(name) || "preview".equals(name))) {
            return null;
        }
        final int limit = maxSize > 0 ? maxSize : "preview".equals(name) ? PREVIEW_SIZE : THUMBNAIL_SIZE;
        final double scale = Math.min(1.0, (double) limit / Math.max(picture.getWidth(), picture.getHeight()));
        final int width = Math.max(1, (int) Math.round(picture.getWidth() * scale));
        final int height = Math.max(1, (int) Math.round(picture.getHeight() * scale));
        final BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(picture, 0, 0, width, height, null);
        graphics.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "jpg", out);
        return out.toByteArray();
    }

    private static BufferedImage decode(byte[] bytes) {
        try {
            return bytes != null ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the frames of the ID3v2.3 or 2.4 tag the bytes begin with, by frame id.
     */
    private static Map<String, byte[]> frames(byte[] b) {
        final Map<String, byte[]> frames = new HashMap<String, byte[]>();
        if (b == null || b.length < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3' || b[3] < 3 || b[3] > 4) {
            return frames;
        }
        final int end = Math.min(b.length, 10 + size(b, 6, true));
        int pos = (b[5] & 0x40) == 0 ? 10 : 10 + (b[3] == 4 ? size(b, 10, true) : size(b, 10, false) + 4);
        while (pos + 10 <= end && b[pos] != 0) {
            final int start = pos + 10;
            final int length = size(b, pos + 4, b[3] == 4);
            if (length < 0 || start + length > end) {
                break;
            }
            frames.put(new String(b, pos, 4, StandardCharsets.ISO_8859_1), Arrays.copyOfRange(b, start, start + length));
            pos = start + length;
        }
        return frames;
    }

    /**
     * A four-byte big-endian size; of seven-bit bytes when synchsafe.
     */
    private static int size(byte[] b, int at, boolean synchsafe) {
        int size = 0;
        for (int i = 0; i < 4; i++) {
            size = synchsafe ? size << 7 | b[at + i] & 0x7f : size << 8 | b[at + i] & 0xff;
        }
        return size;
    }

    /**
     * A text frame: its encoding byte, then the text.
     */
    private static String text(byte[] frame) {
        String text = new String(frame, 1, frame.length - 1, ENCODINGS[frame[0] & 3]);
        while (text.endsWith("\0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * The picture of an APIC frame: after the text encoding, the MIME type, the picture type and
     * the description.
     */
    private static byte[] cover(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return null;
        }
        final int width = frame[0] == 1 || frame[0] == 2 ? 2 : 1;
        int pos = terminator(frame, 1, 1) + 2;
        pos = terminator(frame, pos, width) + width;
        return pos < frame.length ? Arrays.copyOfRange(frame, pos, frame.length) : null;
    }

    private static int terminator(byte[] b, int from, int width) {
        int i = from;
        while (i + width <= b.length && (b[i] != 0 || b[i + width - 1] != 0)) {
            i += width;
        }
        return i;
    }
}
