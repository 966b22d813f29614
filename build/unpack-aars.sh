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
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    # Kotlin finds an AAR's top-level functions through its module file
    mkdir -p "$target/classes/META-INF"
    for module in $(unzip -Z1 "$dir/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      unzip -p "$dir/classes.jar" "$module" > "$target/classes/META-INF/$name.kotlin_module"
    done
  fi
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
done
exit 0
