#!/usr/bin/env python3
"""Fails when staged code reaches a resource through a numeric constant (the *Ids.java classes and
their siblings, values written as literals) that res/values/public.xml does not pin to that value.
Usage: check-pins.py <staged-src> <res-dir> [--print]   (--print writes the missing <public> lines)"""
import os, re, sys

TYPES = {0x03: "array", 0x04: "attr", 0x05: "bool", 0x06: "color", 0x07: "dimen", 0x08: "drawable",
         0x09: "id", 0x0a: "integer", 0x0c: "layout", 0x0d: "menu", 0x12: "string", 0x13: "style"}
src, res = sys.argv[1], sys.argv[2]
literal = re.compile(r"\b(\w+)\s*=\s*(0x7f[0-9a-fA-F]{6}|21[0-9]{8})\s*;")

classes, sources = {}, []
for root, _, files in os.walk(src):
    for f in files:
        path = os.path.join(root, f)
        text = open(path, encoding="utf-8").read()
        pkg = re.search(r"^package\s+([\w.]+)", text, re.M)
        pkg = pkg.group(1) if pkg else ""
        sources.append((pkg, text))
        if f.endswith(".java"):
            values = {n: int(v, 0) for n, v in literal.findall(text)}
            if values:
                classes[pkg + "." + f[:-5]] = values

used = {}
for pkg, text in sources:
    visible = {c.rsplit(".", 1)[1]: c for c in classes if c.rsplit(".", 1)[0] == pkg}
    for imp in re.findall(r"^import\s+([\w.]+)", text, re.M):
        if imp in classes:
            visible[imp.rsplit(".", 1)[1]] = imp
    for simple, member in re.findall(r"\b([A-Z]\w*)\.(\w+)", text):
        value = classes.get(visible.get(simple, ""), {}).get(member)
        if value is not None:
            used[(TYPES[(value >> 16) & 0xff], member)] = value

pins = {}
public = os.path.join(res, "values", "public.xml")
if os.path.exists(public):
    for t, n, i in re.findall(r'<public\s+type="(\w+)"\s+name="([\w.]+)"\s+id="(0x[0-9a-fA-F]+)"',
                              open(public, encoding="utf-8").read()):
        pins[(t, n)] = int(i, 16)

missing = sorted((k, v) for k, v in used.items() if pins.get(k) != v)
if "--print" in sys.argv:
    for (t, n), v in missing:
        print('    <public type="%s" name="%s" id="0x%08x" />' % (t, n, v))
    sys.exit(0)
if missing:
    for (t, n), v in missing:
        print("no pin: %s/%s = 0x%08x (pinned: %s)" % (t, n, v, pins.get((t, n))), file=sys.stderr)
    sys.exit("%d numeric constants used by staged code are not pinned in %s" % (len(missing), public))
print("pins: %d constants used by staged code, all pinned" % len(used))
