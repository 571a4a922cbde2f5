/*
 * Checks the settings page reached from the menu with 6, 6, 5: key -7 leaves it in place, and -6
 * returns to the menu with the controls option still selected.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class ControlsTest {

    @Test
    void showsTheKeyTableUntilBack() {
        PMIDlet midlet = Phone.toMenu();
        Phone.press(Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertEquals(TitleScreen.ST_SETTINGS, midlet.titleScreen.state);
        // The page is painted once before the keys are tested.
        Phone.paint();
        Phone.press(-7);
        assertEquals(TitleScreen.ST_SETTINGS, midlet.titleScreen.state);
        Phone.press(-6);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
        assertEquals(TitleScreen.OPT_CONTROLES, midlet.titleScreen.selectedIndex);
    }
}
