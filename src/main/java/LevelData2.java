import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current level's map and tables, read from /map/: <level>.txt has one line per tile row of
 * tile ids (-1 empty), <level>t.txt the trigger rows (x, y, kind, code), <level>o.txt the prop
 * rows (kind, -, x, y, linked item id) and <level>a.txt the actor rows (group, type, x, y,
 * facing). rules.txt has a row per level: whether the hero starts facing left (1), then two unused
 * values and the tile solidity rule (0 to 5) that Actor reads at index 3. Every tile is drawn
 * with the one placeholder image /map/tile.png.
 */
public final class LevelData2 {
    /**
     * [column][row][field]: field 0 the tile id, field 2 is 0 for a tile that collides.
     */
    public int[][][] tiles;
    public int widthTiles, heightTiles;
    public int[][] typeRules;
    /**
     * Door and switch gates at [4][row][5]: 0 open, 1 shut.
     */
    public int[][][] tileData = new int[5][46][6];
    public int[][] triggerTable;
    public int[][] objectTable;
    public int[][] actorTable;
    public boolean playerFlip;
    public Game game;
    public DataLoader loader = new DataLoader();
    public Image tileImage;

    public LevelData2(Game game) {
        this.game = game;
        typeRules = loader.readRows("/map/rules.txt", 0, 0, false);
    }

    public final void initLevel(int level) {
        int[][] rows = loader.readRows("/map/" + level + ".txt", 0, 0, false);
        heightTiles = rows.length;
        widthTiles = rows[0].length;
        tiles = new int[widthTiles][heightTiles][3];
        for (int row = 0; row < heightTiles; row++) {
            for (int col = 0; col < widthTiles; col++) {
                tiles[col][row][0] = rows[row][col];
            }
        }
        triggerTable = loader.readRows("/map/" + level + "t.txt", 0, 0, false);
        objectTable = loader.readRows("/map/" + level + "o.txt", 0, 0, false);
        actorTable = loader.readRows("/map/" + level + "a.txt", 0, 0, false);
        playerFlip = typeRules[level][0] == 1;
        if (tileImage == null) {
            try {
                tileImage = Image.createImage("/map/tile.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        game.spriteWorld.loadLevel(this);
    }

    /**
     * Lets go of the level being left.
     */
    public final void track() {
        tiles = null;
        triggerTable = null;
        objectTable = null;
        actorTable = null;
    }

    /**
     * Fills the screen with the sky colour and draws the tiles inside the camera's view.
     */
    public final void drawBackground(Graphics g, Camera camera, int level) {
        g.setColor(0x5080c0);
        g.fillRect(0, 0, 240, 320);
        if (tiles == null) {
            return;
        }
        for (int col = Math.max(0, camera.viewX / 16); col <= (camera.viewX + camera.viewWidth) / 16 && col < widthTiles; col++) {
            for (int row = Math.max(0, camera.viewY / 16); row <= (camera.viewY + camera.viewHeight) / 16 && row < heightTiles; row++) {
                if (tiles[col][row][0] != -1) {
                    game.drawImage(tileImage, col * 16, row * 16, Graphics.TOP | Graphics.LEFT, -camera.viewX, -camera.viewY);
                }
            }
        }
    }
}
