#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml (run from the root after a build has unpacked target/pulltorefresh): pins every resource that res/ (and the PullToRefresh res)
# holds to its id in the committed R.java.
import re, os, glob, sys
root = sys.argv[1] if len(sys.argv) > 1 else '.'
ptr = os.path.join(root, 'target/pulltorefresh/res')
R = open(os.path.join(root, 'src/main/java/com/selmerix/union/R.java'), encoding='utf-8').read()
rids = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', R, re.S):
    t = m.group(1)
    if t == 'styleable': continue
    for n, v in re.findall(r'int (\w+)=(0x[0-9a-f]+);', m.group(2)):
        rids[(t, n)] = v
have = set()
resdirs = [os.path.join(root, 'src/main/res'), ptr]
layout_ids = set()
for rd in resdirs:
    for d in glob.glob(rd + '/*'):
        base = os.path.basename(d).split('-')[0]
        for f in glob.glob(d + '/*'):
            name = os.path.splitext(os.path.basename(f))[0].replace('.9', '')
            if base in ('layout', 'drawable', 'anim', 'color', 'menu', 'xml', 'raw'):
                have.add((base, name))
            if f.endswith('.xml'):
                txt = open(f, encoding='utf-8').read()
                for i in re.findall(r'@\+id/(\w+)', txt): layout_ids.add(i)
                if base == 'values' and not f.endswith(('public.xml', 'ids.xml')):
                    for t, n in re.findall(r'<(string|color|dimen|style|attr|integer|bool|array|string-array)\s+name="([\w.]+)"', txt):
                        t = {'string-array': 'array'}.get(t, t)
                        have.add((t, n.replace('.', '_')))
java_ids = set()
for f in glob.glob(root + '/src/main/java/**/*.java', recursive=True) + glob.glob(root + '/stubs/**/*.java', recursive=True):
    java_ids.update(re.findall(r'R\.id\.(\w+)', open(f, encoding='utf-8').read()))
ids = sorted(i for i in (layout_ids | java_ids) if ('id', i) in rids)
for i in ids: have.add(('id', i))
vals = os.path.join(root, 'src/main/res/values')
with open(os.path.join(vals, 'ids.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids: o.write('\t<item type="id" name="%s"/>\n' % i)
    o.write('</resources>\n')
with open(os.path.join(vals, 'public.xml'), 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Pins each resource to its id in R.java -->\n<resources>\n')
    for (t, n) in sorted(have, key=lambda k: rids.get(k, '')):
        if (t, n) in rids:
            o.write('\t<public type="%s" name="%s" id="%s"/>\n' % (t, n, rids[(t, n)]))
    o.write('</resources>\n')
missing = sorted(k for k in java_ids if ('id', k) not in rids)
print('pinned', sum(1 for k in have if k in rids), 'ids', len(ids), 'java ids not in R:', missing)
