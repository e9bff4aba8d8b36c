#!/usr/bin/env bash
# Developer check: aapt over src/main/res (or $1) + the AAR resources unzipped by the last build, into /tmp/aapt-check.
# Needs one earlier `mvn generate-sources` (target/aar/*/res). Prints aapt's errors.
cd "$(dirname "$0")/.."
res=${1:-src/main/res}; out=/tmp/aapt-check; rm -rf "$out"; mkdir -p "$out/gen"
args=(-S "$res"); pkgs=()
for d in target/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
pkgs+=(me.pqpo.smartcropperlib)
aapt package -f -m --auto-add-overlay "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "${MANIFEST:-src/main/AndroidManifest.xml}" -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" -F "$out/res.ap_" && echo "aapt OK"
