/*
 * Calls the play rules directly on a freshly built level 0 and reads the results from the static
 * arrays of Level, EntityManager and GameScreen. The MIDlet starts once for the class. Before each
 * test the map, items and entity table are rebuilt, and the level number and form are set back to
 * 0, because tests change these statics and they outlive each test.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telrerix.EntityManager.active;
import static telrerix.EntityManager.character;
import static telrerix.EntityManager.linkIndex;
import static telrerix.EntityManager.posX;
import static telrerix.EntityManager.states;
import static telrerix.EntityManager.timers;
import static telrerix.EntityManager.type;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Builds level 0 as the loading screen does, while the title screen is showing, so nothing ticks. */
class PlayRulesTest {

    static PMIDlet midlet;
    static EntityManager entities;

    @BeforeAll
    static void start() {
        midlet = Phone.start();
    }

    @BeforeEach
    void buildLevel() {
        // Reset here because cycleCharacter depends on the level and the form test moves it to
        // level 2.
        GameScreen.currentLevel = 0;
        midlet.gameLogic.stage = new Level(midlet);
        midlet.gameLogic.stage.initLevel(0);
        midlet.gameLogic.stage.loadLevel(0);
        entities = new EntityManager(midlet);
        midlet.gameLogic.entities = entities;
        character = 0;
        entities.reset(0);
    }

    static int kind(int row, int col) {
        return Level.blockKindAt((byte) row, (byte) col);
    }

    @Test
    void rowsRoundUpColumnsRoundDownAndBothStayInTheMap() {
        // Rows round up and columns round down: 17 / 16 gives row 2, but 15 / 16 gives column 0.
        // Pixels outside the map clamp to rows 0..9 and columns 0..23 of the 24 by 10 map.
        assertEquals(1, Level.rowAt(16));
        assertEquals(2, Level.rowAt(17));
        assertEquals(0, Level.rowAt(-40));
        assertEquals(9, Level.rowAt(1000));
        assertEquals(0, Level.colAt(15));
        assertEquals(1, Level.colAt(16));
        assertEquals(0, Level.colAt(-5));
        assertEquals(23, Level.colAt(1000));
    }

    @Test
    void itemsAreFoundByCellAndPlacedBackByTheirSlot() {
        assertEquals(1, Level.itemTypeAt(6, 3));
        assertEquals(-1, Level.itemTypeAt(0, 0));
        assertEquals(-1, Level.itemSlotAt(0, 0));

        // x 96 and y 112 name row 7, column 6; y 128 names row 8.
        Level.placeItem(0, 96, 112, (byte) 5);
        assertEquals(5, kind(7, 6));
        Level.placeItem(0, 96, 128, (byte) 4);
        assertEquals(4, kind(8, 6));
        assertEquals(1, Level.undoBlocks[8][6] >> 4 & 0xF);

        int door = Level.itemSlotAt(6, 10);
        // placeItem acts only when its first argument matches the slot's itemslot. Id 7 leaves row
        // 6, column 2 empty, while id 42 places kind 9 there, records the cell as 6 * 24 + 2 = 146
        // and sets the slot back to -1.
        Level.itemslot[door] = 42;
        Level.placeItem(7, 32, 96, (byte) 9);
        assertEquals(0, kind(6, 2));
        Level.placeItem(42, 32, 96, (byte) 9);
        assertEquals(9, kind(6, 2));
        assertEquals(6 * 24 + 2, Level.itempos[door]);
        assertEquals(-1, Level.itemslot[door]);
    }

    @Test
    void onlySolidKindsStopAPlayerAndAnEmptyBarStopsNothing() {
        assertTrue(entities.resolveTileCollision(1, 146, 112, 3, 0, 1, (byte) 1, false));
        // With 0xA9 written over the two cells of column 10, the same move at x 146 is no longer
        // stopped.
        Level.blocks[6][10] = (byte) 0xA9;
        Level.blocks[7][10] = (byte) 0xA9;
        assertFalse(entities.resolveTileCollision(1, 146, 112, 3, 0, 1, (byte) 1, false));
        assertTrue(entities.resolveTileCollision(1, 112, 112, 0, 2, 1, (byte) 0, false));
        // The move at x 112 is stopped only while entity 1 stands there with energy left; posX[1]
        // at 0 or player1Energy at 0 lets it through.
        posX[1] = 0;
        assertFalse(entities.resolveTileCollision(1, 0, 112, 0, 2, 1, (byte) 0, false));
        posX[1] = 112;
        GameScreen.player1Energy = 0;
        assertFalse(entities.resolveTileCollision(1, 112, 112, 0, 2, 1, (byte) 0, false));
    }

    @Test
    void spawnTakesTheFirstFreeSlotAndABurstGivesItsSlotToTheSmoke() {
        // Slots 0 and 1 hold the players, so slot 2 is the first free one. A type 17 burst takes
        // it and fills slots 2 to 6 with type 16.
        assertEquals(2, entities.spawn((byte) 4, 32, 64, 0));
        active[2] = false;
        int burst = entities.spawn((byte) 17, 32, 64, 0);
        assertEquals(2, burst);
        for (int i = 2; i < 7; i++) {
            assertTrue(active[i]);
            assertEquals(16, type[i]);
        }
        // Once spawn returns -1 no slot is left, and a later spawn of another type fails the same
        // way.
        while (entities.spawn((byte) 16, 32, 64, 0) != -1) {
        }
        assertEquals(-1, entities.spawn((byte) 4, 32, 64, 0));
    }

    @Test
    void formsCycleThroughThoseTheLevelAllows() {
        // Level 0 cycles through forms 0, 1 and 4; level 2 cycles through forms 0 and 3.
        entities.cycleCharacter();
        assertEquals(1, character);
        entities.cycleCharacter();
        assertEquals(4, character);
        entities.cycleCharacter();
        assertEquals(0, character);
        GameScreen.currentLevel = 2;
        entities.cycleCharacter();
        assertEquals(3, character);
        entities.cycleCharacter();
        assertEquals(0, character);
    }

    @Test
    void theCameraStaysInsideTheMap() {
        posX[0] = 0;
        midlet.gameLogic.updateCamera(true);
        assertEquals(0, GameScreen.scrollX);
        assertEquals(-16, GameScreen.scrollY);
        // At x 370 the camera stops at the map's right edge: 24 * 16 = 384 pixels, less a
        // 128-pixel view, gives 256.
        posX[0] = 370;
        midlet.gameLogic.updateCamera(true);
        assertEquals(24 * 16 - 128, GameScreen.scrollX);
    }

    @Test
    void doorsInTheTopRowAndElevatorsInTheLeftColumnDraw() {
        Level.blocks[0][1] = (byte) 0x18;
        Level.blocks[1][0] = (byte) 0x1B;
        GameScreen.scrollX = 0;
        GameScreen.scrollY = 0;
        // Passes if rendering with a door in the top row and an elevator in the left column
        // returns without an exception.
        midlet.gameLogic.stage.render(Image.createImage(128, 160).getGraphics());
    }

    @Test
    void aStunEndsWithBothOfThePlayersFlagsCleared() {
        states[0] = 6;
        states[1] = 6;
        timers[0] = 17;
        timers[1] = 17;
        EntityManager.player0Scared = true;
        EntityManager.player0Dazed = true;
        EntityManager.player1Scared = true;
        EntityManager.player1Dazed = true;
        // With the timer at 17, one updateState call per player ends the stun and clears both its
        // scared and dazed flags.
        entities.updateState(0);
        entities.updateState(1);
        assertEquals(0, states[0]);
        assertFalse(EntityManager.player0Scared || EntityManager.player0Dazed);
        assertFalse(EntityManager.player1Scared || EntityManager.player1Dazed);
    }

    @Test
    void formFiveTakesTheJumpKeyInTheAir() {
        character = 5;
        EntityManager.airborne[0] = true;
        EntityManager.velY[0] = 2;
        // In form 5 and airborne, input 1 leaves velY at 2.
        entities.handlePlayerInput((byte) 1);
        assertEquals(2, EntityManager.velY[0]);
    }

    @Test
    void aReleasedItemCarriesTheBlockAboveIt() {
        entities.activateSwitch(0);
        int belt = Level.itemslot[Level.itemSlotAt(5, 15)];
        assertEquals(14, type[belt]);
        assertEquals(-1, linkIndex[belt]);
        int rider = belt;
        // Keeps the last active type 5 entity found in slots 2 to 99, which must be linked to the
        // released item.
        for (int i = 2; i < 100; i++) {
            if (active[i] && type[i] == 5) {
                rider = i;
            }
        }
        assertEquals(belt, linkIndex[rider]);
    }
}
