#!/usr/bin/env python3
"""Generate the sample timetable data in src/main/resources/Data/ (run from the repo root).

  python3 tools/gen_data.py            write the files and print a summary
  python3 tools/gen_data.py --check    also decode every file back and print its contents

Every *.fff file is an "LZMA alone" stream: 5 property bytes, 8-byte LE unpacked size, data.
Inside, all integers are big-endian unsigned, texts are UTF-8; "text" = [len:1][bytes].
  linky.fff    [lineCount:1] + per line 21 bytes: name(6, space padded) step(0 bus,1 tram,2 trolleybus)
               odchody offset(3) trasy offset(3) from d,m,y-2000 to d,m,y-2000 selected(1)=0 marked(1)=0
  prestupy.fff [transferCount:1][recordCount:1]; transfers: stopA(2) stopB(2) walking minutes(1);
               records: [linkCount][owner line (1-based)][flag=0] + links [target][kind]:
               kind 0 = target is a line (1-based), kind 1 = target is a transfer index (0-based)
  zastavky.fff [stopCount:2] + per stop: [flags: bit0 has marks] ([n] + n entries indices) text(name)
  trasy.fff    per line: [spanCount][itemCount] + itemCount x (stop(2) text(zone) style(1)=0
               [bit7 departs in dir 0, bit6 departs in dir 1, low 6 bits = n] + n labels indices)
               + spanCount x ([pattern no][direction] + itemCount x [f bit0 served][w minutes|255]),
               the pairs in that direction's travel order (direction 1 = stop records reversed)
  kalendar.fff [count:2] + count x [day][month][year-2000][infos index]
  znacky.fff   tables infos, labels, entries: [n] + n x (text(name) text(meaning))
  odchody.fff  per line: [spanCount] + per pattern (trasy order): [direction] + for day type
               0 (workday), 1 (Sat/Sun/holiday): [count] + count x ([hour][minute][n] + n infos indices)
"""
import lzma, os, struct, sys, zlib
from datetime import date, timedelta

# ---------------------------------------------------------------- sample network
INFOS = [("+", "štátny sviatok"), ("7", "deň pracovného pokoja"),
         ("n", "nízkopodlažné vozidlo"), ("š", "premáva len v školské dni")]
LABELS = [("x", "zastávka na znamenie"), ("o", "výstup/ nástup len predným vchodom")]
ENTRIES = [("P", "parkovisko P+R"), ("V", "železničná stanica")]

STOPS = [  # (name, stop marks); the stop number is the position + 1
    ("Hlavná stanica", "V"),                                       # 1
    ("Námestie SNP", ""),                                          # 2
    ("Nemocnica akademika Ladislava Dérera, hlavný vchod", ""),    # 3
    ("Trnavské mýto", ""),                                         # 4
    ("Trnavské mýto, Krížna", ""),                                 # 5
    ("Zlaté piesky", "P"),                                         # 6
    ("Kamenné námestie", ""),                                      # 7
    ("Karlova Ves, Molecova", "P"),                                # 8
    ("Račianske mýto", ""),                                        # 9
    ("Kuchajda", ""),                                              # 10
]
TRANSFERS = [(4, 5, 3)]  # walking transfers: stop A, stop B, minutes


def hm(s):
    h, m = s.split(":")
    return int(h) * 60 + int(m)


def every(first, last, step, mark="", each=1):
    """Trips from first to last every step minutes; every each-th trip gets mark."""
    return [(t // 60, t % 60, mark if i % each == 0 else "")
            for i, t in enumerate(range(hm(first), hm(last) + 1, step))]


def trips(*specs):  # "7:30 nš" -> (7, 30, "nš")
    return [(hm(s.split()[0]) // 60, hm(s.split()[0]) % 60, "".join(s.split()[1:])) for s in specs]


# route: (stop number, zone, route marks) in direction 0; minutes: between consecutive stops
# patterns: (direction, stops served from that direction's first stop, {day type: trips})
LINES = [
    dict(name="31", step=0, valid=((1, 1, 2020), (31, 12, 2030)),
         route=[(1, "100", "o"), (2, "100", ""), (3, "100", "x"), (4, "100", ""), (6, "101", "")],
         minutes=[3, 2, 4, 6],
         patterns=[(0, 5, {0: every("5:00", "23:00", 20, "n", 2), 1: every("6:00", "23:00", 30, "n")}),
                   (0, 4, {0: trips("6:50 š", "7:30 nš", "13:50 š", "14:30 š"), 1: []}),  # ends at Trnavské mýto
                   (1, 5, {0: every("5:10", "22:50", 20, "n", 2), 1: every("6:15", "22:45", 30, "n")})]),
    dict(name="4", step=1, valid=((1, 1, 2020), (31, 12, 2030)),
         route=[(8, "100", ""), (7, "100", "o"), (4, "100", ""), (10, "100", "")],
         minutes=[5, 3, 4],
         patterns=[(0, 4, {0: every("5:00", "23:00", 15, "n", 2), 1: every("5:30", "23:00", 30, "n", 2)}),
                   (1, 4, {0: every("5:05", "22:50", 15, "n", 2), 1: every("5:45", "22:45", 30, "n", 2)})]),
    dict(name="210", step=2, valid=((1, 1, 2020), (31, 12, 2021)),  # not valid any more
         route=[(1, "100", ""), (9, "100", "x"), (5, "100", ""), (10, "100", "")],
         minutes=[4, 3, 5],
         patterns=[(0, 4, {0: every("5:00", "23:00", 20), 1: every("6:00", "22:00", 40)}),
                   (1, 4, {0: every("5:10", "22:50", 20), 1: every("6:20", "22:20", 40)})]),
    dict(name="901", step=0, valid=((1, 1, 2020), (31, 12, 2030)),  # runs only on free days
         route=[(6, "101", ""), (10, "100", "")],
         minutes=[7],
         patterns=[(0, 2, {0: [], 1: every("9:00", "19:00", 60)}),
                   (1, 2, {0: [], 1: every("9:30", "19:30", 60)})]),
]


def holidays(year):
    a, b, c = year % 19, year // 100, year % 100  # Gregorian Easter (anonymous algorithm)
    d, e, f = b // 4, b % 4, (b + 8) // 25
    h = (19 * a + b - d - (b - f + 1) // 3 + 15) % 30
    i, k = c // 4, c % 4
    l = (32 + 2 * e + 2 * i - h - k) % 7
    m = (a + 11 * h + 22 * l) // 451
    easter = date(year, (h + l - 7 * m + 114) // 31, (h + l - 7 * m + 114) % 31 + 1)
    fixed = [(1, 1), (6, 1), (1, 5), (8, 5), (5, 7), (29, 8), (1, 9), (15, 9), (1, 11), (17, 11),
             (24, 12), (25, 12), (26, 12)]
    days = [date(year, mo, d) for d, mo in fixed] + [easter - timedelta(2), easter + timedelta(1)]
    return sorted(days)


CALENDAR = [(d, "+") for y in range(2025, 2029) for d in holidays(y)]

# ---------------------------------------------------------------- encoding
OUT = os.path.join("src", "main", "resources", "Data")
TEST_OUT = os.path.join("src", "test", "resources", "Test")


def u(n, size=1):
    return n.to_bytes(size, "big")


def text(s):
    b = s.encode("utf-8")
    return u(len(b)) + b


def index(table, mark):
    return [name for name, _ in table].index(mark)


def marks(table, s):
    return bytes(index(table, c) for c in s)


def build():
    files = {"znacky.fff": b"".join(u(len(t)) + b"".join(text(n) + text(m) for n, m in t)
                                    for t in (INFOS, LABELS, ENTRIES))}
    files["zastavky.fff"] = u(len(STOPS), 2) + b"".join(
        (u(1) + u(len(mk)) + marks(ENTRIES, mk) if mk else u(0)) + text(name) for name, mk in STOPS)
    trasy, odchody, linky = b"", b"", u(len(LINES))
    for ln in LINES:
        n, pats = len(ln["route"]), ln["patterns"]
        block = u(len(pats)) + u(n)
        for i, (stop, zone, lab) in enumerate(ln["route"]):  # departs if not the last stop of a trip
            fl = 0x80 * any(d == 0 and i < c - 1 for d, c, _ in pats)
            fl |= 0x40 * any(d == 1 and n - 1 - i < c - 1 for d, c, _ in pats)
            block += u(stop, 2) + text(zone) + u(0) + u(fl | len(lab)) + marks(LABELS, lab)
        for no, (d, c, _) in enumerate(pats, 1):
            mins = ln["minutes"] if d == 0 else ln["minutes"][::-1]
            block += u(no) + u(d) + b"".join(
                u(1) + u(mins[j - 1] if j else 0) if j < c else u(0) + u(255) for j in range(n))
        dep = u(len(pats))
        for d, _, days in pats:
            dep += u(d) + b"".join(u(len(days[t])) + b"".join(
                u(h) + u(m) + u(len(mk)) + marks(INFOS, mk) for h, m, mk in sorted(days[t]))
                for t in (0, 1))
        (d1, m1, y1), (d2, m2, y2) = ln["valid"]
        linky += ln["name"].encode().ljust(6) + bytes([ln["step"]]) + u(len(odchody), 3) + \
            u(len(trasy), 3) + bytes([d1, m1, y1 - 2000, d2, m2, y2 - 2000, 0, 0])
        trasy, odchody = trasy + block, odchody + dep
    files.update({"linky.fff": linky, "trasy.fff": trasy, "odchody.fff": odchody})
    pre = u(len(TRANSFERS)) + u(len(LINES)) + b"".join(u(a, 2) + u(b, 2) + u(w) for a, b, w in TRANSFERS)
    for no, ln in enumerate(LINES, 1):  # a record per line: the lines it meets, the transfers at its stops
        own = {s for s, _, _ in ln["route"]}
        links = [(o, 0) for o, other in enumerate(LINES, 1)
                 if o != no and own & {s for s, _, _ in other["route"]}]
        links += [(t, 1) for t, (a, b, _) in enumerate(TRANSFERS) if a in own or b in own]
        pre += u(len(links)) + u(no) + u(0) + b"".join(u(t) + u(k) for t, k in links)
    files["prestupy.fff"] = pre
    files["kalendar.fff"] = u(len(CALENDAR), 2) + b"".join(
        bytes([d.day, d.month, d.year - 2000, index(INFOS, mk)]) for d, mk in CALENDAR)
    return files


def pack(raw):  # small dictionary for the phone, real size in the header (decoder stops there)
    c = lzma.compress(raw, format=lzma.FORMAT_ALONE,
                      filters=[{"id": lzma.FILTER_LZMA1, "dict_size": 1 << 16}])
    return c[:5] + struct.pack("<Q", len(raw)) + c[13:]


def png(size):  # opaque white RGB
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + b"\xff" * 3 * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- check (decode back)
class Reader:
    def __init__(self, b, pos=0):
        self.b, self.p = b, pos

    def raw(self, n):
        self.p += n
        return self.b[self.p - n:self.p]

    def u(self, n=1):
        return int.from_bytes(self.raw(n), "big")

    def t(self):
        return self.raw(self.u()).decode("utf-8")


def check(show):
    f = {}
    for name in ("znacky", "zastavky", "linky", "trasy", "odchody", "prestupy", "kalendar"):
        with open(os.path.join(OUT, name + ".fff"), "rb") as fh:
            data = fh.read()
        f[name] = lzma.decompress(data, format=lzma.FORMAT_ALONE)
        assert struct.unpack("<Q", data[5:13])[0] == len(f[name])
    out = print if show else (lambda *a: None)
    r = Reader(f["znacky"])
    tabs = [[(r.t(), r.t()) for _ in range(r.u())] for _ in range(3)]
    assert r.p == len(f["znacky"])
    for tn, tab in zip(("infos", "labels", "entries"), tabs):
        out(tn + ":", ", ".join("%d %s (%s)" % (i, n, m) for i, (n, m) in enumerate(tab)))
    r, stops = Reader(f["zastavky"]), []
    for _ in range(r.u(2)):
        fl = r.u()
        mk = [tabs[2][r.u()][0] for _ in range(r.u())] if fl & 1 else []
        stops.append(r.t())
        out("stop %2d %s %s" % (len(stops), stops[-1], " ".join(mk)))
    assert r.p == len(f["zastavky"])
    r, lines = Reader(f["linky"]), []
    for _ in range(r.u()):
        name, step, dep, tr, v = r.raw(6).decode().strip(), r.u(), r.u(3), r.u(3), r.raw(8)
        lines.append(name)
        out("line %s %s valid %d.%d.%d-%d.%d.%d" % (name, ("bus", "tram", "trolleybus")[step],
                                                  v[0], v[1], 2000 + v[2], v[3], v[4], 2000 + v[5]))
        t, o = Reader(f["trasy"], tr), Reader(f["odchody"], dep)
        spans, n, recs = t.u(), t.u(), []
        for _ in range(n):
            stop, zone, _style, fl = t.u(2), t.t(), t.u(), t.u()
            recs.append((stop, zone, fl >> 6, [tabs[1][t.u()][0] for _ in range(fl & 63)]))
        assert recs[-1][2] & 2 == 0 and recs[0][2] & 1 == 0 and o.u() == spans
        for _ in range(spans):
            no, d, seq = t.u(), t.u(), [(t.u(), t.u()) for _ in range(n)]
            order = recs if d == 0 else recs[::-1]
            served = ["%s(+%d)" % (stops[s[0] - 1], w) for s, (fl, w) in zip(order, seq) if fl & 1]
            assert o.u() == d
            days = [["%d:%02d%s" % (o.u(), o.u(), "".join(tabs[0][o.u()][0] for _ in range(o.u())))
                     for _ in range(o.u())] for _ in range(2)]
            out("  pattern %d dir %d: %s" % (no, d, " > ".join(served)))
            out("    workday %d trips %s ... %s; day type 1: %d trips" % (
                len(days[0]), " ".join(days[0][:4]), days[0][-1] if days[0] else "", len(days[1])))
        out("  route stops:", ", ".join("%d zone %s dep %s %s" % (s, z, bin(fl)[2:].zfill(2), "".join(lb))
                                        for s, z, fl, lb in recs))
    r = Reader(f["prestupy"])
    nt, nr = r.u(), r.u()
    for a, b, w in [(r.u(2), r.u(2), r.u()) for _ in range(nt)]:
        out("transfer %s <-> %s, %d min" % (stops[a - 1], stops[b - 1], w))
    for _ in range(nr):
        cnt, owner, fl = r.u(), r.u(), r.u()
        links = [(r.u(), r.u()) for _ in range(cnt)]
        out("links of line %s: %s" % (lines[owner - 1], ", ".join(
            "transfer %d" % x if k & 1 else "line " + lines[x - 1] for x, k in links)))
    assert r.p == len(f["prestupy"]) and nr == len(lines)
    r = Reader(f["kalendar"])
    cal = ["%d.%d.%d%s" % (r.u(), r.u(), 2000 + r.u(), tabs[0][r.u()][0]) for _ in range(r.u(2))]
    assert r.p == len(f["kalendar"])
    out("calendar (%d):" % len(cal), " ".join(cal))
    return f


def main():
    os.makedirs(OUT, exist_ok=True)
    files = build()
    for name, raw in files.items():
        with open(os.path.join(OUT, name), "wb") as fh:
            fh.write(pack(raw))
        print("%-13s %5d bytes unpacked" % (name, len(raw)))
    os.makedirs(TEST_OUT, exist_ok=True)  # for the tests: the lines and a fifth that no prestupy.fff record names
    with open(os.path.join(TEST_OUT, "linky.fff"), "wb") as fh:
        fh.write(pack(u(len(LINES) + 1) + files["linky.fff"][1:] + b"99".ljust(6) + bytes(15)))
    for kind in ("bus", "tra", "tro"):
        for size in (19, 15, 8):
            with open(os.path.join(OUT, "%s%d.PNG" % (kind, size)), "wb") as fh:
                fh.write(png(size))
    check("--check" in sys.argv)
    print("%d stops, %d lines, %d transfers, %d calendar days, 9 icons -> %s"
          % (len(STOPS), len(LINES), len(TRANSFERS), len(CALENDAR), OUT))


if __name__ == "__main__":
    main()
