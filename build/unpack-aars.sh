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
  # Kotlin finds a library's top-level functions (e.g. core-ktx's SharedPreferences.edit) through its .kotlin_module
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
done
exit 0
