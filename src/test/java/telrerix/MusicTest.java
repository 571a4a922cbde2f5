/*
 * Toggles music from the menu and checks that the flag survives a fresh RecordSettings, which
 * reads the stored settings back.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class MusicTest {

    @Test
    void theFlagIsStoredAndReadBackAfterARestart() {
        Phone.toMenu();
        assertTrue(RecordSettings.musicEnabled);
        // Three 6 presses reach OPT_SOUND, as in the menu test, and 5 turns music off; the next 5
        // turns it back on.
        Phone.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertFalse(RecordSettings.musicEnabled);
        new RecordSettings();
        assertFalse(RecordSettings.musicEnabled);
        Phone.press(Canvas.KEY_NUM5);
        new RecordSettings();
        assertTrue(RecordSettings.musicEnabled);
    }
}
