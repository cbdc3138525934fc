#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives each resource the id that
the committed R.java holds (a new one, the next free id of its type). Run from the project's root
after adding or removing a resource."""
import os, re

RES = "src/main/res"
rjava = open("src/main/java/com/galronia/weishibao/R.java", encoding="utf-8").read()
ids = {}
for block in re.finditer(r"class (\w+) \{(.*?)\n\t\}", rjava, re.S):
    if block.group(1) != "styleable":
        for name, value in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", block.group(2)):
            ids[(block.group(1), name)] = value

defined, used_ids = {}, set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, f)
        text = open(path, encoding="utf-8", errors="replace").read()
        used_ids.update(re.findall(r"@\+?id/(\w+)", text))
        if kind != "values":
            defined[(kind, f.split(".")[0])] = f.split(".")[0]
        elif f not in ("public.xml", "ids.xml"):
            for tag, name in re.findall(r"<(string|color|dimen|style|attr|bool|integer|string-array|integer-array|array|plurals|item type=\"id\")\s[^>]*?name=\"([\w.]+)\"", text):
                tag = {"string-array": "array", "integer-array": "array", "item type=\"id\"": "id"}.get(tag, tag)
                defined[(tag, name.replace(".", "_"))] = name
for root, _, files in os.walk("."):
    if "/target" not in root and "/.git" not in root:
        for f in files:
            if f.endswith(".java") and f != "R.java":
                used_ids.update(re.findall(r"R\.id\.(\w+)", open(os.path.join(root, f), encoding="utf-8").read()))
defined.update((("id", n), n) for n in used_ids if ("id", n) in ids)

# a resource that only the resources use (no R.java entry) is pinned past its type's last R.java id,
# so that aapt gives it none of the ids that R.java names
for (t, n) in sorted(d for d in defined if d not in ids):
    ids[(t, n)] = "0x%08x" % (max(int(v, 16) for (k, _), v in ids.items() if k == t) + 1)
with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(defined):
        out.write('\t<public type="%s" name="%s" id="%s"/>\n' % (t, defined[(t, n)], ids[(t, n)]))
    out.write("</resources>\n")
with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(used_ids & {n for (t, n) in ids if t == "id"}):
        out.write('\t<item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")
