#!/usr/bin/env python3
"""Pins every resource that R.java names and some res/ folder defines to R.java's id.

usage: public-ids.py R.java OUT_RES_DIR RES_DIR...
Writes OUT_RES_DIR/values/public.xml: an <item type="id"> for each R.id entry and a <public>
for each entry whose resource exists, so that aapt gives it the id the app's R.java holds.
"""
import os, re, sys

r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
entries, kind = [], None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        entries.append((kind, m.group(1), int(m.group(2))))

defined = {}
value_tag = re.compile(r'<(\w[\w-]*)(\s[^>]*?name="[^"]+"[^>]*?)>', re.S)
for res in res_dirs:
    for folder, _, files in os.walk(res):
        kind = os.path.basename(folder).split("-")[0]
        for f in files:
            if kind == "values" and f.endswith(".xml"):
                text = open(os.path.join(folder, f), encoding="utf-8", errors="replace").read()
                for tag, attrs in value_tag.findall(text):
                    name = re.search(r'\bname="([^"]+)"', attrs).group(1)
                    if tag == "item":
                        t = re.search(r'\btype="(\w+)"', attrs)
                        tag = t.group(1) if t else None
                    elif tag in ("string-array", "integer-array", "array"):
                        tag = "array"
                    if tag:
                        defined[(tag, name.replace(".", "_"))] = name
            elif kind != "values":
                defined[(kind, f.split(".")[0])] = f.split(".")[0]

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as w:
    w.write("<resources>\n")
    for kind, name, value in entries:
        if kind == "id":
            w.write('  <item type="id" name="%s"/>\n' % name)
        if kind == "id" or (kind, name) in defined:
            real = defined.get((kind, name), name)
            w.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, real, value))
    w.write("</resources>\n")
