/*
 * Plays level 0, presses the switch and walks both players to the edges. It checks that 5 enters
 * state 5 with level 1 current and a stored score of 1.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class FinishLevelTest {

    @Test
    void bothPlayersAtAnEdgeFinishTheLevelAndFiveStoresTheProgress() {
        PMIDlet midlet = Phone.toMenu();
        Phone.play(0);
        SwitchTest.pressSwitch();
        Phone.walkToTheEdges();

        Phone.press(Canvas.KEY_NUM5);
        assertEquals(5, midlet.gameLogic.state);
        assertEquals(1, GameScreen.currentLevel);
        new RecordSettings();
        assertEquals(1, RecordSettings.storedScore);

        Phone.until(() -> !midlet.gameLogic.loading);
        Phone.press(Canvas.KEY_NUM5, -6, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6);
        Phone.press(Canvas.KEY_NUM5);
        Phone.paint();
        Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        // With a stored score of 1, two presses of 8 leave the selected level at 1.
        assertEquals(1, GameScreen.selectedLevel);
    }
}
