/*
 * Runs the input handling and drawing for several game screens on an MIDP Graphics context,
 * choosing the screen by GameState.turn: the main menu and end-of-day sequence (40..49), the
 * collection grid (50..54), the field grid (60..67), the shop (80..89) and the upgrade menu
 * (90..119). Each paint method first reads controller.pendingKey, then changes GameState.turn and
 * the shared arrays here (cells, tiles, units, slotItems, slotLevels, flags). After that it raises
 * one-shot GameState booleans such as loaded, ready, paused, muted, inMenu, firstRun and winner,
 * which later blocks in the same call consume so that only changed regions are redrawn. Image
 * arrays are loaded and released around screen changes, and texts holds whichever line set was
 * loaded last, so the text indices each screen reads depend on that load. All loops share the
 * scratch fields uG, vG, tG, sG, xG and qG, so any helper called in the middle of a loop that uses
 * them overwrites the caller's counters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneRenderer {
  public FarmCanvas controller;
  /**
   * Six menu entries of two bytes each. drawButton receives menuItems[remaining][1] for the
   * highlighted entry, and paintScreen tests that second byte against 29 before it adds the field
   * number.
   */
  public byte[][] menuItems;
  /**
   * Per field (up to 4), 48 cells of {state, counter}. The cursor index health maps to x =
   * health%8 (0..7) and y = health/8 (0..5). The state's tens digit selects the stage and state%10
   * gives the kind; 24/34 appear as obstacles, 4/5 as cleared ground, 40..79 as planted and
   * 80..119 as the same stages raised by 40.
   */
  public byte[][][] cells;
  /**
   * Collection tiles, 3 per row. 0 is empty, 1 is collected and waiting for its animation, and 10
   * or more holds kind value%10. A harvest stores 50+kind and each day end subtracts 10, so an
   * untouched tile empties after five day ends (e.g. 53, 43, 33, 23, 13, then 3 becomes 0).
   */
  public byte[] tiles;
  /**
   * Upgrade level of each of the five tools. The shop offers another level while it is below
   * GameState.stepPattern, and drawToolbar picks the icon offset through delayTable[tool][level].
   */
  public byte[] slotLevels;
  /**
   * Five item slots, each charges*10+kind. A purchase stores 40+kind, each use takes 10 per
   * covered cell, and a slot drops to 0 once it falls under 10.
   */
  public byte[] slotItems;
  /**
   * Up to four rows of {kind, value, steps left, step delta, previous value}. Kind 9 marks an
   * empty row, and updateUnits packs the used rows from row 0.
   */
  public short[][] units;
  /**
   * Entries for sale, rebuilt after each purchase. Values below 90 are tool*10+next level, and
   * 90+kind is an item kind.
   */
  public byte[] shopItems;
  /**
   * Event bookkeeping read by the day-end logic and the screens. [0] is the answer to event 0,
   * [1]/[2] mark event 1, [3] is the per-year bits and count, [4] counts event 3, [5] is the
   * answer to event 4, [6] is the next day for event 6, [7] greys tool 3, [8] triples action cost,
   * and [10] is the field count from day 24.
   */
  public byte[] flags;
  
  /**
   * Scratch counters shared by every method, including the helpers those methods call.
   */
  public int uG, vG, tG, sG, xG, qG;
  /**
   * Rectangle of tile rows and columns collected on the last confirm of the collection screen,
   * kept so the marked tiles can be cleared once the animation ends. The grid screen's harvest
   * tool also uses three of these as scratch.
   */
  public int rowStart, rowEnd, colStart, colEnd;
  /**
   * Used only by the shop's sell screen to count non-empty item slots.
   */
  public int itemCount, scanIndex;
  /**
   * Three text lines that the message boxes draw, filled from texts or built from labels just
   * before drawing.
   */
  public String title, subtitle, footer;
  public String[] texts;
  
  public Image[] frameImages;
  public Image[] barImages;
  public Image[] rowImages;
  public Image[] dialogImages;
  public Image[] cellImages;
  
  /**
   * Only allocates the working arrays. Images and texts stay null until their load methods run.
   */
  public SceneRenderer(FarmCanvas controller){
    this.controller=controller;
    
    menuItems=new byte[6][2];

	// Four fields match the upgrade screen, which sells new fields only while version is below 4.
	cells=new byte[4][48][2];
	// The collection grid has 3 columns and 4+barnSize*5 rows. Since barnSize stops at 3, that is at most
	// 19 rows, or 57 tiles, which is exactly this size.
	tiles=new byte[9*6+3];
	slotLevels=new byte[5];
	slotItems=new byte[5];
	// Four unit rows, which is the most updateUnits can fill for one season.
	units=new short[4][5];
	shopItems=new byte[8];
	flags=new byte[11];
}

  /**
   * frameImages: 0 is the tool strip, 1 the kind strip (15px per kind), 2 the status icons and 3
   * the label strip. An exception leaves the entry that failed and the ones after it null.
   */
  public void loadFrameImages(){
		frameImages=new Image[4];
		try{
			frameImages[0]=Image.createImage("/img/F0.png");
			frameImages[1]=Image.createImage("/img/F1.png");
			frameImages[2]=Image.createImage("/img/S3.png");
			frameImages[3]=Image.createImage("/img/R5.png");
		} catch(Exception ex){}
  }
  /**
   * Loads the two grid images. Index 1 is the strip that paintGridScreen slices 15px frames from.
   */
  public void loadCellImages(){
		cellImages=new Image[2];
		try{
			cellImages[0]=Image.createImage("/img/F2.png");
			cellImages[1]=Image.createImage("/img/F3.png");
		} catch(Exception ex){}
  }
  /**
   * Loads the main-menu backdrop strips (0..2) and the arrow icons (3), then reloads texts from
   * the "t1" line set through dataStore.loadLines.
   */
  public void loadBarImagesAndTexts(){
		barImages=new Image[4];
		try{
			barImages[0]=Image.createImage("/img/B0.png");
			barImages[1]=Image.createImage("/img/B1.png");
			barImages[2]=Image.createImage("/img/B2.png");
			barImages[3]=Image.createImage("/img/R4.png");
		} catch(Exception ex){}
		
		texts=controller.dataStore.loadLines("t1");		
  }
  /**
   * Nulls the entries but keeps the array, so barImages.length stays valid. loadBarImagesAndTexts
   * must run again before paintScreen draws the backdrop.
   */
  public void unloadBarImages(){
		for(uG=0; uG<barImages.length; uG++) barImages[uG]=null;
		System.gc();
  }
  
  /**
   * Loads R0, R1 and R2 in order. R0 is the background strip, R1 a tile frame and R2 the
   * collection overlay.
   */
  public void loadRowImages(){
		rowImages=new Image[3];
		try{
			for(int u=0; u<rowImages.length; u++)
				rowImages[u]=Image.createImage("/img/R"+u+".png");
		} catch(Exception ex){}		
  }
  public void unloadRowImages(){
		for(uG=0; uG<rowImages.length; uG++) rowImages[uG]=null;
		System.gc();
  }

  /**
   * Drops texts and requests collection first, so the old lines can be reclaimed before the four
   * dialog images are created. Any screen that reads texts afterwards needs a fresh load.
   */
  public void reloadDialogImages(){
		for(uG=0; uG<texts.length; uG++) texts[uG]=null;
		texts=null;
		System.gc();
		
		dialogImages=new Image[4];
		try{
			dialogImages[0]=Image.createImage("/img/B3.png");
			dialogImages[1]=Image.createImage("/img/B4.png");
			dialogImages[2]=Image.createImage("/img/B5.png");
			dialogImages[3]=Image.createImage("/img/X.png");
		} catch(Exception ex){}
  }	
  public void unloadDialogImages(){
		for(uG=0; uG<dialogImages.length; uG++) 
			dialogImages[uG]=null;
		System.gc();
  }	
  	
/**
 * Main menu and day cycle. The input block maps pendingKey to state changes, the loaded block
 * turns one full redraw into layer flags, and the painting blocks (backdrop, cursor/firstRun,
 * message/winner) each clear their own flag.
 */
public void paintScreen(Graphics g){    
	//poll game logic
	if(GameState.turn==40&&(controller.pendingKey>=1&&controller.pendingKey<=6)||
		GameState.turn==41&&(controller.pendingKey>=1&&controller.pendingKey<=(GameState.version+1)))
	{
		GameState.remaining=GameState.volume=controller.pendingKey-1;
		controller.pendingKey=11;
	}
	// During turns 46 and 47, every key except 16 and 17, and each tick where tickTimer() is
	// true, acts as confirm.
	if((GameState.turn==46||GameState.turn==47)&&
		(controller.pendingKey>0&&controller.pendingKey!=16&&controller.pendingKey!=17||controller.tickTimer()))
		controller.pendingKey=11;
	
	// Confirm dispatch. On turn 40, remaining is the highlighted main-menu entry 0..5.
	if(controller.pendingKey==11){
		if(GameState.turn==40){
			if(GameState.remaining==4)
				controller.soundPlayer.playTrack(7);
			else
				controller.soundPlayer.playTrack(3);
			
			// paused makes the backdrop block below redraw the top area.
			GameState.paused=true;
			if(GameState.remaining==1){
				// Entering turn 70 needs energy >= 10 and progress >= 30. Failing the first
				// check gives message 42; failing only the second gives 43.
				if(GameState.energy>=10){
					if(GameState.progress>=30){
						// Entering costs 15 progress and 5 energy. For example, progress 40 and
						// energy 12 become 25 and 7.
						GameState.progress-=15;
						GameState.energy=GameState.energy>=5?(GameState.energy-5):0;

						unloadBarImages();
						reloadDialogImages();
						
						GameState.turn=70;
						// coins holds the event chosen at the last day end. For event 5, its lines
						// s5 go into itemTexts, and health, used as the line index, restarts at 0.
						if(GameState.coins==5){
							controller.itemTexts=controller.dataStore.loadLines("s5");
							GameState.health=0;
						}
						controller.layoutItems(GameState.turn);
						GameState.loaded=true;

						// Consumes the key and returns before any drawing. The next paint call
						// sees loaded and draws the new screen in full.
						controller.pendingKey=-1;
						return;
					} else
						GameState.turn=43;
				} else
					GameState.turn=42;
				// Turns 42 and 43 show a message. paused redraws the backdrop and winner draws the
				// box.
				GameState.paused=true;
				GameState.winner=true;
			} else if(GameState.remaining==0){
				// Entry 0 opens the field list (turn 41).
				GameState.turn=41;
				controller.layoutItems(GameState.turn);
				GameState.firstRun=true;
				
			} else if(GameState.remaining==2){
				// Entry 2 swaps the backdrop images for the row images before switching to the
				// collection screen.
				unloadBarImages();
				loadRowImages();
				
				GameState.turn=50;
				// Rows shown on the collection screen, e.g. barnSize 2 gives 14 rows and 42 tiles.
				// cursor counts the tiles that still hold something (value >= 10).
				GameState.unlocked=4+(GameState.barnSize*5);
				GameState.queued=0;
				GameState.bonus=0;
				GameState.health=0;//current select
				GameState.fuel=0;//previous select
				GameState.cursor=0;
				// Counts only the tiles in unlocked rows, 3 per row.
				for(uG=0; uG<GameState.unlocked*3; uG++)
					if(tiles[uG]>=10)
						GameState.cursor++;

				GameState.loaded=true;
						
				controller.pendingKey=-1;
				return;
				
			} else if(GameState.remaining==3){
				// Entry 3 opens the stats panel (turn 44). Entry 5 below opens the unit list (turn
				// 48).
				GameState.turn=44;
				GameState.firstRun=true;

			} else if(GameState.remaining==4){
				// Entry 4 ends the day. The cursor goes back to entry 0 for when the menu returns.
				GameState.remaining=0;
				GameState.volume=0;
				
				// Starts a new cycle. progress refills to 60+version*20 (version 2 gives 100).
				// day runs 0..29, then rolls into season 0..3, which in turn rolls into
				// year.
				GameState.turn=46;
				// Turn 46 shows a message. Any key or a timer tick then moves it to 47, which runs
				// the day-end processing.
				controller.startTimer(1000L);
				GameState.progress=60+GameState.version*20;
				if((++GameState.day)>29){
					GameState.day=0;
					if((++GameState.season)>3){
						GameState.season=0;
						GameState.year++;
					}
				}
				
				GameState.energy=100;
				// Energy and progress have just been reset, so the energy digits and the gauge are
				// redrawn at once.
				drawStatusBar(g, true, false);
				controller.drawGauge(g, false);
				
				GameState.winner=true;
			} else if(GameState.remaining==5){
				GameState.turn=48;
				GameState.firstRun=true;
			}
		} else if(GameState.turn==41){
			// Field list: entries 0..version-1 are fields and entry version returns to the menu.
			controller.soundPlayer.playTrack(3);
			
			// Entries 0..version-1 are fields and entry version is "back". Entering a field costs
			// 5 progress and 5 energy and requires at least 10 of each.
			if(GameState.remaining>=0&&GameState.remaining<GameState.version){
				if(GameState.energy>=10){
					if(GameState.progress>=10){
						GameState.progress-=5;
						GameState.energy=GameState.energy>=5?(GameState.energy-5):0;
						
						// pending is the field index that paintGridScreen reads and writes in
						// cells.
						GameState.pending=GameState.remaining;
						unloadBarImages();
						loadCellImages();
						
						GameState.turn=60;
						controller.layoutItems(GameState.turn);
						GameState.health=0;
						GameState.fuel=0;
	
						GameState.loaded=true;
						controller.startTimer(1000L);
						
						controller.pendingKey=-1;
						return;
					} else
						GameState.turn=43;
				} else
					GameState.turn=42;
				GameState.paused=true;
				GameState.winner=true;
			} else if(GameState.remaining==GameState.version){
				GameState.turn=40;
				controller.layoutItems(GameState.turn);
				GameState.paused=true;
				GameState.firstRun=true;
			}

		} else if(GameState.turn==42||GameState.turn==43||GameState.turn==45||GameState.turn==47){
			if(GameState.turn!=47) controller.soundPlayer.playTrack(3);
			
			if(GameState.turn==42||GameState.turn==43){
				GameState.turn=40;
				controller.layoutItems(GameState.turn);
				GameState.inMenu=true;
				GameState.firstRun=true;
			} else if(GameState.turn==45){
				GameState.turn=40;
				GameState.inMenu=true;
				GameState.firstRun=true;
				
			} else if(GameState.turn==47){
				//complete cycle/start new
				for(uG=0; uG<(4+GameState.barnSize*5)*3; uG++)
					if(tiles[uG]>=10){
						tiles[uG]-=10;
						if(tiles[uG]<10) tiles[uG]=0;
					}
	
				updateUnits();
				
				// Unboosted cells advance here. States 4 and 5 count up and clear to 0 after the
				// counter reaches 4. Tens 7 or 11 count down, and at 0 the cell either clears,
				// when (codes[kind]%1000000)/10000 is 0, or becomes 60+kind with a counter from
				// digit codes/10000000%10. For example, 72 with counter 1 becomes 62 when that
				// digit pair is non-zero.
				for(vG=0; vG<GameState.version; vG++)
					for(uG=0; uG<48; uG++){
						if(cells[vG][uG][0]==4||cells[vG][uG][0]==5){
							cells[vG][uG][1]++;
							if(cells[vG][uG][1]>=4)
								cells[vG][uG][0]=0;
						} else if((cells[vG][uG][0]/10)==7||(cells[vG][uG][0]/10)==11){
							cells[vG][uG][1]--;
							if(cells[vG][uG][1]<=0){
								if((GameState.codes[cells[vG][uG][0]%10]%1000000/10000)==0) 
									cells[vG][uG][0]=0;
								else{
									cells[vG][uG][0]=(byte)(60+(cells[vG][uG][0]%10));
									cells[vG][uG][1]=(byte)((GameState.codes[cells[vG][uG][0]%10]/10000000)%10);
								}
							}
						}

						// Boosted cells (5, or 80 and above) advance one stage (tens 8 to 9, 9 to
						// 10, 10 to 11), each with its own new counter. The boost is then removed:
						// 5 becomes 4, and 80 or more drops by 40. For example, 85 with counter 1
						// becomes 95 and then 55.
						if(cells[vG][uG][0]==5||cells[vG][uG][0]>=80){
							if((cells[vG][uG][0]/10)==8){
								cells[vG][uG][1]--;
								if(cells[vG][uG][1]<=0){
									cells[vG][uG][0]+=10;
									cells[vG][uG][1]=1;
								}
							} else if((cells[vG][uG][0]/10)==9){
								cells[vG][uG][1]--;
								if(cells[vG][uG][1]<=0){
									cells[vG][uG][0]+=10;
									cells[vG][uG][1]=(byte)controller.dataStore.randomRange(((GameState.codes[cells[vG][uG][0]%10]/10000000)%10), ((GameState.codes[cells[vG][uG][0]%10]/1000000)%10));
								}
							} else if((cells[vG][uG][0]/10)==10){
								cells[vG][uG][1]--;
								if(cells[vG][uG][1]<=0){
									cells[vG][uG][0]+=10;
									cells[vG][uG][1]=3;
								}
							}
							if(cells[vG][uG][0]==5)
								cells[vG][uG][0]=4;
							else if(cells[vG][uG][0]>=80)
								cells[vG][uG][0]-=40;
						}
					}
					
				// -1 means no event. flags[7] and flags[8] are cleared at every day end, so their
				// effects last one day.
				GameState.coins=-1;
				flags[7]=0;
				flags[8]=0;
				// Redraws toolbar slot 3, whose grey colour depends on flags[7].
				drawToolbar(g, false, 3);
	
				// At the start of each full cycle (season 0, day 0) the once-per-cycle event
				// flags are reset.
				if(GameState.season==0&&GameState.day==0){
					flags[1]=0;
					flags[2]=0;
					flags[4]=0;
					flags[6]=0;
				}
				// Modes 24 and 29 always fire events 11 and 12. flags[10] keeps the field count
				// from day 24 for the charge at event 12.
				if(GameState.day==24){
					GameState.coins=11;
					flags[10]=(byte)GameState.version;
				} else if(GameState.day==29)
					GameState.coins=12;
				else{
					if(GameState.season==0){
						// Event 4 can fire on the first day of a cycle only if its last answer was
						// "no" (flags[5] is 1).
						if(GameState.day==0&&flags[5]==1&&controller.dataStore.randomRange(0, 100)>60)
							GameState.coins=4;
						else if(GameState.day==13)
							GameState.coins=5;
						else if(GameState.day%10==2||GameState.day%10==7){
							// flags[3] holds one done-bit per year in its low bits and a count
							// in bits 5..6 (mask 0x60). Adding 0x20 raises the count by one. The
							// event fires at most twice in total and once per year.
							uG=flags[3]&(1<<GameState.year);
							vG=(flags[3]&0x60)>>5;
							if(GameState.version>=2&&GameState.money>=50000
								&&uG==0&&vG<2){
								flags[3]=(byte)(flags[3]|(1<<GameState.year));
								flags[3]+=0x20;
								GameState.coins=2;
							}
						}
	
					} else if(GameState.season==1){
						// Season 1: event 1 on days ending in 2, at most once per cycle through
						// flags[1]. Event 10 (boost every planted cell) rolls on days not ending
						// in 2, 5 or 8. Event 3 (random obstacles) rolls on days ending in 5 or 8,
						// at most three times per cycle.
						if(GameState.day%10==2){
							if(GameState.version>=3&&GameState.money>=40000&&
									flags[1]==0&&controller.dataStore.randomRange(0, 100)>50){
								flags[1]=1;
								GameState.coins=1;
							}
						} else if((GameState.day%10)!=5&&(GameState.day%10)!=8){
							if(controller.dataStore.randomRange(0, 100)>90){
								GameState.coins=10;
								for(uG=0; uG<GameState.version; uG++)
									for(vG=0; vG<48; vG++)
										if(cells[uG][vG][0]==4) cells[uG][vG][0]=5;
										else if(cells[uG][vG][0]>=40) cells[uG][vG][0]+=40;
							}
						} else if(flags[4]<3&&controller.dataStore.randomRange(0, 100)>70){
							flags[4]++;
							GameState.coins=3;
							for(uG=0; uG<GameState.version; uG++)
								for(vG=0; vG<48; vG++)
									if(controller.dataStore.randomRange(0, 100)>80){
										// 0 clears the cell, 1 places 24, and any other value
										// places 34.
										tG=controller.dataStore.randomRange(0, 2);
										if(tG==0) cells[uG][vG][0]=0;
										else if(tG==1) cells[uG][vG][0]=24;
										else cells[uG][vG][0]=34;
									}
						}

					} else if(GameState.season==2){
						// flags[6] holds the day at which event 6 fires next, and it moves on by
						// randomRange(5, 10) each time. 24 is skipped because at day 24 this
						// branch is never reached, so the target would be missed.
						if(GameState.day==0) flags[6]=(byte)controller.dataStore.randomRange(5, 10);
						if(flags[6]==GameState.day){
							flags[6]+=controller.dataStore.randomRange(5, 10);
							if(flags[6]==24) flags[6]++;
							GameState.coins=6;
							for(uG=0; uG<GameState.version; uG++)
								for(vG=0; vG<48; vG++)
									if(controller.dataStore.randomRange(0, 100)>80)
										cells[uG][vG][0]=0;
						}

					} else if(GameState.season==3){
						// With no session bought (sessionId 0), every ordinary day of season 3
						// gives event 100.
						if(GameState.sessionId==0) GameState.coins=100;
						else if(controller.dataStore.randomRange(0, 100)>90){
							flags[8]=1;
							GameState.coins=9;
						} else if((GameState.day%10)==7&&GameState.version>=3&&GameState.money>=40000
								&&flags[2]==0&&controller.dataStore.randomRange(0, 100)>50){
							flags[2]=1;
							GameState.coins=1;
						}
					}

					// Fallback in any season: event 4, unless it was already answered.
					if(GameState.coins<0&&flags[5]==0&&GameState.money>=20000&&
							GameState.fame>=500&&controller.dataStore.randomRange(0, 100)>60)
						GameState.coins=4;
					// Event 0 needs tools 1..3 at their maximum levels. It always fires if never
					// answered (flags[0] 0), rarely after a "no" (1), and never after a "yes" (2).
					if(GameState.coins<0
							&&GameState.money>=30000
							&&slotLevels[1]==GameState.stepPattern[1]
							&&slotLevels[2]==GameState.stepPattern[2]
							&&slotLevels[3]==GameState.stepPattern[3]
							&&GameState.fame>=400&&GameState.skill>=4000){
						if(flags[0]==0) GameState.coins=0;
						else if(flags[0]==1&&controller.dataStore.randomRange(0, 100)>90)
							GameState.coins=0;
					}
				}
	
				if(GameState.coins==8) drawToolbar(g, false, 3);
				// Events 5, 7 and 8 only return to the menu (event 5 is handled when turn 70 is
				// entered). All other events page their text on turn 49.
				if(GameState.coins>=0){
					if(GameState.coins==7||GameState.coins==8){
						GameState.turn=40;
						GameState.inMenu=true;
						GameState.firstRun=true;
					} else if(GameState.coins==5){
						GameState.turn=40;
						GameState.inMenu=true;
						GameState.firstRun=true;
					} else{
						GameState.turn=49;
						GameState.winner=true;
					}

					// health is the first of the three itemTexts lines shown, so paging adds 3.
					GameState.health=0;
					//temp use of variable
					uG=GameState.coins;
					// Events 11 and 12 pick a line set by field count. For example, 2 fields at
					// day 24 load s91, and 3 fields at day 29 load s96.
					if(GameState.coins==11) uG=89+flags[10];
					else if(GameState.coins==12) uG=93+flags[10];
					controller.itemTexts=controller.dataStore.loadLines("s"+uG);
					// unlocked now holds the number of lines, which bounds the paging on turn 49.
					GameState.unlocked=controller.itemTexts.length;
				} else{
					GameState.turn=40;
					GameState.inMenu=true;
					GameState.firstRun=true;
				}
				
				controller.dataStore.saveGame(this);
			}

		} else if(GameState.turn==44||GameState.turn==48){
			// Closes the stats or unit list. muted and dirty are picked up elsewhere, and the menu
			// cursor restarts at 0.
			GameState.turn=40;
			GameState.muted=true;
			GameState.firstRun=true;
			GameState.dirty=true;
			GameState.remaining=0;

		} else if(GameState.turn==46){
			GameState.turn=47;
			controller.startTimer(1000L);
			
			GameState.winner=true;
		} else if(GameState.turn==49){
			// Events 0, 1, 2 and 4 stop on their last page. There keys 1 and 2 answer yes or no,
			// in the branch further down.
			if(GameState.coins==0||GameState.coins==1||GameState.coins==2||GameState.coins==4){
				if(GameState.health<GameState.unlocked-3){
					GameState.health+=3;
					GameState.winner=true;
				}

			} else if(GameState.coins==5||GameState.coins==100){
				GameState.turn=40;
				GameState.inMenu=true;
				GameState.firstRun=true;

			} else if(GameState.coins==12){
				if(GameState.health<3){
					GameState.health+=3;
					GameState.winner=true;
				} else if(GameState.health==3){
					if(GameState.money>=flags[10]*3000){
						GameState.money-=flags[10]*3000;
						drawStatusBar(g, false, true);

						GameState.health=6;
						GameState.winner=true;
					} else{
						GameState.health=9;
						GameState.winner=true;
					}
					flags[10]=0;
				} else if(GameState.health==6){
					//finish game
					if(GameState.year==4&&GameState.season==3&&GameState.day==29){
						if(GameState.money>=2500000&&GameState.fame>=700
							&&GameState.skill>=7000)
							controller.enterLevel(0);
						else 
							controller.enterLevel(1);
						return;
					} else{
						GameState.turn=40;
						GameState.inMenu=true;
						GameState.firstRun=true;
					}
				} else if(GameState.health==9){
					controller.enterLevel(2);
					return;
				}

			} else{
				if(GameState.health<GameState.unlocked-3){
					GameState.health+=3;
					GameState.winner=true;
				} else{
					GameState.turn=40;
					GameState.inMenu=true;
					GameState.firstRun=true;
				}
			}

		}

	} else if(controller.pendingKey==12||controller.pendingKey==13||controller.pendingKey==14||controller.pendingKey==15){
		if(GameState.turn==40){
			controller.soundPlayer.playTrack(3);

			GameState.volume=GameState.remaining;
			if(controller.pendingKey==12||controller.pendingKey==14)
				GameState.remaining=(GameState.remaining+(6-1))%6;
			else if(controller.pendingKey==13||controller.pendingKey==15)
				GameState.remaining=(GameState.remaining+1)%6;
			GameState.firstRun=true;

		} else if(GameState.turn==41){
			controller.soundPlayer.playTrack(3);

			GameState.volume=GameState.remaining;
			if(controller.pendingKey==12||controller.pendingKey==14)
				GameState.remaining=(GameState.remaining+(GameState.version+1-1))%(GameState.version+1);
			else if(controller.pendingKey==13||controller.pendingKey==15)
				GameState.remaining=(GameState.remaining+1)%(GameState.version+1);

			GameState.firstRun=true;
		}

	} else if(controller.pendingKey==1||controller.pendingKey==2){
		if(GameState.turn==49){
			GameState.showMenu=false;
			// Event 0: "yes" costs 1000 and sets flags[0] to 2, which also lets the shop offer
			// tool 4. "No" sets 1.
			if(GameState.coins==0&&GameState.health==GameState.unlocked-3){
				if(controller.pendingKey==1){
					flags[0]=2;
					GameState.money-=1000;
					drawStatusBar(g, false, true);
				} else if(controller.pendingKey==2)
					flags[0]=1;
				GameState.showMenu=true;

			} else if(GameState.coins==1&&GameState.health==GameState.unlocked-3){
				if(controller.pendingKey==1){
					if(GameState.season==1) flags[1]=1;
					else if(GameState.season==3) flags[2]=1;
					GameState.money-=2000;
					GameState.skill+=1600;
					drawStatusBar(g, false, true);
				}
				GameState.showMenu=true;

			} else if(GameState.coins==2&&GameState.health==GameState.unlocked-3){
				if(controller.pendingKey==1){
					flags[3]++;
					GameState.fame+=160;
				}
				GameState.showMenu=true;

			} else if(GameState.coins==4&&GameState.health==GameState.unlocked-3){
				if(controller.pendingKey==1){
					flags[5]=2;
					GameState.money-=2000;
					drawStatusBar(g, false, true);
				} else flags[5]=1;
				GameState.showMenu=true;
			}

			if(GameState.showMenu){
				GameState.inMenu=true;
				GameState.firstRun=true;
				GameState.turn=40;
			}

		}

	} else if(controller.pendingKey==17){
		// Back key on the field list, stats or unit list returns to the main menu with the cursor
		// at entry 0.
		if(GameState.turn==48||GameState.turn==44||GameState.turn==41){
			GameState.turn=40;
			controller.layoutItems(GameState.turn);
			GameState.inMenu=true;
			GameState.firstRun=true;
			GameState.remaining=0;

		}
	}

	// A full redraw turns into the layer flags each turn needs. The menu-style turns get the
	// cursor layer and the message turns get the text box.
	if(GameState.loaded){
		GameState.ready=true;
				GameState.paused=false;
				GameState.muted=false;
				GameState.inMenu=false;
		if(GameState.turn==40||GameState.turn==41||GameState.turn==44
				||GameState.turn==48) GameState.firstRun=true;
		else GameState.firstRun=false;
				if(GameState.turn==42||GameState.turn==43||GameState.turn==45
				||GameState.turn==46||GameState.turn==47
				||GameState.turn==49) GameState.winner=true;
				else GameState.winner=false;
	}
	
	//paint screen
	g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	// The backdrop is three barImages strips at y 0, 30 and 60, plus the date panel showing
	// year+1, season and day+1.
	if(GameState.ready||GameState.paused||GameState.muted||GameState.inMenu){

		g.drawImage(barImages[2], 0, 0, Graphics.TOP|Graphics.LEFT);

		g.drawImage(barImages[1], 0, 30, Graphics.TOP|Graphics.LEFT);

		g.drawImage(barImages[0], 0, 60, Graphics.TOP|Graphics.LEFT);

		controller.drawPanel(g, GameState.screenWidth-16-32, 3, GameState.year+1, GameState.season, GameState.day+1, 13, 14);

		controller.dataStore.drawClipped(g, frameImages[3], 2, 82, 0, 0, 30, 7, 0, 0);

		if(GameState.turn==41) controller.dataStore.drawClipped(g, frameImages[3], 95, 82, 30, 0, 31, 7, 0, 0);

	}
	// The backdrop flags are cleared here so the next call redraws only on request.
	GameState.inMenu=false;
	GameState.muted=false;
	GameState.paused=false;
	GameState.ready=false;
	GameState.loaded=false;

	if(GameState.firstRun){
		GameState.firstRun=false;

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		//paint cursor
		if(GameState.turn==40||GameState.turn==41){
			// The last argument is the entry count: version+1 on the field list, 6 on the main
			// menu.
			controller.drawButton(g, GameState.screenWidth-90,
				GameState.screenHeight-84, GameState.remaining, menuItems[GameState.remaining][1],
				GameState.turn==41?(1+GameState.version):6);

			// The highlighted field's 1-based number is drawn inside the parentheses.
			if(GameState.turn==41&&menuItems[GameState.remaining][1]==29) {
				controller.dataStore.drawDigits(g, controller.uiImages[0], 110,
					63, GameState.remaining+1, Graphics.TOP|Graphics.LEFT);

				if(GameState.version>=1)
				g.drawString("(   )", 100, 61, Graphics.TOP|Graphics.LEFT);

			}

			// volume keeps the entry drawn last, which becomes the old position on the next move.
			GameState.volume=GameState.remaining;

		} else if(GameState.turn==44){
			controller.drawStatsPanel(g);

			controller.dataStore.drawClipped(g, frameImages[3], 95, 82, 30, 0, 31, 7, 0, 0);

		} else if(GameState.turn==48){
			// Unit list: each used row gets a 20px-high box made of uiImages[1] strips, a rise or
			// fall arrow, the kind icon and the current value.
			uG=0;
			for(vG=0; vG<4; vG++)
			if(units[vG][0]<9){

		controller.dataStore.drawClipped(g, controller.uiImages[1], GameState.screenWidth-16-38, 2+vG*20, 0, 0, 80, 4, 0, 0);
		controller.dataStore.drawClipped(g, controller.uiImages[1], GameState.screenWidth-16-38, 2+vG*20, 0, 3, 80, 7, 0, -4);
		controller.dataStore.drawClipped(g, controller.uiImages[1], GameState.screenWidth-16-38, 2+vG*20, 0, 3, 80, 7, 0, -8);
		controller.dataStore.drawClipped(g, controller.uiImages[1], GameState.screenWidth-16-38, 2+vG*20, 0, 8, 80, 5, 0, -14);
		controller.dataStore.drawClipped(g, controller.uiImages[1], GameState.screenWidth-16-38, 2+uG*20, 0, 16, 80, 3, 0, -17);

		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				// The left 7px arrow is shown when the value rose above the previous one, the
				// right arrow when it fell. No arrow appears when there is no previous value or
				// the value is unchanged.
				if(units[uG][4]>0&&units[uG][1]!=units[uG][4]){
					if(units[uG][1]>units[uG][4])
						controller.dataStore.drawClipped(g, barImages[3], GameState.screenWidth-33, 2+vG*20+4+3, 0, 0, 7, 7, 0, 0);
					else controller.dataStore.drawClipped(g, barImages[3], GameState.screenWidth-33, 2+vG*20+4+3, 7, 0, 7, 7, 0, 0);
				}

				g.setClip(GameState.screenWidth-16-38+4, 2+vG*20+3, 15, 15);
				// The kind icon is selected by shifting frameImages[1] left by kind*15 inside a
				// 15x15 clip.
				g.drawImage(frameImages[1], GameState.screenWidth-16-38+4-units[uG][0]*15, 2+vG*20+3, Graphics.TOP|Graphics.LEFT);

				controller.dataStore.drawDigits(g, controller.uiImages[0], GameState.screenWidth-10, 2+vG*20+6, units[uG][1], Graphics.TOP|Graphics.LEFT);

				uG++;
			}
			controller.dataStore.drawClipped(g, frameImages[3], 95, 82, 30, 0, 31, 7, 0, 0);

		}

	}

	if(GameState.winner){
		GameState.winner=false;
  
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		//paint text
		if(GameState.turn==42||GameState.turn==43||GameState.turn==45||GameState.turn==46
				||GameState.turn==47||GameState.turn==49){
			// Turns 42/43/45/46 take fixed lines from texts. Turn 47 builds the date from labels.
			if(GameState.turn==42){
				title=texts[0];
				subtitle=texts[1];
				footer="";
			} else if(GameState.turn==43){
				title=texts[2];
				subtitle=texts[3];
				footer="";
			} else if(GameState.turn==45){
				title="";
				subtitle=texts[4];
				footer="";
			} else if(GameState.turn==46){
				title="";
				subtitle=texts[5];
				footer="";
			} else if(GameState.turn==47){
				title=texts[6];

				// Adds "s" for plurals. For example, year 0 gives "1" plus the label, and day 4
				// gives "5" plus the label plus "s".
				subtitle=(GameState.year+1)+controller.labels[48]
						+(GameState.year>0?"s":"");
				subtitle=subtitle+" "+controller.labels[41+GameState.season];

				footer=(GameState.day+1)+controller.labels[49]
						+(GameState.day>0?"s":"");
			}

			controller.drawScrollBox(g, (GameState.screenWidth-110)/2, GameState.screenHeight/2-37, 110, 60);
			g.setColor(0x000000);
			// Event pages show itemTexts[health..health+2].
			if(GameState.turn==49){
				g.drawString(controller.itemTexts[GameState.health], GameState.screenWidth/2, GameState.screenHeight/2-37+13, Graphics.TOP|Graphics.HCENTER);
				g.drawString(controller.itemTexts[GameState.health+1], GameState.screenWidth/2, GameState.screenHeight/2-37+26, Graphics.TOP|Graphics.HCENTER);
				g.drawString(controller.itemTexts[GameState.health+2], GameState.screenWidth/2, GameState.screenHeight/2-37+39, Graphics.TOP|Graphics.HCENTER);
			} else{
				g.drawString(title, GameState.screenWidth/2, GameState.screenHeight/2-37+13, Graphics.TOP|Graphics.HCENTER);
				g.drawString(subtitle, GameState.screenWidth/2, GameState.screenHeight/2-37+26, Graphics.TOP|Graphics.HCENTER);
				g.drawString(footer, GameState.screenWidth/2, GameState.screenHeight/2-37+39, Graphics.TOP|Graphics.HCENTER);
			}
		}
	}
}

/**
 * Advances the unit values one step. At day 0 (a new season) it also drops the tiles, units
 * and field crops whose kind lacks this season's bit in codes/100000000.
 */
public void updateUnits(){
  // The season test also applies to empty tiles (kind 0), which only rewrites 0 over a tile that
  // is empty or already cleared.
  if(GameState.day==0)
    for(uG=0; uG<(4+GameState.barnSize*5)*3; uG++)
      if((GameState.codes[tiles[uG]%10]/100000000&(1<<GameState.season))==0)
        tiles[uG]=0;

  if(GameState.day==0){
    // Holds the values of one unit that survives into the new season.
    short[] soil=new short[5];
    qG=-1;
    // One unit whose kind is allowed at both this season and the previous one ((d+3)%4, so 0
    // pairs with 3) keeps its values across the change.
    for(uG=0; uG<4; uG++)
      if(units[uG][0]<9){
        vG=units[uG][0];
        tG=(GameState.season+3)%4;
        // For season 0, tG is 3, so the kind needs bits 0 and 3 (mask 9). If several units
        // qualify, the last one checked is kept.
        if((GameState.codes[vG]/100000000&(1<<GameState.season))!=0
          &&(GameState.codes[vG]/100000000&(1<<tG))!=0){
          qG=vG;
          for(sG=0; sG<5; sG++)
            soil[sG]=units[uG][sG];
        }
      }
		
    // The list is rebuilt packed from row 0. The codes table must give at most four kinds per
    // season, because units has four rows.
    for(uG=0; uG<4; uG++)
      units[uG][0]=9;
    vG=0;
    // Kinds 0..8 in order. Every in-season kind takes the next row.
    for(uG=0; uG<9; uG++)
      if((GameState.codes[uG]/100000000&(1<<GameState.season))!=0){
        if(uG==qG){
          for(xG=0; xG<5; xG++)
            units[vG][xG]=soil[xG];
        } else{
          // Two random values around base (codes%1000)/10*10 with spread (codes%10)*10. For
          // example, codes ending in 125 give base 120 and spread 50.
          tG=GameState.codes[uG]%1000/10*10
                  +controller.dataStore.randomRange(-GameState.codes[uG]%10*10, 
                  GameState.codes[uG]%10*10);
          sG=GameState.codes[uG]%1000/10*10
                  +controller.dataStore.randomRange(-GameState.codes[uG]%10*10, 
                  GameState.codes[uG]%10*10);

          // The new unit starts at tG and walks toward sG over 1..7 steps. Integer division
          // truncates the delta, so it can stop short of sG.
          units[vG][0]=(short)uG;
          units[vG][1]=(short)tG;
          units[vG][2]=(short)controller.dataStore.randomRange(1, 7);
          units[vG][3]=(short)((sG-tG)/units[vG][2]);
          units[vG][4]=0;
        }
        vG++;
      }
		
    soil=null;
    controller.dataStore.runtime.gc();
  } else 
    for(uG=0; uG<4; uG++)
      if(units[uG][0]<9){
        units[uG][4]=units[uG][1];
        units[uG][1]+=units[uG][3];
        units[uG][2]--;
        if(units[uG][2]<=0){
          units[uG][2]=(short)controller.dataStore.randomRange(1, 7);
          units[uG][3]=(short)(((GameState.codes[units[uG][0]]%1000/10*10
                  +controller.dataStore.randomRange(-GameState.codes[units[uG][0]]%10*10, 
                  GameState.codes[units[uG][0]]%10*10))-units[uG][1])
                  /units[uG][2]);
        }
      }

  // A new season resets cells with out-of-season planted kinds to cleared ground (state 4, counter
  // 0).
  if(GameState.day==0)
    for(vG=0; vG<GameState.version; vG++)
      for(uG=0; uG<48; uG++)
        if(cells[vG][uG][0]>=40){
          if((GameState.codes[cells[vG][uG][0]%10]/100000000&(1<<GameState.season))==0){
            cells[vG][uG][0]=4;
            cells[vG][uG][1]=0;
          }
        }

  // A new full cycle reseeds the fields from sessionId to 3 with 0, 24 or 34 and resets sessionId
  // to 0. On season 3, fields from sessionId up to version are filled with state 1 instead.
  if(GameState.season==0&&GameState.day==0){
    for(vG=GameState.sessionId; vG<4; vG++)
      for(uG=0; uG<48; uG++){
        // Roughly one cell in five gets 24, one in five 34, and the rest are cleared.
        tG=controller.dataStore.randomRange(0, 100)%5;
        if(tG==4) cells[vG][uG][0]=24;
        else if(tG==3) cells[vG][uG][0]=34;
        else cells[vG][uG][0]=0;
      }
    GameState.sessionId=0;

  } else if(GameState.season==3&&GameState.day==0){
    // Fields below sessionId keep their cells. Only the later ones are set to state 1.
    for(vG=0; vG<GameState.version; vG++){
      if(vG>=GameState.sessionId)
        for(uG=0; uG<48; uG++)
          cells[vG][uG][0]=1;
    }
  }
  
}

  /**
   * Handles input and painting of the collection screen (turns 50 to 54).
   */
  public void paintFieldScreen(Graphics g){
    // Cursor: health is the position in a 6-row by 3-column window (row health/3, column
    // health%3), and queued is the window's top row. The absolute row is therefore
    // queued+health/3.
    if(GameState.turn==50){
      if(controller.pendingKey==10||controller.pendingKey==11){
        // Key 11 collects the single tile under the cursor. Key 10 collects every unlocked row.
        if(controller.pendingKey==11){
          rowStart=rowEnd=GameState.queued+GameState.health/3;
          colStart=colEnd=GameState.health%3;
        } else{
          rowStart=0;
          rowEnd=GameState.unlocked-1;
          colStart=0;
          colEnd=3-1;
        }

        // qG counts the tiles that paid out. A tile whose kind has no current unit is left as it
        // is.
        qG=0;
        for(vG=rowStart; vG<=rowEnd; vG++)
          for(uG=colStart; uG<=colEnd; uG++){
            tG=vG*3+uG;
            // A tile pays only if a unit of its kind exists now. The value gains a bonus of
            // skill/2000 tenths, e.g. value 120 with skill 4000 gives 120+24=144.
            if(tiles[tG]>=10)
              for(sG=0; sG<4; sG++)
                if(units[sG][0]==tiles[tG]%10){
                  qG++;

                  GameState.money+=units[sG][1]+units[sG][1]*(GameState.skill/100/20)/10;
                  GameState.skill+=2;

                  // 1 marks the tile for the collection animation. It is cleared to 0 when the
                  // animation ends.
                  tiles[tG]=1;

                  GameState.cursor--;

                  break;
                }
          }
        // Locks input and runs the animation through turns 51, 52 and 53, one step per paint call.
        if(qG>0){
          controller.inputLocked=true;
          controller.soundPlayer.playTrack(7);
          GameState.turn=51;
          GameState.paused=true;

        }

      } else if(controller.pendingKey>=12&&controller.pendingKey<=15){//dpad select
        controller.soundPlayer.playTrack(3);

        // Saves the old window top and cursor so that only the changed panels are redrawn.
        GameState.bonus=GameState.queued;
        GameState.fuel=GameState.health;
      
        uG=GameState.health%3;
        vG=GameState.health/3;
      
        // Left and right stay within the 3 columns. Up at the top window row scrolls the window
        // instead.
        if(controller.pendingKey==12&&uG>0)//left
          GameState.health--;
        else if(controller.pendingKey==13&&uG<3-1)//right
          GameState.health++;
      
        else if(controller.pendingKey==14){//up
          if(vG>0)
            GameState.health-=3;
          else if(GameState.queued>0&&vG==0)
            GameState.queued--;

        } else if(controller.pendingKey==15){//down
          // With barnSize 0 there are only 4 rows and no scrolling. Otherwise the cursor stops at
          // window row 5 and the window scrolls while more rows remain.
          if(GameState.unlocked==4){
            if(vG<3)
              GameState.health+=3;
          } else{
            if(vG<6-1)
              GameState.health+=3;
            else if(vG==6-1&&(GameState.unlocked-GameState.queued)>6)
              GameState.queued++;
          }
        }
      
        if(GameState.queued!=GameState.bonus||GameState.health!=GameState.fuel)
          GameState.ready=true;//select highlight redraw

      } else if(controller.pendingKey==17){//back
        // Frees the row images before returnToMain loads the backdrop again.
        unloadRowImages();
        returnToMain();
        return;

      } else if(controller.pendingKey==1){//help
        // Key 1 shows the help box (turn 54). The next key of any kind restores the screen.
        GameState.gameOver=true;
      
        GameState.turn=54;
        controller.pendingKey=-1;

      }
    }

    // Rebuilds the screen as on first entry, in the same way paintScreen does for entry 2.
    if(GameState.turn==54&&controller.pendingKey>0){
      GameState.turn=50;
      GameState.unlocked=4+(GameState.barnSize*5);
      GameState.queued=0;
      GameState.bonus=0;
      GameState.health=0;//current select
      GameState.fuel=0;//previous select
      GameState.cursor=0;
      for(uG=0; uG<GameState.unlocked*3; uG++)
        if(tiles[uG]>=10)
          GameState.cursor++;
      
      GameState.loaded=true;
      
      controller.pendingKey=-1;
      return;
    }
		
    if(GameState.turn==52||GameState.turn==53) 
      GameState.paused = true;
    if(GameState.turn==54) GameState.gameOver=true;

    if(GameState.loaded){
      GameState.ready=true;
      
      GameState.paused=false;
      GameState.muted=false;

      // Stacks rowImages[0] strips upward in 15px steps from screenHeight-40 until one reaches
      // y<=0, then draws the info text over it. A height of 128 puts strips at 73, 58, 43, 28, 13
      // and -2.
      uG=1;
      while(true){
        g.drawImage(rowImages[0], 0, GameState.screenHeight-40-uG*15, Graphics.TOP|Graphics.LEFT);
        if((GameState.screenHeight-40-uG*15)<=0){
          g.setColor(0xffffff);
          g.fillRect(11, 57, 108, 30);
          g.setColor(0x000000);
          g.drawString("used. Price:", 35, 58, Graphics.TOP|Graphics.LEFT);
  
          g.drawString("Valid       day(s)", GameState.screenWidth/2, 68, Graphics.TOP|Graphics.HCENTER);
          g.drawString("HELP:1  HOME: #", GameState.screenWidth/2, 78, Graphics.TOP|Graphics.HCENTER);
          break;
        }
        uG++;
      }
    }

    // Help box with lines texts[7..11].
    if(GameState.gameOver){
      GameState.gameOver=false;

      controller.drawScrollBox(g, (GameState.screenWidth-110)/2, GameState.screenHeight/2-55, 110, 80);
      g.setColor(0x000000);
  
      g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
      //paint text
  		g.drawString(texts[7], GameState.screenWidth/2, (GameState.screenHeight-37-60)/2+2, Graphics.TOP|Graphics.HCENTER);
  		g.drawString(texts[8], GameState.screenWidth/2, (GameState.screenHeight-37-60)/2+2+13, Graphics.TOP|Graphics.HCENTER);
  		g.drawString(texts[9], GameState.screenWidth/2, (GameState.screenHeight-37-60)/2+2+26, Graphics.TOP|Graphics.HCENTER);
  		g.drawString(texts[10], GameState.screenWidth/2, (GameState.screenHeight-37-60)/2+2+39, Graphics.TOP|Graphics.HCENTER);
  		g.drawString(texts[11], GameState.screenWidth/2, (GameState.screenHeight-37-60)/2+2+52, Graphics.TOP|Graphics.HCENTER);
    }

    if(GameState.ready){
      GameState.ready=false;

      // Redraws the old cursor position, with the full panel when loading or after the window
      // scrolled, then the new position if it moved.
      controller.drawFieldPanel(g, GameState.loaded||GameState.queued!=GameState.bonus, GameState.fuel);
      
      if(GameState.fuel!=GameState.health)
        controller.drawFieldPanel(g, false, GameState.health);
    }
    // loaded is cleared only here because the panel draw above still reads it.
    GameState.loaded=false;

    if(GameState.paused){
      GameState.paused=false;
      
      if(GameState.turn>=51&&GameState.turn<=53){
        // Turns 52 and 53 wait 200 ms so each animation frame stays visible.
        if(GameState.turn>51) controller.midlet.delay(200);
        xG=GameState.turn==51?0:4;
        qG=GameState.turn==51?4:0;//invert use
        
        for(vG=0; vG<6; vG++)
          for(uG=0; uG<3; uG++){
            // Only marked tiles in the visible 6x3 window are drawn. Window rows advance along x
            // in 18px steps and columns along y.
            if(tiles[(GameState.queued+vG)*3+uG]==1){
              g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

              tG=11+vG*18;
              sG=2+uG*18;
          		g.setClip(tG, sG, 17, 17);
              g.drawImage(rowImages[1], tG, sG, Graphics.TOP|Graphics.LEFT);
              
              // Turn 51 shows a 12px slice of rowImages[2] and turn 52 a 4px slice. Turn 53
              // redraws only the frame.
              if(GameState.turn==51||GameState.turn==52){
                g.setClip(tG+2+xG, sG, GameState.turn==51?12:4, 13);
                g.drawImage(rowImages[2], tG+2+xG-qG, sG, Graphics.TOP|Graphics.LEFT);
              }
            }
          }

        // After turn 53 the marked tiles in the collected rectangle are emptied, input unlocks,
        // and the counts are redrawn as remaining tiles and total tiles (unlocked*3, e.g. 7 and
        // 42).
        GameState.turn++;
		    if(GameState.turn>53){
          for(vG=rowStart; vG<=rowEnd; vG++)
            for(uG=colStart; uG<=colEnd; uG++)
              if(tiles[vG*3+uG]==1)
                tiles[vG*3+uG]=0;

          GameState.turn=50;
          controller.inputLocked=false;

          g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
          g.setColor(0xffffff);
          g.fillRect(12, 58, 21, 8);
          controller.dataStore.drawClipped(g, controller.uiImages[0], 20, 59, 50, 0, 5, 7, 0, 0);
          controller.dataStore.drawDigits(g, controller.uiImages[0], 20, 59, GameState.cursor, Graphics.TOP|Graphics.LEFT);
          controller.dataStore.drawDigits(g, controller.uiImages[0], 32, 59, GameState.unlocked*3, Graphics.TOP|Graphics.LEFT);
    			drawStatusBar(g, false, true);
        }
      }
    }
  }

	/*Tool bar on bottom left*/
  public void drawToolbar(Graphics g, boolean all, int slot){
	  // Slots 0..4 are tools on the top row and 5..9 items on the bottom row, at 17px spacing. all
	  // repaints every slot, otherwise only slot is outlined and repainted.
	  g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    g.setColor(0xffdb00);
	  if(all) g.fillRect(0, GameState.screenHeight-36, 87, 36);
    else g.drawRect(slot%5*17, GameState.screenHeight-37+2+slot/5*17, 16, 16);
  		
    for(uG=0; uG<10; uG++){
      if(all||uG==slot){
        // Green marks the current step. Tool 3 turns grey while flags[7] is 1, which also disables
        // it in the grid.
        g.setColor(uG==GameState.step?0x009200
        :(flags[7]==1&&uG==3?0xb6b6ab:0xff9200));
	      g.fillRect(1+uG%5*17, GameState.screenHeight-37+3+uG/5*17, 15, 15);
      }
  		}
    for(uG=0; uG<5; uG++)
      if(all||uG==slot){
        g.setClip(1+uG*17, GameState.screenHeight-37+3, 15, 15);
        g.drawImage(frameImages[0], 1+uG*17-GameState.delayTable[uG][slotLevels[uG]],
        GameState.screenHeight-37+3, Graphics.TOP|Graphics.LEFT);
      }

		// Item slots compare against slot-5 because they sit on the second row of the toolbar.
		for(uG=0; uG<5; uG++)
			if(all||uG==slot-5)
        if(slotItems[uG]!=0){
          g.setClip(1+uG*17, GameState.screenHeight-17, 15, 15);
          g.drawImage(frameImages[1], 1+uG*17-(slotItems[uG]%10)*15,
            GameState.screenHeight-17, Graphics.TOP|Graphics.LEFT);
        }

		// Key numbers appear only on the grid and shop turns: 1..5 over tools and 6,7,8,9,0 over
		// items through (6+uG)%10.
		if((GameState.turn>=60&&GameState.turn<60+7)||(GameState.turn>=80&&GameState.turn<80+10)){
			for(uG=0; uG<5; uG++)
				if(all||uG==slot)
          controller.dataStore.drawDigits(g, controller.uiImages[0], 16+uG*17, GameState.screenHeight-30+3, uG+1, Graphics.TOP|Graphics.LEFT);

  		for(uG=0; uG<5; uG++)
        if(all||uG==slot-5)
          if(slotItems[uG]!=0)
            controller.dataStore.drawDigits(g, controller.uiImages[0], 16+uG*17, GameState.screenHeight-30+3+18, (6+uG)%10, Graphics.TOP|Graphics.LEFT);
		}		
	}

  /*Status Bar on Bottom*/
  public void drawStatusBar(Graphics g, boolean showEnergy, boolean showMoney){
    // showEnergy alone blanks just the energy digits and showMoney alone just the money digits.
    // Both together repaint the whole panel right of x 87 with its frames and icons.
    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    g.setColor(0xffcc00);

    if(showEnergy&&!showMoney)
      g.fillRect(GameState.screenWidth-6-15, GameState.screenHeight-31, 15, 7);
    if(!showEnergy&&showMoney)
      g.fillRect(GameState.screenWidth-6-35+2, GameState.screenHeight-10, 35, 7);
    if(showEnergy&&showMoney){
      // screenWidth-(screenWidth-87) is simply x 87, and the panel fills the rest of the width.
      g.fillRect(GameState.screenWidth-(GameState.screenWidth-87), GameState.screenHeight-40+4, GameState.screenWidth-87, 36);
      g.setColor(0xff9200);
    	g.drawRect(GameState.screenWidth-(GameState.screenWidth-87), GameState.screenHeight-40+4+2,
    			GameState.screenWidth-87-4, 11);
    	g.drawRect(GameState.screenWidth-(GameState.screenWidth-87), GameState.screenHeight-40+4+18,
    			GameState.screenWidth-87-4, 16);
      
      controller.dataStore.drawClipped(g, frameImages[2], GameState.screenWidth-(GameState.screenWidth-87)+3, GameState.screenHeight-31, 8,
      0, 8+1, 7, 0, 0);
      controller.dataStore.drawClipped(g, frameImages[2], GameState.screenWidth-(GameState.screenWidth-87)/2-6, GameState.screenHeight-21, 0,
      0, 8, 11, 0, 0);
    }

    if(showEnergy){
      // energy is clamped to 0..100. 100 is drawn as three single digits at 5px steps.
      if(GameState.energy>=100){//0 to 100
        GameState.energy=100;
        controller.dataStore.drawDigits(g, controller.uiImages[0], GameState.screenWidth-6,
          GameState.screenHeight-31, 0, Graphics.TOP|Graphics.LEFT);
        controller.dataStore.drawDigits(g, controller.uiImages[0], GameState.screenWidth-6-5,
          GameState.screenHeight-31, 0, Graphics.TOP|Graphics.LEFT);
        controller.dataStore.drawDigits(g, controller.uiImages[0], GameState.screenWidth-6-5-5,
          GameState.screenHeight-31, 1, Graphics.TOP|Graphics.LEFT);
			
      } else{
        if(GameState.energy<0) GameState.energy=0;
        controller.dataStore.drawDigits(g, controller.uiImages[0], GameState.screenWidth-6,
          GameState.screenHeight-31, GameState.energy, Graphics.TOP|Graphics.LEFT);

      }
    }
    
    // Negative money is clamped to 0 here, so purchases that overdraw are absorbed when the bar is
    // next drawn.
    if(showMoney){
      if(GameState.money<0) GameState.money=0;
      // The money field shows at most seven digits, so the value is clamped to 0..9999999.
      if(GameState.money>9999999) GameState.money=9999999;//7 digit

      controller.dataStore.drawDigits(g, controller.uiImages[0], GameState.screenWidth-6,
      GameState.screenHeight-10, GameState.money, Graphics.TOP|Graphics.LEFT);

    }
  }

  /**
   * Restores the main menu: reloads the backdrop images and texts "t1", then sets loaded so
   * paintScreen does a full redraw. The caller must return right away, because pendingKey is
   * consumed.
   */
  public void returnToMain(){
	  loadBarImagesAndTexts();
	
	  GameState.turn=40;
	  GameState.loaded=true;

	  controller.layoutItems(GameState.turn);
    
	  controller.pendingKey=-1;  
  }

/**
 * Field screen: turn 60 is the play state, 61/62 are the end messages, 63 reports a full store,
 * 64..66 animate, and 67 is the field menu. step 0..4 chooses a tool and 5..9 the item in
 * slotItems[step-5]. Every action costs energy 2, or 6 while flags[8] is set.
 */
public void paintGridScreen(Graphics g){ 
	// Play state input. health is the cursor cell and pending the field.
	if(GameState.turn==60){
		if(controller.pendingKey==11){
			// Step 0 clears empty or planted cells to ground (5 if boosted, else 4). Obstacles and
			// state 1 are left alone, yet energy is charged either way.
			if(GameState.step==0){
				controller.soundPlayer.playTrack(3);

				if(cells[GameState.pending][GameState.health][0]==0||cells[GameState.pending][GameState.health][0]>=40){
					if(cells[GameState.pending][GameState.health][0]>=80)
						cells[GameState.pending][GameState.health][0]=5;
					else cells[GameState.pending][GameState.health][0]=4;
					cells[GameState.pending][GameState.health][1]=0;
					GameState.ready=true;

				}
				GameState.energy-=(flags[8]==1?(3*2):2);
				GameState.firstRun=true;

			} else if(GameState.step==1){
				// Step 1 wears down tens-3 obstacles: 2 per hit at level 1, 4 at level 2, else 1.
				// For example, 34 at level 2 drops to 30 and clears in one hit, while at level 0
				// it takes four hits.
				if(cells[GameState.pending][GameState.health][0]/10==3){

					cells[GameState.pending][GameState.health][0]-=
						(slotLevels[1]==1?2:(slotLevels[1]==2?4:1));
					if(cells[GameState.pending][GameState.health][0]<=30)
						cells[GameState.pending][GameState.health][0]=0;
   
					GameState.turn=64;
				}
				controller.soundPlayer.playTrack(6);

				GameState.energy-=(flags[8]==1?(3*2):2);
				GameState.firstRun=true;

			} else if(GameState.step==2){
				// Step 2 does the same for tens-2 obstacles, 4 per hit at level 1, else 1.
				if(cells[GameState.pending][GameState.health][0]/10==2){
					cells[GameState.pending][GameState.health][0]-=
						(slotLevels[2]==1?4:1);
					if(cells[GameState.pending][GameState.health][0]<=20)
						cells[GameState.pending][GameState.health][0]=0;
   
					GameState.turn=64;
				}
				controller.soundPlayer.playTrack(6);

				GameState.energy-=(flags[8]==1?(3*2):2);
				GameState.firstRun=true;

			} else if(GameState.step==3){
				// Step 3 boosts 1x1 at level 0, 2 cells along x at level 1 and 2x2 at level 2.
				// Ground 4 becomes 5, and planted 40..79 gains 40.
				if(flags[7]==0){
					uG=slotLevels[3]==0?1:2;
					vG=slotLevels[3]==2?2:1;
					for(tG=0; tG<vG; tG++)
						for(sG=0; sG<uG; sG++){
							// Cells to the right are +1 and cells below are +8. The cursor limits
							// further down keep the whole area inside the 48 cells.
							qG=GameState.health+tG*8+sG;
							if(cells[GameState.pending][qG][0]==4){
								cells[GameState.pending][qG][0]=5;
								cells[GameState.pending][qG][1]=0;
							} else if(cells[GameState.pending][qG][0]>=40&&cells[GameState.pending][qG][0]<80)
								cells[GameState.pending][qG][0]+=40;
							if(cells[GameState.pending][qG][0]>=80||cells[GameState.pending][qG][0]==5)
								GameState.ready=true;
						}
					controller.soundPlayer.playTrack(4);
					GameState.energy-=(flags[8]==1?(3*2):2);
					GameState.firstRun=true;
				}

			} else if(GameState.step==4){
				// Step 4 harvests 1x1, or 2x2 once the tool has a level. tG counts ripe cells
				// (tens 7 or 11) and vG those that found an empty tile.
				uG=slotLevels[4]==0?1:2;
				vG=0;
				tG=0;
				for(sG=0; sG<uG; sG++)
					for(xG=0; xG<uG; xG++){
						qG=GameState.health+sG*8+xG;
						colStart=cells[GameState.pending][qG][0]/10;
						if(colStart==7||colStart==11){
							tG++;
							rowStart=0;
							// store the harvest in the first free tile
							for(colEnd=0; colEnd<(4+GameState.barnSize*5)*3; colEnd++)
								if(tiles[colEnd]==0){
									vG++;
									rowStart++;
									tiles[colEnd]=(byte)(cells[GameState.pending][qG][0]%10+50);
									break;
								}
							if(rowStart>0){
								// After storing, a kind whose (codes%1000000)/10000 is 0 goes back
								// to ground (5 if it was boosted). Otherwise the cell drops one
								// stage (7x to 6x, 11x to 10x) with a random counter.
								if(GameState.codes[cells[GameState.pending][qG][0]%10]%1000000/10000==0){
									if(colStart==7)
										cells[GameState.pending][qG][0]=4;
									else
										cells[GameState.pending][qG][0]=5;
									cells[GameState.pending][qG][1]=0;
								} else{
									cells[GameState.pending][qG][0]-=10;
									cells[GameState.pending][qG][1]=(byte)controller.dataStore.randomRange(GameState.codes[cells[GameState.pending][qG][0]%10]/10000000%10,
											GameState.codes[cells[GameState.pending][qG][0]%10]/1000000%10);
								}
							}
						} else if(colStart!=4&&colStart!=5&&colStart!=6){
							if(colStart==8||colStart==9||colStart==10)
								cells[GameState.pending][qG][0]=5;
						} else
							cells[GameState.pending][qG][0]=4;
					}
				// A ripe cell that found no empty tile shows the full-store message (turn 63).
				if(vG!=tG){
					GameState.turn=63;
					GameState.paused=true;
				}
				controller.soundPlayer.playTrack(5);
				GameState.energy-=(flags[8]==1?(3*2):2);
				GameState.ready=true;
				GameState.firstRun=true;

			} else{
				// An item covers 1x1, or 2x2 once flags[5] is 2. It plants only kinds allowed at
				// this season, but charges are spent in either case.
				uG=flags[5]==2?2:1;
				if((GameState.codes[slotItems[GameState.step-5]%10]/100000000&(1<<GameState.season))!=0){
					for(vG=0; vG<uG; vG++)
						for(tG=0; tG<uG; tG++){
							sG=GameState.health+vG*8+tG;
							if(cells[GameState.pending][sG][0]==4||cells[GameState.pending][sG][0]==5){
								// Ground 4 gets 40+kind and boosted ground 5 gets 80+kind, each
								// with counter 1.
								cells[GameState.pending][sG][0]=(byte)(slotItems[GameState.step-5]%10+(cells[GameState.pending][sG][0]==4?40:80));
								cells[GameState.pending][sG][1]=1;
							}
						}
					GameState.ready=true;
				}
				// Each use spends 10 per covered cell, so a 2x2 use spends 40. For example, 43
				// becomes 3, the slot empties and the step goes back to tool 0.
				slotItems[GameState.step-5]-=10*uG*uG;
				if(slotItems[GameState.step-5]<10){
					slotItems[GameState.step-5]=0;
					GameState.previousStep=GameState.step;
					GameState.step=0;
				}
				controller.soundPlayer.playTrack(5);
				GameState.energy-=(flags[8]==1?(3*2):2);
				GameState.inMenu=true;
				GameState.firstRun=true;
			}

		} else if(controller.pendingKey>=12&&controller.pendingKey<=15){
			// Keys 12 and 13 move by 8 (y), keys 14 and 15 by 1 (x). A 2x2 area caps y at 4 and x
			// at 6, so health+9 stays at most 47.
			GameState.fuel=GameState.health;
			if(controller.pendingKey==12&&GameState.health/8>0)
				GameState.health-=8;
			else if(controller.pendingKey==13
					&&GameState.health/8<(GameState.step==3&&slotLevels[3]>=2||GameState.step==4&&slotLevels[4]==1||GameState.step>=5&&flags[5]==2?4:5))
				GameState.health+=8;
			else if(controller.pendingKey==14&&GameState.health%8>0)
				GameState.health--;
			else if(controller.pendingKey==15
					&&GameState.health%8<(GameState.step==3&&slotLevels[3]>=1||GameState.step==4&&slotLevels[4]==1||GameState.step>=5&&flags[5]==2?6:7))
				GameState.health++;
			if(GameState.fuel!=GameState.health)
				GameState.ready=true;

		} else if(controller.pendingKey>=1&&controller.pendingKey<=10){
			GameState.previousStep=GameState.step;
			// Keys 1..5 pick tools 0..4. Keys 6..10 pick item slots 0..4, and only slots that are
			// not empty.
			if(controller.pendingKey>=1&&controller.pendingKey<=5||controller.pendingKey>=6&&slotItems[controller.pendingKey-1-5]!=0)
				GameState.step=controller.pendingKey-1;
			if(GameState.previousStep!=GameState.step){
				controller.soundPlayer.playTrack(3);
				// Switching to a bigger area pulls the cursor back from the last column or row.
				if(GameState.health%8==7&&(GameState.step==3&&slotLevels[3]>=1||GameState.step==4&&slotLevels[4]==1||GameState.step>=5&&flags[5]==2))
					GameState.health--;
				if(GameState.health/8==5&&(GameState.step==3&&slotLevels[3]>=2||GameState.step==4&&slotLevels[4]==1||GameState.step>=5&&flags[5]==2))
					GameState.health-=8;
				GameState.ready=true;
				GameState.inMenu=true;
			}

		} else if(controller.pendingKey==17){
			controller.soundPlayer.playTrack(3);
			GameState.turn=67;
			GameState.remaining=0;
			GameState.volume=0;
			GameState.muted=true;
			GameState.inMenu=true;
		}

	} else if(GameState.turn!=61&&GameState.turn!=62){
		if(GameState.turn==63){
			if(controller.pendingKey==11){
				controller.soundPlayer.playTrack(3);
				GameState.turn=60;
				controller.drawTiles(g, false, 0, 1, 7, 5);
			}

		} else if(GameState.turn==67){
			// Menu: entries 0..version-2 are the other fields, version-1 leaves and version
			// resumes. That makes version+1 entries, reachable directly by number keys.
			if(controller.pendingKey>=1&&controller.pendingKey<=GameState.version+1){
				GameState.volume=GameState.remaining=controller.pendingKey-1;
				controller.pendingKey=11;
			}
			if(controller.pendingKey==11){
				controller.soundPlayer.playTrack(3);
				if(GameState.remaining<GameState.version-1){
					// pick the field that is shown at this menu position, skipping the current one
					uG=0;
					vG=0;
					while(uG<GameState.version){
						if(uG!=GameState.pending){
							// For example, with version 3, pending 1 and remaining 1, the loop
							// skips field 1 and picks field 2.
							if(vG==GameState.remaining){
								GameState.pending=uG;
								break;
							}
							vG++;
						}
						uG++;
					}
					GameState.turn=60;
					GameState.loaded=true;
					GameState.health=0;
					GameState.fuel=0;
					// Switching fields costs 5 energy, with a floor of 0.
					GameState.energy=GameState.energy>5?GameState.energy-5:0;
					controller.pendingKey=-1;
					return;
				}
				if(GameState.remaining==GameState.version-1){
					GameState.energy=GameState.energy>5?GameState.energy-5:0;
					GameState.progress=GameState.progress>5?GameState.progress-5:0;
					returnToMain();
					return;
				}
				if(GameState.remaining==GameState.version){
					GameState.turn=60;
					controller.drawTiles(g, false, 3, 0, 7, 5);
					drawToolbar(g, true, GameState.step);
					controller.startTimer(1000L);
				}
			} else if(controller.pendingKey!=12&&controller.pendingKey!=13&&controller.pendingKey!=14&&controller.pendingKey!=15){
				if(controller.pendingKey==17){
					GameState.turn=60;
					controller.drawTiles(g, false, 3, 0, 7, 5);
					drawToolbar(g, true, GameState.step);
					controller.startTimer(1000L);
				}
			} else{
				controller.soundPlayer.playTrack(3);
				GameState.volume=GameState.remaining;
				// Keys 12 and 15 step forward, 13 and 14 step back (adding version is -1 modulo
				// version+1).
				if(controller.pendingKey!=13&&controller.pendingKey!=14){
					if(controller.pendingKey==12||controller.pendingKey==15)
						GameState.remaining=(GameState.remaining+1)%(GameState.version+1);
				} else
					GameState.remaining=(GameState.remaining+GameState.version)%(GameState.version+1);
				GameState.muted=true;
			}
		}

	} else if(controller.pendingKey==11){
		controller.soundPlayer.playTrack(3);
		GameState.energy=GameState.energy>5?GameState.energy-5:0;
		GameState.progress=GameState.progress>5?GameState.progress-5:0;
		returnToMain();
		return;
	}

	if(GameState.turn==60){
		// progress drops by one on each tick where tickTimer() is true. At zero the field
		// ends with 61, and running out of energy ends it with 62.
		if(GameState.progress>0&&controller.tickTimer()){
			GameState.progress--;
			GameState.winner=true;
		}
		if(GameState.progress<=0)
			GameState.turn=61;
		if(GameState.energy<=0){
			GameState.energy=0;
			GameState.turn=62;
		}
		if(GameState.turn==61||GameState.turn==62)
			GameState.paused=true;

	} else if(GameState.turn==64||GameState.turn==65||GameState.turn==66){
		// Cell animation. Turn 64 draws the frame at offset 120, turn 65 the one at 135, and turn
		// 66 the cell's remaining obstacle frame (tG*15) if it still has one.
		if(GameState.turn==65||GameState.turn==66)
			controller.midlet.delay(200);
		uG=GameState.health%8*15;
		vG=GameState.health/8*15;
		g.setClip(4+uG, vG, 15, 15);
		g.drawImage(cellImages[1], 4+uG, vG, Graphics.TOP|Graphics.LEFT);
		if(GameState.turn!=64&&GameState.turn!=65){
			if(GameState.turn==66){
				tG=cells[GameState.pending][GameState.health][0]/10;
				if(tG==2||tG==3)
					g.drawImage(cellImages[1], 4+uG-tG*15, vG, Graphics.TOP|Graphics.LEFT);
			}
		} else
			g.drawImage(cellImages[1], 4+uG-(GameState.turn==64?120:135), vG, Graphics.TOP|Graphics.LEFT);
		g.setColor(0x00ffff);
		g.drawRect(4+uG, vG, 14, 14);
		// steps the animation 64 -> 65 -> 66 -> 60
		GameState.turn=60+(GameState.turn-59)%7;
	}

	if(GameState.loaded){
		GameState.ready=true;
		GameState.paused=false;
		GameState.muted=false;
		GameState.inMenu=false;
		GameState.firstRun=false;
		GameState.winner=false;
		if(GameState.turn>=61&&GameState.turn<=63)
			GameState.paused=true;
		else if(GameState.turn==67)
			GameState.muted=true;
	}

	if(GameState.ready){
		GameState.ready=false;
		// Redraws the 5x5 block around the cursor clamped to the grid. For example, health 0
		// redraws columns 0..2 and rows 0..2.
		uG=GameState.health%8;
		vG=GameState.health/8;
		tG=uG<2?0:uG-2;
		sG=vG<2?0:vG-2;
		xG=uG<6?uG+2:7;
		qG=vG<4?vG+2:5;
		controller.drawTiles(g, GameState.loaded, tG, sG, xG, qG);
	}

	if(GameState.paused){
		GameState.paused=false;
		controller.drawScrollBox(g, 9, 20, 110, 60);
		g.setColor(0x000000);
		// Field-end and store-full messages use texts[12..18].
		if(GameState.turn==61){
			title=texts[12];
			subtitle=texts[13];
			footer="";
		} else if(GameState.turn==62){
			title=texts[14];
			subtitle=texts[15];
			footer="";
		} else if(GameState.turn==63){
			title=texts[16];
			subtitle=texts[17];
			footer=texts[18];
		}
		g.drawString(title, GameState.screenWidth/2, 30, Graphics.TOP|Graphics.HCENTER);
		g.drawString(subtitle, GameState.screenWidth/2, 43, Graphics.TOP|Graphics.HCENTER);
		g.drawString(footer, GameState.screenWidth/2, 56, Graphics.TOP|Graphics.HCENTER);
	}

	if(GameState.muted){
		GameState.muted=false;
		controller.drawButton(g, GameState.screenWidth-78, 4, GameState.remaining, menuItems[GameState.remaining][1], GameState.version+1);
		if(GameState.version>1&&GameState.remaining<GameState.version-1){
			g.drawString("(   )", 100, 20, Graphics.TOP|Graphics.LEFT);
			// The number shown skips the current field. For example, pending 0 and remaining 0
			// show field 2.
			controller.dataStore.drawDigits(g, controller.uiImages[0], 110, 22,
				(GameState.pending<=GameState.remaining?GameState.remaining+1:GameState.remaining)+1, Graphics.TOP|Graphics.LEFT);
		}
	}

	if(GameState.inMenu){
		GameState.inMenu=false;
		// Repaints the previously selected toolbar slot to remove its highlight, then the new one,
		// or the whole bar on the menu.
		if(GameState.previousStep!=GameState.step)
			drawToolbar(g, false, GameState.previousStep);
		drawToolbar(g, GameState.turn==67, GameState.step);
	}

	if(GameState.firstRun){
		GameState.firstRun=false;
		drawStatusBar(g, true, false);
	}

	if(GameState.winner){
		GameState.winner=false;
		controller.drawGauge(g, false);
	}

	GameState.loaded=false;
	g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	g.setColor(0x000000);
	// Black 4px side borders frame the grid area.
	g.fillRect(0, 0, 4, 90);
	g.fillRect(GameState.screenWidth-4, 0, 4, 90);
}

/**
 * Turns 90..119. The menu entries are 91 (buy field), 96 (sell field), 100 (rows or sessions), 109
 * (skill) and 113 (leave). Result messages pass through 95, 99, 108 or 112, which pause and
 * then return to their menu entry.
 */
public void paintUpgradeScreen(Graphics g){
	// Upgrade menu confirm. Every purchase is refused when money is below the discounted price.
	if(controller.pendingKey==11){
		controller.soundPlayer.playTrack(7);
		if(GameState.turn==91){
			if(GameState.version<4){
				// The field price rises with the number of fields owned: 50000, 100000, then
				// 300000.
				uG=GameState.version==1?50000:(GameState.version==2?100000:300000);
				// Every price is discounted by fame/200 tenths. For example, 50000 at
				// fame 400 costs 40000, and at the shop's cap of 1000 it costs half.
				tG=uG-uG*(GameState.fame/10/20)/10;
				if(GameState.money>=tG){
					// On season 3 a new field starts in state 1 everywhere.
					if(GameState.season==3)
						for(vG=0; vG<48; vG++)
							cells[GameState.version][vG][0]=1;
					GameState.version++;
					GameState.money-=tG;
					GameState.fame+=20;
					// Each field raises progress by 20 and fame by 20. Selling takes both back.
					GameState.progress+=20;
					controller.drawGauge(g, false);
					drawStatusBar(g, false, true);
					GameState.turn=92;
				} else
					GameState.turn=94;
			} else
				GameState.turn=93;
			GameState.paused=true;

		} else if(GameState.turn==96){
			if(GameState.version>1){
				// Selling prices the field being removed, which is the price its purchase had.
				uG=GameState.version==2?50000:(GameState.version==3?100000:300000);
				vG=uG-uG*(GameState.fame/10/20)/10;
				// Keeps sessionId no larger than version once the field is gone.
				if(GameState.version==GameState.sessionId)
					GameState.sessionId--;
				GameState.version--;
				// Selling refunds 90% of the discounted price of the step being removed, e.g.
				// 50000 at fame 0 returns 45000.
				GameState.money+=vG-vG/10;
				GameState.fame-=20;
				GameState.progress-=20;
				controller.drawGauge(g, false);
				drawStatusBar(g, false, true);
				GameState.turn=97;
			} else
				GameState.turn=98;
			GameState.paused=true;

		} else if(GameState.turn==100){
			// On entry 100, health 0 is the barn option and 1 the session option.
			if(GameState.health==0){
				uG=GameState.barnSize==0?40000:(GameState.barnSize==1?80000:120000);
				// Each barnSize step adds five collection rows and barnSize stops at 3, which keeps the
				// rows inside tiles.
				if(GameState.barnSize<3){
					vG=uG-uG*(GameState.fame/10/20)/10;
					if(GameState.money>=vG){
						GameState.barnSize++;
						GameState.money-=vG;
						GameState.fame+=30;
						drawStatusBar(g, false, true);
						GameState.turn=101;
					} else
						GameState.turn=103;
				} else
					GameState.turn=102;
			} else if(GameState.season!=2&&GameState.season!=3)
				GameState.turn=106;
			else if(GameState.sessionId<GameState.version){
				vG=15000-15000*(GameState.fame/10/20)/10;
				if(GameState.money>=vG){
					GameState.turn=104;
					// In season 3 the field that gains the session is reseeded at once, as a new
					// cycle would do.
					if(GameState.season==3)
						for(uG=0; uG<48; uG++){
							tG=controller.dataStore.randomRange(0, 100)%5;
							if(tG==4) cells[GameState.sessionId][uG][0]=24;
							else if(tG==3) cells[GameState.sessionId][uG][0]=34;
							else cells[GameState.sessionId][uG][0]=0;
						}
					GameState.sessionId++;
					GameState.money-=vG;
					GameState.fame+=10;
					drawStatusBar(g, false, true);
				} else
					GameState.turn=107;
			} else
				GameState.turn=105;
			GameState.paused=true;

		} else if(GameState.turn==109){
			// Skill tiers 0, 1 and 2 cost 4000, 10000 and 30000 and give 100, 300 and 700.
			uG=GameState.health==0?4000:(GameState.health==1?10000:30000);
			vG=uG-uG*(GameState.fame/10/20)/10;
			if(GameState.money>=vG){
				GameState.turn=110;
				GameState.skill+=GameState.health==0?100:(GameState.health==1?300:700);
				GameState.money-=vG;
				drawStatusBar(g, false, true);
			} else
				GameState.turn=111;
			GameState.paused=true;

		} else if(GameState.turn==113){
			// Leaving adds 5 progress, capped at 80, and costs 3 energy.
			GameState.progress=GameState.progress+5<80?GameState.progress+5:80;
			GameState.energy=GameState.energy-3>0?GameState.energy-3:0;
			GameState.dirty=true;
			GameState.turn=70;
			controller.layoutItems(GameState.turn);
			GameState.loaded=true;
			controller.pendingKey=-1;
			return;
		}

	} else if(controller.pendingKey>=1&&controller.pendingKey<=5){
		// Keys 1..5 jump straight to an entry while the top panel has focus.
		if(GameState.panelFocus==0){
			if(controller.pendingKey==1) GameState.turn=91;
			else if(controller.pendingKey==2) GameState.turn=96;
			else if(controller.pendingKey==3) GameState.turn=100;
			else if(controller.pendingKey==4) GameState.turn=109;
			else if(controller.pendingKey==5) GameState.turn=113;
			GameState.remaining=controller.pendingKey-1;
			GameState.health=0;
			GameState.ready=true;
			GameState.paused=true;
		}

	} else if(controller.pendingKey!=12&&controller.pendingKey!=13){
		if(controller.pendingKey!=14&&controller.pendingKey!=15){
			if(controller.pendingKey==17){
				GameState.progress=GameState.progress>5?GameState.progress-5:0;
				GameState.energy=GameState.energy-3>0?GameState.energy-3:0;
				GameState.dirty=true;
				GameState.turn=70;
				controller.layoutItems(GameState.turn);
				GameState.loaded=true;
				controller.pendingKey=-1;
				return;
			}
		} else if(GameState.panelFocus==0){
			if(GameState.turn==90||GameState.turn==91||GameState.turn==96||GameState.turn==100
					||GameState.turn==109||GameState.turn==113){
				controller.soundPlayer.playTrack(3);
				GameState.volume=GameState.remaining;
				// Adding 4 modulo 5 steps back one entry.
				if(controller.pendingKey==14)
					GameState.remaining=(GameState.remaining+4)%5;
				else if(controller.pendingKey==15)
					GameState.remaining=(GameState.remaining+1)%5;
				if(GameState.remaining==0) GameState.turn=91;
				else if(GameState.remaining==1) GameState.turn=96;
				else if(GameState.remaining==2) GameState.turn=100;
				else if(GameState.remaining==3) GameState.turn=109;
				else if(GameState.remaining==4) GameState.turn=113;
				GameState.health=0;
				GameState.ready=true;
				GameState.paused=true;
			}
		} else if(GameState.turn==100){
			controller.soundPlayer.playTrack(3);
			GameState.health=(GameState.health+1)%2;
			GameState.paused=true;
		} else if(GameState.turn==109){
			controller.soundPlayer.playTrack(3);
			if(controller.pendingKey==14)
				GameState.health=(GameState.health+2)%3;
			else if(controller.pendingKey==15)
				GameState.health=(GameState.health+1)%3;
			GameState.paused=true;
		}

	} else{
		if(GameState.panelFocus==0)
			GameState.panelFocus=1;
		else
			GameState.panelFocus=0;
		GameState.ready=true;
		GameState.paused=true;
	}

	if(GameState.turn==91||GameState.turn==96||GameState.turn==100||GameState.turn==109)
		controller.inputLocked=false;

	// Hold states wait one second, then return to the entry they came from.
	if(GameState.turn==95||GameState.turn==99||GameState.turn==108||GameState.turn==112){
		controller.midlet.delay(1000);
		if(GameState.turn==95) GameState.turn=91;
		else if(GameState.turn==99) GameState.turn=96;
		else if(GameState.turn==108) GameState.turn=100;
		else if(GameState.turn==112) GameState.turn=109;
		GameState.paused=true;
	}

	// Full redraw of both panels and the picture slice from dialogImages[3].
	if(GameState.loaded){
		GameState.loaded=false;
		GameState.ready=true;
		GameState.paused=true;
		GameState.muted=true;
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0x00b600);
		g.fillRect(0, 0, GameState.screenWidth, 89);
		g.setColor(0xf1f20c);
		g.fillRect(4, 4, 120, 34);
		controller.dataStore.drawClipped(g, dialogImages[3], 7, 7, 40, 0, 40, 28, 0, 0);
		g.setColor(0xb6ff00);
		g.fillRect(4, 41, 120, 15);
		g.setColor(0xb6ff00);
		g.fillRect(4, 58, 120, 15);
	}

	if(GameState.ready){
		GameState.ready=false;
		controller.drawButton(g, GameState.screenWidth-80, 4, GameState.remaining, menuItems[GameState.remaining][1], 5);
		g.setColor(0x00b600);
		g.fillRect(GameState.screenWidth-4, 0, 4, 39);
	}

	if(GameState.paused){
		GameState.paused=false;
		g.setColor(0x00b600);
		g.fillRect(0, 41, GameState.screenWidth, 48);
		g.setColor(0xb6ff00);
		g.fillRect(4, 41, GameState.screenWidth-8, 45);
		if(GameState.turn==90){
			if(GameState.fame<400){
				title=texts[0];
				subtitle=texts[1];
				footer=texts[2];
			} else{
				title=texts[3];
				subtitle=texts[4];
				footer=texts[5];
			}
		} else if(GameState.turn==91){
			uG=GameState.version==1?50000:(GameState.version==2?100000:300000);
			title=texts[6];
			subtitle=texts[7];
			// Shows the discounted price for the next field.
			footer=texts[8]+(uG-uG*(GameState.fame/10/20)/10)+texts[29];
		} else if(GameState.turn==92){
			title=texts[9];
			subtitle=texts[10];
			footer=texts[11];
		} else if(GameState.turn==93){
			title=texts[12];
			subtitle=texts[13];
			footer=texts[14];
		} else if(GameState.turn==96){
			title=texts[15];
			subtitle=texts[16];
			footer=texts[17];
		} else if(GameState.turn==97){
			title=texts[21];
			subtitle=texts[22];
			footer=texts[23];
		} else if(GameState.turn==98){
			title=texts[24];
			subtitle=texts[25];
			footer=texts[26];
		} else if(GameState.turn!=100&&GameState.turn!=109){
			if(GameState.turn!=101&&GameState.turn!=104){
				if(GameState.turn!=102&&GameState.turn!=105){
					if(GameState.turn==106){
						title=texts[39];
						subtitle=texts[40];
						footer=texts[41];
					} else if(GameState.turn==110){
						title=texts[42];
						subtitle=texts[43];
						if(GameState.health==0)
							subtitle=subtitle+texts[45];
						else if(GameState.health==1)
							subtitle=subtitle+texts[46];
						else if(GameState.health==2)
							subtitle=subtitle+texts[47];
						subtitle=subtitle+texts[44];
						footer="";
					} else if(GameState.turn==119){
						title=texts[48];
						subtitle=texts[49];
						// The footer shows the skill tier gained: 1, 3 or 7.
						footer=(GameState.health==0?1:(GameState.health==1?3:7))+texts[50];
					} else if(GameState.turn==113){
						title=texts[51];
						subtitle=texts[52];
						footer=texts[53];
					} else if(GameState.turn==94||GameState.turn==103||GameState.turn==107||GameState.turn==111){
						title=texts[54];
						subtitle=texts[55];
						footer=texts[56];
					}
				} else{
					title=texts[33];
					subtitle=texts[34];
					footer=texts[35];
				}
			} else{
				title=texts[30];
				subtitle=texts[31];
				footer=texts[32];
			}
		} else{
			if(GameState.turn==100){
				if(GameState.health==0)
					uG=GameState.barnSize==0?40000:(GameState.barnSize==1?80000:120000);
				else
					uG=15000;
			} else
				uG=GameState.health==0?4000:(GameState.health==1?10000:30000);
			title=texts[27];
			subtitle=(uG-uG*(GameState.fame/10/20)/10)+texts[29];
			footer=texts[28];
		}
		g.setColor(0x000000);
		g.drawString(title, 7, 43, Graphics.TOP|Graphics.LEFT);
		g.drawString(subtitle, 7, 56, Graphics.TOP|Graphics.LEFT);
		g.drawString(footer, 7, 69, Graphics.TOP|Graphics.LEFT);
		if(GameState.turn==100||GameState.turn==109)
			controller.drawHeaderBar(g, true, 10, GameState.turn==100?2:3, 1, GameState.turn==100?0:1);
		// After a message is drawn the screen moves to a hold state with input locked: 90 and
		// 92..94 go to 95, 97/98 to 99, 101..107 to 108, and 111 and 119 to 112. Turn 110 first
		// goes to 119, which draws a second message on the next call.
		if(GameState.turn!=90&&(GameState.turn<92||GameState.turn>94)){
			if(GameState.turn>=97&&GameState.turn<=98){
				GameState.turn=99;
				controller.inputLocked=true;
			} else if(GameState.turn>=101&&GameState.turn<=107){
				GameState.turn=108;
				controller.inputLocked=true;
			} else if(GameState.turn==110){
				GameState.turn=119;
				controller.inputLocked=true;
				GameState.paused=true;
			} else if(GameState.turn==119||GameState.turn==111){
				if(GameState.turn==119)
					controller.midlet.delay(1000);
				GameState.turn=112;
				controller.inputLocked=true;
			}
		} else{
			GameState.turn=95;
			controller.inputLocked=true;
		}
	}

	// The focused panel gets a red bar at y 38..40. Green borders are drawn around the top panel
	// and then around the bottom panel.
	if(GameState.panelFocus==1)
		g.setColor(0x00b600);
	else{
		g.setColor(0xff0000);
		g.drawLine(0, 38, GameState.screenWidth, 38);
		g.drawLine(0, 39, GameState.screenWidth, 39);
		g.drawLine(0, 40, GameState.screenWidth, 40);
	}
	g.fillRect(0, 4, 4, 39);
	g.fillRect(GameState.screenWidth-4, 4, 4, 39);
	g.drawLine(0, 0, GameState.screenWidth, 0);
	g.drawLine(0, 1, GameState.screenWidth, 1);
	g.drawLine(0, 2, GameState.screenWidth, 2);
	g.drawLine(0, 3, GameState.screenWidth, 3);
	if(GameState.panelFocus==0)
		g.setColor(0x00b600);
	else{
		g.setColor(0xff0000);
		g.drawLine(0, 38, GameState.screenWidth, 38);
		g.drawLine(0, 39, GameState.screenWidth, 39);
		g.drawLine(0, 40, GameState.screenWidth, 40);
	}
	g.fillRect(0, 41, 4, 48);
	g.fillRect(GameState.screenWidth-4, 41, 4, 48);
	g.drawLine(0, 88, GameState.screenWidth, 88);
	g.drawLine(0, 89, GameState.screenWidth, 89);
}

/**
 * Shop: turn 81 buys from shopItems, 82 sells item slots, and 83 leaves. Turns 84, 85, 86 and 89
 * show results and then hold through 87 (back to 81) or 88 (back to 82).
 */
public void paintShopScreen(Graphics g){
	if(controller.pendingKey==11){
		controller.soundPlayer.playTrack(7);
		if(GameState.turn==81){
			// Tools are priced by tool and level: 1-1 at 10000, 1-2 at 30000, 2-1 at 30000, 3-1 at
			// 10000, 3-2 at 50000 and 4-1 at 50000.
			if(shopItems[GameState.health]<90){
				uG=shopItems[GameState.health]/10;
				vG=shopItems[GameState.health]%10;
				if(uG==1&&vG==1) tG=10000;
				else if(uG==1&&vG==2) tG=30000;
				else if(uG==2&&vG==1) tG=30000;
				else if(uG==3&&vG==1) tG=10000;
				else if(uG==3&&vG==2) tG=50000;
				else if(uG==4&&vG==1) tG=50000;
				// fame is capped at 1000 here, so the discount never passes half.
				sG=tG-tG*(GameState.fame/10/20)/10;
				if(GameState.money>=sG){
					GameState.money-=sG;
					GameState.fame+=10;
					if(GameState.fame>1000)
						GameState.fame=1000;
					// Raises the tool's level and selects it. Then the list is rebuilt from
					// scratch and its cursor reset.
					slotLevels[shopItems[GameState.health]/10]++;
					GameState.previousStep=GameState.step;
					GameState.step=shopItems[GameState.health]/10;
					GameState.unlocked=0;
					GameState.queued=0;
					GameState.health=0;
					GameState.fuel=0;
					// rebuild the list of items on sale
					for(uG=0; uG<5; uG++)
						if(slotLevels[uG]<GameState.stepPattern[uG]&&(uG!=4||uG==4&&flags[0]==2))
							shopItems[GameState.unlocked++]=(byte)(uG*10+slotLevels[uG]+1);
					for(uG=0; uG<9; uG++)
						if((GameState.codes[uG]/100000000&(1<<GameState.season))!=0)
							shopItems[GameState.unlocked++]=(byte)(90+uG);
					GameState.turn=84;
					GameState.paused=true;
					GameState.inMenu=true;
					GameState.winner=true;
					GameState.refreshStatus=true;
				} else{
					GameState.turn=85;
					GameState.paused=true;
					GameState.inMenu=true;
				}
			} else{
				// Item price is ((codes%10000)/1000)*100, so that digit being 3 gives 300.
				tG=GameState.codes[shopItems[GameState.health]%10]%10000/1000*100;
				sG=tG-tG*(GameState.fame/10/20)/10;
				if(GameState.money>=sG){
					vG=-1;
					// Uses the first empty slot. When all five are full nothing is bought and no
					// message appears.
					for(uG=0; uG<5; uG++)
						if(slotItems[uG]==0){
							vG=uG;
							break;
						}
					if(vG>=0){
						GameState.previousStep=GameState.step;
						GameState.money-=sG;
						GameState.fame++;
						if(GameState.fame>1000)
							GameState.fame=1000;
						slotItems[vG]=(byte)(40+shopItems[GameState.health]%10);
						GameState.step=vG+5;
						GameState.turn=84;
						GameState.paused=true;
						GameState.inMenu=true;
						GameState.winner=true;
						GameState.refreshStatus=true;
					}
				} else{
					GameState.turn=85;
					GameState.paused=true;
					GameState.inMenu=true;
				}
			}
		} else if(GameState.turn==82&&GameState.step>=5){
			GameState.paused=true;
			GameState.inMenu=true;
			// Only a full slot (40 or more, 4 charges) can be sold, for 90% of the discounted
			// price. For example, 300 at fame 0 returns 270.
			if(slotItems[GameState.step-5]>=40){
				uG=GameState.codes[slotItems[GameState.step-5]%10]%10000/1000*100;
				vG=uG-uG*(GameState.fame/10/20)/10;
				GameState.money+=vG-vG/10;
				GameState.turn=86;
				GameState.winner=true;
				GameState.refreshStatus=true;
			} else
				GameState.turn=89;
		} else if(GameState.turn==83){
			GameState.progress=GameState.progress>5?GameState.progress-5:0;
			GameState.energy=GameState.energy-3>0?GameState.energy-3:0;
			GameState.dirty=true;
			GameState.turn=70;
			controller.layoutItems(GameState.turn);
			GameState.loaded=true;
			controller.pendingKey=-1;
			return;
		}

	} else if(controller.pendingKey!=12&&controller.pendingKey!=13){
		if(controller.pendingKey!=14&&controller.pendingKey!=15){
			if(controller.pendingKey>=1&&controller.pendingKey<=3){
				if(GameState.panelFocus==0){
					if(controller.pendingKey==1) GameState.turn=81;
					else if(controller.pendingKey==2) GameState.turn=82;
					else if(controller.pendingKey==3) GameState.turn=83;
					GameState.remaining=controller.pendingKey-1;
					GameState.ready=true;
					GameState.paused=true;
					GameState.inMenu=true;
					GameState.winner=true;
					GameState.refreshStatus=true;
					if(GameState.turn==81)
						GameState.firstRun=true;
				}
			} else if(controller.pendingKey>=6&&controller.pendingKey<=10){
				if(GameState.turn==82&&GameState.panelFocus==1){
					controller.soundPlayer.playTrack(3);
					if(slotItems[controller.pendingKey-6]!=0){
						GameState.previousStep=GameState.step;
						GameState.step=controller.pendingKey-1;
						GameState.winner=true;
					}
				}
			} else if(controller.pendingKey==17){
				GameState.progress=GameState.progress>5?GameState.progress-5:0;
				GameState.energy=GameState.energy-3>0?GameState.energy-3:0;
				GameState.dirty=true;
				GameState.turn=70;
				controller.layoutItems(GameState.turn);
				GameState.loaded=true;
				controller.pendingKey=-1;
				return;
			}
		} else if(GameState.panelFocus==0){
			controller.soundPlayer.playTrack(3);
			GameState.volume=GameState.remaining;
			if(controller.pendingKey==14)
				GameState.remaining=(GameState.remaining+2)%3;
			else if(controller.pendingKey==15)
				GameState.remaining=(GameState.remaining+1)%3;
			GameState.turn=80+GameState.remaining+1;
			GameState.ready=true;
			GameState.paused=true;
			GameState.inMenu=true;
			if(GameState.turn==81)
				GameState.firstRun=true;
		} else if(GameState.turn==81){
			controller.soundPlayer.playTrack(3);
			GameState.bonus=GameState.queued;
			GameState.fuel=GameState.health;
			// The buy list shows 6 rows starting at queued. Moving past either edge scrolls the
			// window together with the cursor.
			if(controller.pendingKey==14&&GameState.health>0){
				if(GameState.health==GameState.queued){
					GameState.queued--;
					GameState.health--;
				} else
					GameState.health--;
			} else if(controller.pendingKey==15&&GameState.health<GameState.unlocked-1){
				if(GameState.health==GameState.queued+5){
					GameState.queued++;
					GameState.health++;
				} else
					GameState.health++;
			}
			// Redraws the list only if the cursor moved. firstRun requests a full list redraw when
			// the window scrolled.
			if(GameState.fuel!=GameState.health){
				GameState.muted=true;
				GameState.inMenu=true;
				if(GameState.bonus!=GameState.queued)
					GameState.firstRun=true;
			}
		}

	} else{
		if(GameState.panelFocus==0)
			GameState.panelFocus=1;
		else
			GameState.panelFocus=0;
		GameState.ready=true;
		GameState.paused=true;
		GameState.inMenu=true;
		if(GameState.turn==81)
			GameState.firstRun=true;
	}

	if(GameState.turn==81||GameState.turn==82)
		controller.inputLocked=false;

	// Hold states wait one second, then return to the buy list or to the sell screen.
	if(GameState.turn==87||GameState.turn==88){
		controller.midlet.delay(1000);
		GameState.inMenu=true;
		if(GameState.turn==87){
			GameState.turn=81;
			GameState.paused=true;
			GameState.firstRun=true;
		} else{
			GameState.turn=82;
			GameState.muted=true;
		}
	}

	// Full redraw of both panels and the left picture slice from dialogImages[3].
	if(GameState.loaded){
		GameState.loaded=false;
		GameState.ready=true;
		GameState.paused=true;
		GameState.muted=false;
		GameState.inMenu=true;
		GameState.firstRun=true;
		GameState.winner=false;
		GameState.refreshStatus=false;
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0x00b600);
		g.fillRect(0, 0, GameState.screenWidth, 88);
		g.setColor(0xf1f20c);
		g.fillRect(4, 4, 120, 34);
		controller.dataStore.drawClipped(g, dialogImages[3], 7, 7, 0, 0, 40, 28, 0, 0);
		g.setColor(0xb6ff00);
		g.fillRect(4, 41, 120, 15);
		g.setColor(0xb6ff00);
		g.fillRect(4, 58, 120, 15);
	}

	if(GameState.ready){
		GameState.ready=false;
		controller.drawButton(g, GameState.screenWidth-60, 4, GameState.remaining, menuItems[GameState.remaining][1], 3);
		g.setColor(0x00b600);
		g.fillRect(GameState.screenWidth-4, 0, 4, 39);
	}

	if(GameState.paused){
		GameState.paused=false;
		g.setColor(0x00b600);
		g.fillRect(0, 41, GameState.screenWidth, 48);
		g.setColor(0xb6ff00);
		// The buy list uses two 15px rows. Other turns use one 44px text area.
		if(GameState.turn==81)
			g.fillRect(4, 58, GameState.screenWidth-8, 15);
		g.fillRect(4, 41, GameState.screenWidth-8, GameState.turn==81?15:44);
	}

	if(GameState.muted){
		GameState.muted=false;
		g.setColor(0xb6ff00);
		g.fillRect(4, 58, GameState.screenWidth-8, 15);
		g.fillRect(4, 41, GameState.screenWidth-8, GameState.turn==81?15:44);
		if(GameState.firstRun){
			g.setColor(0x00b600);
			g.fillRect(4, 73, GameState.screenWidth-8, 17);
		}
	}

	if(GameState.inMenu){
		GameState.inMenu=false;
		if(GameState.turn==80){
			if(GameState.fame<400){
				title=texts[16];
				subtitle=texts[17];
				footer=texts[18];
			} else{
				title=texts[19];
				subtitle=texts[20];
				footer=texts[21];
			}
		} else if(GameState.turn==81){
			if(shopItems[GameState.health]<90){
				uG=shopItems[GameState.health]/10;
				vG=shopItems[GameState.health]%10;
				if(uG==1&&vG==1){
					title=texts[0];
					tG=10000;
				} else if(uG==1&&vG==2){
					title=texts[1];
					tG=30000;
				} else if(uG==2&&vG==1){
					title=texts[2];
					tG=30000;
				} else if(uG==3&&vG==1){
					title=texts[3];
					tG=10000;
				} else if(uG==3&&vG==2){
					title=texts[4];
					tG=50000;
				} else if(uG==4&&vG==1){
					title=texts[5];
					tG=50000;
				}
				// Price table as on purchase, discounted by fame in the same way.
				int price=tG-tG*(GameState.fame/10/20)/10;
				subtitle=" "+(tG-tG*(GameState.fame/10/20)/10)+texts[15];
			} else{
				uG=shopItems[GameState.health]%10;
				if(uG==0) title=texts[6];
				else if(uG==1) title=texts[7];
				else if(uG==2) title=texts[8];
				else if(uG==3) title=texts[9];
				else if(uG==4) title=texts[10];
				else if(uG==5) title=texts[11];
				else if(uG==6) title=texts[12];
				else if(uG==7) title=texts[13];
				else if(uG==8) title=texts[14];
				vG=GameState.codes[shopItems[GameState.health]%10]%10000/1000*100;
				int price=vG-vG*(GameState.fame/10/20)/10;
				subtitle=" "+(vG-vG*(GameState.fame/10/20)/10)+texts[15];
			}
		} else if(GameState.turn==82){
			title=texts[22];
			subtitle=texts[23];
			footer=texts[24];
			// With focus on the slots but no item selected, the hint depends on whether any slot
			// holds an item.
			if(GameState.panelFocus==1&&GameState.step<5){
				itemCount=0;
				for(scanIndex=0; scanIndex<slotItems.length; scanIndex++)
					if(slotItems[scanIndex]!=0)
						itemCount++;
				if(itemCount==0){
					title=texts[40];
					subtitle=texts[41];
					footer=texts[42];
				} else{
					title=texts[43];
					subtitle=texts[44];
					footer=texts[45];
				}
			}
		} else if(GameState.turn==83){
			title=texts[25];
			subtitle=texts[26];
			footer=texts[27];
		} else if(GameState.turn==84){
			title=texts[28];
			subtitle=texts[29];
			footer=texts[30];
		} else if(GameState.turn==85){
			title=texts[31];
			subtitle=texts[32];
			footer=texts[33];
		} else if(GameState.turn==86){
			uG=GameState.codes[slotItems[GameState.step-5]%10]%10000/1000*100;
			vG=uG-uG*(GameState.fame/10/20)/10;
			title=texts[37];
			subtitle=(vG-vG/10)+texts[15];
			footer="";
			// The refund is computed before the slot is emptied, and the step returns to tool 0.
			slotItems[GameState.step-5]=0;
			GameState.previousStep=GameState.step;
			GameState.step=0;
		} else if(GameState.turn==89){
			title=texts[34];
			subtitle=texts[35];
			footer=texts[36];
		}
		// On the buy list the price is right-aligned on the second row. Elsewhere three lines are
		// left-aligned at 14px spacing.
		if(GameState.turn==81){
			uG=7;
			vG=43;
			tG=Graphics.TOP|Graphics.LEFT;
			sG=GameState.screenWidth-7;
			xG=60;
			qG=Graphics.TOP|Graphics.RIGHT;
		} else{
			uG=7;
			vG=43;
			tG=Graphics.TOP|Graphics.LEFT;
			sG=7;
			xG=60;
			qG=Graphics.TOP|Graphics.LEFT;
		}
		g.setColor(0x000000);
		g.drawString(title, uG, vG, tG);
		if(GameState.turn==81){
			g.setColor(0x000000);
			g.drawString(subtitle, sG, xG, qG);
		} else{
			g.setColor(0x000000);
			g.drawString(subtitle, sG, vG+14, qG);
			g.drawString(footer, sG, vG+28, qG);
		}
		if(GameState.turn==81){
			// Redraws the highlighted row, and the previous one too unless the whole list was just
			// redrawn.
			controller.drawSlotBar(g, GameState.firstRun, GameState.health);
			if(!GameState.firstRun)
				controller.drawSlotBar(g, false, GameState.fuel);
			GameState.firstRun=false;
		}
		// Turns 80, 84 and 85 hold through 87 and return to the buy list. Turns 86 and 89 hold
		// through 88 and return to the sell screen.
		if(GameState.turn!=80&&GameState.turn!=84&&GameState.turn!=85){
			if(GameState.turn==86||GameState.turn==89){
				GameState.turn=88;
				controller.inputLocked=true;
			}
		} else{
			GameState.turn=87;
			controller.inputLocked=true;
		}
	}

	if(GameState.winner){
		GameState.winner=false;
		// Repaints the previous and the current toolbar slot after a purchase, sale or selection.
		drawToolbar(g, false, GameState.previousStep);
		drawToolbar(g, false, GameState.step);
	}

	if(GameState.refreshStatus){
		GameState.refreshStatus=false;
		drawStatusBar(g, false, true);
	}

	// The same focus border drawing as the upgrade screen: a red bar under the focused panel and
	// green frames around both panels.
	if(GameState.panelFocus==1)
		g.setColor(0x00b600);
	else{
		g.setColor(0xff0000);
		g.drawLine(0, 38, GameState.screenWidth, 38);
		g.drawLine(0, 39, GameState.screenWidth, 39);
		g.drawLine(0, 40, GameState.screenWidth, 40);
	}
	g.fillRect(0, 4, 4, 39);
	g.fillRect(GameState.screenWidth-4, 4, 4, 39);
	g.drawLine(0, 0, GameState.screenWidth, 0);
	g.drawLine(0, 1, GameState.screenWidth, 1);
	g.drawLine(0, 2, GameState.screenWidth, 2);
	g.drawLine(0, 3, GameState.screenWidth, 3);
	if(GameState.panelFocus==0)
		g.setColor(0x00b600);
	else{
		g.setColor(0xff0000);
		g.drawLine(0, 38, GameState.screenWidth, 38);
		g.drawLine(0, 39, GameState.screenWidth, 39);
		g.drawLine(0, 40, GameState.screenWidth, 40);
	}
	g.fillRect(0, 41, 4, 48);
	g.fillRect(GameState.screenWidth-4, 41, 4, 48);
	g.drawLine(0, 88, GameState.screenWidth, 88);
	g.drawLine(0, 89, GameState.screenWidth, 89);
}
}
