#!/usr/bin/env python3
"""Writes R.java for each package from aapt's R.txt, as the Android build does.

Usage: rgen.py R_TXT OUT_DIR APP_PACKAGES LIBRARY_DIRS...
APP_PACKAGES (colon-separated) get every symbol. Each library directory (an unpacked AAR) gets
an R in its manifest's package holding the symbols its own R.txt lists, with the app's values.
A library's styleables are made again from its own R.txt, so that they keep the platform
attributes (android:lStar, ...) that the older framework aapt links against lacks.
"""
import collections, os, re, sys

r_txt, out, app_packages, libraries = sys.argv[1], sys.argv[2], sys.argv[3].split(':'), sys.argv[4:]
symbols = collections.OrderedDict()
for line in open(r_txt):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    symbols[(rtype, name)] = (kind, value)


def read(path):
    rows = []
    for line in open(path):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            rows.append(parts)
    return rows


def rebuild_styleables(rows):
    arrays = {name: [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', value)]
              for kind, rtype, name, value in rows if kind == 'int[]'}
    for name, platform_ids in arrays.items():
        entries = []
        for kind, rtype, field, value in rows:
            if kind != 'int' or rtype != 'styleable' or not field.startswith(name + '_'):
                continue
            attr = field[len(name) + 1:]
            index = int(value)
            if index >= len(platform_ids) or f'{name}_{attr}' != field:
                continue
            if attr.startswith('android_'):
                resid = platform_ids[index]
            elif ('attr', attr) in symbols:
                resid = int(symbols[('attr', attr)][1], 16)
            else:
                continue
            entries.append((resid, attr))
        if len(entries) != len(platform_ids):
            continue
        entries.sort()
        symbols[('styleable', name)] = ('int[]', '{ ' + ', '.join(f'0x{r:08x}' for r, _ in entries) + ' }')
        for i, (_, attr) in enumerate(entries):
            symbols[('styleable', f'{name}_{attr}')] = ('int', str(i))


def write(package, keys):
    by_type = collections.defaultdict(list)
    for key in keys:
        by_type[key[0]].append(key)
    lines = [f'package {package};', '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append(f'  public static final class {rtype} {{')
        for key in by_type[rtype]:
            kind, value = symbols[key]
            if kind == 'int[]':
                lines.append(f'    public static final int[] {key[1]} = {value};')
            else:
                lines.append(f'    public static final int {key[1]} = {value};')
        lines.append('  }')
    lines.append('}')
    path = os.path.join(out, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('\n'.join(lines) + '\n')


own_keys = collections.defaultdict(dict)
for library in libraries:
    manifest = open(os.path.join(library, 'AndroidManifest.xml')).read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    own = os.path.join(library, 'R.txt')
    if package in app_packages or not os.path.exists(own):
        continue
    rows = read(own)
    rebuild_styleables(rows)
    for kind, rtype, name, value in rows:
        if (rtype, name) in symbols:
            own_keys[package][(rtype, name)] = None
for package in app_packages:
    write(package, list(symbols))
for package, keys in own_keys.items():
    write(package, list(keys))
