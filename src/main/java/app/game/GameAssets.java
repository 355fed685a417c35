/*
 * Static helpers read resources found through the given MIDlet's class: whole files, fixed-length
 * prefixes, caller buffers, one-bit-per-pixel images and melodies built from note tables. Each
 * method catches its own exceptions and then returns null, a partly filled result or nothing, so
 * callers must check what they get. A shared seed, set from the clock at class load, drives a
 * small pseudo-random generator.
 */
package app.game;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Some utilities for reading files.
 * 
 */
public class GameAssets {
    static long seed = System.currentTimeMillis();

    /**
     * Copies one byte at a time until read returns -1. A missing resource gives a null stream; the
     * resulting exception is caught, printed, and the method returns null.
     */
    public static byte[] loadRaw(MIDlet midlet, String filename) {
        InputStream stream = midlet.getClass().getResourceAsStream(filename);
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        try {
            int ch;
            do {
                ch = stream.read();
                if (ch != -1)
                    array.write(ch);
            } while (ch != -1);
            stream.close();
            array.close();
            return array.toByteArray();
        } catch (Exception e) {
            System.out.println("loadRAW (" + filename + "):" + e);
            return null;
        }
    }

    /**
     * Fills a count-byte array with a single read call; a missing resource returns null.
     */
    public static byte[] loadRawPrefix(MIDlet midlet, String filename, int count) {
        InputStream stream = midlet.getClass().getResourceAsStream(filename);
        byte[] stuff = new byte[count];
        try {
            stream.read(stuff);
            stream.close();
        } catch (Exception e) {
            return null;
        }
        return stuff;
    }

    public static void loadRawInto(MIDlet midlet, String filename, byte[] buffer) {
        InputStream stream = midlet.getClass().getResourceAsStream(filename);
        try {
            stream.read(buffer);
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each row is width/8 bytes at one bit per pixel, so a 104-wide image reads 13 bytes per row
     * for height rows. On an error the message is printed and the image is still returned with the
     * rows read so far.
     */
    public static ExtendedImage loadPixels(MIDlet midlet, String filename, int width, int height) {
        ExtendedImage image = new ExtendedImage(Image.createImage(width, height));
        InputStream stream = midlet.getClass().getResourceAsStream(filename);
        byte[] row = new byte[width / 8];
        try {
            for (int y = 0; y < height; ++y) {
                stream.read(row);
                image.setPixels(row, 0, y, width, 1);
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("loadRAW (" + filename + "):" + e);
        }
        row = null;
        System.gc();
        return image;
    }

    public static Image loadImage(MIDlet midlet, String filename, int width, int height) {
        ExtendedImage image = loadPixels(midlet, filename, width, height);
        if (image != null)
            return image.getImage();

        return null;
    }

    public static int nextRandom(int range) {
        // linear congruential generator, result scaled to [0, range)
        seed = ((seed * 1091289595L) + 2542161L) & 0xFFFFFFFF;
        // Bits 16 to 31 of the seed, a value from 0 to 65535, are scaled by range: 32768 with
        // range 10 gives 32768*10/65536 = 5.
        int random = (int) (((seed >> 16) & 0xFFFF) * range / (1L << 16));
        return random;
    }

    /**
     * Each row of notes supplies appendNote's two arguments in order; any exception from the
     * composer drops the melody and returns null.
     */
    public static Melody buildMelody(int[][] notes, int bpm) {
        MelodyComposer composer = new MelodyComposer();
        composer.setBPM(bpm);
        try {
            for (int i = 0; i < notes.length; ++i) {
                composer.appendNote(notes[i][0], notes[i][1]);
            }
            Melody melody = composer.getMelody();
            return melody;
        } catch (Exception e) {
        }
        return null;
    }
}
