/*
 * Starts the MIDlet and checks that at load step 6 the game canvas is the current display, in
 * state 0, with the title screen on its intro.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startShowsTheLoadingSplashThenTheIntro() {
        PMIDlet midlet = Phone.start();
        assertSame(midlet.gameCanvas, Display.getDisplay(midlet).getCurrent());
        assertEquals(6, midlet.loadStep);
        assertEquals(0, midlet.gameCanvas.state);
        assertEquals(TitleScreen.ST_INTRO, midlet.titleScreen.state);
    }
}
