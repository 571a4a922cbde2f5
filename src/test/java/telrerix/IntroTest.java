/*
 * Starts the MIDlet without the menu helper and checks the title states in order: 6 opens the
 * intro, 5 the backstory, and a second 5 the menu with new game selected.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class IntroTest {

    @Test
    void fiveShowsTheBackstoryThenOpensTheMenuAtNewGame() {
        PMIDlet midlet = Phone.start();
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(TitleScreen.ST_INTRO, midlet.titleScreen.state);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(TitleScreen.ST_BACKSTORY, midlet.titleScreen.state);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
        assertEquals(TitleScreen.OPT_NEW, midlet.titleScreen.selectedIndex);
    }
}
