// Part of the stand-in for the app's backend: PNG images drawn at run time (captcha codes, plain
// coin icons and banners, the invite card), headless with java.awt.
package server;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

final class Images {
    private Images() {
    }

    static byte[] captcha(String code, Random rnd) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, new Color(236, 240, 245));
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(160), rnd.nextInt(160), rnd.nextInt(160)));
            g.drawLine(rnd.nextInt(120), rnd.nextInt(44), rnd.nextInt(120), rnd.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(20 + rnd.nextInt(90), 20 + rnd.nextInt(90), 60 + rnd.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 12 + i * 26, 32 + rnd.nextInt(6) - 3);
        }
        return png(img, g);
    }

    /** A coin icon: a solid circle in a colour taken from the name, with the name's first letter. */
    static byte[] icon(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(img, null);
        g.setColor(colour(name));
        g.fillOval(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        g.drawString(letter, 32 - g.getFontMetrics().stringWidth(letter) / 2, 43);
        return png(img, g);
    }

    static byte[] banner(String name) {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, colour("banner" + name));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString("Banner " + name, 40, 170);
        return png(img, g);
    }

    static byte[] inviteCard(String code, String link) {
        BufferedImage img = new BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, new Color(24, 144, 130));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString("Invite code: " + code, 40, 150);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        g.drawString(link, 40, 220);
        return png(img, g);
    }

    private static Color colour(String name) {
        int h = name.toLowerCase().hashCode();
        return Color.getHSBColor((h & 0xffff) / 65536f, 0.6f, 0.75f);
    }

    private static Graphics2D start(BufferedImage img, Color background) {
        System.setProperty("java.awt.headless", "true");
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        return g;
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
}
