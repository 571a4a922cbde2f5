/*
 * Runs a paint-and-timer loop on its own thread. The thread starts inside the constructor but
 * stays paused until a caller clears paused. Each pass asks the canvas to handle a held key,
 * repaints, advances the countdown and sleeps intervalMs. Other threads steer the loop by writing
 * the public fields directly.
 */
package telrerix;

/**
 * Repaints the main canvas every intervalMs, repeats a held key and counts the clock down.
 */
public class ClockThread extends Thread {

    private boolean stopped = false;
    private MainCanvas listener;
    /**
     * Clearing running is the only way out of run; the loop ends after its current sleep.
     */
    volatile boolean running;
    public int intervalMs;
    public boolean paused;
    public boolean clockEnabled;

    public int minutes = 0;
    public int seconds = 0;
    public int msAccumulator = 0;
    public int heldKey = 0;
    public boolean sendEnabled = true;

    public ClockThread(MainCanvas screen, int interval) {
        listener = screen;
        intervalMs = interval;
        paused = true;
        clockEnabled = true;
        running = true;
        // The thread is live from here, but paused is true, so run only yields until another
        // caller clears paused.
        super.start();
    }

    public void run() {
        while (running) {
            // No repaint, key repeat or clock tick happens while paused.
            while (paused) {
                Thread.yield();
            }
            // The held key repeats only while sendEnabled is off.
            if (heldKey != 0 && !sendEnabled) {
                listener.keyHeld(heldKey);
            }
            listener.repaint();

            if (clockEnabled) {
                msAccumulator += intervalMs;
                // The test is strictly greater than 1000. With intervalMs 100, the 11th tick
                // brings the accumulator to 1100, one second is taken, and 100 carries over.
                if (msAccumulator > 1000) {
                    msAccumulator -= 1000;
                    seconds--;
                    // A second count of -1 becomes 59 and one minute is borrowed; minutes is not
                    // checked here.
                    if (seconds < 0) {
                        seconds += 60;
                        minutes--;
                    }
                }
            }
            try {
                // An interrupt only cuts this sleep short; the loop keeps running.
                sleep(intervalMs);
            } catch (InterruptedException e) {
            }
        }
    }
}
