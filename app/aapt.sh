#!/bin/bash
# Builds the app's resources with Debian's aapt: R.java for com.lordator.red.trail, for
# com.lordator.anesthesia and for each served library package, and the resources APK that
# Robolectric loads (named in the test_config.properties written here).
set -euo pipefail
cd "$(dirname "$0")"
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
libs=../android-libs/target
gen=target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" target/test-classes/com/android/tools
args=(-S ../src/main/res)
for dir in "$libs"/aar-res/*; do args+=(-S "$dir"); done
# com.bigkoo.pickerview and com.facepp.library are stand-ins (stubs/) without resources of their own;
# the code reads their R (CustomDialog, picker_view_slide_anim, select), which the app res defines.
packages=$(sort -u "$libs/aar-packages.txt" | paste -sd:):com.lordator.anesthesia:com.bigkoo.pickerview:com.facepp.library
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${args[@]}" \
  -I "$framework" -J "$gen" -F target/resources.ap_ --extra-packages "$packages"
# BuildConfig, as the Android build writes it; the app reads FLAVOR (no product flavours here).
cat > "$gen/com/lordator/red/trail/BuildConfig.java" <<JAVA
package com.lordator.red.trail;

public final class BuildConfig {
  public static final String FLAVOR = "";
}
JAVA
here=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$here/target/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_custom_package=com.lordator.red.trail
PROPS
