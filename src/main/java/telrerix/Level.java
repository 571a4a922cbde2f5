/*
 * Loads a level's block grid from a binary resource into static tables, records the player start
 * and end positions, and draws the visible part of the level over a background. loadLevel fills
 * blocks, undoBlocks and the item tables. initLevel loads the graphics and sets currentLevel, and
 * render reads fields set by both methods. Each blocks cell holds the block type in its high
 * nibble and its tile frame, which is the type minus one, in its low nibble. The static lookups
 * turn pixel or grid positions into cells and search the 100-slot item tables linearly, and
 * placeItem writes new cells, saving any covered block in undoBlocks.
 */
package telrerix;

import javax.microedition.lcdui.Graphics;

public class Level {

    /**
     * Width and height of the grid in blocks, read from the first two file bytes; rowAt and colAt
     * clamp to them.
     */
    public static byte mapWidth = 0;
    public static byte mapHeight = 0;
    static boolean[] blockFlags = {false, true, true, false, true, true, false, false,
        true, true, false, false, true, true, true};
    /**
     * items holds the low nibble of an item cell and itempos its cell index, row * mapWidth +
     * column; clearItems sets every slot of both to -1.
     */
    public static byte[] items = new byte[100];  //type
    public static int[] itempos = new int[100];  //location
    /**
     * placeItem looks up the slot whose itemslot equals its index argument, then resets that entry
     * to -1.
     */
    public static int[] itemslot = new int[100];
    /**
     * Per-cell copy of a block that placeItem covered; loadLevel zeroes every cell.
     */
    public static byte[][] undoBlocks = null;
    /**
     * When true for a slot, render draws that type-6 cell with frame 17.
     */
    public static boolean[] itemUse = new boolean[100];
    /**
     * One random frame from 0 to 2 per background tile, read only for even levels.
     */
    private byte[][] fondopos;
    private int fondoWidth;
    private int fondoHeight;
    private FrameClip fondo;
    public static byte[][] blocks = null;

    public FrameClip tileSheet;

    public static int currentLevel = 0;

    public static int initialPlayerX = 0;
    public static int initialPlayerY = 0;

    public static int finalPlayerX = 0;
    public static int finalPlayerY = 0;

    /** Constructor. The level itself is set up by loadLevel and initLevel. */
    public Level(PMIDlet midlet) {
    }

    /** Loads the block map of a level from its file and records its items and player positions. */
    public final void loadLevel(int levelNum) {
        System.out.println("Ini crea escenario");

        // Level bytes are width, height, then one byte per cell in row-major order, all in one
        // binary record.
        byte[] levelBytes = (new DataFile("n" + levelNum + ".bin", true)).getRecord((short) 0);
        int l = levelBytes.length;
        clearItems();
        byte i = 0;
        byte j = 0;
        byte itemscount = 0;
        for (int f = 0; f < l; f++) {
            if (f == 0) {
                mapWidth = levelBytes[f];
                System.out.println("ancho de " + mapWidth + " bloques");

            } else if (f == 1) {
                mapHeight = levelBytes[f];
                System.out.println("alto de " + mapHeight + " bloques");
                undoBlocks = new byte[mapHeight][mapWidth];
                blocks = new byte[mapHeight][mapWidth];
            } else {
                byte tipo = 0;
                byte datos = 0;
                int h = 0;
                try {
                    h = f - 2;
                    // Cell h maps to column h % mapWidth and row h / mapWidth: with width 20, h 45
                    // is row 2, column 5.
                    i = (byte) (h % mapWidth);
                    j = (byte) (h / mapWidth);

                    byte b = levelBytes[f];
                    // Masking before the shift keeps tipo in 0..15 even when b is negative as a
                    // byte.
                    tipo = (byte) ((b & 0xf0) >> 4);
                    datos = (byte) (b & 0x0f);
                    // Type 7 is stored as 0x76, with frame 6 in the low nibble; types 8 and up
                    // give a negative byte, so readers mask after shifting.
                    blocks[j][i] = (byte) (((tipo << 4) & 0xf0) | ((tipo - 1) & 0x0f));
                    undoBlocks[j][i] = 0;
                } catch (RuntimeException rte) {
                    System.out.println("falla con f valor " + f);
                    rte.printStackTrace();
                }

                try {
// --          if initial or final state
                    if (tipo == 2) {
                        if (datos == 1) {
                            // Player positions are pixels one block above the marker cell: column
                            // 3, row 5 gives 48, 64.
                            initialPlayerX = i * 16;
                            initialPlayerY = j * 16 - 16;
                        } // -- final state
                        else if (datos == 2) {
                            finalPlayerX = i * 16;
                            finalPlayerY = j * 16 - 16;
                        }
                    } // -- is an item
                    else if (tipo > 5) {
                        // Types 6 to 15 become items; the table keeps only the low nibble and the
                        // cell index, not the type.
                        items[itemscount] = datos;
                        itempos[itemscount] = h;
                        itemscount++;

                    }
                } catch (RuntimeException rte) {
                    System.out.println("falla en la 2nda parte " + f);
                    rte.printStackTrace();
                }
            } // end if..else
        } // end for

        System.out.println("escenario creados");

        // One background tile for every 10 columns and 5 rows, plus one: a 25 by 12 map gets 3 by
        // 3 tiles.
        fondoWidth = (mapWidth / 10) + 1;
        fondoHeight = (mapHeight / 5) + 1;
        fondopos = new byte[fondoHeight][fondoWidth];
        for (int fil = 0; fil < fondoHeight; ++fil) {
            for (int col = 0; col < fondoWidth; ++col) {
                // The unsigned shift makes the value non-negative, so % 90 gives 0..89 and / 30
                // picks frame 0, 1 or 2.
                fondopos[fil][col] = (byte) (((PMIDlet.random.nextInt() >>> 1) % 90) / 30);
            }
        }

        System.out.println("fondos creados");
    }

    /** clear item tables */
    private void clearItems() {
        int c = 0;
        // -1 marks a free slot; itemTypeAt and itemSlotAt return -1 when no itempos matches.
        while (c < 100) {
            items[c] = -1;
            itempos[c] = -1;
            itemslot[c] = -1;
            itemUse[c] = false;
            ++c;

        }
    }

    /** Loads the tile and background graphics for a level.
     *
     * @param levelNumber index of the level; even levels use the tiled background, odd ones the single image.
     *
     */
    public final void initLevel(int levelNumber) {
        System.out.println("Ini1 escenario");

        // Tiles are 16 by 16 pixels, the same cell size used by rowAt, colAt and render.
        tileSheet = new FrameClip(
                "b0", 18, 6,
                16, 16,
                null, null, false, false);

        System.out.println("Ini2 escenario");
        // render tests currentLevel % 2 the same way to decide how to draw fondo, so the two
        // choices stay matched.
        if (levelNumber % 2 == 0) {
            fondo = null;
            fondo = new FrameClip(
                    "f0", 3, 3,
                    80, 80,
                    null, null, false, false);
        } else {
            fondo = null;
            fondo = new FrameClip(
                    "f1", 1, 1,
                    128, PMIDlet.screenSize,
                    null, null, false, false);
        }
        System.out.println("mclip fondo creado");

        // + level
        currentLevel = levelNumber;

    }// end method

    /**
     * Returns the type of the block at a pixel position.
     *
     * @param lineX - The horizontal pixel position.
     * @param lineY - The vertical pixel position.
     *
     */

    public final static byte blockAtPixel(int lineX, int lineY) {
        byte row = rowAt(lineY);
        byte col = colAt(lineX);
        // Masking after the shift undoes sign extension: a stored 0x95 is -107 as a byte, shifts
        // to -7 and masks to type 9.
        return (byte) ((blocks[row][col] >> 4) & 0x0f);
    }
// es al reves lineY , lineX;
    public final static int itemTypeAt(int ubiy, int ubix) {
        // The same cell index as loadLevel's h, so arguments are row first, then column.
        int ubi = (ubiy * Level.mapWidth) + ubix;
        byte encontrado = -1;
        int c = 0;
        while (c < 100) {
            if (itempos[c] == ubi) {
                encontrado = items[c];
                // Setting c to 100 ends the loop at the first match, so the lowest slot holding
                // that cell wins.
                c = 100;
            }
            ++c;
        }
        if (encontrado == -1) {
            System.out.println("no se ha encontrado el bloque en bloqueItemActivable");
        }
        return encontrado;
    }

    public final static int itemSlotAt(int ubiy, int ubix) {
        int ubi = (ubiy * Level.mapWidth) + ubix;
        int i = -1;
        int c = 0;
        while (c < 100) {
            if (itempos[c] == ubi) {
                // Returns the slot index itself, which render uses to look up itemUse.
                i = c;
                c = 100;
            }
            ++c;
        }
        if (i == -1) {
            System.out.println("no hay bloques activables en esa fila y columna");
        }
        return i;
    }

    public final static byte blockKindAt(byte y, byte x) {
        // Takes row then column and, unlike blockAtPixel, does no clamping.
        return (byte) ((blocks[y][x] >> 4) & 0x0f);

    }

    /**
     * Types 4 and 5 are written straight into the cell. Other types move the item whose itemslot
     * equals index. Both use column colAt(ubix) and row rowAt(ubiy - 15), which is ubiy / 16: ubiy
     * 40 gives row 2. A non-empty block being covered is kept in undoBlocks.
     */
    public final static void placeItem(int index, int ubix, int ubiy, byte tipo) {
        switch (tipo) {
            case 4:
            case 5:
                byte x = colAt(ubix);
                byte y = rowAt(ubiy - 16 + 1);
                if (((byte) ((blocks[y][x] >> 4) & 0x0f)) != 0) {
                    // Only a non-empty block is saved; covering an empty cell leaves whatever
                    // undoBlocks held before.
                    undoBlocks[y][x] = blocks[y][x];
                }
                blocks[y][x] = (byte) (((tipo << 4) & 0xf0) | ((tipo - 1) & 0x0f));


                break;
            default:
                int c = 0;
                while (c < 100) {
                    // Only the first matching slot moves, and its itemslot becomes -1; if no slot
                    // matches, nothing changes.
                    if (itemslot[c] == index) {
                        itemslot[c] = -1;
                        x = colAt(ubix);
                        y = rowAt(ubiy - 16 + 1);
                        // Updating itempos lets itemTypeAt and itemSlotAt find the item in its new
                        // cell.
                        itempos[c] = y * mapWidth + x;
                        if (((byte) ((blocks[y][x] >> 4) & 0x0f)) != 0) {
                            undoBlocks[y][x] = blocks[y][x];
                        }
                        blocks[y][x] = (byte) (((tipo << 4) & 0xf0) | ((tipo - 1) & 0x0f));
                        return;
                    }
                    ++c;
                }
                break;

        }
    }//end method

    public final static byte rowAt(int lineY) {


        // Adding 15 rounds up: lineY 16 gives row 1, lineY 17 gives row 2; the result then clamps
        // into 0..mapHeight-1.
        byte row = (byte) ((lineY + 16 - 1) / 16);
        if (row < 0) {
            row = 0;
        } else if (row > mapHeight - 1) {
            row = (byte) (mapHeight - 1);
        }
        return row;
    }

    public final static byte colAt(int lineX) {


        // Rounds down, unlike rowAt: lineX 31 is column 1, and negative values clamp to 0.
        byte col = (byte) (lineX / 16);
        if (col < 0) {
            col = 0;
        } else if (col > mapWidth - 1) {
            col = (byte) (mapWidth - 1);
        }
        return col;
    }

    /** Render background and blocks of the visible part of the level.
     *
     * @param g Graphics object to render background into.
     *
     */
    public final void render(Graphics g) {

        // -- the size of a tile
        final int blockSize = 16;


        // -- number of rows and columns drawn around the scroll position
        final int visibleRows = PMIDlet.screenSize / blockSize + 3;
        // Nine 16-pixel columns span 144 pixels, covering the 128-pixel view plus a partly shown
        // column.
        final int visibleCols = 9;

        // Adding a block before dividing and subtracting it after gives the row holding scrollY:
        // scrollY 40 gives 56 / 16 - 1 = 2.
        int lineStart = (GameScreen.scrollY + blockSize) / blockSize - 1;
        if (lineStart < 0) {
            lineStart = 0;
        }
        // End bounds are exclusive and capped at the map size.
        int lineEnd = lineStart + visibleRows;
        if (lineEnd > mapHeight) {
            lineEnd = mapHeight;
        }

        int colStart = (GameScreen.scrollX + blockSize) / blockSize - 1;
        if (colStart < 0) {
            colStart = 0;
        }
        int colEnd = colStart + visibleCols;
        if (colEnd > mapWidth) {
            colEnd = mapWidth;
        }

        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 128, PMIDlet.screenSize);

        int x, y;
        if ((currentLevel % 2) == 0) {
            for (int f = 0; f < fondoHeight; ++f) {
                for (int c = 0; c < fondoWidth; ++c) {
                    // The background moves at half the horizontal scroll and full vertical scroll;
                    // tiles wholly outside the 128 by screenSize view are skipped.
                    x = (c * (fondo.frameWidth)) - (GameScreen.scrollX >> 1) - 8;
                    y = (f * fondo.frameHeight) - GameScreen.scrollY - 32;
                    if (x + (fondo.frameWidth) <= 0 || x >= 128 ||
                            y + (fondo.frameHeight) <= 0 || y >= PMIDlet.screenSize) {
                    } else {
                        byte frame = fondopos[f][c];
                        fondo.drawFrame(g, frame, x, y, 0, (byte) 0);
                    }
                }
            }
        } else {
            // Two copies 128 pixels apart scroll at half speed and wrap: scrollX 300 gives wt 150
            // % 128 = 22, copies at -22 and 106.
            int wt = (GameScreen.scrollX >> 1) % 128;
            fondo.drawFrame(g, 0, -wt, PMIDlet.screenSize, 0, (byte) 2);
            fondo.drawFrame(g, 0, -wt + 128, PMIDlet.screenSize, 0, (byte) 2);
        }

        for (int i = lineStart; i < lineEnd; i++) {
            for (int j = colStart; j < colEnd; j++) {
                // -- blocks of type 0 are considered empty and not drawn
                if ((blocks[i][j] >> 4) != 0) {
                    int drawAtX = j * blockSize - GameScreen.scrollX;
                    int drawAtY = i * blockSize - GameScreen.scrollY;
                    // The low nibble is the type minus one, so switching on frame + 1 selects by
                    // block type.
                    int frame = blocks[i][j] & 0x0f;

                    switch (frame + 1) {
                        case 6: // activable item - used items show frame 17
                            if (itemUse[itemSlotAt(i, j)]) {
                                frame = 17;
                            }
                            tileSheet.drawFrame(g, frame, drawAtX, drawAtY, 0, (byte) 2);
                            break;

                        case 9:
                            // A type-9 block under another type-9 block changes from frame 8 to
                            // 14.
                            if (i > 0 && (blocks[i - 1][j] & 0x0f) == 8) {
                                frame += 6;
                            }
                            break;

                        case 10:
                            // A type-10 block under another type-10 block changes from frame 9 to
                            // 15.
                            if (i > 0 && (blocks[i - 1][j] & 0x0f) == 9) {
                                frame += 6;
                            }
                            break;

                        case 11: // drawn half a block higher
                            drawAtY -= 8;
                            break;

                        case 12:
                            // A type-12 block right of another type-12 block uses frame 16.
                            if (j > 0 && (blocks[i][j - 1] & 0x0f) == 11) {
                                frame = 16;
                            }
                            break;

                        default:
                    }
                    tileSheet.drawFrame(g, frame, drawAtX, drawAtY, 0, (byte) 2);
                }
            }
        }
    }
}// end class
