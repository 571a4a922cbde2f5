/*
 * Opens the credits from the menu with 4, 4, 5 and reads the creditLines field by reflection. It
 * checks that the field holds 19 lines starting with text record 41, that a paint raises
 * scrollOffset, and that -6 returns to the menu and sets the field back to null.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class CreditsTest {

    @Test
    void theCreditLinesScrollUpAndBackDropsThem() throws Exception {
        PMIDlet midlet = Phone.toMenu();
        Field lines = TitleScreen.class.getDeclaredField("creditLines");
        lines.setAccessible(true);
        Phone.press(Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM5);
        assertEquals(TitleScreen.ST_CREDITS, midlet.titleScreen.state);
        byte[][] built = (byte[][]) lines.get(midlet.titleScreen);
        assertEquals(19, built.length);
        // assertEquals on two arrays compares references, so this passes only if the first line is
        // the very array getRecord returns.
        assertEquals(PMIDlet.textResources.getRecord((short) 41), built[0]);
        int offset = midlet.titleScreen.scrollOffset;
        Phone.paint();
        assertTrue(midlet.titleScreen.scrollOffset > offset);
        Phone.press(-6);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
        assertNull(lines.get(midlet.titleScreen));
    }
}
