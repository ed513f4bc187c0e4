/**
 * Holds integer tables that DataLoader.readRows parses from files: three level-wide tables
 * (baseTable, extraTable, rectEntries) and six tables with one slot per level.
 * allocate(levelCount) must run before any per-level load, because loadSprite, loadLeftRight,
 * loadAnim, loadOverlay and loadHitboxes store into the arrays it creates; a level index outside 0
 * to levelCount - 1 throws ArrayIndexOutOfBoundsException. loadEntries and loadHitboxes unpack
 * packed rows: column 0 gives a count n, and the next n groups of 4 (entries) or 6 (hitboxes)
 * values become the rows of a nested array, so {2, 1, 2, 3, 4, 5, 6, 7, 8} becomes {{1, 2, 3, 4},
 * {5, 6, 7, 8}}. Values past the last group are ignored, and a row that is too short throws. After
 * clear drops every table, allocate is needed again before any per-level load.
 */
public final class LevelData {
	public int[][] extraTable;
	public int[][][] rectEntries;
	public int[][] baseTable;
	public int[][][][] hitboxTables;
	public int[][][] animTable;
	public int[][][] leftTable;
	public int[][][] rightTable;
	public int[][][] spriteTable;
	public int[][][] overlayTable;
	public DataLoader reader;

	public LevelData(DataLoader reader) {
		this.reader = reader;
	}

	public final void allocate(int levelCount) {
		this.hitboxTables = new int[levelCount][][][];
		this.animTable = new int[levelCount][][];
		this.leftTable = new int[levelCount][][];
		this.rightTable = new int[levelCount][][];
		this.spriteTable = new int[levelCount][][];
		this.overlayTable = new int[levelCount][][];
	}

	public final void clear() {
		this.hitboxTables = null;
		this.animTable = null;
		this.leftTable = null;
		this.rightTable = null;
		this.spriteTable = null;
		this.overlayTable = null;
		this.extraTable = null;
		this.rectEntries = null;
		this.baseTable = null;
	}

	public final void loadBaseTable(String path) {
		this.baseTable = this.reader.readRows(path, 0, 0, false);
	}

	public final void loadEntries(String path) {
		int[][] entryTable = this.reader.readRows(path, 0, 0, false);
		this.rectEntries = new int[entryTable.length][][];
		for (int entry = 0; entry < this.rectEntries.length; ++entry) {
			int offset = 0;
			this.rectEntries[entry] = new int[entryTable[entry][0]][4];
			for (int cell = 0; cell < this.rectEntries[entry].length; ++cell) {
				for (int value = 0; value < this.rectEntries[entry][cell].length; ++value) {
					this.rectEntries[entry][cell][value] = entryTable[entry][++offset];
				}
			}
		}
	}

	public final void loadExtraTable(String path) {
		this.extraTable = this.reader.readRows(path, 0, 0, false);
	}

	public final void loadSprite(String path, int level) {
		this.spriteTable[level] = this.reader.readRows(path, 0, 0, false);
	}

	public final void loadLeftRight(String left, String right, int level) {
		this.leftTable[level] = this.reader.readRows(left, 0, 0, false);
		this.rightTable[level] = this.reader.readRows(right, 0, 0, false);
	}

	public final void loadAnim(String path, int level) {
		this.animTable[level] = this.reader.readRows(path, 0, 0, false);
	}

	public final void loadOverlay(String path, int level) {
		this.overlayTable[level] = this.reader.readRows(path, 0, 0, false);
	}

	public final void loadHitboxes(String path, int level) {
		int[][] hitboxTable = this.reader.readRows(path, 0, 0, false);
		this.hitboxTables[level] = new int[hitboxTable.length][][];
		for (int entry = 0; entry < this.hitboxTables[level].length; ++entry) {
			int offset = 0;
			this.hitboxTables[level][entry] = new int[hitboxTable[entry][0]][6];
			for (int cell = 0; cell < this.hitboxTables[level][entry].length; ++cell) {
				for (int value = 0; value < this.hitboxTables[level][entry][cell].length; ++value) {
					this.hitboxTables[level][entry][cell][value] = hitboxTable[entry][++offset];
				}
			}
		}
	}
}
