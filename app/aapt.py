#!/usr/bin/env python3
"""Links src/main/res with the unpacked AARs' res by Debian's aapt (v1).

Writes target/resources.ap_, the library R classes into target/generated-sources/r, and
com/android/tools/test_config.properties for Robolectric. aapt's own R.java for the app is not
compiled: it is checked against src/main/java/.../R.java, and any name with another value fails the build.
"""
import glob
import os
import re
import subprocess
import sys

APP = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(APP)
TARGET = os.path.join(APP, 'target')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
PACKAGE = 'com.dranonor.devicesettings.info'
R_SOURCE = os.path.join(ROOT, 'src/main/java', *PACKAGE.split('.'), 'R.java')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def values(path):
    """{'type.name': value} of an R.java's int fields."""
    result, kind = {}, None
    for line in open(path):
        m = re.search(r'class (\w+) \{', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) ?= ?(0x[0-9a-fA-F]+);', line)
        if m and kind:
            result[kind + '.' + m.group(1)] = int(m.group(2), 16)
    return result


def main():
    libs = sorted(d for d in glob.glob(os.path.join(ROOT, 'libs/target/aar/*')) if os.path.isdir(d))
    packages = []
    for lib in libs:
        m = re.search(r'package="([^"]+)"', open(os.path.join(lib, 'AndroidManifest.xml')).read())
        if m and m.group(1) not in packages:
            packages.append(m.group(1))
    os.makedirs(GEN, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
               '-S', os.path.join(ROOT, 'src/main/res')]
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res')):
            command += ['-S', os.path.join(lib, 'res')]
    command += ['-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'), '-J', GEN,
                '--extra-packages', ':'.join(packages)]
    subprocess.run(command, check=True)

    generated = os.path.join(GEN, *PACKAGE.split('.'), 'R.java')
    ours, theirs = values(R_SOURCE), values(generated)
    os.remove(generated)
    wrong = [f'{k}: R.java 0x{ours[k]:08x}, aapt 0x{theirs[k]:08x}'
             for k in sorted(ours) if k in theirs and ours[k] != theirs[k]]
    if wrong:
        sys.exit('R.java and aapt disagree:\n  ' + '\n  '.join(wrong))

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n'
                f'android_merged_manifest={MANIFEST}\n'
                f'android_custom_package={PACKAGE}\n')


if __name__ == '__main__':
    main()
