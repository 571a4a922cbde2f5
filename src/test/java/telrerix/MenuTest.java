/*
 * Steps through the title menu with number keys, direction keys and negative raw key codes, then
 * paints a frame to check where the logo lands.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class MenuTest {

    @Test
    void nextAndPreviousKeysStepThroughTheEntries() throws Exception {
        PMIDlet midlet = Phone.toMenu();
        int right = midlet.gameCanvas.getKeyCode(Canvas.RIGHT);
        int left = midlet.gameCanvas.getKeyCode(Canvas.LEFT);
        // 6, the right key and code -7 each change the selection in turn; 4, the left key and -6
        // bring it back to OPT_NEW, and the screen stays in ST_MENU throughout.
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(TitleScreen.OPT_MECANICA, midlet.titleScreen.selectedIndex);
        Phone.press(right);
        assertEquals(TitleScreen.OPT_CONTROLES, midlet.titleScreen.selectedIndex);
        Phone.press(-7);
        assertEquals(TitleScreen.OPT_SOUND, midlet.titleScreen.selectedIndex);
        Phone.press(Canvas.KEY_NUM4, left, -6);
        assertEquals(TitleScreen.OPT_NEW, midlet.titleScreen.selectedIndex);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);

        // The logo behind the menu is centred in the play area.
        Image logo = Image.createImage(2, 2);
        Graphics g = logo.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 2, 2);
        // Reflection swaps the private logo for a 2 by 2 red image, so a red pixel at the screen's
        // centre shows that the logo is drawn centred.
        Field field = TitleScreen.class.getDeclaredField("logo");
        field.setAccessible(true);
        field.set(midlet.titleScreen, logo);
        Image screen = Phone.paint();
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, screen.getWidth() >> 1, screen.getHeight() >> 1, 1, 1);
        // The mask drops the alpha byte that getRGB returns.
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }
}
