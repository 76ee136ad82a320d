"""Rewrites an unpacked AAR's res/ in place into the form that Debian's aapt (v1, API 29) reads:
<id> tags become <item type="id">, <macro> values and
percent dimens are put in where they are used, android:
attributes lose a format they may not redefine, and android:lStar (API 31) is dropped; layouts
may name an id before the view that declares it."""
import os, re, sys

res = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
macros = {}
texts = {}
for p in files:
    with open(p, encoding="utf-8") as f:
        t = f.read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t):
        macros["macro/" + name] = value.strip()
    for name, value in re.findall(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', t):
        macros["dimen/" + name] = value
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", t)
    t = re.sub(r'\s*<dimen name="[^"]+">[0-9.]+%</dimen>', "", t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'\s*android:lStar="[^"]*"|\s*<attr name="android:lStar"\s*/>', "", t)
    if "/layout" in p:
        t = t.replace('="@id/', '="@+id/')
    texts[p] = t
for p, t in texts.items():
    for _ in range(3):
        t = re.sub(r"@((?:macro|dimen)/[A-Za-z0-9_]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
    with open(p, "w", encoding="utf-8") as f:
        f.write(t)
