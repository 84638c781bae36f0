#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars: classes into target/classes (this module's
# jar), res into target/aar-res/<name> (mended for Debian's old aapt by fix-res.py), and the
# packages of their manifests into target/aar-packages.txt, for the app module's aapt run.
# SmartRefreshLayout (scwang) is built against the old support library: jetify.py points it at AndroidX.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x aar-res test-jars kotlin-modules
mkdir -p aar-x aar-res classes test-jars kotlin-modules
# Kotlin finds the top-level functions of a library (lifecycleScope...) through its
# META-INF/*.kotlin_module: those are kept and put back into classes/META-INF at the end.
keep_kotlin_modules() { find META-INF -name '*.kotlin_module' -exec cp {} ../kotlin-modules/ \; 2>/dev/null || true; }
: > aar-packages.txt
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd classes && jar xf "../$dir/classes.jar" && keep_kotlin_modules && rm -rf META-INF)
  fi
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && (cd classes && jar xf "../$lib" && rm -rf META-INF)
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    mv "$dir/res" "aar-res/$name"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> aar-packages.txt
  fi
done
mkdir -p classes/META-INF && cp kotlin-modules/*.kotlin_module classes/META-INF/ 2>/dev/null || true
python3 ../fix-res.py aar-res
python3 ../jetify.py classes com/scwang
for aar in test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "aar-x/$name"
  (cd "aar-x/$name" && jar xf "../../$aar" classes.jar)
  cp "aar-x/$name/classes.jar" "test-jars/$name.jar"
done
