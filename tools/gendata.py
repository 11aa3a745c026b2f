#!/usr/bin/env python3
# Generates the game's data files (src/main/resources/bin/*) from the readable tables below.
"""
Data generator (python3, stdlib only). Run `python3 tools/gendata.py`; it rewrites every file
identically. All numbers are big-endian, as java.io.DataInputStream reads them. The art is missing,
so every picture is a placeholder: plain coloured squares, and a tiny 5x7 pixel font for numbers and
labels.

Files written to src/main/resources/bin/:
- uires.bin      GameScreens.readImageData: short arraySize (15); short entries;
                 entries x { short index; int len; len bytes PNG }.
                 Image 0 = font sheet (digit glyphs and screen labels, white with a black outline),
                 image 1 = icon sheet (arrows, equipment/drug/skill/menu icons, HUD bars).
- uidata_n73.bin GameScreens.readLayoutData: short clipCount; clips (short n; n shorts);
                 short idCount; frames[id][state][frame] (each level count-prefixed; a frame is
                 short n; n shorts = parts of 3 shorts {clip, offX, offY}, offsets from the
                 screen centre 120,160).
                 An image clip is {image, srcX, srcY, w, h}; a marker clip is {-1, 0, 0, 0, w, h}
                 and becomes a layout rect {id, x, y, w, h} (GameScreens.buildLayouts).
                 frames[0] = icons (drawFrame(g, state<<8|frame, ...)), frames[1] = menu screens,
                 frames[2] = HUD, minimap, panels, main menu (see LAYOUTS).
- goods.data     GoodsData.loadGoodsData: int count; count x { byte fieldCount;
                 fieldCount x { byte n; n x short } }. One entry per GoodsData.weaponNames (117),
                 24 fields, field index = Equipment stat index (see EQUIPMENT).
- anim.bin       Stage.loadAll: short arraySize (61); short n; n x { short setId; int colour;
                 short paletteLen; shorts; short actionCount; actionCount x { short frameCount;
                 frameCount x { duration, speed, body l,t,r,b, attack l,t,r,b } } } (all shorts).
                 Boxes are relative to the foot point, facing right; an all-zero attack box means
                 "no attack in this frame".
- map.bin        short cols, rows, tileW, tileH; cols*rows bytes (row by row: 0 grass, 1 wall,
                 2 water, 3 town floor; 1 and 2 block); short kindCount; kindCount x
                 { short actorKind (minimap code), short actorFlag (1 hero can hit, 2 hostile,
                 64 shop NPC) }; short actorCount; actorCount x { byte cls, byte arg, short n,
                 n x short record } (cls 0 Hero, 1 CombatUnit, 2 DefenseTower, 3 MonsterUnit,
                 4 TowerMonster, 5 Trap, 6 SlidingBlock, 7 PlainUnit, 8 Pet, 9 HiddenActor);
                 an actor's slot = its index in that list.
- music0.mid     a tiny MIDI tune (format 0).
"""

import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT_DIR = os.path.join(ROOT, "src", "main", "resources", "bin")


# ----------------------------------------------------------------------------------------------
# Binary and PNG helpers
# ----------------------------------------------------------------------------------------------

class Writer:
    """Big-endian writer, like java.io.DataOutputStream."""

    def __init__(self):
        self.buf = bytearray()

    def byte(self, v):
        self.buf += struct.pack(">b", v)

    def short(self, v):
        self.buf += struct.pack(">h", v)

    def shorts(self, values):
        for v in values:
            self.short(v)

    def int(self, v):
        self.buf += struct.pack(">i", v)

    def raw(self, data):
        self.buf += data


def png_bytes(width, height, rgba):
    """An 8-bit RGBA PNG from a bytearray of width*height*4 bytes."""
    rows = b"".join(b"\x00" + bytes(rgba[y * width * 4:(y + 1) * width * 4]) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    header = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows, 9))
            + chunk(b"IEND", b""))


class Sheet:
    """A picture made of named pieces packed in rows; each piece becomes an image clip."""

    def __init__(self, image_index, width):
        self.image = image_index
        self.width = width
        self.pieces = []        # (w, h, painter) in insertion order
        self.places = []        # (x, y) per piece
        self.x = self.y = self.row_h = 0

    def add(self, w, h, painter):
        """painter(put) draws with put(px, py, rgba) in piece coordinates; returns the piece id."""
        if self.x + w > self.width:
            self.x, self.y, self.row_h = 0, self.y + self.row_h + 1, 0
        self.pieces.append((w, h, painter))
        self.places.append((self.x, self.y))
        self.x += w + 1
        self.row_h = max(self.row_h, h)
        return len(self.pieces) - 1

    def rect(self, piece):
        (w, h, _), (x, y) = self.pieces[piece], self.places[piece]
        return x, y, w, h

    def png(self):
        height = self.y + self.row_h
        pixels = bytearray(self.width * height * 4)
        for (w, h, painter), (ox, oy) in zip(self.pieces, self.places):
            def put(px, py, rgba, ox=ox, oy=oy, w=w, h=h):
                if 0 <= px < w and 0 <= py < h:
                    i = ((oy + py) * self.width + ox + px) * 4
                    pixels[i:i + 4] = bytes(rgba)
            painter(put)
        return png_bytes(self.width, height, pixels)


def rgba(colour, alpha=255):
    return ((colour >> 16) & 255, (colour >> 8) & 255, colour & 255, alpha)


def box_painter(w, h, colour, border=None, alpha=255):
    """A plain coloured square with an optional 1 px border."""
    def paint(put):
        for y in range(h):
            for x in range(w):
                edge = x in (0, w - 1) or y in (0, h - 1)
                put(x, y, rgba(border if (edge and border is not None) else colour, alpha))
    return paint


def triangle_painter(w, h, colour, direction):
    """A filled triangle pointing 'left', 'right', 'up' or 'down' with a black outline."""
    def inside(x, y):
        if direction in ("left", "right"):
            t = x if direction == "right" else w - 1 - x        # 0 at the base
            half = (h - 1) / 2.0 * (1 - t / float(w))
            return abs(y - (h - 1) / 2.0) <= half + 0.01
        t = y if direction == "down" else h - 1 - y
        half = (w - 1) / 2.0 * (1 - t / float(h))
        return abs(x - (w - 1) / 2.0) <= half + 0.01

    def paint(put):
        for y in range(h):
            for x in range(w):
                if inside(x, y):
                    border = any(not (0 <= x + dx < w and 0 <= y + dy < h) or not inside(x + dx, y + dy)
                                 for dx, dy in ((1, 0), (-1, 0), (0, 1), (0, -1)))
                    put(x, y, rgba(0 if border else colour))
    return paint


# ----------------------------------------------------------------------------------------------
# The 5x7 pixel font (rows top to bottom, '#' = ink)
# ----------------------------------------------------------------------------------------------

FONT = {
    "0": ".###. #...# #..## #.#.# ##..# #...# .###.",
    "1": "..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.",
    "2": ".###. #...# ....# ...#. ..#.. .#... #####",
    "3": "##### ...#. ..#.. ...#. ....# #...# .###.",
    "4": "...#. ..##. .#.#. #..#. ##### ...#. ...#.",
    "5": "##### #.... ####. ....# ....# #...# .###.",
    "6": "..##. .#... #.... ####. #...# #...# .###.",
    "7": "##### ....# ...#. ..#.. .#... .#... .#...",
    "8": ".###. #...# #...# .###. #...# #...# .###.",
    "9": ".###. #...# #...# .#### ....# ...#. .##..",
    ":": "..... .##.. .##.. ..... .##.. .##.. .....",
    "%": "##... ##..# ...#. ..#.. .#... #..## ...##",
    "/": "..... ....# ...#. ..#.. .#... #.... .....",
    "+": "..... ..#.. ..#.. ##### ..#.. ..#.. .....",
    "-": "..... ..... ..... ##### ..... ..... .....",
    " ": "..... ..... ..... ..... ..... ..... .....",
    "A": ".###. #...# #...# ##### #...# #...# #...#",
    "B": "####. #...# #...# ####. #...# #...# ####.",
    "C": ".###. #...# #.... #.... #.... #...# .###.",
    "D": "####. #...# #...# #...# #...# #...# ####.",
    "E": "##### #.... #.... ####. #.... #.... #####",
    "F": "##### #.... #.... ####. #.... #.... #....",
    "G": ".###. #...# #.... #.### #...# #...# .####",
    "H": "#...# #...# #...# ##### #...# #...# #...#",
    "I": ".###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.",
    "K": "#...# #..#. #.#.. ##... #.#.. #..#. #...#",
    "L": "#.... #.... #.... #.... #.... #.... #####",
    "M": "#...# ##.## #.#.# #.#.# #...# #...# #...#",
    "N": "#...# #...# ##..# #.#.# #..## #...# #...#",
    "O": ".###. #...# #...# #...# #...# #...# .###.",
    "P": "####. #...# #...# ####. #.... #.... #....",
    "Q": ".###. #...# #...# #...# #.#.# #..#. .##.#",
    "R": "####. #...# #...# ####. #.#.. #..#. #...#",
    "S": ".#### #.... #.... .###. ....# ....# ####.",
    "T": "##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..",
    "U": "#...# #...# #...# #...# #...# #...# .###.",
    "V": "#...# #...# #...# #...# #...# .#.#. ..#..",
    "W": "#...# #...# #...# #.#.# #.#.# #.#.# .#.#.",
    "X": "#...# #...# .#.#. ..#.. .#.#. #...# #...#",
    "Y": "#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..",
}
FONT_SCALE = 1           # pixels per font dot
ADVANCE = 6              # font dots from one letter to the next


def text_painter(text):
    """White text with a 1 px black outline; returns (w, h, painter)."""
    ink = set()
    for i, ch in enumerate(text):
        for row, bits in enumerate(FONT[ch].split()):
            for col, bit in enumerate(bits):
                if bit == "#":
                    for sy in range(FONT_SCALE):
                        for sx in range(FONT_SCALE):
                            ink.add((1 + (i * ADVANCE + col) * FONT_SCALE + sx, 1 + row * FONT_SCALE + sy))
    w = ((len(text) - 1) * ADVANCE + 5) * FONT_SCALE + 2
    h = 7 * FONT_SCALE + 2

    def paint(put):
        for (x, y) in ink:
            for dx in (-1, 0, 1):
                for dy in (-1, 0, 1):
                    if (x + dx, y + dy) not in ink:
                        put(x + dx, y + dy, (0, 0, 0, 255))
        for (x, y) in ink:
            put(x, y, (255, 255, 255, 255))
    return w, h, paint


# ----------------------------------------------------------------------------------------------
# 1. uires.bin and uidata_n73.bin: images, icons and screen layouts
# ----------------------------------------------------------------------------------------------

# drawNumber's glyphs: frame 1024+i (frames[0][4][i]); '-' is glyph -3 = frame 1021 (state 3, frame 253)
DIGIT_GLYPHS = "0123456789:%/+"

# Equipment icons (frames[0][1][icon], Equipment field 20): one per upgrade row (see EQUIPMENT), colour by part
PART_COLOURS = {0: 0x8B5A2B, 1: 0xB0B8C8, 2: 0x3A6FD8, 3: 0x3FA34D, 4: 0xE0B030, 5: 0x9050C0}

# Drug icons (frames[0][2][icon], GoodsData.itemTable column 10 = 0..18; 15 is also the synth stone, frame 527)
DRUG_ICON_COLOURS = [0xE03030, 0x3050E0, 0xFF6060, 0x6080FF, 0xC00000, 0x0000C0, 0xF08020, 0xFFA040,
                     0x40C040, 0xC0C060, 0xE0E0E0, 0xFFD700, 0x20C0C0, 0xA0A0FF, 0x8080A0, 0x40E0FF,
                     0xB08040, 0xFF60FF, 0x80FF80]

SKILL_ICON_COLOURS = [0xD04040, 0x40A0D0, 0xE0E040, 0x40C060]       # frames[0][5][0..3], 1280+skill
MENU_ICON_COLOURS = [0x3A6FD8, 0xB08040, 0xD04040, 0x40C060, 0xE0B030, 0x909090, 0x602020]


def R(x, y, w, h, label=None, centre=False):
    """One layout rect; 'label' is drawn into it as a picture (left, or centred for title bars)."""
    return (x, y, w, h, label, centre)


UNUSED = R(0, 0, 2, 2)            # a rect the screen skips (the index must still exist)


def title(text):
    return R(4, 2, 232, 20, text, True)


# Every layout frame the screens read, id<<16|state<<8|frame -> rects in the order the code reads them.
LAYOUTS = {
    # 1/0/0 status (GameScreens.drawStatus)
    0x10000: [title("STATUS"),
              R(100, 28, 132, 16, "LV"),          # 1 level
              UNUSED,                             # 2
              R(8, 28, 84, 84),                   # 3 hero preview
              R(100, 48, 132, 16, "HP"),          # 4 hp/max
              R(100, 68, 132, 16, "MP"),          # 5 mp/max
              R(100, 88, 132, 16, "EXP"),         # 6 exp/next
              UNUSED,                             # 7
              R(8, 120, 108, 16, "ATK"),          # 8
              R(124, 120, 108, 16, "DEF"),        # 9
              R(8, 140, 108, 16),                 # 10 the constant "15"
              R(124, 140, 108, 16, "SPD"),        # 11
              R(8, 160, 108, 16, "CRT"),          # 12 stats[33]
              R(8, 184, 224, 96),                 # 13 box
              R(12, 290, 216, 16, "GOLD"),        # 14 gold
              R(8, 288, 224, 20)],                # 15 framed band around the gold
    # 1/1/0 equipment (drawEquip)
    0x10100: [title("EQUIP")]
             + [R(6, 30 + i * 26, 52, 24) for i in range(5)]            # 1-5 tabs
             + [R(58, 28, 176, 132),                                    # 6 tab panel
                R(64, 34, 150, 120),                                    # 7 list
                R(222, 36, 8, 112),                                     # 8 scroll bar
                R(8, 168, 108, 16, "ATK"), R(124, 168, 108, 16, "SPD"),  # 9, 10
                R(8, 188, 108, 16, "DEF"), R(124, 188, 108, 16, "CRT")],  # 11, 12
    # 1/1/1 equipment detail
    0x10101: [R(20, 60, 200, 160), UNUSED, UNUSED, R(28, 68, 184, 144)],
    # 1/2/0 bag (drawBag, initBag)
    0x10200: [title("BAG"),
              R(74, 28, 80, 16, "HP"), R(74, 46, 80, 16, "ATK"), R(74, 64, 80, 16, "DEF"),
              R(74, 82, 80, 16, "FREE"),
              R(160, 28, 74, 16, "MP"), R(160, 46, 74, 16, "SPD"), R(160, 64, 74, 16, "CRT"),
              R(160, 82, 74, 16),                                       # 8
              R(8, 104, 216, 88)]                                       # 9 grid frame, popup area
             + [R(12 + c * 35, 108 + r * 28, 30, 24) for r in range(3) for c in range(6)]  # 10-27 cells
             + [R(228, 108, 6, 80),                                     # 28 scroll bar
                R(8, 198, 224, 76),                                     # 29 description
                R(8, 28, 60, 52),                                       # 30 hero preview
                R(8, 82, 60, 16, "LV")],                                # 31 level
    # 1/2/1 shortcut editor
    0x10201: [R(30, 96, 180, 104)] + [R(46 + i * 40, 128, 28, 28) for i in range(4)] + [R(38, 102, 164, 16)],
    # 1/3/0 skills
    0x10300: [title("SKILLS")]
             + [R(28 + i * 50, 28, 34, 34) for i in range(4)]          # 1-4 skill cells
             + [R(8, 68, 224, 2),                                       # 5 lines
                R(8, 74, 224, 180),                                     # 6 text box
                R(14, 80, 204, 168),                                    # 7 text
                R(120, 262, 112, 20),                                   # 8 gold box
                R(124, 264, 104, 16, "G")],                             # 9 gold
    # 1/3/1 skill shortcut
    0x10301: [R(40, 100, 160, 92), R(46, 104, 148, 18), R(74, 128, 32, 32), R(134, 128, 32, 32)],
    # 1/4/0 pets
    0x10400: [title("PETS")]
             + [R(16 + i * 72, 28, 64, 14) for i in range(3)]          # 1-3 pet slots
             + [R(8, 48, 80, 84),                                       # 4 preview
                R(96, 48, 136, 18),                                     # 5 name
                R(96, 70, 136, 16, "HP"), R(96, 90, 136, 16, "EXP"),     # 6, 7
                R(96, 110, 66, 16, "ATK"), R(166, 110, 66, 16, "DEF"),   # 8, 9
                R(96, 130, 66, 16, "RATE"), R(166, 130, 66, 16, "SPD"),  # 10, 11
                R(8, 152, 224, 18)]                                     # 12 level text
             + [R(8 + i * 56, 176, 54, 18) for i in range(4)]           # 13-16 tabs
             + [R(8, 198, 224, 2),                                      # 17 line
                R(8, 204, 224, 60),                                     # 18 box
                R(156, 244, 72, 16, "FOOD")],                           # 19 food count
    # 1/4/1 pet menu
    0x10401: [R(60, 88, 120, 100)] + [R(64, 92 + i * 24, 112, 22) for i in range(4)],
    # 1/5/0 quests
    0x10500: [title("QUESTS"), R(8, 28, 216, 200), R(12, 32, 208, 192), R(228, 32, 6, 186)],
    # 1/6/0 system
    0x10600: [title("SYSTEM"),
              R(12, 40, 216, 24),                                       # 1 sound row
              R(96, 40, 132, 24),                                       # 2 on/off
              R(12, 80, 216, 24),                                       # 3 save row
              R(12, 116, 104, 120), R(124, 116, 104, 120),              # 4, 5 slots
              R(18, 122, 92, 108), R(130, 122, 92, 108)],               # 6, 7 summaries
    # 1/7/0 synthesis (upgrade)
    0x10700: [title("UPGRADE"),
              R(12, 32, 110, 24),                                       # 1 button "equipment"
              R(150, 28, 32, 32),                                       # 2 equipment slot
              R(186, 36, 44, 16),                                       # 3 its level
              R(12, 76, 110, 24),                                       # 4 button "stone"
              R(150, 72, 32, 32),                                       # 5 crystal slot
              R(12, 120, 110, 24),                                      # 6 button "lucky gem"
              R(140, 120, 24, 24),                                      # 7 stone icon (frame 527)
              R(166, 122, 14, 20),                                      # 8 "X"
              R(182, 122, 40, 20),                                      # 9 count
              R(12, 164, 110, 24),                                      # 10 button "synthesize"
              R(8, 154, 224, 2),                                        # 11 line
              R(12, 200, 216, 24),                                      # 12 success rate
              R(8, 66, 224, 2),                                         # 13 line
              R(8, 110, 224, 2)],                                       # 14 line
    # 1/7/1 synthesis progress
    0x10701: [R(40, 130, 160, 64), R(56, 170, 128, 10)],
    # 1/8/0 item shop
    0x10800: [title("SHOP"),
              R(8, 28, 40, 40),                                         # 1 item icon
              R(54, 28, 178, 40),                                       # 2 price
              R(8, 92, 224, 118),                                       # 3 list panel
              R(8, 74, 56, 18), R(66, 74, 56, 18),                      # 4, 5 tabs
              R(12, 96, 206, 108),                                      # 6 list (20 px rows)
              R(224, 98, 4, 100),                                       # 7 scroll bar
              R(8, 216, 224, 60),                                       # 8 description
              R(124, 282, 108, 16, "G")],                               # 9 gold
    # 1/8/1 trade dialog (drawn centred on its box)
    0x10801: [R(40, 108, 160, 96), R(44, 112, 152, 18), UNUSED,
              R(44, 140, 44, 18), R(92, 140, 56, 18), R(152, 140, 44, 18)],
    # 1/9/0 equipment shop
    0x10900: [title("EQUIP SHOP"),
              R(80, 28, 74, 18, "HP"), R(158, 28, 74, 18, "MP"),       # 1, 2
              R(80, 50, 74, 18, "ATK"), R(158, 50, 74, 18, "SPD"),     # 3, 4
              R(80, 72, 74, 18, "DEF"), R(158, 72, 74, 18, "CRT"),     # 5, 6
              R(8, 28, 64, 64),                                         # 7 hero preview
              R(8, 98, 56, 18), R(66, 98, 56, 18),                      # 8, 9 tabs
              R(8, 116, 224, 112),                                      # 10 panel
              R(12, 120, 206, 104),                                     # 11 list (20 px rows)
              R(224, 122, 4, 100),                                      # 12 scroll bar
              R(8, 234, 184, 56),                                       # 13 description
              R(124, 296, 108, 16, "G"),                                # 14 gold
              R(198, 234, 34, 34)],                                     # 15 item icon
    # 1/9/1 equipment shop detail
    0x10901: [R(20, 56, 200, 188), R(26, 60, 188, 18), R(26, 82, 176, 136), R(208, 82, 6, 136)],
    # 1/10/0 load
    0x10A00: [R(12, 40, 216, 24), R(12, 80, 104, 140), R(124, 80, 104, 140),
              R(18, 86, 92, 128), R(130, 86, 92, 128)],
    # 1/11/0 mall, recharge, level-up, double exp, pet shop
    0x10B00: [R(8, 28, 224, 200), R(14, 34, 204, 188), R(222, 36, 4, 180), R(8, 236, 224, 24),
              R(120, 240, 108, 16, "G")],
    # 2/0/0 HUD bars (the filled part is the bar picture, drawHud blacks out the rest)
    0x20000: [R(4, 4, 80, 6), R(4, 13, 80, 6), R(4, 22, 80, 3)],
    # 2/1/0 minimap: drawHud slides it by its width right and up (while Game.minimapCollapsed is false) to 186,4
    0x20100: [R(136, 54, 50, 40)],
    # 2/2/0-1 panels (drawPanel)
    0x20200: [R(20, 60, 200, 200), R(28, 68, 184, 20), R(28, 96, 184, 150)],
    0x20201: [R(20, 60, 200, 200), R(28, 68, 184, 20), R(28, 96, 184, 150)],
    # 2/3/0 main menu, one cell per MAIN_MENU entry
    0x20300: [R(14 + i * 32, 262, 28, 28) for i in range(7)],       # the first name fits left of its centre
}

# Frame counts per id and state (frames[1]: 12 states, frames[2]: 4 states)
LAYOUT_SHAPE = {1: [1, 2, 2, 2, 2, 1, 1, 2, 2, 2, 1, 1], 2: [1, 1, 2, 1]}


def build_ui():
    font = Sheet(0, 128)
    icons = Sheet(1, 128)
    blank = icons.add(1, 1, lambda put: None)                     # transparent filler

    glyph = {ch: font.add(*text_painter(ch)) for ch in DIGIT_GLYPHS + "-"}
    labels = {}
    for rects in LAYOUTS.values():
        for (_, _, _, _, label, _) in rects:
            if label and label not in labels:
                labels[label] = font.add(*text_painter(label))

    arrow = {
        0: icons.add(7, 11, triangle_painter(7, 11, 0xF3C54D, "left")),    # title arrows
        1: icons.add(7, 11, triangle_painter(7, 11, 0xF3C54D, "right")),
        2: icons.add(9, 8, triangle_painter(9, 8, 0x40E040, "up")),        # stat better
        3: icons.add(9, 8, triangle_painter(9, 8, 0xE04040, "down")),      # stat worse
        8: icons.add(6, 10, box_painter(6, 10, 0xF3C54D, 0x000000)),       # scroll bar thumb
        13: icons.add(9, 7, triangle_painter(9, 7, 0xFFFFFF, "up")),       # text scroll arrows
        14: icons.add(9, 7, triangle_painter(9, 7, 0xFFFFFF, "down")),
    }
    equip_icons = []
    for icon, part in enumerate(ICON_PARTS):
        shade = 0.55 + 0.45 * (ICON_PARTS[:icon].count(part) % 11) / 10.0
        c = PART_COLOURS[part]
        colour = (int(((c >> 16) & 255) * shade) << 16) | (int(((c >> 8) & 255) * shade) << 8) | int((c & 255) * shade)
        equip_icons.append(icons.add(16, 16, box_painter(16, 16, colour, 0x000000)))
    drug_icons = [icons.add(16, 16, box_painter(16, 16, c, 0x000000)) for c in DRUG_ICON_COLOURS]
    skill_icons = [icons.add(18, 18, box_painter(18, 18, c, 0xFFFFFF)) for c in SKILL_ICON_COLOURS]
    menu_icons = [icons.add(22, 22, box_painter(22, 22, c, 0xFFFFFF)) for c in MENU_ICON_COLOURS]
    hud = LAYOUTS[0x20000]
    bars = [icons.add(r[2], r[3], box_painter(r[2], r[3], c)) for r, c in zip(hud, (0xE02020, 0x2060E0, 0xE0C020))]
    mm = LAYOUTS[0x20100][0]
    minimap_bg = icons.add(mm[2], mm[3], box_painter(mm[2], mm[3], 0x102010, alpha=170))

    clips, clip_ids = [], {}

    def clip(values):
        values = tuple(values)
        if values not in clip_ids:
            clip_ids[values] = len(clips)
            clips.append(values)
        return clip_ids[values]

    def image_part(sheet, piece, off_x=0, off_y=0):
        return [clip((sheet.image,) + sheet.rect(piece)), off_x, off_y]

    def centred_on(x, y, w, h):
        """Part offsets that put a w*h thing with its top-left at x,y (drawFrame centres parts)."""
        return x + (w >> 1) - 120, y + (h >> 1) - 160

    # frames[0]: icons and glyphs, drawn centred at the point drawFrame gets
    state0 = [image_part(icons, arrow.get(i, blank)) for i in range(15)]
    state3 = [image_part(icons, blank) for _ in range(253)] + [image_part(font, glyph["-"])]
    frames0 = [state0,
               [image_part(icons, p) for p in equip_icons],
               [image_part(icons, p) for p in drug_icons],
               state3,
               [image_part(font, glyph[ch]) for ch in DIGIT_GLYPHS],
               [image_part(icons, p) for p in skill_icons]]

    def layout_frame(frame_id):
        parts = []
        for (x, y, w, h, _, _) in LAYOUTS[frame_id]:
            parts += [clip((-1, 0, 0, 0, w, h))] + list(centred_on(x, y, w, h))
        for (x, y, w, h, label, centre) in LAYOUTS[frame_id]:
            if label:
                lx, ly, lw, lh = font.rect(labels[label])
                left = x + (w - lw) // 2 if centre else x + 5
                parts += image_part(font, labels[label], *centred_on(left, y + (h - lh) // 2, lw, lh))
        if frame_id == 0x20000:
            for r, bar in zip(hud, bars):
                parts += image_part(icons, bar, *centred_on(r[0], r[1], r[2], r[3]))
        if frame_id == 0x20100:
            parts += image_part(icons, minimap_bg, *centred_on(mm[0], mm[1], mm[2], mm[3]))
        if frame_id == 0x20300:
            for r, icon in zip(LAYOUTS[frame_id], menu_icons):
                parts += image_part(icons, icon, *centred_on(r[0] + 3, r[1] + 3, 22, 22))
        return parts

    frames = [frames0]
    for frame_set in (1, 2):
        frames.append([[layout_frame(frame_set << 16 | state << 8 | f) for f in range(count)]
                       for state, count in enumerate(LAYOUT_SHAPE[frame_set])])

    ui = Writer()
    ui.short(len(clips))
    for c in clips:
        ui.short(len(c))
        ui.shorts(c)
    ui.short(len(frames))
    for states in frames:
        ui.short(len(states))
        for frame_list in states:
            ui.short(len(frame_list))
            for parts in frame_list:
                assert len(parts) >= 3 and len(parts) % 3 == 0
                ui.short(len(parts))
                ui.shorts(parts)

    res = Writer()
    res.short(15)
    res.short(2)
    for sheet in (font, icons):
        data = sheet.png()
        res.short(sheet.image)
        res.int(len(data))
        res.raw(data)
    return ui.buf, res.buf, (font, icons)


# ----------------------------------------------------------------------------------------------
# 2. goods.data: the equipment table
# ----------------------------------------------------------------------------------------------
# Field index = Equipment stat index: 0 part (0 hat, 1 weapon, 2 armour, 3 boots, 4 ring, 5 mount),
# 1 attack, 2 defence, 3 price, 4 level needed, 5 speed, 6 max HP, 7 max MP, 8 critical,
# 9 dodge (unused), 10-12 resistances (levels, max 4), 13 freeze, 14 poison, 15 stun (levels, max 4),
# 16-18 their chances %, 19 special, 20 icon (frames[0][1]), 21 upgrade row (GoodsData.equipmentStats),
# 22 look {slot, imod, part} (slot as GoodsData.defaultPalettes: hat 4, weapon 2, armour 0, boots 3;
# imod = the grade, part 0), 23 level (always 0). Absent fields are empty (read as Short.MIN_VALUE).
# The ids follow GoodsData.weaponNames: groups of three of one name, then the three "god" items.

# category: (part, first id, number of groups of three, first upgrade row, look slot)
CATEGORIES = [
    (1, 0, 8, 0, 2),       # swords 0-26, rows 0-10
    (2, 27, 8, 11, 0),     # armour 27-53, rows 11-21
    (3, 54, 5, 22, 3),     # boots 54-71, rows 22-29
    (4, 72, 7, 30, None),  # rings 72-95, rows 30-39
    (0, 96, 5, 40, 4),     # hats 96-113, rows 40-47
]
MOUNTS = [(114, 1, 50, 10, 8000), (115, 2, 80, 20, 12000), (116, 3, 120, 30, 16000)]  # id, speed, hp, level, price
EQUIPMENT_COUNT = 117


def equipment_entry(part, grade, variant, god, row, look_slot):
    """Field list for one item; grade 0.. within its category, variant 0-2 inside a group."""
    f = {0: part, 20: row, 21: row, 23: 0}
    if god:
        level, price = 40 + 2 * variant + (1 if variant else 0), 20000 + 5000 * variant
    else:
        # variants 0 and 1 share the grade's level, so the shops' first items (variant 1) fit a new hero
        level, price = 1 + 5 * grade + 2 * max(variant - 1, 0), 50 * (grade + 1) * (grade + 1) + 20 * (grade + 1) * variant
    f[3], f[4] = price, min(level, 45)
    step = grade + (3 * variant if god else 0) + variant / 2.0
    if part == 1:                                   # swords
        f[1] = int(8 + 7 * step) if not god else 70 + 15 * variant
        f[8] = grade // 2 + variant if not god else 4 + variant
        if grade == 3 and not god:                  # sorcerer: poison
            f[14], f[17] = 1 + variant // 2, 20 + 5 * variant
        if grade == 4 and not god:                  # ice: freeze
            f[13], f[16] = 1 + variant // 2, 20 + 5 * variant
        if grade == 6 and not god:                  # thunder: stun
            f[15], f[18] = 1 + variant // 2, 15 + 5 * variant
        if god:
            f[13], f[14], f[15], f[16], f[17], f[18] = 3, 3, 3, 30, 30, 30
    elif part == 2:                                 # armour
        f[2] = int(3 + 4 * step) if not god else 40 + 8 * variant
        if grade >= 4 or god:
            f[6] = 10 * (grade - 3) + 5 * variant if not god else 100 + 50 * variant
        if grade >= 5 or god:
            f[10] = 1 if not god else 2
            f[11] = 1 if not god else 2
    elif part == 3:                                 # boots
        f[2] = int(1 + 2 * step) if not god else 14 + 3 * variant
        if grade >= 3 or god:
            f[5] = 1 if not god else 2
    elif part == 4:                                 # rings
        f[1] = int(2 + 2 * step) if not god else 20 + 5 * variant
        f[2] = 1 + grade if not god else 10 + 2 * variant
        f[6] = int(10 + 8 * step) if not god else 80 + 20 * variant
        f[7] = int(5 + 4 * step) if not god else 40 + 10 * variant
        if grade == 6 and not god:
            f[12] = 1
    elif part == 0:                                 # hats
        f[2] = int(2 + 3 * step) if not god else 25 + 5 * variant
        f[6] = int(8 + 6 * step) if not god else 60 + 20 * variant
    if look_slot is not None:
        f[22] = (look_slot, (grade + 1 if not god else 9 + variant), 0)
    return f


def equipment_table():
    table = [None] * EQUIPMENT_COUNT
    for part, first, groups, first_row, look_slot in CATEGORIES:
        for g in range(groups):
            for v in range(3):
                table[first + 3 * g + v] = equipment_entry(part, g, v, False, first_row + g, look_slot)
        for k in range(3):
            table[first + 3 * groups + k] = equipment_entry(part, groups, k, True, first_row + groups + k, look_slot)
    for icon, (item, speed, hp, level, price) in enumerate(MOUNTS):
        table[item] = {0: 5, 3: price, 4: level, 5: speed, 6: hp, 20: 48 + icon, 21: 22, 23: 0}
    return table


EQUIPMENT = equipment_table()
ICON_PARTS = [None] * (48 + len(MOUNTS))             # part of each icon (= upgrade row), for its colour
for _entry in EQUIPMENT:
    ICON_PARTS[_entry[20]] = _entry[0]


def build_goods():
    w = Writer()
    w.int(len(EQUIPMENT))
    for entry in EQUIPMENT:
        w.byte(24)
        for i in range(24):
            value = entry.get(i)
            values = [] if value is None else list(value) if isinstance(value, tuple) else [value]
            assert all(-32768 <= v <= 32767 for v in values)
            w.byte(len(values))
            w.shorts(values)
    return w.buf


# ----------------------------------------------------------------------------------------------
# 3. anim.bin: animation sets
# ----------------------------------------------------------------------------------------------
# An action = list of frames (duration ticks, move step px, body box, attack box). Left/right share one
# action drawn facing right (flip mirrors it), so most moves come as three actions: side, up, down.

NO_BOX = (0, 0, 0, 0)


class Kit:
    """Boxes of one body size: the body, and the melee box in front (facing right; Actor.getAttackBox
    mirrors it for left and turns it ahead for up and down, so the up/down actions carry it too)."""

    def __init__(self, half_w, height, reach):
        self.body = (-half_w, -height, half_w, 0)
        self.side = (0, -height + 4, reach, -4)


HUMAN = Kit(8, 24, 24)
SMALL = Kit(6, 16, 18)
MOUNTED = Kit(12, 28, 30)
BULLET_BOX = (-5, -5, 5, 5)
# A trap fires its bullet 16 px below its foot (Trap.attack); the bullet's box sits 28 px above that point, so it
# leaves from the trap's middle. Set 60 action 6 is the box around that point that the hero's upward blow must meet
# to send the bullet back (Hero.triggerSkillEffects): it covers the bullet's whole way down to a hero standing six
# tiles below the trap, where five ticks of the way can meet the one tick of a blow that tests hits. In the map, the
# two wall tiles beside the trap's head keep it from walking off that line.
TRAP_SHOT = (-5, -33, 5, -23)
REFLECT_BOX = (-8, -40, 8, 56)


def frames(count, duration, kit, speed=0, hit=None, attack=NO_BOX, speeds=None):
    """count frames; frame 'hit' carries the attack box; 'speeds' overrides the move step per frame."""
    return [(duration, speeds[i] if speeds else speed, kit.body, attack if i == hit else NO_BOX)
            for i in range(count)]


def triple(count, duration, kit, speed=0, hit=None, speeds=None, reach_scale=1.0):
    """Side, up and down versions of one move (attack boxes only when 'hit' is given)."""
    box = NO_BOX
    if hit is not None:
        l, t, r, b = kit.side
        box = (l, t, int(r * reach_scale), b)
    return [frames(count, duration, kit, speed, hit, box, speeds) for _ in range(3)]


def idle(kit):
    return triple(2, 3, kit)


def walk(kit, step):
    return triple(4, 2, kit, step)


def attack(kit, count=4, hit=2, scale=1.0):
    return triple(count, 2, kit, hit=hit, reach_scale=scale)


def hurt(kit):
    return triple(3, 2, kit, speeds=[2, 2, 1])


def dodge(kit):
    return triple(3, 2, kit, speeds=[3, 2, 1])


def death(kit):
    return triple(4, 3, kit)


def bullet(count=2):
    return [(2, 0, BULLET_BOX, BULLET_BOX) for _ in range(count)]


def spell(count):
    """A visual effect over the hero (level up, potion)."""
    return [(2, 0, NO_BOX, NO_BOX) for _ in range(count)]


def hero_set():
    a = (idle(HUMAN)                      # 0-2 idle (state 0, 2, 3, 7)
         + walk(HUMAN, 3)                 # 3-5 walk (state 1, 4); 5 is the preview
         + walk(HUMAN, 6)                 # 6-8 run (state 9)
         + attack(HUMAN)                  # 9-11 attack (animIndex 0)
         + attack(HUMAN)                  # 12-14 combo (animIndex 1)
         + attack(HUMAN, 6, 3, 1.5)       # 15-17 skill (animIndex 2)
         + attack(HUMAN, 6, 3, 2.0))      # 18-20 skill (animIndex 3)
    a += [frames(8, 2, HUMAN, hit=4, attack=(-32, -40, 32, 8))]    # 21 spin skill (animIndex 4)
    a += idle(HUMAN)                      # 22-24 unused
    a += hurt(HUMAN)                      # 25-27 hurt (state 6)
    a += death(HUMAN)                     # 28-30 death (state 8)
    a += [frames(2, 3, HUMAN)] * 7        # 31-37 unused
    a += [spell(8), spell(6)]             # 38 level-up effect, 39 potion effect
    return a


def mount_set():                          # transformed hero (Hero.frameTableB)
    return idle(MOUNTED) + walk(MOUNTED, 4) + attack(MOUNTED) + hurt(MOUNTED) + death(MOUNTED)


def pet_set():                            # Pet.frameTable + 15 the pet's bullet
    return idle(SMALL) + walk(SMALL, 3) + attack(SMALL) + hurt(SMALL) + death(SMALL) + [bullet()]


def unit_set(extra):                      # CombatUnit/DefenseTower/MonsterUnit/TowerMonster rows 0-17
    return idle(HUMAN) + walk(HUMAN, 2) + attack(HUMAN) + hurt(HUMAN) + dodge(HUMAN) + death(HUMAN) + extra


TRAP = Kit(8, 16, 16)


def trap_set():                           # Trap.frameTable, 6 bullet flight, 7 bullet end
    return [frames(2, 3, TRAP),                                        # 0 idle
            frames(4, 2, TRAP, 1),                                     # 1 walk
            frames(4, 2, TRAP, hit=2, attack=(-6, 0, 6, 16)),          # 2 attack (fires at the hit frame)
            frames(3, 2, TRAP),                                        # 3 hurt
            frames(4, 3, TRAP),                                        # 4 death
            frames(2, 3, TRAP),                                        # 5 unused
            [(2, 0, TRAP_SHOT, TRAP_SHOT)] * 2,                        # 6 bullet
            [(2, 0, (-8, -36, 8, -20), (-8, -36, 8, -20)) for _ in range(4)]]  # 7 bullet burst


def block_set():                          # SlidingBlock: 0 rest, 1 triggered
    body = (-12, -12, 12, 4)
    return [[(3, 0, body, NO_BOX)], [(3, 0, body, NO_BOX) for _ in range(4)]]


# set id: (colour, actions); the palette is 6 slots (imod<<8)|part, all default 0
ANIM_SETS = {
    2: (0x3366FF, hero_set()),                                      # hero
    3: (0xC0A060, mount_set()),                                     # hero on the white horse (item 114)
    4: (0x808890, mount_set()),                                     # hero on the wolf (item 115)
    5: (0x40E0A0, pet_set()),                                       # pets 0-3 (palette slot 0 = kind)
    6: (0xF0F0F0, pet_set()),                                       # pet 4 panda
    7: (0xA07040, pet_set()),                                       # pet 5 sparrow
    8: (0x40A040, pet_set()),                                       # pet 6 dinosaur
    10: (0xC04040, unit_set([])),                                   # CombatUnit(0), actions 0-17
    11: (0xE06020, unit_set([])[:9] + hurt(HUMAN) + hurt(HUMAN) + hurt(HUMAN) + dodge(HUMAN)
         + death(HUMAN)),                                           # CombatUnit(1), actions 0-23
    12: (0x806060, unit_set(attack(HUMAN, 6, 4, 1.5))),             # DefenseTower, 18-20 heavy attack
    13: (0x60C060, unit_set(triple(4, 2, HUMAN))),                  # MonsterUnit(0), 18-20 split
    14: (0x30A0A0, unit_set(triple(4, 2, HUMAN))),                  # MonsterUnit(1)
    15: (0xA040C0, unit_set(attack(HUMAN)) + [bullet(), bullet(), bullet()]),  # TowerMonster, 21-23 bullets
    16: (0x707070, trap_set()),                                     # Trap
    17: (0x8B5A2B, block_set()),                                    # SlidingBlock
    18: (0xE0C040, idle(HUMAN) + walk(HUMAN, 2) + attack(HUMAN) + hurt(HUMAN) + death(HUMAN)),  # townsfolk
    60: (0xFFFF80, [bullet() for _ in range(6)] + [[(2, 0, BULLET_BOX, REFLECT_BOX)] * 2, bullet()]),  # reflect box
}
ANIM_ARRAY_SIZE = 61
PALETTE = [0, 0, 0, 0, 0, 0]


def build_anim():
    w = Writer()
    w.short(ANIM_ARRAY_SIZE)
    w.short(len(ANIM_SETS))
    for set_id in sorted(ANIM_SETS):
        colour, actions = ANIM_SETS[set_id]
        w.short(set_id)
        w.int(colour)
        w.short(len(PALETTE))
        w.shorts(PALETTE)
        w.short(len(actions))
        for action in actions:
            w.short(len(action))
            for duration, speed, body, atk in action:
                w.shorts((duration, speed) + tuple(body) + tuple(atk))
    return w.buf


# ----------------------------------------------------------------------------------------------
# 4. map.bin: tiles, the actor kind table and the actors
# ----------------------------------------------------------------------------------------------

TILE = 16
TILE_CODES = {".": 0, "#": 1, "~": 2, ",": 3}     # grass, wall, water, town floor
MAP = [
    "################################################",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,###,###,###,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,,.............................#",
    "#,,,,,,,,,,,,,,,,,.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "#,,,,,,,,,,,,,,,,#.............................#",
    "########,,########................##...........#",
    "#.................................##...........#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#.............##...............................#",
    "#.............##....~~~~~~.....................#",
    "#...................~~~~~~.....................#",
    "#...................~~~~~~.....................#",
    "#...................~~~~~~.....................#",
    "#..................................#.#.........#",
    "#..............................................#",
    "#..............................................#",
    "#............................#..............#..#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "#..............................................#",
    "################################################",
]

# Actor kinds (record[0]) -> (minimap code Game.actorKinds, flags Game.actorFlags)
# minimap: 1 hero, 11..35 white dot, 75 orange dot; flags: 1 the hero's attack can hit it, 2 hostile,
# 64 shop NPC. Kinds not listed are (0, 0).
KIND_HERO, KIND_PET, KIND_WILD_PET = 0, 1, 2
KIND_BANDIT, KIND_CAPTAIN, KIND_TOWER, KIND_SLIME, KIND_BIG_SLIME, KIND_ARCHER, KIND_TRAP = 3, 4, 5, 6, 7, 8, 9
KIND_BLOCK, KIND_VILLAGER = 10, 11
KIND_ITEM_SHOP, KIND_EQUIP_SHOP, KIND_SMITH = 90, 91, 92
KINDS = {
    KIND_HERO: (1, 0), KIND_PET: (11, 0), KIND_WILD_PET: (12, 1 | 2),
    KIND_BANDIT: (20, 1 | 2), KIND_CAPTAIN: (21, 1 | 2), KIND_TOWER: (22, 1 | 2), KIND_SLIME: (23, 1 | 2),
    KIND_BIG_SLIME: (24, 1 | 2), KIND_ARCHER: (25, 1 | 2), KIND_TRAP: (26, 1 | 2),
    KIND_BLOCK: (0, 0), KIND_VILLAGER: (75, 0),
    KIND_ITEM_SHOP: (75, 64), KIND_EQUIP_SHOP: (75, 64), KIND_SMITH: (75, 64),
}

# Actor classes (map.bin cls)
HERO, COMBAT, TOWER, MONSTER, TOWER_MONSTER, TRAP_CLS, BLOCK, PLAIN, PET, HIDDEN = range(10)

# Record fields (48 shorts)
F = dict(kind=0, slot=1, flags=2, state=3, script=5, set=6, action=7, x=8, y=9, dir=15,
         speed=16, p17=17, p18=18, engage_breadth=19, engage_reach=20, strike_breadth=21, strike_reach=22,
         attack=23, defence=24, reload=25, aim_delay=26, alt_chance=27, counter=29, dodge=30,
         drop=31, drop_equip=32, drop_drug=33, drop_gold=34, hp=44, exp=45,
         run_speed=19, pet_slot=20)          # the last two: Hero only
VISIBLE_ACTIVE = 8 | 16
LEFT, RIGHT, UP, DOWN = 0, 1, 2, 3

# Monsters: name, cls, arg, kind, set, tile (col,row), dir, speed, hp, attack, defence, exp,
#           drop %, equipment id, drug id, gold, engage (reach, breadth), strike (reach, breadth),
#           reload, aim delay, alt attack %, counter %, dodge %
MONSTERS = [
    ("bandit",     COMBAT, 0, KIND_BANDIT, 10, (24, 8), LEFT, 2, 60, 14, 2, 10, 100, 0, 0, 300,
     (96, 64), (28, 32), 20, 8, 0, 30, 10),
    ("captain",    COMBAT, 1, KIND_CAPTAIN, 11, (30, 12), LEFT, 2, 120, 18, 4, 30, 100, 27, 2, 400,
     (112, 64), (28, 32), 20, 8, 0, 30, 15),
    ("tower",      TOWER, 0, KIND_TOWER, 12, (40, 6), DOWN, 2, 200, 20, 5, 50, 100, 54, 1, 500,
     (96, 96), (32, 40), 30, 10, 30, 20, 5),
    ("slime",      MONSTER, 0, KIND_SLIME, 13, (22, 20), RIGHT, 2, 50, 12, 1, 8, 100, -1, 0, 200,
     (80, 64), (24, 32), 20, 8, 0, 20, 5),
    ("big slime",  MONSTER, 1, KIND_BIG_SLIME, 14, (30, 22), LEFT, 2, 80, 14, 2, 12, 100, 96, 1, 300,
     (80, 64), (24, 32), 20, 8, 0, 20, 5),
    ("archer",     TOWER_MONSTER, 0, KIND_ARCHER, 15, (40, 20), LEFT, 2, 70, 15, 2, 20, 100, 72, 0, 400,
     (128, 64), (112, 24), 30, 10, 30, 20, 10),
    ("trap",       TRAP_CLS, 0, KIND_TRAP, 16, (36, 31), RIGHT, 1, 100, 16, 3, 15, 100, -1, 12, 300,
     (0, 0), (112, 24), 40, 0, 0, 0, 0),
]

HERO_START = (8, 8)
PET_TEMPLATE_SLOT = 1
# Others: name, cls, arg, kind, set, tile, dir, flags, action
OTHERS = [
    ("pet template", PET, 0, KIND_PET, 5, HERO_START, DOWN, 0, 2),       # hidden; Pet.create clones it
    ("item shop",    PLAIN, 0, KIND_ITEM_SHOP, 18, (4, 3), DOWN, VISIBLE_ACTIVE, 2),
    ("equip shop",   PLAIN, 0, KIND_EQUIP_SHOP, 18, (8, 3), DOWN, VISIBLE_ACTIVE, 2),
    ("smith",        PLAIN, 0, KIND_SMITH, 18, (12, 3), DOWN, VISIBLE_ACTIVE, 2),
    ("villager",     PLAIN, 0, KIND_VILLAGER, 18, (4, 10), RIGHT, VISIBLE_ACTIVE, 0),
    ("wild panda",   PET, 4, KIND_WILD_PET, 6, (10, 30), RIGHT, VISIBLE_ACTIVE, 0),
    ("plate",        BLOCK, 1, KIND_BLOCK, 17, (12, 20), RIGHT, VISIBLE_ACTIVE, 0),
    ("drifter",      BLOCK, 2, KIND_BLOCK, 17, (6, 37), RIGHT, VISIBLE_ACTIVE, 0),
    ("flyer",        BLOCK, 0, KIND_BLOCK, 17, (14, 16), RIGHT, VISIBLE_ACTIVE, 0),
]


def foot(tile):
    """Pixel foot point of an actor standing on a tile."""
    return tile[0] * TILE + TILE // 2, tile[1] * TILE + TILE - 4


def record(**fields):
    r = [0] * 48
    r[F["script"]] = -1
    r[F["drop_equip"]] = -1
    r[F["drop_drug"]] = -1
    for name, value in fields.items():
        r[F[name]] = value
    return r


def actors():
    """(name, cls, arg, record) in slot order."""
    hx, hy = foot(HERO_START)
    out = [("hero", HERO, 0, record(kind=KIND_HERO, flags=VISIBLE_ACTIVE, set=2, action=2, x=hx, y=hy, dir=DOWN,
                                      speed=3, run_speed=6, pet_slot=PET_TEMPLATE_SLOT))]
    for name, cls, arg, kind, set_id, tile, direction, flags, action in OTHERS:
        x, y = foot(tile)
        out.append((name, cls, arg, record(kind=kind, flags=flags, set=set_id, action=action, x=x, y=y,
                                           dir=direction, speed=1 if cls == BLOCK else 2)))
    for (name, cls, arg, kind, set_id, tile, direction, speed, hp, atk, dfn, exp, drop, equip, drug, gold,
         engage, strike, reload, aim, alt, counter, dodge) in MONSTERS:
        x, y = foot(tile)
        out.append((name, cls, arg, record(
            kind=kind, flags=VISIBLE_ACTIVE, set=set_id, x=x, y=y, dir=direction, speed=speed, hp=hp,
            attack=atk, defence=dfn, exp=exp, drop=drop, drop_equip=equip, drop_drug=drug, drop_gold=gold,
            engage_reach=engage[0], engage_breadth=engage[1], strike_reach=strike[0], strike_breadth=strike[1],
            reload=reload, aim_delay=aim, alt_chance=alt, counter=counter, dodge=dodge)))
    assert out[PET_TEMPLATE_SLOT][1] == PET
    return out


def build_map():
    rows, cols = len(MAP), len(MAP[0])
    assert all(len(line) == cols for line in MAP)
    w = Writer()
    w.shorts((cols, rows, TILE, TILE))
    for line in MAP:
        w.raw(bytes(TILE_CODES[ch] for ch in line))
    kind_count = max(KINDS) + 1
    w.short(kind_count)
    for k in range(kind_count):
        w.shorts(KINDS.get(k, (0, 0)))
    actor_list = actors()
    w.short(len(actor_list))
    for slot, (name, cls, arg, rec) in enumerate(actor_list):
        rec[F["slot"]] = slot
        tx, ty = rec[F["x"]] // TILE, rec[F["y"]] // TILE
        assert MAP[ty][tx] in ".,", name + " stands on a blocked tile"
        assert rec[F["set"]] in ANIM_SETS, name
        w.byte(cls)
        w.byte(arg)
        w.short(len(rec))
        w.shorts(rec)
    return w.buf


# ----------------------------------------------------------------------------------------------
# 5. music0.mid
# ----------------------------------------------------------------------------------------------

TUNE = [60, 64, 67, 72, 67, 64, 60, 62, 65, 69, 65, 62, 60]     # MIDI note numbers, a quarter each


def build_midi():
    def var_len(n):
        out = [n & 0x7F]
        n >>= 7
        while n:
            out.insert(0, (n & 0x7F) | 0x80)
            n >>= 7
        return bytes(out)

    quarter = 96
    track = bytearray()
    track += var_len(0) + b"\xFF\x51\x03" + (500000).to_bytes(3, "big")     # 120 bpm
    track += var_len(0) + b"\xC0\x00"                                        # piano
    for note in TUNE:
        track += var_len(0) + bytes((0x90, note, 96))
        track += var_len(quarter) + bytes((0x80, note, 0))
    track += var_len(0) + b"\xFF\x2F\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, quarter)
            + b"MTrk" + struct.pack(">I", len(track)) + bytes(track))


# ----------------------------------------------------------------------------------------------

def main():
    os.makedirs(OUT_DIR, exist_ok=True)
    ui, res, _ = build_ui()
    files = {
        "uidata_n73.bin": ui,
        "uires.bin": res,
        "goods.data": build_goods(),
        "anim.bin": build_anim(),
        "map.bin": build_map(),
        "music0.mid": build_midi(),
    }
    for name, data in files.items():
        with open(os.path.join(OUT_DIR, name), "wb") as f:
            f.write(data)
        print("%-15s %6d bytes" % (name, len(data)))


if __name__ == "__main__":
    main()
