/*
 * Presses the level 0 switch through the emulator and waits while the items it drives change their
 * cells over the following frames. With player 1 parked past x 150 the press is refused; past x
 * 200 it works again and sets each item back.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telrerix.EntityManager.currentPlayer;
import static telrerix.EntityManager.posX;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class SwitchTest {

    static int kind(int row, int col) {
        return Level.blockKindAt((byte) row, (byte) col);
    }

    /**
     * Waits for the switch's use flag at row 6, column 3 to flip, whichever way it stood, so the
     * helper serves both presses.
     */
    static void pressSwitch() {
        int slot = Level.itemSlotAt(6, 3);
        boolean used = Level.itemUse[slot];
        Phone.hold(Canvas.KEY_NUM5, () -> Level.itemUse[slot] != used);
    }

    @Test
    void theSwitchDrivesEveryItemWithItsIdButNotWhileADoorIsBlocked() {
        Phone.toMenu();
        Phone.play(0);
        pressSwitch();
        Phone.until(() -> kind(4, 9) == 8);
        assertEquals(10, kind(6, 10));
        assertEquals(10, kind(7, 10));
        Phone.until(() -> kind(3, 13) == 12 && kind(2, 13) == 4);
        assertEquals(0, kind(5, 13));
        Phone.until(() -> kind(4, 16) == 5);
        assertEquals(0, kind(4, 15));
        Phone.until(() -> kind(4, 21) == 4);

        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 1);
        Phone.hold(Canvas.KEY_NUM6, () -> posX[1] > 150);
        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 0);
        int slot = Level.itemSlotAt(6, 3);
        boolean used = Level.itemUse[slot];
        // The key is held until the clock clears heldKey, so the press is known to be taken even
        // though nothing changes.
        Phone.hold(Canvas.KEY_NUM5, () -> Phone.midlet.gameCanvas.clock.heldKey == 0);
        assertEquals(used, Level.itemUse[slot]);
        assertEquals(10, kind(7, 10));
        assertEquals(8, kind(4, 9));

        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 1);
        Phone.hold(Canvas.KEY_NUM6, () -> posX[1] > 200);
        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 0);
        pressSwitch();
        Phone.until(() -> kind(4, 9) == 7 && kind(7, 10) == 9 && kind(1, 21) == 11);
        Phone.until(() -> kind(5, 13) == 12 && kind(4, 13) == 4);
        assertEquals(0, kind(3, 13));
    }
}
