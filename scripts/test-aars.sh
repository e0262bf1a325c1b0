#!/usr/bin/env bash
# Put the classes of test-scope AARs (e.g. androidx.test:monitor, androidx.test:core) into target/test-classes.
set -euo pipefail
target=$1
mkdir -p "$target/test-classes"
for f in "$target"/aar/test/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  [ -e "$target/aar/main/$n.aar" ] && continue      # already in target/classes
  d=$target/aars-test/$n
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && (cd "$target/test-classes" && jar xf "$j")
  done
done
rm -rf "$target/test-classes/META-INF/MANIFEST.MF"
