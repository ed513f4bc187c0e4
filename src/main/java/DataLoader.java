import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the game's integer tables from text resources. A table is one row per line, its values
 * split by commas or spaces; a grid line also splits into cells at each '*'. Blank lines are
 * skipped and rows may differ in length. A missing resource gives null.
 */
public final class DataLoader {

    /**
     * The two int arguments and the flag are accepted as the callers pass them; the plain text
     * tables need neither, so the whole resource is read.
     */
    public final int[][] readRows(String path, int offset, int length, boolean packed) {
        String[] lines = readLines(path);
        if (lines == null) {
            return null;
        }
        int[][] rows = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = parseInts(lines[i]);
        }
        return rows;
    }

    public final int[][][] readStarGrid(String path, int offset, int length, boolean packed) {
        String[] lines = readLines(path);
        if (lines == null) {
            return null;
        }
        int[][][] grid = new int[lines.length][][];
        for (int i = 0; i < lines.length; i++) {
            Vector cells = new Vector();
            int start = 0;
            int star;
            while ((star = lines[i].indexOf('*', start)) != -1) {
                cells.addElement(lines[i].substring(start, star));
                start = star + 1;
            }
            cells.addElement(lines[i].substring(start));
            grid[i] = new int[cells.size()][];
            for (int c = 0; c < grid[i].length; c++) {
                grid[i][c] = parseInts((String) cells.elementAt(c));
            }
        }
        return grid;
    }

    private static int[] parseInts(String text) {
        Vector values = new Vector();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '-' || (c >= '0' && c <= '9')) {
                if (start == -1) {
                    start = i;
                }
            } else if (start != -1) {
                values.addElement(text.substring(start, i));
                start = -1;
            }
        }
        int[] row = new int[values.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = Integer.parseInt((String) values.elementAt(i));
        }
        return row;
    }

    private String[] readLines(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            int c;
            do {
                c = in.read();
                if (c == '\n' || c == -1) {
                    if (line.toString().trim().length() > 0) {
                        lines.addElement(line.toString());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            } while (c != -1);
            in.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
