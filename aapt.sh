#!/usr/bin/env bash
# Run by Maven in target/: unpacks each aar that target/aar holds (its classes into classes/), then lets
# Debian's aapt make R for the app and every library package, and the resource apk Robolectric loads.
set -e
mkdir -p classes generated-sources/r
res=()
pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "../../$a")
  if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # Debian's aapt reads <item type="id" .../> but rejects <id .../>.
  sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/' "$d"/res/values/*.xml 2>/dev/null || true
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I "$1" -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
