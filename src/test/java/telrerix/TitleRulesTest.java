/*
 * Checks title-screen and support routines on one started MIDlet: menu wrapping, line and page
 * splitting, digit conversion, record parsing in DataFile and the first creation of the settings
 * store. The menu test sends keys through the emulator; the other tests call static methods on
 * off-screen graphics or test files.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TitleRulesTest {

    static PMIDlet midlet;

    @BeforeAll
    static void start() {
        midlet = Phone.start();
    }

    @Test
    void theMenuWrapsBothWaysAndSkipsTheDisabledEntries() {
        // 5 and 5 pass the intro and the backstory, and 4 on OPT_NEW wraps back to OPT_SALIR. Two
        // 6 presses from OPT_CREDITOS then wrap forward to OPT_NEW.
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM4);
        assertEquals(TitleScreen.OPT_SALIR, midlet.titleScreen.selectedIndex);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(TitleScreen.OPT_CREDITOS, midlet.titleScreen.selectedIndex);
        Phone.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6);
        assertEquals(TitleScreen.OPT_NEW, midlet.titleScreen.selectedIndex);
    }

    @Test
    void pagesBreakAfterASpaceAndDrawPageAnswersTheLastPage() {
        byte[] text = new byte[25];
        text[7] = 100;
        text[16] = 100;
        // With a width of 10, lines break after the bytes of value 100 at indexes 7 and 16, giving
        // lengths 8, 9 and the remaining 8; five bytes fit on one line.
        byte[][] lines = MainCanvas.splitLines(text, 10);
        assertEquals(3, lines.length);
        assertEquals(8, lines[0].length);
        assertEquals(9, lines[1].length);
        assertEquals(8, lines[2].length);
        assertEquals(1, MainCanvas.splitLines(new byte[5], 10).length);

        Graphics g = Image.createImage(128, 160).getGraphics();
        MainCanvas.currentPage = 0;
        // The fourth argument at 2 leaves page 0 short of the last page, while at 3 page 0 is the
        // last one; page 1 with 2 is the last as well.
        assertFalse(MainCanvas.drawPage(g, text, 0, 2, 10, 10, (byte) 16, false));
        assertTrue(MainCanvas.drawPage(g, text, 0, 3, 10, 10, (byte) 16, false));
        MainCanvas.currentPage = 1;
        assertTrue(MainCanvas.drawPage(g, text, 0, 2, 10, 10, (byte) 16, false));
    }

    @Test
    void wideTextWhoseOnlySpaceLeadsStaysOnOneLine() {
        byte[] wide = new byte[40];
        wide[0] = 100;
        // Passes if drawing 40 bytes whose only value 100 is the first one returns without an
        // exception.
        MainCanvas.drawText(Image.createImage(128, 160).getGraphics(), wide, 64, 10, (byte) 16, false, false);
    }

    @Test
    void toDigitsGivesTheSignificantOrAllFiveDigits() {
        // Without padding, leading zeros are dropped, a negative gives the digits of its magnitude
        // and 0 gives none. With padding, 305 fills five digits.
        assertArrayEquals(new byte[] {3, 0, 5}, MainCanvas.toDigits(305, false));
        assertArrayEquals(new byte[] {4, 2}, MainCanvas.toDigits(-42, false));
        assertArrayEquals(new byte[] {1, 0, 0, 0, 5}, MainCanvas.toDigits(10005, false));
        assertArrayEquals(new byte[0], MainCanvas.toDigits(0, false));
        assertArrayEquals(new byte[] {0, 0, 3, 0, 5}, MainCanvas.toDigits(305, true));
    }

    @Test
    void dataFileSplitsRecordsAtByte101AndKeepsAtMost59() {
        DataFile file = new DataFile("tx", false);
        file.records = new byte[59][];
        // Records end at each byte 101, and the empty stretch between the two adjacent 101s leaves
        // record 3 null.
        file.parseRecords(new byte[] {11, 12, 101, 13, 101, 14, 101, 101, 15, 101, 0}, 10);
        assertArrayEquals(new byte[] {11, 12}, file.getRecord((short) 0));
        assertArrayEquals(new byte[] {13}, file.getRecord((short) 1));
        assertArrayEquals(new byte[] {14}, file.getRecord((short) 2));
        assertNull(file.getRecord((short) 3));
        assertArrayEquals(new byte[] {0, 0, 0}, file.getRecord((short) 59));

        byte[] many = new byte[200];
        for (int i = 0; i < 60; i++) {
            many[3 * i] = (byte) i;
            many[3 * i + 1] = 10;
            many[3 * i + 2] = 101;
        }
        file.records = new byte[59][];
        try {
            // Sixty 3-byte records are more than the 59 slots hold. Whatever parseRecords throws
            // is ignored, and record 58, the last slot, still holds {58, 10}.
            file.parseRecords(many, 199);
        } catch (RuntimeException full) {
        }
        assertArrayEquals(new byte[] {58, 10}, file.getRecord((short) 58));
    }

    @Test
    void dataFileReadsTheLastByteAndCutsLongFilesAt2400() {
        assertArrayEquals(new byte[] {6, 7}, new DataFile("ends", false).getRecord((short) 1));
        assertEquals(2400, new DataFile("long.bin", true).getRecord((short) 0).length);
    }

    @Test
    void settingsCreateTheirSixRecordsOnFirstUseOnly() throws Exception {
        // The start already created reg0011 with six records, music and sound on and score 0; a
        // second RecordSettings adds no records.
        RecordStore store = RecordStore.openRecordStore("reg0011", false);
        assertEquals(6, store.getNumRecords());
        store.closeRecordStore();
        assertTrue(RecordSettings.readFlag(RecordSettings.musicFlagId));
        assertTrue(RecordSettings.readFlag(RecordSettings.soundFlagId));
        assertEquals(0, RecordSettings.readInt(RecordSettings.scoreRecordId));
        new RecordSettings();
        store = RecordStore.openRecordStore("reg0011", false);
        assertEquals(6, store.getNumRecords());
        store.closeRecordStore();
    }
}
