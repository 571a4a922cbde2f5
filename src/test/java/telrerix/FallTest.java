/*
 * Switches to player 1 with 8 and holds 2 until that player's state is 6. It then switches back
 * and holds 4 until the game enters state 5. It checks that both energy values are 31, and that
 * once loading ends, level 0 is current with player 0 at 48, 112.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telrerix.EntityManager.currentPlayer;
import static telrerix.EntityManager.posX;
import static telrerix.EntityManager.posY;
import static telrerix.EntityManager.states;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class FallTest {

    @Test
    void aPlayerBelowTheMapReloadsTheLevelWithFullBars() {
        PMIDlet midlet = Phone.toMenu();
        Phone.play(0);
        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 1);
        Phone.hold(Canvas.KEY_NUM2, () -> states[1] == 6);
        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 0);
        Phone.hold(Canvas.KEY_NUM4, () -> midlet.gameLogic.state == 5);
        assertEquals(31, GameScreen.player0Energy);
        assertEquals(31, GameScreen.player1Energy);
        // The position is read only after loading finishes.
        Phone.until(() -> !midlet.gameLogic.loading);
        assertEquals(0, GameScreen.currentLevel);
        assertEquals(48, posX[0]);
        assertEquals(112, posY[0]);
    }
}
