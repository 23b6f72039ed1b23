/*
 * Couples an AnimatedTile view with a per-type int attribute array, and uses the type code to
 * choose how the entity is initialised, updated each tick by execute, and drawn by render or
 * renderOverlay. Most type-specific work is handed to BattleController, GameController and
 * GameStateMachine. Static fields hold state shared by every entity: facing, phase, mode, cursor,
 * hit box, object grids and the two tile sets. Static helpers such as updateSprite, setTarget and
 * checkCollisions read that state. Factory methods build pooled type-302 decor, type-5 units and
 * type-10 markers.
 */
import javax.microedition.lcdui.Graphics;

final class Entity {
	/**
	 * Holds position, sequence and map; once release sets it to null, attach, render and
	 * renderOverlay do nothing.
	 */
	AnimatedTile view;
	/**
	 * The meaning of each index depends on type; the constructor reads slots 4 and 5, and type 23
	 * also reads slot 7.
	 */
	int[] attrs;
	int type;
	int group;
	int flags;

	/**
	 * Types below 10 start on sequence 0 for type 0 and on attrs[5] otherwise. Types 10 to 21 hand
	 * a non-negative attrs[4] to GameController.resetDelay, else they use sequence attrs[5]. Type
	 * 23 resets its timed event and pauses timer attrs[7]; every other type gets no sequence here.
	 */
	public Entity(int group, int type, int x, int y, int[] attrs) {
		this.group = group;
		this.type = type;
		this.attrs = attrs;
		view = new AnimatedTile(null, x, y, null);
		if (type < 10) {
			if (type == 0) {
				view.setSequence(0);
				return;
			}
			view.setSequence(this.attrs[5]);
			return;
		}
		if (type < 22) {
			if (type == 64 || type == 65) {
			} else if (this.attrs[4] >= 0) {
				GameController.resetDelay(view, this.attrs[4]);
				return;
			} else {
				view.setSequence(this.attrs[5]);
				return;
			}
		} else if (type == 23) {
			BattleController.resetTimedEvent(this.attrs);
			GameController.pauseTimer(this.attrs[7]);
			return;
		}

	}

	/**
	 * With freeMap false, the map reference is dropped without being disposed. Afterwards view and
	 * attrs are null, so execute and the static helpers must not be called on this entity.
	 */
	final void release(boolean freeMap) {
		if (view != null) {
			if (view.map != null) {
				if (freeMap) {
					view.map.dispose();
				}
				view.map = null;
			}
			view = null;
		}
		attrs = null;
	}

	final void attach(GraphicsUtils map) {
		if (view != null && map != null) {
			view.attachMap(map);
		}
	}

	/**
	 * New slots start at zero; for example, length 10 with extra 4 gives 14 slots, with indices 10
	 * to 13 set to 0. extra must not be negative.
	 */
	final void extendAttrs(int extra) {
		int a = attrs.length + extra;

		final int[] grown = new int[a];
		System.arraycopy(attrs, 0, grown, 0, attrs.length);
		attrs = grown;
	}

	/**
	 * Per-tick update: cases that return skip view.updateFrame, while types 1, 15 and every
	 * unlisted type reach it.
	 */
	final void execute() {

		switch (type) {

		case 0:
			BattleController.startAnimation(view);
			return;

		case 15:
			// No break here: type 15 falls through to the type-1 timed-action check after syncing
			// to its target.
			GameController.syncObjectToTarget(this);

		case 1:
			GameController.checkTimedAction(type, attrs);
			break;

		case 5:
			BattleController.updateEntity(this, GameScreen.effectList,
					GameScreen.effectCount, GameScreen.spawnList,
					GameScreen.activeCount);
			return;

		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 36:
			BattleController.updateTrigger(type, attrs, view.getPosX(),
					view.getPosY(), group);
			return;

		case 34:
			BattleController.checkMusicZone(attrs, view.getPosX(),
					view.getPosY());
			return;

		case 62:
		case 63:
			BattleController.updateSwitch(this);
			return;

		case 302:
			BattleController.updateDecor(this);
			return;

		default:

			break;
		}

		view.updateFrame();
	}

	/**
	 * Requires a view, and a map unless the type is 301 or 303. Drawing is bracketed by
	 * applyOffset and revertOffset, so the type-specific paint happens between the two.
	 */
	final void render(Graphics g, boolean shifted) {
		if (view == null) {
			return;
		}


		if (view.map == null && type != 301 && type != 303) {
			return;
		}

		GameStateMachine.applyOffset(view, type, shifted, attrs);

		// Other types, except 5, reset the palette to the engine default. Types 0 and 1, and type
		// 5 when it can act, take the shadow branch. There, type 0 is skipped when phase is 9, 10
		// or 25 (the set bits of 0x2000600), and type 5 is skipped when attrs[4] is 5.
		if ((type != 0 && type != 1) && (type != 5 || !GameLogic.canAct(this))) {
			if (type != 5 && view != null && view.map != null) {
				int offset = GameEngine.getDefaultOffset();
				view.map.setPalette(offset);
			}
		} else {
			// shadow under the sprite
			if (type == 0 && (0x2000600 & 1 << phase) == 0
					|| type == 5 && attrs[4] != 5 || type == 1) {
				int slot = 0;
				// posX 163840 (10 << 14) shifts down to 10, so shadowX is -4.
				int shadowX = (view.posX >> 14) - 14;
				int shadowY = (view.posY >> 14) - 5;
				GameScreen.spriteSets[23].paintFrame(g, 0, shadowX,
						shadowY, 0);
			}

		}

		switch (type) {
		default:
			view.paint(g);
			break;

		case 0:
			BattleController.renderAll(this, g);
			break;

		case 5:
			BattleController.renderUnit(this, g);
			break;

		case 12:
			BattleController.drawRepeatedTiles(g, view, attrs);
			break;

		case 61:
			BattleController.paintTile(g, view);
			break;

		case 302:
			BattleController.paintDecor(g, view,
					attrs);
			break;

		case 1:
			if (attrs[2] != 0) {
				// A non-zero attrs[2] forces palette 0 before the plain paint.
				view.map.palette = 0;
			}

			view.paint(g);
			break;
		}

		GameStateMachine.revertOffset(view, type, shifted, attrs);
	}

	/**
	 * Same guards and offset bracketing as render, but only types 0 and 5 draw anything; other
	 * types just apply and revert the offset.
	 */
	final void renderOverlay(Graphics g, boolean shifted) {
		if (view == null) {
			return;
		}


		if (view.map == null && type != 301 && type != 303) {
			return;
		}

		GameStateMachine.applyOffset(view, type, shifted, attrs);
		switch (type) {

		case 0:
			BattleController.renderAll(this, g);
			break;

		case 5:
			BattleController.renderUnit(this, g);
			break;
		}

		GameStateMachine.revertOffset(view, type, shifted, attrs);
	}

	/**
	 * Only attrs[32] == 0 resolves, to the camera target; any other value gives null. attrs must
	 * have at least 33 slots.
	 */
	static Entity findOwner(Entity entity) {
		int i = entity.attrs[32];
		switch (i) {
		default:
			return null;

		case 0:
			return GameScreen.cameraTarget;
		}
	}

	/**
	 * base starts at 1 for facing 4112 or 16388 and 0 otherwise. A non-negative offset is added
	 * directly; otherwise attrs[4] picks the offset. For example, facing 16388 with attrs[4]=6 and
	 * attrs[5]=1 gives 1+11=12. States 8 and 5 can overwrite base and ignore facing; 5 with
	 * attrs[5]==3 keeps the current sequence.
	 */
	static void updateFrame(Entity entity, int offset) {
		int base = 0;
		switch (entity.attrs[6]) {
		default:

			break;

		case 258:
		case 1032:
			base = 0;
			break;

		case 4112:
		case 16388:
			base = 1;
			break;
		}

		if (offset >= 0) {
			base += offset;
		} else {
			switch (entity.attrs[4]) {
			default:


				break;

			case 2:
				base += 0;
				break;

			case 8:
				base = 13;
				break;

			case 0:
				switch (entity.attrs[5]) {
				default:

					break;

				case 0:
					base += 0;
					break;

				case 1:
					base += 5;
					break;
				}

				break;

			case 5:
				if (entity.attrs[5] == 3) {
					base = entity.view.sequenceId;
				} else if (entity.attrs[5] == 1) {
					base = 4;
				} else {
					base += 15;
				}

				break;

			case 6:
				switch (entity.attrs[5]) {
				default:

					break;

				case 0:
					base += 9;
					break;

				case 1:
					base += 11;
					break;
				}

				break;

			case 11:
				base += 17;
				break;

			case 12:
				base += 5;
				break;

			case 1:
				base += 19
						+ GameLogic.getDirectionIndex(entity,
								entity.attrs[30]);
				break;

			case 3:
			case 4:
				base += 7;
				break;
			}

		}

		// The sequence changes only when it differs and, if a map is attached, fits within its
		// animFrameCount.
		if (base != entity.view.sequenceId) {
			if( entity.view.map == null || base < entity.view.map.animFrameCount.length )
				entity.view.setSequence(base);
		}
	}

	/**
	 * Left holding the item id from the last hitTest.
	 */
	static int currentItem;

	/**
	 * Width, height and a signed vertical shift come from table columns 31, 32 and 30 for the
	 * item. For example, w=12, h=20, position (100,50) and shift -4 gives the rect (94,36,12,20).
	 * The cell mask is 0x592 with tileFlag's bits cleared.
	 */
	static boolean hitTest(Entity ent, int tileFlag) {
		currentItem = ent.attrs[0];
		int posY = ent.view.getPosY();
		int w = GameEngine.readTableU16(currentItem, 31);
		int h = GameEngine.readTableU16(currentItem, 32);
		// box is centred on the entity, shifted vertically by the table offset
		boolean result = GameEngine.anyCellInRect(ent.view.getPosX() - (w >> 1),
				(posY - (h >> 1)) + GameEngine.readTableS16(currentItem, 30),
				w, h, 0x592 & ~tileFlag);
		return result;
	}

	/**
	 * Read by updateSprite and by the type-0 shadow test in render.
	 */
	static int phase = 0;
	static int currentMode = -1;
	static int facing = 16388;
	static int lastFacing = 16388;
	static int scrollX;
	static int scrollY;
	static boolean flipped = false;

	static final int[] levelSteps = { 2, 3, 5 };

	static final int[] cooldowns = { 225, 225, 225, 225 };

	/**
	 * selectedTab takes direction only while mapWidth is 0. A negative target is replaced by
	 * GameLogic.findOpenDirection. When bit value 8 of stateFlags is set, the frame lookup shifts
	 * by 3; for example, direction 4 reads frameIndexes[7] = 5. direction+3 must stay below 14.
	 */
	static void setTarget(Entity entity, int direction, int target) {
		selectedTab = GameScreen.mapWidth == 0 ? direction : 0;
		targetIndex = target;
		if (target < 0) {
			targetIndex = GameLogic.findOpenDirection(direction);
		}
		if (entity != null && entity.view != null && direction != -1) {
			BattleController.releaseSlotRange(entity.view);
			int v = stateFlags & 8;
			int dir = direction;
			if (v != 0) {
				dir += 3;
			}
			entity.attrs[2] = frameIndexes[dir];
			BattleController.loadEquipSprites();
		}
	}

	static void interact(Entity ent, Entity[] ents, int power) {
		interactWith(ent, ents, power, false, false, -1);
	}

	/**
	 * The attack runs first. A non-negative targetFilter takes priority over setCursor, which
	 * selects mode 4; interact passes neither.
	 */
	static void interactWith(Entity ent, Entity[] ents, int battleFlags,
			boolean setCursor, boolean snapCursor, int targetFilter) {
		GameLogic.tryAttack(ent, ents, battleFlags, snapCursor);
		if (targetFilter >= 0) {
			BattleController.setTargetMode(targetFilter);
		} else if (setCursor) {
			BattleController.setTargetMode(4);
		}

		BattleController.updateStart(ent);
	}

	static void assignTo(int state, Entity entity) {
		BattleController.changeState(state, currentMode,
				entity);
	}

	static int subMode = -1;

	/**
	 * Indexed by direction in setTarget, plus 3 when stateFlags has bit value 8.
	 */
	static final int[] frameIndexes = { 1, 1, 1, 1, 1, 1, 1, 5, 4, 6, 4, 4, 4, 4 };

	static void setMode(int level, Entity ent, boolean force) {
		Entity.currentMode = level;
		if (force) {
			BattleController.releaseSlotRange(ent.view);
		}
	}

	/**
	 * Starts from frame 2 or 3 by global facing. A non-negative mode adds mode and uses
	 * tileSet[0]. Otherwise phase adds an offset; 'frame %= 2' folds 2/3 to 0/1 first. For
	 * example, phase 7 with subMode 1 and kind 2 gives 3+40+8=51 on tileSet[1].
	 */
	static void updateSprite(AnimatedTile animator, int mode) {
		int frame = 3;
		switch (facing) {
		case 258:
		case 16388:
			frame = flipped ? 2 : 3;
			break;
		case 1032:
			frame = 2;
			break;
		case 4112:
			frame = 3;
			break;
		}

		// selects tileSet[1] when set, tileSet[0] otherwise
		int useAltSet = 1;
		GraphicsUtils map = animator.map;
		if (mode >= 0) {
			frame += mode;
			useAltSet = 0;
		} else {
			switch (phase) {
			case 1:
				frame += 4;
				break;
			case 2:
				frame += 8;
				break;
			case 3:
				frame += 12;
				break;
			case 6:
				switch (currentMode) {
				case 1:
					frame %= 2;
					frame += 12;
					break;
				}
				useAltSet = 0;
				break;
			case 7:
				int kind = GameLogic.countActiveSlots(currentMode);
				if (subMode == 0) {
					frame %= 2;
					switch (variant) {
					default:
						frame += 20 + kind * 2;
						break;
					case 0:
						frame += 20 + kind * 2;
						break;
					case 1:
						frame += 26 + kind * 2;
						break;
					case 2:
						frame += 32 + kind * 2;
						break;
					}
				} else if (subMode == 4) {
					frame %= 2;
					frame += 38 + kind * 2;
				} else if (subMode == 1) {
					frame += 40 + kind * 4;
				} else if (subMode == 2) {
					frame %= 2;
					frame += 52 + kind * 2;
				} else if (subMode == 3) {
					frame %= 2;
					frame += 58 + kind * 2;
				} else if (subMode == 5) {
					frame %= 2;
					frame += 54 + kind * 2;
				} else
					frame += 0 + kind * 4;
				break;
			case 19:
				frame += 60;
				break;
			case 13:
				useAltSet = 0;
				frame %= 2;
				switch (currentMode) {
				case 0:
					frame += 6;
					break;
				case 1:
					frame += 0;
					break;
				case 2:
					frame += 6;
					break;
				case 3:
					useAltSet = 1;
					frame += 64;
					break;
				}
				break;
			case 14:
				useAltSet = 0;
				frame %= 2;
				frame += 6;
				break;
			case 23:
				frame %= 2;
				frame += 64;
				break;
			}
		}

		if (useAltSet != 0) {
			animator.map = tileSet[1];
		} else {
			animator.map = tileSet[0];
		}
		// Comparing the map too resets the sequence when only the tile set changed, even if the
		// frame index matches.
		if (frame != animator.sequenceId || map != animator.map) {

			if( animator.map == null || frame < animator.map.animFrameCount.length ) {
				animator.setSequence(frame);
			}
		}
	}

	static boolean flag_at_limit;

	static final int[] weights = { 1, 1, 1, 1, 1, 1, 1 };

	static void setMenuState(int state) {
		Entity.menuState = state;
		BattleController.resetStepCount();
	}

	static void saveCursor(Entity entity) {
		BattleController.resetStepCount();
		cursorX = entity.view.posX;
		cursorY = entity.view.posY;
	}

	static int cursorX;
	static int cursorY;

	static int menuState;

	/**
	 * Unlike hitTest, the box is anchored at position minus offsetX/offsetY and uses the static
	 * hitWidth/hitHeight, which start at 12.
	 */
	static boolean isInRange(Entity entity, int mask) {
		return GameEngine.anyCellInRectInner(entity.view.getPosX() - offsetX, entity.view
				.getPosY() - offsetY, hitWidth, hitHeight, mask);
	}

	static int hitWidth = 12;
	static int hitHeight = 12;
	static int offsetX;
	static int offsetY;

	// maps each facing value to its opposite
	static int oppositeFacing(int dir) {
		switch (dir) {
		case 258:
			dir = 16388;
			break;
		case 1032:
			dir = 4112;
			break;
		case 4112:
			dir = 1032;
			break;
		case 16388:
			dir = 258;
			break;
		default:
			break;
		}
		// Values other than the four facings come back unchanged.
		return dir;
	}

	/**
	 * Only when countOccupied returns 1, the row attrs[12] of objectGrid is scanned from its last
	 * column down, and the first type-5 unit that is not disabled is returned.
	 */
	public static Entity findLinkedUnit(Entity entity) {
		int side;
		if ((side = GameLogic.countOccupied(entity)) == 1) {
			int row = entity.attrs[12];
			for (int i = objectGrid[entity.attrs[12]].length - 1; i >= 0; i--) {
				if (objectGrid[row][i] != null && objectGrid[row][i].type == 5
						&& GameLogic.isNotDisabled(objectGrid[row][i])) {
					return objectGrid[row][i];
				}
			}
		}
		return null;
	}

	/**
	 * Each hit box of the source's current frame is moved to the source position and tested
	 * against the first count targets. Those targets must be type 5 and active, or type 0, or type
	 * 62. A target overlapped by several boxes is hit once per box, unless the line to it is
	 * blocked.
	 */
	static void checkCollisions(Entity attacker, AnimatedTile source, Entity[] targets,
			int power, int param, int count, boolean unused) {
		int boxCount = GameEngine.getSpriteImageIndex(source);
		for (int b = 0; b < boxCount; b++) {
			int[] box = GameEngine.getSpriteFrameRect(source, b);
			int x = source.getPosX() + box[0];
			int y = source.getPosY() + box[1];
			int w = box[2];
			int h = box[3];
			for (int t = 0; t < count; t++) {
				if (targets[t] != null && (targets[t].type == 5 && GameLogic.isActiveAndAble(targets[t])
						|| targets[t].type == 0 || targets[t].type == 62)) {
					int[] rect = GameLogic.getBounds(targets[t]);
					if (GameEngine.isBlockedPoint(x, y, w, h, rect[0], rect[1], rect[2], rect[3])
							&& !GameLogic.isLineBlocked(attacker.view, targets[t].view)) {
						applyHit(targets[t], attacker, power, param, x, y, w, h);
					}
				}
			}
		}
	}

	/**
	 * Type 0 takes a skill and type 5 takes damage, both scaled by getAttackPower; any other type
	 * returns without effect.
	 */
	private static void applyHit(Entity target, Entity attacker, int power, int param,
			int x, int y, int w, int h) {
		int kind = GameLogic.getDirection(attacker);
		if (target.type == 0) {
			BattleController.applySkill(target, attacker, GameLogic.getAttackPower(attacker, power), kind, power, param);
			return;
		}
		if (target.type == 5) {
			BattleController.applyDamage(target, GameLogic.getAttackPower(attacker, power), attacker, power, param, kind);
		}
	}

	public static boolean paused = false;
	public static boolean suspended = false;
	static int stateParam;
	static int remaining;
	static int selectedTab = 2;
	static int targetIndex = -1;
	static int stateFlags;
	static int variant;

	static int[] pendingArgs = new int[4];
	/**
	 * updateSprite picks index 1 or 0 and assigns it as the animator's map.
	 */
	static GraphicsUtils[] tileSet = new GraphicsUtils[2];
	static AnimatedTile[] views;

	static byte[] byteBuf = new byte[3];

	static boolean loaded = false;
	static boolean operating = false;

	static int state_i = 0;
	static int pending_index_i = -1;
	static int[] slotWidths = {300, 340, 380, 380};
	static int active_item_count_i;
	static int live_item_count_i;
	static boolean dirty = true;
	static int[] projectileSlots = new int[24];
	static int focusIndex = -1;
	static int hoverIndex = -1;
	static int pressedIndex = -1;
	static int tagIdx = -1;
	static int selectedTagIdx = -1;
	static int sequence;
	static int baseTicks = 1426;
	static int defaultFacing = 16388;
	static int speed = 1;

	static Entity[][] objectGrid;
	static int gridWidth;
	static Entity[][] secondaryGrid;
	static int secondaryWidth;
	static int depth;
	static int overlayWidth;
	static int target = -1;
	static int holdTimer = -1;
	static int alertTimer = -1;
	static int idleTicks = -1;
	static int finishStep = -1;
	static int liveProjectiles;
	static int lastIndex;
	static int lastX;
	static int lastY;
	static boolean cheatMode;
	static boolean debugMode;
	static boolean verbose;
	static boolean alertTriggered;
	static boolean animationStarted;

	/**
	 * Builds 15 idle type-302 entities in group -1, with 11 slots each. Slots 1 and 5 hold -1,
	 * which resetObject treats as no timer.
	 */
	static Entity[] createPool() {
		Entity[] r = new Entity[15];
		int[] attrs  ;
		int i;

		for (i = 0; i < 15; ++i) {
			(attrs = new int[11])[0] = 0;
			attrs[1] = -1;
			attrs[5] = -1;
			attrs[3] = 0;
			r[i] = new Entity(-1, 302, 0, 0, attrs);
		}

		return r;
	}

	/**
	 * Timers in slots 1 and 5 are cleared only when non-negative and then set to -1, so a second
	 * reset does not clear them again.
	 */
	static void resetObject(Entity e) {
		e.attrs[0] = 0;
		e.view.map = null;
		e.attrs[3] = 0;

		if (e.attrs[1] >= 0) {
			GameController.markTimerCleared(e.attrs[1]);
			e.attrs[1] = -1;
		}

		if (e.attrs[5] >= 0) {
			GameController.markTimerCleared(e.attrs[5]);
			e.attrs[5] = -1;
		}

		BattleController.linkTrigger(e, null);
	}

	static Entity findById(int id) {
		return null;
	}

	/**
	 * Returns a new array, which the caller must keep. For example, 4 entities with spec[5]=3 and
	 * nextGroup 9 adds indices 4 to 6 in groups 10, 11 and 12. spec[16] records the first new
	 * index. Each unit gets its own copy of the template, with state 7 and the given owner.
	 */
	static Entity[] spawnGroup(int owner, Entity[] ents, int x, int y, int[] spec, int nextGroup) {
		int length = ents.length;
		int[] source = new int[3];
		Entity[] grown = new Entity[length + spec[5]];
		System.arraycopy(ents, 0, grown, 0, length);
		spec[16] = length;
		source[0] = spec[8];
		source[1] = spec[9];
		source[2] = spec[10];
		int[] template;
		(template = GameLogic.initStats(source, true))[4] = 7;
		template[26] = owner;
		for (int i = length; i < length + spec[5]; i++) {
			int[] copy = new int[template.length];
			System.arraycopy(template, 0, copy, 0, template.length);
			grown[i] = new Entity(++nextGroup, 5, x, y, copy);
		}
		return grown;
	}

	/**
	 * Centred on the spec rect: x 40 with spec[2] 16 gives 48. attrs[4] = -1 makes the constructor
	 * use spec[6] as the sequence.
	 */
	static Entity createMarker(int x, int y, int[] spec) {
		int[] attrs;
		(attrs = new int[10])[0] = spec[4];
		attrs[1] = spec[5];
		attrs[2] = 0;
		attrs[3] = 0;
		attrs[4] = -1;
		attrs[5] = spec[6];
		attrs[6] = 0;
		return new Entity(-1, 10, x + (spec[2] >> 1), y + (spec[3] >> 1), attrs);
	}
}
