/**
 * Static routines that load and free actor graphics, set each actor up by type, keep actors in
 * key-sorted doubly linked lists, and run per-frame state machines for several actor kinds.
 * fromData builds an actor and links it into one of the Actor.unitLists lists; initAllStates then
 * walks every list through initState, which creates the animator that the update methods depend
 * on. Each update routine subtracts GameCanvas.frameDeltaMs from the actor's timers and moves to a
 * new status through setState, setAction, startPhase or setNextState; these store the status and
 * start a matching animation track. All shared data lives in static fields of Actor and
 * GameScreen, so calls must run on the single game thread.
 */
public final class ActorLogic
{
	/**
	 * Loads the graphic for cell slot l once: visitedA marks a wanted slot and visitedB a loaded
	 * one. Slots 1 and 2 borrow GameScreen.sprites[9] and [4] when those exist. They return before
	 * visitedB is set, so the borrow is repeated on every call. Disabled slots are skipped
	 * entirely.
	 */
	static void loadSprite(int l)
	{

		if (!SlotFlags.enabled[l]) {
			return;
		}
		if (Actor.visitedA[l] && !Actor.visitedB[l]) {
			if (l == 1 && GameScreen.sprites[9] != null) {
				Actor.mapCells[l] = GameScreen.sprites[9];
				return;
			}
			if (l == 2 && GameScreen.sprites[4] != null) {
				Actor.mapCells[l] = GameScreen.sprites[4];
				return;
			}
			// A slot that was built here is marked in visitedB, so later calls skip the build and
			// reach only the slot-31 check below.
			Actor.mapCells[l] = GameUtils.createWindow(l, Actor.tileIndexA[l], GameScreen.isVisible(l), GameScreen.isVisible(l));
			Actor.visitedB[l] = true;
		}

		// This runs on every call for slot 31 while lastSelection is positive, so each such call
		// replaces Actor.drawer with a new player.
		if (GameScreen.lastSelection > 0 && Actor.mapCells[31] != null && l == 31) {
			Actor.drawer = new SoundPlayer(Actor.mapCells[31], 160, 120);
			Actor.drawer.setTrackIndex(1, 1);
		}
	}


	/**
	 * Stores facing in bit 0 of state. The mapping is inverted when the actor is in its active
	 * state. Active with facing 0 clears the bit; inactive with facing 0 sets it. A facing other
	 * than 0 or 1 (case 48 of initState sets -1) leaves the bit alone. The animator's anchor then
	 * takes the low four state bits.
	 */
	public static void updateFacing(Actor eZ)
	{
		int l = eZ.isInActiveState() ? 1 : 0;

		if (l != 0 && eZ.facing == 0 || l == 0 && eZ.facing == 1) {
			eZ.state &= -2;
		} else if (l != 0 && eZ.facing == 1 || l == 0 && eZ.facing == 0) {
			eZ.state |= 1;
		}

		if (eZ.animator != null) {
			eZ.animator.anchor = eZ.state & 0xf;
		}
	}

	/**
	 * Inverse of updateFacing: reads bit 0 of state back into facing, under the same inversion for
	 * the active state. For the player actor the result is also copied to GameScreen.optionC.
	 */
	public static void refreshFacing(Actor eZ)
	{

		if (eZ.isInActiveState()) {
			eZ.facing = (eZ.state & 1) == 0 ? 0 : 1;
		} else {
			eZ.facing = (eZ.state & 1) == 0 ? 1 : 0;
		}

		if (eZ == GameScreen.gameState) {
			GameScreen.optionC = GameScreen.gameState.facing;
		}

		if (eZ.animator != null) {
			eZ.animator.anchor = eZ.state & 0xf;
		}
	}


	/**
	 * True for intangible actors, and for unit type 45 while its status is 25.
	 */
	static boolean isInactive(Actor eZ)
	{

		if (eZ.intangible) {
			return true;
		}

		if (eZ.unitType == 45) {
			switch (eZ.status) {
			case 25:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Sets up an actor by unitType. Most branches create the animator only when it is still null,
	 * so a repeat call keeps the existing one. Cases 26, 44 and 45 also reposition the actor or
	 * reset values on every call. Cases 21, 22, 25, 27 and 23 leave the switch by break and share
	 * the visualType decoding at the end; every other case returns.
	 */
	static void initState(Actor eZ)
	{
		new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).append("  m_sprite:").append(eZ.visualType).toString();

		GameCanvas.onStart();
		// These two flags are cleared on every call, before the per-type work.
		eZ.timer4 = false;
		eZ.hitFlag = false;
		switch (eZ.unitType)
		{

		case -12:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(GameScreen.sprites[13], eZ.screenX, eZ.screenY);
				eZ.animator.setTrackIndex(0, 1);
				eZ.state2 = true;
			}
			return;

		case -10:
			if (eZ.animator == null) {
				// An actor held in timer2 acts as the owner. A shot owned by the player draws from
				// cell slot 27 and plays with 1. Any other owner lends its own animation sequence,
				// played with -1.
				if (eZ.timer2 == GameScreen.gameState) {
					eZ.animator = new SoundPlayer(Actor.mapCells[27], eZ.screenX, eZ.screenY);
					eZ.animator.setTrackIndex(eZ.priority, 1);
				} else {
					eZ.animator = new SoundPlayer(eZ.timer2.animator.getSequence(), eZ.screenX, eZ.screenY);
					eZ.animator.setTrackIndex(eZ.priority, -1);
				}
				eZ.getBounds();
				return;
			}
			return;

		case -9:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(GameScreen.sprites[13], eZ.screenX, eZ.screenY);
				eZ.animator.setTrackIndex(eZ.priority, -1);
				eZ.getBounds();
				return;
			}
			return;

		case -7:
			if (eZ.animator == null) {
				// The top 4 bits of visualType select the source and the low 28 bits give the
				// index. Source 0 reads Actor.mapCells and source 1 reads GameScreen.sprites. For
				// example, 0x1000000C decodes to source 1, index 12.
				int i = (eZ.visualType & 0xf0000000) >>> 28;
				int j = eZ.visualType & 0xfffffff;
				if (i == 0) {
					new StringBuffer().append(j).append(" Object: ").append(eZ.colorMode).toString();
					GameCanvas.onStart();
					eZ.animator = new SoundPlayer(Actor.mapCells[j], eZ.screenX, eZ.screenY);
				} else
				if (i == 1) {
					eZ.animator = new SoundPlayer(GameScreen.sprites[j], eZ.screenX, eZ.screenY);
				}
				eZ.animator.setTrackIndex(eZ.priority, -1);
				return;
			}
			return;

		case -5:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(eZ.timer2.animator.getSequence(), eZ.screenX, eZ.screenY);
				eZ.animator.setTrackIndex(eZ.priority, -1);
				eZ.getBounds();
				return;
			}
			return;

		case -3:
			// Only attaches when the owning actor is type 45 with attributes[45] equal to 18; any
			// other owner leaves the animator unset.
			if (eZ.animator == null && eZ.timer2.unitType == 45 && eZ.timer2.attributes[45] == 18) {
				eZ.animator = new SoundPlayer(eZ.timer2.animator.getSequence(), eZ.screenX, eZ.screenY);
				eZ.sendInput(Actor.driftTable[0], 1);
				return;
			}
			return;

		case -2:
			// Setting up a -2 actor resets the global selection to -1, which other code here reads
			// as "no item".
			GameScreen.selectedItem = -1;
			return;

		case 7:
		case 20:
			return;

		case 41:
		case 42:
			return;

		case 21:
		case 22:
		case 25:
		case 27:
			break;

		case 23:
		{
			// A positive id in attributes[15] links this actor to that entity. When the entity is
			// type 21, it gets a back-reference in its timer2.
			if (eZ.attributes[15] > 0) {
				eZ.target = GameLogic.findEntityById(eZ.attributes[15]);
				if (eZ.target != null && eZ.target.unitType == 21) {
					eZ.target.timer2 = eZ;
				}
			}
			break;
		}

		case 43:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).append("  m_sprite:").append(eZ.visualType).toString();

				GameCanvas.onStart();
				eZ.sendInput(eZ.priority, -1);
				eZ.setState(0);
				eZ.getBounds();
				return;
			}
			return;

		case 24:
		{
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapCells[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.sendInput(eZ.priority, -1);
				ActorLogic2.setPhase(eZ, 0);
				eZ.getBounds();
				return;
			}
			return;
		}

		case 26:
		{
			if (eZ.animator == null) {
				int k = (eZ.visualType & 0xf0000000) >>> 28;
				int l = eZ.visualType & 0xfffffff;
				if (k == 0) {
					new StringBuffer().append(l).append(" Object: ").append(eZ.colorMode).toString();
					GameCanvas.onStart();
					eZ.animator = new SoundPlayer(Actor.mapCells[l], eZ.screenX, eZ.screenY);
				} else
				if (k == 1) {
					eZ.animator = new SoundPlayer(GameScreen.sprites[l], eZ.screenX, eZ.screenY);
				}
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.animator.setTrackIndex(eZ.priority, -1);
				eZ.getBounds();
			}
			// Runs on every call, animator new or not. Status 1 is the moving status of
			// updateMovement, and flags takes its countdown from attributes[4].
			eZ.status = 1;
			eZ.flags = eZ.attributes[4];
			int l = eZ.animator.getSequence().getOffsetX(eZ.animator.getCurrentValue());
			int i1 = l + eZ.animator.getSequence().getSpan(eZ.animator.getCurrentValue());
			// Places the actor just off screen. With attributes[2] equal to 1 it sits left of 0 by
			// the sprite's right extent. Otherwise it sits at 320 plus the left offset. For
			// example, offset -10 and span 40 give screenX -30 on the left side, or 330 on the
			// right.
			eZ.screenX = eZ.attributes[2] == 1 ? 0 - GameCanvas.absInt(i1) : 320 + GameCanvas.absInt(l);
			// posY carries 8 fraction bits; adding 128 before the shift rounds to the nearest
			// pixel. For example, posY 25600 gives row 100, plus a random extra up to
			// attributes[1].
			eZ.screenY = (eZ.posY + 128 >> 8) + GameCanvas.randomRange(0, eZ.attributes[1]);
			eZ.updateWorldPos();
			return;
		}

		case 29:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapCells[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("FRAG_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.animator.setTrackIndex(eZ.priority, 1);
				eZ.getBounds();
				return;
			}
			return;

		case 44:
		{
			// Resets the static fight state whenever this actor type is set up.
			eZ.facing = 1;
			Actor.phase = -1;
			Actor.phaseStep = -1;
			Actor.inBattle = false;
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
			}
			eZ.sendInput(eZ.priority, -1);
			if (eZ.auxRenderer == null) {
				eZ.auxRenderer = new SoundPlayer();
			}
			eZ.getBounds();
			new StringBuffer().append("Hero's m_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

			GameCanvas.onStart();
			Actor juststarted = eZ;
			// With a positive lastSelection, a companion type -8 actor is built far off to the
			// upper left (-81920 and -61440 are -320 and -240 pixels in 8-bit fixed point). It
			// starts at this actor's screen position and goes into list 1. menuIndex 2 selects
			// visual 8, any other value visual 6.
			if (GameScreen.lastSelection > 0) {
				Actor.firstEntity = new Actor();
				Actor.firstEntity.unitType = -8;
				Actor.firstEntity.posX = -81920;
				Actor.firstEntity.posY = -61440;
				Actor.firstEntity.bounceCount = GameScreen.gameState.bounceCount;
				juststarted.updateScreenPos();
				if (Actor.menuIndex == 2) {
					Actor.firstEntity.visualType = 8;
				} else {
					Actor.firstEntity.visualType = 6;
				}
				Actor.firstEntity.timer3 = true;
				Actor.firstEntity.state2 = true;
				if (Actor.firstEntity.animator == null) {
					Actor.firstEntity.animator = new SoundPlayer(Actor.mapEntities[Actor.firstEntity.visualType], juststarted.screenX, juststarted.screenY);
					Actor.firstEntity.sendInput(2, -1);
				}
				insertIntoList(Actor.firstEntity, 1);
			}
			return;
		}

		case 45:
		{
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
			}
			Actor eZ2 = eZ;
			Actor functionPtr;
			// Each loop performs one lookup: it breaks at once on null or ends because the result
			// is non-null. attributes[5..20] then copy the first 16 values of the record found by
			// attributes[45].
			for (functionPtr = Actor.findById(eZ.attributes[45], 4); functionPtr == null; functionPtr = Actor.findById(eZ.attributes[45], 4)) {
				break;
			}
			eZ2.attributes[5] = functionPtr.attributes[0];
			eZ2.attributes[6] = functionPtr.attributes[1];
			eZ2.attributes[7] = functionPtr.attributes[2];
			eZ2.attributes[8] = functionPtr.attributes[3];
			eZ2.attributes[9] = functionPtr.attributes[4];
			eZ2.attributes[10] = functionPtr.attributes[5];
			eZ2.attributes[11] = functionPtr.attributes[6];
			eZ2.attributes[12] = functionPtr.attributes[7];
			eZ2.attributes[13] = functionPtr.attributes[8];
			eZ2.attributes[14] = functionPtr.attributes[9];
			eZ2.attributes[15] = functionPtr.attributes[10];
			eZ2.attributes[16] = functionPtr.attributes[11];
			eZ2.attributes[17] = functionPtr.attributes[12];
			eZ2.attributes[18] = functionPtr.attributes[13];
			eZ2.attributes[19] = functionPtr.attributes[14];
			eZ2.attributes[20] = functionPtr.attributes[15];
			Actor eZ3 = eZ;
			Actor functionPtr2;
			// Same single lookup for the second record, keyed by attributes[46]; its values fill
			// attributes[21..33] and deathEffect.
			for (functionPtr2 = Actor.findById(eZ3.attributes[46], 4); functionPtr2 == null; functionPtr2 = Actor.findById(eZ3.attributes[46], 4)) {
				break;
			}
			// attributes[3] becomes 0 when this actor is level with or right of the player,
			// otherwise its current facing.
			eZ3.attributes[3] = eZ3.posX >= GameScreen.gameState.posX ? 0 : eZ3.facing;

			eZ3.attributes[21] = functionPtr2.attributes[0];
			if (eZ3.level > 1) {
				// Above level 1 the value grows by half its base per extra level. For example,
				// base 100 at level 3 gives 100 + 200/2 = 200.
				eZ3.attributes[22] = functionPtr2.attributes[1] + functionPtr2.attributes[1] * (eZ3.level - 1) / 2;
			} else {
				eZ3.attributes[22] = functionPtr2.attributes[1];
			}
			eZ3.attributes[23] = functionPtr2.attributes[2];
			eZ3.attributes[24] = functionPtr2.attributes[3];
			if (eZ3.level > 1) {
				// Shift binds looser than minus, so this adds (level - 1) * 2. Level 3 adds 4.
				eZ3.attributes[23] += eZ3.level - 1 << 1;
				eZ3.attributes[24] += eZ3.level - 1 << 1;
			}
			eZ3.attributes[25] = functionPtr2.attributes[4];
			// The shift by 12 and the division by 16 leave a net shift by 8. For example, a record
			// value of 4 gives (4 + 6) << 8 = 2560.
			eZ3.attributes[26] = (functionPtr2.attributes[5] + 6 << 8 << 4) / 16;
			eZ3.attributes[27] = (functionPtr2.attributes[6] << 8 << 4) / 16;
			eZ3.attributes[28] = functionPtr2.attributes[7];
			eZ3.attributes[29] = functionPtr2.attributes[8] << 8;
			eZ3.attributes[30] = functionPtr2.attributes[9];
			eZ3.attributes[31] = functionPtr2.attributes[10];
			eZ3.attributes[32] = functionPtr2.attributes[11];
			eZ3.attributes[33] = functionPtr2.attributes[12];
			if (eZ3.level > 1) {
				// A third of the base is added per extra level. For example, base 90 at level 4
				// gives 90 + 270/3 = 180.
				eZ3.deathEffect = functionPtr2.attributes[13] + functionPtr2.attributes[13] * (eZ3.level - 1) / 3;
			} else {
				eZ3.deathEffect = functionPtr2.attributes[13];
			}
			eZ3.attributes[34] = 0;
			Actor eZ4 = eZ;
			Actor eZ5;
			// Six index/value pairs (55/56 through 65/66) override attributes. An index of -1 or
			// 65535 means the pair is unused. Otherwise the value is written to the slot that
			// Actor.offsetByFive gives for that index. These run after the record copy above, so
			// they win over it.
			if (eZ4.attributes[55] != -1 && (eZ5 = eZ4).attributes[55] != 65535) {
				eZ5.attributes[Actor.offsetByFive(eZ5.attributes[55])] = eZ5.attributes[56];
			}
			if (eZ4.attributes[57] != -1 && (eZ5 = eZ4).attributes[57] != 65535) {
				eZ5.attributes[Actor.offsetByFive(eZ5.attributes[57])] = eZ5.attributes[58];
			}
			if (eZ4.attributes[59] != -1 && (eZ5 = eZ4).attributes[59] != 65535) {
				eZ5.attributes[Actor.offsetByFive(eZ5.attributes[59])] = eZ5.attributes[60];
			}
			if (eZ4.attributes[61] != -1 && (eZ5 = eZ4).attributes[61] != 65535) {
				eZ5.attributes[Actor.offsetByFive(eZ5.attributes[61])] = eZ5.attributes[62];
			}
			if (eZ4.attributes[63] != -1 && (eZ5 = eZ4).attributes[63] != 65535) {
				eZ5.attributes[Actor.offsetByFive(eZ5.attributes[63])] = eZ5.attributes[64];
			}
			if (eZ4.attributes[65] != -1 && (eZ5 = eZ4).attributes[65] != 65535) {
				eZ5.attributes[Actor.offsetByFive(eZ5.attributes[65])] = eZ5.attributes[66];
			}
			eZ.queueAnim(eZ.priority, -1);
			// Health starts at the level-scaled value in attributes[22], so later percentage tests
			// against maxHealth use the scaled base.
			eZ.maxHealth = eZ.health = eZ.attributes[22];
			eZ.getBounds();
			eZ.status = 0;
			eZ.flags = 500;
			eZ.thinkTimer = -1;
			// A positive id in attributes[54] links a target entity and gives it a back-reference
			// to this actor in timer2.
			if (eZ.attributes[54] > 0) {
				eZ.target = GameLogic.findEntityById(eZ.attributes[54]);
				eZ.target.timer2 = eZ;
			}
			return;
		}

		case 46:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.sendInput(eZ.priority, -1);
				GameLogic.setEntityState(eZ, 0);
				eZ.health = 100;
				eZ.maxHealth = 100;
				// The first move delay is random, between attributes[3] and double that value.
				eZ.moveTimer = GameCanvas.randomRange(eZ.attributes[3], eZ.attributes[3] << 1);
				eZ.getBounds();
			}
			return;

		case 47:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.animator.setTrackIndex(eZ.priority, -1);
				ActorLogic2.setVisual(eZ, 0);
				eZ.health = 10;
				eZ.maxHealth = 10;
				eZ.moveTimer = 0;
				eZ.getBounds();
			}
			return;

		case 48:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.animator.setTrackIndex(eZ.priority, -1);
				// A facing of -1 is neither 0 nor 1, so updateFacing leaves the state bit
				// unchanged for this type.
				eZ.facing = -1;
				ActorLogic2.setHeading(eZ, 0);
				eZ.getBounds();
			}
			return;

		case 49:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.sendInput(eZ.priority, -1);
				GameLogic.setMinotaurState(eZ, 0);
				eZ.getBounds();
			}
			return;

		case 50:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.sendInput(eZ.priority, -1);
				setAction(eZ, 0);
				eZ.getBounds();
			}
			return;

		case 51:
			if (eZ.animator == null) {
				eZ.animator = new SoundPlayer(Actor.mapEntities[eZ.visualType], eZ.screenX, eZ.screenY);
				new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

				GameCanvas.onStart();
				eZ.sendInput(eZ.priority, -1);
				ActorLogic2.setMode(eZ, 0);
				eZ.getBounds();
			}
			return;

		default:
			return;
		}
		// Shared tail for the cases that break out of the switch: an animator is decoded from
		// visualType only when none exists. The tail then starts the track given by priority and
		// computes bounds.
		if (eZ.animator == null) {
			int j = (eZ.visualType & 0xf0000000) >>> 28;
			int k = eZ.visualType & 0xfffffff;
			if (j == 0) {
				new StringBuffer().append(k).append(" Object: ").append(eZ.colorMode).toString();
				GameCanvas.onStart();
				eZ.animator = new SoundPlayer(Actor.mapCells[k], eZ.screenX, eZ.screenY);
			} else
			if (j == 1) {
				eZ.animator = new SoundPlayer(GameScreen.sprites[k], eZ.screenX, eZ.screenY);
			}
			new StringBuffer().append("M_uniqueID : ").append(eZ.colorMode).append("  anim: ").append(eZ.priority).toString();

			GameCanvas.onStart();
			eZ.animator.setTrackIndex(eZ.priority, -1);
			eZ.getBounds();
			return;
		}
	}


	/**
	 * Returns one of two constants chosen by unit type (and by attributes[45] for type 45): the
	 * first when flag is true, the second otherwise. Types without an entry return -1 either way.
	 */
	public static int pickFrame(Actor eZ, boolean flag)
	{
		int i = -1;
		int j = -1;

		switch (eZ.unitType)
		{
		case 51:
			i = 88;
			j = 97;
			break;

		case 50:
			i = 88;
			j = 96;
			break;

		case 49:
			i = 88;
			j = 95;
			break;

		case 45:
			switch (eZ.attributes[45])
			{
			case 18:
				i = 84;
				j = 119;
				break;

			case 17:
			case 19:
			case 20:
				i = 84;
				j = 90;
				break;

			case 21:
				i = 84;
				j = 91;
				break;

			case 23:
				i = 86;
				j = 92;
				break;

			case 25:
				i = 86;
				j = 93;
				break;

			case 22:
				i = 86;
				j = 94;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		if (flag) {
			return i;
		} else {
			return j;
		}
	}

	/**
	 * Steps the actor toward (i, j), limiting each axis separately to k scaled by frame time. The
	 * step is k * deltaMs >> 10, and deltaMs is halved while Actor.reloadTimer is positive. For
	 * example, k 10240 and 50 ms give 500 units per axis. A target closer than that is reached
	 * exactly.
	 */
	static void moveTowards(Actor eZ, int i, int j, int k)
	{
		i -= eZ.posX;
		j -= eZ.posY;
		k = (k * (GameCanvas.frameDeltaMs >> (Actor.reloadTimer <= 0 ? 0 : 1))) >> 10;
		if (GameCanvas.absInt(i) > k) {
			i = GameUtils.sign(i) * k;
		}
		if (GameCanvas.absInt(j) > k) {
			j = GameUtils.sign(j) * k;
		}
		eZ.posX += i;
		eZ.posY += j;
	}

	/**
	 * Decides whether an actor counts as on screen. Special cases are tested first and in order,
	 * so a type 26 actor always counts and a type 28 actor never does. Otherwise the rule is the
	 * bounds check at the end.
	 */
	static boolean isOnScreen(Actor eZ)
	{

		if (eZ.visualType == 0x10000000) {
			return true;
		}
		// A type 27 actor that has state2 clear counts when its rectangle, held in
		// attributes[2..5], overlaps Actor.screenBufferA.
		if (eZ.unitType == 27 && !eZ.state2) {
			int ai[] = new int[4];
			ai[0] = eZ.attributes[2];
			ai[1] = eZ.attributes[3];
			ai[2] = eZ.attributes[4];
			ai[3] = eZ.attributes[5];
			if (GameLogic.rectsOverlap(Actor.screenBufferA, ai)) {
				return true;
			}
		}
		if (eZ.unitType == 26) {
			return true;
		}
		if (eZ.unitType == 28) {
			return false;
		}
		if (eZ.unitType == 43 && (eZ.attributes[4] == 1 || eZ.attributes[4] == 2)) {
			return true;
		}
		if (eZ.unitType == 45) {
			if (eZ.status == 3) {
				return true;
			}
		}
		// General test: a 160-pixel margin around the stage, shifted vertically by stunTimer
		// rounded to pixels. Types 41 and 42 skip the 160-margin test. Types 20 and 21 must also
		// pass a variant that allows 320 pixels below the view.
		if ((eZ.unitType != 20 && eZ.unitType != 21 || eZ.screenY + 160 - (eZ.stunTimer + 128 >> 8) >= 0 && eZ.screenY - 320 - (eZ.stunTimer + 128 >> 8) <= GameScreen.screenOffsetY && eZ.screenX + 160 >= 0 && eZ.screenX - 160 <= GameScreen.stageWidth) && ((eZ.unitType == 41 || eZ.unitType == 42) || eZ.screenY + 160 - (eZ.stunTimer + 128 >> 8) >= 0 && eZ.screenY - 160 - (eZ.stunTimer + 128 >> 8) <= GameScreen.screenOffsetY && eZ.screenX + 160 >= 0 && eZ.screenX - 160 <= GameScreen.stageWidth)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Applies event code i with argument j. Type 7 actors handle codes 10 to 12 first and return.
	 * Other codes, for any actor, go to the general switch, and unknown codes do nothing.
	 */
	static void handleEvent(Actor eZ, int i, int j)
	{

		if (eZ.unitType == 7) {
			switch (i)
			{
			case 10:
				new StringBuffer().append("trigger #").append(eZ.colorMode).append(" activated").toString();

				GameCanvas.onStart();
				// Bit 0x4000 is cleared before the trigger runs, by the mask 0xffffbfff.
				eZ.state &= 0xffffbfff;
				GameLogic.executeTrigger(eZ);
				return;

			case 11:
				new StringBuffer().append("trigger #").append(eZ.colorMode).append(" enabled").toString();

				GameCanvas.onStart();
				// Enabling sets bit 0x1000 and clears 0x4000; disabling at code 12 clears only
				// 0x1000.
				eZ.state |= 0x1000;
				eZ.state &= 0xffffbfff;
				return;

			case 12:
				new StringBuffer().append("trigger #").append(eZ.colorMode).append(" disabled").toString();

				GameCanvas.onStart();
				eZ.state &= 0xffffefff;
				return;

			default:
				break;
			}
		}
		switch (i) {
		case 20:
			eZ.state2 = false;
			return;

		case 21:
			eZ.state2 = true;
			return;

		case 22:
			eZ.timer3 = true;
			return;

		case 23:
			eZ.timer3 = false;
			return;

		case 24:
			// Unit type -1 marks the actor for removal; acquireFromPool also treats -1 as free.
			// Under deferredRemoval a type 9 actor sets isGameOver instead.
			if (GameOptions.deferredRemoval) {
				if (eZ.unitType == 9) {
					eZ.isGameOver = true;
				} else {
					eZ.unitType = -1;
				}
			} else {
				eZ.unitType = -1;
			}
			return;

		case 25:
			eZ.bounceCount = j;
			// A large negative lifeTimer goes with the new bounceCount from j.
			eZ.lifeTimer = -99999;
			return;

		case 181:
			Actor.focusActor = GameLogic.findEntityById(j);
			SpriteLogic.setEntityState(GameScreen.gameState, 31);
			return;

		case 185:
			eZ.attributes[2] = 1;
			return;

		case 186:
			// Toggles the shared aggressive mode and sets this actor's combo values to match: 3
			// and 1 on entry, 1 and 0 on exit.
			if (!Actor.aggressive) {
				eZ.comboCount = 3;
				eZ.cooldown2 = 1;
				Actor.chasing = false;
				Actor.aggressive = true;
				return;
			} else
			if (Actor.aggressive) {
				eZ.comboCount = 1;
				eZ.cooldown2 = 0;
				Actor.aggressive = false;
				return;
			}
			break;

		case 190:
			// j 0 sets both flags, j 1 clears both, and other values change nothing.
			if (j == 0) {
				eZ.state2 = true;
				eZ.timer3 = true;
				return;
			}
			if (j == 1) {
				eZ.state2 = false;
				eZ.timer3 = false;
				return;
			}
			break;

		case 199:
		{
			Actor actor = GameScreen.gameState;
			Actor.setChaseTarget(eZ);
			break;
		}

		default:
			return;
		}
	}

	/**
	 * Frees the loaded graphics and drops the load-tracking arrays, so buildLayer and loadSprite
	 * need those arrays rebuilt before they run again. All 14 entity layers are released.
	 */
	static void releaseResources()
	{
		if (Actor.mapEntities != null) {
			for (int i = 0; i < 14; i++) {
				if (Actor.mapEntities[i] != null) {
					Actor.mapEntities[i].release();
					Actor.mapEntities[i] = null;
				}
			}

			Actor.mapEntities = null;
		}
		Actor.activeFlagsA = null;
		Actor.activeFlagsB = null;
		Actor.tileIndexB = null;
		Actor.tileIndexC = null;
		if (Actor.mapCells != null) {
			for (int i = 0; i < 35; i++) {
				// Cell slots 1 and 2 can hold GameScreen.sprites entries (see loadSprite), so they
				// are only dropped, not released. The mapCells array itself stays allocated.
				if (Actor.mapCells[i] != null && i != 1 && i != 2) {
					Actor.mapCells[i].release();
					Actor.mapCells[i] = null;
				}
				if (i == 1 || i == 2) {
					Actor.mapCells[i] = null;
				}
			}

		}
		Actor.visitedA = null;
		Actor.visitedB = null;
		Actor.tileIndexA = null;
	}

	/**
	 * Walks the draw chain from Actor.head through next2. While flow flag 2 is set, only type 44,
	 * type 21 with visual 2, the focus actor and the pending target are drawn. In that mode a type
	 * -2 actor draws overlays in its place.
	 */
	static void updateActors()
	{
		for (Actor actor = Actor.head; actor != null; actor = actor.next2) {
			if (GameFlow.hasFlag(2)) {
				if (actor.unitType == -2) {
					GameFlow.drawOverlays(2);
					continue;
				}
				if (actor.unitType == 44 || actor.unitType == 21 && actor.visualType == 2 || actor == Actor.focusActor || actor == Actor.pendingTarget) {
					ActorLogic2.drawActor(actor);
				}
			} else {
				ActorLogic2.drawActor(actor);
			}
		}

	}


	/**
	 * Returns a pooled actor from list 2. The first one whose animation has finished or whose
	 * unitType is -1 is reused. Otherwise a new one with an empty player is created and linked
	 * into list 2. Only the three flags are reset, so callers such as spawnEffect must overwrite
	 * every other field they use.
	 */
	public static Actor acquireFromPool()
	{
		Actor actor;
		for (actor = Actor.unitLists[2]; actor != null; actor = actor.next) {
			if (actor.animator.isFinished() || actor.unitType == -1) {
				actor.timer3 = false;
				actor.state2 = false;
				actor.disabled = false;
				return actor;
			}
		}

		actor = new Actor();
		actor.animator = new SoundPlayer();
		actor.slotIndex = 2;
		GameCanvas.onStart();
		actor.timer3 = false;
		actor.state2 = false;
		actor.disabled = false;
		insertIntoList(actor, 2);
		return actor;
	}

	/**
	 * Empties every list except list 4. Each pass removes the current head, and removeFromList
	 * advances unitLists[j]. This needs each listed actor's slotIndex to equal its list, as
	 * insertIntoList sets it. An actor with a negative slotIndex left at a head would never be
	 * removed, and the loop would not end.
	 */
	static void clearAll()
	{
		Actor.head = null;
		for (int i = 0; i < 7; i++) {
			if (i != 4) {
				int j = i;
				while (Actor.unitLists[j] != null) {
					Actor.unitLists[j].releaseRenderer();
					removeFromList(Actor.unitLists[j]);
				}
			}
		}

		// With bloodEnabled set, both panel frames are detached and the panel count reset.
		if (GameScreen.bloodEnabled) {
			if (GameScreen.panelFrames != null) {
				for (int k = 0; k < 2; k++) {
					GameScreen.panelFrames[k].sequence = null;
					GameScreen.panelFrames[k] = null;
				}

				GameScreen.panelFrames = null;
			}
			GameScreen.panelCount = 0;
		}
	}


	/**
	 * Loads entity layer i once, when it is wanted (activeFlagsA), not yet loaded (activeFlagsB)
	 * and allowed for the current chapter. Layers that use frame ranges register the ranges the
	 * chapter needs and then call build. Other layers are only loaded.
	 */
	static void buildLayer(int i)
	{
		if (Actor.activeFlagsA[i] && !Actor.activeFlagsB[i] && GameScreen.canEnter(i, GameScreen.chapter)) {
			Actor.mapEntities[i] = new Font();
			Actor.mapEntities[i].load(GameCanvas.readBytes(i), 0);
			if (GameScreen.usesFrameRanges(i)) {
				switch (i) {
				case 1:
					Actor.mapEntities[i].addRange(0, 0, 194, -1);
					Actor.mapEntities[i].addRange(1, 0, 194, -1);
					Actor.mapEntities[i].addRange(0, 195, 231, -1);
					Actor.mapEntities[i].addRange(1, 195, 231, -1);
					Actor.mapEntities[i].addRange(0, 319, 328, -1);
					Actor.mapEntities[i].addRange(0, 315, 318, -1);
					// For layer 1, chapters 3 to 5 add the ranges 232 to 314 on top of the shared
					// base.
					if (GameScreen.chapter == 3 || GameScreen.chapter == 4 || GameScreen.chapter == 5) {
						Actor.mapEntities[i].addRange(0, 232, 242, -1);
						Actor.mapEntities[i].addRange(1, 232, 242, -1);
						Actor.mapEntities[i].addRange(0, 243, 268, -1);
						Actor.mapEntities[i].addRange(1, 243, 268, -1);
						Actor.mapEntities[i].addRange(0, 269, 314, -1);
						Actor.mapEntities[i].addRange(1, 269, 314, -1);
					}
					break;

				case 2:
					Actor.mapEntities[i].addRange(0, 0, 31, -1);
					Actor.mapEntities[i].addRange(1, 0, 31, -1);
					Actor.mapEntities[i].addRange(2, 0, 31, -1);
					// For layer 2, the range after 0 to 31 depends on the chapter: 32 to 129 for
					// chapters 0 to 2, 130 to 238 for chapter 5, 239 to 366 for chapter 7.
					if (GameScreen.chapter == 0 || GameScreen.chapter == 1 || GameScreen.chapter == 2) {
						Actor.mapEntities[i].addRange(0, 32, 129, -1);
						Actor.mapEntities[i].addRange(1, 32, 129, -1);
						Actor.mapEntities[i].addRange(2, 32, 129, -1);
					}
					if (GameScreen.chapter == 5) {
						Actor.mapEntities[i].addRange(0, 130, 238, -1);
						Actor.mapEntities[i].addRange(1, 130, 238, -1);
						Actor.mapEntities[i].addRange(2, 130, 238, -1);
					}
					if (GameScreen.chapter == 7) {
						Actor.mapEntities[i].addRange(0, 239, 366, -1);
						Actor.mapEntities[i].addRange(1, 239, 366, -1);
						Actor.mapEntities[i].addRange(2, 239, 366, -1);
					}
					break;

				case 0:
					Actor.mapEntities[i].addRange(0, 0, 342, -1);
					Actor.mapEntities[i].addRange(2, 0, 342, -1);
					Actor.mapEntities[i].addRange(3, 0, 342, -1);
					// For layer 0, the blocks below add ranges for chapters 4 to 7 in layers.
					// Chapters 5 and 7 pass both of the first two blocks, and chapter 6 passes the
					// first and the last.
					if (GameScreen.chapter == 4 || GameScreen.chapter == 5 || GameScreen.chapter == 7 || GameScreen.chapter == 6) {
						Actor.mapEntities[i].addRange(0, 354, 359, -1);
						Actor.mapEntities[i].addRange(2, 354, 359, -1);
						Actor.mapEntities[i].addRange(3, 354, 359, -1);
						Actor.mapEntities[i].addRange(0, 361, 584, -1);
						Actor.mapEntities[i].addRange(2, 361, 584, -1);
						Actor.mapEntities[i].addRange(3, 361, 584, -1);
					}
					if (GameScreen.chapter == 5 || GameScreen.chapter == 7) {
						Actor.mapEntities[i].addRange(1, 0, 342, -1);
						Actor.mapEntities[i].addRange(0, 354, 359, -1);
						Actor.mapEntities[i].addRange(1, 354, 359, -1);
						Actor.mapEntities[i].addRange(2, 354, 359, -1);
						Actor.mapEntities[i].addRange(3, 354, 359, -1);
						Actor.mapEntities[i].addRange(0, 585, 610, -1);
						Actor.mapEntities[i].addRange(1, 585, 610, -1);
						Actor.mapEntities[i].addRange(0, 361, 584, -1);
						Actor.mapEntities[i].addRange(1, 361, 584, -1);
					}
					if (GameScreen.chapter == 6) {
						Actor.mapEntities[i].addRange(0, 361, 584, -1);
						Actor.mapEntities[i].addRange(2, 361, 584, -1);
						Actor.mapEntities[i].addRange(3, 361, 584, -1);
						Actor.mapEntities[i].addRange(0, 354, 359, -1);
						Actor.mapEntities[i].addRange(1, 354, 359, -1);
						Actor.mapEntities[i].addRange(2, 354, 359, -1);
						Actor.mapEntities[i].addRange(3, 354, 359, -1);
						Actor.mapEntities[i].addRange(0, 343, 353, -1);
					}
					break;

				case 7:
					if (GameScreen.chapter == 3) {
						Actor.mapEntities[i].addRange(0, 32, 129, -1);
						Actor.mapEntities[i].addRange(1, 32, 129, -1);
						Actor.mapEntities[i].addRange(2, 32, 129, -1);
					}
					break;

				default:
					// Any other layer that uses ranges registers the single call (0, 0, -1, -1).
					Actor.mapEntities[i].addRange(0, 0, -1, -1);
					break;
				}
				Actor.mapEntities[i].build();
			}
			Actor.activeFlagsB[i] = true;
		}
	}

	/**
	 * Places a pooled actor of type -4 at world position (i, j), showing sprite 12 with its track
	 * 0 started.
	 */
	public static void spawnEffect(int i, int j)
	{
		Actor actor = acquireFromPool();
		actor.posX = i;
		actor.posY = j;
		actor.updateScreenPos();
		actor.colorMode = 66666;
		actor.unitType = -4;
		actor.visualType = 12;
		actor.animator.setSequence(GameScreen.sprites[12]);
		actor.animator.setPosition(i, j);
		actor.animator.setTrackIndex(0, 1);
		actor.bounceCount = 11;
	}

	/**
	 * Builds an actor from a data record and links it by type: type 9 to list 5, type 40 to list
	 * 3, others to list 1. Unlinked type 22 actors are not reached by initAllStates or clearAll.
	 */
	static Actor fromData(int entityBuffer[])
	{
		Actor eZ = new Actor();
		GameLogic.initEntity(eZ, entityBuffer);
		if (eZ.unitType == 9) {
			insertIntoList(eZ, 5);
		} else if (eZ.unitType == 22) {
			// type 22 is not put into any list
		} else if (eZ.unitType == 40) {
			insertIntoList(eZ, 3);
		} else {
			insertIntoList(eZ, 1);
		}
		return eZ;
	}

	/**
	 * Links the actor into list i in ascending computeKey order. The new actor goes before the
	 * first member with an equal or larger key. For example, keys 2, 5, 8 with a new key of 5 give
	 * 2, new, 5, 8. The actor must not already be in a list, because its old links are overwritten
	 * without unlinking. Keys are read only here, so a later key change does not reorder the list.
	 */
	static void insertIntoList(Actor eZ, int i)
	{
		eZ.slotIndex = i;
		Actor actor = null;
		Actor actor1 = Actor.unitLists[i];
		int j = eZ.computeKey();

		for (; actor1 != null && j > actor1.computeKey(); actor1 = actor1.next) {
			actor = actor1;
		}

		eZ.previousEntity = actor;
		eZ.next = actor1;
		if (actor == null) {
			Actor.unitLists[i] = eZ;
		} else {
			actor.next = eZ;
		}
		if (actor1 != null) {
			actor1.previousEntity = eZ;
		}
	}

	/**
	 * Runs initState on every actor in all seven lists, list 4 included.
	 */
	static void initAllStates()
	{
		for (int i = 0; i < 7; i++) {
			for (Actor actor = Actor.unitLists[i]; actor != null; actor = actor.next) {
				initState(actor);
			}

		}

	}

	/**
	 * Moves projectiles by status. Speeds are in units per 1024 ms, so for example 25600 over 40
	 * ms moves 1000 units (about 4 pixels). Status 2 marks the actor for removal; statuses 0 and
	 * any others do nothing.
	 */
	static void updateMovement(Actor eZ)
	{
		switch (eZ.status)
		{
		case 1:
			// attributes[6] counts elapsed ms since launch; the track changes below read it.
			eZ.flags -= GameCanvas.frameDeltaMs;
			eZ.attributes[6] += GameCanvas.frameDeltaMs;
			int i = eZ.posY;
			// attributes[2] sets the horizontal direction: 0 moves left, 2 moves right, other
			// values stay put. Vertical motion is down unless the actor is aerial.
			if (eZ.attributes[2] == 0) {
				eZ.posX -= (eZ.attributes[4] * GameCanvas.frameDeltaMs) >> 10;
			} else
			if (eZ.attributes[2] == 2) {
				eZ.posX += (eZ.attributes[4] * GameCanvas.frameDeltaMs) >> 10;
			}
			if (!eZ.aerial) {
				eZ.posY += (eZ.attributes[5] * GameCanvas.frameDeltaMs) >> 10;
			} else {
				eZ.posY -= (eZ.attributes[5] * GameCanvas.frameDeltaMs) >> 10;
			}
			// A projectile owned by the player may travel at most Actor.maxY vertically from its
			// start height in attributes[3]. Past that it is clamped, gets a final contact check
			// and ends.
			if (eZ.timer2 == GameScreen.gameState && GameCanvas.absInt(eZ.attributes[3] - eZ.posY) > Actor.maxY) {
				eZ.posY = eZ.attributes[3] - Actor.maxY;
				SpriteLogic.checkContactAttack(eZ);
				eZ.status = 2;
				return;
			}
			// Both speeds grow by 1/32 each frame, so 1024 becomes 1056.
			eZ.attributes[5] += eZ.attributes[5] >> 5;
			eZ.attributes[4] += eZ.attributes[4] >> 5;
			if (!isOnScreen(eZ)) {
				eZ.status = 2;
			}
			SpriteLogic.checkContactAttack(eZ);
			// Track changes by age: from 500 to 1000 ms, and again from 1000 ms on. The choice
			// depends on direction, and projectiles owned by the player keep their track.
			if (eZ.attributes[6] > 500 && eZ.attributes[6] < 1000) {
				if (eZ.timer2 != GameScreen.gameState) {
					if (eZ.attributes[2] == 0) {
						eZ.animator.setTrackIndex(24, -1);
					} else
					if (eZ.attributes[2] == 2) {
						eZ.animator.setTrackIndex(21, -1);
					} else {
						eZ.animator.setTrackIndex(20, -1);
					}
				}
			} else if (eZ.attributes[6] >= 1000 && eZ.timer2 != GameScreen.gameState) {
				if (eZ.attributes[2] == 0) {
					eZ.animator.setTrackIndex(31, -1);
				} else
				if (eZ.attributes[2] == 2) {
					eZ.animator.setTrackIndex(28, -1);
				} else {
					eZ.animator.setTrackIndex(27, -1);
				}
			}
			break;

		case 0:
			break;

		case 2:
			eZ.unitType = -1;
			// fall through

		default:
			break;

		case 8:
			// Status 8 flies straight with speeds growing by 1/16 per frame. Status 9 does the
			// same at half rate (shift 11). Both end off screen or on a hit in checkAttack.
			eZ.posX += (eZ.attributes[4] * GameCanvas.frameDeltaMs) >> 10;
			eZ.posY += (eZ.attributes[5] * GameCanvas.frameDeltaMs) >> 10;
			eZ.attributes[5] += eZ.attributes[5] >> 4;
			eZ.attributes[4] += eZ.attributes[4] >> 4;
			if (!isOnScreen(eZ)) {
				eZ.status = 2;
			}
			checkAttack(eZ);
			break;

		case 9:
			eZ.posX += (eZ.attributes[4] * GameCanvas.frameDeltaMs) >> 11;
			eZ.posY += (eZ.attributes[5] * GameCanvas.frameDeltaMs) >> 11;
			eZ.attributes[5] += eZ.attributes[5] >> 4;
			eZ.attributes[4] += eZ.attributes[4] >> 4;
			if (!isOnScreen(eZ)) {
				eZ.status = 2;
			}
			checkAttack(eZ);
			break;
		}
	}

	/**
	 * Sets status i (0 to 5) and picks its animation track from attributes. States 3 and 4 start
	 * their track with 1, the rest with -1. Unknown states change only status.
	 */
	static void setState(Actor eZ, int i)
	{
		boolean flag = false;
		int j = -1;
		switch (i) {
		case 0:
			eZ.facing = eZ.attributes[1] != 1 ? 0 : 1;
			j = eZ.attributes[0];
			break;

		case 1:
			eZ.facing = eZ.attributes[1] != 1 ? 0 : 1;
			j = eZ.attributes[5];
			break;

		case 2:
			// State 2 picks its speed pair by direction: 12800 and 102400, negated when
			// attributes[1] is not 1. It runs 750 ms in flags.
			if (eZ.attributes[1] == 1) {
				eZ.facing = 1;
				eZ.attributes[12] = 12800;
				eZ.attributes[13] = 102400;
			} else {
				eZ.facing = 0;
				eZ.attributes[12] = -12800;
				eZ.attributes[13] = -102400;
			}
			j = eZ.attributes[5];
			eZ.flags = 750;
			break;

		case 3:
			if (eZ.facing == 1) {
				j = eZ.attributes[7];
			} else {
				j = eZ.attributes[6];
			}
			flag = true;
			break;

		case 4:
			j = eZ.attributes[8];
			flag = true;
			break;

		case 5:
			j = eZ.attributes[9];
			break;

		default:
			break;
		}
		eZ.status = i;
		if (j != -1) {
			eZ.animator.setTrackIndex(j, flag ? 1 : -1);
		}
	}

	/**
	 * Drives a dropped or thrown item. Status 0 waits for the spawn animation, or skips the wait
	 * when the owner is type 45 with attributes[45] 18. It then switches to status 1, which drifts
	 * the item each frame until it leaves the 0 to 320 column on its facing side.
	 */
	static void updateBehavior(Actor eZ)
	{
		boolean flag = eZ.animator.isFinished();
		switch (eZ.status) {
		case 0:
			if (eZ.timer2.unitType == 44) {
				GameLogic.updateBullet(eZ);
			} else {
				SpriteLogic.checkPickup(eZ);
			}
			if (flag || eZ.timer2.unitType == 45 && eZ.timer2.attributes[45] == 18) {
				eZ.setPhase(1);
				eZ.sendInput(Actor.driftTable[0], -1);
				// The first move uses a shift of 10 on the horizontal speed, while status 1 uses
				// GameOptions.speedShift; results are scaled up by 8 fraction bits.
				eZ.stunTimer += (((eZ.fallSpeed * GameCanvas.frameDeltaMs) >> 10) << 8);
				eZ.posX += (((eZ.attributes[10] * GameCanvas.frameDeltaMs) >> 10) << 8);
				eZ.posY += (((eZ.attributes[12] * GameCanvas.frameDeltaMs) >> 10) << 8);
			}
			break;

		case 1:
			eZ.stunTimer += (((eZ.fallSpeed * GameCanvas.frameDeltaMs) >> 10) << 8);
			eZ.posX += (((eZ.attributes[10] * GameCanvas.frameDeltaMs) >> GameOptions.speedShift) << 8);
			eZ.posY += (((eZ.attributes[12] * GameCanvas.frameDeltaMs) >> 10) << 8);
			if (eZ.timer2.unitType == 44) {
				GameLogic.updateBullet(eZ);
				if (eZ.screenX < 0 && eZ.facing == 0 || eZ.screenX > 320 && eZ.facing == 1) {
					eZ.status = 3;
					eZ.unitType = -1;
				}
			} else {
				SpriteLogic.checkPickup(eZ);
				if (eZ.screenX < 0 && eZ.facing == 0 || eZ.screenX > 320 && eZ.facing == 1) {
					eZ.unitType = -1;
				}
			}
			break;

		default:
			break;
		}
	}

	public static int[] computeBox(Actor eZ, int i, int j, int k)
	{
		if (eZ.animator != null) {
			// Uses the current track and event indices, or 0 and 0 when there is no animator.
			return eZ.getHitBox(i, j, k, eZ.animator.getTrackIndex(), eZ.animator.getEventIndex());
		}
		return eZ.getHitBox(i, j, k, 0, 0);
	}

	/**
	 * Unlinks the actor and clears its links and slotIndex. An actor not in a list (slotIndex
	 * below 0) is left as it is, and a later insertIntoList starts from clean links.
	 */
	static void removeFromList(Actor eZ)
	{
		if (eZ.slotIndex < 0) {
			return;
		}
		if (eZ.previousEntity != null) {
			eZ.previousEntity.next = eZ.next;
		} else {
			Actor.unitLists[eZ.slotIndex] = eZ.next;
		}
		if (eZ.next != null) {
			eZ.next.previousEntity = eZ.previousEntity;
		}
		eZ.slotIndex = -1;
		eZ.next = null;
		eZ.previousEntity = null;
	}


	/**
	 * Per-frame step for an enemy with a health-triggered cinematic. attributes[44] holds the
	 * cinematic, with -1 or 65535 for none. It fires once health is at or below attributes[71]
	 * percent of max. For example, max 200 and 25 percent fire at health 50 or less, since 50 *
	 * 100 <= 25 * 200.
	 */
	public static void updateTrigger(Actor r)
	{
		if (r.attributes[44] != -1 && r.attributes[44] != 65535 && r.health > 0 && r.health * 100 <= r.attributes[71] * r.maxHealth) {
			new StringBuffer().append("enemy trigger cinematic").append(r.colorMode).toString();

			GameCanvas.onStart();
			CinematicController.executeCommand(100, r.attributes[48], r.attributes[44], -1, -1);
			// After the cinematic the actor is frozen with timer3, the player returns to state 0,
			// and the cached item's charges and the group size of the entity named by angle drop
			// by one.
			r.timer3 = true;
			SpriteLogic.setEntityState(GameScreen.gameState, 0);
			r.resolveConflicts();
			Actor actor;
			Actor r2;
			if ((actor = GameLogic.getCachedEntity(GameScreen.selectedItem)) != null) {
				actor.charges--;
				if ((r2 = GameLogic.findEntityById(r.angle)) != null) {
					r2.groupSize--;
				}
			}
			return;
		}
		// The position is recorded before any movement so later code can compare it with this
		// frame's result.
		r.prevX = r.posX;
		r.accelerationY = r.posY;
		// attributes[69] names a linked scene actor. A zero in its entityInfo column 4 drops the
		// link; otherwise the scene actor is reset and moved to this actor each frame.
		if (r.attributes[69] >= 0) {
			if (GameScreen.entityInfo[r.attributes[69]][4] == 0) {
				r.attributes[69] = -1;
			} else {
				GameFlow.setActorState(r.attributes[69], 0);
				GameFlow.moveActor(r.attributes[69], r.posX, r.posY);
			}
		}
		if (r.owner != null) {
			r.tickState();
			return;
		}
		// Behaviour mode 1 or 2 bounces. Mode 10 does nothing more. Any other mode stops the AI
		// and runs two timers down.
		if (r.attributes[51] == 1 || r.attributes[51] == 2) {
			r.bounce();
		} else if (r.attributes[51] != 10) {
			r.aiActive = false;
			if (r.timers[2] > 0) {
				r.timers[2] -= GameCanvas.frameDeltaMs;
			}
			r.timers[11] -= GameCanvas.frameDeltaMs;
			return;
		}
	}

	/**
	 * Grab sequence: status 1 waits out its animation, and status 2 waits for contact with the
	 * player outside cutscenes. On contact this actor becomes Actor.primaryEntity, the player
	 * enters state 72, and status 3 pins this actor to the player. Status 4 releases the player
	 * and marks the actor for removal.
	 */
	public static void updateApproach(Actor r)
	{
		boolean flag = r.animator.isFinished();
		switch (r.status)
		{
		case 0:
		default:
			break;

		case 1:
			if (flag) {
				startPhase(r, 2);
			}
			break;

		case 2:
			if (!Actor.cutscene && GameLogic.rectsOverlap(r.getCellsType0(), GameScreen.gameState.getCellsType1())) {
				Actor.primaryEntity = r;
				SpriteLogic.setEntityState(GameScreen.gameState, 72);
				startPhase(r, 3);
				r.state2 = true;
			}
			break;

		case 3:
			break;

		case 4:
			if (Actor.primaryEntity == r) {
				Actor.primaryEntity = null;
			}
			startPhase(r, 0);
			r.timer3 = true;
			r.state2 = true;
			r.disabled = true;
			r.unitType = -1;
			break;
		}
	}

	public static void startPhase(Actor r, int i)
	{
		boolean flag = false;
		int j = -1;
		r.status = i;
		switch (r.status) {
		case 3:
			// The actor is placed 21 pixels (5376) ahead of the player when the player's facing is
			// not 1. It also sits 85 pixels (21760) above the player.
			r.facing = 0;
			j = 26;
			if (GameScreen.gameState.facing == 1) {
				r.posX = GameScreen.gameState.posX;
			} else {
				r.posX = GameScreen.gameState.posX + 5376;
			}
			r.posY = GameScreen.gameState.posY - 21760;
			r.updateScreenPos();
			break;

		case 1:
			r.faceTarget();
			j = 24;
			flag = true;
			break;

		case 2:
			j = 25;
			break;

		default:
			break;
		}
		if (j != -1) {
			r.sendInput(j, flag ? 1 : -1);
		}
	}


	/**
	 * Updates a rising or falling level in timers[6] and converts a world rectangle to screen
	 * pixels relative to GameScreen.leftPanel. The view is 320 by 240 pixels, which is 81920 by
	 * 61440 in 8-bit fixed point.
	 */
	public static void updateScreenRect(Actor r)
	{
		if (!r.timer3) {
			// Unless frozen by timer3, the level moves by attributes[1] per step of time. It is
			// then clamped between attributes[3] and attributes[5].
			r.timers[6] -= r.attributes[1] * (GameCanvas.frameDeltaMs >> GameOptions.timeShift);
		}
		if (r.timers[6] < r.attributes[3]) {
			r.timers[6] = r.attributes[3];
		}
		if (r.timers[6] > r.attributes[5]) {
			r.timers[6] = r.attributes[5];
		}
		if (!r.timer3) {
			int ai[] = GameScreen.gameState.getCellsType0();
			// Once the level passes the top of the player's box, the player takes a hit equal to
			// its current health. Each type 45 actor with health left and the same overlap takes
			// damage equal to its health.
			if (r.timers[6] < ai[1] << 8 && GameScreen.gameState.status != 2) {
				Actor.inBattle = true;
				SpriteLogic.applyHit(GameScreen.gameState, GameScreen.gameState.health);
			}
			for (Actor actor = Actor.head; actor != null; actor = actor.next2) {
				int ai2[] = actor.getCellsType0();
				if (actor.unitType == 45 && actor.health > 0 && r.timers[6] < ai2[1] << 8) {
					actor.applyDamage(actor.health, 10, 4);
				}
			}

		}
		if (r.attributes[2] >= GameScreen.leftPanel.posX && r.attributes[2] <= GameScreen.leftPanel.posX + 81920) {
			// Inside the view, the left edge is converted with rounding: an offset of 12800 gives
			// (12800 + 128) >> 8 = 50. Left of the view, timers[0] is -1 and timers[4] keeps the
			// pixel offset modulo 80, which stays negative in Java (-100 becomes -20). Right of
			// the view, both are 321.
			r.timers[4] = r.timers[0] = r.attributes[2] - GameScreen.leftPanel.posX + 128 >> 8;
		} else if (r.attributes[2] < GameScreen.leftPanel.posX) {
			r.timers[0] = -1;
			r.timers[4] = (r.attributes[2] - GameScreen.leftPanel.posX + 128 >> 8) % 80;
		} else if (r.attributes[2] > GameScreen.leftPanel.posX + 81920) {
			r.timers[4] = r.timers[0] = 321;
		}
		if (r.attributes[4] >= GameScreen.leftPanel.posX && r.attributes[4] <= GameScreen.leftPanel.posX + 81920) {
			r.timers[2] = r.attributes[4] - GameScreen.leftPanel.posX + 128 >> 8;
		} else if (r.attributes[4] < GameScreen.leftPanel.posX) {
			r.timers[2] = -1;
		} else if (r.attributes[4] > GameScreen.leftPanel.posX + 81920) {
			r.timers[2] = 321;
		}
		// timers[2] turns from a right edge into a width, and timers[3] below into a height. The
		// clamp values -1, 321 and 241 keep off-screen edges just outside the view.
		r.timers[2] -= r.timers[0];
		if (r.timers[6] < GameScreen.leftPanel.posY) {
			r.timers[5] = r.timers[1] = -1;
		} else if (r.timers[6] >= GameScreen.leftPanel.posY && r.timers[6] <= GameScreen.leftPanel.posY + 61440) {
			r.timers[1] = r.timers[5] = r.timers[6] - GameScreen.leftPanel.posY + 128 >> 8;
		} else if (r.timers[6] > GameScreen.leftPanel.posY + 61440) {
			r.timers[5] = r.timers[1] = 241;
		}
		if (r.attributes[5] < GameScreen.leftPanel.posY) {
			r.timers[3] = -1;
		} else if (r.attributes[5] >= GameScreen.leftPanel.posY && r.attributes[5] <= GameScreen.leftPanel.posY + 61440) {
			r.timers[3] = r.attributes[5] - GameScreen.leftPanel.posY + 128 >> 8;
		} else if (r.attributes[5] > GameScreen.leftPanel.posY + 61440) {
			r.timers[3] = 241;
		}
		r.timers[3] -= r.timers[1];
	}

	/**
	 * Aims the actor at (x, y). State 1 uses speed 12800 and faces toward x. States 2 and 3 use
	 * 25600 and face away from x.
	 */
	static void setTarget(Actor r, int x, int y, int state)
	{

		int dx = x - r.posX;
		int dy = y - r.posY;

		int speed = 12800;
		switch (state) {
		case 2:
		case 3:
			r.facing = x >= r.posX ? 0 : 1;
			speed = 25600;
			break;

		case 1:
			r.facing = x >= r.posX ? 1 : 0;
			speed = 12800;
			break;

		default:
			break;
		}

		// setAction clears the velocities, so the new velocity must be computed after this call,
		// or it would be lost.
		setAction(r, state);

		int angle = GameCanvas.angleFromVector(dx, dy);
		r.velocityX = GameCanvas.mulFixed(speed, GameCanvas.sinFixed(angle));
		r.velocityY = GameCanvas.mulFixed(speed, GameCanvas.cosFixed(angle));
	}

	// Moves by the current velocity and drift; an axis that runs into a blocked cell is undone.
	private static void stepWithCollision(Actor r)
	{
		int x = r.posX;
		int y = r.posY;
		boolean wasFree = true;
		// When the actor starts inside a blocked spot, the correction below is skipped, so it can
		// move out.
		if (!r.isWalkable(x, y)) {
			wasFree = false;
		}
		r.posX += r.velocityX * GameCanvas.frameDeltaMs >> 10;
		r.posY += r.velocityY * GameCanvas.frameDeltaMs >> 10;
		r.posX += (r.driftX << 8) * GameCanvas.frameDeltaMs >> 10;
		// Correction applies only while an item is selected and the actor is within the world's x
		// bounds. Each axis is retested alone and undone only when it is blocked by itself, so the
		// actor can slide along a wall.
		if (wasFree && GameScreen.selectedItem != -1 && r.posX > GameScreen.worldMinX && r.posX < GameScreen.worldMaxX && (!r.isWalkable(r.posX, r.posY) || r.isBlocked(r.posX, r.posY, false))) {
			if (!r.isWalkable(r.posX, y) || r.isBlocked(r.posX, y, false)) {
				r.posX = x;
			}
			if (!r.isWalkable(x, r.posY) || r.isBlocked(x, r.posY, false)) {
				r.posY = y;
			}
		}
	}

	/**
	 * Per-frame AI for one enemy type, built on setAction states. It starts death when health runs
	 * out, counts down flags and moveTimer, and claims Actor.chaseTarget when it is free. A case
	 * that reaches break at the end falls to setAction(r, 0), the idle state.
	 */
	static void updateAI(Actor r)
	{
		boolean flag1 = r.animator.isFinished();
		if (r.health <= 0 && r.status != 4 && r.status != 5) {
			setAction(r, 4);
		}
		if (r.flags > 0) {
			r.flags -= GameCanvas.frameDeltaMs;
		}
		if (r.moveTimer > 0) {
			r.moveTimer -= GameCanvas.frameDeltaMs;
		}
		if (Actor.chaseTarget == null) {
			Actor.setChaseTarget(r);
		}
		switch (r.status)
		{
		case 0:
			// attributes[6] stages the retreats: at 70 percent health stage 0 becomes 1, at 30
			// percent stage 1 becomes 2, and each stage retreats once. The target mirrors the
			// player across this actor: posX 10000 with the player at 8000 gives 12000.
			if (r.attributes[6] == 1 && r.health * 100 <= 30 * r.maxHealth) {
				r.attributes[6] = 2;
				setTarget(r, (r.posX << 1) - GameScreen.gameState.posX, r.posY, 3);
				return;
			}
			if (r.attributes[6] == 0 && r.health * 100 <= 70 * r.maxHealth) {
				r.attributes[6] = 1;
				setTarget(r, (r.posX << 1) - GameScreen.gameState.posX, r.posY, 3);
				return;
			}
			setAction(r, 1);
			return;

		case 1:
		{
			// Chases the player every frame, then acts by distance class. In class 0 a roll of 25
			// or less starts state 9, otherwise state 6.
			setTarget(r, GameScreen.gameState.posX, GameScreen.gameState.posY, 1);
			stepWithCollision(r);
			int j = r.getPlayerDistanceClass();
			int i1 = GameCanvas.randomRange(0, 100);
			switch (j) {
			case 0:
				r.attributes[11] = -1;
				if (i1 <= 25) {
					setAction(r, 9);
					return;
				}
				setAction(r, 6);
				return;

			case 1:
				// attributes[11] is -1 when this actor may act. It then shoots (state 11) on a low
				// roll or tries to teleport behind the player. A failed teleport stores 0 or 1,
				// and a stored 1 resets to -1 on the next class 1 frame.
				if (r.attributes[11] == -1) {
					if (i1 <= 50) {
						setAction(r, 11);
						return;
					}
					if (!r.tryTeleportBehindPlayer()) {
						r.attributes[11] = 0;
						return;
					}
					break;
				}
				if (r.attributes[11] == 1) {
					r.attributes[11] = -1;
					return;
				}
				break;

			case 2:
				if (r.attributes[11] == -1) {
					if (i1 <= 40) {
						setAction(r, 11);
						return;
					}
					if (!r.tryTeleportBehindPlayer()) {
						r.attributes[11] = 1;
						return;
					}
					break;
				}
				if (r.attributes[11] == 2) {
					r.attributes[11] = -1;
				}
				break;

			default:
				break;
			}
			return;
		}

		case 2:
			stepWithCollision(r);
			if (flag1) {
				break;
			}
			return;

		case 3:
			stepWithCollision(r);
			if (flag1) {
				setAction(r, 17);
				return;
			}
			return;

		case 4:
			if (flag1) {
				// Death end: frees the chase slot and runs the death cinematic when attributes[2]
				// names one. The player returns to state 0, and the same charge and group counters
				// as updateTrigger are decremented.
				Actor r2 = r;
				if (Actor.chaseTarget == r2) {
					Actor.chaseTarget = null;
				}
				if (r2.attributes[2] != -1 && r2.attributes[2] != 65535) {
					CinematicController.executeCommand(100, r2.attributes[3], r2.attributes[2], -1, -1);
				}
				SpriteLogic.setEntityState(GameScreen.gameState, 0);
				r2.resolveConflicts();
				Actor actor;
				Actor actor1;
				if ((actor = GameLogic.getCachedEntity(GameScreen.selectedItem)) != null) {
					actor.charges--;
					if ((actor1 = GameLogic.findEntityById(r2.angle)) != null) {
						actor1.groupSize--;
					}
				}
				setAction(r, 5);
				return;
			}
			return;

		case 5:
			if (flag1) {
				r.unitType = -1;
				return;
			}
			return;

		case 6:
			// In attack states, contact with the player pushes the player via reposition, with
			// strength 3, 5 or 10 by state. The direction is set by this actor's facing.
			if (r.isNearPlayer() && GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0())) {
				r.reposition(3, 20 * (r.facing != 1 ? -1 : 1), false);
			}
			if (flag1) {
				// States 6, 7 and 8 chain while the player stays in distance class 0; otherwise
				// the actor goes idle.
				if (r.getPlayerDistanceClass() == 0) {
					setAction(r, 7);
					return;
				}
				setAction(r, 0);
				return;
			}
			return;

		case 7:
			if (r.isNearPlayer() && GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0())) {
				r.reposition(3, 20 * (r.facing != 1 ? -1 : 1), false);
			}
			if (flag1) {
				if (r.getPlayerDistanceClass() == 0) {
					setAction(r, 8);
					return;
				}
				setAction(r, 0);
				return;
			}
			return;

		case 8:
			if (r.isNearPlayer() && GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0())) {
				r.reposition(5, 20 * (r.facing != 1 ? -1 : 1), false);
			}
			if (flag1) {
				break;
			}
			return;

		case 9:
			if (r.isNearPlayer() && GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0())) {
				r.reposition(10, 20 * (r.facing != 1 ? -1 : 1), false);
			}
			if (flag1) {
				setAction(r, 15);
				r.moveTimer = 4000;
				return;
			}
			return;

		case 10:
			if (r.isNearPlayer() && GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0())) {
				r.reposition(5, 20 * (r.facing != 1 ? -1 : 1), false);
			}
			if (flag1) {
				break;
			}
			return;

		case 11:
			if (flag1) {
				// Fires one shot of type -10 at the player, with speed 25600 split by angle into
				// attributes[4] and [5]. initState runs before status 8 is set, so the shot
				// borrows this actor's animation sequence. updateMovement then flies it, and
				// checkAttack deals its health of 3 as damage.
				GameScreen.playSound(0, 27, false, 4);
				Actor shot = new Actor();
				shot.timer2 = r;
				shot.unitType = -10;
				shot.attributes = new int[7];
				shot.attributes[0] = 25600;
				shot.posX = r.posX;
				shot.stunTimer = 50;
				shot.posY = r.posY - 5120;
				shot.bounceCount = r.bounceCount + 1;
				int angle = GameCanvas.angleFromVector(GameScreen.gameState.posX - r.posX, GameScreen.gameState.posY - r.posY);
				shot.attributes[4] = GameCanvas.mulFixed(25600, GameCanvas.sinFixed(angle));
				shot.attributes[5] = GameCanvas.mulFixed(25600, GameCanvas.cosFixed(angle));
				shot.health = 3;
				shot.priority = 23;
				initState(shot);
				shot.status = 8;
				shot.updateScreenPos();
				insertIntoList(shot, 1);
				break;
			}
			return;

		case 12:
		case 13:
			stepWithCollision(r);
			if (flag1) {
				r.clearCooldown();
				// With time left on moveTimer, attributes[10] (set by states 15 and 16) picks the
				// follow-up state; otherwise the actor idles.
				if (r.moveTimer > 0 && r.attributes[10] != 0) {
					switch (r.attributes[10]) {
					case 1:
						setAction(r, 15);
						return;

					case 2:
						setAction(r, 16);
						break;

					default:
						break;
					}
					return;
				}
				setAction(r, 0);
				return;
			}
			return;

		case 14:
			if (flag1) {
				r.clearCooldown();
				if (r.moveTimer > 0 && r.attributes[10] != 0) {
					switch (r.attributes[10]) {
					case 1:
						setAction(r, 15);
						return;

					case 2:
						setAction(r, 16);
						break;

					default:
						break;
					}
					return;
				}
				setAction(r, 10);
				return;
			}
			return;

		case 15:
		case 16:
			// States 15 and 16 hold until moveTimer runs out, then idle and clear attributes[10].
			if (r.moveTimer <= 0) {
				setAction(r, 0);
				r.attributes[10] = 0;
				return;
			}
			return;

		case 17:
			if (flag1) {
				// Wakes the linked type 41 actor, named by attributes[4] or [5] according to the
				// retreat stage. This happens only while its attributes[20] is 1 and [21] is 0.
				// Setting [21] stops it from being woken again.
				Actor r3 = GameLogic.findEntityById(r.attributes[6] == 1 ? r.attributes[4] : r.attributes[5]);
				if (r3 != null && r3.unitType == 41 && r3.attributes[20] == 1 && r3.attributes[21] == 0) {
					r3.setPhase(1);
					r3.attributes[21] = 1;
				}
				setAction(r, 0);
				return;
			}
			return;

		case 18:
			if (flag1) {
				setAction(r, 19);
				// Reappears at the point held in attributes[8] and [9], facing the player.
				r.posX = r.attributes[8];
				r.posY = r.attributes[9];
				r.facing = GameScreen.gameState.posX >= r.posX ? 1 : 0;
				return;
			}
			return;

		case 19:
			if (flag1) {
				if (r.getPlayerDistanceClass() == 0) {
					if (GameCanvas.nextRandom() > 0) {
						setAction(r, 8);
						return;
					}
					setAction(r, 6);
					return;
				}
				break;
			}
			return;

		default:
			return;
		}
		setAction(r, 0);
	}

	/**
	 * Sets status i and starts its track. States 2 to 14 and 17 to 19 start with 1, the rest with
	 * -1. Velocity and drift are always zeroed first, so movers must set them after calling this.
	 * States 12 and 13 take Actor.driftSpeed, and states 15 and 16 record 1 or 2 in
	 * attributes[10].
	 */
	static void setAction(Actor r, int i)
	{
		int j = -1;
		boolean flag = false;
		r.driftX = 0;
		r.velocityX = 0;
		r.velocityY = 0;
		switch (i)
		{
		case 0:
			j = 0;
			break;

		case 1:
			j = 2;
			break;

		case 2:
		case 3:
			j = 36;
			flag = true;
			break;

		case 4:
			j = 19;
			flag = true;
			break;

		case 5:
			j = 31;
			flag = true;
			break;

		case 6:
			j = 4;
			flag = true;
			break;

		case 7:
			j = 5;
			flag = true;
			break;

		case 8:
			j = 6;
			flag = true;
			break;

		case 9:
			j = 8;
			flag = true;
			break;

		case 10:
			j = 21;
			flag = true;
			break;

		case 11:
			j = 22;
			flag = true;
			break;

		case 12:
			j = 12;
			flag = true;
			r.driftX = Actor.driftSpeed;
			break;

		case 13:
			j = 13;
			flag = true;
			r.driftX = Actor.driftSpeed;
			break;

		case 14:
			j = 19;
			flag = true;
			break;

		case 15:
			j = 25;
			r.attributes[10] = 1;
			break;

		case 16:
			j = 29;
			r.attributes[10] = 2;
			break;

		case 17:
			j = 32;
			flag = true;
			break;

		case 18:
			j = 42;
			flag = true;
			break;

		case 19:
			j = 41;
			flag = true;
			break;

		default:
			break;
		}
		r.status = i;
		if (j != -1) {
			r.sendInput(j, flag ? 1 : -1);
		}
	}

	/**
	 * Applies a projectile hit to the player. It skips actors with no box, a player in status 2 or
	 * 4, or a player with timers[0] still running. On overlap the projectile gets status 2 and its
	 * health is dealt as damage.
	 */
	private static void checkAttack(Actor eZ)
	{
		int ai[];
		if ((ai = eZ.getCellsType0()) == null) {
			return;
		}
		if (GameScreen.gameState.status == 2 || GameScreen.gameState.status == 4 || GameScreen.gameState.timers[0] > 0) {
			return;
		}
		if (GameLogic.isRectValid(ai)) {
			int ai1[];
			if ((ai1 = GameScreen.gameState.getCellsType0()) == null) {
				return;
			}
			if (GameLogic.rectsOverlap(ai1, ai)) {
				eZ.status = 2;
				SpriteLogic.applyHit(GameScreen.gameState, eZ.health);
			}
		}
	}

	/**
	 * Heads the actor to (i, j) under state k and estimates the travel time in flags. The
	 * destination is kept in attributes[7] and [8]. State 118 always restarts, and other states
	 * restart only when they differ from the current one.
	 */
	static void moveToward(Actor eZ, int i, int j, int k)
	{
		int x0;
		int y0;
		x0 = i;
		y0 = j;
		eZ.attributes[7] = x0;
		eZ.attributes[8] = y0;
		eZ.facing = x0 < eZ.posX ? 0 : 1;
		if (k == 118 || k != eZ.status) {
			setNextState(eZ, k);
		}
		int speed = 10240;
		if (k == 113) {
			speed = 76800;
		} else if (k == 107) {
			speed = 25600;
		} else if (k == 109) {
			speed = 38400;
		}
		int dx = x0 - eZ.posX;
		int dy = y0 - eZ.posY;
		int angle = 0;
		// Any exception from the angle lookup leaves angle 0.
		try {
			angle = GameCanvas.angleFromVector(dx, dy);
		} catch (Exception e) {
		}
		eZ.velocityX = GameCanvas.mulFixed(speed, GameCanvas.sinFixed(angle));
		eZ.velocityY = GameCanvas.mulFixed(speed, GameCanvas.cosFixed(angle));
		int timeY = 0;
		if (eZ.velocityX == 0 && eZ.velocityY == 0) {
			eZ.flags = 0;
		} else {
			if (eZ.velocityX != 0) {
				// flags becomes the larger per-axis time, |distance << 10 / speed| in ms. For
				// example, 25600 units at speed 25600 takes 1024 ms. State 113 adds half again,
				// and state 118 re-aims after moveTimer's 1000 ms.
				eZ.flags = GameUtils.abs((dx << 10) / eZ.velocityX);
			}
			if (eZ.velocityY != 0) {
				timeY = GameUtils.abs((dy << 10) / eZ.velocityY);
			}
		}
		eZ.flags = GameCanvas.maxInt(eZ.flags, timeY);
		if (k == 113) {
			eZ.flags += eZ.flags >> 1;
		}
		if (k == 118) {
			eZ.moveTimer = 1000;
		}
	}

	/**
	 * Per-frame logic for a patterned enemy. Order matters: a health cinematic, death, and a
	 * one-time Actor.forcedState of 100 or more each preempt the rest. Timers then count down, and
	 * a change of health stage switches mode. Statuses 102 to 122 run in the switch, and the
	 * pattern table is advanced after it.
	 */
	static void updateEnemy(Actor r)
	{
		if (r.attributes[3] != -1 && r.attributes[3] != 65535 && r.health * 100 <= r.attributes[2] * r.maxHealth) {
			CinematicController.executeCommand(100, r.attributes[4], r.attributes[3], -1, -1);
			r.timer3 = true;
			if (Actor.chaseTarget == r) {
				Actor.chaseTarget = null;
			}
			SpriteLogic.setEntityState(GameScreen.gameState, 0);
			r.resolveConflicts();
			Actor actor;
			Actor r2;
			if ((actor = GameLogic.getCachedEntity(GameScreen.selectedItem)) != null) {
				actor.charges--;
				if ((r2 = GameLogic.findEntityById(r.angle)) != null) {
					r2.groupSize--;
				}
			}
			return;
		}
		if (r.health <= 0 && r.status != 103 && r.status != 104) {
			// A dying actor in status 0 stays there; any other status enters 103.
			if (r.status != 0) {
				setNextState(r, 103);
			}
			return;
		}
		if (Actor.forcedState >= 100) {
			setNextState(r, Actor.forcedState);
			Actor.forcedState = -1;
			return;
		}
		if (r.flags > 0) {
			r.flags -= GameCanvas.frameDeltaMs;
		}
		if (r.moveTimer > 0) {
			r.moveTimer -= GameCanvas.frameDeltaMs;
		}
		if (r.idleTimer > 0) {
			r.idleTimer -= GameCanvas.frameDeltaMs;
		}
		if (r.patternTimer > 0) {
			r.patternTimer -= GameCanvas.frameDeltaMs;
		}
		if (r.hitCooldown > 0) {
			r.hitCooldown -= GameCanvas.frameDeltaMs;
		}
		int k = r.getHealthStage();
		if (k != Actor.gameMode && r.status != 103 && r.status != 104) {
			ActorLogic2.setMode(r, k);
		}
		boolean flag = r.animator.isFinished();
		boolean flag1 = false;
		// The actor is intangible only during status 109.
		if (r.status == 109) {
			r.intangible = true;
		} else {
			r.intangible = false;
		}
		switch (r.status)
		{
		case 102:
		{
			if (!flag) {
				break;
			}
			Actor actor1;
			// After the hit animation the linked type 41 actor in attributes[11] is woken once, as
			// in updateAI. Then 7000 ms of hit cooldown start.
			if ((actor1 = GameLogic.findEntityById(r.attributes[11])) != null && actor1.unitType == 41 && actor1.attributes[20] == 1 && actor1.attributes[21] == 0) {
				actor1.setPhase(1);
				actor1.attributes[21] = 1;
			}
			setNextState(r, 106);
			r.hitCooldown = 7000;
			break;
		}

		case 103:
			if (!flag) {
				break;
			}
			setNextState(r, 104);
			break;

		case 104:
			ActorLogic2.setMode(r, 0);
			break;

		case 105:
			if (!flag) {
				break;
			}
			r.clearCooldown();
			if (Actor.gameMode == 10 || Actor.gameMode == 12) {
				setNextState(r, 106);
			} else if (Actor.gameMode == 11 || Actor.gameMode == 13) {
				setNextState(r, 114);
			}
			break;

		case 106:
		case 118:
			if (r.wasHit()) {
				setNextState(r, 102);
				return;
			}
			// Idle and walk end the pattern step when patternTimer runs out. Idle picks a
			// destination x from attributes[9] or [10] at height attributes[13], or the player in
			// modes 11 and 13. flags 3000 then caps the walk at 3 seconds.
			if (r.patternTimer <= 0) {
				r.patternDone = true;
				break;
			}
			if (r.status == 106 && r.idleTimer <= 0) {
				int l = GameCanvas.randomRange(0, 2) != 0 ? r.attributes[10] : r.attributes[9];
				int i1 = r.attributes[13];
				if (Actor.gameMode == 11 || Actor.gameMode == 13) {
					l = GameScreen.gameState.posX;
					i1 = GameScreen.gameState.posY;
				}
				moveToward(r, l, i1, 118);
				r.flags = 3000;
				break;
			}
			if (r.status == 118 && r.flags <= 0) {
				setNextState(r, 106);
				break;
			}
			// During a walk the path is re-aimed each time moveTimer expires. The remaining flags
			// are saved and restored, so the 3-second cap still holds.
			if (r.status == 118) {
				r.moveWithCollision(true);
				if (r.moveTimer <= 0) {
					int j1 = r.flags;
					int k1 = GameCanvas.randomRange(0, 2) != 0 ? r.attributes[10] : r.attributes[9];
					int l1 = r.attributes[13];
					if (Actor.gameMode == 11 || Actor.gameMode == 13) {
						k1 = GameScreen.gameState.posX;
						l1 = GameScreen.gameState.posY;
					}
					moveToward(r, k1, l1, 118);
					r.flags = j1;
				}
			}
			break;

		case 107:
			r.moveWithCollision(false);
			if (r.flags <= 0) {
				setNextState(r, 117);
			}
			break;

		case 108:
			if (flag) {
				moveToward(r, r.attributes[12], r.attributes[13], 109);
			}
			break;

		case 109:
			moveToward(r, r.attributes[12], r.attributes[13], 109);
			r.moveWithCollision(false);
			// Arrival is declared when the remaining time fits in one frame, and the position
			// snaps to the exact target.
			if (r.flags <= GameCanvas.frameDeltaMs) {
				r.posX = r.attributes[12];
				r.posY = r.attributes[13];
				setNextState(r, 110);
			}
			break;

		case 110:
			if (flag) {
				setNextState(r, 106);
				r.patternTimer = 3000;
			}
			break;

		case 111:
		{
			if (flag) {
				int j = r.selectionIndex;
				SoundManager.playEffect(0, 23, false);
				Actor shot = new Actor();
				shot.timer2 = r;
				shot.visualType = shot.timer2.visualType;
				shot.unitType = -10;
				shot.attributes = new int[7];
				shot.attributes[0] = 256;
				// Each Actor.layoutTable row has three ints, indexed by selectionIndex + 2: the
				// shot's track, its angle, and the windup track (read by setNextState 111). The
				// shot uses status 9, the half-rate straight flight.
				int anim = Actor.layoutTable[(j + 2) * 3];
				shot.facing = j > 0 ? 1 : 0;
				int angle = Actor.layoutTable[(j + 2) * 3 + 1];
				shot.attributes[6] = 0;
				shot.posX = r.posX;
				shot.stunTimer = 50;
				shot.posY = r.posY - 5120;
				shot.bounceCount = r.bounceCount + 1;
				shot.attributes[4] = 256 * GameCanvas.sinFixed(angle);
				shot.attributes[5] = 256 * GameCanvas.cosFixed(angle);
				shot.health = 10;
				shot.priority = anim;
				initState(shot);
				shot.sendInput(anim, -1);
				shot.status = 9;
				shot.updateScreenPos();
				insertIntoList(shot, 1);
				flag1 = true;
			}
			break;
		}

		case 112:
			if (flag) {
				moveToward(r, GameScreen.gameState.posX, GameScreen.gameState.posY, 113);
			}
			break;

		case 113:
		{
			int j2;
			j2 = r.animator.getTrackIndex();
			// Status 113 is tracked through the animator's track: 26 winds up and switches to 27
			// when finished. 27 moves until within 1280 units of the target or out of time, then
			// plays 28. Contact or the end of 28 counts as one attack.
			if (j2 == 26) {
				if (flag) {
					r.faceTarget();
					r.sendInput(27, -1);
				}
				if (GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0()) && r.isNearPlayer() || GameLogic.rectsOverlap(r.getCellsType3(), GameScreen.gameState.getCellsType0()) && r.isNearPlayer()) {
					r.reposition(40, 20 * (r.facing != 1 ? -1 : 1), true);
					r.attackCount = 0;
					flag1 = true;
				}
			}
			if (j2 == 27) {
				r.moveWithCollision(true);
				if (GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0()) && r.isNearPlayer() || GameLogic.rectsOverlap(r.getCellsType3(), GameScreen.gameState.getCellsType0()) && r.isNearPlayer()) {
					r.reposition(40, 20 * (r.facing != 1 ? -1 : 1), true);
					r.attackCount = 0;
					flag1 = true;
				}
				if (GameCanvas.absInt(r.posX - r.attributes[7]) <= 1280 && GameCanvas.absInt(r.posY - r.attributes[8]) <= 1280 || r.flags <= 0) {
					r.sendInput(28, 1);
				}
			}
			if (j2 == 28) {
				if (GameLogic.rectsOverlap(r.getCellsType2(), GameScreen.gameState.getCellsType0()) && r.isNearPlayer() || GameLogic.rectsOverlap(r.getCellsType3(), GameScreen.gameState.getCellsType0()) && r.isNearPlayer()) {
					r.reposition(40, 20 * (r.facing != 1 ? -1 : 1), true);
					r.attackCount = 0;
					flag1 = true;
				}
				if (flag) {
					flag1 = true;
				}
			}
			break;
		}

		case 114:
		{
			// For the last 3000 ms of the pattern the actor moves from track 37 to 38 and then
			// returns to idle. Before that, the end of 36 starts 37. attributes[5] is set to 1 or
			// 0 to match.
			if (r.patternTimer <= 3000) {
				int k2;
				k2 = r.animator.getTrackIndex();
				if (k2 == 37) {
					r.sendInput(38, 1);
				} else if (flag) {
					setNextState(r, 106);
					r.attributes[5] = 1;
				}
			} else {
				int l2 = r.animator.getTrackIndex();
				if (flag && l2 == 36) {
					r.sendInput(37, -1);
					r.attributes[5] = 0;
				}
			}
			break;
		}

		case 115:
			if (!flag) {
				break;
			}
			r.clearCooldown();
			if (Actor.gameMode == 10 || Actor.gameMode == 12) {
				setNextState(r, 121);
			} else if (Actor.gameMode == 11 || Actor.gameMode == 13) {
				setNextState(r, 116);
			}
			break;

		case 116:
		case 117:
		{
			int ai[];
			// The player's box is checked against the actor's type-2 box while the player can be
			// hit. A missing player box ends the update early.
			if ((ai = r.getCellsType2()) != null && GameScreen.gameState.status != 2 && GameScreen.gameState.status != 4 && GameScreen.gameState.timers[0] <= 0 && GameLogic.isRectValid(ai)) {
				int ai1[];
				if ((ai1 = GameScreen.gameState.getCellsType0()) == null) {
					return;
				}
				if (GameLogic.rectsOverlap(ai1, ai) && r.isNearPlayer()) {
					r.reposition(40, 20 * (r.facing != 1 ? -1 : 1), true);
				}
			}
			if (flag) {
				setNextState(r, 106);
				r.patternTimer = 5000;
			}
			break;
		}

		case 119:
			if (flag) {
				// Actor.scoreHistory serves as scratch for 10 points. Point 0 is 4 pixels (1024)
				// above the player. The rest are random multiples of 5120 and 2560 off point 0 on
				// each side. Each point gets a projectile with a staggered lifetime.
				for (int l1 = 0; l1 < 10; l1++) {
					if (l1 == 0) {
						Actor.scoreHistory[l1 << 1] = GameScreen.gameState.posX;
						Actor.scoreHistory[(l1 << 1) + 1] = GameScreen.gameState.posY - 1024;
					} else {
						Actor.scoreHistory[l1 << 1] = Actor.scoreHistory[0] + (GameCanvas.randomRange(0, 2) == 0 ? -1 : 1) * GameCanvas.randomRange(1, 6) * 5120;
						Actor.scoreHistory[(l1 << 1) + 1] = Actor.scoreHistory[1] + (GameCanvas.randomRange(0, 2) == 0 ? -1 : 1) * GameCanvas.randomRange(0, 4) * 2560;
					}
				}

				for (int i1 = 0; i1 < 10; i1++) {
					Actor r2 = r.spawnProjectile(2, 38400, Actor.scoreHistory[i1 << 1], Actor.scoreHistory[(i1 << 1) + 1], 10, false);
					r2.animator.setTrackIndex(21, -1);
					r2.spawnEffect(0, Actor.scoreHistory[i1 << 1], Actor.scoreHistory[(i1 << 1) + 1]);
					ActorLogic2.setAction(r2, 2);
					r2.flags = 1000 + 100 * GameCanvas.randomRange(4, 12);
				}

				flag1 = true;
			}
			break;

		case 121:
			if (flag) {
				setNextState(r, 106);
			}
			break;

		case 122:
			if (flag) {
				setNextState(r, 106);
			}
			break;

		default:
			break;
		}
		// Actor.spawnLayout holds 4-int entries: state, pattern time, attack count, and closing
		// state. The counter is incremented before use and wraps when it would index past the end.
		// For example, with 8 ints, counter 1 becomes 2, 2 << 2 = 8 is not below 8, so it wraps to
		// 0.
		if (r.patternTimer <= 0 && r.patternDone) {
			if (Actor.spawnLayout == null) {
				return;
			}
			if (++Actor.spawnCounterB << 2 >= Actor.spawnLayout.length) {
				Actor.spawnCounterB = 0;
			}
			r.attackCount = Actor.spawnLayout[(Actor.spawnCounterB << 2) + 2];
			setNextState(r, Actor.spawnLayout[Actor.spawnCounterB << 2]);
			r.flags = 0;
			r.idleTimer = 0;
			r.patternTimer = 0;
			r.patternDone = false;
			return;
		}
		// Each finished attack lowers attackCount. At zero, the closing state runs for the entry's
		// pattern time and then the next entry starts. Otherwise the attack state repeats, and a
		// repeated 111 sets skipWindup.
		if (flag1 && Actor.spawnLayout != null) {
			r.attackCount--;
			if (r.attackCount <= 0) {
				setNextState(r, Actor.spawnLayout[(Actor.spawnCounterB << 2) + 3]);
				r.patternTimer = Actor.spawnLayout[(Actor.spawnCounterB << 2) + 1];
				r.patternDone = true;
				return;
			}
			if (r.status == 111 && 111 == Actor.spawnLayout[Actor.spawnCounterB << 2]) {
				r.skipWindup = true;
			}
			setNextState(r, Actor.spawnLayout[Actor.spawnCounterB << 2]);
		}
	}

	/**
	 * Enters status i and starts its track. Modes 10 and 12 pick alternate tracks for some states.
	 * driftX is cleared except in 103 and 105, and 105 sets it to Actor.driftSpeed. The previous
	 * track is kept in animCode before the switch.
	 */
	static void setNextState(Actor r, int i)
	{
		r.status = i;
		int j = -1;
		boolean flag = false;

		if (r.status != 105 && r.status != 103) {
			r.driftX = 0;
		}

		switch (r.status)
		{
		case 105:
			j = 30;
			if (Actor.gameMode == 10 || Actor.gameMode == 12) {
				j = 31;
			}
			flag = true;
			r.driftX = Actor.driftSpeed;
			break;

		case 104:
			j = 39;
			GameScreen.queueSound(0, 8, false, 15);
			break;

		case 103:
			j = 32;
			flag = true;
			break;

		case 113:
			j = 26;
			flag = true;
			break;

		case 111:
			r.faceTarget();
			r.selectionIndex = r.selectionIndexOf();
			j = Actor.layoutTable[(2 + r.selectionIndex) * 3 + 2];
			flag = true;
			break;

		case 112:
			r.faceTarget();
			j = 25;
			flag = true;
			break;

		case 106:
			r.faceTarget();
			j = 0;
			if (Actor.gameMode == 10 || Actor.gameMode == 12) {
				j = 2;
			}
			// Idle lasts 1000 ms plus a random multiple of 1000.
			r.idleTimer = 1000 + GameCanvas.randomRange(0, 2) * 1000;
			break;

		case 118:
			j = 3;
			if (Actor.gameMode == 10 || Actor.gameMode == 12) {
				j = 4;
			}
			break;

		case 102:
			r.faceTarget();
			j = 12;
			flag = true;
			GameScreen.queueSound(0, 35, false, 15);
			break;

		case 107:
			j = 33;
			flag = true;
			break;

		case 108:
			r.facing = r.attributes[12] >= r.posX ? 1 : 0;
			j = 7;
			flag = true;
			break;

		case 109:
			j = 8;
			break;

		case 110:
			j = 9;
			flag = true;
			break;

		case 114:
			r.faceTarget();
			j = 36;
			flag = true;
			break;

		case 115:
			j = 32;
			flag = true;
			break;

		case 116:
			j = 14;
			flag = true;
			r.attributes[5] = 1;
			break;

		case 117:
			j = 34;
			flag = true;
			r.attributes[5] = 1;
			break;

		case 119:
			j = 20;
			flag = true;
			break;

		case 120:
			j = 35;
			break;

		case 121:
			j = 15;
			flag = true;
			break;

		case 122:
			r.faceTarget();
			j = 29;
			flag = true;
			break;

		default:
			break;
		}

		if (j != -1) {
			r.animCode = r.animator.getTrackIndex();
			r.sendInput(j, flag ? 1 : -1);
			// skipWindup seeks the new track to one frame before the first frame whose value is
			// 134, 148 or 271, or to frame 0 when that frame is first. Without such a frame no
			// seek happens. The flag is cleared either way.
			if (r.skipWindup) {
				int k;
				for (k = 0; k < r.animator.getFrameCount(); k++) {
					int l;
					if ((l = r.animator.getSequence().getValueAt(r.animator.getTrackIndex(), k)) != 134 && l != 148 && l != 271) {
						continue;
					}
					if (k > 0) {
						k--;
					}
					r.animator.seekFrame(k);
					break;
				}

				r.skipWindup = false;
			}
		}
	}

	public ActorLogic()
	{
	}

}
