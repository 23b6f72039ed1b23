"""Pack files and the chunks GameController reads: the layouts of the README ("Packs")."""
import lzma
import math
import struct

# The order of the tables in chunk 0 of the table pack (m15), and their depth of nesting.
TABLES = (('sinTable', 1), ('texCoordsB', 1), ('texCoordsA', 1), ('spriteFrames', 3),
          ('spriteFramesB', 3), ('frameBoxesA', 2), ('frameBoxesB', 2), ('hitBoxes', 3),
          ('hurtBoxesA', 2))


def lzma_alone(data):
    """An LZMA-alone chunk with the true size at bytes 5..12 (GameCanvas.decompressPayload)."""
    packed = lzma.compress(data, format=lzma.FORMAT_ALONE)
    return packed[:5] + struct.pack('<Q', len(data)) + packed[13:]


def write_pack(path, chunks, packed):
    """u8 flags (bit 0: every chunk LZMA-packed), u16 chunk count N, N + 1 u32 offsets from the
    first data byte, the data. An empty chunk reads as null in the game."""
    data = [lzma_alone(c) if packed else bytes(c) for c in chunks]
    offsets = [0]
    for d in data:
        offsets.append(offsets[-1] + len(d))
    with open(path, 'wb') as f:
        f.write(struct.pack('<BH%dI' % len(offsets), 1 if packed else 0, len(data), *offsets))
        f.write(b''.join(data))


def text_page(entries):
    """A text page: u16 entry count, u16 cumulative end offsets, the text (str is UTF-8)."""
    data = [e.encode('utf-8') if isinstance(e, str) else bytes(e) for e in entries]
    ends, end = [], 0
    for d in data:
        end += len(d)
        ends.append(end)
    return struct.pack('<H%dH' % len(ends), len(ends), *ends) + b''.join(data)


def _table(value, depth):
    """u16 count, then the s16 values (depth 1) or the sub-tables."""
    out = struct.pack('<H', len(value))
    if depth == 1:
        return out + b''.join(struct.pack('<H', v & 0xFFFF) for v in value)
    return out + b''.join(_table(v, depth - 1) for v in value)


def lookup_chunk(tables):
    """Chunk 0 of the table pack from a dict of the TABLES names to (nested) lists of ints."""
    return b''.join(_table(tables[name], depth) for name, depth in TABLES)


def sin_table():
    """sin of 0..180 degrees, 14-bit fixed point (16384 = 1.0)."""
    return [int(round(math.sin(math.radians(d)) * 16384)) for d in range(181)]


def stat_records(records):
    """texCoordsB (the start of each kind's record in texCoordsA) and texCoordsA (the records)."""
    starts, flat = [], []
    for r in records:
        starts.append(len(flat))
        flat += r
    return starts, flat


def save_record(level, sound_off, volume, forms):
    """Record 1 of record store "a": level to continue at (-1 none), 1 = sound off, volume,
    owned forms and upgrades (Entity.stateFlags)."""
    return struct.pack('<bBBH', level, sound_off, volume, forms)
