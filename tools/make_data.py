"""Writes every file the program opens into src/main/resources: placeholders, no art.

Text entries are their own page and entry number ("0.12"), sprites flat single-colour modules,
sounds one-note MIDI files. Layouts in the README ("Data formats"). Run from the project root:
python3 tools/make_data.py
"""
import os
import struct
import sys
import zlib

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import levels
from packs import write_pack, text_page, lookup_chunk, sin_table, stat_records
from sprite_chunk import sprite_chunk

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def block(w, h, index=1):
    return (w, h, bytes([index]) * (w * h))


def sheet(colour, w, h, dx, dy, frames=1, anims=1, modules=1, strike=(), left=(), rect=None,
          icon=()):
    """Module 0 a w x h block at (dx, dy) in every frame; frame 1 also holds rect, to the right.
    Frames in icon draw module 1, a 30x30 block, instead; modules past those are empty. An anim
    plays frame 0 twice, a strike anim frames 0, 1, 0, mirrored if it faces left. Every anim
    ends."""
    mods = [block(w, h)] + ([block(30, 30)] if icon else [])
    mods += [(0, 0, b'')] * (modules - len(mods))
    fr = [([(1, 0, 1, 1)] if f in icon else [(0, 0, dx, dy)], [rect] if f == 1 and rect else [])
          for f in range(frames)]
    an = [[(f, 1 if a in left else 0, 2, 0, 0)
           for f in ((0, 1, 0) if a in strike else (0, 0))] for a in range(anims)]
    return sprite_chunk([[0, colour]], mods, fr, an)


def font():
    """Frame c draws character c. Module 0: the space, whose height is the font's (16); 1-10 the
    digits, bars 4 + d high; 11 '.'; 12 any other character. Frame 0's x offset, 2, is the
    spacing between characters."""
    mods = [block(5, 16, 0)] + [block(6, 4 + d) for d in range(10)] + [block(2, 2), block(6, 12)]
    def module(c):
        return 0 if c <= 32 else 1 + c - 48 if 48 <= c <= 57 else 11 if c == 46 else 12
    fr = [([(module(c), 0, 2 if c == 0 else 0, 0 if c <= 32 else 14 - mods[module(c)][1])], [])
          for c in range(256)]
    return sprite_chunk([[0, 0xFFFFFFFF]], mods, fr, [[(0, 0, 2, 0, 0)]])


def png(w, h, rgb):
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def midi(note):
    """Format 0, one track: the note for a beat, a beat's rest, end of track."""
    track = bytes([0, 0x90, note, 100, 0x60, 0x80, note, 0, 0x60, 0xFF, 0x2F, 0])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def person(colour, **kw):
    return sheet(colour, 24, 48, -12, -48, **kw)


def small(colour, anims=1):
    return sheet(colour, 16, 16, -8, -8, anims=anims)


# Text: page 0 (chunk 1) the menus' 100 ids, page 8 (chunk 7) the dialogues of level 0 (the
# zone's, then the one talked to); page 1 the three texts of the main menu's items 5, 6 and 89
# (entry 1 prints the version after its number), pages 2-6 those of row 9's items 31-35, one
# entry each. Chunk c holds page PAGES[c].
PAGES = [1, 0, 2, 4, 3, 5, 6, 8]
ENTRIES = {0: 100, 1: 3, 8: 2}
MARKUP = {(1, 1): ' %n.%n.%n'}
RECORD = [0] * 37
for col, v in ((10, 100), (14, 50), (15, 1000), (20, 100), (21, 800), (22, 500), (25, 1),
               (30, -24), (31, 24), (32, 24), (33, 24), (34, 24), (35, 1), (36, -1)):
    RECORD[col] = v
STARTS, FLAT = stat_records([RECORD] * 5)
KINDS, TABS = range(5), range(3)
TABLES = {'sinTable': sin_table(), 'texCoordsB': STARTS, 'texCoordsA': FLAT,
          'spriteFrames': [[[-12, -48, 24, 48]] for k in KINDS],
          'spriteFramesB': [[[-100, -50, 200, 100, 0, 10, 0, 0, 1]] for k in KINDS],
          'frameBoxesA': [[0, 0, 0, 0] for k in KINDS],
          'frameBoxesB': [[0, -24, 0, 0] for k in KINDS],
          'hitBoxes': [[[0, -40, 60, 40, 0, 20, 0, 0, 0, 0, 0, 0, -1, -1, 0, 0, 0]] * 6
                       for t in TABS],
          'hurtBoxesA': [[0, -24] for t in TABS]}

FILES = {
    't0': [text_page(['%d.%d' % (p, e) + MARKUP.get((p, e), '') for e in range(ENTRIES.get(p, 1))])
           for p in PAGES],
    # sets 14 and 15, the splash's two logos (particles 0 and 1 at 240, 180)
    'm0': [sheet(0xFF8040C0, 200, 60, -100, -70), sheet(0xFFC08040, 120, 24, -60, 10)],
    'm1': [bytes(range(256)), font()],
    # the player's sets, slot-table 60 and 61: death 12-15, projectile 62, HUD icons 63 and 34;
    # the module counts cover GameScreen.keyCodesA/B
    'm3_0': [person(0xFF60A0FF, frames=64, anims=16, modules=76, icon=(63,)),
             person(0xFF2060FF, frames=35, anims=66, modules=106, icon=(34,),
                    strike=range(20, 62), left=range(20, 62, 2),
                    rect=(4, -40, 60, 40))],
    # units (kinds 0-2: appear 13, death 15/16, attack 19/20) and the 24x24 tiles (0 floor, 1 wall;
    # animation 0, the wall, draws the level objects that take the tile set)
    'm4_0': [person(0xFFE03030, frames=2, anims=21, strike=(19, 20), left=(19,),
                    rect=(0, -60, 100, 80)),
             sprite_chunk([[0xFF4A3A2A, 0xFF8A8A8A]], [block(24, 24, 0), block(24, 24, 1)],
                          [([(0, 0, 0, 0)], []), ([(1, 0, 0, 0)], [])], [[(1, 0, 2, 0, 0)]])],
    'm8_0': [],
    'm9_0': [midi(60 + i) if i in (0, 1, 4, 5, 6, 8, 9, 10, 11, 13, 14) else b''
             for i in range(15)],
    'm10': levels.m10_chunks(),
    'm11': levels.m11_chunks(),
    'm12': levels.level_chunks(),
    # sets 3 and 18, 23 (frame 0: the shadow) and 36 (anims 0-7: hit effects)
    'm14_0': [b'', small(0xFF30C0C0), sheet(0xFF101010, 28, 10, 0, 0), small(0xFFC030C0),
              small(0xFFFFE000, anims=8)],
    'm15': [lookup_chunk(TABLES)],
    # sets 0, 2 and 5 (anim 0: the dialogue's "more" mark, particle 3)
    'm17': [small(0xFF3030C0), b'', small(0xFF30C030), sheet(0xFF40FF40, 10, 10, -10, -10)],
}

if __name__ == '__main__':
    os.makedirs(RES, exist_ok=True)
    for name, chunks in FILES.items():
        write_pack(os.path.join(RES, name), chunks, False)
    with open(os.path.join(RES, 'm2'), 'wb') as f:
        f.write(png(200, 50, (0x20, 0x90, 0xA0)))
