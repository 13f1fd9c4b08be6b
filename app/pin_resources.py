#!/usr/bin/env python3
"""Rewrites src/main/res/values/public.xml and ids.xml from R.java and what res/ defines.

public.xml pins each resource that res/ or a library's res defines, and each id that the code (R.id.X)
or a layout or menu uses, to its R.java value; ids.xml declares those ids. Run it after adding or removing a resource.
"""
import glob
import os
import re

from aapt import R_SOURCE, values as r_values

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
LIBS = os.path.join(ROOT, 'libs/target/aar')
JAVA = os.path.join(ROOT, 'src/main/java')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'bool': 'bool'}


def defined():
    """What src/main/res and the unpacked AARs' res define, all merged into the app's package."""
    found = set()
    for path in glob.glob(os.path.join(RES, '*', '*')) + glob.glob(os.path.join(LIBS, '*/res/*/*')):
        folder, name = path.split(os.sep)[-2:]
        kind = folder.split('-')[0]
        if kind != 'values':
            found.add((kind, name.split('.')[0]))
        elif name not in ('public.xml', 'ids.xml'):
            text = open(path).read()
            for tag, res_name in re.findall(r'<([\w-]+)\s+name="([^"]+)"', text):
                if tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], res_name))
            found.update((k, n) for k, n in re.findall(r'<item type="(\w+)" name="([^"]+)"', text))
            found.update((k, n) for n, k in re.findall(r'<item name="([^"]+)" type="(\w+)"', text))
        if path.endswith('.xml'):
            found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', open(path).read()))
    return found


def used_ids():
    ids = set()
    for path in glob.glob(os.path.join(RES, '*', '*.xml')):
        ids.update(re.findall(r'@\+?id/(\w+)', open(path).read()))
    for folder, _, files in os.walk(JAVA):
        for name in files:
            if name.endswith('.java') and name != 'R.java':
                ids.update(re.findall(r'\bR\.id\.(\w+)', open(os.path.join(folder, name)).read()))
    return ids


def main():
    values = r_values(R_SOURCE)
    key = lambda k, n: k + '.' + n.replace('.', '_')
    pinned = defined() | {('id', i) for i in used_ids()}
    pinned = sorted((k, n) for k, n in pinned if key(k, n) in values)
    # aapt checks public ids before layouts add @+id, so every pinned id is declared here
    with open(os.path.join(RES, 'values/ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines(f'    <item name="{n}" type="id" />\n' for k, n in pinned if k == 'id')
        f.write('</resources>\n')
    with open(os.path.join(RES, 'values/public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines(f'    <public type="{k}" name="{n}" id="0x{values[key(k, n)]:08x}" />\n'
                     for k, n in pinned)
        f.write('</resources>\n')


if __name__ == '__main__':
    main()
