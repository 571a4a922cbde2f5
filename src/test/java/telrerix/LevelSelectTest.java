/*
 * With progress saved at 2, 5 on the menu switches the canvas to state 1 and the game to state 9.
 * After choosing, 5 then -7 enter state 5 with currentLevel 1.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class LevelSelectTest {

    @Test
    void theCursorStaysOnTheUnlockedLevelsAndSixLoadsTheChosenOne() {
        PMIDlet midlet = Phone.toMenu();
        Phone.saveProgress(2);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(1, midlet.gameCanvas.state);
        assertEquals(9, midlet.gameLogic.state);
        Phone.paint();
        Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_NUM8);
        assertEquals(2, GameScreen.selectedLevel);
        // Three presses of 2 from level 2 stop at 0.
        Phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals(0, GameScreen.selectedLevel);
        Phone.press(Canvas.KEY_NUM5, -7);
        assertEquals(5, midlet.gameLogic.state);
        assertEquals(1, GameScreen.currentLevel);
    }
}
