#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: gcc builds each C stand-in of stubs/native
# (stubs/native/<name>.c -> <out>/native/lib<name>.so), the folder that the test and start JVMs
# get as java.library.path, so System.loadLibrary("<name>") finds it.
# usage: native.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1
out=$2/native
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$n.so" "$c"
done
