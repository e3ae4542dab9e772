#!/usr/bin/env python3
"""Rewrites a copy of an AAR's res/ into what Debian's aapt (Android 10) reads.

Usage: strip-res.py RES_DIR FRAMEWORK_APK
- <id name="x"/> (aapt2's form) becomes <item type="id" name="x"/>; <macro> and <overlayable> go,
  and each @macro/ reference takes the macro's value; a <dimen> in % becomes a fraction item. @id/ in a file becomes @+id/, as aapt2 allows.
- An attribute named twice in one <declare-styleable> stays once; android: attributes lose a format.
- android: attributes and resources that the API 29 framework lacks go, as do folders whose
  qualifiers this aapt does not know (v30 and above).
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

res, framework = sys.argv[1], sys.argv[2]
ANDROID = '{http://schemas.android.com/apk/res/android}'
cache = os.path.join(os.path.dirname(os.path.abspath(res)), '.framework-names')
if not os.path.exists(cache):
    dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
    names = sorted(set(re.findall(r'android:(\w+/[\w.]+):', dump)))
    with open(cache, 'w') as f:
        f.write('\n'.join(names))
known = set(open(cache).read().split())
attrs = {n.split('/', 1)[1] for n in known if n.startswith('attr/')}


def api(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def known_ref(value, kind='attr'):
    m = re.match(r'^[?@]?\*?android:(?:(\w+)/)?([\w.]+)$', value or '')
    if not m:
        return True
    return f'{m.group(1) or kind}/{m.group(2)}' in known


macros = {}
for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    if api(folder) > 29:
        shutil.rmtree(path)
        continue
    if folder.startswith('values'):
        for name in os.listdir(path):
            for m in ET.parse(os.path.join(path, name)).getroot().iter('macro'):
                macros[m.get('name')] = (m.text or '').strip()


def expand(value):
    while value.startswith('@macro/'):
        value = macros[value[7:]]
    return value


for folder in sorted(os.listdir(res)):
    path = os.path.join(res, folder)
    for name in os.listdir(path):
        file = os.path.join(path, name)
        if not name.endswith('.xml'):
            continue
        ET.register_namespace('android', ANDROID[1:-1])
        for prefix, uri in re.findall(r'xmlns:(\w+)="([^"]+)"', open(file, encoding='utf-8').read()):
            try:
                ET.register_namespace(prefix, uri)
            except ValueError:
                pass
        tree = ET.parse(file)
        root = tree.getroot()
        changed = False
        if folder.startswith('values'):
            for child in list(root):
                if child.tag == 'id':
                    child.tag = 'item'
                    child.attrib = {'type': 'id', 'name': child.get('name')}
                    child.text = None
                    changed = True
                elif child.tag == 'dimen' and (child.text or '').strip().endswith('%'):
                    child.tag = 'item'
                    child.attrib = {'type': 'dimen', 'name': child.get('name'), 'format': 'fraction'}
                    changed = True
                elif child.tag in ('macro', 'overlayable'):
                    root.remove(child)
                    changed = True
                elif child.tag == 'declare-styleable':
                    seen = set()
                    for attr in list(child):
                        n = attr.get('name') or ''
                        if n in seen or (n.startswith('android:') and n[8:] not in attrs):
                            child.remove(attr)
                            changed = True
                        elif n.startswith('android:') and (attr.get('format') or len(attr)):
                            attr.attrib = {'name': n}
                            attr[:] = []
                            changed = True
                        seen.add(n)
                elif child.tag == 'style':
                    for item in list(child):
                        n = item.get('name', '')
                        if (n.startswith('android:') and n[8:] not in attrs) or not known_ref((item.text or '').strip()):
                            child.remove(item)
                            changed = True
                        elif (item.text or '').strip().startswith('@macro/'):
                            item.text = expand(item.text.strip())
                            changed = True
                    if not known_ref(child.get('parent', ''), 'style'):
                        del child.attrib['parent']
                        changed = True
        else:
            for el in root.iter():
                for key in list(el.attrib):
                    if key.startswith(ANDROID) and key[len(ANDROID):] not in attrs:
                        del el.attrib[key]
                        changed = True
                    elif not known_ref(el.attrib[key]):
                        del el.attrib[key]
                        changed = True
                    elif el.attrib[key].startswith('@macro/'):
                        el.attrib[key] = expand(el.attrib[key])
                        changed = True
                    elif el.attrib[key].startswith('@id/'):
                        el.attrib[key] = '@+' + el.attrib[key][1:]
                        changed = True
        if changed:
            tree.write(file, encoding='utf-8', xml_declaration=True)
