/*
 * Checks that -7 turns the how-to-play pages forward and -6 turns them back, and that -6 on page 0
 * returns to the menu.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class HowToPlayTest {

    @Test
    void nextTurnsThePagesAndLeavesAfterTheLast() {
        PMIDlet midlet = Phone.toMenu();
        Phone.press(Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertEquals(TitleScreen.ST_MECANICA, midlet.titleScreen.state);
        Phone.paint();
        Phone.press(-7);
        assertEquals(1, MainCanvas.currentPage);
        Phone.press(-6);
        assertEquals(0, MainCanvas.currentPage);
        Phone.press(-6);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);

        Phone.press(Canvas.KEY_NUM5);
        Phone.paint();
        Phone.press(-7);
        Phone.paint();
        // Page 1 is the last, so this -7 leaves for the menu, and currentPage stays at 1 instead
        // of being reset.
        Phone.press(-7);
        assertEquals(1, MainCanvas.currentPage);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
    }
}
