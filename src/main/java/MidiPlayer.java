// ******************************************************************************************
// * MIDI PLAYER
// ******************************************************************************************

public class MidiPlayer {

	// (->) Constants
	private static final byte[] headerTag = "MThd".getBytes();
	/**
	 * Load matches headerTag at the file start and trackTag at the start of each track chunk.
	 */
	private static final byte[] trackTag = "MTrk".getBytes();

	// Types
	public static final int FORMAT_0 = 0;
	public static final int FORMAT_1 = 1;
	public static final int FORMAT_2 = 2;
	public static final int FORMAT_3 = 3;
	public static final int FORMAT_4 = 4;

	// MIDI status
	private static final int STATUS_NOTE_OFF = 0x80;
	/**
	 * These are compared with runningStatus & 0xF0, and the low nibble is the MIDI channel.
	 */
	private static final int STATUS_NOTE_ON = 0x90;
	private static final int STATUS_POLY_AFTERTOUCH = 0xA0;
	private static final int STATUS_CONTROL_CHANGE = 0xB0;
	private static final int STATUS_PROGRAM_CHANGE = 0xC0;
	private static final int STATUS_CHANNEL_AFTERTOUCH = 0xD0;
	private static final int STATUS_PITCH_BEND = 0xE0;
	private static final int STATUS_SYSTEM = 0xF0;

	// Slot values
	private static final int SLOT_0 = 0x00;
	/**
	 * Reset selects tracks[SLOT_0], and update reads no other track.
	 */
	private static final int SLOT_1 = 0x01;
	private static final int SLOT_2 = 0x02;
	private static final int SLOT_3 = 0x03;
	private static final int SLOT_4 = 0x04;
	private static final int SLOT_5 = 0x05;
	private static final int SLOT_6 = 0x06;
	private static final int SLOT_7 = 0x07;

	// Meta m_event types
	private static final int META_END_OF_TRACK = 0x2F;
	/**
	 * Update acts only on META_SET_TEMPO and skips other meta events by their length.
	 */
	private static final int META_SET_TEMPO = 0x51;
	private static final int META_TIME_SIGNATURE = 0x58;
	private static final int META_KEY_SIGNATURE = 0x59;

	private byte[][] tracks;
	/**
	 * Holds the whole file during load, and after reset the current track, read at position.
	 */
	private byte[] data;
	private int position;

	// Channel values
	public int channelMask = 0xF;
	public int channelCount;
	/**
	 * Note n goes to band channelCount * n / 128, so with 8 bands note 60 gives 480 / 128 = 3.
	 */
	public int[] channelLevels;

	// Channel 'distribution'
	private int maxLevel;
	private int velocityShift;
	private int decayShift;
	private int decayStep;

	// Tempo
	private int format;
	private int trackCount;
	private int ticksPerQuarter;

	/**
	 * This is the MIDI default of 120 beats per minute until a set-tempo event replaces it.
	 */
	private int microsPerQuarter = 500000;
	/**
	 * Update compares this with eventTick, a sum of ticksToMillis results, so it expects
	 * milliseconds.
	 */
	public long currentTick = 0;
	private long eventTick = 0;

	private int runningStatus = 0;
	private int metaType = 0;

	/**
	 * Constructor
	 */
	public MidiPlayer(int channels, int maximum, int shift, int decayShift,
			int decay) {
		// maximum caps each level, shift scales note velocity, decayShift scales the decay over
		// time and decay is the drop on note-off.
		this.channelLevels = new int[channels];
		this.channelCount = channels;
		this.maxLevel = maximum;
		this.velocityShift = shift;
		this.decayShift = decayShift;
		this.decayStep = decay;
	}

	private int peekByte() {
		return data[position] & 0xFF;
	}

	private int readByte() {
		return data[position++] & 0xFF;
	}

	/**
	 * Reads big-endian, so 0x01 0xE0 gives 480.
	 */
	private int readShort() {
		int hi = ((data[position + 0] & 0xFF) << 8) | ((data[position + 1] & 0xFF) << 0);
		position += 2;
		return hi;
	}

	private int readInt() {
		int value = ((data[position + 0] & 0xFF) << 24)
				| ((data[position + 1] & 0xFF) << 16)
				| ((data[position + 2] & 0xFF) << 8)
				| ((data[position + 3] & 0xFF) << 0);
		position += 4;
		return value;
	}

	/**
	 * Tempo bytes 0x07 0xA1 0x20 give 500000.
	 */
	private int readInt24() {
		int hi = ((data[position + 0] & 0xFF) << 16)
				| ((data[position + 1] & 0xFF) << 8)
				| ((data[position + 2] & 0xFF) << 0);
		position += 3;
		return hi;
	}

	/**
	 * Each byte adds 7 bits while its high bit is set, so 0x81 0x00 gives 128.
	 */
	private int readVarLength() {
		int value = 0;
		byte byt;
		do {
			byt = data[position++];
			value = (value << 7) + (byt & 0x7F);
		} while ((byt & 0x80) == 0x80);
		return value;
	}

	/**
	 * Returns 0 on success, 1 for a short or bad header, 2 for a bad or truncated track chunk and
	 * 3 for bytes after the last track.
	 */
	public int load(byte[] bytes) {
		position = 0;
		data = bytes;

		if (position + 16 > bytes.length) {
			return 1;
		}
		for (int i = 0; i < headerTag.length; i++) {
			if (headerTag[i] != readByte()) {
				return 1;
			}
		}

		int length = readInt();
		if (length != 6) {
			return 1;
		}

		this.format = readShort();
		this.trackCount = readShort();
		this.ticksPerQuarter = readShort();

		this.tracks = new byte[this.trackCount][];
		for (int i = 0; i < this.trackCount; i++) {
			if (position + 8 > bytes.length) {
				return 2;
			}
			for (int j = 0; j < trackTag.length; j++) {
				if (trackTag[j] != readByte()) {
					return 2;
				}
			}
			length = readInt();
			if (position + length > bytes.length) {
				return 2;
			}

			tracks[i] = new byte[length];
			System.arraycopy(bytes, position, tracks[i], 0, length);
			position += length;
		}

		// On code 3 the tracks are stored but reset is not run.
		if (position < bytes.length) {
			return 3;
		}

		this.data = null;
		// Reset then points data at the first track, and it throws if the header declared zero
		// tracks.
		this.reset();

		return 0;
	}

	/**
	 * runningStatus, tempo and channel levels carry over from earlier playback.
	 */
	public void reset() {
		this.position = 0;
		this.data = tracks[SLOT_0];
		this.currentTick = 0;
		this.eventTick = 0;
	}

	/**
	 * Decays all bands by the elapsed time, then consumes events until one lies in the future, and
	 * always returns 0.
	 */
	public int update(long tick) {
		int varLengthValue, eventType;
		long delta = tick - this.currentTick;
		int midiStart;
		int meta_state;
		long eventDelta;

		this.currentTick = tick;

		for (int i = 0; i < this.channelLevels.length; i++) {
			// A delta of 16 with decayShift 2 drops each level by 64, and an earlier tick makes
			// delta negative, which raises the levels.
			this.channelLevels[i] -= delta << this.decayShift;
			if (this.channelLevels[i] < 0) {
				this.channelLevels[i] = 0;
			}
		}

		// Past the end of the track only the decay runs.
		if (this.position >= this.data.length) {
			return 0;
		}

		do {
			midiStart = this.position;
			// Play the event if it's time
			varLengthValue = this.readVarLength();

			// At 500000 microseconds and 480 ticks per quarter the divisor is 120 * 480 = 57600,
			// so 240 ticks give 250 ms, and remainders are dropped.
			eventDelta = this.ticksToMillis(varLengthValue);
			if (this.currentTick < this.eventTick + eventDelta) {
				// The next call rereads this same delta.
				this.position = midiStart;
				break;
			}

			this.eventTick += eventDelta;

			// A byte without the high bit is data, and running status applies.
			if ((peekByte() & 0x80) == 0x80) {
				this.runningStatus = this.readByte() & 0xFF;
			}

			eventType = runningStatus & 0xF0;

			switch (eventType) {

			case STATUS_NOTE_ON: {
				// Velocity 0 means note-off, so the first block subtracts decayStep and the second
				// adds nothing.
				int midiData1 = this.readByte();
				int midiData2 = this.readByte();
				int midiChannel = runningStatus & 0x0F;
				int channelIndex;

				// <Kill note if off>
				if (midiData2 == 0 && (midiChannel & this.channelMask) == midiChannel) {
					channelIndex = this.channelCount * midiData1 / 128;
					this.channelLevels[channelIndex] -= this.decayStep;
					if (this.channelLevels[channelIndex] < 0) {
						this.channelLevels[channelIndex] = 0;
					}
				}

				// Raise channel level by note velocity
				if ((midiChannel & this.channelMask) == midiChannel) {
					channelIndex = this.channelCount * midiData1 / 128;
					// Velocity 100 with shift 2 adds 400, capped at maxLevel.
					this.channelLevels[channelIndex] += midiData2 << this.velocityShift;
					if (this.channelLevels[channelIndex] > this.maxLevel) {
						this.channelLevels[channelIndex] = this.maxLevel;
					}

				}
				break;
			}

			case STATUS_NOTE_OFF: {
				// The release velocity is read only to advance position.
				int midiData1 = this.readByte();
				/* data2 = */this.readByte();
				int channel = runningStatus & 0x0F;
				int channelIndex;
				if ((channel & this.channelMask) == channel) {
					channelIndex = this.channelCount * midiData1 / 128;
					this.channelLevels[channelIndex] -= this.decayStep;
					if (this.channelLevels[channelIndex] < 0) {
						this.channelLevels[channelIndex] = 0;
					}
				}
				break;
			}

			// Each case reads exactly its message's data bytes to keep position aligned.
			case STATUS_PROGRAM_CHANGE:
				/* data1 = */this.readByte();
				break;

			case STATUS_CONTROL_CHANGE:
			case STATUS_POLY_AFTERTOUCH:
			case STATUS_PITCH_BEND:
				/*data1 =*/this.readByte();
				/*data2 =*/ this.readByte();
				break;

			case STATUS_CHANNEL_AFTERTOUCH:
				/*data1 =*/this.readByte();
				break;

			case STATUS_SYSTEM:

				switch (this.runningStatus) {
				case 0xF0:
				case 0xF7:
					// System exclusive: skip the data by its variable-length size
					varLengthValue = readVarLength();
					this.position += varLengthValue;
					break;
				case 0xFF:
					// Meta
					metaType = readByte();
					// The meta length is read as one byte.
					meta_state = readByte();

					switch (metaType) {
					case META_SET_TEMPO:
						// Changes the divisor for all later delta times.
						this.microsPerQuarter = readInt24();
						break;
					default:
						this.position += meta_state;
						break;
					}
					break;
				}
				break;

			default:
				// Reached while runningStatus is still 0, and no bytes are consumed.
				System.out.println("\t!!! ERROR - Unsupported m_event");
				break;
			}

		} while (this.position < this.data.length);

		return 0;
	}

	/**
	 * Converts a number of ticks to milliseconds
	 * 
	 * @param ticks
	 *            The number of ticks
	 * @return The number of milliseconds
	 */
	private long ticksToMillis(long ticks) {
		// millisPerMinute =
		// 1000 * 60
		//
		// ticksPerMinute =
		// 1000 * 1000 * 60 / this.microsPerQuarter * this.ticksPerQuarter
		//
		// ticks * millisPerMinute / ticksPerMinute =
		return (ticks * 1000 * 60) / ((1000L * 1000 * 60 / this.microsPerQuarter) * this.ticksPerQuarter);
	}

}
