/*
 * Draws the loading screen. It first picks screenSize from the canvas height and centres a
 * 128-wide area. It then fills a progress bar 17 pixels per midlet.loadStep and draws two text
 * records. It calls advanceLoadStep, so each repaint moves loading on by one step, and finally
 * paints the margins around the area black.
 */
package telrerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas {

    private PMIDlet midlet;

    public SplashCanvas(PMIDlet m) {
        midlet = m;
    }

    protected final void paint(Graphics g) {
        setFullScreenMode(true);
        // For example, a height of 176 gives 160 and 130 gives 128; below 120 the previous
        // screenSize is kept.
        if (getHeight() >= 158) {
            PMIDlet.screenSize = 160;
        } else if (getHeight() >= 120) {
            PMIDlet.screenSize = 128;
        }

        // For example, a 176×208 canvas with screenSize 160 gives off_x 24 and off_y 24.
        int off_x = (getWidth() - 128) >> 1;
        int off_y = (getHeight() - PMIDlet.screenSize) >> 1;
        g.setClip(0, 0, 250, 250);
        g.translate(off_x, off_y);
        g.setColor(0);
        g.fillRect(0, 0, 148, PMIDlet.screenSize + 20);
        
        int bar_x = 20;
        short bar_y = (short) (PMIDlet.screenSize >> 1);
        int bar_width = 108;
        int bar_height = 7;
        // The outline is 88 pixels wide, and at loadStep 5 the fill is 85 pixels.
        int bar_progress_width = bar_width - 20;
        int bar_step = 17;
        g.setColor(0x00aaaaaa);
        g.fillRect(bar_x, bar_y, bar_step * midlet.loadStep, bar_height);
        g.setColor(0x00ffffff);
        g.drawRect(bar_x, bar_y, bar_progress_width, bar_height);


        // x 64 is the middle of the 128-wide area. The lines sit at one quarter and three quarters
        // of screenSize, and anchor 17 is HCENTER | TOP.
        MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short) 41), 64, PMIDlet.screenSize >> 2, (byte) 17, true, false);
        MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short) 39), 64, PMIDlet.screenSize - (PMIDlet.screenSize >> 2), (byte) 17, true, false);
        // Loading advances only when paint runs, so progress depends on the canvas being
        // repainted.
        midlet.advanceLoadStep();
        g.setColor(0);
        // Undoing the translation puts the four fills below in screen coordinates, where they
        // black out everything outside the 128×screenSize area.
        g.translate(-off_x, -off_y);
        g.setClip(0, 0, 250, 250);
        g.fillRect(0, 0, 250, off_y);
        g.fillRect(0, off_y + PMIDlet.screenSize, 250, 250);
        g.fillRect(0, 0, off_x, 250);
        g.fillRect(off_x + 128, 0, 250, 250);
    }
}
