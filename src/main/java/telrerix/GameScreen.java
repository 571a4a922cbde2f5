/*
 * Runs the game's screens as a state machine held in the byte `state`: level selection (9),
 * loading (5), play (6), a menu over the level (1) with its confirmation pages (4, 7), level
 * complete (10), final victory (11) and a one-key page (12). handleKey maps device keys to keypad
 * codes. During play it forwards them to the game loop through clock.heldKey; otherwise it routes
 * them to moveNext, movePrevious and activate, which change `state`. On each frame paint chooses a
 * drawing path from `state`: the loading screen builds Level and EntityManager one step per frame,
 * and in the other level states the camera follows the current player before the level, entities
 * and overlay are drawn. Most progress values are static fields, shared with other classes through
 * the static `instance`.
 */
package telrerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen {
    private MainCanvas canvas;
    private final PMIDlet midlet;
    public Level stage;
    public EntityManager entities;
    /**
     * Set by the constructor to the most recently built screen.
     */
    public static GameScreen instance;
    /**
     * Matches the five entries of labels and enabled. moveNext wraps at this count and
     * movePrevious wraps back to index 4.
     */
    private final int menuCount = 5;
    /**
     * Caption per main-menu item, indexed by selectedItem. Entry 1 is text record 4 or 5 depending
     * on RecordSettings.musicEnabled, and paintMenu reloads it on every frame.
     */
    private byte[][] labels;
    /**
     * Items whose flag is false are skipped by menu navigation. At least one entry must stay true,
     * or the do-while loops in moveNext and movePrevious never end.
     */
    private final boolean[] enabled;
    /**
     * selectedLevel stays within 0..unlockedLevels. scrollX/scrollY are the view's top-left corner
     * in level pixels, moved by speedX/speedY. Both energies start at 31, the same width as the
     * outlines of the status bars.
     */
    public static int selectedItem = 0, sceneTime = 0, subState = 0, animStep = 0, currentLevel = 0, frame = 0, selectedLevel = 0, levelCount = 14, unlockedLevels = 0, cursorLimit = 4, scrollX = 0, scrollY = 0, speedX = 0, speedY = 0, targetOffsetX = 0, tiltOffset = 0, player0Energy = 31, player1Energy = 31;
    /**
     * Brightness pulse of each status bar. It moves by 3 per drawn play frame, bouncing between 0
     * and the player's energy.
     */
    public int player0Pulse, player1Pulse;
    /**
     * loading stays true while paintLoading is still building the level. wasFrozen records whether
     * the previous updateCamera call saw the player in state 5.
     */
    public boolean busy = false, loading, wasFrozen, player0PulseUp, player1PulseUp;
    public byte state = 1;
    public static boolean keyPressed = false;

    /**
     * Starts on the level selector, with both the cursor and the unlock limit taken from
     * RecordSettings.storedScore, the highest level index reached. It then loads the five menu
     * captions from the text resources.
     */
    public GameScreen(PMIDlet midlet) {
        this.loading = true;
        this.wasFrozen = true;
        this.player0Pulse = this.player1Pulse = 0;
        this.player0PulseUp = this.player1PulseUp = true;
        instance = this;
        this.midlet = midlet;
        this.canvas = midlet.gameCanvas;
        sceneTime = 0;
        subState = 0;
        animStep = 0;
        selectedLevel = RecordSettings.storedScore;
        frame = 0;
        unlockedLevels = RecordSettings.storedScore;
        state = 9;
        labels = new byte[5][];
        labels[0] = PMIDlet.textResources.getRecord((short)0);
        labels[1] = PMIDlet.textResources.getRecord((short)(RecordSettings.musicEnabled ? 4 : 5));
        labels[2] = PMIDlet.textResources.getRecord((short)37);
        labels[3] = PMIDlet.textResources.getRecord((short)9);
        labels[4] = PMIDlet.textResources.getRecord((short)10);
        enabled = new boolean[5];
        for (byte index = 0; index < 5; index++) {enabled[index] = true;}
        enabled[1] = true;
    }

    /**
     * Restarts the loading sequence counter that paintLoading steps through.
     */
    public final void resetStep() {animStep = 0;}

    // Avanza al siguiente estado del menú
    private final void moveNext() {
        // In state 1 this moves the highlight forward; in 9 it starts loading the chosen level; in
        // 4 it quits; in 7 and 11 it restarts the game. Other states ignore it.
        switch (state) {
            case 1:
                // Recorre opciones del menú principal
                do {
                    // Example: from item 4 the increment gives 5, which equals menuCount, so the
                    // highlight wraps to 0. Disabled items are passed over.
                    if (++selectedItem == menuCount) {selectedItem = 0;}
                } while (!enabled[selectedItem]);
                return;
            case 4:
                midlet.quit();
                currentLevel = 0;
                return;
            case 9:
                // loading true with animStep 0 makes paintLoading start from its first step for
                // the selected level.
                loading = true;
                animStep = 0;
                currentLevel = selectedLevel;
                frame = 0;
                state = 5;
                return;
            case 7:
                midlet.restartGame();
                return;
            case 11:
                midlet.restartGame();
                return;
            default:
        }
    }

    // Retrocede al estado anterior del menú
    private final void movePrevious() {
        // In state 1 this moves the highlight backward. States 4 and 7 return to the menu without
        // acting, and state 2 restarts the game.
        switch (state) {
            case 1:
                // Recorre opciones del menú principal
                do {
                    // Example: from item 0 the decrement gives -1, which wraps to the last item,
                    // 4.
                    if (--selectedItem < 0) {selectedItem = 4;}
                } while (!enabled[selectedItem]);
                return;
            case 4:
                state = 1;
                return;
            case 2:
                frame = 0;
                midlet.restartGame();
                return;
            case 7:
                state = 1;
                return;
            default:
        }
    }

    private final void activate() {
        switch (state) {
            case 1:
                // Item 0 resumes play and turns clock.sendEnabled off, which returnToMenu turns
                // back on. Item 1 flips the stored music setting, and paintMenu then shows the
                // other caption. Items 2 and 3 open pages 7 and 4. Item 4 reloads the current
                // level.
                switch (selectedItem) {
                    // Iniciar juego
                    case 0:
                        state = 6;
                        midlet.gameCanvas.clock.sendEnabled = false;
                        return;
                    case 2:
                        state = 7;
                        return;
                    case 3:
                        state = 4;
                        return;
                    case 1:
                        RecordSettings.writeFlag(RecordSettings.musicFlagId, !RecordSettings.musicEnabled);
                        return;
                    case 4:
                        // These loading fields are set on midlet.gameLogic rather than through
                        // `this`.
                        midlet.gameLogic.loading = true;
                        animStep = 0;
                        frame = 0;
                        midlet.gameLogic.state = 5;
                        return;
                }
                return;
            case 2:
                // Clearing stage and entities makes the next load build both objects fresh. If
                // midlet.skipIntro is set, the flag is cleared once and page 12 is shown before
                // loading.
                frame = 0;
                this.loading = true;
                animStep = 0;
                stage = null;
                entities = null;
                sceneTime = 0;
                subState = 0;
                if (midlet.skipIntro) {
                    state = 12;
                    midlet.skipIntro = false;
                } else {
                    state = 5;
                }
                return;
            case 5:
                // Fire starts play only after paintLoading has cleared `loading`. playSound treats
                // id 100 as "stop playback".
                if (!this.loading){
                    state = 6;
                    SoundManager.playMusic((byte)100);
                }
                return;
            case 10:
                // Advances to the next level. Example: finishing index 13 makes currentLevel 14,
                // which is not below levelCount (14), so state 11, the final victory, follows.
                SoundManager.playMusic((byte)1);
                final int total = levelCount;
                ++currentLevel;
                stage = null;
                entities = null;
                if (currentLevel < total) {
                    // Records a new highest level reached, both persistently and in memory.
                    // Example: storedScore 3 and currentLevel 4 writes 4.
                    if (currentLevel > RecordSettings.storedScore) {
                        RecordSettings.writeInt(RecordSettings.scoreRecordId, currentLevel);
                        RecordSettings.storedScore = currentLevel;
                    }
                    this.loading = true;
                    animStep = 0;
                    state = 5;
                    return;
                }
                state = 11;
                return;
        }
    }

    public final void handleKey(int keyCode) {
        // Convierte las acciones de juego a teclas numéricas
        if (keyCode != -6 && keyCode != -7) {
            // The soft keys -6 and -7 keep their raw codes. Any other key whose game action is a
            // direction or fire becomes 4, 6, 8, 2 or 5, so later tests only need keypad codes.
            if (Canvas.LEFT == midlet.gameCanvas.gameAction(keyCode)) {
                keyCode = Canvas.KEY_NUM4;
            } else if (Canvas.RIGHT == midlet.gameCanvas.gameAction(keyCode)) {
                keyCode = Canvas.KEY_NUM6;
            } else if (Canvas.DOWN == midlet.gameCanvas.gameAction(keyCode)) {
                keyCode = Canvas.KEY_NUM8;
            } else if (Canvas.UP == midlet.gameCanvas.gameAction(keyCode)) {
                keyCode = Canvas.KEY_NUM2;
            } else if (Canvas.FIRE == midlet.gameCanvas.gameAction(keyCode)) {
                keyCode = Canvas.KEY_NUM5;
            }
        }

        // During play, a soft key opens the menu. Any other key is stored in clock.heldKey for
        // the game loop to read.
        if (state == 6) {
            if (keyCode == -6 || keyCode == -7) {
                this.returnToMenu();
            } else {
                midlet.gameCanvas.clock.heldKey = keyCode;
            }
            return;
        }

        // Outside play, the left soft key acts as back (4), the right soft key as next (6), and
        // raw code 8 (which is not KEY_NUM8) as select.
        if (keyCode == -6) {
            keyCode = Canvas.KEY_NUM4;
        } else if (keyCode == -7) {
            keyCode = Canvas.KEY_NUM6;
        } else if (keyCode == 8) {
            keyCode = Canvas.KEY_NUM5;
        }

        if ((state == 1) || (state == 4) || (state == 7) || (state == 5) || (state == 10) || (state == 2) || (state == 11)) {
            if (keyCode == Canvas.KEY_NUM6) {        // Adelante
                moveNext();
            } else if (keyCode == Canvas.KEY_NUM4) { // Atrás
                movePrevious();
            } else if (keyCode == Canvas.KEY_NUM5) { // Seleccionar
                activate();
            }
        } else if (state == 9) {
            // Selector de niveles
            switch (keyCode) {
                // Key 2 moves the cursor down to 0 at least. Keys 5 and 8 move it up to
                // unlockedLevels at most, so fire does not confirm here. Example: with
                // unlockedLevels 3 and the cursor at 3, pressing 8 gives 4, which is clamped back
                // to 3. Key 6 loads the chosen level.
                case Canvas.KEY_NUM2:
                    if (--selectedLevel < 0) {
                        selectedLevel = 0;
                    }
                    break;
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM8:
                    if (++selectedLevel > unlockedLevels) {
                        selectedLevel = unlockedLevels;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    moveNext();
                    break;
            }
        } else if (state == 12) {
            // Only key 6 leaves this page, and it goes straight into loading.
            switch (keyCode) {
                case Canvas.KEY_NUM6:
                    this.loading = true;
                    animStep = 0;
                    frame = 0;
                    state = 5;
            }
        }
    }

    /**
     * Clears the held key, zeroes both camera offsets and returns the current player's subState to
     * 0, unless that player is in state 5.
     */
    public final void resetScroll(int keyCode) {
        canvas.clock.heldKey = 0;
        if (EntityManager.states[EntityManager.currentPlayer] != 5) {
            EntityManager.subState[EntityManager.currentPlayer] = 0;
        }
        targetOffsetX = 0;
        tiltOffset = 0;
    }

    /**
     * Play-time keys always act on EntityManager.currentPlayer. keyPressed is set for every key,
     * but nothing else happens until paintLoading has created `entities`.
     */
    public final void handleKeyCode(int keyCode) {
        keyPressed = true;
        if (entities != null) {
            switch (keyCode) {
                case Canvas.KEY_NUM0: // Cambia de personaje (solo el jugador 0)
                    if (EntityManager.currentPlayer == 0) {
                        entities.cycleCharacter();
                    }
                    this.resetScroll(keyCode);
                    break;
                case Canvas.KEY_NUM1: // Arriba a la izquierda
                    if (EntityManager.states[EntityManager.currentPlayer] != 4 && EntityManager.states[EntityManager.currentPlayer] != 5) {
                        EntityManager.subState[EntityManager.currentPlayer] = 1;
                    }
                    EntityManager.subState[EntityManager.currentPlayer] = 4;
                    if (EntityManager.states[EntityManager.currentPlayer] == 4) {
                        if (!EntityManager.isTouchingWall(EntityManager.currentPlayer, 4)) {
                            EntityManager.states[EntityManager.currentPlayer] = 5;
                        }
                    }
                    if (EntityManager.states[EntityManager.currentPlayer] == 5) {
                        EntityManager.subState[EntityManager.linkIndex[EntityManager.currentPlayer]] = 4;
                    }
                    break;
                case Canvas.KEY_NUM2: // Arriba
                    if (EntityManager.states[EntityManager.currentPlayer] != 4 && EntityManager.states[EntityManager.currentPlayer] != 5) {
                        EntityManager.subState[EntityManager.currentPlayer] = 1;
                    }
                    break;
                case Canvas.KEY_NUM3: // Arriba a la derecha
                    if (EntityManager.states[EntityManager.currentPlayer] != 4 && EntityManager.states[EntityManager.currentPlayer] != 5) {
                        EntityManager.subState[EntityManager.currentPlayer] = 1;
                    }
                    EntityManager.subState[EntityManager.currentPlayer] = 3;
                    if (EntityManager.states[EntityManager.currentPlayer] == 4) {
                        if (!EntityManager.isTouchingWall(EntityManager.currentPlayer, 3)) {
                            EntityManager.states[EntityManager.currentPlayer] = 5;
                        }
                    }
                    if (EntityManager.states[EntityManager.currentPlayer] == 5) {
                        EntityManager.subState[EntityManager.linkIndex[EntityManager.currentPlayer]] = 3;
                    }
                    break;
                // Sets the move direction. A player in state 4 switches to state 5 when
                // isTouchingWall reports no contact in this direction, and in state 5 the linked
                // entity (linkIndex) gets the same direction. Keys 1, 3 and 6 repeat this pattern
                // with directions 4 or 3.
                case Canvas.KEY_NUM4: // Izquierda
                    EntityManager.subState[EntityManager.currentPlayer] = 4;
                    if (EntityManager.states[EntityManager.currentPlayer] == 4) {
                        if (!EntityManager.isTouchingWall(EntityManager.currentPlayer, 4)) {
                            EntityManager.states[EntityManager.currentPlayer] = 5;
                        }
                    }
                    if (EntityManager.states[EntityManager.currentPlayer] == 5) {
                        EntityManager.subState[EntityManager.linkIndex[EntityManager.currentPlayer]] = 4;
                    }
                    break;
                // Player 1 first tries grabOrDropBlock. A player in state 5 does nothing. Player 0
                // with character other than 0 gets subState 5. Only in the remaining cases is
                // activateSwitch called.
                case Canvas.KEY_NUM5: // Acción
                    {
                        boolean handled = false;
                        if (EntityManager.currentPlayer == 1 && EntityManager.states[EntityManager.currentPlayer] != 5) {
                            handled = entities.grabOrDropBlock(EntityManager.currentPlayer);
                        }
                        if ((EntityManager.currentPlayer == 1 && handled) || EntityManager.states[EntityManager.currentPlayer] == 5) {
                            break;
                        }
                        if (EntityManager.currentPlayer == 0 && EntityManager.character != 0) {
                            EntityManager.subState[EntityManager.currentPlayer] = 5;
                            break;
                        }
                        entities.activateSwitch(EntityManager.currentPlayer);
                        break;
                    }
                case Canvas.KEY_NUM6: // Derecha
                    EntityManager.subState[EntityManager.currentPlayer] = 3;
                    if (EntityManager.states[EntityManager.currentPlayer] == 4) {
                        if (!EntityManager.isTouchingWall(EntityManager.currentPlayer, 3)) {
                            EntityManager.states[EntityManager.currentPlayer] = 5;
                        }
                    }
                    if (EntityManager.states[EntityManager.currentPlayer] == 5) {
                        EntityManager.subState[EntityManager.linkIndex[EntityManager.currentPlayer]] = 3;
                    }
                    break;
                case Canvas.KEY_NUM8: // Alterna el jugador activo
                    // Toggles between players 0 and 1. resetScroll then clears the old player's
                    // held key and the camera offsets.
                    EntityManager.currentPlayer = ((EntityManager.currentPlayer == 0) ? (byte)1 : 0);
                    this.resetScroll(keyCode);
                    break;
            }
        }
    }

    /**
     * Computes the scroll target from the current player's position, box size and velocity. With
     * snap the view jumps there and the speeds are zeroed; otherwise a speed is derived from the
     * distance on each axis, and easeCamera applies it.
     */
    public final void updateCamera(boolean snap) {
        // frozen is true only when the player is in state 4 and the previous call saw state 5 (or
        // this is the first call, since the constructor sets wasFrozen). In that case the
        // horizontal look-ahead is kept instead of being reset to 0.
        boolean frozen = EntityManager.states[EntityManager.currentPlayer] == 4 && this.wasFrozen;
        this.wasFrozen = false;
        if (EntityManager.states[EntityManager.currentPlayer] == 5) {
            this.wasFrozen = true;
        }
        // Looks 64 pixels ahead in the direction of travel when the direction subState agrees with
        // the velocity, or for character 3 whenever it moves.
        if (EntityManager.velX[EntityManager.currentPlayer] > 0 && (EntityManager.subState[EntityManager.currentPlayer] == 3 || EntityManager.character == 3)) {
            targetOffsetX = 64; // Desplazamiento derecha
        } else if (EntityManager.velX[EntityManager.currentPlayer] < 0 && (EntityManager.subState[EntityManager.currentPlayer] == 4 || EntityManager.character == 3)) {
            targetOffsetX = -64; // Desplazamiento izquierda
        } else if (!frozen) {
            targetOffsetX = 0;
        }
        if ((EntityManager.currentPlayer == 0 && EntityManager.character == 2) || EntityManager.currentPlayer == 1 || EntityManager.states[EntityManager.currentPlayer] == 4 || EntityManager.states[EntityManager.currentPlayer] == 5) {
            // Scales the look-ahead to two thirds. Example: 64 gives 128/3 = 42, and -64 gives -42
            // because Java integer division truncates toward zero.
            targetOffsetX = (targetOffsetX << 1) / 3;
        }
        if (EntityManager.velY[EntityManager.currentPlayer] > 0) {
            // Vertical look-ahead is a third of the view height. Example: with screenSize 130 it
            // is 128/3 = 42.
            tiltOffset = (PMIDlet.screenSize - 2) / 3; // Desplazamiento vertical hacia abajo
        } else if (EntityManager.velY[EntityManager.currentPlayer] < 0) {
            tiltOffset = -((PMIDlet.screenSize - 2) / 3); // Desplazamiento vertical hacia arriba
        } else {
            tiltOffset = 0;
        }

        int halfWidth;
        int halfHeight;

        // Half-extents of the player box: a fixed 7 by 15 for player 1 and for player 0 as
        // character 0; otherwise halves of the per-character size tables.
        if (EntityManager.currentPlayer == 1 || (EntityManager.currentPlayer == 0 && EntityManager.character == 0)) {
            halfWidth = 7;
            halfHeight = 15;
        } else {
            halfWidth = EntityManager.characterWidths[EntityManager.character] >> 1;
            halfHeight = EntityManager.characterHeights[EntityManager.character] >> 1;
        }
        // In states 4 and 5 the horizontal anchor becomes the player's right side (15) when facing
        // right, or the left edge (0) when facing left.
        if (EntityManager.states[EntityManager.currentPlayer] == 4 || EntityManager.states[EntityManager.currentPlayer] == 5) {
            if (!EntityManager.facingLeft[EntityManager.currentPlayer]) {
                halfWidth = 15;
            } else {
                halfWidth = 0;
            }
        }

        // 128 is the view width that paint reserves. Example: posX 200, halfWidth 7 and no
        // look-ahead give targetX 200 + 7 - 64 = 143, so the player's centre sits in the middle of
        // the view.
        int centerX = EntityManager.posX[EntityManager.currentPlayer] + halfWidth -(128 >> 1) + targetOffsetX;
        int centerY = EntityManager.posY[EntityManager.currentPlayer] + halfHeight + (PMIDlet.screenSize - 2) / 3 + tiltOffset;
        int targetX = centerX;
        // Subtracting the view height H from centerY puts the player's centre 2H/3 - tiltOffset
        // below the top of the view.
        int targetY = centerY - (PMIDlet.screenSize - 2);
        if (snap) {
            scrollX = targetX;
            scrollY = targetY;
            speedX = 0;
            speedY = 0;
        } else {
            int distanceX = Math.abs(scrollX - targetX);
            int distanceY = Math.abs(scrollY - targetY);
            if (distanceX > 0) {
                // Speed is d/4 - d/6, roughly d/12. Example: d = 120 gives 30 - 20 = 10, and
                // character 3 uses d/3 - d/6 = 20. Below d = 4 the normal speed is 0, so the
                // camera can rest up to 3 pixels off target.
                speedX = (distanceX >> 2) - distanceX / 6;
                if (EntityManager.character == 3) {
                    speedX = distanceX / 3 - distanceX / 6;
                }
            } else {
                speedX = 0;
            }
            if (distanceY > 0) {
                speedY = (distanceY >> 2) - distanceY / 6;
            } else {
                speedY = 0;
            }
        }
        this.easeCamera(targetX, targetY);
    }

    /**
     * Moves the scroll position one speed step toward the target, then clamps it to the level.
     * When scroll equals the target, updateCamera has set the speed to 0, so the else branch
     * leaves the value unchanged.
     */
    private final void easeCamera(int targetX, int targetY) {
        if (scrollX < targetX) {
            scrollX += speedX;
        } else {
            scrollX -= speedX;
        }

        if (scrollY < targetY) {
            scrollY += speedY;
        } else {
            scrollY -= speedY;
        }

        // The map width is counted in 16-pixel tiles, so the right limit is the level width minus
        // the 128-pixel view. Example: mapWidth 40 gives 640 - 128 = 512.
        int maxX = (Level.mapWidth << 4) - 128;
        if (scrollX < 0) {
            scrollX = 0;
        } else if (scrollX > maxX) {
            scrollX = maxX;
        }

        // Example: mapHeight 20 with screenSize 130 gives 300 - 8 - 128 = 164. The top limit of
        // -16 lets the view reach 16 pixels above the first row.
        int maxY = Level.mapHeight * 15 - 8 - (PMIDlet.screenSize - 2);
        if (scrollY < -16) {
            scrollY = -16;
        } else if (scrollY > maxY) {
            scrollY = maxY;
        }
    }

    public final void paint(Graphics g) {
        final int quarter = PMIDlet.screenSize >> 2;
        final byte current = state;
        // The shift binds after the subtraction, so this is half the spare width. Example: a
        // canvas 176 wide gives (176 - 128) >> 1 = 24.
        final int offsetX = ((Displayable)midlet.gameCanvas).getWidth() - 128 >> 1;
        int offsetY = ((Displayable)midlet.gameCanvas).getHeight() - PMIDlet.screenSize >> 1;
        g.setClip(0, 0, 250, 250);
        g.translate(offsetX, offsetY);

        if (current == 10) {
            // Fin de nivel
            midlet.gameCanvas.drawClouds(g);
            MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short)42), 64, PMIDlet.screenSize >> 1, (byte)17, true, false);
            if (MainCanvas.frameFlip) {
                MainCanvas.drawMenu(g, true);
            }
        } else if (current == 9) {
            // unlockedLevels is refreshed from the stored record on every frame. A
            // RuntimeException while drawing is swallowed, so the borders are still painted.
            try {
                midlet.gameCanvas.drawClouds(g);
                MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short)45), 64, quarter >> 1, (byte)16, true, false);
                unlockedLevels = RecordSettings.storedScore;
                MainCanvas.drawTextWindow(g, PMIDlet.textResources.getRecord((short)43), PMIDlet.textResources.getRecord((short)44), unlockedLevels, cursorLimit, selectedLevel, levelCount, 28, 14, (byte)17);
                MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short)14), 123, PMIDlet.screenSize - 5, (byte)34, false, false);
            } catch (RuntimeException e) {}
        } else if (current == 11) {
            // Victoria final
            midlet.gameCanvas.drawClouds(g);
            MainCanvas.currentPage = 0;
            MainCanvas.drawPage(g, PMIDlet.textResources.records[52], 10, 7, 28, 14, (byte)16, false);
            MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short)14), 123, PMIDlet.screenSize - 5, (byte)34, false, false);
        } else if (current == 12) {
            final byte[] pattern = new byte[]{100, 42, 100};
            midlet.gameCanvas.drawClouds(g);
            MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short)40), 64, 20, (byte)17, true, false);
            MainCanvas.drawText(g, PMIDlet.textResources.getRecord((short)14), 123, PMIDlet.screenSize - 5, (byte)34, false, false);
        } else {
            // The loading screen resets the selected character on every frame and runs the clock
            // at a 50 ms interval.
            if (current == 5) {
                // Pantalla de carga
                EntityManager.character = 0;
                this.paintLoading(g);
                midlet.gameCanvas.clock.intervalMs = 50;
            } else {
                // All remaining states (menu, pages and play) draw over the level. They therefore
                // rely on paintLoading having built stage and entities.
                if (current == 6) {
                    entities.paintEntities(g);
                }
                this.updateCamera(false);
                stage.render(g);
                entities.paint(g);
                this.paintMenu(g);
            }
        }

        // After undoing the translation, four black rectangles cover the canvas above, below, left
        // and right of the view area. Their oversize extents are cut off by the 250-pixel clip.
        g.setColor(0);
        g.translate(-offsetX, -offsetY);
        g.setClip(0, 0, 250, 250);
        g.fillRect(0, 0, 250, offsetY);
        g.fillRect(0, offsetY + PMIDlet.screenSize, 250, 250);
        g.fillRect(0, 0, offsetX, 250);
        g.fillRect(offsetX + 128, 0, 250, 250);
    }

    private final void paintLoading(Graphics g) {
        final int quarter = PMIDlet.screenSize >> 2;
        // The header combines text record 43 with the level number, shown one-based (currentLevel
        // + 1).
        byte[] text = MainCanvas.joinLines(PMIDlet.textResources.getRecord((short)43), MainCanvas.joinLines(new byte[]{100}, MainCanvas.toDigits(currentLevel + 1, false), false), false);
        midlet.gameCanvas.drawClouds(g);
        MainCanvas.drawText(g, text, 64, quarter >> 1, (byte)16, true, false);
        // The bar grows 14 pixels per step inside an 88-pixel outline. Example: animStep 2 fills
        // 42 pixels, and the last step (5) fills 84.
        if (this.loading) {
            int barX = 20;
            short barY = (short)(PMIDlet.screenSize >> 1);
            int barHeight = 7;
            int barWidth = 88;
            int stepWidth = 14;
            g.setColor(0);
            g.fillRect(barX, barY, stepWidth * (animStep + 1), barHeight);
            g.setColor(4473924);
            g.drawRect(barX, barY, barWidth, barHeight);
            text = PMIDlet.textResources.getRecord((short)39);
            MainCanvas.drawText(g, text, 64, PMIDlet.screenSize - (PMIDlet.screenSize >> 2), (byte)16, true, false);
            // Carga el nivel por pasos, uno por fotograma
            switch (animStep) {
                // Case 0 falls through into case 1, so a Level is also created on the first frame.
                // Later frames add entities (step 2), level data (3) and the entity reset (4).
                // Step 5 clears `loading`, which ends this branch because animStep then passes 5.
                case 0:
                    this.resetStep();
                    midlet.gameCanvas.clock.sendEnabled = false;
                case 1:
                    stage = new Level(midlet);
                    break;
                case 2:
                    entities = new EntityManager(midlet);
                    break;
                case 3:
                    // A failure in either call is printed and loading continues with the next
                    // step.
                    try {
                        stage.initLevel(currentLevel);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    try {
                        stage.loadLevel(currentLevel);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    entities.reset(currentLevel);
                    break;
                case 5:
                    this.loading = false;
            }
            ++animStep;
        } else if (MainCanvas.frameFlip) {
            MainCanvas.drawMenu(g, true);
        }
    }

    private final void paintMenu(Graphics graphics) {
        final int centerY = PMIDlet.screenSize >> 1;

        byte[] text;

        switch (state) {
            case 1:
                // Menú principal
                text = new byte[]{};
                // Reloading the music caption here lets a toggle from activate show on the next
                // frame. Only the highlighted caption is drawn, below the centre.
                labels[1] = PMIDlet.textResources.getRecord((short)(RecordSettings.musicEnabled ? 4 : 5));
                MainCanvas.drawText(graphics, MainCanvas.joinLines(labels[selectedItem], text, true), 64, centerY + 20, (byte)17, false, false);
                MainCanvas.drawText(graphics, PMIDlet.textResources.getRecord((short)11), 64, centerY, (byte)17, true, false);
                break;
            case 2:
                text = PMIDlet.textResources.getRecord((short)12);
                MainCanvas.drawText(graphics, text, 64, centerY, (byte)17, true, false);
                MainCanvas.drawText(graphics, PMIDlet.textResources.getRecord((short)15), 2, PMIDlet.screenSize - 2, (byte)2, false, false);
                if (MainCanvas.frameFlip) {
                    MainCanvas.drawMenu(graphics, true);
                }
                break;
            case 4:
                // Confirmación de salida
                text = PMIDlet.textResources.records[13];
                MainCanvas.drawText(graphics, text, 64, centerY, (byte)17, true, false);
                MainCanvas.drawText(graphics, PMIDlet.textResources.getRecord((short)15), 2, PMIDlet.screenSize - 2, (byte)2, false, false);
                MainCanvas.drawText(graphics, PMIDlet.textResources.getRecord((short)14), 126, PMIDlet.screenSize - 2, (byte)34, false, false);
                break;
            case 6:
                // Animación de las barras superiores
                if (player0Pulse >= player0Energy) {
                    player0PulseUp = false;
                } else if (player0Pulse <= 0) {
                    player0PulseUp = true;
                }
                if (player0PulseUp) {
                    player0Pulse += 3;
                } else {
                    player0Pulse -= 3;
                }
                if (player1Pulse >= player1Energy) {
                    player1PulseUp = false;
                } else if (player1Pulse <= 0) {
                    player1PulseUp = true;
                }
                if (player1PulseUp) {
                    player1Pulse += 3;
                } else {
                    player1Pulse -= 3;
                }
                // Barra izquierda
                graphics.setColor(65280 - player0Pulse * 512 + 393216 * (31 - player0Energy) - 1536 * (31 - player0Energy));
                graphics.fillRect(20, 6, player0Energy, 5);
                graphics.setColor(0);
                graphics.drawRect(20, 6, 31, 5);
                // Barra derecha
                graphics.setColor(65280 - player1Pulse * 512 + 393216 * (31 - player1Energy) - 1536 * (31 - player1Energy));
                // The right bar grows leftward from x 112, so its outline starts at 112 - 31 = 81.
                graphics.fillRect(112 - player1Energy, 6, player1Energy, 5);
                graphics.setColor(0);
                graphics.drawRect(81, 6, 31, 5);
                // Iconos de ambos personajes según el jugador activo
                int leftFrame = 2 * EntityManager.currentPlayer;
                int rightFrame = 1 - 2 * EntityManager.currentPlayer + 2;
                EntityManager.iconSprite.drawFrame(graphics, leftFrame, 13, 10, 0, (byte)17);
                EntityManager.iconSprite.drawFrame(graphics, rightFrame, 120, 10, 0, (byte)17);
                break;
            case 7:
                text = PMIDlet.textResources.records[38];
                MainCanvas.drawText(graphics, text, 64, centerY, (byte)17, true, false);
                MainCanvas.drawText(graphics, PMIDlet.textResources.getRecord((short)15), 2, PMIDlet.screenSize - 2, (byte)2, false, false);
                MainCanvas.drawText(graphics, PMIDlet.textResources.getRecord((short)14), 126, PMIDlet.screenSize - 2, (byte)34, false, false);
        }
    }

    /**
     * Opens the menu from play and re-enables clock.sendEnabled, which activate item 0 turns off
     * again.
     */
    private final void returnToMenu() {
        state = 1;
        midlet.gameCanvas.clock.sendEnabled = true;
    }
}
