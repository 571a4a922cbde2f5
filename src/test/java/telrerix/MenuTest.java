package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class MenuTest {

    @Test
    void nextAndPreviousKeysStepThroughTheEntries() {
        PMIDlet midlet = Phone.toMenu();
        int right = midlet.gameCanvas.getKeyCode(Canvas.RIGHT);
        int left = midlet.gameCanvas.getKeyCode(Canvas.LEFT);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(TitleScreen.OPT_MECANICA, midlet.titleScreen.selectedIndex);
        Phone.press(right);
        assertEquals(TitleScreen.OPT_CONTROLES, midlet.titleScreen.selectedIndex);
        Phone.press(-7);
        assertEquals(TitleScreen.OPT_SOUND, midlet.titleScreen.selectedIndex);
        Phone.press(Canvas.KEY_NUM4, left, -6);
        assertEquals(TitleScreen.OPT_NEW, midlet.titleScreen.selectedIndex);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
    }
}
