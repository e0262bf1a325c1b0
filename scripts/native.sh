#!/usr/bin/env bash
# Build the native stand-ins of stubs/native (one lib<name>.so per <name>.c) into target/native.
set -euo pipefail
base=$1; target=$2
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" \
      -o "$target/native/lib$(basename "$c" .c).so" "$c" -lpthread
done
