/*
 * Runs the game screen as a full-screen canvas. The thread in run() asks for a repaint about every
 * 40 ms; paint passes to updateAndDraw, which acts as a state machine keyed on ranges of
 * GameState.turn: startup, title, main menu, help, quit dialog, the game screens painted by
 * SceneRenderer, an ending sequence, and a pause state at 200. keyPressed only stores a numeric
 * code in pendingKey, and the next frame reads it and resets it to -1. Screens are not repainted
 * from scratch each frame: GameState.loaded asks for a full redraw, and the flags ready, paused,
 * muted, inMenu and firstRun each ask for one part and are cleared once drawn. The int fields
 * index, count and the tmp values are scratch shared by every method, so a call made inside a loop
 * can overwrite the caller's counter.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the repaint loop in run() can be given its own thread; FullCanvas gives
 * the game the whole display.
 */
public class FarmCanvas extends FullCanvas implements Runnable {

    /**
     * When true, keyPressed returns at once and every key is ignored; initialize sets it back to
     * false.
     */
    public boolean inputLocked;
    /**
     * Set from dataStore.hasSaveGame in the constructor and after an in-game save. While it is
     * false, up and down on the main menu step over entry 1, so that entry cannot be chosen with
     * the cursor.
     */
    public boolean saveAvailable = false; 

    public Farm midlet; 
    public SceneRenderer board;
    public GameUtil dataStore;
    public SoundPlayer soundPlayer;
    /**
     * Lines of whichever text is loaded at the moment: a help page, an ending text or the town
     * text. Each screen reloads it before use.
     */
    public String[] itemTexts;
    public String[] labels;
    /**
     * Slot 0 holds the digit strip that drawDigits reads, slot 1 the highlighted entry or panel
     * frame, and slot 2 the plain entry frame.
     */
    public Image[] uiImages;
    public Image[] backgroundImages;
    /**
     * Slot 0 holds whatever image the current screen needs (title logo, help sheet or ending
     * picture); slots 1 and 2 are used only by the final ending screen.
     */
    public Image[] tempImages;
    /**
     * Scratch values reused by drawTiles, drawFieldPanel, drawStatsPanel and the help screen; none
     * keeps a meaning between calls.
     */
    public int tmpX, tmpY, tmpRow, tmpHeight;
    /**
     * Shared loop counters and scratch. updateAndDraw, drawDialogBox, drawMainMenu,
     * releaseBackgrounds and others all write index and count, so their values do not survive a
     * call to any of these.
     */
    public int index, count, tmpValue, tmpType, tmpWidth, tmpLength;
    /**
     * Counts painted frames and wraps to 0 at 1000. The title text blinks on it: it shows while
     * frameCounter % 8 is 5, 6 or 7, so three frames of every eight.
     */
    public int frameCounter; 
	/**
	 * pendingKey holds the last key as a code: 1 to 10 for the digit keys, 11 confirm, 12 and 13
	 * step a selection back and forward, 14 and 15 step left and right, 16 star, 17 pound or back.
	 * The value -1 means no key.
	 */
	public int pendingKey, lastKey, cursor;
    /**
     * Loop flag for run(); it is cleared before every call to midlet.quit so the repaint thread
     * ends.
     */
    public boolean running = true; 

    /**
     * The order matters: the image arrays have to exist before loadSprites and initialize fill
     * them, and initialize sets turn 0 so the first frame starts the startup branch.
     */
    public FarmCanvas(Farm midlet) {
        this.midlet = midlet;
        this.dataStore = new GameUtil();
        this.board = new SceneRenderer(this);
        soundPlayer = new SoundPlayer();
		
		uiImages = new Image[3];
		backgroundImages = new Image[2];
        tempImages = new Image[3];
        this.loadSprites();
        this.initialize(true);
        this.midlet.startGame(this);
        this.cursor = 0;
		saveAvailable = dataStore.hasSaveGame();
		// With no stored setting, sound defaults to on (1) and is written back at once, so the
		// next start finds a stored value.
		if(!dataStore.loadSetting()) {
            GameState.soundEnabled = 1;
            dataStore.saveSetting(GameState.soundEnabled);
        }
		// The "m" text has to hold at least 59 lines, since updateAndDraw reads labels up to index
		// 58.
		labels = dataStore.loadLines("m");
    }
	
	/**
	 * Loads the three UI images in order inside one try. If one load throws, the images after it
	 * are not tried and stay null.
	 */
	public void loadSprites() {
		try {
            uiImages[0] = Image.createImage("/img/S0.png");
            uiImages[1] = Image.createImage("/img/S1.png");
            uiImages[2] = Image.createImage("/img/S2.png");
		}
            catch(Exception e) {
        }
	}

    /**
     * Loads the two menu backgrounds that the title, main menu and ending screens draw. A failure
     * is swallowed in the same way as in loadSprites.
     */
    public void loadBackgrounds() {
        try {
            backgroundImages[0] = Image.createImage("/img/back.png");
			backgroundImages[1] = Image.createImage("/img/back01.png");
        } catch(Exception e) {
        }
    }
	
	/**
	 * Drops the background images and asks for garbage collection so their memory can be reused
	 * before the game screen images are loaded.
	 */
	public void releaseBackgrounds() {
        for(index = 0; index < backgroundImages.length; index++) {
            backgroundImages[index] = null;
        }
        System.gc();
    }

     /**
      * Sets up a new game: starting stats, empty slot levels, cleared barn tiles, a random start
      * for the four fields, and the unit rows built from GameState.codes for the current season.
      */
     public void resetGame() {
        for(index = 0; index < 5; index++) board.slotLevels[index] = 0;
        for(index = 0; index < 5; index++) board.slotItems[index] = 0;
        // Slot 0 is the only slot that starts with an item.
        board.slotItems[0] = 42 ;
        GameState.energy = 100;
        GameState.money = 1200;
        GameState.fame = 10;
        GameState.skill = 100;
        GameState.year = 0;
		GameState.season = 0;
        GameState.day = 0;
        // With version 1, drawGauge divides by 60 + 20 = 80, so a progress of 80 starts the gauge
        // full.
        GameState.progress = 80;

        // Marks all four unit rows with 9, which lies outside the code indices 0 to 8 that the
        // loop below stores. Rows the loop does not fill keep a value that no qualifying code has.
        for(index = 0; index < 4; index++) {
            board.units[index][0] = 9;
        }
        index = 0;
        count = 0;
        // Each qualifying code takes the next row of units, in code order; count is the number of
        // rows filled.
        while(index < 9) {
            // Bits above the eighth decimal digit of codes[i] act as a mask of difficulties; entry
            // i is used only when bit `season` is set. With season 0, any code whose
            // quotient is odd qualifies.
            if(((GameState.codes[index] / 100000000) & (1 << GameState.season)) != 0) {
                // The start value is the code's tens and hundreds digits times ten, plus a random
                // offset of up to ten times its last digit. A code ending in 253 gives 250 plus a
                // value from randomRange(-30, 30).
                tmpValue = (GameState.codes[index] % 1000 / 10) * 10 + dataStore.randomRange(-(GameState.codes[index] % 10) * 10, (GameState.codes[index] % 10) * 10);
                // tmpType is a second draw from the same range; it serves only as the value the
                // unit should reach after units[2] steps.
                tmpType = (GameState.codes[index] % 1000 / 10) * 10 + dataStore.randomRange(-(GameState.codes[index] % 10) * 10, (GameState.codes[index] % 10) * 10);
                board.units[count][0] = (short)index;
                board.units[count][1] = (short)tmpValue;
                board.units[count][2] = (short)dataStore.randomRange(1, 7);
                // Per-step change from the first draw to the second, truncated toward zero. For
                // example, 250 to 280 over 6 steps gives 5 per step.
                board.units[count][3] = (short)((tmpType - tmpValue) / board.units[count][2]);
                board.units[count][4] = 0;
                count++;
            }
            index++;
        }

        // barnSize has to be set before the loop below, because the loop bound reads it.
        GameState.barnSize=0;
        for(index = 0; index < (GameState.barnSize+1) * 12; index++) board.tiles[index] = 0;

        GameState.version = 1;
        GameState.sessionId = 0;

        // Fills the 48 cells (an 8 by 6 grid, as drawTiles indexes them) of each of the four
        // fields. About one cell in five gets 24, one in five gets 34, and the rest stay empty.
        // drawTiles shows 24 and 34 as base tiles 2 and 3.
        for(count = 0; count < 4; count++) {
            for(index = 0; index < 48; index++) {
                tmpValue = dataStore.randomRange(0, 100) % 5;
                if(tmpValue == 4) board.cells[count][index][0] = 24;
                else if(tmpValue == 3) board.cells[count][index][0] = 34;
                else board.cells[count][index][0] = 0;
            }
        }

        // Clears all eleven flags; drawTiles reads flags[5] and updateMenu reads flags[0].
        for(index = 0; index < 11; index++) board.flags[index] = 0;
	}

    /**
     * Each pass waits through midlet.delay(40), then repaint plus serviceRepaints run paint before
     * the next wait, so paint requests do not pile up.
     */
    public void run() {
        while (running) {
            midlet.delay(40);
			repaint();
            serviceRepaints();
        }
    }
	
    public void paint(Graphics g) {
		
        // A single request for garbage collection runs on the next frame after another part of the
        // game sets GameState.dirty.
        if(GameState.dirty) {
			GameState.dirty = false;
            dataStore.runtime.gc();
        }
		
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        updateAndDraw(g);
		
        // At the wrap from 999 to 0, frameCounter % 8 jumps from 7 to 0, so the blink cycle can be
        // cut short once.
        frameCounter++;
        if (frameCounter == 1000) frameCounter = 0;
    } 

    /**
     * All screen logic and drawing for one frame. Any exception is printed and the rest of that
     * frame is skipped.
     */
    public void updateAndDraw(Graphics g) {
        try {
            // Turn 200 is the pause state entered by showNotify; phase holds the turn to go back
            // to.
            if(GameState.turn == 200) {
                // Any key resumes. loaded is set so the screen being resumed draws itself in full,
                // since the pause band is still on the display.
                if(pendingKey > 0) {
                    // showNotify moved the screen that opened in-game help (30) into timer.
                    // Restoring it here makes resume close help and go back to that screen, not to
                    // help itself. Help from the main menu (31, 32) resumes as it was.
                    if(GameState.phase==30) GameState.phase=GameState.timer;
                    GameState.turn = GameState.phase;
                    // The quit dialog resumes as it was, and declining returns to the saved screen.
                    if(GameState.turn==38) GameState.phase=GameState.timer;
                    GameState.loaded = true;
                } else {
                    
                    // Without a key, the red PAUSE band is drawn again on every frame until a key
                    // arrives.
                    g.setColor(0xff0000);
                    g.fillRect(0, ( GameState.screenHeight -24 ) / 2, GameState.screenWidth, 24);
                    g.setColor(0xffffff);
                    g.drawString("PAUSE", GameState.screenWidth / 2, ( GameState.screenHeight - 24 ) / 2 + 8, Graphics.HCENTER | Graphics.TOP);
                }
                return;
            } else if(GameState.running) {

                // Digits 1 to 4 choose an entry directly and are turned into a confirm (11), so
                // the branches below handle both ways of choosing alike.
                if(pendingKey >= 1 && pendingKey <= 4) {
						GameState.level = pendingKey - 1;
						pendingKey = 11;
						// Choosing entry 2 by digit redraws the overlay first so the highlight
						// moves; the confirm that follows then toggles sound and redraws it again.
						if(GameState.level==2) {
							drawMainMenu(g);
						}
                }


                if(pendingKey == 11) {
                    // Entry 0 closes the overlay, and loaded makes the game screen below repaint
                    // over it.
                    if(GameState.level == 0) {
						GameState.running = false;
						GameState.loaded = true;
                    } else if(GameState.level == 1) {
						// Entry 1 opens in-game help as turn 30 and saves the game turn in phase.
						// The help exit (turn 30, confirm) goes back to phase, and hits = 0 starts
						// help at its first page.
						GameState.running = false;
				
						GameState.phase = GameState.turn;
                        GameState.turn = 30;
                        GameState.loaded = true;
                        try {
                            tempImages[0] = Image.createImage("/img/H.png");
                        } catch(Exception e) {
                        }
                        GameState.hits = 0;
                        pendingKey = -1;
                        GameState.level = 0;
                        return;

                    } else if(GameState.level == 2) {
						// Adding 1 mod 2 flips sound between 0 and 1; the click track plays, the
						// choice is stored, and the overlay is redrawn to show the new on/off
						// text.
						GameState.soundEnabled=(GameState.soundEnabled + 1) % 2;
						soundPlayer.playTrack(3);
						dataStore.saveSetting(GameState.soundEnabled);
						drawMainMenu(g);
                    } else if(GameState.level == 4) {
						// Saves the game, goes to the menu variant at turn 21, and reloads the
						// backgrounds that the menu draws. saveAvailable is refreshed only when it
						// was false.
						GameState.running = false;
                        GameState.loaded = true;

                        GameState.phase = GameState.turn;
                        GameState.turn = 21; 
                        GameState.counter = 0;
                        GameState.hits = 0;

                        dataStore.saveGame(board);
						
                        if(saveAvailable == false) { 
                            saveAvailable = dataStore.hasSaveGame();
                        }
						loadBackgrounds();

					
                        pendingKey = -1;
                        GameState.level = 0;
                        return;
                    } else if(GameState.level == 3) {
						// Opens the quit dialog at turn 38; phase keeps the game turn so that
						// declining can return to it.
						GameState.running = false;
                        GameState.phase = GameState.turn;
                        GameState.turn = 38;
                        pendingKey = -1;
                        GameState.loaded = true;
                        GameState.level = 0;
                        return;
                    }

                } else if(pendingKey == 12 || pendingKey == 13) {
					if(pendingKey == 12) 	{
					// Adding 3 mod 4 steps back with wrap: from entry 0 it goes to 3.
					GameState.level= (GameState.level + 3) % 4;
					
					} else 
					if(pendingKey == 13) 	{
					GameState.level= (GameState.level + 1) % 4;
					
					}
					
					drawMainMenu(g);
				} else if(GameState.level == 2 && (pendingKey == 14 || pendingKey == 15 )) {
					// For values 0 and 1, (x + 3) % 2 and (x + 1) % 2 give the same result, so
					// left and right both flip sound.
					if(pendingKey == 14) GameState.soundEnabled=(GameState.soundEnabled + 3) % 2;
					else if(pendingKey == 15) GameState.soundEnabled=(GameState.soundEnabled + 1) % 2;
					soundPlayer.playTrack(3);
					dataStore.saveSetting(GameState.soundEnabled);
					drawMainMenu(g);
				} 

                // While the overlay stays open and nothing asked for a full redraw, the frame ends
                // here, so the game screen is not painted over the overlay.
                if(pendingKey > 0) pendingKey = -1;
                if(!GameState.loaded) return;
            }
            // A full redraw of any game screen (40 to 119) first repaints the shared toolbar,
            // status bar and gauge; the painter for the screen range then draws the rest.
            if(GameState.loaded && GameState.turn >= 40 && GameState.turn < 120) {
                board.drawToolbar(g, true, 0);
                board.drawStatusBar(g, true, true);
                drawGauge(g, true);
            }

            // On a frame that does a full redraw the pending key is dropped, so the screen just
            // shown does not act on the key that led to it.
            if(GameState.loaded) pendingKey = -1;



            // Startup: loads the backgrounds and moves to the title at turn 11. The logo has
            // already been loaded by initialize.
            if(GameState.turn >= 0 && GameState.turn < 10) {
                loadBackgrounds();
                GameState.turn = 11;
                GameState.loaded = true;

            } else if(GameState.turn >= 10 && GameState.turn < 20) {
                // On the title, any key frees the logo images, calls playTrack(-1) and goes to the
                // main menu at turn 20 with entry 0 selected.
                if(GameState.turn == 11 && pendingKey > 0) {
					tempImages[0]=null;
                    for(index = 0; index < tempImages.length; index++){tempImages[index] = null; }
                    System.gc();
                    soundPlayer.playTrack(-1);
                    GameState.turn = 20;
                    GameState.loaded = true;
                    GameState.counter = 0;
					pendingKey = -1;
					return;
                } else {
                    // The title is drawn again on every frame, whatever loaded says; only the
                    // blinking text depends on frameCounter.
                    if(GameState.loaded) GameState.loaded = false;
					
                    g.drawImage(backgroundImages[0], GameState.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(tempImages[0], GameState.screenWidth / 2, GameState.screenHeight - 15, Graphics.TOP | Graphics.HCENTER);
					
					if(frameCounter % 8>=5) {
						g.setColor(0xff);
						g.drawString(labels[57], GameState.screenWidth / 2, GameState.screenHeight- 30 - ( 0xe )   , Graphics.TOP | Graphics.HCENTER);
						g.drawString(labels[58], GameState.screenWidth / 2, GameState.screenHeight - 30,   Graphics.TOP | Graphics.HCENTER);
					}
                }

            } else if(GameState.turn >= 20 && GameState.turn < 30) {				
				// The in-game overlay selection is reset so that it starts at entry 0 when the
				// game is next entered.
				GameState.level = 0;
                // Turn 20 is the main menu reached from the title, and turn 21 the same menu
                // reached from an in-game save. counter is the selected entry, 0 to 5, and digits
                // 1 to 6 choose and confirm.
                if(GameState.turn == 20 || GameState.turn == 21) {
                    if(pendingKey >= 1 && pendingKey <= 6) {
                        GameState.counter = pendingKey - 1;
						pendingKey = 11;
                    }

                    if(pendingKey == 11) {
                        // Entry 5 (quit) is the only choice that skips the click sound.
                        if(GameState.counter != 5) soundPlayer.playTrack(3);

                        // Entries 0 and 1 share this block. The inner test is true only for entry
                        // 1 at turn 21; that case opens the two-option dialog at turn 22.
                        if(GameState.counter == 0 || GameState.counter == 1) {
                            if(GameState.counter != 0 && (GameState.turn != 20 || GameState.counter != 1)) {
                                GameState.turn = 22;
                                GameState.hits = 0;
                                GameState.ready = true;
                                GameState.firstRun = true;
                            } else {
                                // Entry 0 opens the confirmation dialog at turn 27. Entry 1 at
                                // turn 20 goes to turn 25 (load), or to the "No stored data!!"
                                // dialog at turn 29 when no save exists.
                                if(GameState.counter == 0) {
                                    GameState.turn = 27;
									pendingKey = -1;
																			   
                                    GameState.inMenu = true;
                                } else if(GameState.counter == 1) {
                                    GameState.turn = 25;
                                }
                                if(GameState.turn == 25 && !dataStore.hasSaveGame()) {
                                    GameState.turn = 29;
                                    GameState.inMenu = true;
                                    pendingKey = -1;
                                }
                            }

                        } else if(GameState.counter == 3) {
                            // Entry 3 opens the sound dialog at turn 23. hits keeps the current
                            // menu turn (20 or 21) so confirming returns to the same menu, and the
                            // three flags draw the menu, box and on/off choice.
                            GameState.hits = GameState.turn;
                            GameState.turn = 23; 
                            
                            GameState.ready = true;
                            GameState.paused = true;
    						GameState.muted = true;		
                         
                        } else if(GameState.counter == 2 || GameState.counter == 4) {
                            // Coming from turn 21 adds 10 to counter so the help exit can tell
                            // which menu to return to. Entry 2 at turn 21 becomes 12, opens help
                            // at 31, and on exit 12 > 10 gives turn 21 and 12 % 10 gives back
                            // entry 2.
                            if(GameState.turn == 21) GameState.counter += 10;
                            if(GameState.counter % 10 == 2) GameState.turn = 31;
                            else if(GameState.counter % 10 == 4) GameState.turn = 32;
                            try {
                                tempImages[0] = Image.createImage("/img/H.png");
                            } catch(Exception e) {
                            }
                            GameState.loaded = true;
                            GameState.hits = 0;
                            pendingKey = -1;
                            return;
                        } else if(GameState.counter == 5) {
                            // Entry 5 opens the quit dialog at turn 28; hits keeps the menu turn.
                            GameState.hits = GameState.turn;
                            GameState.turn = 28;
                          
                            GameState.inMenu = true;
                        }
                    } else if(pendingKey == 12) {
						 // posX keeps the old entry so only it and the new one are redrawn. Adding
						 // 5 mod 6 steps back with wrap.
						 soundPlayer.playTrack(3);
						 GameState.posX = GameState.counter;
						 GameState.counter = (GameState.counter + 5) % 6;
						 // Without a save, a move up onto entry 1 goes on to 0. The move down
						 // below goes on to 2 instead.
						 if(!saveAvailable && GameState.counter == 1) GameState.counter--;
						 GameState.ready = true;
					} else if(pendingKey == 13) {
						 soundPlayer.playTrack(3);
						 GameState.posX = GameState.counter;
						 GameState.counter = (GameState.counter + 1) % 6;
						 if(!saveAvailable && GameState.counter == 1) GameState.counter++;
						 GameState.ready = true;
					} 
					

                } else if(GameState.turn == 22) {
                    // The dialog at turn 22 has two options in hits. Option 0 goes to loading
                    // (25), or to a new game (24) when no save exists; option 1 returns to turn
                    // 21.
                    if(pendingKey >= 1 && pendingKey <= 2) {
                        GameState.hits = pendingKey - 1;
                        pendingKey = 11;
                    }
                    if(pendingKey == 11) {
                        if(GameState.hits == 0) {
                            GameState.turn = 25;
                            if(!dataStore.hasSaveGame()) GameState.turn = 24;
                        } else if(GameState.hits == 1) {
                            GameState.turn = 21;
                            GameState.loaded = true;
                        }
                    } else if(pendingKey == 12) {
                        // Both directions flip between the two options, and firstRun redraws the
                        // list.
                        GameState.hits = (GameState.hits + 1) % 2;
                        GameState.firstRun = true;
                    } else if(pendingKey == 13) {
                        GameState.hits = (GameState.hits + 1) % 2;
                        GameState.firstRun = true;
                    }
                } else if(GameState.turn == 23) {
                    // Confirm returns to the menu turn kept in hits and redraws it in full.
                    if(pendingKey == 11) {
                        soundPlayer.playTrack(3);
                        GameState.turn = GameState.hits;
                        GameState.loaded = true;
                    } else if(pendingKey == 14 || pendingKey == 15) {
                        if(pendingKey == 14) GameState.soundEnabled=(GameState.soundEnabled + 3) % 2;
                        else if(pendingKey == 15) GameState.soundEnabled=(GameState.soundEnabled + 1) % 2;
                        soundPlayer.playTrack(3);
                        dataStore.saveSetting(GameState.soundEnabled);
                        // muted here asks for the on/off choice to be redrawn, not for sound to
                        // stop.
                        GameState.muted = true;
                    }
                } else if(GameState.turn == 27) {
                    // On the new-game dialog, confirm or digit 1 starts a new game through turn
                    // 24; pound or digit 2 returns to the title-side menu at turn 20.
                    if(pendingKey == 11 || pendingKey == 1) {
                        GameState.turn = 24;
                    } else if(pendingKey == 17 || pendingKey == 2) {
                        GameState.counter = 0;
                        GameState.turn = 20;
                        pendingKey = -1;
                        GameState.loaded = true;
                    }
                } else if(GameState.turn == 28) {
                    // On the quit dialog, confirm or digit 1 ends the thread loop and quits; pound
                    // or digit 2 goes back to the menu.
                    if(pendingKey == 11 || pendingKey == 1) {
                        running = false;
                        midlet.quit();
                    } else if(pendingKey == 17 || pendingKey == 2) {
                        GameState.counter = 0;
                        GameState.turn = 20;
                        pendingKey = -1;
                        GameState.loaded = true;
                    }
                } else if(GameState.turn == 29 && pendingKey > 0) {
                    GameState.counter = 0;
                    GameState.turn = 20;
                    pendingKey = -1;
                    GameState.loaded = true;
                }

                // Turns 24, 25 and 26 last one frame: 24 builds a new game, 25 loads the save into
                // board, and 26 returns to the turn kept in phase. Each then loads the images for
                // the screen it lands on.
                if(GameState.turn == 24 || GameState.turn == 25 || GameState.turn == 26) {
                    if(GameState.turn == 24) {
                        resetGame();
                    } else if(GameState.turn == 25) {
                        dataStore.loadGame(board);
                    }
                    GameState.loaded = true;

                    if(GameState.turn == 24 || GameState.turn == 25) {
                        // A new or loaded game starts on the first game screen (40) with its
                        // cursors at 0.
                        GameState.step = 0;
                        GameState.pending = 0;
                        GameState.health = 0;
                        GameState.turn = 40; 
                    } else {
                        if(GameState.turn == 26) GameState.turn = GameState.phase;
                    }

                    // Menu art is dropped and collected before loadFrameImages, so the two sets of
                    // images are not held together.
                    releaseBackgrounds();

                    for(index = 0; index < tempImages.length; index++){
                        tempImages[index] = null;
                	}
                    System.gc();
                    board.loadFrameImages();

                    // After 24 or 25 the turn is always 40 here; only 26 can land in the other
                    // ranges. Only the 60s screens restart the one-second timer.
                    if(GameState.turn >= 40 && GameState.turn < 50) {
                        board.loadBarImagesAndTexts();
                    } else if(GameState.turn >= 50 && GameState.turn < 60) {
                        board.loadRowImages();
                    } else if(GameState.turn >= 60 && GameState.turn < 70) {
                        board.loadCellImages();
                        this.startTimer(1000);
                    } else if(GameState.turn >= 70 && GameState.turn < 120) {
                        board.reloadDialogImages();
                    }
                    layoutItems(GameState.turn);
                    soundPlayer.playTrack(-1);
					
					// The frame ends without drawing; loaded, set above, makes the next frame draw
					// the new screen in full.
					pendingKey = -1;
					return;
                }


                // A full redraw clears every partial flag, then sets those the current turn needs;
                // turns 24 to 29 draw nothing here.
                if(GameState.loaded) {
                    GameState.firstRun = false;
                    GameState.inMenu = false;
                    GameState.muted = false;
                    GameState.paused = false;
                    GameState.ready = false;

                    // Turns 20 to 23 draw both backgrounds and all menu entries. Turn 22 adds its
                    // two-option list, and turn 23 its box and sound choice.
                    if(GameState.turn >= 20 && GameState.turn <= 23) {
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						g.drawImage(backgroundImages[0], GameState.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
						g.drawImage(backgroundImages[1], 0, GameState.screenHeight - 7, Graphics.TOP | Graphics.LEFT);
                        GameState.ready = true;

                        if(GameState.turn == 22) {
                            GameState.firstRun = true;
                        } else if(GameState.turn == 23) { 
                            GameState.paused = true;
    						GameState.muted = true;
						}
                        GameState.inMenu = false;
                    }
                }
				
                // Draws the menu entries down the right edge, 18 px apart from y 5; entry 2, for
                // example, sits at y 41. Without a full redraw only the old (posX) and new
                // (counter) entries are repainted.
                if(GameState.ready) {
                    GameState.ready = false;
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    index = 5;
                    for(count = 0; count < (6); count++) {
                        if(GameState.loaded || count == GameState.posX || count == GameState.counter) {
							g.drawImage(uiImages[2], GameState.screenWidth - 100, index + count * 18, Graphics.TOP | Graphics.LEFT);
							dataStore.drawDigits(g,uiImages[0], (GameState.screenWidth - 100 + 10), (index + count * 18 + 6 ), count + 1, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x0);
							g.drawString(labels[count], ( GameState.screenWidth - 100 + 13 ), (index + count * 18 + 5) ,  Graphics.TOP | Graphics.LEFT);
                            // The selected entry is drawn again over the plain one, with the
                            // highlight frame and blue text.
                            if(count == GameState.counter) {
                                g.drawImage(uiImages[1], GameState.screenWidth - 100, index + count * 18, Graphics.TOP | Graphics.LEFT);
                                dataStore.drawDigits(g,uiImages[0], (GameState.screenWidth - 100 + 10), (index + count * 18 + 6 ), count + 1, Graphics.TOP | Graphics.LEFT);
								g.setColor(0xff);
								g.drawString(labels[count], ( GameState.screenWidth - 100 + 13 ), (index + count * 18 + 5),  Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    // posX is brought up to date so the next move knows which entry to
                    // unhighlight.
                    GameState.posX = GameState.counter;
                }
			 // Box and title for the sound dialog (turn 23).
			 if(GameState.paused) {
				GameState.paused = false;
                drawDialogBox(g, 110, 45);	
                g.setColor(0xff0000);		 			
        		g.drawString(labels[45], GameState.screenWidth / 2, GameState.screenHeight / 2 - 51, Graphics.HCENTER | Graphics.TOP);
			}

			// Draws both sound labels in black, then draws the active one again in red: labels[47]
			// when soundEnabled is 0, labels[46] when it is 1.
			if(GameState.muted) {
				GameState.muted = false;
				g.setColor(0x000000);
				g.drawString(labels[47],  ( GameState.screenWidth / 2 - 34 ),  (GameState.screenHeight / 2 - 29),  Graphics.TOP | Graphics.LEFT);
				g.drawString(labels[46],  (GameState.screenWidth / 2 + 28 ),  (GameState.screenHeight / 2 - 29),  Graphics.TOP | Graphics.RIGHT);

				g.setColor(0xff0000);
				if(GameState.soundEnabled==0) g.drawString(labels[47],  (GameState.screenWidth / 2  -  34 ),  (GameState.screenHeight / 2 -29),  Graphics.TOP | Graphics.LEFT);
				else
				g.drawString(labels[46],  (GameState.screenWidth / 2  + 28 ),  (GameState.screenHeight / 2 - 29),  Graphics.TOP | Graphics.RIGHT);

			}                    
                    // inMenu draws the dialog for turn 27, 28 or 29 over whatever is on screen,
                    // without a full redraw behind it.
                    if(GameState.inMenu) {
						GameState.inMenu = false;
                       drawDialogBox(g, 110, 45);
						g.setColor(0);
                        if(GameState.turn == 27) {
                        	g.drawString(labels[51],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 51 ),  Graphics.TOP | Graphics.HCENTER);
							g.drawString(labels[52],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 29 ),  Graphics.TOP | Graphics.HCENTER);
                        } else if(GameState.turn == 28) {
								
                        	g.drawString(labels[54],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 51 ),  Graphics.TOP | Graphics.HCENTER);					
							g.drawString(labels[55],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 51 + 12),  Graphics.TOP | Graphics.HCENTER);
							g.drawString(labels[56],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 29 ),  Graphics.TOP | Graphics.HCENTER);
                        } else if(GameState.turn == 29) {
                            g.drawString("No stored data!!",  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 51  + 12),  Graphics.TOP | Graphics.HCENTER); 
                        }

                    }

			


                    // Two-option list for turn 22, numbered 1 and 2, rows 15 px apart from y 14.
                    if(GameState.firstRun) {
						GameState.firstRun = false;
						drawDialogBox(g, 110, 45);
						for(index = 0; index < 2; index++) {
							dataStore.drawDigits(g, uiImages[0], (GameState.screenWidth - 115 + 10 ), (14 + index * ( 0xf ) + 6   ), index + 1, Graphics.TOP | Graphics.LEFT);

							g.setColor(0x0);
							g.drawString((index == 0 ? labels[6]:labels[7]), ( GameState.screenWidth - 115 + 14 ), (14 + index * ( 0xf ) + 5   ),  Graphics.TOP | Graphics.LEFT);
						}
                    }

                    // Cleared at the end so later frames draw only the parts their flags ask for.
                    GameState.loaded = false;

            } else if(GameState.turn >= 38 && GameState.turn < 40) {
                // Quit dialog opened from the in-game overlay: digit 1 or confirm quits; digit 2
                // returns to the saved game turn with the overlay closed.
                if(pendingKey == 1 || pendingKey == 11) { 
                    running = false;
					midlet.quit(); //exit game.
                } else if(pendingKey == 2) {
                    GameState.turn = GameState.phase;
                    GameState.running = false;
                    GameState.loaded = true;
                    pendingKey = -1;
                    return;
                }
                // The dialog is drawn once, on the frame that opens it.
                if(GameState.loaded) {
                    GameState.loaded = false;
                    drawDialogBox(g, 110, 45);
					g.setColor(0);
					g.drawString(labels[54],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 51 ),  Graphics.TOP | Graphics.HCENTER);
                    g.drawString(labels[55],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 51 + 12),  Graphics.TOP | Graphics.HCENTER);
					g.drawString(labels[56],  ( GameState.screenWidth / 2 ),  (GameState.screenHeight / 2 - 29 ),  Graphics.TOP | Graphics.HCENTER);
                }

            } else if(GameState.turn >= 30 && GameState.turn < 38) {

                // Help closes on confirm. Turn 30 returns to the game turn in phase; other help
                // turns return to menu 20 or 21 according to the offset added to counter before
                // help opened.
                if(pendingKey == 11) {
					soundPlayer.playTrack(3);
                    if(GameState.turn == 30) {
						GameState.turn=GameState.phase;
					}
                    else {
						if(GameState.counter > 10) GameState.turn = 21;
						else GameState.turn = 20;
                        GameState.counter = GameState.counter % 10;
						
                    }

					GameState.loaded = true;
                    pendingKey = -1;
					return;
				}

				// Only help turns 30 and 31 have pages, kept in hits from 0 to 7. Left goes back,
				// right or pound goes forward, and each stops at the ends.
				if((pendingKey == 14 || pendingKey == 15 || pendingKey == 17) && (GameState.turn == 30 || GameState.turn == 31)) {
				// The old page is kept in index so sound and a redraw happen only when the page
				// actually changed.
				index = GameState.hits;
                if(pendingKey == 14 && (GameState.hits > 0)) GameState.hits--;
				else if(pendingKey == 15 && (GameState.hits < 7)) GameState.hits++;
				else if(pendingKey == 17 && (GameState.hits < 7)) GameState.hits++;
				if(index != GameState.hits) {
					soundPlayer.playTrack(3);
					GameState.paused = true;
    				GameState.muted = true;
                	}
				}
                // Opening help asks for the box (ready) and the page text (muted).
                if(GameState.loaded) {
                    GameState.loaded = false;
                    GameState.ready = true; 
                    GameState.paused = false;
                    GameState.muted = true;
                }

		if(GameState.ready) {
               		GameState.ready = false;
			 g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    drawDialogBox(g, 120, 115);
                }

		if(GameState.paused) {
                    GameState.paused = false;
					 drawDialogBox(g, 120, 115);		 
                }
				
		if(GameState.muted) {
			GameState.muted = false;
					 g.setColor(0x6d00); 	
					if(GameState.turn>=30 && GameState.turn<=33) {
					// Old lines are released before the new page is loaded.
					if(itemTexts!=null) for(index=0;index<itemTexts.length;index++) itemTexts[index]=null;
					// Turns 30 and 31 load the text named "i" plus the page number; turns 32 and
					// 33 both load "i8".
					itemTexts=dataStore.loadLines(new StringBuffer().append("i").append(GameState.turn == 32 ? 8 : (GameState.turn == 33 ? 8 : GameState.hits)).toString());
					// Turn 33 centres its lines on x 64; the other help turns start them at x 10.
					// Lines are 12 px apart from y 15.
					tmpType=GameState.turn==33?60:6;
					tmpWidth=GameState.turn==33?Graphics.TOP|Graphics.HCENTER:Graphics.TOP|Graphics.LEFT;
					count=0;
					for(index=0;index<itemTexts.length;index++)
						g.drawString(itemTexts[index], tmpType+4, 15+(count++)*12 , tmpWidth   );
					
					// On paged help, a part of the help sheet is drawn at the bottom right while
					// more pages follow; on page 7 a part is drawn at the bottom left.
					if(GameState.turn==30 || GameState.turn==31) {
						if(GameState.hits<7) 	dataStore.drawClipped(g, tempImages[0], (GameState.screenWidth - 15), (GameState.screenHeight) - 15, 18, 0, 8, 7, 0, (0));
						if(GameState.hits==7) 	dataStore.drawClipped(g, tempImages[0], 9, (GameState.screenHeight) - 15, 8, 0, 10, 7, 0, (0));
					}
					}
					
				// Turns 33 and 34 get no bottom-left marker.
				if(GameState.turn!=33 && GameState.turn!=34) {
                    dataStore.drawClipped(g, tempImages[0], 9, (GameState.screenHeight) - 15, 8, 0, 10, 7, 0, (0));
				}
		}
	
			} else if(GameState.turn >= 120 && GameState.turn <= 122) {
                
                // On the final ending screen, confirm releases the text, starts the game over
                // through initialize and resetGame, stores that new game as the save, and shows
                // the title.
                if(pendingKey == 11 && (GameState.turn == 122)) {
					index = 0;
					while(index < itemTexts.length) { itemTexts[index] = null; index++;  }
                    // initialize also reloads the logo into tempImages[0], which the title at turn
                    // 11 draws.
                    initialize(false);
                    resetGame();             
	                dataStore.saveGame(board);
					GameState.turn = 11;
					return;
                }

                // The ending text scrolls 4 px per timer tick, with line i drawn at y = 129 + 13i
                // - 4*hits. The scroll stops once 129 + 13*unlocked - 4*hits drops to 51; with
                // unlocked = 10 that takes 52 ticks. Because of the && short-circuit, the timer is
                // no longer advanced after that point.
                if(GameState.turn == 120 && (129 + (GameState.unlocked * 13) - (GameState.hits * 4) > 51) && this.tickTimer()) {
                    GameState.hits++;
                    GameState.ready = true;
                    // Once the scroll has ended, the backgrounds and the two final images are
                    // loaded and inMenu draws the final screen on the next frame.
                    if(129 + (GameState.unlocked * 13) - (GameState.hits * 4) <= 51) {
						GameState.turn = 122;
						loadBackgrounds();
						try {
							tempImages[1] = Image.createImage("/img/E3.png");
                            tempImages[2] = Image.createImage("/img/Im2.png");
                            
						} catch(Exception e) {
						}
						GameState.inMenu = true;
						return;
					}
                }

                if(GameState.loaded) {
                    GameState.loaded = false;
                    GameState.ready = false;
                    GameState.inMenu = false;
					
					// Turn 120 starts on black, draws the ending picture at the top, then asks for
					// the text.
					if(GameState.turn == 120) {
						g.setColor(0x000000);
						g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
						g.drawImage(tempImages[0], GameState.screenWidth / 2, 7, Graphics.HCENTER | Graphics.TOP);
						GameState.ready = true;
					} else if(GameState.turn == 122) {
						GameState.inMenu = true;
					}
                }

				
				if(GameState.ready) {
                    GameState.ready = false;
                    // The text is redrawn on black inside a clip from y 64 to 128 each tick; lines
                    // are drawn only while their y lies between 52 and 128.
                    g.setClip(0, 64, 120, 65);
					g.setColor(0);
                    g.fillRect(0, 64, 120, 65);
                    g.setColor(0xffffff);
                        
                    count = 0;
					index =0;
					while(index < itemTexts.length) {
                        count = 129 + index * 13 - (GameState.hits * 4);
                        if(count > 51 && count < 129) {
							g.drawString(itemTexts[index], 60,  count, Graphics.TOP | Graphics.HCENTER);
						}
						index++;
					}
                }

				
                // Final screen: the background, with tempImages[1] centred and tempImages[2] near
                // the bottom.
                if(GameState.inMenu) {
                    GameState.inMenu = false;
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						g.drawImage(backgroundImages[0], GameState.screenWidth / 2 , 0, Graphics.HCENTER | Graphics.TOP);
						g.drawImage(tempImages[1], GameState.screenWidth / 2 , GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
						g.drawImage(tempImages[2], GameState.screenWidth / 2 , GameState.screenHeight - 7, Graphics.VCENTER | Graphics.HCENTER);
					}
            } else if(GameState.turn >= 40 && GameState.turn < 50) {
                  board.paintScreen(g);

            } else if(GameState.turn >= 50 && GameState.turn < 60) {
                board.paintFieldScreen(g);
            } else if(GameState.turn >= 60 && GameState.turn < 70) {
                board.paintGridScreen(g); 
            } else if(GameState.turn >= 70 && GameState.turn < 80) {
                this.updateMenu(g);
            } else if(GameState.turn >= 80 && GameState.turn < 90) {
                board.paintShopScreen(g);
            } else if(GameState.turn >= 90 && GameState.turn < 120) {
                board.paintUpgradeScreen(g);
            }



            // Star opens the in-game overlay on any game screen unless it is already open.
            if((pendingKey == 16) && !GameState.running && GameState.turn >= 40 && GameState.turn < 120) {
                GameState.running = true;
                drawMainMenu(g);
            }
			
			 // The caps are applied every frame after the screen logic, so any gain is bounded
			 // before the next frame draws it.
			 if(GameState.money > 9999999) GameState.money = 9999999;
				if(GameState.fame > 1000) GameState.fame = 1000;
				if(GameState.skill > 10000) GameState.skill = 10000;

            if(pendingKey > 0) pendingKey = -1;

        }catch(Exception ex)
        {
            // The error is printed and the rest of the frame is skipped; the next frame runs as
            // normal.
            System.out.println("===========paint err:"+ex);
        }
    }

    /**
     * Draws the 8 by 6 tile grid of the current field (GameState.pending), 15 px per cell from x
     * 4, then the cursor box. With all false, only the inclusive cell rectangle given is redrawn.
     */
    public void drawTiles(Graphics g, boolean all, int cellX1, int cellY1, int cellX2, int cellY2) {
        if(all) {
            cellX1 = 0;
            cellX2 = 7;
            cellY1 = 0;
            cellY2 = 5;

        }
        int row, col;
        for(row = cellY1; row <= cellY2; row++) {
            for(col = cellX1; col <= cellX2; col++) {
                // Cells are stored row by row, eight per row, so cell (col 3, row 2) is index 19.
                tmpValue = (board.cells[GameState.pending][row * 8 + col][0]);
                tmpX = col * 15;
                tmpY = row * 15;
                // The tens digit selects the tile family. Base column: 0 and 1 as they are, tens 2
                // or 3 give columns 2 and 3, 4 and 5 as they are, otherwise 4 for values 40 to 79
                // and 5 above.
                tmpRow = tmpValue / 10;
                if(tmpValue == 0) tmpType = 0;
                else if(tmpValue == 1) tmpType = 1;
                else if(tmpRow == 2) tmpType = 2;
                else if(tmpRow == 3) tmpType = 3;
                else if(tmpValue == 4) tmpType = 4;
                else if(tmpValue == 5) tmpType = 5;
                else tmpType = (tmpValue >= 40 && tmpValue < 80)?4:5;
                // Values of 40 and up get an overlay. Tens 4 or 8 give strip column 6, and 5 or 9
                // column 7, of cellImages[1]. Tens 6 or 10 give column value % 10 of
                // cellImages[0]; tens 7 or 11 give column value % 10 of frameImages[1]. For
                // example, 63 gives base 4 with cellImages[0] column 3.
                tmpWidth = -1;
                if(tmpValue >= 40) {
                    if(tmpRow == 4 || tmpRow == 8) {
                        tmpWidth = 5;
                        tmpLength =  6;
                    } else if(tmpRow == 5 || tmpRow == 9) {
                        tmpWidth = 5;
                        tmpLength = 7;
                    } else if(tmpRow == 6 || tmpRow == 10) {
                        tmpWidth = 4;
                        tmpLength = tmpValue % 10;
                    } else if(tmpRow == 7 || tmpRow == 11) {
                        tmpWidth = 3;
                        tmpLength = tmpValue % 10;
                    }

                }

			// Each image is a strip of 15 px columns. Shifting it left by column * 15 under a 15
			// by 15 clip shows only the wanted column.
			g.setClip(4 + tmpX, tmpY, 15, 15);
            g.drawImage(board.cellImages[1], 4 + tmpX - tmpType * 15, tmpY, Graphics.TOP | Graphics.LEFT);
                if(tmpWidth == 3) g.drawImage(board.frameImages[1], 4 + tmpX - tmpLength * 15, tmpY, Graphics.TOP | Graphics.LEFT );	
				else if(tmpWidth == 4) g.drawImage(board.cellImages[0],  4 + tmpX - tmpLength * 15, tmpY, Graphics.TOP | Graphics.LEFT);
				else if(tmpWidth == 5) g.drawImage(board.cellImages[1],  4 + tmpX - tmpLength * 15, tmpY, Graphics.TOP | Graphics.LEFT);	
            }
        }
		
        // The cursor cell comes from health: column health % 8, row health / 8.
        tmpX = GameState.health % 8;
        tmpRow = GameState.health / 8;
        // The cursor box is 14 px (one cell) or 29 px (two cells) per side; tmpY holds its width
        // here. It depends on the current step and slot level, or on flags[5] for steps past 4.
        if(GameState.step == 0 || GameState.step == 1 || GameState.step == 2) { 
            tmpY = 14;
            tmpHeight = 14;
        } else if(GameState.step == 3) {
            if(board.slotLevels[3] == 0) {
                tmpY = 14;
                tmpHeight = 14;
            } else if(board.slotLevels[3] == 1) {
                tmpY = 29;
                tmpHeight = 14;
            } else {
                tmpY = 29;
                tmpHeight = 29;
            }
        } else if(GameState.step == 4) {
            if(board.slotLevels[4] == 0) {
                tmpY = 14;
                tmpHeight = 14;
            } else {
                tmpY = 29;
                tmpHeight = 29;
            }
        } else if(board.flags[5] == 2) { 
            tmpY = 29;
            tmpHeight = 29;
        } else {
            tmpY = 14;
            tmpHeight = 14;
        }
		
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xffff);
        g.drawRect(4 + tmpX * 15, tmpRow * 15, tmpY, tmpHeight);
    }

    /**
     * Draws the shop item strip: up to six slots, 17 px apart from x 14, starting at item queued,
     * out of unlocked items. With all false only one slot is repainted.
     */
    public void drawSlotBar(Graphics g, boolean all, int slot) {
        g.setClip(0, 0, (GameState.screenWidth), GameState.screenHeight);
        tmpX = 0xb6ff00; 
        tmpY = 0xb600; 
        // Only the slot given is filled: bright when redrawing everything or when it is the
        // selected slot (health), dim when a slot is being unselected.
        index = (!all && slot != GameState.health) ? tmpY : tmpX;
        g.setColor(index);
        g.fillRect(14 + (slot - GameState.queued) * 17, 73, 15,  16);

        // Arrows show when items are hidden on either side. With 9 items and queued = 2, slots 2
        // to 7 are visible and only the right arrow is drawn.
        if(all && (GameState.queued > 0 || (GameState.queued + 6 < GameState.unlocked))) {
            g.setColor(0xff0ff0);
            if(GameState.queued > 0) {
                for(index = 0; index < 5; index++) {
                    g.drawLine(5 + index, 81- index, 5 + index, 81 + index);
                }
            }
            if(GameState.queued + 6 < GameState.unlocked) {
                for(index = 0; index < 5; index++) {
                    g.drawLine((GameState.screenWidth)  - 5 - index, 81 - index, (GameState.screenWidth) - 5 - index, 81 + index);
                }
            }
        }

        for(index = GameState.queued; index < ((GameState.queued + 6 < GameState.unlocked) ? GameState.queued + 6 : GameState.unlocked); index++) {
            if(all || index == slot) { 
                g.setClip(14 + (index - GameState.queued) * 17, 73, 15, 15);
                // updateMenu stores upgrades as slot * 10 + level and goods as 90 + code index.
                // Upgrades take their offset in frameImages[0] from delayTable[tens][units]; goods
                // take column value % 10 of frameImages[1].
                if(board.shopItems[index] < 90) {
					g.drawImage(board.frameImages[0],  14 + ((index - GameState.queued) * 17) - GameState.delayTable[board.shopItems[index] / 10][board.shopItems[index] % 10], 73,Graphics.TOP | Graphics.LEFT);
				}
                else {
					g.drawImage(board.frameImages[1],  14 + ((index - GameState.queued) * 17) - (board.shopItems[index] % 10 * 15), 73,Graphics.TOP | Graphics.LEFT);
				}
            }
        }
        g.setClip(0, 0, (GameState.screenWidth), GameState.screenHeight);
    }

    /**
     * Draws the yellow header bar at y 71. Side arrows appear when health > 0 or when health +
     * columns < itemCount; the title comes from board.texts, picked by type and health.
     */
    public void drawHeaderBar(Graphics g, boolean all, int limit, int itemCount, int columns, int type) {
        g.setClip(0, 0, (GameState.screenWidth), GameState.screenHeight);
        g.setColor(0xffff00); 
        g.fillRect(4, 71, (GameState.screenWidth) - 8,   15); 

        // The arrows are drawn only when all is true.
        if(all && (GameState.health > 0 || (GameState.health + columns < itemCount))) {
            g.setColor(0xff0ff0);
            if(GameState.health > 0) {
                for(index = 0; index < 5; index++) {
                    g.drawLine(5 + index, 78 - index, 5 + index, 78 + index);
                }
            }

            if(GameState.health + columns < itemCount) {
                for(index = 0; index < 5; index++) {
                    g.drawLine((GameState.screenWidth) - 5 - index, 78 - index, (GameState.screenWidth) - 5 - index, 78 + index);
                }
            }
        }

        g.setColor(0); 
        // For type 0, health 0 and 1 show texts 57 and 58; any other type shows 45, 46 or 47 for
        // health 0 to 2. Other health values draw no title.
        if(type == 0) {
            if(GameState.health == 0) { 
                g.drawString(board.texts[57],                ( GameState.screenWidth / 2 ),  ( 72 ), Graphics.TOP | Graphics.HCENTER);
            } else if(GameState.health == 1) { 
				g.drawString(board.texts[58],                ( GameState.screenWidth / 2 ),  ( 72 ), Graphics.TOP | Graphics.HCENTER);
            }

        } else { 
            if(GameState.health == 0) {
                g.drawString(board.texts[45],                ( GameState.screenWidth / 2 ),  ( 72 ), Graphics.TOP | Graphics.HCENTER);
            } else if(GameState.health == 1) { 
                g.drawString(board.texts[46],                ( GameState.screenWidth / 2 ),  ( 72 ), Graphics.TOP | Graphics.HCENTER);
            } else if(GameState.health == 2) { 
                g.drawString(board.texts[47],                ( GameState.screenWidth / 2 ),  ( 72 ), Graphics.TOP | Graphics.HCENTER);

            }
        }

        g.setClip(0, 0, (GameState.screenWidth), GameState.screenHeight);
    }

    /**
     * Draws the storage grid: six columns by three rows of 18 px cells from (11, 2). Cell index is
     * column * 3 + row. Stored items are drawn over the cells, then the side pieces, scroll arrows
     * and the count and price fields below.
     */
    public void drawFieldPanel(Graphics g, boolean all, int slot) {
        int set;
        int offset = 11;
        int top = 2;
        g.setClip(0, 0, (GameState.screenWidth), GameState.screenHeight);
        if(all) {

            g.setColor(0x6db600); 
		
            for(count = 0; count < 6; count++) {
                for(index = 0; index < 3; index++) {
                    g.setClip(offset + count * 18, top + index * 18, 17, 17);
                    // Columns past unlocked show the strip part 17 px further along, and the
                    // selected cell gets a second overlay 34 px along.
                    if(count > GameState.unlocked - 1) {
						g.drawImage(board.rowImages[1], offset + count * 18-17, top + index * 18, Graphics.TOP | Graphics.LEFT);
                    } else {
						g.drawImage(board.rowImages[1], offset + count * 18, top + index * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    if(count * 3 + index == GameState.health) {
						g.drawImage(board.rowImages[1], offset + count * 18 - 34, top + index * 18, Graphics.TOP | Graphics.LEFT);
                    }
                    
                }
            }
            
            g.setColor(0xb6ff00); 
            // Four columns are drawn when barnSize is 0, six otherwise. This matches resetGame, which
            // clears (barnSize+1)*12 tiles, i.e. 12 for four columns of three.
            for(count = 0; count < (GameState.barnSize == 0 ? 4 : 6); count++) { 
                for(index = 0; index < 3; index++) {
                    if(board.tiles[(count + GameState.queued) * 3 + index] >= 10) {
                        set = board.tiles[(count + GameState.queued) * 3 + index] % 10;
                       
                        g.setClip(offset + 1 + count * 18, top + 1 + index * 18, 15, 15);
                        g.drawImage(board.frameImages[1], offset + 1 + count * 18 - board.tiles[(count + GameState.queued) * 3 + index] % 10 * 15, top + 1 + index * 18, Graphics.TOP | Graphics.LEFT); 
                    }
                }
            }

        } else {
            // Partial redraw of one cell: slot 7 is column 2, row 1.
            tmpValue = slot % 3;
            tmpType = slot / 3;

            g.setClip(offset + tmpType * 18, top + tmpValue * 18, 17, 17);
            if(tmpType > GameState.unlocked - 1) {
				g.drawImage(board.rowImages[1], offset + tmpType * 18-17, 2 + tmpValue * 18, Graphics.TOP | Graphics.LEFT);
            } else {
				g.drawImage(board.rowImages[1], offset + tmpType * 18, 2 + tmpValue * 18, Graphics.TOP | Graphics.LEFT);
            }
            if(slot == GameState.health) {
				g.drawImage(board.rowImages[1], offset + tmpType * 18 - 34, 2 + tmpValue * 18, Graphics.TOP | Graphics.LEFT);
            }

            // Tile values of 10 or more hold an item: the tens are the amount and the units the
            // kind. 53 means five of kind 3.
            if(board.tiles[(tmpType + GameState.queued) * 3 + tmpValue] >= 10) {

                set = board.tiles[(tmpType + GameState.queued) * 3 + tmpValue] % 10;

                g.setClip(offset + 1 + tmpType * 18,  1 + 1 + tmpValue * 18, 15, 15);
				g.drawImage(board.frameImages[1], offset + 1 + tmpType * 18-set*15,  1 + 1 + tmpValue * 18, Graphics.TOP | Graphics.LEFT); 
            }
        }
		dataStore.drawClipped(g, board.rowImages[0], 0, 1 + 1, 0, 0, 10, 15, 0, 0);
		dataStore.drawClipped(g, board.rowImages[0], GameState.screenWidth - (10), 1 + 1, 118, 0, 10, 15, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xffffff); 
        // Arrows use the absolute column. With health 4 and queued 1, (4 + 3) / 3 = 2, so the left
        // arrow shows, and the right one shows while 2 < unlocked - 1.
        if((GameState.health + GameState.queued * 3) / 3 > 0) {
            for(index = 0; index < 5; index++) {
                g.drawLine(5 + index, 10 - index, 5 + index, 10 + index);
            }
        }

        if((GameState.health + GameState.queued * 3) / 3 < GameState.unlocked - 1) {
            for(index = 0; index < 5; index++) {
                g.drawLine((GameState.screenWidth) - 5 - index, 10 - index, (GameState.screenWidth) - 5 - index, 10 + index);
            }
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0xffffff); 
        g.fillRect(15, 58, 19, 9);
        g.fillRect(57, 68, 11, 9);
        g.fillRect(96, 57, 20, 9);
        dataStore.drawClipped(g, uiImages[0], 20, 59, 50, 0, 5, 7, 0, 0);
		dataStore.drawDigits(g,uiImages[0], 20, 59, GameState.cursor, Graphics.TOP | Graphics.LEFT);

		dataStore.drawDigits(g,uiImages[0], 32, 59, GameState.unlocked * 3, Graphics.TOP | Graphics.LEFT);

		// The selected tile accounts for the scroll: queued columns of three cells each come
		// before it.
		index = GameState.queued * 3 + GameState.health;

        // For a stored item, its amount is drawn and then its price from the unit row whose code
        // index matches the item kind. An empty tile shows 0 in both fields.
        if(board.tiles[index] >= 10) {
			dataStore.drawDigits(g,uiImages[0], 66, 68, board.tiles[index] / 10, Graphics.TOP | Graphics.LEFT);
            for(count = 0; count < 4; count++) {
                if(board.units[count][0] == (board.tiles[index] % 10)) {
					// Shown price is units[1] plus ten percent per 20 of skill/100. With
					// skill 10000: 100/20 = 5, so 200 becomes 300. At the starting 100 there
					// is no bonus.
					dataStore.drawDigits(g,uiImages[0], 112, 59, (board.units[count][1] + board.units[count][1] * (GameState.skill/100/20) / 10), Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
			dataStore.drawDigits(g,uiImages[0], 66, 68, 0, Graphics.TOP | Graphics.LEFT);
			dataStore.drawDigits(g,uiImages[0], 112, 59, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a 40 px panel built from parts of uiImages[1]: three 10 px rows between 5 px caps. Its
     * text rows show hits, the slot label and num.
     */
    public void drawPanel(Graphics g, int x, int y, int hits, int slot, int num, int px, int py) {
		dataStore.drawClipped(g, uiImages[1], x, y + 5, 0, 5, 53, 10, 0, 0);
        dataStore.drawClipped(g, uiImages[1], x, y + 5 + 10, 0, 5, 53, 10, 0, 0);
        dataStore.drawClipped(g, uiImages[1], x, y + 5 + 10 * 2, 0, 5, 53, 10, 0, 0);

        dataStore.drawClipped(g, uiImages[1], x, y, 0, 0, 53, 5, 0, 0);
        dataStore.drawClipped(g, uiImages[1], x, y + 40 - 5, 0, 14, 53, 5, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0x0); 
		
		// A plural "s" is added only above 1, so "1" plus the label, or "2" plus the label plus
		// "s".
		g.drawString(new StringBuffer().append(hits).append(labels[48]).append(hits > 1?"s":"").toString(),x + 6, y + 0 + 3,  Graphics.TOP | Graphics.LEFT);
        
		// Slots 0 to 2 show labels 41 to 43; any other value shows label 44.
		if(slot == 0)  g.drawString(labels[41], x + 6, y + 12 + 3,  Graphics.TOP | Graphics.LEFT);
        else if(slot == 1) g.drawString(labels[42], x + 6, y + 12 + 3,  Graphics.TOP | Graphics.LEFT);
        else if(slot == 2) g.drawString(labels[43], x + 6, y + 12 + 3,  Graphics.TOP | Graphics.LEFT);
        else g.drawString(labels[44], x + 6, y + 12 + 3,  Graphics.TOP | Graphics.LEFT);

		g.drawString(new StringBuffer().append(num).append(labels[49]).append(num > 1?"s":"").toString(),x + 6, y + 24 + 3,  Graphics.TOP | Graphics.LEFT);
	
    }

    /**
     * Draws four stat rows 20 px apart from y 2 at the right edge, labelled from labels[26] to
     * [29]. The values are energy, skill / 100, fame / 10 and version.
     */
    public void drawStatsPanel(Graphics g){
        
        for(index = 0; index < 4; index++) {
            dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth) - 75, (2 + index * 20), 0, 0, 80, 4, 0, 0);
            dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth) - 75, (2 + index * 20), 0, 4 - 1, 80, 7, 0, -(4));
            dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth) - 75, (2 + index * 20), 0, 4 - 1, 80, 7, 0, -(4 + 4));

            dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth) - 75, (2 + index * 20), 0, 5 + 3, 80, 5, 0, -(4 + 4 + 6));
            dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth) - 75, (2 + index * 20), 0, 5 + 3 + 8, 80, 3, 0, -(4 + 4 + 6 + 3));
            g.setClip(0, 0, (GameState.screenWidth), GameState.screenHeight);
            g.drawString(labels[26 + index], ((GameState.screenWidth) - 70), (2 + index * 20 + 2) ,Graphics.TOP | Graphics.LEFT );			
        }

		dataStore.drawDigits(g,uiImages[0], (GameState.screenWidth) - 8, 12, GameState.energy, Graphics.TOP | Graphics.LEFT);
		dataStore.drawDigits(g,uiImages[0],  (GameState.screenWidth) - 8, 32, GameState.skill/100, Graphics.TOP | Graphics.LEFT);
		dataStore.drawDigits(g,uiImages[0],  (GameState.screenWidth) - 8, 52, GameState.fame/10, Graphics.TOP | Graphics.LEFT);
		dataStore.drawDigits(g,uiImages[0],  (GameState.screenWidth) - 8, 72, GameState.version, Graphics.TOP | Graphics.LEFT);

		// Bars are 40 px at 100. skill/100 and fame/10 stay within 0..100 through the
		// clamps at the end of updateAndDraw.
		index = GameState.energy * 40 / 100;
		count = (GameState.skill/100)  * 40 / 100;
		tmpValue = (GameState.fame/10) * 40 / 100;
        // Red bars of width value * 40 / 100 for the first three stats; energy 50 gives 20 px. A
        // width of 0 draws no red.
        g.setColor(0xff0000);
        for(tmpType = 0; tmpType < 3; tmpType++) {
            if(tmpType == 0) tmpWidth = index;
            else if(tmpType == 1) tmpWidth = count;
            else if(tmpType == 2) tmpWidth = tmpValue;
            	
			if(tmpWidth>0) g.fillRect(((GameState.screenWidth) - 70), (2 + tmpType * 20 + 12 + 1) ,  (tmpWidth) , 3);
        }

        g.setColor(0xffffff); 
        
        // White fills the bar from its red end to 40 px, but only while the red part is under 35
        // px.
        for(tmpType = 0; tmpType < 3; tmpType++) {
            if(tmpType == 0) tmpWidth = index;
            else if(tmpType == 1) tmpWidth = count;
            else if(tmpType == 2) tmpWidth = tmpValue;

            if(tmpWidth < 35) g.fillRect(((GameState.screenWidth) - 70) + tmpWidth,  (2 + tmpType * 20 + 12 + 1), (40 - tmpWidth), 3);
        }
		
        // The fourth row shows version as a 2 by 2 grid of squares. A square turns red for each
        // level reached; version 3 gives three red and one white.
        g.setColor(0x9200); 
        g.fillRect((GameState.screenWidth) - 27, 65, (13), (13)); 
        g.fillRect(((GameState.screenWidth) - 27) + 1, (65) + 1, (4 + 1), (4 + 1)); 
        g.fillRect(((GameState.screenWidth) - 27) + 1 + 6, (65) + 1, (4 + 1), (4 + 1)); 
        g.fillRect(((GameState.screenWidth) - 27) + 1, 7 + 65, 5, 5);

        g.fillRect(((GameState.screenWidth) - 27) + 1 + 6, 7 + 65, 5, 5);

        g.setColor(0xff0000);
        g.fillRect(((GameState.screenWidth) - 27) + 1, (65) + 1, (4 + 1), (4 + 1)); 
        if(GameState.version >= 2) g.fillRect(((GameState.screenWidth) - 27) + 1 + 6, (65) + 1, (4 + 1), (4 + 1)); 
        if(GameState.version >= 3) g.fillRect(((GameState.screenWidth) - 27) + 1, 7 + 65, 5, 5);

        if(GameState.version >= 4) g.fillRect(((GameState.screenWidth) - 27) + 1 + 6, 7 + 65, 5, 5);

        g.setColor(0xffffff);

        if(GameState.version < 2) g.fillRect(((GameState.screenWidth) - 27) + 1 + 6, (65) + 1, (4 + 1), (4 + 1)); 
        if(GameState.version < 3) g.fillRect(((GameState.screenWidth) - 27) + 1, 7 + 65, 5, 5);

        if(GameState.version < 4) g.fillRect(((GameState.screenWidth) - 27) + 1 + 6, 7 + 65, 5, 5);

    }

	/**
	 * The parameter index shadows the scratch field, so callers looping on that field, such as
	 * updateMenu, keep their counter. val is the number drawn on the entry.
	 */
	public void drawMenuItem(Graphics g, int y, boolean selected, int index, int val){
        g.drawImage(uiImages[selected?1:2], GameState.screenWidth - 71, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(selected?0xff:0);
		g.drawString(labels[index], ( GameState.screenWidth - 71 + 13 ), y + 5,  Graphics.TOP | Graphics.LEFT);	
        dataStore.drawDigits(g,uiImages[0], (GameState.screenWidth - 71 + 10), (y +  6), val, Graphics.TOP | Graphics.LEFT);
		
    }
	
    /**
     * Draws num numbered boxes 14 px apart with a marker on box hits, then a label frame below
     * showing hits + 1 and labels[indx].
     */
    public void drawButton(Graphics g, int x, int y, int hits, int indx, int num) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        g.drawImage(uiImages[1], x , y + 12, Graphics.TOP | Graphics.LEFT);

        for(int i=0; i<num; i++) {
            g.setColor(0x853500); 
            g.fillRect(x + 5+  1 + i*14, y , 13, 11);

            g.fillRect(x + 5 + i*14, y + 1, 13 + 2, 11);

            g.setColor(0x9d8d82); 
            g.fillRect(x + 5 + 1 + i*14, y + 1, 13, 11);
			
            if(i == hits) dataStore.drawClipped(g, uiImages[1], x + 5 + 1 + i*14, y, 9, 0, 13, 13, 0, 0);

			dataStore.drawDigits(g,uiImages[0], x + 10+ 4 +   i*14, y +  0 + 3,  i+1, Graphics.TOP | Graphics.LEFT);
         }
        dataStore.drawDigits(g,uiImages[0], x + 11, y + 6 + 12, hits+1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawString(labels[indx],(x + 15) , (y + 6 + 12 - 1), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Stacks 10 px middle rows from y + 5 while they fit above height - 15, then adds 5 px top and
     * bottom caps. The left 53 px come from a fixed part of uiImages[1], and the right part is
     * sized from width. Height 40 gives rows at 5, 15 and 25 and the bottom cap at 35.
     */
    public void drawScrollBox(Graphics g, int x, int y, int width, int height) {
		for(index = 5; index <= height - 15; index+=10) {
				dataStore.drawClipped(g, uiImages[1], x, y + index, 0, 0 + 5, 48 + 5, 10, 0, 0);
				dataStore.drawClipped(g, uiImages[1], x + 48 + 5, y + index, 93 - (width - 48 - 5 - 3), 0 + 3, 5 + (width - 48 - 5 - 3), 10, 0, 0);
			}

			dataStore.drawClipped(g, uiImages[1], x, y, 0, 0, 48 + 5, 5, 0, 0);
			dataStore.drawClipped(g, uiImages[1], x, y + height - 5, 0, 14, 48 + 5, 5, 0, 0);
			dataStore.drawClipped(g, uiImages[1], x + 48 + 5, y, 93 - (width - 48 - 5 - 3), 0, 5 + (width - 48 - 5 - 3), 5, 0, 0);
			dataStore.drawClipped(g, uiImages[1], x + 48 + 5, y + height - 5, 93 - (width - 48 - 5 - 3), 14, 5 + (width - 48 - 5 - 3), 5, 0, 0);

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Draws a box centred across the screen from y 8, made of 12 px rows between 3 px caps. The
     * last row is cut short: height 45 gives full rows at 0, 12 and 24, a row of 3 px at 36, and
     * the bottom cap at y 50.
     */
    public void drawDialogBox(Graphics g, int width, int height) {
	  int offset = 11;
        for(index = 0; index < height - 6; index += 12) {
            if(index > height - 3 - 12) {
				dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 , offset + index, 0, 0 + 3, 48 + 5, 12 - (height - index), 0, 0);
				 dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2  + 48 + 5, offset + index, 93 - (width - 48 - 5 - 3), 0 + 3, 5 + (width - 48 - 5 - 3), 12 - (height - index), 0, 0);
            } else {

             dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 , offset + index, 0, 0 + 3, 48 + 5, 12, 0, 0);
             dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 + 48 + 5, offset + index, 93 - (width - 48 - 5 - 3), 0 + 3, 5 + (width - 48 - 5 - 3), 12, 0, 0);
            }
        }

	    dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 , offset - 3, 0, 0, 48 + 5, 3, 0, 0);

        dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 , offset - 3 + height - 3, 0, 16, 48 + 5, 3, 0, 0);

        dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 + 48 + 5, offset - 3, 93 - (width - 48 - 5 - 3), 0, 5 + (width - 48 - 5 - 3), 3, 0, 0);

        dataStore.drawClipped(g, uiImages[1], (GameState.screenWidth - width) / 2 + 48 + 5, offset - 3 + height - 3, 93 - (width - 48 - 5 - 3), 16, 5 + (width - 48 - 5 - 3), 3, 0, 0);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

    }

    /**
     * Returns to the startup state: logo loaded, no pending key, overlay closed, turn 0 with a
     * full redraw, menu entry 0, a one-second timer and track 0. It runs from the constructor and
     * again after the ending.
     */
    public void initialize(boolean deffer) {
        try { tempImages[0] = Image.createImage("/img/Im2.png"); } catch(Exception e){ }
    
            pendingKey = -1;
			inputLocked=false;
            GameState.running = false;

		dataStore.initSetting();
        GameState.dirty = false;
        GameState.turn = 0; 
        GameState.loaded = true;

        GameState.posX = 0;
        GameState.counter = 0;
        startTimer(1000);
	    soundPlayer.playTrack(0); 
    }

    /**
     * Restarts the tick clock: the accumulated time drops to 0 and the period becomes millis.
     */
    public void startTimer(long millis) {
        GameState.lastTickTime = System.currentTimeMillis();
        GameState.elapsedTime = 0;
        GameState.tickPeriod = millis; 
    }

    /**
     * Adds the time since the last call to the accumulated time and removes whole periods. It
     * returns true if at least one period had passed, but only once per call. With period 200 and
     * 450 ms elapsed, 450 becomes 50 and the call reports a single tick.
     */
    public boolean tickTimer() {
        boolean ans = false;
        GameState.startTime = GameState.lastTickTime;
        GameState.lastTickTime = System.currentTimeMillis();
        GameState.elapsedTime += (GameState.lastTickTime - GameState.startTime);

        while(GameState.elapsedTime >= GameState.tickPeriod) {
            GameState.elapsedTime -= GameState.tickPeriod;
            ans = true;
        }
        return ans;
    }

    /**
     * Draws the four in-game overlay entries at the bottom left, 19 px apart: entry 0 at
     * screenHeight - 76 and entry 3 at screenHeight - 19. The selected one (GameState.level) is
     * highlighted.
     */
    public void drawMainMenu(Graphics g) {
		int[] l={6,2   ,8, 	5, 23};
		
		for(index=0;index<4;index++) {
			g.drawImage(uiImages[GameState.level==index ? 1 : 2], 0, GameState.screenHeight  - 19 * (5 - index - 1), Graphics.TOP | Graphics.LEFT);	
			dataStore.drawDigits(g,uiImages[0], 10, GameState.screenHeight - 19*(5 - index - 1)+6, index+1,Graphics.TOP | Graphics.LEFT);
			g.setColor(GameState.level==index ? 0xff : 0);
			// Entry 2 also shows the sound state: labels[47] when off, labels[46] when on.
			g.drawString(index==2 ?new StringBuffer().append(labels[l[index]]).append("  ").append(GameState.soundEnabled==0?labels[47]:labels[46]).toString() : labels[l[index]],13, GameState.screenHeight - 19*(5 - index - 1)+5,Graphics.TOP | Graphics.LEFT);
		}
       
    }

    /**
     * Starts the ending sequence at turn 120 for the given level, kept in health. It loads the
     * picture and text named after it, plays track 12, and ticks every 200 ms so the scroll moves
     * 4 px per tick.
     */
    public void enterLevel(int level) {
        GameState.health = level;
        GameState.turn = 120;
        GameState.loaded = true;
        GameState.hits = 0;
        soundPlayer.playTrack(12);
        this.startTimer(200);
        try {
            tempImages[0] = Image.createImage(new StringBuffer().append("/img/E").append(GameState.health).append(".png").toString());
            
        }
        catch(Exception e) {
        }
        itemTexts = dataStore.loadLines(new StringBuffer().append("e").append(GameState.health).toString());
        pendingKey = -1;
    }

    public void hideNotify() {
    }

    /**
     * Runs when the canvas becomes visible again. Any running state other than startup (turn 0)
     * and pause itself moves to pause, so repeated calls do not overwrite the saved turn. The
     * overlay is closed.
     */
    public void showNotify() {
    	if (GameState.turn > 0 && GameState.turn != 200) {
        
    		// Keeps the old phase in timer because phase is about to be overwritten with the
    		// current turn. The resume branch of updateAndDraw reads it back for help and quit.
    		GameState.timer = GameState.phase;
            GameState.phase = GameState.turn;
            GameState.turn = 200;
            GameState.running = false;
    	}
    }
		
    /**
     * Only records the key; the next frame handles it. A second press before that frame replaces
     * the first, and unmapped keys leave pendingKey at -1.
     */
    public void keyPressed(int key) {

        if(inputLocked) return;

        lastKey = -1; 
        pendingKey = -1;

        if (key == Canvas.KEY_NUM1) {
            pendingKey = 1;
        } else if (key == Canvas.KEY_NUM2) {
            pendingKey = 2;
        } else if (key == Canvas.KEY_NUM3) {
            pendingKey = 3;
        } else if (key == Canvas.KEY_NUM4) {
            pendingKey = 4;
        } else if (key == Canvas.KEY_NUM5) {
            pendingKey = 5;
        } else if (key == Canvas.KEY_NUM6) {
            pendingKey = 6;
        } else if (key == Canvas.KEY_NUM7) {
            pendingKey = 7;
        } else if (key == Canvas.KEY_NUM8) {
            pendingKey = 8;
        } else if (key == Canvas.KEY_NUM9) {
            pendingKey = 9;
        } else if (key == Canvas.KEY_NUM0) {
            pendingKey = 10;
        } else if (key == Canvas.KEY_STAR) {
            pendingKey = 16;
        } else if (key == Canvas.KEY_POUND) {
            pendingKey = 17;
        } else if (key == -10) { 
            pendingKey = 11;
        } else if (key == -1) { 
            pendingKey = 12;
        } else if (key == -2) { 
            pendingKey = 13;
        } else if (key == -3) { 
            pendingKey = 14;
        } else if (key == -4) { 
            pendingKey = 15;
        } else if (key == -6) {
            pendingKey = 11;
		} else if (key == -7) {
			pendingKey = 17;
        }
    }



    /**
     * Fills board.menuItems with a y position and a label index for each entry of the screen given
     * by GameState.turn. It also resets the 70s screen selection (remaining) and its previous
     * value (volume) to 0.
     */
    public void layoutItems(int turn) {
        GameState.remaining = 0;
        GameState.volume = 0;

        if(GameState.turn == 40 || (GameState.turn >= 44 && GameState.turn <= 48)) {
            // y is stored as a byte, so screenHeight - 83 has to stay at or below 127 to keep its
            // value.
            board.menuItems[0][0] = (byte)(GameState.screenHeight - 83);
            board.menuItems[0][1] = 17; 

            board.menuItems[1][0] = (byte)(GameState.screenHeight - 83);
            board.menuItems[1][1] = 16; 

            board.menuItems[2][0] = (byte)(GameState.screenHeight - 83);
            board.menuItems[2][1] = 11; 

            board.menuItems[3][0] = (byte)(GameState.screenHeight - 83);

            board.menuItems[3][1] = 12; 
            board.menuItems[4][0] = (byte)(GameState.screenHeight - 83);
            board.menuItems[4][1] = 14; 
			
			board.menuItems[5][0] = (byte)(GameState.screenHeight - 83);
            board.menuItems[5][1] = 15; 			

        } else if(GameState.turn >= 41 && GameState.turn <= 43) {
            // One entry per version level, 13 px apart from y 19, then a closing entry with label
            // 18. Version 2 gives y 19 and 32, then 45.
            for(index = 0; index < GameState.version; index++) {
                board.menuItems[index][0] = (byte)(6 + (13 * (index + 1))); 
                board.menuItems[index][1] = 29; 
            }
            board.menuItems[GameState.version][0] = (byte)(6+ (13 * GameState.version )); 
            board.menuItems[GameState.version][1] = 18; 
        } else if(GameState.turn >= 60 && GameState.turn < 70) {
            // Lists every field except the current one, 19 px apart from y 6, then entries for
            // labels 40 and 7. With version 3 and pending 1, fields 0 and 2 sit at y 6 and 25,
            // then 44 and 63.
            index = count = 0; 
            while(index < GameState.version) {
                if(index != GameState.pending) {
                    board.menuItems[count][0] = (byte)(6 + (19 * count)); 
                    board.menuItems[count++][1] = 29; 
                }
                index++;
            }
            board.menuItems[count][0] = (byte)(6 + (19 * count)); 
            board.menuItems[count++][1] = 40; 
            board.menuItems[count][0] = (byte)(6+ (19 * count)); 
            board.menuItems[count][1] = 7; 
        } else if(GameState.turn >= 70 && GameState.turn < 80) {
            board.menuItems[0][0] = 6;
            board.menuItems[0][1] = 30; 
            board.menuItems[1][0] = 25;
            board.menuItems[1][1] = 31; 
            board.menuItems[2][0] = 44;
            board.menuItems[2][1] = 40; 
        } else if(GameState.turn >= 80 && GameState.turn < 90) {
            board.menuItems[0][0] = 7; 
            board.menuItems[0][1] = 32; 
            board.menuItems[1][0] = 7; 
            board.menuItems[1][1] = 33; 
            board.menuItems[2][0] = 7; 
            board.menuItems[2][1] = 34; 
        } else if(GameState.turn >= 90 && GameState.turn < 120) {
            board.menuItems[0][0] = 7; 
            board.menuItems[0][1] = 35; 
            board.menuItems[1][0] = 7; 
            board.menuItems[1][1] = 50; 
            board.menuItems[2][0] = 7; 
            board.menuItems[2][1] = 37; 
            board.menuItems[3][0] = 7; 
            board.menuItems[3][1] = 38; 
            board.menuItems[4][0] = 7; 
            board.menuItems[4][1] = 36; 
        }
    }


    /**
     * Draws the progress gauge 40 px above the bottom. The fill is progress * screenWidth / (60 +
     * 20 * version): red from x 1 to the fill (kept inside the frame), white from the fill to the
     * right end.
     */
    public void drawGauge(Graphics g, boolean background) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if(background) {
            g.setColor(0x6d2400); 
            g.drawLine(0, GameState.screenHeight - 40, (GameState.screenWidth) - 1, GameState.screenHeight - 40);
            g.setColor(0x0); 
            g.drawRect(0, GameState.screenHeight - 39, (GameState.screenWidth) - 1, 3); 
        }

        if(GameState.progress * (GameState.screenWidth) / (60 + GameState.version * 20) > 1) {
            g.setColor(0xff0000); 
            for(tmpX = 0; tmpX < 2; tmpX++) {
                g.drawLine(1, GameState.screenHeight - 38 + tmpX, GameState.progress * (GameState.screenWidth) / (60 + GameState.version * 20) < (GameState.screenWidth) - 1 ? GameState.progress * (GameState.screenWidth) / (60 + GameState.version * 20) : (GameState.screenWidth) - 2 , GameState.screenHeight - 38 + tmpX);
            }
        }

        // The white remainder is drawn only while the fill is under 119 px.
        if(GameState.progress * (GameState.screenWidth) / (60 + GameState.version * 20) < (119)) {
            g.setColor(16777215); 
            for(tmpX = 0; tmpX < 2; tmpX++) {
                g.drawLine(GameState.progress * (GameState.screenWidth) / (60 + GameState.version * 20) > 0 ? GameState.progress * (GameState.screenWidth) / (60 + GameState.version * 20) : 1 , GameState.screenHeight - 38 + tmpX, (GameState.screenWidth) - 2, GameState.screenHeight - 38 + tmpX);
            }
        }
    }

    /**
     * Handles the town screen (turns 70 to 79): three entries, with remaining as the selection and
     * volume as the previous one. There is also a reading mode while coins is 5.
     */
    public void updateMenu(Graphics g) {
        GameState.panelFocus = 0;

        if(GameState.coins == 5) {
	
            if(pendingKey == 11) {
                // Advances the text by 3 lines up to 12. The next confirm ends this mode and adds
                // 30 to fame.
                if(GameState.health < 12) {
                    GameState.health += 3;
                    GameState.paused = true; 
        		} else {
                    GameState.coins = -1;
                    GameState.fame += 30;
		    		GameState.loaded=true;
				}
			}
        } else {
            // Digits 1 to 3 choose and confirm the entry.
            if(pendingKey >= 1 && pendingKey <= 3) {
                GameState.volume = GameState.remaining = pendingKey - 1;
                pendingKey = 11;
            }

            if(pendingKey == 11) {
				soundPlayer.playTrack(3);
                // Entry 0 opens the shop at turn 80 with a fresh list. Scroll, selection and fuel
                // are reset, and unlocked counts the items added.
                if(GameState.remaining == 0) {
                    board.texts=dataStore.loadLines("t3");
                    GameState.turn = 80;
                    layoutItems(GameState.turn);

                    GameState.unlocked = 0;
                    GameState.queued =0;
                    GameState.health = 0;
                    GameState.fuel = 0;
                    // Each of the five upgrade slots still below its stepPattern limit adds slot *
                    // 10 + next level; slot 4 only when flags[0] is 2. Slot 2 at level 1 adds 22.
                    for(index = 0; index < 5; index++) {
                        if(board.slotLevels[index] < GameState.stepPattern[index])
            				if(index != 4 || (index == 4 && board.flags[0] == 2)) {
								board.shopItems[GameState.unlocked++] = (byte)(index * 10 + board.slotLevels[index] + 1);
							}
                    }
                    for(index = 0; index < 9; index++) {
                        // Uses the same season mask test as resetGame, so the shop lists
                        // exactly the items that game start can place.
                        if(((GameState.codes[index] / 100000000) & (1 << GameState.season)) != 0) {
                            board.shopItems[GameState.unlocked++] = (byte)(90 + index);
                        }
					}
					
					GameState.loaded=true;
					pendingKey = -1;
					return ;

                } else if(GameState.remaining == 1) {
                    // Entry 1 opens the screen at turn 90 with the "t2" text.
                    board.texts=dataStore.loadLines("t2");
                    GameState.turn = 90;

                    layoutItems(GameState.turn);
					
					GameState.loaded=true;
					pendingKey = -1;
					return ;

                } else if(GameState.remaining == 2) {
                	// Leaving the town costs 15 progress and 5 energy, both floored at 0.
                	GameState.progress = GameState.progress > 15 ? GameState.progress - 15 : 0;
                    GameState.energy = GameState.energy - 5 > 0 ? GameState.energy - 5 : 0;

		            board.returnToMain();
                    board.unloadDialogImages();
					return ;
                }
            } else if(pendingKey == 12 || pendingKey == 13) {
				soundPlayer.playTrack(3);
                GameState.volume = GameState.remaining;
                // Adding 2 mod 3 steps back with wrap: from 0 to 2.
                if(pendingKey == 12) GameState.remaining = (GameState.remaining + 3 - 1) % 3;
                else if(pendingKey == 13) GameState.remaining = (GameState.remaining + 1) % 3; 
                GameState.ready = true;
		    } else if(pendingKey == 17) {
		        GameState.progress = GameState.progress > 15 ? GameState.progress - 15 : 0;
                GameState.energy = GameState.energy - 5 > 0 ? GameState.energy - 5 : 0;

		        board.returnToMain();
                board.unloadDialogImages();
		        return;
	    	}
        }

        // A full redraw paints the three town images stacked 30 px apart and the two labels at y
        // 82. Reading mode then asks for the text box instead of the entries.
        if(GameState.loaded) {
            GameState.ready = true;
            if(GameState.coins == 5) {
                GameState.ready = false;
                GameState.paused = true;
            }
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

				 g.drawImage(board.dialogImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
				 g.drawImage(board.dialogImages[1], 0, 30, Graphics.TOP | Graphics.LEFT);
				 
				 g.drawImage(board.dialogImages[0], 0, 60, Graphics.TOP | Graphics.LEFT);
			
			dataStore.drawClipped(g, board.frameImages[3], 2, 82, 0, 0, 30, 7, 0, (0));
			dataStore.drawClipped(g, board.frameImages[3], 95, 82, 30, 0, 31, 7, 0, (0));
			
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }

        if(GameState.ready) {
            GameState.ready = false;
            for(index = 0; index < 3; index++) {
                // Without a full redraw only the old and new entries are repainted; the selected
                // one is highlighted.
                if(GameState.loaded || index == GameState.volume || index == GameState.remaining) {
                	drawMenuItem(g, board.menuItems[index][0], index == GameState.remaining, board.menuItems[index][1],index+1);
                }
            }
        }
		
        // Shows two lines of text, health and health + 1. With health rising by 3 up to 12, the
        // text needs at least 14 lines.
        if(GameState.paused && GameState.coins == 5) {
            drawScrollBox(g, 4, 20, 110, 40);
            g.setColor(0);
            g.drawString(itemTexts[GameState.health],60, 28,Graphics.TOP|Graphics.HCENTER);

            g.drawString(itemTexts[GameState.health+ 1],60, 40,Graphics.TOP|Graphics.HCENTER);
        }

		
        // Cleared so later frames draw only what their flags ask for.
        GameState.loaded = false;
    }
	
}
