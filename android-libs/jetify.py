#!/usr/bin/env python3
"""Points the served SmartRefreshLayout classes (io.github.scwang90, built against the old support
library) at the AndroidX classes that the other AARs bring, as Android's jetifier does.

Usage: jetify.py <classes dir> <package folder>...  Rewrites the class names in the constant pool
(CONSTANT_Utf8 entries: class names, descriptors, signatures) of each .class file under the given
package folders; the rest of each file is kept byte for byte.
"""
import os
import struct
import sys

# Most specific first: the first matching prefix wins.
MAPPING = [
    (b"android/support/annotation/", b"androidx/annotation/"),
    (b"android/support/design/widget/AppBarLayout", b"com/google/android/material/appbar/AppBarLayout"),
    (b"android/support/design/widget/CoordinatorLayout", b"androidx/coordinatorlayout/widget/CoordinatorLayout"),
    (b"android/support/v4/content/ContextCompat", b"androidx/core/content/ContextCompat"),
    (b"android/support/v4/view/ViewPager", b"androidx/viewpager/widget/ViewPager"),
    (b"android/support/v4/view/", b"androidx/core/view/"),
    (b"android/support/v4/widget/NestedScrollView", b"androidx/core/widget/NestedScrollView"),
    (b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView"),
]


def remap(text):
    out = bytearray()
    i = 0
    while i < len(text):
        for old, new in MAPPING:
            if text.startswith(old, i):
                out += new
                i += len(old)
                break
        else:
            out.append(text[i])
            i += 1
    return bytes(out)


def rewrite(data):
    if data[:4] != b"\xca\xfe\xba\xbe":
        return data
    count = struct.unpack(">H", data[8:10])[0]
    out = bytearray(data[:10])
    pos = 10
    index = 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = remap(data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + length
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4,
                    15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                index += 1
        index += 1
    out += data[pos:]
    return bytes(out)


def main():
    root = sys.argv[1]
    changed = 0
    for package in sys.argv[2:]:
        for folder, _, files in os.walk(os.path.join(root, package)):
            for name in files:
                if not name.endswith(".class"):
                    continue
                path = os.path.join(folder, name)
                with open(path, "rb") as f:
                    data = f.read()
                if b"android/support/" not in data:
                    continue
                with open(path, "wb") as f:
                    f.write(rewrite(data))
                changed += 1
    print("jetify: %d classes rewritten" % changed)


if __name__ == "__main__":
    main()
