#!/bin/bash
# Makes R.java for the app and every AAR with resources, and the resource package Robolectric loads.
# usage: aapt.sh <unpacked AARs dir> <R source dir> <resources.ap_> <AndroidManifest.xml> <res dir>
set -e
aars="$1"; gen="$2"; out="$3"; manifest="$4"; res="$5"
args=(); packages=()
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p "$gen" "$(dirname "$out")"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$manifest" -S "$res" "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$out"
