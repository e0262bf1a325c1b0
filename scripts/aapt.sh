#!/usr/bin/env bash
# Compile Android resources with aapt v1: R.java for the app and for every library package,
# plus a binary resources apk (resources.arsc + compiled xml + manifest + assets) for Robolectric.
# usage: aapt.sh BASEDIR TARGETDIR AAPT FRAMEWORK_RES_APK
set -euo pipefail
base=$1; target=$2; aapt=$3; fw=$4
gen=$target/generated-sources/r
assets=$target/merged-assets
rm -rf "$gen" "$assets"; mkdir -p "$gen" "$assets"

# unpack each AAR copied by the dependency plugin; its classes (classes.jar, libs/*.jar) go to target/classes
classes=$target/classes
mkdir -p "$classes"
rm -rf "$target/aars"; mkdir -p "$target/aars"
for f in "$target"/aar/main/*.aar; do
  [ -e "$f" ] || continue
  d=$target/aars/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && (cd "$classes" && jar xf "$j")
  done
done
rm -f "$classes/META-INF/MANIFEST.MF"

# aapt v1 does not know the short form <id name="x"/> (newer AARs use it): rewrite to <item type="id" .../>
find "$target/aars" -path '*/res/values*' -name '*.xml' -print0 |
  xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

resargs=(-S "$base/src/main/res")          # app first: the first -S wins on conflicts
pkgs=(com.example.apputilslib)   # ToastUtil and LoadingDialog read this library R
for d in "$target"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$assets/"; fi
  # a library needs its own R class only if it has resources (R.txt not empty)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# R stays com.obvefen.app; the application id is BuildConfig.APPLICATION_ID (com.obvefen.app2)
# --extra-packages: an R class with the same ids for each library package (library code reads its own R at run time)
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  --rename-manifest-package com.obvefen.app2 \
  -I "$fw" \
  "${resargs[@]}" \
  -A "$assets" \
  -J "$gen" \
  ${extra:+--extra-packages "$extra"} \
  -F "$target/app-res.ap_"

# AIDL -> Java with Debian's 'aidl' (apt-get install aidl)
out=$target/generated-sources/aidl
rm -rf "$out"; mkdir -p "$out"
if [ -d "$base/src/main/aidl" ] && [ -n "$(find "$base/src/main/aidl" -name '*.aidl')" ]; then
  command -v aidl >/dev/null || { echo "aidl not found: apt-get install -y aidl" >&2; exit 1; }
  find "$base/src/main/aidl" -name '*.aidl' -print0 |
    xargs -0 -n1 aidl --lang=java -I"$base/src/main/aidl" -o "$out"
fi
