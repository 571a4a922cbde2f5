/*
 * Drives the in-game menu and checks the game state number after each choice. While playing, -7
 * gives state 1 with the clock still sending, and 5 then gives state 6 with sending stopped.
 * Further choices turn music off in both the static and the stored flag, and reload the level in
 * state 5. State 7 returns the canvas to the title menu, and state 4 ends the MIDlet.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class InGameMenuTest {

    @Test
    void continueMusicBackToTitleRestartAndExit() {
        PMIDlet midlet = Phone.toMenu();
        Phone.play(0);
        GameScreen game = midlet.gameLogic;
        Phone.press(-7);
        assertEquals(1, game.state);
        assertTrue(midlet.gameCanvas.clock.sendEnabled);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(6, game.state);
        assertFalse(midlet.gameCanvas.clock.sendEnabled);

        Phone.press(-6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertFalse(RecordSettings.musicEnabled);
        assertFalse(RecordSettings.readFlag(RecordSettings.musicFlagId));

        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM5);
        assertEquals(5, game.state);
        Phone.until(() -> !game.loading);
        Phone.press(Canvas.KEY_NUM5, -6, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM5);
        assertEquals(7, game.state);
        // In state 7, and in state 4 below, 4 goes back to state 1, so the choice must be made
        // again before it takes effect.
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(1, game.state);
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM6);
        assertEquals(0, midlet.gameCanvas.state);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);

        Phone.play(0);
        Phone.press(-6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertEquals(4, game.state);
        Phone.press(Canvas.KEY_NUM4);
        assertEquals(1, game.state);
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM6);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
