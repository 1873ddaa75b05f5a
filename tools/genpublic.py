#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml so aapt gives every resource that res/
defines the id R.java holds. Run from the project root after adding or removing resources."""
import os, re, sys, glob
root = sys.argv[1] if len(sys.argv) > 1 else '.'
rjava = open(os.path.join(root, 'src/main/java/com/daldevex/sctps/R.java')).read()
R = {}
cur = None
for line in rjava.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cur = m.group(1); continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m and cur != 'styleable': R.setdefault(cur, {})[m.group(1)] = m.group(2)
res = os.path.join(root, 'res')
defined = {}
ids_used = set()
def add(t, n): defined.setdefault(t, set()).add(n)
for d in sorted(os.listdir(res)):
    p = os.path.join(res, d)
    t = d.split('-')[0]
    for f in sorted(os.listdir(p)):
        fp = os.path.join(p, f)
        if t == 'values':
            if f in ('public.xml', 'ids.xml'): continue
            txt = open(fp).read()
            for tag, n in re.findall(r'<(string-array|integer-array|string|color|dimen|integer|style|array|attr|bool|item)\b[^>]*?name="([^"]+)"', txt):
                if tag == 'item':
                    m = re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"|<item\b[^>]*type="(\w+)"[^>]*name="%s"' % (re.escape(n), re.escape(n)), txt)
                    if m: add(m.group(1) or m.group(2), n)
                    continue
                tt = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if tt == 'style': n = n.replace('.', '_')
                add(tt, n)
        else:
            name = f.split('.')[0]
            add(t, name)
            if f.endswith('.xml'):
                ids_used.update(re.findall(r'@\+id/(\w+)', open(fp).read()))
for i in ids_used: add('id', i)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools: each resource gets the id that R.java holds. -->', '<resources>']
ids = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
missing = []
for t in sorted(defined):
    for n in sorted(defined[t]):
        if n in R.get(t, {}):
            rn = n
            if t == 'style':
                # public names keep the dots of the style's own name
                pass
            out.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, R[t][n]))
        else:
            missing.append('%s/%s' % (t, n))
for n in sorted(defined.get('id', ())):
    if n in R.get('id', {}): ids.append('    <item type="id" name="%s"/>' % n)
out.append('</resources>'); ids.append('</resources>')
# styles with dots: restore their real names
txtall = ''.join(open(f).read() for f in glob.glob(os.path.join(res, 'values*/*.xml')))
for sname in re.findall(r'<style\b[^>]*name="([^"]+)"', txtall):
    if '.' in sname:
        out = [l.replace('name="%s"' % sname.replace('.', '_'), 'name="%s"' % sname) for l in out]
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
open(os.path.join(res, 'values/public.xml'), 'w').write('\n'.join(out) + '\n')
open(os.path.join(res, 'values/ids.xml'), 'w').write('\n'.join(ids) + '\n')
if missing: print('not in R.java (no fixed id):', ' '.join(missing))
