/*
 * Parses test resources from the classpath: /rows.txt as rows of ints, and /grid.txt as lines
 * split at stars into cells of ints. Rows and lines may differ in length, and blank lines are
 * skipped. A path with no resource gives null instead of throwing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataLoaderTest {
    private final DataLoader loader = new DataLoader();

    @Test
    public void readsRowsOfDifferentLengthsAndSkipsBlankLines() {
        int[][] rows = loader.readRows("/rows.txt", 0, 0, false);
        assertEquals(2, rows.length);
        assertArrayEquals(new int[]{1, 2, 3}, rows[0]);
        assertArrayEquals(new int[]{-4, 5}, rows[1]);
    }

    @Test
    public void splitsGridLinesIntoCellsAtStars() {
        // The first line holds three cells, the second one; each cell is its own int row.
        int[][][] grid = loader.readStarGrid("/grid.txt", 0, 0, false);
        assertEquals(2, grid.length);
        assertEquals(3, grid[0].length);
        assertArrayEquals(new int[]{1, 2}, grid[0][0]);
        assertArrayEquals(new int[]{-1}, grid[0][2]);
        assertArrayEquals(new int[]{7}, grid[1][0]);
    }

    @Test
    public void missingResourceGivesNull() {
        assertNull(loader.readRows("/none.txt", 0, 0, false));
    }
}
