// Stand-in of the app's server for this project: placeholder art and sound it serves (one solid
// shape per PNG, drawn headless with java.awt; short sine-tone WAV files).
package standin.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.imageio.ImageIO;

final class Media {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Media() {
    }

    /** A well separated colour for the n-th item (golden-ratio hue steps). */
    static Color colour(int n) {
        return Color.getHSBColor((n * 0.618034f) % 1f, 0.65f, 0.85f);
    }

    /** A filled circle on a clear background, with an optional short label in white. */
    static byte[] circle(int size, Color c, String label) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(img, c);
        g.fillOval(0, 0, size, size);
        label(g, label, size, size);
        return png(img, g);
    }

    /** A filled rectangle with an optional label (lesson pictures, banners). */
    static byte[] rect(int w, int h, Color c, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, c);
        g.fillRect(0, 0, w, h);
        label(g, label, w, h);
        return png(img, g);
    }

    private static Graphics2D start(BufferedImage img, Color c) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c.darker());
        return g;
    }

    private static void label(Graphics2D g, String text, int w, int h) {
        if (text == null || text.isEmpty()) return;
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 3)));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, (w - fm.stringWidth(text)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
    }

    private static byte[] png(BufferedImage img, Graphics2D g) {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A mono 16-bit 8 kHz WAV holding a sine tone. */
    static byte[] tone(double hz, double seconds) {
        int rate = 8000, n = (int) (rate * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(2 * n);
        for (int k = 0; k < n; k++) {
            double fade = Math.min(1, Math.min(k, n - k) / 400.0);
            b.putShort((short) (Math.sin(2 * Math.PI * hz * k / rate) * 8000 * fade));
        }
        return b.array();
    }
}
