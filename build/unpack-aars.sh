#!/bin/bash
# Unpacks each AAR copied to $1/aar-files into $1/aars/<name>, and its classes.jar into $1/classes.
set -e
target="$1"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
done
exit 0
