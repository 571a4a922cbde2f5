/*
 * Checks that choosing exit from the menu first enters the exit state, which -6 leaves for the
 * menu, and that choosing it again and pressing -7 ends the MIDlet.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest {

    @Test
    void asksFirstThenEndsTheMidlet() {
        PMIDlet midlet = Phone.toMenu();
        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM5);
        assertEquals(TitleScreen.ST_EXIT, midlet.titleScreen.state);
        Phone.press(-6);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
        Phone.press(Canvas.KEY_NUM5, -7);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
