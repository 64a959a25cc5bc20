#!/bin/sh
# Build step run by Maven (antrun, generate-sources): unpacks each .aar dependency (copied to
# target/aars), puts its classes into target/classes, then runs Debian's aapt once over the app's
# res and every library's res, making R.java for each package and the resource apk.
set -e
base=$1; target=$2; framework=$3
gen=$target/generated-sources/aapt
mkdir -p "$gen" "$target/aapt" "$target/classes"
libs=""; extra="io.zalvitra.message.csap"
for aar in "$target"/aars/*.aar; do
  [ -f "$aar" ] || continue
  d=$target/aar/$(basename "$aar" .aar)
  stamp=$(cksum < "$aar")
  if [ "$(cat "$d/.stamp" 2>/dev/null)" != "$stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar"); echo "$stamp" > "$d/.stamp"
    # Debian's aapt reads ids declared as <item type="id">, not the newer <id> tag
    find "$d" -path "*/res/values*" -name "*.xml" -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
  fi
  if [ -f "$d/classes.jar" ]; then (cd "$target/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    libs="$libs -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    extra="$extra${extra:+:}$pkg"
  fi
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $libs ${extra:+--extra-packages $extra} \
  -A "$base/src/main/assets" -I "$framework" -F "$target/aapt/resources.ap_"
