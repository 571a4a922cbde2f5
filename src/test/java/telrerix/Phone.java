package telrerix;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts PMIDlet in MicroEmulator with no window and an in-memory record store, then presses keys
 * on the game canvas the MIDlet made. Each test class runs in its own JVM (see pom.xml).
 */
final class Phone {

    static PMIDlet midlet;

    static PMIDlet start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "telrerix.PMIDlet"});
        until(() -> MIDletBridge.getCurrentMIDlet() instanceof PMIDlet
                && ((PMIDlet) MIDletBridge.getCurrentMIDlet()).loadStep > 5);
        midlet = (PMIDlet) MIDletBridge.getCurrentMIDlet();
        // The last load step shows the game canvas through the emulator's event queue: let it run.
        press();
        return midlet;
    }

    /** Starts the MIDlet and passes the intro and the backstory with 5, as a player does. */
    static PMIDlet toMenu() {
        start();
        press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        return midlet;
    }

    /**
     * Presses and releases each key, as a tap on the keypad: the keys go through the emulator's
     * event queue, so the canvas handles them on the emulator's event thread. Returns once they
     * have been handled, or once a key has ended the MIDlet: no key is sent after that.
     */
    static void press(int... keys) {
        DisplayAccess display = display();
        for (int key : keys) {
            if (MIDletBridge.getCurrentMIDlet() != midlet) {
                return;
            }
            display.keyPressed(key);
            display.keyReleased(key);
        }
        AtomicBoolean handled = new AtomicBoolean();
        display.getDisplay().callSerially(() -> handled.set(true));
        until(() -> handled.get() || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Stores the progress as finished levels do, and reads the settings back as at a start. */
    static void saveProgress(int level) {
        RecordSettings.writeInt(RecordSettings.scoreRecordId, level);
        new RecordSettings();
    }

    /**
     * Chooses "new game", moves the level selector down to the level once it has painted the
     * unlocked levels, loads it and starts play.
     */
    static void play(int level) {
        press(Canvas.KEY_NUM5);
        paint();
        for (int i = 0; i < level; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM6);
        until(() -> midlet.gameLogic.state == 5 && !midlet.gameLogic.loading);
        press(Canvas.KEY_NUM5);
    }

    /** Holds the key down until the condition holds, then lets it go. */
    static void hold(int key, BooleanSupplier condition) {
        display().keyPressed(key);
        until(condition);
        display().keyReleased(key);
    }

    /** Walks player 1 to the right edge of the map, then player 0 to the left edge, finishing the level. */
    static void walkToTheEdges() {
        hold(Canvas.KEY_NUM8, () -> EntityManager.currentPlayer == 1);
        hold(Canvas.KEY_NUM6, () -> EntityManager.posX[1] > (Level.mapWidth << 4) - 16);
        hold(Canvas.KEY_NUM8, () -> EntityManager.currentPlayer == 0);
        hold(Canvas.KEY_NUM4, () -> midlet.gameLogic.state == 10);
    }

    /** Paints the game canvas once into an off-screen image of the emulator's screen size, and returns it. */
    static Image paint() {
        Image screen = Image.createImage(midlet.gameCanvas.getWidth(), midlet.gameCanvas.getHeight());
        midlet.gameCanvas.paint(screen.getGraphics());
        return screen;
    }

    /** Waits up to thirty seconds for the condition, which the emulator's own paints bring about. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    private Phone() {
    }
}
