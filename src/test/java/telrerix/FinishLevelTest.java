package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telrerix.EntityManager.currentPlayer;
import static telrerix.EntityManager.posX;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class FinishLevelTest {

    @Test
    void bothPlayersAtAnEdgeFinishTheLevelAndFiveStoresTheProgress() {
        PMIDlet midlet = Phone.toMenu();
        Phone.play(0);
        SwitchTest.pressSwitch();
        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 1);
        Phone.hold(Canvas.KEY_NUM6, () -> posX[1] > 368);
        Phone.hold(Canvas.KEY_NUM8, () -> currentPlayer == 0);
        Phone.hold(Canvas.KEY_NUM4, () -> midlet.gameLogic.state == 10);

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
        assertEquals(1, GameScreen.selectedLevel);
    }
}
