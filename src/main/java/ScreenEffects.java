/*
 * Static helpers behind transitions, quick time events, the timing bar, a scripted window sweep,
 * the save record, audio and byte packing, all working on shared static fields in Game rather than
 * on their own state. Screen transitions are chosen by Game.transitionType in paintTransition and
 * driven by Game.transitionTimer counting down from Game.transitionDuration, with one tick used
 * per painted frame. Quick time events start in startQuickTime, are advanced by
 * updateQuickTimeInput and drawn by drawQuickTimeOverlay, sharing the Game.quickTime* fields. The
 * timing bar is begun or reset, drained and filled through updateQuickTimeTimer and
 * rollQuickTimeHit, and drawn by drawHealthBar. The window sweep cycles through phases in
 * updateQuickTimeState and drawQuickTime, and the 75-byte save record is moved between Game fields
 * and storage by loadSaveData and saveGameData.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenEffects {
	/**
	 * Type 4 uses the remaining time, so the bars start closed and open up; types 3 and 14 use the
	 * elapsed time, so they close in. Bars reach 180 pixels each, half of the 360-pixel height, so
	 * they meet in the middle at full time. Example: duration 20, timer 5 and type 3 give time 15
	 * and y = 15 * 180 / 20 = 135.
	 */
	public static void paintShutter( Graphics g ) {
		int time = ( Game.transitionType == 4 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int y = ( time * 180 ) / Game.transitionDuration;
		g.setColor( 0x00000000 );
		g.fillRect( 0, 0, 480, y  );
		g.fillRect( 0, 360 - y, 480, y  );
		
		
		// The tick happens after painting, so the first frame uses the full timer. Type 3 hands
		// over to type 1, which keeps painting black until something else changes the type, while
		// types 4 and 14 end the transition.
		Game.transitionTimer--;
		if( Game.transitionTimer == 0 ) {
			if( Game.transitionType == 3 )
				Game.transitionType = 1;							// continue with the black screen
			else {
				Game.transitionType = -1;
			}
		}
	}

	/**
	 * Reads four bytes starting at k, most significant first; k + 3 must be inside the buffer.
	 * Masking each byte with 0xFF stops a negative byte from sign-extending over the higher bits.
	 * Example: 00 00 01 2C gives 300.
	 */
	public static int readIntBE( byte[] buffer, int k ) {
		return	( ( buffer[ k ]     & 0xFF ) << 24 ) |
				( ( buffer[ k + 1 ] & 0xFF ) << 16 ) |
				( ( buffer[ k + 2 ] & 0xFF ) << 8 ) |
				( buffer[ k + 3 ] & 0xFF );
	}

	/**
	 * Moves each colour channel linearly from colFrom to colTo in proportion curTime / maxTime and
	 * returns the colour fully opaque. A maxTime of zero ends in an integer division by zero.
	 */
	public static int blendColor( int colFrom, int colTo, int curTime, int maxTime ) {
		// Clamping keeps the result between the two colours even when the caller's timer
		// overshoots in either direction.
		if( curTime < 0 ) curTime = 0;
		if( curTime > maxTime ) curTime = maxTime;
		
		int r2 = ( colFrom >> 16 ) & 0xFF;
		int g2 = ( colFrom >> 8 ) & 0xFF;
		int b2 = colFrom & 0xFF;
		int r3 = ( colTo >> 16 ) & 0xFF;
		int g3 = ( colTo >> 8 ) & 0xFF;
		int b3 = colTo & 0xFF;
		// Integer division truncates, so halfway from red 0 to red 255 (curTime 1, maxTime 2)
		// gives 127.
		int r1 = (int) ( r2 + ( r3 - r2 ) * curTime / maxTime );
		int b1 = (int) ( b2 + ( b3 - b2 ) * curTime / maxTime );
		int g1 = (int) ( g2 + ( g3 - g2 ) * curTime / maxTime );
		return 0xFF000000 + ( r1 << 16 ) + ( g1 << 8 ) + b1;
	}
	/**
	 * tx and ty are tile indices, not pixels. A tile counts as free when World reports flag 8 as
	 * clear on it.
	 */
	public static boolean isFreeTile( int tx, int ty ) {
		boolean blocked = World.hasTileFlag( tx, ty, 8 );
		return !blocked;
	}
	
	/**
	 * The inverse of readIntBE: the most significant byte goes to k and the least to k + 3, and
	 * the byte casts keep only the low eight bits of each shift.
	 */
	public static void writeIntBE( int value, byte[] buffer, int k ) {
		buffer[ k ]     = (byte) ( value >>> 24 );
		buffer[ k + 1 ] = (byte) ( value >>> 16 );
		buffer[ k + 2 ] = (byte) ( value >>> 8 );
		buffer[ k + 3 ] = (byte) ( value & 0xFF );
	}
	
	/**
	 * Runs once per frame while the timing bar is active. It drains the bar on a timer, ends it
	 * when it falls too low, acts once when it fills, and otherwise rolls the quick time hits for
	 * the type 43 enemies.
	 */
	static void updateQuickTimeTimer() {
		if( !Game.timingBarActive ) // not active
			return;
		// Only game mode 0 drains automatically. timingBarStep is added each time more than 1500
		// ms of frameDelta has built up, and the accumulator restarts at 0, so any time past 1500
		// ms is discarded.
		if( Game.gameMode == 0 ) {
			Game.timingBarDrainTimer += Game.frameDelta;
			if( Game.timingBarDrainTimer > 1500 ) {
				Game.timingBarDrainTimer = 0;
				addToTimingBar( Game.timingBarStep, false );
			}
		}
		// Falling below the layout minimum fires event 217 and switches the bar off entirely, so
		// no further drain or link handling happens until beginTimingBar is called again.
		if( Game.timingBarValue < 0 + Layout.timingBarMin ) {
			Game.triggerEvent( 217, 0 );
			Game.timingBarActive = false;
			Game.timingBarPending = false;
		}
		
		// The bar's maximum is the width of frame 20 of sprite 9, the same frame drawHealthBar
		// clips to show the fill.
		if( Game.timingBarValue > Game.sprites[ 9 ].getWidth( 20 ) ) {
			Game.timingBarValue = Game.sprites[ 9 ].getWidth( 20 );
			// timingBarPending is set only by beginTimingBar and cleared here, so the linking
			// below runs once per filled bar, however long the bar then stays full.
			if( Game.timingBarPending ) {
				Actor b = Actor.actorLists[1];
				while( b != null ) {
					// A type 41 actor whose params[0] matches Game.linkId and that is not yet
					// linked is restarted in state 0 with params[13] cleared and marked linked, so
					// a second pass will not catch it again.
					if( b.type == 41 && b.params[0] == Game.linkId && !b.linked ) {
						b.animatePending = true;
						b.params[ 13 ] = 0;
						b.state = 0;
						b.linked = true;
						
					} else if( b.type == 45 ) {	// remove balls attached to the same link
						if( b.params[ 43 ] == Game.linkId ) {
							// Setting type -1 after destroy means this actor no longer matches the
							// type 45 test in later passes over the list.
							b.destroy();
							b.type = -1; // remove
						}
					}
					b = b.next;
				}
				Game.timingBarPending = false;
			}
			// Returning here skips the hit rolls and also the counter reset at the end of the
			// method.
			return;	// bar full
		}
		
		// The hit and blink passes behave the same way, but an actor on side 1 that wins its roll
		// plays animation 5 in the hit pass and 6 in the blink pass, and side 2 is the reverse.
		// Each timer is zeroed when it passes its threshold (10 or 20).
		if( Game.angelHitTimer > 10 ) {
			Game.angelHitTimer = 0; 
			Actor b = Actor.firstEnemy;
			while( b != null ) {
				// params[4] picks the side: 1 rolls on the left counters and 2 on the right. Any
				// other value skips the actor without rolling.
				if( b.type == 43 && ( b.params[ 4 ] == 1 || b.params[ 4 ] == 2 ) ) {
					if( b.params[ 4 ] == 1 ) {
						if( rollQuickTimeHit( true ) )
							b.playAnimation( 5 );
					}
					if( b.params[ 4 ] == 2 ) {
						if( rollQuickTimeHit( false ) )
							b.playAnimation( 6 );
					}
				}
				b = b.next;
			}
		}
		if( Game.angelBlinkTimer > 20 ) {
			Game.angelBlinkTimer = 0; 
			Actor b = Actor.firstEnemy;
			while( b != null ) {
				if( b.type == 43 && ( b.params[ 4 ] == 1 || b.params[ 4 ] == 2 ) ) {
					if( b.params[ 4 ] == 1 ) {
						if( rollQuickTimeHit( true ) )
							b.playAnimation( 6 );
					}
					if( b.params[ 4 ] == 2 ) {
						if( rollQuickTimeHit( false ) )
							b.playAnimation( 5 );
					}
				}
				b = b.next;
			}
		}
		// All four counters go back to zero at the end of every call that gets this far, so the
		// balancing in rollQuickTimeHit only spreads across the rolls made within one update.
		Game.leftRollCount = Game.leftHitCount = Game.rightRollCount = Game.rightHitCount = 0;
	}
	/**
	 * Takes buffer[k + 1] as the high byte and buffer[k] as the low byte, then casts to short, so
	 * values at 0x8000 and above come back negative. Example: bytes 34 12 give 0x1234.
	 */
	public static short readShortBE( byte[] buffer, int k ) {
		return	(short)(
				( ( buffer[ k + 1 ] & 0xFF ) << 8 ) |
				( buffer[ k ] & 0xFF ) );
	}
    
	/**
	 * Fills an eleven-slot parameter array for ActorFactory, placing the actor at the camera
	 * origin of Layout.startLayer. Slots 4 and 10 are left at zero. The actor is created, then
	 * initialized, then given facing 0, and only then registered.
	 */
	static void spawnStartActor() {
		int fw[] = new int[11];
		fw[0]=21;
		fw[2]=0+Engine.getCameraX(Layout.startLayer);
		fw[3]=0+Engine.getCameraY(Layout.startLayer);
		fw[1]=-10000;
		fw[5]=29;
		fw[8]=10;
		fw[7]=1;
		fw[6]=0;
		fw[9]=20000;
		Actor b = ActorFactory.create(fw);
		ActorFactory.initialize(b);
		b.facing = 0;
		ActorFactory.register(b);
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Roll for a possible hit on a quick time timing bar attack
	 * @param angelLeft true for the left side, false for the right side
	 */
	
	static boolean rollQuickTimeHit( boolean angelLeft ) {
		// Each side keeps a roll count and a hit count. Rolls number 0 and 2, and any roll past 3,
		// hit on a random draw below 50 from Platform.random(0, 99). Rolls 1 and 3 are weighted by
		// the hits so far. A negative count matches no branch and returns false without counting
		// the roll.
		if( angelLeft ) {
			if( Game.leftRollCount == 0 || Game.leftRollCount == 2 || Game.leftRollCount > 3 ) {
				Game.leftRollCount++;
				if( Platform.random( 0, 99 ) < 50 ) {
					Game.leftHitCount++;
					// hit
					return true; 
				}
				return false;
			} else if( Game.leftRollCount == 1 || Game.leftRollCount == 3 ) {
				Game.leftRollCount++;
				// The count has already been bumped here, so it is 2 or 4, and >> 2 gives 0 or 1.
				// Example: at roll 1 with no hits yet, 0 == 0 and the draw decides; with one hit
				// already, the hit is guaranteed. At roll 3, only exactly one earlier hit leads to
				// a draw, and 0, 2 or 3 hits give a certain hit.
				if( Game.leftHitCount == Game.leftRollCount >> 2 ) { // 50% for balance
					if( Platform.random( 0, 99 ) < 50 ) {
						Game.leftHitCount++;
						// hit
						return true; 
					}
					return false;
				}
				Game.leftHitCount++;
				// hit
				return true;
			}
		} else {	// right side
			if( Game.rightRollCount == 0 || Game.rightRollCount == 2 || Game.rightRollCount > 3 ) {
				Game.rightRollCount++;
				if( Platform.random( 0, 99 ) < 50 ) {
					Game.rightHitCount++;
					// hit
					return true; 
				}
				return false;
			} else if( Game.rightRollCount == 1 || Game.rightRollCount == 3 ) {
				Game.rightRollCount++;
				// Same weighting as the left side, worked on the right-side counters.
				if( Game.rightHitCount == Game.rightRollCount >> 2 ) { // 50% for balance
					if( Platform.random( 0, 99 ) < 50 ) {
						Game.rightHitCount++;
						// hit
						return true; 
					}
					return false;
				}
				Game.rightHitCount++;
				// hit
				return true;
			} 
		}
		// Reached only when the side's roll count is negative.
		return false;
	}

	
	/**
	 * Passes false and the message to Platform.assertTrue only when the condition fails, so
	 * nothing is built or called on the passing path.
	 */
	public static void assertCondition( boolean b, String msg ) {
		if( !b ) {
			Platform.assertTrue( false, msg );
		}
	}
	/**
	 * Every later switch in updateQuickTimeInput and drawQuickTimeOverlay reads quickTimeType. The
	 * time argument is stored as quickTimeButton, and those methods pick success animation 10 +
	 * button from it and use it in the key match for type 11.
	 */
	static void startQuickTime( int minigameId, int time ) {
		Game.quickTimeSucceeded = false;
		Game.quickTimeClosing = false;
		Game.quickTimeButton = time;
		Game.quickTimeRunning = true;
		Game.quickTimeType = minigameId; 	// enable QuickTime
		// Types not listed keep whatever quickTimeBar and quickTimeTimer held before. Types 9 and
		// 10 read and change quickTimeBar elsewhere but do not get a starting value here.
		switch( Game.quickTimeType ) {
			// Bar types start at 50, the middle of 0..100. Types 6, 0 and 8 get a 1500 ms limit,
			// and the time argument also serves as the button.
			case 3 : Game.quickTimeBar = 50; break;
			case 5 : Game.quickTimeBar = 50; break;
			case 0 :
			case 8 : Game.quickTimeTimer = 1500; break;
			case 6 :
				Game.quickTimeSprite.setAnimation( 15 + time, -1 );
				Game.quickTimeTimer = 1500; break;
		}
		// Only type 3 counts this timer down in updateQuickTimeInput, and it replays music track 6
		// each time the timer expires.
		Game.quickTimeSoundTimer = 3000;
	}
	
	//---------------------------------------------------------------------------
	static void beginTimingBar() {
		// The bar starts at 90 minus the layout inset and with every timer cleared.
		// timingBarPending is set so that the first time the bar fills, updateQuickTimeTimer links
		// the matching actors. startFlash resets the overlay counter that drawHealthBar fades out.
		Game.timingBarActive = true;
		Game.timingBarVisible = true;
		Game.timingBarValue = ( 90 - Layout.timingBarInset );
		Game.timingBarDrainTimer = 0;
		Game.angelHitTimer = 0;
		Game.angelBlinkTimer = 0;
		Game.timingBarPending = true;
		startFlash();
		Game.playFlash( 6 );
	}
	/**
	 * Little-endian counterpart of readIntBE: buffer[k] is the lowest byte and buffer[k + 3] the
	 * highest.
	 */
	public static int readIntLE( byte[] buffer, int k ) {
		return 	( ( buffer[ k + 3 ] & 0xFF ) << 24 ) |
				( ( buffer[ k + 2 ] & 0xFF ) << 16 ) |
				( ( buffer[ k + 1 ] & 0xFF ) << 8 ) |
				( buffer[ k ] & 0xFF );
	}
	
	/**
	 * Type 24 starts with the full black frame and type 23 ends with one. In between, 60-pixel
	 * squares are laid in a checkered order, scaling a 320x240 grid of 40-pixel cells to 480x360
	 * (factor 1.5).
	 */
	public static void paintTileWipe( Graphics g ) {
		int time = ( Game.transitionType == 24 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int x = ( time * 480 ) / Game.transitionDuration;
		int y = ( time * 360 ) / Game.transitionDuration;
		
		// These are the first frame of type 24 and the last frame of type 23; painting them fully
		// black means the screen is completely covered at that end.
		if( ( Game.transitionType == 24 && Game.transitionTimer == Game.transitionDuration ) || ( Game.transitionType == 23 && Game.transitionTimer == 1 ) ) {
			paintBlackScreen( g );
		} else {
			g.setColor( 0x00000000 );
			// The loop runs over elapsed frames for both types, so one more column of squares is
			// added per frame. During the first half, even rows fill from the left and odd rows
			// from the right; in the second half the gaps left between them are filled.
			for( int i = 0; i <= Game.transitionDuration - Game.transitionTimer; i++ )  {
				if( i < Game.transitionDuration / 2 ) {
					for( int j = 0; j < 8; j += 2 ) {
						// Even rows sit at y = j * 60 and step 120 pixels per frame: i = 1 gives x
						// = 2 * 480 / 320 * 40 = 120.
						g.fillRect( ( 2 * i ) * 480 / 320 * 40, j * 40 * 360 / 240, 60, 60 );
						// Odd rows start from the right. Example: duration 8 and i = 0 give x = (4
						// * 2 - 1) * 60 = 420, then 300, 180 and 60.
						g.fillRect( ( ( Game.transitionDuration / 2 - i ) * 2 - 1 ) * 40 * 480 / 320, ( j + 1 ) * 40 * 360 / 240, 60, 60 );
					}
				} else {
					for( int j = 0; j < 8; j += 2 ) {
						g.fillRect( ( 2 * ( i - Game.transitionDuration / 2 ) + 1 ) * 40 * 480 / 320, j * 40* 360 / 240, 60, 60 );
						g.fillRect( ( Game.transitionDuration - i -1 ) * 2 * 40 * 480 / 320, ( j + 1 ) * 40 * 360 / 240, 60, 60 );
					}
				}
			}
		}
		// The timer ticks after painting, so the black frame of type 23 is drawn while the timer
		// is 1, and the transition ends right after it.
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}
//---------------------------------------------------------------------------
	/**
	 * Stop quick time.
	 */
	static void resetQuickTime() {
		Game.windowEventActive = false;
		Game.windowEventOffset = -1;
		Game.windowEventFrame = 0;
		Game.windowEventTarget = null;
		if( Layout.lockScreenRegions ) Game.windowEventLock = null;
	}
//---------------------------------------------------------------------------
	/**
	 * Logic update
	 */
	 static void updateQuickTimeState() {
		if( !Game.windowEventActive ) 		// don't update
			return;
		if( Game.isPaused() ) 	// don't update
			return;
		Game.windowEventFrame++;
		switch( Game.windowEventPhase ) {
			case 1 :	// slide down
				// The offset drops by the layout slide speed until it reaches zero or below, and
				// then the wait countdown starts. When it runs out the offset is snapped to
				// exactly 0 and the sweep begins.
				if( Game.windowEventOffset > 0 ) 
					Game.windowEventOffset -= Layout.windowSlideSpeed;
				if( Game.windowEventOffset <= 0 ) {		// wait
					Game.windowEventWaitTimer -= Platform.frameTime;
					if( Game.windowEventWaitTimer <= 0 ) {
						Game.windowEventWaitTimer = Game.windowEventWaitDuration;
						Game.windowEventOffset = 0;
						Game.windowEventPhase = 2;
					}
				}
				
				// The flash plays on every frame that the strip is above 180, not just once.
				if( Game.windowEventOffset < 180 ) {	// draw flash
					Game.playFlash( 9 );
				}
				break;
			case 2 :
				Actor b;
				int targetX, targetY;
				int spx, spy;
				if( Game.windowEventOffset > -180 )
					Game.windowEventOffset -= Layout.windowSlideSpeed;
				// World positions are in 1/256-pixel units. Adding 128 before shifting right by 8
				// rounds to the nearest pixel.
				targetX = ( Game.windowEventTarget.worldX + 128 ) >> 8;
				targetY = ( Game.windowEventTarget.worldY + 128 ) >> 8;
				spx = targetX - Engine.getCameraX( 1 );
				spy = targetY - Engine.getCameraY( 1 );
				// When the target is off screen, the event moves to the first type 20, kind 13
				// enemy with window state 3 to 6 that is on screen. The on-screen test for a new
				// target allows a taller range, from y -200 to 500.
				if( spx < -80 || spx > 480 || spy < 0 || spy > 500 ) {
					b = Actor.firstEnemy;
					while( b != null ) {
						if( b.type == 20 && b.kind == 13 && 
							( b.windowState >= 3 && b.windowState <= 6 ) ) {
							spx = ( b.worldX + 128 ) >> 8;
							spy = ( b.worldY + 128 ) >> 8;
							spx = spx - Engine.getCameraX( 1 );
							spy = spy - Engine.getCameraY( 1 );
							if( spx > -80 && spx < 480 && spy > -200 && spy < 500 ) {
								Game.windowEventTarget = b;
								break;
							}
						}
						b = b.next;
					}
				}
				// Progress rises by windowEventSpeed until it reaches 720. Music track 20 is
				// played on the update where it first reaches 180.
				if( Game.windowEventProgress < 360 * 2 ) {
					if( Game.windowEventProgress <= 180 ) {
						Game.windowEventProgress += Game.windowEventSpeed;
						if( Game.windowEventProgress >= 180 )
							playMusicTrack( 0, 20, false );
					} else
						Game.windowEventProgress += Game.windowEventSpeed;
				}
				// Explosions and phase changes only happen while the target's window state is
				// between 3 and 5.
				if( Game.windowEventTarget.windowState >= 3 && 
					Game.windowEventTarget.windowState < 6 ) {
					Game.windowEventTargetActive = true;
					// windowEventCanExplode lets event 121 fire only once per sweep; phase 3 sets
					// it back when the cooldown ends. States 4 and 5 then advance one step.
					if( Game.windowEventProgress >= 360 && Game.windowEventCanExplode ) {	// explode
						Game.windowEventCanExplode = false;
						World.spawnEvent( 121, 0, 10, -1, -1 );	
						if( Game.windowEventTarget.windowState > 3 && Game.windowEventTarget.windowState < 6 ) {
							Game.windowEventTarget.windowState++;
						}
					}
					// At 720 the sweep ends: phase 3 begins, the strip is moved back to offset 360
					// for the next slide, one window is used up, and every type 44 and 45 enemy
					// can be hit again.
					if( Game.windowEventProgress >= 360 * 2 ) {
						// go to phase 3
						Game.windowEventPhase = 3;
						Game.windowEventProgress = 0;
						Game.windowEventOffset = 360;
						Game.windowEventsRemaining--;
						b = Actor.firstEnemy;
						while( b != null ) {
							if( b.type == 44 || b.type == 45 ) {
								b.hittable = true;
							}
							b = b.next;
						}
					}
					// Running out of windows clears the target through resetQuickTime, and the
					// null check below then stops the damage pass.
					if( Game.windowEventsRemaining < 0 ) { 	// no windows left
						resetQuickTime();
					}
				}
				if( Game.windowEventTarget == null ) {
					break;
				}
				// checking damage
				int fm = Game.windowEventFrame % Actor.sprites[ 24 ].getFrameCount( 2 );
				// lw is the width of the window frame. Enemies within 15 pixels of either edge of
				// that frame, at or below the target and behind an unbroken window (state 2 to 5),
				// are shielded from the sweep.
				int lw = Actor.sprites[ 24 ].getWidth( 0 );
				b = Actor.firstEnemy;
				while( b != null ) {
					if( b.type == 44 && b.hittable ) {
						if( ( b.worldY >= Game.windowEventTarget.worldY ) && 
							( b.x >= Game.windowEventTarget.x + 15 ) &&
							( b.x <= Game.windowEventTarget.x + lw - 15 ) &&		// covered by the window
							( Game.windowEventTarget.windowState >= 2 && Game.windowEventTarget.windowState < 6 ) )	// and window not smashed
							;
						else { 
							// A type 44 enemy is struck while its y lies in the band from progress
							// - 360 to progress. Example: progress 500 strikes y from 141 to 499.
							if( Game.windowEventProgress > b.y && Game.windowEventProgress - 360 < b.y ) {
								if( b.state == 9 ) { 	// already hit, ignore
								} else {
									// An enemy in state 34 first interrupts the player and drops a
									// thrown ball still in state 38 back to state 0.
									if( b.state == 34 )
									{
										Game.interruptPlayer();
										if( Actor.thrownBall != null && 
											Actor.thrownBall.type == 45 && 
											Actor.thrownBall.state == 38 ) 	{
												Actor.thrownBall.setBallState( 0 );
											}
									}
									// The enemy becomes unhittable and takes 20 damage, so it is
									// hit at most once per sweep. Example: health 50 falls to 30,
									// 10, then -10 on the third sweep, which triggers action 2.
									b.hittable = false;
									b.setAction( 9 );
									World.shakeScreen( 3, 10 );
									b.health -= 20;
									if( b.health <= 0 ) {
										b.setAction( 2 );
									}
								}
							}
						}
					}
					 
					// checking damage
					if( b.type == 45 && b.hittable ) {
						// Balls at x -35 or less, or 515 or more, are off screen and never struck.
						// The rest follow the same window shield as type 44 enemies.
						if( ( b.x <= -35 || b.x >= 515 ) ||
							( ( b.worldY >= Game.windowEventTarget.worldY ) && ( b.x >= Game.windowEventTarget.x + 15 ) &&
								( b.x <= Game.windowEventTarget.x + lw - 15 ) &&		// covered by the window
								( Game.windowEventTarget.windowState >= 2 && Game.windowEventTarget.windowState < 6 ) ) )	// and window not smashed
							;
						else {	
							// Balls have no lower edge to the band, so any ball above the sweep
							// line counts as struck.
							if( Game.windowEventProgress > b.y ) {
								if( ( b.state == 38 ) ) {
									Game.interruptPlayer();
									if (Game.player.state == 34) {
										Game.player.setAction( 0 );
									}
								}
								// Balls with params[45] of 22 or 25 take 50 damage per hit and
								// only enter state 22 at zero health or less; other balls go
								// straight to state 19 with health 0.
								if( b.params[45] == 22 || b.params[45] == 25 ) {	
									if( b.state == 50 ) {
										; // leave it alone in this state
									} else {
										b.hittable = false;
										b.health -= 50;											// hit ball
										b.setBallState( 50 ); 
										if( b.health <= 0 )
											b.setBallState( 22 );
									}
								} else {
									if( b.state != 19 ) {	// don't destroy ball while still dying
										b.hittable = false;
										b.health = 0;
										b.setBallState( 19 );
									}
								}
							}
						}
					}
					b = b.next;
				}
				
				break;
			case 3 :
				// When the cooldown ends, its timer is reloaded for the next cycle and explosions
				// are allowed again.
				Game.windowEventCooldownTimer -= Platform.frameTime;
				if( Game.windowEventCooldownTimer <= 0 ) {
					Game.windowEventCooldownTimer = Game.windowEventCooldownDuration;	// reset timer
					Game.windowEventPhase = 1;
					Game.windowEventCanExplode = true;
				}
				break;
		}
	}

	/**
	 * part must equal the current phase, so the same method can be called at different points in
	 * the draw order and draws only once per frame.
	 */
	static void drawQuickTime( int part, boolean hideQTEDisplay ) {
		if( !Game.windowEventActive )		// don't draw
			return;
		if( Game.windowEventPhase != part )
			return;
		if( !Game.isWindowEventVisible() )	// don't draw
			return;
		switch( Game.windowEventPhase ) {
			case 1 :
				// The strip tiles frame-1 animation across the full 480-pixel width at the current
				// slide offset. With locked regions it is clipped to stop at the bottom of the
				// lock actor, whose bounds are converted from 1/256 units with rounding.
				int fm = Game.windowEventFrame % Actor.sprites[ 24 ].getFrameCount( 1 );
				int lw = Actor.sprites[ 24 ].getWidth( 1 );
				if( Layout.lockScreenRegions )
					Platform.setClip( 0, 0, 480, Game.windowEventLock.y + ( ( ( Game.windowEventLock.bounds[3] - Game.windowEventLock.bounds[1] ) + 128 ) >> 8 ) );
				for( int i = 0; i < 480; i+= lw )
					Actor.sprites[ 24 ].drawFrame( Platform.graphics, 1, fm, i, Game.windowEventOffset, 0 );
				if( Layout.lockScreenRegions )
					Platform.setClip( 0, 0, 480, 360 );	// unlock screen
				break;
			case 2 :
				// The sweep is drawn once the strip has slid out to -180, once progress reaches
				// 360, or when the caller forces it with hideQTEDisplay; until then the strip
				// keeps sliding, drawn no higher than -100.
				if( hideQTEDisplay || ( Game.windowEventOffset <= -180 || Game.windowEventProgress >= 360 ) ) {
					fm = Game.windowEventFrame % Actor.sprites[ 24 ].getFrameCount( 2 );
					lw = Actor.sprites[ 24 ].getWidth( 0 );
					int x, y;
					x = ( Game.windowEventTarget.worldX + 128 ) >> 8;
					x -= Engine.getCameraX( 1 );
					y = ( Game.windowEventTarget.worldY + 128 ) >> 8;
					y -= Engine.getCameraY( 1 );
					// Tiles start at the target's screen column and spread right and then left,
					// each shifted by its layout offset, all at the sweep height.
					for( int i = ( ( Game.windowEventTarget.worldX + 128 ) >> 8 ) - Engine.getCameraX( 1 ); i < 480; i+= lw )
						Actor.sprites[ 24 ].drawFrame( Platform.graphics, 2, fm, i + lw - Layout.windowOffsetRight, Game.windowEventProgress, 0 );

					for( int i = ( ( Game.windowEventTarget.worldX + 128 ) >> 8 ) - Engine.getCameraX( 1 ); i > 0; i-= lw )
						Actor.sprites[ 24 ].drawFrame( Platform.graphics, 2, fm, i - lw + Layout.windowOffsetLeft, Game.windowEventProgress, 0 );

					int i = ( ( Game.windowEventTarget.worldX + 128 ) >> 8 ) - Engine.getCameraX( 1 );
					// draw window
					if( Game.windowEventTarget.windowState >= 2 && 					// only clip window if not smashed
						Game.windowEventTarget.windowState < 6 ) {		
						// While the window is unbroken, the sweep tile in the target's own column
						// is clipped to end 65 pixels above the target, so the sweep appears to
						// stop at the window.
						Platform.setClip( i, 0, lw, y - 65 );
					}
					Actor.sprites[ 24 ].drawFrame( Platform.graphics, 2, fm, i, Game.windowEventProgress, 0 );
					Platform.graphics.setClip( 0, 0, 480, 360 );
					// draw window
					if( Game.windowEventTarget.windowState >= 2 && 					// only draw if not smashed
						Game.windowEventTarget.windowState < 6 ) {		
						// The window overlay is drawn only while the sweep band is over the window
						// top, that is, progress in the 300 pixels below y - 65.
						if( Game.windowEventProgress > y - 65 &&
							Game.windowEventProgress - 300 < y - 65 )
							Actor.sprites[ 24 ].drawFrame( Platform.graphics, 0, Game.windowEventFrame % Actor.sprites[ 24 ].getFrameCount( 0 ), i, y - 65 - 10, 0 );
					}
				} else {
					fm = Game.windowEventFrame % Actor.sprites[ 24 ].getFrameCount( 1 );
					lw = Actor.sprites[ 24 ].getWidth( 1 );
					if( Layout.lockScreenRegions )
						Platform.setClip( 0, 0, 480, Game.windowEventLock.y + ( ( ( Game.windowEventLock.bounds[3] - Game.windowEventLock.bounds[1] ) + 128 ) >> 8 ) );
					for( int i = 0; i < 480; i+= lw )
						Actor.sprites[ 24 ].drawFrame( Platform.graphics, 1, fm, i, Game.windowEventOffset > -100 ? Game.windowEventOffset : -100, 0 );
					if( Layout.lockScreenRegions )
						Platform.setClip( 0, 0, 480, 360 );	// unlock screen
				}
				break;
		}
	}

	/**
	 * Vibrates only when byte 3 of the save data enables it.
	 */
	public static void vibrate( int ms ) {
		if( isVibrateEnabled() ) {
			Platform.vibrate( ms );
		}
	}
	
	/**
	 * Type 16 shrinks the bars by using the remaining time, and type 15 grows them by using the
	 * elapsed time. Dividing by duration - 1 for type 15 makes the bars reach the full 480 width
	 * on its last frame: timer 1 gives time D - 1 and x = 480.
	 */
	public static void paintStripeWipe( Graphics g ) {
		int time = ( Game.transitionType == 16 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int startX = ( Game.transitionType == 15 ? 1 : 0 );
		int endX = Game.transitionDuration;
		int x = ( time * 480 ) / ( endX - startX );
		
		if( ( Game.transitionType == 16 && Game.transitionTimer == Game.transitionDuration ) || ( Game.transitionType == 15 && Game.transitionTimer == 1 ) ) {
			paintBlackScreen( g );
		} else {
			// Eight horizontal bars 60 pixels tall. Even bars grow from the left edge and odd bars
			// from the right.
			for( int i = 0; i < 8; i++ )  {
				// draw bars
				g.setColor( 0x00000000 );
				if( i % 2 == 0 ) {
					g.fillRect( 0, i * 40 * 360 / 240, x, 60 );
				} else {
					g.fillRect( 480 - x, i * 40 * 360 / 240, x, 60 );
				}
			}
		}
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}
	
	/**
	 * Loads the named record into Game.saveData and copies its fields into Game. Any record that
	 * is missing or not exactly 75 bytes long is replaced with defaults, which are saved at once.
	 */
	static void loadSaveData() {
		Platform.log( "Loading RMS..." );
		Game.saveData = Platform.loadRecord( "Immortals" );
		if( ( Game.saveData == null ) || ( Game.saveData.length != 75 ) ) {
			// entry doesn't exist yet, create new entry
			Game.newSaveRecord = true;
			resetSaveData();
			saveGameData();
		} else {
			
			// The layout matches saveGameData: byte 4 the quick time key, 8 to 11 gold and 12 to
			// 15 visible mana (big-endian), 16 hidden mana, 17 to 28 item flags, 29 to 52 realm
			// flags, 53 to 63 relic bytes and 64 to 74 ore flags.
			Game.quickTimeKey = Game.saveData[4];
			Game.gold = readIntBE( Game.saveData, 8 );
			Game.visibleMana = readIntBE( Game.saveData, 12 );
			Game.hiddenMana = Game.saveData[16];
			
			for( int i = 17 ; i < 29 ; i++ ) {
				// Only the value 1 reads as true here, while ore flags below treat any non-zero
				// byte as true.
				Game.itemFlags[ i - 17 ] = Game.saveData[ i ] == 1 ? true : false;
			}
			for( int i = 29 ; i < 53 ; i++ ) {
				Game.realmFlags[ i - 29 ] = Game.saveData[ i ] == 1 ? true : false;
			}
			for( int i = 53 ; i < 64 ; i++ ) {
				Game.relicData[ i - 53 ] = Game.saveData[ i ];
			}
			for( int i = 0 ; i < 11 ; i++ ) {
				Game.oreFlags[ i ] = ( Game.saveData[64 + i] != 0 );// to boolean 
			}
		}
		// Byte 0 must hold one of Game.languageIds. Otherwise the first id is put in its place, in
		// memory only; the record keeps the old byte until the next saveGameData.
		int found = 0;
		for( int i = 0; i < Game.languageIds.length; i++ ) 
			if ( Game.languageIds[ i ] == Game.saveData[ 0 ] ) { 
				found = 1;
				break;
			}
		if ( found == 0 ) {
			Game.saveData[ 0 ] = (byte) Game.languageIds[ 0 ];
		}
	}
	
	/**
	 * Only in audio mode 1 with sound enabled and audio not suspended. It marks a restart as
	 * pending, plays on channel 0, and blocks the calling thread for 200 ms. An interrupted sleep
	 * is ignored.
	 */
	static void pauseBeforeAudioRestart() {			// short pause after starting the sound
		if( Game.audioMode == 1 )
			if( Game.isSoundEnabled() ) {
				if( !Game.audioSuspended ) {
					// Inside this branch audioSuspended is false, so the flag always ends up true
					// here.
					Game.audioRestartPending = !Game.audioSuspended;
					Engine.playChannel( 0, 25, 1, 100, 2 );
					try {
						Thread.sleep( 200 );
					} catch( Exception e ) {} 
				}
			}
	}
	
	/**
	 * Plays sound 27 on channel 0 without jumping, and only in audio mode 1 with sound enabled.
	 */
	static void playSoundCueA() {
		if( Game.audioMode == 1 )
			if( Game.isSoundEnabled() )
				Game.playSound( 0, 27, false, 4 );
	}

	/**
	 * Draws one black triangle in the top-left corner with legs 2x and 2y. At full time the legs
	 * are 960 and 720, so the long edge passes exactly through the far corner (480, 360) and the
	 * whole screen is black. Type 18 uses the remaining time and type 17 the elapsed time.
	 */
	public static void paintTriangleWipe( Graphics g ) {
		int time = ( Game.transitionType == 18 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int startX = ( Game.transitionType == 17 ? 1 : 0 );
		int endX = Game.transitionDuration;
		int x =  ( time * 480 ) / ( endX - startX );
		int y = ( time * 360 ) / ( endX - startX );
		
		if( ( Game.transitionType == 18 && Game.transitionTimer == Game.transitionDuration ) || ( Game.transitionType == 17 && Game.transitionTimer == 1 ) ) {
			paintBlackScreen( g );
		} else {
			g.setColor( 0x00000000 );
			g.fillTriangle( 0, 0, x << 1, 0, 0, y << 1 );
		}
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}
	
	/**
	 * Paints black at an opacity proportional to the timer: fading out uses the elapsed time and
	 * so darkens, otherwise it uses the remaining time and lightens. Example: duration 30, timer
	 * 10 and fading out give alpha = 255 * 20 / 30 = 170.
	 */
	public static void paintFade( Graphics g, boolean shouldFadeIn, boolean shouldFadeOut ) {
		int alpha = ( 0xFF * ( shouldFadeOut ? ( Game.transitionDuration - Game.transitionTimer ) : Game.transitionTimer ) / Game.transitionDuration );
		Game.transitionTimer--;
		// With shouldFadeIn the timer stops at zero and the type is never reset below, so the last
		// opacity keeps being painted until transitionType is changed elsewhere.
		if( shouldFadeIn && Game.transitionTimer < 0 )
			Game.transitionTimer = 0;		// clamp at zero
		alpha = alpha << 24;
		// 3840 ints are one 480x8 strip, allocated once and shared with paintWhiteFade; both
		// rewrite every entry before drawing.
		if ( Game.fadeBuffer == null ) {
			Game.fadeBuffer = new int[ 3840 ];
		}
		
		for( int j = 0; j < 3840; j++ ) {
			Game.fadeBuffer[ j ] = alpha;
		}
			
		// The strip is drawn 45 times to cover all 360 rows. Without alpha blending nothing is
		// drawn, but the timer still runs, so the transition still ends on time.
		for( int i = 0; i < 360; i+=8 )
			if( Actor.alphaBlending )
				ImageUtil.drawRgb( g, Game.fadeBuffer, 0, 480, 0, i, 480, 8, true );
		if( Game.transitionTimer == 0 )
			if( !shouldFadeIn )
				Game.transitionType = -1;
	}
	
	/**
	 * Draws a gradient bar on screen, clipped to a percentage of its width
	 * @param x x for gradient bar
	 * @param y y for gradient bar
	 * @param w width of gradient bar
	 * @param h height of gradient bar
	 * @param colFrom start color
	 * @param colTo end color 
	 * @param subdiv visible width in percent
	 * @param oscillationRange gradient direction
	 */
	public static void drawClippedGradient( int x, int y, int w, int h, int colFrom, int colTo, int subdiv, int oscillationRange ) {
		// The clip keeps only the left subdiv percent of the bar. Example: w 200 and subdiv 25
		// show 50 pixels. The clip is then set back to the full 480x360 screen, not to any clip
		// that was active before the call.
		Platform.graphics.setClip( x, y, w * subdiv / 100, h );
		paintGradient( x, y, w, h, colFrom, colTo, oscillationRange, 0 );
		Platform.graphics.setClip( 0, 0, 480, 360 );
	}
	
	/**
	 * Changes one byte directly in the stored record without touching Game.saveData. A later
	 * saveGameData writes the whole of Game.saveData and replaces this byte unless the array holds
	 * the same value.
	 */
	static void writeRmsByte( int offset, int val ) {
		byte[] buffer = Platform.loadRecord( "Immortals");
		buffer[ offset ] = (byte) val;
		Platform.saveRecord( "Immortals", buffer );
	}
		
	public static void debugLog( String str ) {
	}
	
	/**
	 * Pairs of types run the same effect in opposite directions. Type 0 ends at once; type 1
	 * paints black each frame without ever finishing on its own.
	 */
	public static void paintTransition( Graphics g ) {
		switch( Game.transitionType ) {
			case 0 :
				Game.transitionType = -1;
				Platform.log( "Blackscreen should end" );
				break;
			case 1:
				Platform.log( "Paint Blackscreen Transition" );
				paintBlackScreen( g );
				break;
			case 9 : case 10 :
				paintSideWipe( g );
				break;
			case 5 : case 6 :
				// 5 and 6 are the fades that end when the timer reaches zero. 27 and 28 below hold
				// their final frame instead.
				paintFade( g, false, Game.transitionType == 6 );
				break;
			case 11 :
				Platform.log( "Paint Shutter In and Out Transition" );
				paintShutterInOut( g );
				break;
			case 23 : case 24 :
				paintTileWipe( g );
				break;
			case 15 : case 16 :
				paintStripeWipe( g );
				break;
			case 13 : case 12 :
				paintCircleWipe( g );
				break;
			case 3 :
			case 4 :
			case 14 :
				Platform.log( "Paint Shutter Transition" );
				paintShutter( g );
				break;
			case 17 : case 18 :
				paintTriangleWipe( g );
				break;
			case 21 : case 22 :
				paintCornerWipe( g );
				break;
			case 27 : case 28 :
				paintFade( g, true, Game.transitionType == 28 );
				break;
			case 19 : case 20 :
				paintBlockWipe( g );
				break;
		}
	}
	
	//---------------------------------------------------------------------------
	public static void paintFlash( Graphics g, int x, int y, int w, int h ) {
		// The counter set by startFlash (17) falls by 2 per frame while above 12 and then by 1, so
		// the white overlay fades quickly at first. Example: 17 becomes 15 and gives alpha 255 *
		// 15 / 17 = 225.
		if( Game.flashCounter <= 0 )
			return;
		Game.flashCounter--;
		if( Game.flashCounter > 12 )
			Game.flashCounter--;
		// The shift binds looser than the arithmetic, so the whole opacity value moves into the
		// top byte before the white RGB is added.
		int alpha = ( 0xFF * Game.flashCounter / 17 << 24 );
		alpha +=  0x00FFFFFF;
		// The buffer gets the w * h size of the first call and is reused; resetTimingBar clears it
		// so the next call allocates it again.
		if ( Game.flashBuffer == null ) {
			Game.flashBuffer = new int[ w * h ];
		}
		for( int j = 0; j < w * h; j++ ) {
			Game.flashBuffer[ j ] = alpha;
		}
		ImageUtil.drawRgb( g, Game.flashBuffer, 0, w, x, y, w, h, true );
	}
	
	/**
	 * A white overlay whose opacity follows the remaining time, capped at 204 of 255 so the screen
	 * behind stays visible. It shares fadeBuffer with paintFade and ends once the timer is zero or
	 * below.
	 */
	public static void paintWhiteFade( Graphics g ) {
		int alpha = 0xFF * Game.transitionTimer / Game.transitionDuration;
		if( alpha > 204 ) alpha = 204;		// cap opacity
		Game.transitionTimer--;
		alpha = ( alpha << 24 ) + 0xFFFFFF;
		if ( Game.fadeBuffer == null ) {
			Game.fadeBuffer = new int[ 3840 ];
		}
		for( int j = 0; j < 3840; j++ ) {
			Game.fadeBuffer[ j ] = alpha;
		}
		for( int i = 0; i < 360; i+=8 )
			ImageUtil.drawRgb( g, Game.fadeBuffer, 0, 480, 0, i, 480, 8, true );
		if( Game.transitionTimer <= 0 )
			Game.transitionType = -1;
	}
		
	/**
	 * Four black rectangles, each half the current width and height, grow from the corners. At
	 * full time each is 240x180, and together they cover the 480x360 screen. Type 22 shrinks them
	 * and type 21 grows them.
	 */
	public static void paintCornerWipe( Graphics g ) {
		int time = ( Game.transitionType == 22 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int startX = ( Game.transitionType == 21 ? 1 : 0 );
		int endX = Game.transitionDuration;
		int x =  ( time * 480 ) / ( endX - startX );
		int y = ( time * 360 ) / ( endX - startX );
		int cx = x >> 1;	// half width
		int cy = y >> 1;	// half height
		
		if( ( Game.transitionType == 22 && Game.transitionTimer == Game.transitionDuration ) || ( Game.transitionType == 21 && Game.transitionTimer == 1 ) ) {
			paintBlackScreen( g );
		} else {
			g.setColor( 0x00000000 );
			g.fillRect( 0, 0, cx, cy );
			g.fillRect( 480 - cx, 0, cx, cy );
			g.fillRect( 0, 360 - cy, cx, cy );
			g.fillRect( 480 - cx, 360 - cy, cx, cy );
		}
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}

	//---------------------------------------------------------------------------
	static void resetTimingBar() {
		// Same start values as beginTimingBar, but inactive, hidden and with no pending link.
		Game.timingBarActive = false;
		Game.timingBarVisible = false;
		Game.timingBarValue = ( 90 - Layout.timingBarInset );
		Game.timingBarDrainTimer = 0;
		Game.angelHitTimer = 0;
		Game.angelBlinkTimer = 0;
		Game.timingBarPending = false;
		// Dropping the flash buffer makes paintFlash allocate a new one at whatever size it is
		// next given.
		Game.flashBuffer = null;
	}

	/**
	 * Only palette[0] is compared, on the assumption that the whole palette already holds one
	 * colour. If later entries differ while entry 0 already matches, they are left unchanged. A
	 * freshly allocated palette is all zeros, so asking for colour 0 skips the fill.
	 */
	public static void fillPalette( int color ) {
		if( Game.palette == null ) { 
			Game.palette = new int[ 256 ];
		}
		if( Game.palette[ 0 ] != color )
			for( int i = 0; i < Game.palette.length; i++ )
				Game.palette[ i ] = color;
	}
	
	/**
	 * Plays sound 23 on channel 0 without jumping, under the same audio mode and sound checks as
	 * playSoundCueA.
	 */
	static void playSoundCueB() {
		if( Game.audioMode == 1 )
			if( Game.isSoundEnabled() )
				Game.playSound( 0, 23, false, 2 );
	}
	
	/**
	 * A single black band grows (type 9) or shrinks (type 10) from the left edge. Unlike the other
	 * wipes it has no separate all-black frame.
	 */
	public static void paintSideWipe( Graphics g ) {
		int time = ( Game.transitionType == 10 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int startX = ( Game.transitionType == 9 ? 1 : 0 );
		int endX = Game.transitionDuration;
		int x = ( time * 480 ) / ( endX - startX );
		
		g.setColor( 0x00000000 );
		g.fillRect( 0, 0, x, 360 );
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}
	
	/**
	 * A grid of black blocks centred 60 pixels apart on 30-pixel offsets, six columns by eight
	 * rows. Each block grows to width x / 6 and height y / 8, which is 80x45 at full time. Type 20
	 * shrinks them and type 19 grows them.
	 */
	public static void paintBlockWipe( Graphics g ) {
		int time = ( Game.transitionType == 20 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int startX = ( Game.transitionType == 19 ? 1 : 0 );
		int endX = Game.transitionDuration;
		int x = ( time * 480 ) / ( endX - startX );
		int y = ( time * 360 ) / ( endX - startX );
		int x2 = x / 6;
		int y2 = y / 8;

		if( ( Game.transitionType == 20 && Game.transitionTimer == Game.transitionDuration ) || ( Game.transitionType == 19 && Game.transitionTimer == 1 ) ) {
			paintBlackScreen( g );
		} else {
			g.setColor( 0x00000000 );
			for( int j = 0; j < 6; j++ ) {
				for( int i = 0; i < 8; i++ ) {
					g.fillRect( j * 40 * 480 / 320 + 30 - ( x2 >> 1 ), i * 40 * 360 / 240 + 30 - ( y2 >> 1 ), x2, y2 );
				}
			}
		}
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}

	//---------------------------------------------------------------------------
	static void playMusicTrack( int channelId, int newId, boolean canJump ) {
		if( Game.isMultiTrack( newId ) ) {
			canJump = false;
		}
		try {
			// If the engine throws while the channel is being checked, the method gives up without
			// playing anything.
			if( ( Engine.getChannelSoundId( channelId ) == newId ) && Engine.isChannelPlaying( channelId ) ) {
				// no change in audio, so no need to restart
				return;	
			}
		} catch( Exception e ) {
			return;
		}
		// Nothing plays unless audio mode is 1.
		if( Game.audioMode == 1 )
			Game.playMusic( channelId, newId, canJump, 0 );
	}
	/**
	 * Channel 0 starts only with music enabled. Any other id starts every channel from 0 to
	 * channelCount - 1 when sound is enabled, whatever the id's value.
	 */
	static void startAudioChannel( int channelId ) {
		if( channelId == 0 ) {
			if( Game.isMusicEnabled() )
				Engine.startChannel( channelId );
		} else if( Game.isSoundEnabled() ) {
				for( int i = 0; i < Game.channelCount; i++ ) {
					Engine.startChannel( 0 + i );
				}
		} 
	}
	/**
	 * The system font takes its colour from fontColors[colorChoice]. The sprite font uses
	 * colorChoice as a palette index and is drawn Layout.fontOffsetY pixels higher to line up with
	 * the system font.
	 */
	public static void drawText( int fontId, int colorChoice, String text, int x, int y, int aj ) {
		if( Game.useSystemFont ) {
			Platform.setColor( Game.fontColors[colorChoice] );
			Platform.drawString( text, x, y, aj );
		} else {
			Game.sprites[ fontId ].setPalette( colorChoice );
			Game.sprites[ fontId ].drawString( Platform.graphics, text, x, y - Layout.fontOffsetY, aj );
		}
	}

	//---------------------------------------------------------------------------
	// save record
	public static void saveGameData() {
		// Writes the Game fields into their slots of Game.saveData and stores the whole array
		// under the record name. Bytes 0 to 3 are not written here, so the language and vibrate
		// bytes go out as they already stand in the array. Any exception is swallowed, and the
		// caller gets no sign that the save failed.
		try {
			Game.saveData[4] = Game.quickTimeKey;
			writeIntBE( Game.gold, Game.saveData, 8 );
			writeIntBE( Game.visibleMana, Game.saveData, 12 );
			Game.saveData[16] = (byte) Game.hiddenMana;
			
			for( int i = 17 ; i < 29 ; i++ ) {
				Game.saveData[ i ] = (byte) ( Game.itemFlags[ i - 17 ] == true ? 1 : 0 );
			}
			for( int i = 29 ; i < 53 ; i++ ) {
				Game.saveData[ i ] = (byte) ( Game.realmFlags[ i - 29 ] == true ? 1 : 0 );
			}
			for( int i = 53 ; i < 64 ; i++ ) {
				Game.saveData[ i ] = Game.relicData[ i - 53 ];
			}
			for( int i = 0 ; i < 11 ; i++ ) {
				Game.saveData[64 + i] = (byte)( Game.oreFlags[ i ] ? 1 : 0 );// to byte 
			}
			
			Platform.saveRecord( "Immortals", Game.saveData );
		} catch( Exception rmre ) { }
	}
	
	/**
	 * progress is a percentage of w. Example: w 120 and progress 40 fill 48 pixels over the
	 * background. Values above 100 draw past the background's right edge.
	 */
	public static void drawProgressBar( int xpos, int ypos, int w, int h, int colBack, int colFront, int progress ) {
		Platform.graphics.setColor( colBack );
		Platform.graphics.fillRect( xpos, ypos, w, h );
		Platform.graphics.setColor( colFront );
		Platform.graphics.fillRect( xpos, ypos, w * progress / 100, h );
	}
	
	/**
	 * Only when screen regions are locked. packed holds the actor id in its low 16 bits and a loop
	 * value in its high 16 bits. Example: 0x00030007 gives loop 3 and id 7. The lock actor found
	 * here is what drawQuickTime clips against.
	 */
	static void setupWindowLock( int id0, int xx, int zz, int packed ) {
		if( Layout.lockScreenRegions ) {
			int id = packed & 0xFFFF;
			int loop0 = packed >> 16 & 0xFFFF;
			Game.lockActorId = id;
			Game.startLock( loop0, xx, zz );
			Game.windowEventLock = ActorRegistry.findById( id );
		}
	}
	
	/**
	 * Stops every channel and sets the current music id to -1, so no track counts as current.
	 * Engine failures are ignored.
	 */
	static void resetAudioState( int oldid ) {
		try {
			Engine.stopAllChannels();
			Game.currentMusicId = -1;
		} catch( Exception e ) {
		}
	}
	
	public static void paintShutterInOut( Graphics g ) 
	{
		// The timer splits into two halves. While it is above half the bars close; exactly at half
		// the screen stays black for transitionHold frames, with the timer frozen; below half the
		// bars open again.
		if( Game.transitionTimer == Game.transitionDuration >> 1 &&			// hold black while the hold counter lasts
			Game.transitionHold > 0 ) 
		{
			paintBlackScreen( g );
			Game.transitionHold--;
		} 
		else 
		{
			int lx = 0, ly = 0;
			int y, time;
			
			// Example: duration 40 and timer 30 give time 10 and y = 10 * 180 / 20 = 90. At timer
			// 20 with no hold left, y is 180 and the bars meet.
			time = ( Game.transitionTimer > ( Game.transitionDuration >> 1 ) ? ( ( Game.transitionDuration - Game.transitionTimer ) ) : Game.transitionTimer );
			y = ( time * 180 ) / ( Game.transitionDuration >> 1 );
			
			g.setColor( 0x00000000 );
			g.fillRect( 0, 0, 480, y  );
			g.fillRect( 0, 360 - y, 480, y  );
			
			Game.transitionTimer--;
			if( Game.transitionTimer == 0  ) {
				Game.transitionType = -1;
				// Clearing the hold counter means the next in-and-out transition does not inherit
				// one left over from this one.
				Game.transitionHold = 0;
			}
		}
	}
	
	//---------------------------------------------------------------------------
	public static void buildCollisionGrid() 
	{
		// build collision grid from map layer 1

		int wx = Engine.getMapWidth( 1 );
		// The grid is built only when the layout enables it, and otherwise the previous grid is
		// left as it was. Cells are row-major at j * wx + i, and a tile value of 0xFFFF or more
		// gets collision 0 instead of a lookup in tileCollision.
		int wy = Engine.getMapHeight( 1 );
		if (Layout.collisionGridEnabled) {
			Game.collisionGrid = new byte[ ( wy + 1 ) * ( wx + 1 ) ];
			int i, j;
			for( i = 0; i < wx; i++ )
				for( j = 0; j < wy; j++ ) 
				{
					int tx = Engine.getTile( 1, i, j );
					Game.collisionGrid[ j * wx + i ] = (byte) ( tx >= 0xFFFF ? 0 : Game.tileCollision[ tx ] );
				}
		}
	}
	/**
	 * With j set, three lines are drawn from the same start point to end points one pixel apart,
	 * widening only toward the far end. Otherwise h + 1 parallel lines are stacked downward: h 2
	 * covers y1 to y1 + 2.
	 */
	public static void drawThickLine( int x1, int y1, int x2, int y2, int rgb, boolean j, int h ) {
		Platform.setColor( rgb );
		if( j ) {
			Platform.drawLine( x1, y1, x2, y2 );
			Platform.drawLine( x1, y1, x2 + 1, y2 );
			Platform.drawLine( x1, y1, x2 - 1, y2 );
		} else for( int i = 0; i <= h; i++ ) {
			Platform.drawLine( x1, y1 + i, x2, y2 + i );
		}
	}
	
	//---------------------------------------------------------------------------
	public static void addToTimingBar( int vel, boolean restartFlash ) 
	{
		// vel can be negative, so this both fills and drains. updateQuickTimeTimer applies the
		// range limits on its next pass, not this method.
		Game.timingBarValue += vel;
		if( restartFlash )
			startFlash();
	}
	//---------------------------------------------------------------------------
	static void drawQuickTimeOverlay() {
		// With no quick time sprite nothing is drawn, even while an event is running.
		if( Game.quickTimeSprite == null )
			return;

		if( Game.quickTimeRunning || ( Game.quickTimeClosing ) ) {	// running or closing
			// While closing, only the result animation plays out. updateQuickTimeInput clears the
			// closing flag when that animation finishes.
			if( Game.quickTimeClosing ) {
				Game.quickTimeSprite.update( Platform.frameTime );
				Game.quickTimeSprite.draw();
				return;
			}
			switch( Game.quickTimeType ) {
				case 3 :
				case 5 :
				case 9 : {
					// The bar sits 30 pixels ahead of the player, on the side set by facing. It
					// goes below the player when player.y - 55 is in the top half of the 360-pixel
					// screen and well above otherwise.
					Game.quickTimeX = Game.player.x + ( Game.player.facing == 1 ? 1 : -1 ) * 30;
					Game.quickTimeY = Game.player.y - 55 < 180 ? Game.player.y + 67 : Game.player.y - 150;
					int barW = Game.sprites[ 7 ].getWidth( 100 );
					int halfW = barW >> 1;
					int barH = Game.sprites[ 7 ].getHeight( 100 );
					int halfH = barH >> 1;
					// keep the bar on screen
					if( Game.gameMode == 0 ) {
						// In game mode 0 the bar is kept at least 7 pixels from each screen edge.
						if( Game.quickTimeX < 7 + halfW )
							Game.quickTimeX = 7 + halfW;
						else if( Game.quickTimeX > Platform.getScreenWidth() - 7 - halfW )
							Game.quickTimeX = Platform.getScreenWidth() - 7 - halfW;
					}
					// Example: a 100-pixel bar at value 50 has its fill frame clipped to the left
					// 50 pixels.
					int fillW = barW * Game.quickTimeBar / 100;
					// bar background
					Game.sprites[ 7 ].drawSprite( Platform.graphics, 100, Game.quickTimeX, Game.quickTimeY, 0 );
					Platform.setClip( Game.quickTimeX - halfW, Game.quickTimeY - halfH, fillW, barH );
					// filled part, clipped to the bar value
					Game.sprites[ 7 ].drawSprite( Platform.graphics, 99, Game.quickTimeX, Game.quickTimeY, 0 );
					Platform.setClip( 0, 0, 480, 360 );

					if( Game.quickTimeSprite.getAnimation() != 29 ) 
						Game.quickTimeSprite.setAnimation( 29, -1 );
					Game.quickTimeSprite.setPosition( Game.quickTimeX, Game.quickTimeY - 45 );
					Game.quickTimeSprite.update( Platform.frameTime );
					Game.quickTimeSprite.draw();

					// The hint animation is not advanced on the frame it is started, so it begins
					// on its first frame.
					if( Game.quickTimeHintSprite.getAnimation() != 28 ) {
						Game.quickTimeHintSprite.setAnimation( 28, -1 );
					} else {
						Game.quickTimeHintSprite.update( Platform.frameTime );
					}
					Game.quickTimeHintSprite.setPosition( Layout.hintX, Layout.hintY );
					Game.quickTimeHintSprite.draw();
					break;
				}
				case 8 :
					// Freezes every actor on each frame this overlay is drawn.
					Actor.freezeAll( true );
					Game.quickTimeHintSprite.draw();
					if( Game.quickTimeSprite.getAnimation() != 29 ) 
						Game.quickTimeSprite.setAnimation( 29, -1 );
					else {
						Game.quickTimeSprite.update( Platform.frameTime );
					}
					Game.quickTimeSprite.setPosition( 240, 180 );
					Game.quickTimeSprite.draw();
					break;
				case 10 : {
					Game.quickTimeX = Game.player.x + ( Game.player.facing == 1 ? -1 : 1 ) * 75;
					Game.quickTimeY = Game.player.y - 30;
					int barW = Game.sprites[ 7 ].getWidth( 100 );
					int halfW = barW >> 1;
					int barH = Game.sprites[ 7 ].getHeight( 100 );
					int halfH = barH >> 1;
					// Type 10 draws the bar rotated (transform 4), so the clip rectangle swaps
					// width and height and fills from the bottom: the clip top is quickTimeY +
					// halfW - fillW and rises as fillW grows.
					int fillW = barW * Game.quickTimeBar / 100;
					// vertical bar background
					Game.sprites[ 7 ].drawSprite( Platform.graphics, 100, Game.quickTimeX, Game.quickTimeY, 4 );
					Platform.setClip( Game.quickTimeX - halfH, Game.quickTimeY + halfW - fillW, barH, fillW );
					// filled part, clipped to the bar value
					Game.sprites[ 7 ].drawSprite( Platform.graphics, 99, Game.quickTimeX, Game.quickTimeY, 4 );
					Platform.setClip( 0, 0, 480, 360 );

					if( Game.quickTimeSprite.getAnimation() != 24 ) 
						Game.quickTimeSprite.setAnimation( 24, -1 );
					int [] pos = new int[4];
					Game.quickTimeSprite.getAnimationSet().getFrameBounds( Game.quickTimeSprite.getAnimation(), 0, 0, pos, 0, true );
					// getFrameBounds fills x, y, width and height. These are turned into corner
					// coordinates and then moved to where the sprite is drawn, 45 pixels to the
					// player's side, to frame the highlight.
					pos[ 2 ] = pos[ 0 ] + pos[ 2 ];
					pos[ 3 ] = pos[ 1 ] + pos[ 3 ];
					pos[ 0 ] += Game.quickTimeX + ( Game.player.facing == 1 ? -1 : 1 ) * 45;
					pos[ 1 ] += Game.quickTimeY;
					pos[ 2 ] += Game.quickTimeX + ( Game.player.facing == 1 ? -1 : 1 ) * 45;
					pos[ 3 ] += Game.quickTimeY;
					Game.drawHighlight( pos[ 0 ], pos[ 1 ], pos[ 2 ] - pos[ 0 ], pos[ 3 ] - pos[ 1 ], 12, 0, 12, 0, 11, 0, false );
					Game.quickTimeSprite.setPosition( Game.quickTimeX + ( Game.player.facing == 1 ? -1 : 1 ) * 45, Game.quickTimeY );
					Game.quickTimeSprite.update( Platform.frameTime );
					Game.quickTimeSprite.draw();
					break;
				}
				default :
					Game.quickTimeSprite.setPosition( 240, 180 );
					// Types 7 and 0 sit 40 pixels above the screen centre with a highlight around
					// the frame bounds. Type 1 is shifted by the layout hint offset and also shows
					// the hint sprite.
					if( Game.quickTimeType == 7 || Game.quickTimeType == 0 ) {
						Game.quickTimeSprite.setPosition( 240, 180 - 40 );
						int [] pos = new int[4];
						Game.quickTimeSprite.getAnimationSet().getFrameBounds( Game.quickTimeSprite.getAnimation(), 0, 0, pos, 0, true );
	
						pos[ 2 ] = pos[ 0 ] + pos[ 2 ];
						pos[ 3 ] = pos[ 1 ] + pos[ 3 ];
						pos[ 0 ] += 240;
						pos[ 1 ] += 180 - 40;
						pos[ 2 ] += 240;
						pos[ 3 ] += 180 - 40;
						Game.drawHighlight( pos[ 0 ], pos[ 1 ], pos[ 2 ] - pos[ 0 ], pos[ 3 ] - pos[ 1 ], 12, 0, 12, 0, 11, 0, false );
					}
					if( Game.quickTimeType == 1 ) {
						Game.quickTimeSprite.setPosition( 240, 180 + Layout.hintOffsetY );
						if( Game.quickTimeHintSprite.getAnimation() != 28 ) {
							Game.quickTimeHintSprite.setAnimation( 28, -1 );
						} else
							Game.quickTimeHintSprite.update( Platform.frameTime );
						Game.quickTimeHintSprite.setPosition( Layout.hintX, Layout.hintY );
						Game.quickTimeHintSprite.draw();
					}
					Game.quickTimeSprite.update( Platform.frameTime );
					Game.quickTimeSprite.draw();
					break;
			}
		}
	}
	//---------------------------------------------------------------------------
	static void paintGradient( int x, int y, int w, int h, int colFrom, int colTo, int oscillationRange, int diagonal ) {
		// Splits both colours into channels. Each drawn line then takes from + delta * c / span,
		// with c counting lines from the start edge. Since span is the last index minus the first,
		// the final line reaches colTo exactly. Example: red 0 to 255 over 11 columns has span 10,
		// and column 5 gets 127.
		int r2 = ( colFrom >> 16 ) & 0xFF;
		int g2 = ( colFrom >> 8 ) & 0xFF;
		int b2 = colFrom & 0xFF;
		int r3 = ( colTo >> 16 ) & 0xFF;
		int g3 = ( colTo >> 8 ) & 0xFF;
		int b3 = colTo & 0xFF;
		int dr = r3 - r2;
		int dg = g3 - g2;
		int db = b3 - b2;

		int x2 = x + w - 1;	// last column
		int y2 = y + h - 1;	// last row
		// Direction codes: 4 right to left, 8 left to right, 16 bottom to top, 32 top to bottom.
		// Any other value draws nothing.
		if( oscillationRange == 4 ) {	// right to left
			int span = x2 - x;
			// A one-pixel-wide gradient would have span 0; forcing span to 1 avoids dividing by
			// zero.
			if( span == 0 ) {
				Platform.log( "WE ARE GOING TO DIVIDE BY 0!!!" );
				span = 1;
			}
			int c = 0;
			for( int i = x2; i >= x; i-- )
			{
				Platform.graphics.setColor( ( r2 + dr * c / span ) , ( g2 + dg * c / span ) , ( b2 + db * c / span ) );
				// With diagonal 2, columns within h of the left edge start lower, one row per
				// column, cutting a slanted corner off the bottom-left. y is overwritten and
				// carried on to the next columns.
				if( diagonal == 2 && i - x < h )
					y = y2 - ( i - x );
				Platform.graphics.drawLine( i, y, i, y2 );
				c++;
			}
		}
		else if( oscillationRange == 8 ) {	// left to right
			int span = x2 - x;
			if( span == 0 ) {
				Platform.log( "WE ARE GOING TO DIVIDE BY 0!!!" );
				span = 1;
			}
			int c = 0;
			for( int i = x; i <= x2; i++ )
			{
				int shift = 0;
				Platform.graphics.setColor( ( r2 + dr * c / span ) , ( g2 + dg * c / span ) , ( b2 + db * c / span ) );
				// Diagonal 1 lifts the bottom by one row for each column within h of the right
				// edge, so the slant builds up as the loop goes right. Diagonal 3 shifts each
				// column's top end by the value MathUtil.jitter returns.
				if( diagonal == 1 ) {
					if( x2 - i < h )
						y2--;
				} else if( diagonal == 3 ) {
					shift = MathUtil.jitter( y2 - y );
				}
				Platform.graphics.drawLine( i + shift, y, i, y2 );
				c++;
			}
		}
		else if( oscillationRange == 16 ) {	// bottom to top
			int span = y2 - y;
			if( span == 0 ) {
				Platform.log( "WE ARE GOING TO DIVIDE BY 0!!!" );
				span = 1;
			}
			int c = 0;
			for( int i = y2; i >= y; i-- )
			{
				Platform.graphics.setColor( ( r2 + dr * c / span ) , ( g2 + dg * c / span ) , ( b2 + db * c / span ) );
				Platform.graphics.drawLine( x, i, x2, i );
				c++;
			}
		}
		else if( oscillationRange == 32 ) {	// top to bottom
			int span = y2 - y;
			int c = 0;
			if( span == 0 ) {
				Platform.log( "WE ARE GOING TO DIVIDE BY 0!!!" );
				span = 1;
			}
			for( int i = y; i <= y2; i++ )
			{
				Platform.graphics.setColor( ( r2 + dr * c / span ) , ( g2 + dg * c / span ) , ( b2 + db * c / span ) );
				Platform.graphics.drawLine( x, i, x2, i );
				c++;
			}
		}
	}
	
	/**
	 * A black circle centred on the viewport, up to 360 pixels across. fillRoundRect with both
	 * arcs equal to the size draws a full circle. Type 13 shrinks it and type 12 grows it, with
	 * one all-black frame at the covered end.
	 */
	public static void paintCircleWipe( Graphics g ) {
		int time = ( Game.transitionType == 13 ? Game.transitionTimer : ( Game.transitionDuration - Game.transitionTimer ) );
		int startX = ( Game.transitionType == 12 ? 1 : 0 );
		int endX = Game.transitionDuration;
		int size = ( time * 360 ) / ( endX - startX );
		
		if( ( Game.transitionType == 13 && Game.transitionTimer == Game.transitionDuration ) || ( Game.transitionType == 12 && Game.transitionTimer == 1 ) ) {
			paintBlackScreen( g );
		} else {
			g.setColor( 0x00000000 );
			g.fillRoundRect( Viewport.centerX - ( size >> 1 ), Viewport.centerY - ( size >> 1 ), size, size, size, size );
		}
		Game.transitionTimer--;
		if( Game.transitionTimer == 0  ) {
			Game.transitionType = -1;
		}
	}
	//---------------------------------------------------------------------------
	static void updateMusicRestart() { // resume music a while after regaining focus
		// On the frame the platform reports a resume, a restart is scheduled after 800 ms, but
		// only if music was requested and restarts are not blocked.
		if( Platform.justResumed
			&& Game.requestedMusicId >= 0
			&& !Game.musicRestartBlocked
			) {
			Game.musicRestartTimer = 800; 
			Platform.log("Set music_RestartTimer " + Game.musicRestartTimer );
		}
		if( Game.musicRestartTimer > 0 ) {
			Game.musicRestartTimer -= Platform.frameTime;
			Platform.log("RestartTimer = " + Game.musicRestartTimer );
			// After the first attempt the timer jumps to -5000 and counts back up. During those 5
			// seconds it checks channel 0 each frame and retries until the music plays; retries
			// cost little because playMusicTrack skips a track already playing.
			if( Game.musicRestartTimer <= 0 ) {
				Game.musicRestartTimer = -5000;
				playMusicTrack( 0, Game.requestedMusicId, true );
				Platform.log("Start the music = " + Game.musicRestartTimer );
			}
		} else if( Game.musicRestartTimer < 0 ) {
			Game.musicRestartTimer += Platform.frameTime;
			if( Game.musicRestartTimer >= 0 ) {
				Platform.log("End music attempt");
				Game.musicRestartTimer = 0;
			} else {
				try {
					if( Engine.isChannelPlaying( 0 ) ) {
						Platform.log("The Music has resumed");
						Game.musicRestartTimer = 0;
					} else {
						Platform.log("The Music has not resumed try to restart");
						playMusicTrack( 0, Game.requestedMusicId, true );
					}
				} catch( Exception e ) {
				}
			}
		}
		// The engine's audio update runs on every call, whether or not a restart is pending.
		Engine.updateAudio();
	}
	//---------------------------------------------------------------------------
	static void setVibrateEnabled( boolean doEnable ) {
		// Changes byte 3 in memory only. It reaches storage on the next saveGameData, which writes
		// the whole array.
		Game.saveData[3] = (byte) ( doEnable ? 1 : 0 );
	}
	
	/**
	 * Covers the full 480x360 screen, the size every transition here assumes.
	 */
	public static void paintBlackScreen( Graphics g ) {
		g.setColor( 0x00000000 );
		g.fillRect( 0, 0, 480, 360 ); 
	}
	
	public static boolean isFreePosition( int wx, int wy ) {
		// World coordinates become tile indices by dividing by 24. Example: (50, 30) is tile (2,
		// 1). Division truncates toward zero, so -10 also maps to tile 0.
		boolean blocked = World.hasTileFlag( wx / 24, wy / 24, 8 );
		return !blocked;
	}
	/**
	 * Single-track music stops only the given channel. Multi-track music stops every channel.
	 * Music that is neither leaves all channels alone, and engine failures are ignored.
	 */
	static void resetQuickTimeChannel( int oldid ) {
		try {
			if( Game.isSingleTrack( Game.currentMusicId ) )
				Engine.stopChannel( oldid );
			else if( Game.isMultiTrack( Game.currentMusicId ) ) {
				for( int i = 0; i < Game.channelCount; i++ ) {
					Engine.stopChannel( 0 + i );
				}
			}
		} catch( Exception e ) {
		}
	}

	public static void startFlash() {
		// 17 is also the divisor in paintFlash, so the flash starts at full opacity.
		Game.flashCounter = 17;
	}
	//---------------------------------------------------------------------------
	/**
	 * Draws the timing bar, its marker and the flash overlay
	 */
	static void drawHealthBar() {
		// Draws the empty frame 21, then frame 20 clipped to a width that grows with
		// timingBarValue so the fill tracks the value. The clip is then reset to the full screen
		// before the marker is drawn.
		Game.sprites[ 9 ].drawSprite( Platform.graphics, 21, 180 + Layout.barX, 390 + Layout.barY, 0 );
		Platform.graphics.setClip( 15 + Layout.barX + Layout.timingBarInset, 390 + Layout.barY, Game.timingBarValue + Layout.barX + Layout.barClipExtra + Layout.barClipPadding, Layout.barHeight );
		Game.sprites[ 9 ].drawSprite( Platform.graphics, 20, 180 + Layout.barX, 390 + Layout.barY, 0 );
		Platform.graphics.setClip( 0, 0, 480, 360 );
		// The marker cycles its animation on the global frame counter and rides at the bar's
		// current end.
		Game.sprites[ 9 ].drawFrame( Platform.graphics, 29,
				Game.frameCounter % Game.sprites[ 9 ].getFrameCount( 29 ),
				15 + Game.timingBarValue + Layout.markerOffset + Layout.markerPadding,
				390 + Layout.markerOffsetY,
				0 );
		// The white flash overlay is placed over the bar's area using frame 21's offsets, and
		// fades out through paintFlash.
		paintFlash( Platform.graphics,
				Game.sprites[ 9 ].getOffsetX( 21 ) + 180 + Layout.barX,
				Game.sprites[ 9 ].getOffsetY( 21 ) + 390 + Layout.barY,
				180 - Layout.flashInset,
				Layout.barHeight - 2 );
	}
	public static void placeholderDraw( int x, int y, int x2, int y2 ) {
		}
	//---------------------------------------------------------------------------
	// quick time input handling
	static void updateQuickTimeInput() {
		// The key is read once and shared by every case. Keys 18 and 19 never count as a wrong
		// answer, and neither does -1.
		int key = Platform.getKey();
		boolean success = false;
		boolean failure = false;
		// quickTimeButton of -1 or a stopped event skips all input handling, but the closing
		// animation is still checked at the end.
		if( Game.quickTimeButton > -1 && Game.quickTimeRunning ) {
			switch( Game.quickTimeType ) {
				case 0 :
					Game.quickTimeTimer -= Game.frameDelta;
					// The timeout is tested before any input, so a tap on the frame the timer runs
					// out still fails. The fail paths in this case wrap up the event themselves
					// and leave quickTimeType as it is.
					if( Game.quickTimeTimer <= 0 ) {
						// In play mode 2 every outcome also closes the dialog and resumes play.
						if( Game.playMode == 2 ) {
							World.closeDialog();
							World.resumePlay();
						}
						World.spawnEvent( 100, 0, Game.quickTimeFailEvent, -1, -1 );
						Game.quickTimeTimer = 0;
						Game.quickTimeSucceeded = false;
						Game.quickTimeRunning = false;
						Game.quickTimeSprite.setAnimation( 26, 1 );
						Game.quickTimeClosing = true;
						break;
					}
					if( Game.pointerEvent == 11 ) {
						if( Game.playMode == 2 ) {
							World.closeDialog();
							World.resumePlay();
						}
						success = true;
						World.spawnEvent( 100, 0, Game.quickTimeSuccessEvent, -1, -1 );
						Game.quickTimeRunning = false;
						break;
					}
					if( key != -1 && key != 18 && key != 19 ) {
						if( Game.playMode == 2 ) {
							World.closeDialog();
							World.resumePlay();
						}
						World.spawnEvent( 100, 0, Game.quickTimeFailEvent, -1, -1 );
						Game.quickTimeTimer = 0;
						Game.quickTimeSucceeded = false;
						Game.quickTimeRunning = false;
						Game.quickTimeSprite.setAnimation( 26, 1 );
						Game.quickTimeClosing = true;
					}
					break;
				case 1 :
					if( Game.keyEvent == 4 ) {
						success = true;
						// controller params[51] is a step counter here: 1 plays action 31 and
						// moves to 10, and 2 plays action 41 and goes back to 0.
						if( Actor.controller.params[ 51 ] == 1 ) {
							Game.player.setAction( 31 );
							Actor.controller.params[ 51 ] = 10;
							break;
						}
						if( Actor.controller.params[ 51 ] == 2 ) {
							Game.player.setAction( 41 );
							Actor.controller.params[ 51 ] = 0;
						}
					}
					break;
				case 2 :
					if( Game.keyEvent == 4 ) {
						Game.tapCount++;
					}
					// Ten tap events win. tapCount is then set to -1, so a new run must reset it
					// before counting again.
					if( Game.tapCount >= 10 ) {
						success = true;
						Game.tapCount = -1;
					}
					break;
				case 3 :
				case 5 :
				case 9 :
				case 10 :
					Platform.log( "point:" + Game.quickTimeBar );
					// After a failure quickTimeType becomes -1, but the rest of this case still
					// runs on this frame. The type 3 sound check below then no longer matches.
					if( Game.quickTimeBar < 0 ) {
						Game.quickTimeSucceeded = false;
						Game.quickTimeRunning = false;
						Game.quickTimeResult = Game.quickTimeFailEvent;
						if( Game.quickTimeType == 9 || Game.quickTimeType == 10 ) {
							Game.quickTimeSprite.setAnimation( 26, 1 );
							Game.quickTimeClosing = true;
						}
						Game.quickTimeType = -1;
					}
					if( Game.pointerEvent == 11 ) {
						// Holding the pointer fills at quickTimeFillRate per 1024 ms of frame
						// time. pointerEvent is consumed, so the fill only continues while new
						// pointer events come in.
						Game.quickTimeBar += ( ( Game.quickTimeFillRate * Platform.frameTime ) >> 10 );
						if( Game.quickTimeBar > 100 ) {
							// fully complete
							Game.quickTimeSucceeded = true;
							Game.quickTimeRunning = false;
							Game.quickTimeResult = Game.quickTimeSuccessEvent;
							if( Game.quickTimeType == 9 || Game.quickTimeType == 10 ) {
								Game.quickTimeSprite.setAnimation( 10 + Game.quickTimeButton, 1 );
								Game.quickTimeClosing = true;
							}
							Game.quickTimeType = -1;
						}
						Game.pointerEvent = 0;
						break;
					}
					if( Game.quickTimeType != 9 && Game.quickTimeType != 10 ) {
						// Without the pointer the bar drains by 50 per 1024 ms, or 35 for types 9
						// and 10. Example: a 64 ms frame drains 50 * 64 >> 10 = 3.
						Game.quickTimeBar -= ( ( 50 * Platform.frameTime ) >> 10 );
					} else {
						Game.quickTimeBar -= ( ( 35 * Platform.frameTime ) >> 10 );
					}
					if( Game.quickTimeType == 3 ) {
						Game.quickTimeSoundTimer -= Platform.frameTime;
						if( Game.quickTimeSoundTimer <= 0 ) {
							Game.quickTimeSoundTimer += 3000;
							playMusicTrack( 0, 6, false );
						}
					}
					break;
				case 4 :
					if( Game.keyEvent == 4 ) success = true;
					break;
				case 6 :
					// Same countdown as type 0, but the timeout closes the event here without a
					// fail event, and a wrong key only sets failure for the shared handling below.
					Game.quickTimeTimer -= Game.frameDelta;
					if( Game.quickTimeTimer <= 0 ) {
						Game.quickTimeTimer = 0;
						Game.quickTimeSucceeded = false;
						Game.quickTimeRunning = false;
						Game.quickTimeSprite.setAnimation( 26, 1 );
						Game.quickTimeClosing = true;
						Game.quickTimeType = -1;
						break;
					}
					if( Game.keyEvent == 4 ) {
						success = true;
						break;
					}
					if( key != -1 && key != 18 && key != 19 ) {
						failure = true;
					}
					break;
				case 7 :
					if( Game.pointerEvent == 11 ) {
						if( Game.playMode == 2 ) {
							World.closeDialog();
							World.resumePlay();
						}
						success = true;
						Game.quickTimeRunning = false;
						// Success here also restarts Actor.actionTimer and puts the player into
						// action 27.
						Actor.actionTimer = 0;
						Game.player.setAction( 27 );
					}
					break;
				case 8 :
					Game.quickTimeTimer -= Game.frameDelta;
					if( Game.quickTimeTimer <= 0 ) {
						Game.quickTimeTimer = 0;
						Game.quickTimeSucceeded = false;
						Game.quickTimeRunning = false;
						Game.quickTimeSprite.setAnimation( 26, 1 );
						Game.quickTimeClosing = true;
						Game.quickTimeType = -1;
						Game.quickTimeResult = Game.quickTimeFailEvent;
						break;
					}
					if( Game.pointerEvent == 11 ) {
						Game.pointerEvent = 0;
						success = true;
						Game.quickTimeResult = Game.quickTimeSuccessEvent;
						break;
					}
					if( key != -1 && key != 18 && key != 19 ) {
						failure = true;
						Game.quickTimeResult = Game.quickTimeFailEvent;
					}
					break;
				case 11 :
					// The key must equal 6 + button or the paired key listed. Example: button 2
					// accepts key 8 or key 1.
					if( key == 6 + Game.quickTimeButton || ( Game.quickTimeButton == 2 && key == 1 )
					|| ( Game.quickTimeButton == 6 && key == 4 )
					|| ( Game.quickTimeButton == 4 && key == 3 )
					|| ( Game.quickTimeButton == 8 && key == 2 )
					|| ( Game.quickTimeButton == 5 && key == 5 ) )
					{
						success = true;
						Game.graphQuickTimeActive = false;
						Game.quickTimeRunning = false;
					}
					break;
			}
			// Shared wrap-up for the cases that only set success or failure. Clearing keys stops
			// the same press from being read again next frame, and quickTimeType -1 stops every
			// switch from matching this event again.
			if( success ) {
				Platform.log( "YOU PRESSED THE QUICKTIME KEY" );
				Game.quickTimeSucceeded = true;
				// Type 6 plays animation 24 once and closes. Other types loop the button's
				// animation 10 + button without setting the closing flag.
				if( Game.quickTimeType == 6 ) {
					Game.quickTimeSprite.setAnimation( 24, 1 );
					Game.quickTimeClosing = true;
				} else {
					Game.quickTimeSprite.setAnimation( 10 + Game.quickTimeButton, -1 );
				}
				Game.quickTimeTimer = 1500;
				Game.quickTimeRunning = false;
				Platform.clearKeys();
				Game.quickTimeType = -1;
			} else if( failure ) {
				Platform.log( "YOU PRESSED THE wrong KEY" );
				Game.quickTimeSucceeded = false;
				Game.quickTimeSprite.setAnimation( 26, 1 );	// fail
				Game.quickTimeClosing = true;
				Game.quickTimeTimer = 1500;
				Game.quickTimeRunning = false;
				Platform.clearKeys();	// release keypress
				Game.quickTimeType = -1;
			}
		}
		// The closing flag drops once the one-shot result animation has finished, and
		// drawQuickTimeOverlay stops drawing it.
		if( Game.quickTimeClosing ) {
			if( Game.quickTimeSprite.isAnimationDone() ) {
				Game.quickTimeClosing = false;
			}
		} 
	}
	
	/**
	 * Vibration counts as on only when byte 3 of the save data is exactly 1.
	 */
	static boolean isVibrateEnabled() {
		return Game.saveData[3] == 1;
	}

	static void resetSaveData() {
		Platform.log("Initializing RMS...");
		// A new array starts all zeros, so every byte not set below, including the item, realm and
		// relic slots, is zero until the next save copies the reset Game fields in. Nothing is
		// stored here: loadSaveData saves straight after, and resetGameSaveData saves after
		// restoring bytes 0 to 3.
		Game.saveData = new byte[ 75 ];
		Game.saveData[ 0 ] = (byte) Game.languageIds[ 0 ];
		Game.saveData[3] = (byte) 0;
		Game.saveData[7] = 0;
		Game.saveData[4] = 0;
		Game.gold = 0;
		
		Inventory.resetItems();
		Realms.resetRealms();
		Game.resetRelics();
		Game.resetSpells();
		Game.resetOres();
		int i;
		// The ore bytes are zeroed and read back, so every ore flag ends up false.
		for( i = 0 ; i < 11; i++ ) {
			Game.saveData[64 + i] = 0;
			Game.oreFlags[ i ] = ( Game.saveData[64 + i] != 0 );
		}
	}
	
	/**
	 * Resets the save data but keeps its first four bytes
	 */
	static void resetGameSaveData() {
		// The first four bytes are copied out before resetSaveData replaces the array and written
		// back into the new one before saving, so they survive in storage. Reloading afterwards
		// runs the language check again and sets the Game fields from the stored record. Any
		// exception aborts the sequence without notice.
		try {
			Platform.log("Resetting game-specific RMS...");
			byte[] tmp = new byte[ 4 ];
			for (int i = 0; i<tmp.length; i++)
				tmp[i] = Game.saveData[i];
			resetSaveData();
			for (int i = 0; i<tmp.length; i++)
				Game.saveData[i] = tmp[i];
			saveGameData();
			loadSaveData();
		} catch( Exception rmre ) { 
		} 
	}
}
