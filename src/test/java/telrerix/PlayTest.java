/*
 * Plays level 0 with real key holds in the emulator: walking, jumping, cycling forms with 0,
 * switching to player 1 with 8, carrying and dropping a block with 5, and taking a hit.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static telrerix.EntityManager.character;
import static telrerix.EntityManager.currentPlayer;
import static telrerix.EntityManager.linkIndex;
import static telrerix.EntityManager.posX;
import static telrerix.EntityManager.posY;
import static telrerix.EntityManager.airborne;
import static telrerix.EntityManager.states;
import static telrerix.EntityManager.velX;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class PlayTest {

    @Test
    void movesJumpsChangesFormSwitchesPlayerCarriesABlockAndTakesAHit() {
        Phone.toMenu();
        Phone.play(0);
        Phone.hold(Canvas.KEY_NUM6, () -> posX[0] > 56);
        // The hold ends as soon as posX passes 56, so the test waits for the player to come to
        // rest.
        Phone.until(() -> velX[0] == 0);
        Phone.hold(Canvas.KEY_NUM2, () -> posY[0] < 100);
        Phone.until(() -> !airborne[0] && posY[0] == 112);

        Phone.hold(Canvas.KEY_NUM0, () -> character == 1);
        Phone.hold(Canvas.KEY_NUM0, () -> character == 4);
        Phone.hold(Canvas.KEY_NUM0, () -> character == 0);

        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 1);
        Phone.hold(Canvas.KEY_NUM4, () -> posX[1] == 96);
        Phone.hold(Canvas.KEY_NUM5, () -> states[1] == 4);
        // While state 4 lasts, linkIndex[1] names the carried block's entity, and its old cell at
        // row 7, column 5 is empty.
        int block = linkIndex[1];
        assertEquals(0, Level.blockKindAt((byte) 7, (byte) 5));
        Phone.hold(Canvas.KEY_NUM6, () -> posX[block] > 80);
        Phone.until(() -> states[1] == 4);
        Phone.hold(Canvas.KEY_NUM5, () -> states[1] == 0);
        // Dropping the block after the push writes kind 4 into row 7, column 6 and frees its
        // entity.
        assertEquals(4, Level.blockKindAt((byte) 7, (byte) 6));
        assertFalse(EntityManager.active[block]);

        // Holding 2 here ends in stun state 6, with player 1 at 27 energy and player 0 at 31; the
        // stun then wears off.
        Phone.hold(Canvas.KEY_NUM2, () -> states[1] == 6);
        assertEquals(27, GameScreen.player1Energy);
        assertEquals(31, GameScreen.player0Energy);
        Phone.until(() -> states[1] == 0);
    }
}
