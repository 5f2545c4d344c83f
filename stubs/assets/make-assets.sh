#!/bin/bash
# Builds the assets that the code loads by name into src/main/assets, each in its plainest working
# form: the three built-in sound packs (Alien_A.zip, Alien.zip, Old48.zip) with their res.info and
# one short tone per pad, the pack previews (alien_a.mp3, alien.mp3, "Electro Drum Pad.mp3"), the
# default light kit (lights.zip), the course scripts Course_Alien_1..16.json, the pack, banner and
# course pictures (solid-colour PNGs) and the two legal pages. config.json is not made here.
#
# Needs sox with MP3 output, zip and python3 (Debian: apt-get install -y sox libsox-fmt-mp3 zip).
# The output is the same on every run: no dither, fixed file times, fixed order in the zips.
# Usage: bash stubs/assets/make-assets.sh
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
A=$ROOT/src/main/assets
for tool in sox zip python3; do
    command -v $tool >/dev/null || { echo "$tool is missing: apt-get install -y sox libsox-fmt-mp3 zip python3" >&2; exit 1; }
done
sox -h 2>/dev/null | grep -qw mp3 || { echo "sox can not write mp3: apt-get install -y libsox-fmt-mp3" >&2; exit 1; }
export TZ=UTC LC_ALL=C
T=$(mktemp -d)
trap 'rm -rf "$T"' EXIT
mkdir -p "$A"

# tone FILE SEMITONE: a 0.3 s sine, mono 44.1 kHz 16-bit WAV, SEMITONE steps above 110 Hz. The
# period is rounded to whole samples, so the wave repeats exactly and deflates to a few KB.
tone() {
    local f
    f=$(awk -v s="$2" 'BEGIN { n = int(44100 / (110 * 2 ^ (s / 12)) + 0.5); printf "%.6f", 44100 / n }')
    sox -D -n -r 44100 -c 1 -b 16 "$1" synth 0.3 sine "$f" fade t 0.005 0.3 0.02 vol 0.5
}

# mkzip ZIP DIR: the files of DIR at the root of ZIP, in name order, with fixed times and modes.
mkzip() {
    rm -f "$1"
    find "$2" -type f -exec chmod 644 {} + -exec touch -t 202001010000 {} +
    (cd "$2" && find . -type f | sed 's|^\./||' | sort | zip -X -D -q -9 "$1" -@)
}

# pack ZIP PREVIEW FIRST_SEMITONE LOCATION:PAD_BG ...: a pack zip as SoundPacketDialog unpacks it
# into the pack folder: res.info (read by SoundPacket.praseJsonFile) and LOCATION.wav per pad
# (SoundPlayer.loadPacket plays <pack folder>/<name>). pad_bg names the app drawable
# <pad_bg>_selector (SoundPacketUtils.resolveDrawable). PREVIEW is the first four tones as MP3.
pack() {
    local zip=$1 preview=$2 s=$3
    shift 3
    local d=$T/${zip%.zip}
    mkdir -p "$d"
    for e in "$@"; do
        tone "$d/${e%%:*}.wav" "$s"
        s=$((s + 1))
    done
    python3 - "$d/res.info" "$@" <<'EOF'
import json, sys
data = []
for e in sys.argv[2:]:
    loc, bg = e.split(":")
    data.append({"name": loc + ".wav", "pad_location": loc, "pad_bg": bg, "type": "music",
                 "playLoop": 1, "volume": 100})
with open(sys.argv[1], "w") as f:
    json.dump({"version": 1, "bpm": 120, "data": data}, f, indent=1)
    f.write("\n")
EOF
    mkzip "$A/$zip" "$d"
    local first=("$@")
    sox -D "$d/${first[0]%%:*}.wav" "$d/${first[1]%%:*}.wav" "$d/${first[2]%%:*}.wav" \
        "$d/${first[3]%%:*}.wav" -C 64 "$A/$preview"
}

# grid PAGE FIRST_BG: the 12 pads PAGE_row_col (rows 1-4, columns 1-3), colour pad<FIRST_BG+row-1>.
grid() {
    local r c
    for r in 1 2 3 4; do for c in 1 2 3; do echo "$1_${r}_${c}:pad$(($2 + r - 1))"; done; done
}

# Alien A: pad model 3 (12 pads, page A); 12 tones + res.info = the 13 files isExitWholeCacheFile wants.
pack Alien_A.zip alien_a.mp3 12 $(grid A 1)
# Alien: pad model 2 (24 pads, pages A and B); 25 files.
pack Alien.zip alien.mp3 5 $(grid A 1) $(grid B 5)
# Old48: pad model 1 (the 48 pads drum0..vocal5 of layout_pads_a_new / _b_new); 49 files.
old=()
g=1
for group in drum bass loop synth percission melodic lead vocal; do
    for i in 0 1 2 3 4 5; do old+=("$group$i:pad$g"); done
    g=$((g + 1))
done
pack Old48.zip "Electro Drum Pad.mp3" 0 "${old[@]}"

python3 - "$A" "$T/lights" <<'EOF'
import json, os, struct, sys, zlib
A, L = sys.argv[1], sys.argv[2]

def png(name, w, h, rgb):
    """A solid-colour RGB PNG, the placeholder for a picture."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\0" + bytes(rgb) * w) * h
    with open(os.path.join(A, name), "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

# Pack icons and banners named by the seed rows of SoundPacketDB.
png("icon_alien.png", 128, 128, (46, 139, 87))
png("icon_old.png", 128, 128, (70, 90, 160))
png("banner_alienA.png", 360, 150, (46, 139, 87))
png("banner_alien.png", 360, 150, (120, 70, 160))
png("banner_old.png", 360, 150, (70, 90, 160))
# Course icons named by the course rows of SoundPacketDB.
colors = [(200, 80, 80), (200, 140, 60), (190, 180, 60), (90, 170, 80),
          (60, 160, 160), (70, 110, 190), (130, 90, 190), (180, 80, 150)]
for i in list(range(1, 9)) + list(range(11, 15)):
    png("course_alien_%d.png" % i, 96, 96, colors[(i - 1) % 8])
png("course_full.png", 96, 96, (90, 90, 90))
png("course_full_A.png", 96, 96, (60, 120, 90))
png("course_full_B.png", 96, 96, (90, 60, 120))

# Course scripts, read with Gson into Course {version, data: CourseBar[] {time, tunes}}. time is
# the wait in ms before a bar; tunes are pad ids, all within the course row's pads_location. The
# last bar ["-1"] ends the course: it is never played, PadGameView skips it and the score counts
# one note less for it.
courses = {
    1: "A_1_1,A_1_2,A_1_3", 2: "A_1_1,A_1_2,A_1_3", 3: "A_1_1,A_1_2,A_1_3",
    4: "A_1_1,A_1_2,A_1_3,A_4_1,A_4_2",
    5: "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2",
    6: "A_1_1,A_1_2,A_1_3,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2",
    7: "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2",
    8: "A_1_1,A_1_2,A_1_3,A_4_1,A_4_3,A_2_3,A_3_3,A_4_2",
    9: "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2,A_4_3,A_2_3,A_3_3",
    10: "B_1_1,B_1_2,B_1_3",
    11: "B_1_1,B_1_2,B_1_3,B_3_1,B_3_3",
    12: "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_2",
    13: "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_1,B_3_2,B_3_3",
    14: "B_1_1,B_1_2,B_1_3,B_2_1,B_4_1,B_4_2,B_4_3",
    15: "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_1,B_3_2,B_3_3,B_4_1,B_4_2,B_4_3",
    16: "A_1_1,A_1_2,A_1_3,A_2_1,A_4_1,A_4_2,A_2_2,A_3_1,A_4_1,A_3_2,A_4_2,A_4_3,A_2_3,A_3_3,"
        "B_1_1,B_1_2,B_1_3,B_2_1,B_2_2,B_2_3,B_3_1,B_3_2,B_3_3,B_4_1,B_4_2,B_4_3",
}
for n, pads in courses.items():
    pads = list(dict.fromkeys(pads.split(",")))
    notes = pads + pads[-2::-1]
    while len(notes) < 8:
        notes += notes[1:]
    bars = [{"time": 600, "tunes": [p]} for p in notes] + [{"time": 600, "tunes": ["-1"]}]
    with open(os.path.join(A, "Course_Alien_%d.json" % n), "w") as f:
        json.dump({"version": 1, "data": bars}, f, separators=(",", ":"))
        f.write("\n")

# The default light kit: 24 light files (LightKitListActivity counts 24) at the zip root, as
# LightSelectActivity.scanDirectory lists them. Each is the XML of Light$$TypeAdapter with a
# version 1 ScoreCodec score: 开<key>色<colour>, 等<ms>, 关<key>; keys are <row 1-8><column 1-8>,
# colour is palette index + 1.
os.makedirs(L)
tints = [6, 10, 14, 22, 30, 38, 46, 54]
shapes = []
for r in range(1, 9):
    shapes.append([[r * 10 + c for c in range(1, 9)]])
for c in range(1, 9):
    shapes.append([[r * 10 + c for r in range(1, 9)]])
shapes.append([[i * 10 + i for i in range(1, 9)]])
shapes.append([[i * 10 + 9 - i for i in range(1, 9)]])
shapes.append([[r * 10 + c for r in range(1, 9) for c in range(1, 9)]])
shapes.append([[r * 10 + c for r in range(1, 9) for c in range(1, 9) if r in (1, 8) or c in (1, 8)]])
shapes.append([[44, 45, 54, 55]])
shapes.append([[r * 10 + c for r in range(1, 9) for c in range(1, 9) if (r + c) % 2 == 0]])
shapes.append([[r * 10 + c for c in range(1, 9)] for r in range(1, 9)])
shapes.append([[r * 10 + c for r in range(1, 9)] for c in range(1, 9)])
for i, steps in enumerate(shapes):
    tint = tints[i % 8]
    lines = []
    for keys in steps:
        lines += ["开%d色%d" % (k, tint) for k in keys]
        lines.append("等%d" % (80 if len(steps) > 1 else 300))
        lines += ["关%d" % k for k in keys]
    with open(os.path.join(L, "light_%02d.xml" % (i + 1)), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="UTF-8"?><light><line>' + "\n".join(lines)
                + "\n</line><type>1</type><version>1</version></light>\n")
EOF
mkzip "$A/lights.zip" "$T/lights"

# Legal pages, the local defaults of DefaultUserDataCollection, shown in a WebView.
mkdir -p "$A/user_agreement" "$A/privacy_policy"
cat > "$A/user_agreement/useragreement.html" <<'EOF'
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>User Agreement</title></head>
<body>
<h1>User Agreement</h1>
<p>This page holds the place of the publisher's user agreement.</p>
<p>By using the app you agree to use its sound packs, courses and light shows for your own
playing, and not to upload content that you have no right to share.</p>
<p>An account is needed only for points, collections, scores and feedback. You can log out and
delete your own packs and recordings at any time.</p>
</body></html>
EOF
cat > "$A/privacy_policy/privacy_policy_cn.html" <<'EOF'
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>Privacy Policy</title></head>
<body>
<h1>Privacy Policy</h1>
<p>This page holds the place of the publisher's privacy policy.</p>
<p>Sound packs, recordings, videos and your own packs are stored on your device. If you sign in,
your account name, points, collections, course scores and feedback are sent to the app's server.</p>
<p>Permissions (storage, microphone, camera) are asked for only when a feature needs them, and can
be withdrawn in the system settings.</p>
</body></html>
EOF
touch -t 202001010000 "$A/user_agreement/useragreement.html" "$A/privacy_policy/privacy_policy_cn.html"
du -sh "$A"

# The backend replacement serves the catalogue's remote files (pack zips, previews, light kits)
# from stubs/server/data/files/cdn/<link>: copy there each one whose file name is built above.
S=$ROOT/stubs/server/data
if [ -f "$S/packs.json" ]; then
    python3 - "$A" "$S" <<'EOF'
import json, os, shutil, sys
A, S = sys.argv[1], sys.argv[2]
links = set()
for p in json.load(open(os.path.join(S, "packs.json"))):
    links.update([p.get("packet_link", ""), p.get("example_link", "")])
if os.path.exists(os.path.join(S, "lights.json")):
    links.update(l.get("packet_url", "") for l in json.load(open(os.path.join(S, "lights.json"))))
for link in sorted(links):
    if not link.startswith("/") or not os.path.isfile(os.path.join(A, os.path.basename(link))):
        continue
    out = os.path.join(S, "files", "cdn", link.lstrip("/"))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    shutil.copy2(os.path.join(A, os.path.basename(link)), out)
    print("cdn:", link)
EOF
fi
