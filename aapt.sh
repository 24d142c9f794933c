#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes in target/classes, and
# lets Debian's aapt make R for the app and each library, and the resources apk Robolectric loads.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
S=() P=()
for a in aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${S[@]}" \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "${P[*]}")" -F resources.ap_
