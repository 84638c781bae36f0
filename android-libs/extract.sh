#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars: classes into target/classes (this module's
# jar), res into target/aar-res/<name> (mended for Debian's old aapt by fix-res.py), and the
# packages of their manifests into target/aar-packages.txt, for the app module's aapt run.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x aar-res test-jars
mkdir -p aar-x aar-res classes test-jars
: > aar-packages.txt
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd classes && jar xf "../$dir/classes.jar" && rm -rf META-INF)
  fi
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && (cd classes && jar xf "../$lib" && rm -rf META-INF)
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mv "$dir/res" "aar-res/$name"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> aar-packages.txt
  fi
done
python3 ../fix-res.py aar-res
for aar in test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "aar-x/$name"
  (cd "aar-x/$name" && jar xf "../../$aar" classes.jar)
  cp "aar-x/$name/classes.jar" "test-jars/$name.jar"
done
