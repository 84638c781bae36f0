"""Mends library res written for aapt2 so that Debian's old aapt takes it (see shared notes):
<id name="x"/> in values, attrs listed twice in one declare-styleable, attrs in a styleable that
are defined elsewhere or are android:* (name only), and @id/x for ids declared nowhere."""
import os, re, sys

root = sys.argv[1]
values, layouts = [], []
for dirpath, _, files in os.walk(root):
    for f in files:
        if f.endswith('.xml'):
            p = os.path.join(dirpath, f)
            (values if os.path.basename(dirpath).startswith('values') else layouts).append(p)

def read(p):
    with open(p, encoding='utf-8') as fh:
        return fh.read()

def write(p, t):
    with open(p, 'w', encoding='utf-8') as fh:
        fh.write(t)

top_attrs, ids = set(), set()
for p in values:
    t = read(p)
    body = re.sub(r'<declare-styleable.*?</declare-styleable>', '', t, flags=re.S)
    top_attrs.update(re.findall(r'<attr\s+name="([^"]+)"', body))
    ids.update(re.findall(r'<(?:id|item)\s+[^>]*name="([^"]+)"[^>]*type="id"', t))
    ids.update(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', t))
    ids.update(re.findall(r'<id\s+name="([^"]+)"', t))
for p in layouts:
    ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', read(p)))

def fix_styleable(m):
    seen, out = set(), []
    def attr(am):
        whole, name = am.group(0), am.group(1)
        if name in seen:
            return ''
        seen.add(name)
        if (name in top_attrs or name.startswith('android:')) and not whole.rstrip().endswith('</attr>'):
            return '<attr name="%s"/>' % name
        return whole
    return re.sub(r'<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0), flags=re.S)

for p in values:
    t = read(p)
    n = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    n = re.sub(r'<declare-styleable.*?</declare-styleable>', fix_styleable, n, flags=re.S)
    if n != t:
        write(p, n)
for p in layouts:
    t = read(p)
    n = re.sub(r'@id/([A-Za-z0-9_.]+)', lambda m: m.group(0) if m.group(1) in ids else '@+id/' + m.group(1), t)
    if n != t:
        write(p, n)
