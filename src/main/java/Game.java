/*
 * Runs the game's canvas: a background thread loops forever at up to ten frames a second, each
 * pass reading keys, advancing the current mode, running scene events and asking for a repaint,
 * while paint draws whatever the state field selects. The state field decides which subsystems get
 * input, updates and drawing. update() is stepped through its phase field to tear down and rebuild
 * a level, pulling saved progress back in when player.loadMode is 1. Progress lives in the
 * 378-short saveData array, which saveGame fills from many subsystems and writes as one record,
 * and restoreState copies back at the same indices. The drawing helpers use the graphics and
 * directGraphics fields that paint sets, so they only draw correctly during a paint call.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game extends FullCanvas implements Runnable {
    /**
     * Fifty-five Triple records; the constructor seeds each one from the same index of
     * entityGroups and entityParams, and the first field of each is saved at saveData[127..181].
     */
    public Triple[] entities;
    /**
     * Group value per entity, copied into Triple.third; the first 25 entries are -1 and the rest
     * come in runs of 0, 1, 3, 4 and 2. It must stay 55 long to match entities.
     */
    public int[] entityGroups;
    /**
     * Starting value per entity for Triple.first, which restoreState overwrites with saved values
     * when a save is loaded.
     */
    public int[] entityParams;
    public RecordStore recordStore;
    public gameMidlet midlet;

    /**
     * state selects the mode for input, update and paint; phase selects the single step update()
     * performs; transitionOffset is half the height of the open gap between the two black bars
     * drawn in state 5, centred on y 160.
     */
    public int state, phase, level, previousLevel, savedLevel, transitionOffset;
    public boolean fading;
    /**
     * Save buffer of 378 shorts, written and read as one 756-byte record; index 0 holds saveFlag
     * and index 1 the saved level.
     */
    public short[] saveData;
    /**
     * Copy of saveData[0]; saveGame only ever raises it to 1, once level is above 0.
     */
    public short saveFlag;
    public Font font;
    public EventManager eventManager;
    public SpriteWorld spriteWorld;
    public PlayerState player;
    public LevelData2 map;
    public Camera camera;
    public BattleTutorial battleTutorial;
    public PropLayer propLayer;
    /**
     * Graphics of the paint call in progress; the draw helpers below draw through it.
     */
    public Graphics graphics;
    public DirectGraphics directGraphics;
    public MusicPlayer soundPlayer;
    public long frameStartTime, frameEndTime;

    public Game(gameMidlet gameMidlet) {
        phase = 0;
        level = 0;
        saveData = new short[378];
        entities = new Triple[55];
        entityGroups = new int[]{
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1,
                0, 0, 0, 0, 0, 0, 0,
                1, 1, 1, 1, 1, 1, 1, 1,
                3, 3, 3, 3, 3,
                4, 4, 4, 4,
                2, 2, 2, 2, 2, 2
        };
        entityParams = new int[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, -1, 2, 2, 2, 2, 2,
                2, 2, 2, 2, 2, 2, -1, 2,
                2, 2, 2, 2, 2,
                2, 2, 2, 2,
                2, 2, 2, 2, -1, -1
        };
        midlet = gameMidlet;
        state = 3;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        camera = new Camera();
        eventManager = new EventManager();
        // PlayerState and SpriteWorld are handed the Camera and LevelData2 built just before them,
        // so these constructions must keep this order.
        player = new PlayerState(this, camera);
        map = new LevelData2(this);
        spriteWorld = new SpriteWorld(this, camera, map);
        battleTutorial = new BattleTutorial(this);
        propLayer = new PropLayer(this);
        soundPlayer = new MusicPlayer();
        for (int i = 0; i < entities.length; ++i) {
            entities[i] = new Triple();
            // The first 25 entities get 1 in second and the other 30 get 2; for example index 26
            // ends up with second 2, third 0 and first -1.
            if (i < 25) {
                entities[i].second = 1;
            } else {
                entities[i].second = 2;
            }
            entities[i].third = entityGroups[i];
            entities[i].first = entityParams[i];
        }
        // Loading before reading saveData[0] makes saveFlag reflect the stored record; with no
        // record the new array is still all zeros, so saveFlag is 0.
        loadGame();
        saveFlag = saveData[0];
        // The loop thread starts last, after every field it touches has been built.
        new Thread(this).start();
    }

    /**
     * Performs one step of level loading chosen by phase; only the matching case runs per call,
     * and the player flip is reapplied after every call. The cases depend on each other's order:
     * phase 6 sets level, phase 12 then loads that level, and phase 55 copies the rest of the save
     * over the freshly set up objects.
     */
    public final void update()
    {
        switch(phase)
        {
            case 0:
                // On a restore the chapter index is taken straight from the buffer, since
                // restoreState does not copy index 314; otherwise current progress is written out
                // before the level is torn down.
                if (player.loadMode == 1)
                {
                    player.chapterIndex = saveData[314];
                } else
                {
                    saveGameSafely();
                }
                spriteWorld.reset();
                propLayer.unload();
                map.track();
                eventManager.clearTriggers();
                soundPlayer.stop();
                battleTutorial.releaseImages();
                System.gc();
                break;

            case 6:
                restoreProgress();
                propLayer.loadImages();
                break;

            case 12:
                map.initLevel(level);
                break;

            case 42:
                soundPlayer.playTrack(level, -1);
                break;

            case 46:
                player.resetState();
                battleTutorial.loadAssets();
                propLayer.loadTriggers(map.triggerTable);
                eventManager.setTriggers(map.triggerTable);
                camera.resetOffsets();
                break;

            case 50:
                soundPlayer.resume();
                break;

            case 55:
                // Opens the transition bars to a 20-pixel gap before the saved state and level
                // objects are set up.
                transitionOffset = 10;
                restoreState();
                battleTutorial.applyEngineState();
                propLayer.loadObjects(map.objectTable);
                eventManager.resetNpcs(this);
                camera.initialize(spriteWorld.sprites[0][0], map);
                // Clearing loadMode stops a later phase 0 or 6 from treating the next load as a
                // restore.
                player.loadMode = 0;
                break;
        }
        spriteWorld.setPlayerFlip(map.playerFlip);
    }

    /**
     * Runs scene events, triggers, the boss arena and boss intros for the frame. In states 3 and
     * 5, or while player.state is 3, events are frozen, and only level 1's switches and doors still
     * update, and only during state 5.
     */
    private void updateEvents()
    {
        if(state == 3 || player.state == 3 || state == 5)
        {
            if(state == 5 && level == 1)
            {
                eventManager.updateSwitches(spriteWorld, map, propLayer);
                eventManager.updateDoors(spriteWorld, map, propLayer);
            }
        } else
        {
            eventManager.processEvents(spriteWorld, this, player, battleTutorial);
            eventManager.handleTriggers(spriteWorld, this, player);
            // The boss arena is skipped in state 4.
            if(state != 4)
                eventManager.updateBossArena(this, spriteWorld, camera, player);
            if(level == 1)
            {
                eventManager.updateSwitches(spriteWorld, map, propLayer);
                eventManager.updateDoors(spriteWorld, map, propLayer);
            }
            EventManager.resetScene(player, battleTutorial, spriteWorld);
            eventManager.startIntro(this);
            return;
        }
    }

    /**
     * Polls keys, then hands input to the one subsystem that owns the current state. States 2 and
     * 3 ignore input while player.messageOpen is set, and state 4 only forwards input while
     * player.state is 3.
     */
    private void processPreFrame()
    {
        // While hideNotify has disabled input, the key state is cleared instead of polled.
        if(KeyInput.enabled)
            KeyInput.commitPending();
        else
            { KeyInput.resetPending(); KeyInput.commitPending(); }
        if(state == 2)
        {
            if(!player.messageOpen)
            {
                spriteWorld.handleInput();
                return;
            }
        } else
        if(state == 3)
        {
            if(!player.messageOpen)
            {
                player.handleInput(midlet);
                return;
            }
        } else
        if(state == 4)
        {
            if(player.state == 3)
            {
                player.handleInput(midlet);
                return;
            }
        } else
        if(state == 7)
        {
            battleTutorial.handleInput();
            return;
        } else
        if(state == 8)
            battleTutorial.handleEndingInput();

    }

    /**
     * Advances the current mode by one frame. In state 2 the order matters: world sprites move,
     * props react to them, then the camera follows the sprite at spriteWorld.sprites[0][0] before
     * the player layer updates.
     */
    private void updateFrame()
    {

        if(state == 2)
        {
            if(!player.messageOpen)
            {
                spriteWorld.updateAll();
                propLayer.update(spriteWorld, player, map);
                camera.updateCamera(spriteWorld.sprites[0][0], 12, camera.fallSpeed, map);
                player.updatePlay(spriteWorld);
                camera.shake(0);
                return;
            }
        } else
        if(state == 3)
        {
            player.updateScene(spriteWorld);
            return;
        } else
        if(state == 4)
        {
            // The borders grow 2 pixels per frame up to 16, so they reach full height after 8
            // frames.
            expandBorders();
            if(player.state == 3)
            {
                player.updateScene(spriteWorld);
            }
            battleTutorial.advanceStage();
            battleTutorial.updateStageFlow();
            // Props are frozen once battleTutorial.currentStage reaches 10.
            if(battleTutorial.currentStage < 10)
                propLayer.update(spriteWorld, player, map);
            spriteWorld.updateAll();
            battleTutorial.advanceEffect();
            return;
        } else
        if(state == 5)
        {
            updateTransition();
            return;
        } else
        if(state == 7)
        {
            // Hint mode only animates in levels 0 and 1; in other levels the frame is left
            // unchanged.
            if(level == 1 || level == 0)
            {
                propLayer.update(spriteWorld, player, map);
                spriteWorld.updateAll();
                camera.updateCamera(spriteWorld.sprites[0][0], 12, camera.fallSpeed, map);
                player.updatePlay(spriteWorld);
                battleTutorial.updateHints();
                battleTutorial.advanceHint();
                return;
            }
        } else
        if(state == 8)
            battleTutorial.updateEnding();
    }

    public final void keyPressed(int key) {
        // Key events arrive on the UI thread and only record key state; the loop thread consumes
        // it in processPreFrame.
        KeyInput.set(key);
    }

    public final void keyReleased(int key) {
        KeyInput.unset(key);
    }

    /**
     * Frame loop for the thread started by the constructor; it never exits, and an interrupted
     * sleep is only logged before the next frame begins.
     */
    public final void run() {
        do {
            try {
                frameStartTime = System.currentTimeMillis();
                processPreFrame();
                updateFrame();
                // In hint mode, scene events run only once hintIndex reaches 7.
                if(state == 7)
                {
                    if(battleTutorial.hintIndex == 7)
                        updateEvents();
                } else
                {
                	updateEvents();
                }
                // repaint only queues a paint; paint runs later on the UI thread and draws from
                // whatever state this frame left.
                repaint();
                frameEndTime = System.currentTimeMillis();
                // Cap the loop at one frame per 100 ms
                if(frameEndTime - frameStartTime < 100L)
                {
                    Thread.sleep(100L - (frameEndTime - frameStartTime));
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }

    private void expandBorders()
    {
        borderHeight = borderHeight + 2;
        if(borderHeight >= 16)
            borderHeight = 16;
    }

    /**
     * Draws letterbox bars borderHeight pixels tall at the top and bottom of the 240 by 320
     * screen; with borderHeight 16 the bottom bar spans y 304 to 320.
     */
    private void drawBorders()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, borderHeight);
        graphics.fillRect(0, 320 - borderHeight, 240, borderHeight);
    }


    /**
     * Clears the whole screen to black, then layers the current mode's background, props, sprites
     * and overlays; the popup is always drawn last, so it sits on top in every state.
     */
    public final void paint(Graphics g) {
        // Stored so that the draw helpers called by subsystems during this paint use the same
        // context.
        graphics = g;
        g.setFont(font);
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        directGraphics = DirectUtils.getDirectGraphics(g);
        if(state == 2)
        {
            map.drawBackground(g, camera, level);
            propLayer.paint(g);
            propLayer.paintTriggers();
            spriteWorld.render(g);

            if(player.state == 0)
                player.paint(g);
        } else
        if(state == 3)
        {
            // For these player states the player layer alone fills the screen, so the background
            // and world are not drawn.
            if(player.state == -2 || player.state == -1 || player.state == 12 || player.state == 13 || player.state == 5 || player.state == 16 || player.state == 17 || player.state == 27 || player.state == 30 || player.state == 32)
            {
                player.paint(g);
            } else
            {
                map.drawBackground(g, camera, level);
                spriteWorld.render(g);
                player.paint(g);
            }
        } else
        if(state == 4)
        {
            map.drawBackground(g, camera, level);
            propLayer.paintProjectiles();
            battleTutorial.drawBlackoutB();
            battleTutorial.drawStageSprites();
            spriteWorld.render(g);

            if(player.state == 3)
            {
                player.paint(g);
            }
            if(state == 4)
                battleTutorial.drawActors();
            battleTutorial.drawBlackoutA();
            drawBorders();
            battleTutorial.drawBattleTitle(g);
        } else
        if(state == 5)
        {
            // Until the ending has started, the scene under the bars is the battle view; once an
            // exit is pending and endingState is nonzero, the ending is drawn instead.
            if(battleTutorial.pendingExit == -1)
            {
                map.drawBackground(g, camera, level);
                propLayer.paintProjectiles();
                battleTutorial.drawBlackoutB();
                battleTutorial.drawStageSprites();
                spriteWorld.render(g);
            } else
            if(battleTutorial.endingState == 0)
            {
                map.drawBackground(g, camera, level);
                propLayer.paintProjectiles();
                battleTutorial.drawBlackoutB();
                battleTutorial.drawStageSprites();
                spriteWorld.render(g);
            } else
            {
                battleTutorial.drawEnding();
            }
            // The two bars close in around y 160, each 160 - transitionOffset tall, so offset 0
            // blacks out the screen and offset 140 leaves a 280-pixel gap; above 160 the heights
            // are negative and MIDP fillRect draws nothing.
            g.setColor(0);
            g.fillRect(0, 0, 240, 160 - transitionOffset);
            g.fillRect(0, 160 + transitionOffset, 240, 160 - transitionOffset);
        } else
        if(state == 7)
        {
            map.drawBackground(g, camera, level);
            propLayer.paint(g);
            propLayer.paintTriggers();
            spriteWorld.render(g);
            battleTutorial.drawHints();

            if(player.state == 0)
                player.paint(g);
        } else
        if(state == 8)
        {
            battleTutorial.drawEnding();
            // The skip prompt is shown except in ending states 0 and 3. The clip limits it to the
            // bottom 25 pixels, a 15-pixel black band is filled, and the text is anchored
            // bottom-centre at y 320.
            if(battleTutorial.endingState != 0 && battleTutorial.endingState != 3)
            {
                g.setClip(0, 295, 240, 25);
                g.setColor(0);
                g.fillRect(0, 295, 240, 15);
                g.setColor(0xffffff);
                g.drawString("按0键跳过", 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        player.drawPopup(g);
    }

    /**
     * Draws the image shifted by (offsetX, offsetY) through the current paint's Graphics; a null
     * image is skipped.
     */
    public final void drawImage(Image image, int x, int y, int anchor, int offsetX, int offsetY)
    {
        if(null != image)
            graphics.drawImage(image, x + offsetX, y + offsetY, anchor);
    }

    /**
     * Draws one frame cut from a sheet: frames[frameOffset..frameOffset+3] hold the source x, y,
     * width and height. The clip is set to the destination rectangle, and the whole sheet is drawn
     * shifted back by the source origin, so only that frame shows; e.g. frame {32, 0, 16, 24} at
     * (100, 50) clips x 100..116, y 50..74 and draws the sheet at (68, 50). The clip is then reset
     * to the full screen.
     */
    public final void drawImageRegion(Image image, int x, int y, int anchor, int offsetX, int offsetY, int[] frames, int frameOffset)
    {
        graphics.setClip(x + offsetX, y + offsetY, frames[frameOffset + 2], frames[frameOffset + 3]);
        graphics.drawImage(image, (x + offsetX) - frames[frameOffset + 0], (y + offsetY) - frames[frameOffset + 1], anchor);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Like drawImage, but through DirectGraphics with a transform value.
     */
    public final void drawDirectImage(Image img, int x, int y, int anchor, int transform, int ox, int oy) {
        if (null != img)
            directGraphics.drawImage(img, x + ox, y + oy, anchor, transform);
    }

    /**
     * Same frame cut as drawImageRegion, but through DirectGraphics with a transform; imageSize
     * holds the sheet's width and height. Because the transform flips or turns the whole sheet,
     * the frame moves within it, so each branch recomputes where to place the sheet so that the
     * frame lands under the clip. A transform not listed draws nothing but still resets the clip.
     */
    public final void drawTransformedImage(Image image, int anchorX, int anchorY, int anchor, int transform, int nx, int ny, int[] frames, int frameOffset, int[] imageSize)
    {
        if(transform == 0)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[2 + frameOffset], frames[3 + frameOffset]);
            directGraphics.drawImage(image, (anchorX + nx) - frames[0 + frameOffset], (anchorY + ny) - frames[1 + frameOffset], anchor, transform);
        } else
        if(transform == 16384)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[2 + frameOffset], frames[3 + frameOffset]);
            directGraphics.drawImage(image, (anchorX + nx) - frames[0 + frameOffset], (anchorY + ny) - imageSize[1] + frames[1 + frameOffset] + frames[3 + frameOffset], anchor, transform);
        } else
        if(transform == 8192)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[2 + frameOffset], frames[3 + frameOffset]);
            directGraphics.drawImage(image, ((anchorX + nx) - imageSize[0] + frames[0 + frameOffset]) + frames[2 + frameOffset], (anchorY + ny) - frames[1 + frameOffset], anchor, transform);
        } else
        if(transform == 180)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[2 + frameOffset], frames[3 + frameOffset]);
            directGraphics.drawImage(image, ((anchorX + nx) - imageSize[0] + frames[0 + frameOffset]) + frames[2 + frameOffset], ((anchorY + ny) - imageSize[1] + frames[1 + frameOffset]) + frames[3 + frameOffset], anchor, transform);
        } else
        if(transform == 90)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[3 + frameOffset], frames[2 + frameOffset]);
            directGraphics.drawImage(image, (anchorX + nx) - frames[1 + frameOffset], ((anchorY + ny) - imageSize[0] + frames[0 + frameOffset]) + frames[2 + frameOffset], anchor, transform);
        } else
        if(transform == 270)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[3 + frameOffset], frames[2 + frameOffset]);
            directGraphics.drawImage(image, ((anchorX + nx) - imageSize[1] + frames[1 + frameOffset]) + frames[3 + frameOffset], (anchorY + ny) - frames[0 + frameOffset], anchor, transform);
        } else
        if(transform == 8462)
        {
            graphics.setClip(anchorX + nx, anchorY + ny, frames[3 + frameOffset], frames[2 + frameOffset]);
            directGraphics.drawImage(image, (anchorX + nx) - frames[1 + frameOffset], (anchorY + ny) - frames[0 + frameOffset], anchor, transform);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Drives the bar transition shown in state 5. When fading, the gap widens 12 pixels per frame
     * until transitionOffset reaches 190, then it is set to 140 and the next mode is chosen from
     * player.transitionTarget, battleTutorial.pendingExit and level. Otherwise the gap narrows 12
     * per frame to 0, and then transitionTarget decides what follows. Starting from 10, the
     * opening takes 15 frames (10 + 15 * 12 = 190).
     */
    private void updateTransition()
    {
        if(fading)
        {
            transitionOffset += 12;
            if(transitionOffset < 190)
                return;
            transitionOffset = 140;
            if(player.transitionTarget == 2)
            {
                state = 2;
                player.state = 0;
                battleTutorial.finished = false;
                player.reset();
            } else
            if(battleTutorial.pendingExit == -1)
            {
                // Levels above 1 go to the area name screen (player.state 25); level 1 also sets
                // messageOpen and a save message, then returns to free play.
                if(level > 1)
                {
                    state = 3;
                    player.state = 25;
                    player.setLabels(player.areaNames, level);
                    player.busy = true;
                } else
                {
                    if(level == 1)
                    {
                        player.messageOpen = true;
                        player.message = "游戏已存档";
                    }
                    state = 2;
                    player.state = 0;
                    battleTutorial.finished = false;
                }
            } else
            {
                // A pending exit leads to the ending mode and is cleared, so it is taken only
                // once.
                state = 8;
                battleTutorial.pendingExit = -1;
            }
        } else
        {
            transitionOffset -= 12;
            if(transitionOffset >= 0)
                return;
            transitionOffset = 0;
            // transitionTarget 0 once closed: with no pending exit, play switches to savedLevel and
            // remembers the level being left; with one, it goes to the ending.
            if(player.transitionTarget == 0)
            {
                if(battleTutorial.pendingExit == -1)
                {
                    previousLevel = level;
                    level = savedLevel;
                    state = 3;
                    player.state = 13;
                    return;
                } else
                {
                    state = 8;
                    return;
                }
            }
            if(player.transitionTarget == 2)
            {
                // transitionTarget is left at 2 here; the opening branch later reads it to return to
                // state 2 and reset the player.
                spriteWorld.setPlayerFlip(battleTutorial.finished);
                spriteWorld.syncAttachments();
                fading = true;
                camera.initialize(spriteWorld.sprites[0][0], map);
                return;
            }
            // Any other transitionTarget except 4 keeps the bars closed, so this check repeats every
            // frame.
            if(player.transitionTarget != 4)
                return;
            level = 1;
            state = 3;
            player.state = 13;
        }
        // Reached only after the opening completes or after transitionTarget 4 is handled.
        player.transitionTarget = 0;
    }

    // Packs the game progress into saveData and writes it as the first record
    private void saveGame()
            throws Exception
    {
        // Once a save happens past level 0, saveFlag becomes 1.
        if(level > 0)
            saveFlag = 1;
        saveData[0] = saveFlag;
        saveData[1] = (short)savedLevel;
        // The index layout here must match restoreState exactly. Each block is a fixed range, e.g.
        // 42 state values at 7..48 and 42 item ids at 49..90, and some single values, such as 302
        // and 303, sit apart from their related blocks.
        for(int i = 0; i < 5; i++)
            saveData[2 + i] = (short)spriteWorld.sprites[0][0].state[3 + i];

        for(int i = 0; i < 42; i++)
        {
            saveData[7 + i] = (short)spriteWorld.sprites[0][0].state[32 + i];
            saveData[49 + i] = (short)player.itemIds[i];
        }

        saveData[302] = (short)spriteWorld.sprites[0][0].state[74];
        saveData[303] = (short)player.itemIds[42];
        for(int i = 0; i < 7; i++)
            saveData[92 + i] = (short)spriteWorld.sprites[0][0].state[80 + i];

        saveData[99] = (short)spriteWorld.sprites[0][0].state[29];
        for(int i = 0; i < 4; i++)
            saveData[100 + i] = (short)player.heldItemIds[i];

        for(int i = 0; i < 20; i++)
            saveData[104 + i] = (short)battleTutorial.stageActive[i];

        saveData[124] = (short)battleTutorial.currentStage;
        saveData[125] = (short)player.selectedIndex;
        saveData[126] = (short)player.cursor2;
        for(int i = 0; i < 55; i++)
            saveData[127 + i] = (short)entities[i].first;

        for(int i = 0; i < 32; i++)
            saveData[182 + i] = (short)propLayer.clearedFlags[i];

        for(int i = 0; i < 5; i++)
            saveData[214 + i] = (short)player.optionLeft[i];

        saveData[219] = (short)spriteWorld.sprites[0][0].state[23];
        saveData[220] = (short)spriteWorld.sprites[1][0].state[4];
        saveData[221] = (short)player.cmdIds[4];
        for(int i = 0; i < 12; i++)
            saveData[222 + i] = (short)propLayer.linkedObjects[0][i];

        for(int i = 0; i < 12; i++)
            saveData[234 + i] = (short)propLayer.linkedObjects[1][i];

        for(int i = 0; i < 12; i++)
            saveData[246 + i] = (short)propLayer.linkedObjects[2][i];

        for(int i = 0; i < 12; i++)
            saveData[258 + i] = (short)propLayer.linkedObjects[3][i];

        saveData[270] = (short)spriteWorld.sprites[0][0].state[80];
        for(int i = 0; i < 25; i++)
            saveData[271 + i] = (short)battleTutorial.stageActive[20 + i];

        for(int i = 0; i < 4; i++)
            saveData[296 + i] = (short)eventManager.doorOpen[i];

        saveData[300] = (short)spriteWorld.sprites[24][0].state[80];
        saveData[301] = (short)player.optionLimits[4];
        saveData[304] = (short)battleTutorial.pendingExit;
        // Takes hintStates.length entries from 305; more than 8 would run into index 313, which
        // holds hintIndex.
        for(int i = 0; i < battleTutorial.hintStates.length; i++)
            saveData[305 + i] = (short)battleTutorial.hintStates[i];

        saveData[313] = (short)battleTutorial.hintIndex;
        saveData[314] = (short)player.chapterIndex;
        saveData[315] = (short)battleTutorial.stageActive[45];
        for(int i = 0; i < 32; i++)
            saveData[316 + i] = player.visitedLevels[i];

        saveData[348] = (short)battleTutorial.stageActive[46];
        for(int i = 0; i < 6; i++)
            saveData[349 + i] = (short)battleTutorial.stageState[i];

        for(int i = 0; i < 7; i++)
            saveData[355 + i] = (short)player.choiceLevels[i][0];

        for(int i = 0; i < 7; i++)
            saveData[362 + i] = (short)player.choiceLevels[i][1];

        for(int i = 0; i < 6; i++)
            saveData[369 + i] = (short)player.itemCounts[i];

        saveData[375] = (short)player.guideStep;
        saveData[376] = (short)battleTutorial.stageActive[47];
        saveData[377] = (short)battleTutorial.stageActive[48];
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        // Each short becomes two big-endian bytes, giving a 756-byte record.
        for(int i = 0; i < saveData.length; i++)
            dataOut.writeShort(saveData[i]);

        // The store is created if missing; in a store that already has records, record 1 is
        // replaced, and an empty store gets the record added.
        recordStore = RecordStore.openRecordStore("yerendaosms", true);
        try
        {
            if(recordStore.getNumRecords() != 0)
                recordStore.setRecord(1, byteOut.toByteArray(), 0, byteOut.toByteArray().length);
            else
                recordStore.addRecord(byteOut.toByteArray(), 0, byteOut.toByteArray().length);
        }
        finally
        {
            recordStore.closeRecordStore();
        }
        dataOut.close();
        byteOut.close();
    }

    /**
     * Fills saveData from record 1 if the store holds any record; with none, or on any error,
     * which is only logged, the buffer keeps its previous contents.
     */
    private void loadGame()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("yerendaosms", true);
            if(recordStore.getNumRecords() != 0)
            {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataIn = new DataInputStream(byteIn);
                for(int i = 0; i < saveData.length; i++)
                    saveData[i] = dataIn.readShort();

                dataIn.close();
                byteIn.close();
            }
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * On a restore only, sets both level and savedLevel from saveData[1], ahead of phase 12
     * loading that level.
     */
    private void restoreProgress()
    {
        if(player.loadMode == 1)
        {
            level = saveData[1];
            savedLevel = level;
        }
    }

    /**
     * Copies the save buffer back into the live objects at the same indices saveGame wrote, only
     * when loadMode is 1.
     */
    private void restoreState()
    {
        if(player.loadMode == 1)
        {
            // Index 3 (state[6]) is never restored here, and none of these five are restored for
            // level 1, whose state[3] is recomputed at the end instead.
            for(int i = 0; i < 5; i++)
                if(i != 3 && level != 1)
                    spriteWorld.sprites[0][0].state[3 + i] = saveData[2 + i];

            for(int i = 0; i < 42; i++)
            {
                spriteWorld.sprites[0][0].state[32 + i] = saveData[7 + i];
                player.itemIds[i] = saveData[49 + i];
            }

            spriteWorld.sprites[0][0].state[74] = saveData[302];
            player.itemIds[42] = saveData[303];
            for(int i = 0; i < 7; i++)
                spriteWorld.sprites[0][0].state[80 + i] = saveData[92 + i];

            spriteWorld.sprites[0][0].state[29] = saveData[99];
            for(int i = 0; i < 4; i++)
                player.heldItemIds[i] = saveData[100 + i];

            for(int i = 0; i < 20; i++)
                battleTutorial.stageActive[i] = saveData[104 + i];

            battleTutorial.currentStage = saveData[124];
            player.selectedIndex = saveData[125];
            player.cursor2 = saveData[126];
            for(int i = 0; i < 55; i++)
                entities[i].first = saveData[127 + i];

            for(int i = 0; i < 32; i++)
                propLayer.clearedFlags[i] = saveData[182 + i];

            for(int i = 0; i < 5; i++)
                player.optionLeft[i] = saveData[214 + i];

            spriteWorld.sprites[0][0].state[23] = saveData[219];
            spriteWorld.sprites[1][0].state[4] = saveData[220];
            player.cmdIds[4] = saveData[221];
            for(int i = 0; i < 12; i++)
                propLayer.linkedObjects[0][i] = saveData[222 + i];

            for(int i = 0; i < 12; i++)
                propLayer.linkedObjects[1][i] = saveData[234 + i];

            for(int i = 0; i < 12; i++)
                propLayer.linkedObjects[2][i] = saveData[246 + i];

            for(int i = 0; i < 12; i++)
                propLayer.linkedObjects[3][i] = saveData[258 + i];

            spriteWorld.sprites[0][0].state[80] = saveData[270];
            for(int i = 0; i < 25; i++)
                battleTutorial.stageActive[20 + i] = saveData[271 + i];

            for(int i = 0; i < 4; i++)
                eventManager.doorOpen[i] = saveData[296 + i];

            spriteWorld.sprites[24][0].state[80] = saveData[300];
            player.optionLimits[4] = saveData[301];
            battleTutorial.pendingExit = saveData[304];
            for(int i = 0; i < battleTutorial.hintStates.length; i++)
                battleTutorial.hintStates[i] = saveData[305 + i];

            battleTutorial.hintIndex = saveData[313];
            battleTutorial.stageActive[45] = saveData[315];
            for(int i = 0; i < 32; i++)
                player.visitedLevels[i] = saveData[316 + i];

            battleTutorial.stageActive[46] = saveData[348];
            for(int i = 0; i < 6; i++)
                battleTutorial.stageState[i] = saveData[349 + i];

            for(int i = 0; i < 7; i++)
                player.choiceLevels[i][0] = saveData[355 + i];

            for(int i = 0; i < 7; i++)
                player.choiceLevels[i][1] = saveData[362 + i];

            for(int i = 0; i < 6; i++)
                player.itemCounts[i] = saveData[369 + i];

            player.guideStep = saveData[375];
            battleTutorial.stageActive[47] = saveData[376];
            battleTutorial.stageActive[48] = saveData[377];
            // For level 1 the restored state[83] sets the health: state[3] = state[83] * 20 +
            // baseHealth, so state[83] = 2 gives baseHealth + 40.
            if(level == 1)
                spriteWorld.sprites[0][0].state[3] = spriteWorld.sprites[0][0].state[83] * 20 + spriteWorld.sprites[0][0].baseHealth;
        }
    }

    /**
     * Height of the letterbox bars that drawBorders paints.
     */
    public int borderHeight;
    /**
     * resourceLength and imageIndex are scratch state for loadImages, reset to 0 whether it
     * finishes or fails.
     */
    public int resourceLength;
    public int imageIndex;

    // Reads images packed as 4-byte big-endian length followed by the image bytes
    public final void loadImages(Image[] images, String resourcePath, int startIndex)
    {
        try
        {
            // Images go into the array from startIndex onward; a missing resource throws inside
            // the try and is only logged.
            InputStream is = getClass().getResourceAsStream(resourcePath);
            resourceLength = (is.read() & 0xFF) << 24;
            resourceLength |= (is.read() & 0xFF) << 16;
            resourceLength |= (is.read() & 0xFF) << 8;
            resourceLength |= (is.read() & 0xFF);
            // A zero length ends the list; at end of stream read returns -1, so all four bytes
            // become 0xFF and the length is -1, which also ends the loop.
            while(resourceLength > 0)
            {
                byte data[] = new byte[resourceLength];
                new DataInputStream(is).readFully(data);
                images[imageIndex + startIndex] = Image.createImage(data, 0, data.length);
                // imageIndex counts the images read in this call, so the third image of a file
                // loaded with startIndex 10 lands in images[12].
                imageIndex++;
                resourceLength = (is.read() & 0xFF) << 24;
                resourceLength |= (is.read() & 0xFF) << 16;
                resourceLength |= (is.read() & 0xFF) << 8;
                resourceLength |= (is.read() & 0xFF);
            }
            is.close();
            imageIndex = 0;
            resourceLength = 0;
            System.gc();
        }
        catch(Exception exception)
        {
            imageIndex = 0;
            resourceLength = 0;
            exception.printStackTrace();
        }
    }

    /**
     * Pausing disables key input; from free play (state 2) it also switches to state 3 with
     * player.state 11 and sets fields 8, 9 and 2 of sprite 55.
     */
    public final void hideNotify() {
        pauseGame();
    }


    /**
     * resumeGame only re-enables input; a mode that pauseGame switched to stays in place.
     */
    public final void showNotify() {
        resumeGame();
    }

    private void pauseGame() {
        KeyInput.enabled = false;
        if (state == 2) {
            state = 3;
            player.state = 11;
            spriteWorld.sprites[55][0].state[8] = 25;
            spriteWorld.sprites[55][0].state[9] = 82;
            spriteWorld.sprites[55][0].state[2] = 1;
        }
    }

    /**
     * Returns the palnum property from the MIDlet's descriptor or manifest, or null if it is not
     * defined.
     */
    public final String getPalNumber() {
        return midlet.getAppProperty("palnum");
    }

    private static void resumeGame() {
        KeyInput.enabled = true;
    }

    /**
     * Saves progress, logging and swallowing any failure, so the caller carries on either way.
     */
    public final void saveGameSafely() {
        try {
            saveGame();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
