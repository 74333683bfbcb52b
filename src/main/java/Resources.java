import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Pictures, music, data and strings, each found by id. A resource is the file /res/&lt;id&gt;;
 * strings come from /lang/&lt;code&gt;.txt for the current locale, the locales from
 * /lang/locales.txt, all plain UTF-8 with one id=text a line.
 */
public final class Resources {
    private static String[] codes;
    private static String[] names;
    private static String[] strings;
    private static Hashtable<Integer, Image> images = new Hashtable<Integer, Image>();

    // Reads the locale list and applies the locale saved in int slot 2.
    public static void init() {
        String[][] table = Resources.readTable("/lang/locales.txt");
        codes = new String[table.length];
        names = new String[table.length];
        for (int i = 0; i < table.length; ++i) {
            codes[i] = table[i][0];
            names[i] = table[i][1];
        }
        Resources.setLocale(Storage.getIntSlot(2));
    }

    public static void release() {
        images.clear();
        strings = null;
    }

    public static String[] getLocales() {
        return names;
    }

    // The index of the locale whose code starts microedition.locale ("de" for "de-DE"), or -1.
    public static int getDefaultLocale() {
        String locale = System.getProperty("microedition.locale");
        for (int i = 0; locale != null && i < codes.length; ++i) {
            if (locale.startsWith(codes[i])) {
                return i;
            }
        }
        return -1;
    }

    public static void setLocale(int index) {
        String[][] table = Resources.readTable("/lang/" + codes[index] + ".txt");
        strings = new String[256];
        for (int i = 0; i < table.length; ++i) {
            strings[Integer.parseInt(table[i][0])] = table[i][1];
        }
    }

    public static String getString(int id) {
        return strings[id];
    }

    public static Image loadImage(int id) {
        byte[] data = Resources.loadBytes(id);
        return Image.createImage(data, 0, data.length);
    }

    // Kept until release, so each picture is decoded once a session.
    public static Image getImage(int id) {
        Image image = images.get(id);
        if (image == null) {
            image = Resources.loadImage(id);
            images.put(id, image);
        }
        return image;
    }

    public static byte[] loadBytes(int id) {
        return Resources.readFile("/res/" + id);
    }

    private static byte[] readFile(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = Resources.class.getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        } catch (Exception exception) {
            // A missing resource reads as empty.
        }
        return bytes.toByteArray();
    }

    // The id=text lines of a file as {id, text} pairs; lines without '=' are skipped.
    private static String[][] readTable(String path) {
        Vector<String[]> rows = new Vector<String[]>();
        try {
            String text = new String(Resources.readFile(path), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                int equals = line.indexOf('=');
                if (equals > 0) {
                    rows.addElement(new String[]{line.substring(0, equals), line.substring(equals + 1)});
                }
                start = end + 1;
            }
        } catch (Exception exception) {
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }
}
