/*
 * Drives a new game from the menu through the emulator and checks that loading level 0 takes six
 * animation steps and leaves a 24 by 10 map, both players active at y 112, the item at row 6,
 * column 3 and kind 9 at row 6, column 10; key 5 then moves the game logic from state 5 to state
 * 6.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class LoadLevelTest {

    @Test
    void buildsTheLevelFromItsMapOverSixFramesThenFiveStartsPlay() {
        PMIDlet midlet = Phone.toMenu();
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM6);
        assertEquals(5, midlet.gameLogic.state);
        Phone.until(() -> !midlet.gameLogic.loading);
        assertEquals(6, GameScreen.animStep);
        assertEquals(24, Level.mapWidth);
        assertEquals(10, Level.mapHeight);
        assertEquals(48, EntityManager.posX[0]);
        assertEquals(112, EntityManager.posY[0]);
        assertEquals(112, EntityManager.posX[1]);
        assertEquals(112, EntityManager.posY[1]);
        assertEquals(1, Level.itemTypeAt(6, 3));
        assertEquals(9, Level.blockKindAt((byte) 6, (byte) 10));
        assertTrue(EntityManager.active[0] && EntityManager.active[1]);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(6, midlet.gameLogic.state);
    }
}
