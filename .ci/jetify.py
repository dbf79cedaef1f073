#!/usr/bin/env python3
"""Points the support-library class names in the given .class files at AndroidX.

jzvd 6.2.12 was built against android.support.v7; Gradle builds rewrite such references
("jetifier"), this plain Maven build does it here. Only the constant pool's UTF-8 entries change,
and the rest of a class file refers to them by index, so nothing else moves.
Usage: jetify.py FILE.class...
"""
import struct
import sys

NAMES = {
    b'android/support/v7/app/AppCompatActivity': b'androidx/appcompat/app/AppCompatActivity',
    b'android/support/v7/app/ActionBar': b'androidx/appcompat/app/ActionBar',
    b'android/support/v7/view/ContextThemeWrapper': b'androidx/appcompat/view/ContextThemeWrapper',
}
# constant pool tag -> size of its body (UTF-8, tag 1, has its own length)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = [data[:10]]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in NAMES.items():
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


for path in sys.argv[1:]:
    with open(path, 'rb') as f:
        data = f.read()
    with open(path, 'wb') as f:
        f.write(jetify(data))
