package telrerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the title clouds and all bitmap text. State 0 passes painting and keys to the
 * title screen, state 1 passes them to the game logic.
 */
public class MainCanvas extends Canvas {

    private final static int screenHeight = PMIDlet.screenSize;

    public static int currentPage=0;

    private static int swayOffset = 0, swayStep = 1;
    public static boolean animating = false, frameFlip = true;

    private final static int[] glyphWidths = {
        5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        5, 5, 4, 5, 4, 5, 5, 5, 3, 5,
        5, 4, 7, 5, 5, 5, 5, 5, 5, 5,
        5, 7, 7, 5, 5, 5, 5, 5, 4, 5,
        5, 5, 9, 9, 3, 4, 4, 3, 7, 4,
        5, 5, 4, 4, 3, 9, 7, 7, 5, 7,
        7, 7,
                                      };

    private final static FrameClip defaultFont = new FrameClip(
            "a", 62, 6,
            5, 7,
            glyphWidths, null, false, false);

    private final static FrameClip altFont = new FrameClip(
            "a2", 62, 6,
            5, 7,
            glyphWidths, null, false, false);

    private final static int[] digitWidths = {
        7, 8, 9, 8, 10, 8, 8, 8, 8, 7,
        9, 9, 9, 9, 8, 8, 10, 9, 7, 10,
        9, 7, 13, 10, 10, 8, 10, 9, 9, 10,
        9, 9, 14, 10, 8, 10, 9, 8, 6, 7,
        9, 9, 12, 12, 4,
    };

    private final static FrameClip digitFont = new FrameClip(
            "ag", 56, 6,
            4, 10,
            digitWidths, null, false, false);

    public final static byte[] leftMarker = {
        61,
    };

    public final static byte[] rightMarker = {
        60,
    };

    private final FrameClip sheet = new FrameClip(
            "ss2", 2, 1,
            176, 61,
            null, null, false, false);

    /**
     * There are two slots per cloud row (a left half and a right half) and two extra rows. With a
     * 160-pixel screen and 61-pixel frames: (160/61 + 2) << 1 = 8 slots. The count is always even,
     * which the loops that step by two rely on.
     */
    private final byte slotCount = (byte) ((screenHeight / sheet.frameHeight + 2) << 1); // number of clouds displayed at once

    private int[] cloudPhases = new int[slotCount];
    private int[] cloudX = new int[slotCount];
    private int[] cloudY = new int[slotCount];
    private int[] cloudSpeeds = new int[slotCount];
    private boolean forward = true;

    public ClockThread clock;
    public byte state;
    private PMIDlet midlet;

    /** Main constructor. State 0 causes the title screen animations to begin. */
    public MainCanvas(PMIDlet midlet) {

        super();
        this.midlet = midlet;
        state = 0;

        clock = new ClockThread(this,100);
        int x = 0;
        // Each pair shares one row. The even slot starts at x 0 and the odd slot one frame width
        // to its right. Rows are stacked one frame height apart.
        for (int c = 0; c < slotCount; c += 2) {
            cloudX[c] = 0;
            cloudX[c + 1] = sheet.frameWidth;
            cloudY[c] = x;
            cloudY[c + 1] = x;

            x += sheet.frameHeight;

            // The unsigned shift keeps the value non-negative, so the speed is 1, 2 or 3 pixels
            // per step. Both halves of a row share it so they stay together.
            cloudSpeeds[c] = ((PMIDlet.random.nextInt() >>> 1) % 99) / 33 + 1;
            cloudSpeeds[c + 1] = cloudSpeeds[c];
        }
    }

    /** Moves the cloud sprites one step and draws them. */
    public final void drawClouds(Graphics g) {

        // cloud animation / movement
        clock.paused = false;
        // Drawing the clouds resumes the clock thread at 100 ms per step.
        clock.intervalMs = 100;

        int dir, x = 0;

        // forward flips once per pair, so adjacent rows move in opposite directions. The field
        // keeps its value between calls, so a row keeps its direction from frame to frame only
        // when the pair count is even.
        for (int c = 0; c < slotCount; c += 2) {
            if (forward) {
                dir = 0;

                // if the cloud has left the screen, put it back at the other side

                if (cloudX[c] < -1 * sheet.frameWidth) {
                    cloudX[c] = sheet.frameWidth;
                } else {
                    cloudX[c] -= cloudSpeeds[c];
                }

                if (cloudX[c + 1] < -1 * sheet.frameWidth) {
                    cloudX[c + 1] = sheet.frameWidth;
                } else {
                    cloudX[c + 1] -= cloudSpeeds[c];
                }

            } else {
                dir = 1;

                // Moving right, a half past x 128 (the drawing width) jumps back two frame widths,
                // e.g. 130 - 352 = -222.
                if (cloudX[c] > 128) {
                    cloudX[c] -= sheet.frameWidth << 1;
                } else {
                    cloudX[c] += cloudSpeeds[c];
                }

                if (cloudX[c + 1] > 128) {
                    cloudX[c + 1] -= sheet.frameWidth << 1;
                } else {
                    cloudX[c + 1] += cloudSpeeds[c];
                }

            }
            forward = !forward;

            // Rows drift up one pixel per step. A row above -frameHeight moves to one frame height
            // below the previous slot, which holds the previous row's y. Slot 0 uses the last
            // slot, so the rows cycle as a ring.
            if (cloudY[c] < -1 * sheet.frameHeight) {
                cloudY[c] = (c - 1 < 0 ? cloudY[slotCount - 1] : cloudY[c - 1]) + sheet.frameHeight;
            } else {
                cloudY[c]--;
            }
            cloudY[c + 1] = cloudY[c];

            // dir doubles as the frame index: frame 0 for leftward rows, frame 1 for rightward
            // rows.
            sheet.drawFrame(g, dir, cloudX[c], cloudY[c], 0, (byte) 0);
            sheet.drawFrame(g, dir, cloudX[c + 1], cloudY[c + 1], 0, (byte) 0);
        }
    }

    /**
     * This method is called to render the graphics on the canvas. It is
     * automatically called whenever the screen needs redrawing.
     *
     * @param g
     *            The Graphics context to paint onto.
     */
    protected void paint(Graphics g) {

        setFullScreenMode(true);

        // drawText advances the sway only on paints where this is true, that is every other paint.
        frameFlip = !frameFlip;

        g.setClip(0, 0, 128, screenHeight);

        switch (state) {
            case 0: // en el menu
                try {
                    // Exceptions from the title screen are dropped so the strip below screenHeight
                    // is still blanked.
                    midlet.titleScreen.paint(g);
                } catch (RuntimeException e) {}
                break;
            case 1: // jugando
                midlet.gameLogic.paint(g);
                break;  // end case
        }  // end switch

        // Blank everything below screenHeight in black, then restore the clip for the next paint.
        g.setClip(0, screenHeight, 128, screenHeight);
        g.setColor(0);
        g.fillRect(0, screenHeight, 128, screenHeight);
        g.setClip(0, 0, 128, screenHeight);


    }
    /**
     * This method is called when a key is pressed.
     */
    protected void keyPressed(int keyCode) {
        switch (state) {
            case 0:
                midlet.titleScreen.handleKey(keyCode);
                break;
            case 1:
                try {
                    midlet.gameLogic.handleKey(keyCode);
                } catch (RuntimeException rte) {}
                break;
        }  // end switch
    }
     /**
      * method accessor to getGameAction method
      * */
     public final int gameAction(int code)
     {
    	 return super.getGameAction(code);
     }
    /**
     * This method is called when a key is released.
     */
    protected void keyReleased(int keyCode) {
    	if (state == 1) {
    	    midlet.gameLogic.resetScroll(keyCode);
    	}
    }

    // -- passes a held key on to the game logic while playing
    public void keyHeld(int keyCode) {
        if (state == 1) {
            midlet.gameLogic.handleKeyCode(keyCode);
        }
    }

    /**
     * Splits |n| into decimal digits, most significant first, and drops the sign. With fixedWidth
     * all five slots are returned zero-padded. Otherwise only the significant digits are returned:
     * 305 gives {3,0,5}, and 0 gives an empty array. Magnitudes over 99999 leave more than one
     * digit's value in slot 0.
     */
    public final static byte[] toDigits(int n, boolean fixedWidth) {
        byte[] digits = {0,0,0,0,0};
        int pos = 0, absn = Math.abs(n);
        if (absn > 0) {
            if (absn > 9999) {
                digits[0] = (byte) (absn / 10000);
                absn -= digits[0] * 10000;
                // pos is the digit count, set by the highest non-zero place and left alone by
                // lower ones: 10005 sets pos 5 here and keeps it.
                pos = fixedWidth ? pos : 5;
            }
            if (absn > 999) {
                digits[1] = (byte) (absn / 1000);
                absn -= digits[1] * 1000;
                pos = fixedWidth ? pos : (pos == 0 ? 4 : pos);
            }
            if (absn > 99) {
                digits[2] = (byte) (absn / 100);
                absn -= digits[2] * 100;
                pos = fixedWidth ? pos : (pos == 0 ? 3 : pos);
            }
            if (absn > 9) {
                digits[3] = (byte) (absn / 10);
                absn -= digits[3] * 10;
                pos = fixedWidth ? pos : (pos == 0 ? 2 : pos);
            }
            digits[4] = (byte) absn;
            pos = fixedWidth ? pos : (pos == 0 ? 1 : pos);
        }
        if (!fixedWidth) {
            byte[] slimDigits = new byte[pos];
            // Copy the last pos slots, e.g. pos 3 copies slots 2 to 4.
            int i = 5 - pos, tgt = 0;
            while (i < 5) {
                slimDigits[tgt] = digits[i];
                tgt++;
                i++;
            }
            return slimDigits;
        }
        return digits;
    }

    /**
     * Draws a text string to the graphics context specified. if digitsOnly is
     * set to true, the numeric text font is used.
     *
     * @param g -
     *            The Graphics object to be used for rendering the text.
     * @param s -
     *            The string data to be rendered.
     * @param x -
     *            The x-coordinate of the anchor point.
     * @param y -
     *            The y-coordinate of the anchor point.
     * @param anch -
     *            The anchor point for text positioning.
     * @param digitsOnly -
     *            If this is true, the numeric text font will be used, not the
     *            main text font.
     */
    public final static void drawText(Graphics g, byte[] s, int x, int y, byte anch, boolean digitsOnly, boolean sway) {

        // The offset moves once per call rather than once per frame, so every string drawn on a
        // flipped paint advances it. It bounces between -2 and 2: 0,1,2,1,0,-1,-2,-1,0.
        if (animating && frameFlip) {
            if (Math.abs(swayOffset) > 1) {
                swayStep = -swayStep;
            }
            swayOffset += swayStep;
        }

        int l = s.length, nx = 0, spaceSize = 4, swayShift = 0, totalWidth = 0, autoSpace = -1;
        // The high nibble of anch selects horizontal alignment and the low nibble vertical. anch
        // 16 gives halign 1 (Graphics.HCENTER) and valign 0.
        byte halign = (byte) ((anch >> 4) & 0x0000000F), valign = (byte) (anch & 0x0000000F);
        FrameClip font = digitsOnly ? digitFont : (sway ? altFont : defaultFont);

        // -- calculate number of pixels needed to render the text
        for (int c = 0; c < l; c++) {
            // Byte 100 is a space, 4 pixels wide and not drawn. Other glyphs advance by their
            // width minus one, so neighbours overlap by a pixel.
            if (s[c] == 100) { // -- byte array "d"
                totalWidth += spaceSize;
                autoSpace = c;
            } else {
                totalWidth += (font.frameWidths[s[c]] - 1);
            }
        }
        // Text wider than 128 pixels is split only if it holds a space after its first byte.
        // Without one it is drawn on a single line.
        if (totalWidth > 128) {
            if (autoSpace > 0) {
                // -- find first 'd' after half-way point
                for (int c = l >> 1; c < l; c++) {
                    if (s[c] == 100) { // -- byte array "d"
                        autoSpace = c;
                        break;
                    }
                }
                // -- split text at the breakpoint and render in two lines
                byte[] a = new byte[autoSpace];
                byte[] b = new byte[l - autoSpace];
                int c;
                for (c = 0; c < a.length; c++) {
                    a[c] = s[c];
                }
                for (c = 0; c < b.length; c++) {
                    b[c] = s[c + autoSpace];
                }
                drawText(g, a, x, y, anch, digitsOnly, sway);
                // Either half may split again through recursion. The next line is frameHeight + 2
                // pixels lower.
                drawText(g, b, x, y + (font.frameHeight + 2), anch, digitsOnly, sway);
                return;
            }
        }

        // The default is left-aligned from x. Value 2 right-aligns so the text ends at x.
        switch (halign) {
            case Graphics.HCENTER:
                nx = -(totalWidth >> 1);
                break;
            case 2:
                nx = -totalWidth;
                break;
        }

        for (int c = 0; c < l; c++) {
            // -- default drawing position
            swayShift = 0;
            // -- render character frame
            if (s[c] != 100) { // -- byte array "d"
                // Bytes 43 and 42 are the markers joinLines puts around a highlighted item. They
                // sway in opposite directions.
                if (animating) {
                    if (s[c] == 43) {
                        swayShift = -swayOffset;
                    } else if (s[c] == 42) {
                        swayShift = swayOffset;
                    }
                }
                font.drawFrame(g, s[c], x + nx + swayShift, y, 0, valign);
                nx += font.frameWidths[s[c]] - 1;
            } else {
                // space
                nx += spaceSize;
            }
        }  // end for
    }  // end method

    /**
     * Draws the two menu text records centred around the lower quarter of the
     * screen.
     */
    public final static void drawMenu(Graphics g, boolean hasOptions) {

        // With screenHeight 160, y is 120, so the two records are centred on x 64 at y 110 and y
        // 130.
        int y = screenHeight - (screenHeight >> 2);

        final int spacing = 10;

        drawText(g, PMIDlet.textResources.getRecord((short)36), 64, (y - spacing), (byte) 16,false,false);
        drawText(g, PMIDlet.textResources.getRecord((short)55), 64, y + spacing, (byte) 16,false,false);
    }  // end method

    /**
     * Draws page currentPage of the text, split into lines by splitLines. Returns true if no page
     * follows. The whole text is re-split on every call.
     */
    public final static boolean drawPage(Graphics g, byte[] s, int startY, int linesPerPage, int width, int lineSpacing, byte alignFlags, boolean hilite) {

        boolean lastPage = false;

        byte[][] pagedText = splitLines(s, width);

        for (int c = 0; c < linesPerPage; c++) {
            if (currentPage * linesPerPage + c < pagedText.length) {

                byte[] line = pagedText[c + (currentPage * linesPerPage)];

                try {
                    drawText(g, line, 64, startY + (lineSpacing * c), alignFlags, false,hilite );
                } catch (RuntimeException rte) {}
            } else {
                lastPage = true;
            }
        }  // end for

        // Also true when this page ends exactly at the text's end: 10 lines at 5 per page makes
        // page 1 the last.
        if ((currentPage + 1) * linesPerPage >= pagedText.length) {
            lastPage = true;
        }

        return lastPage;
    }  // end method

    public final static void drawTextWindow(Graphics g, byte[] source, byte[] dest, int sel, int window, int winSel, int items, int startY, int lineSpacing, byte alignFlags) {
        // Shows up to window items centred on winSel, clamped at 0 and at items. Window 5, winSel
        // 7 and items 20 give items 5 to 9. Near the end the window is not shifted back, so fewer
        // items may show.
        int first = (winSel - (window >> 1)) < 0 ? 0 : (winSel - (window >> 1));
        int last = first + window > items ? items : first + window;

        int yPos = 0;

        // Markers go on row 1 when items are hidden above and on row window + 2 when items are
        // hidden below. Items start on row 2.
        if (first > 0) {
            drawText(g, leftMarker, 64, startY + lineSpacing, alignFlags, false, false);
        }

        if (last < items) {
            drawText(g, rightMarker, 64, startY + (window + 2) * lineSpacing, alignFlags, false, false);
        }

        for (int c = first; c < last; ++c) {

            // build numerically indexed string
            byte[] currItem = joinLines(source, joinLines(new byte[] {
                        100
                    }, toDigits(c + 1, false), false), (c == winSel));

            // Items after sel show dest instead of their label.
            if (c < sel + 1) {
                drawText(g, currItem, 64, startY + (yPos + 2) * lineSpacing, alignFlags, false, (c == winSel));
            } else {
                drawText(g, dest, 64, startY + (yPos + 2) * lineSpacing, alignFlags, false, false);
            }
            ++yPos;
        }
    }

    /**
     * Every stretch of width bytes must contain a divider byte. Each line ends just after a
     * divider, so a line holds at most width + 1 bytes.
     */
    public final static byte[][] splitLines(byte[] page, int width) {

        final int lineDivider = 100; // byte array "d"

        // -- split the text into lines of at most width bytes, breaking at dividers.
        // -- first we count the amount of lines and store the offsets
        // -- so that the line lengths are known
        int s = page.length;
        // Holds each line's exclusive end offset, not its length.
        int[] lineEnds = new int[(s / width) + 5];
        int line = 0; // index of current line on this page

        // Example with width 10 and 25 bytes with dividers at 7 and 16: probe 10 backs up to 7
        // (end 8). Probe 18 backs up to 16 (end 17). Probe 27 is past the end, so the last line
        // ends at 25.
        int i = width;

        while (i < s) {
            while (page[i] != lineDivider) {
                i--;
            }
            lineEnds[line] = i + 1;
            line++;
            i += width + 1; // continue after the divider
            if (i > s - 1) {
                lineEnds[line] = s;
                line++;
            }
        }
        // A page no longer than width is one line.
        if (line == 0) {
            lineEnds[line++] = s;
        }
        // -- create and fill line array
        byte[][] pageContent = new byte[line][];
        int offset = lineEnds[0];
        pageContent[0] = copyRange(page, 0, offset);
        for (int c = 1; c < line; c++) {
            pageContent[c] = copyRange(page, offset, lineEnds[c]);
            offset = lineEnds[c];
        }
        return pageContent;
    }

    /**
     * Copies source from lower up to, but not including, upper.
     */
    public final static byte[] copyRange(byte[] source, int lower, int upper) {
        byte[] copy = new byte[upper - lower];
        int target = 0;
        for (int c = lower; c < upper; c++) {
            copy[target] = source[c];
            target++;
        }
        return copy;
    }

    /**
     * Returns a followed by b. With hilite the result becomes {43,100,...,100,42}, the markers
     * drawText sways.
     */
    public final static byte[] joinLines(byte[] a, byte[] b, boolean hilite) {

        byte[] closeMarker = {100, 42};
        byte[] openMarker = {43, 100};

        // Lengths are held in bytes, so each part must be under 128 bytes.
        byte l1 = (byte) a.length;
        byte l2 = (byte) b.length;

        byte[] total = new byte[l1 + l2];

        for (int c = 0; c < l1; c++) {
            total[c] = a[c];
        }
        for (int c = 0; c < l2; c++) {
            total[c + l1] = b[c];
        }
        if (hilite) {
            total = joinLines(joinLines(openMarker, total, false), closeMarker, false);
        }
        return total;
    }
}
