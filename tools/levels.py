"""The levels: the level chunks of the level pack (m12) and the grid chunks of m10 and m11.

Layouts in the README ("Level chunk", "Grids"). Level 0: the player, a unit that attacks, a
dialogue zone that also grants an upgrade, an arena with a wave of two units, an exit to level 1,
and off the walk along y 144..216: one to talk to, a life station (type 61), a switch, a block,
a band of tiles (type 12) and a zone linked to the arena (type 34). Level 1: the player, a zone
that asks whether to end the level (menu row 12) and an exit that ends the game.
"""
import struct

FLOOR, WALL = 0, 1                  # tile numbers: frames of the tile set, and m11 code indices
CODES = bytes([0, 12])              # tile -> collision code: 0 floor (flag 1), 12 wall (flag 2)
LISTS = ('player', 'coin', 'bullet', 'rocket', 'turret', 'drop',
         'floor', 'pickup', 'barrier', 'bomb', 'sensor', 'prop')


def grid(w, h):
    """Cells row by row: floor inside a wall border."""
    return bytes(WALL if x in (0, w - 1) or y in (0, h - 1) else FLOOR
                 for y in range(h) for x in range(w))


def obj(type_, group, x, y, attrs):
    return (struct.pack('<BhhhB', type_, group, x, y, len(attrs))
            + b''.join(struct.pack('<i', a) for a in attrs))


def block(label, *ops):
    """A script block: header 101, label, a 2-byte payload (not one-shot), then its ops."""
    out = struct.pack('<BhB', 101, label, 2) + b'\0\0'
    for op, *args in ops:
        out += struct.pack('<BB', op, len(args)) + b''.join(struct.pack('<h', a) for a in args)
    return out


def level(groups, tiles, sprites, flags, lists, spawns=(), zones=(), objectives=(), script=b''):
    out = bytes(groups) + bytes([tiles, len(sprites)])
    for row in sprites:
        out += struct.pack('<BBBBbB', *row)
    out += bytes([len(flags)]) + b''.join(struct.pack('<6h', *row) for row in flags)
    for name in LISTS:
        objs = lists.get(name, [])
        out += bytes([len(objs)]) + b''.join(objs)
    out += bytes([len(spawns)]) + b''.join(struct.pack('<2h', *p) for p in spawns)
    out += bytes([len(zones)]) + b''.join(struct.pack('<4h', *z) for z in zones)
    out += bytes([len(objectives)]) + b''.join(bytes([len(o)]) + bytes(o) for o in objectives)
    return out + script + b'\0'


# Loader rows each level queues (op, file, chunk, target, palette, flags): the player's sets
# (m3_0 chunks 0 and 1, slot-table 60/61), the units' set (m4_0 chunk 0, slot-table 0), the tile
# set (m4_0 chunk 1, slot-table 2) and font 0 (m1 chunk 1), which loader script 5 released.
SPRITES = [(3, 4, 0, 60, -1, 2), (3, 4, 1, 61, -1, 2), (3, 5, 0, 0, -1, 2),
           (3, 5, 1, 2, -1, 2), (2, 2, 1, 0, 0, 9)]
TILES = 2
HP = 100 << 14                      # the player's life and gauge are 14-bit fixed point
PLAYER = obj(0, 0, 60, 180, [6, 0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, HP, 0, 0, 0, HP, HP, HP,
                             0, -1, 0, 0])


def exit_(group, x, y):
    # 24: active, outside, -, -, no entry point, box x, y, w, h, -, -, -, no link, -, level end
    return obj(24, group, x, y, [1, 0, 0, 0, -1, 0, 0, 48, 72, 0, 0, 0, -1, 0, -1])


# Objects drawn from the units' set (attrs 4, 0: slot-table 0) or the tile set (4, 2: slot 2,
# whose animation 0 shows the wall).
LEVEL0 = level(
    groups=(0, 0), tiles=TILES, sprites=SPRITES,
    flags=[(0, 0, 0, 0, 0, 0), (0, 0, 0, 0, 0, 0)],
    lists={
        'player': [PLAYER],
        # 1: one to talk to (attrs[8] 1), in the units' set, still; OK in front of it runs block 3
        'coin': [obj(1, 20, 48, 264, [4, 0, 0, 0, 0, 0, 3, 0, 1, 0, 0, 0])],
        # a unit of kind 1, strength 60
        'rocket': [obj(5, 1, 330, 200, [1, 0, 60])],
        # 12: the wall tile repeated across the screen along the top floor row
        'turret': [obj(12, 21, 0, 24, [4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0])],
        'drop': [
            # 23: the rings' set-up (block 0) runs as play starts
            obj(23, 10, 0, 0, [1, 0, 0, 0, 0, 0, 0, 0, 0]),
            # 31: the dialogue (block 1, which first grants upgrade 5), once, on entering x 144..192
            obj(31, 11, 144, 24, [1, 0, 48, 312, 1, 1, 0, 1]),
            # 29: the arena over x 480..960: 2 units of kind 1, strength 60, two at a time,
            # one a second; flag 0 when the wave is done (the stored part; the program adds the
            # run-time slots 13..18)
            obj(29, 12, 480, 24, [1, 1, 480, 312, 2, 2, 1000, 1, 1, 0, 60, 0, 0]),
            exit_(13, 1080, 144),
            # 22: a switch over 240..288 x 264..312 that blinks yellow; entering it runs block 2
            # (flag 1 set), once
            obj(22, 14, 240, 264, [1, 0, 48, 48, 1, 2, 0, 1, 255, 255, 0, -1, 0]),
            # 34: a zone over the arena, in its group, so linked to it (mode 2)
            obj(34, 12, 480, 24, [0, 0, 0, 1, 480, 312, 0, 2, 0, 0, 0]),
        ],
        # 62: a block of 1 x 1 cells, solid, linked to no counter
        'floor': [obj(62, 22, 384, 288, [4, 2, 1, 1, 0, -1])],
        # 61: a life station, ready (attrs[8] 2); using it refills the player's life
        'pickup': [obj(61, 23, 108, 312, [4, 2, 0, 0, 0, 0, 0, 0, 2])],
    },
    script=block(0, (135, 3), (136, 0, 48, 2, 100, 500), (136, 1, 48, 3, 100, 500),
                 (136, 2, 48, 4, 100, 500), (137,))
    + block(1, (138, 5), (171, 8, 0, 0, 0, 0, 0, 0, 0, 0, 1))
    + block(2, (123, 1, 1))
    + block(3, (171, 8, 1, 0, 0, 0, 0, 0, 0, 0, 1)))

# Flag 0 of the last level is set when a loader script starts there (GameScreen.startScript).
# Entering x 200..248 asks whether to end the level (block 0: op 149 with a second argument,
# menu row 12); yes sets flag 1 and ends it as the exit does.
LEVEL1 = level(groups=(1, 1), tiles=TILES, sprites=SPRITES,
               flags=[(0, 0, 0, 0, 0, 0), (0, 0, 0, 0, 0, 0)],
               lists={'player': [PLAYER],
                      'drop': [obj(31, 11, 200, 24, [1, 0, 48, 312, 1, 0, 0, 0]),
                               exit_(10, 408, 144)]},
               script=block(0, (149, 1, 1)))

SIZES = [(48, 15), (20, 15)]


def level_chunks():
    """m12: chunk n is level n."""
    return [LEVEL0, LEVEL1]


def m10_chunks():
    """m10: chunk 2g the cells of grid g (row by row), chunk 2g + 1 its width and height."""
    out = []
    for w, h in SIZES:
        out += [grid(w, h), bytes([w, h])]
    return out


def m11_chunks():
    """m11: chunk 2g + 1 the collision code of each tile number; even chunks are not read."""
    out = []
    for _ in SIZES:
        out += [b'', CODES]
    return out


if __name__ == '__main__':
    import sys, os
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    from packs import write_pack
    res = sys.argv[1] if len(sys.argv) > 1 else 'src/main/resources'
    write_pack(os.path.join(res, 'm12'), level_chunks(), False)
    write_pack(os.path.join(res, 'm10'), m10_chunks(), False)
    write_pack(os.path.join(res, 'm11'), m11_chunks(), False)
