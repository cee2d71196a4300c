#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar and links the app's resources with theirs:
# each AAR's classes go on the class path (target/classes, or target/test-classes for
# Robolectric's own test AARs), and Debian's aapt writes R (app and library packages) and the
# resource package that Robolectric reads.
set -e
target="$1"
cd "$(dirname "$0")/.."
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes"
res_args=""
packages=""
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  case "$name" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j")
  done
  rm -rf "$out/META-INF"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res_args \
  -A src/main/assets \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/driveme.ap_"
# aapt also writes Manifest.java for the app's permission; the source tree holds that class.
rm -f "$target/generated-sources/r/lorbera/driveme/Manifest.java"
