#!/bin/bash
# Unpacks what libs/pom.xml copied to target/deps: each AAR's classes.jar and each jar into target/classes,
# each AAR's res/ and manifest into target/aar/NAME/, for app/aapt.py.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for f in deps/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "aar/$n"
  unzip -q -o "$f" 'res/*' AndroidManifest.xml classes.jar -d "aar/$n" >/dev/null 2>&1 || true
  # aapt v1 knows no <id name="..."/> tag: write it as <item type="id" .../>
  [ -d "aar/$n/res" ] && grep -rl '<id name=' "aar/$n/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
  if [ -f "aar/$n/classes.jar" ]; then unzip -q -o "aar/$n/classes.jar" -x 'META-INF/*' -d classes >/dev/null 2>&1; rm "aar/$n/classes.jar"; fi
done
for f in deps/*.jar; do case "$f" in deps/kotlin-*) ;; *) unzip -q -o "$f" -x 'META-INF/*' -d classes >/dev/null 2>&1;; esac; done
