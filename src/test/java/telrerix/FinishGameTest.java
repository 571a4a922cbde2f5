/*
 * Saves progress 13, plays level 13 and walks both players to the edges. It checks that 5 moves
 * the game to state 11, and that after a paint, -7 puts the canvas in state 0 on the title menu.
 */
package telrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class FinishGameTest {

    @Test
    void theLastLevelLeadsToTheEndPageAndNextToTheTitle() {
        PMIDlet midlet = Phone.toMenu();
        Phone.saveProgress(13);
        Phone.play(13);
        assertEquals(13, GameScreen.currentLevel);
        Phone.walkToTheEdges();

        Phone.press(Canvas.KEY_NUM5);
        assertEquals(11, midlet.gameLogic.state);
        Phone.paint();
        Phone.press(-7);
        assertEquals(0, midlet.gameCanvas.state);
        assertEquals(TitleScreen.ST_MENU, midlet.titleScreen.state);
    }
}
