"""Writes one uncompressed sprite chunk, the layout GraphicsUtils.loadData reads."""
import struct


def sprite_chunk(palettes, modules, frames, anims):
    """Return the chunk bytes (all values little-endian).

    palettes: list of palettes, each a list of ARGB ints (all the same length; alpha 0 =
              transparent).
    modules:  list of (w, h, pixels); pixels = w*h palette indices, row by row (bytes or list).
    frames:   list of (frame_modules, rects); frame_modules = list of (module, flags, x, y),
              flags bit 0 = horizontal flip, bit 1 = vertical flip (module < 1024, its bits 8-9
              go to flags bits 6-7); rects = list of (x, y, w, h) collision rects.
    anims:    list of anim-frame lists, each (frame, flags, duration, x, y); same flag bits,
              frame < 1024, duration in game cycles (0 = hold).
    """
    out = bytearray(struct.pack('<HH', len(palettes), len(palettes[0]) if palettes else 0))
    for pal in palettes:
        out += struct.pack('<%dI' % len(pal), *[c & 0xFFFFFFFF for c in pal])
    out += struct.pack('<H', len(modules))
    out += bytes(m[0] for m in modules) + bytes(m[1] for m in modules)
    out += struct.pack('<H', len(frames))
    out += bytes(len(f[0]) for f in frames) + bytes(len(f[1]) for f in frames)
    fms = [fm for f in frames for fm in f[0]]
    out += bytes(m & 0xFF for m, fl, x, y in fms)
    out += bytes((fl & 0x3F) | (m >> 8) << 6 for m, fl, x, y in fms)
    out += bytes(x & 0xFF for m, fl, x, y in fms) + bytes(y & 0xFF for m, fl, x, y in fms)
    for f in frames:
        for x, y, w, h in f[1]:
            out += struct.pack('<bbBB', x, y, w, h)
    out += struct.pack('<H', len(anims)) + bytes(len(a) for a in anims)
    afs = [af for a in anims for af in a]
    out += bytes(fr & 0xFF for fr, fl, d, x, y in afs)
    out += bytes((fl & 0x3F) | (fr >> 8) << 6 for fr, fl, d, x, y in afs)
    out += bytes(d for fr, fl, d, x, y in afs)
    out += bytes(x & 0xFF for fr, fl, d, x, y in afs) + bytes(y & 0xFF for fr, fl, d, x, y in afs)
    for w, h, pixels in modules:
        assert len(pixels) == w * h
        out += bytes(pixels)
    return bytes(out)
