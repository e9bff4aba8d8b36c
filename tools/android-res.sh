#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# of the dependency graph (all scopes) to $AAR_DIR/<groupId>.<artifactId>.aar. It
#  1. unzips each AAR to $AAR_DIR/<name>/ (and deletes the .aar, so a removed dependency never lingers),
#  2. extracts its classes.jar (+ libs/*.jar) into target/classes, where javac and surefire see them,
#  3. rewrites the few aapt2-only constructs of newer AARs into aapt v1 syntax,
#  4. runs Debian's aapt v1 over the app res + every AAR res against the API-29 framework-res.apk:
#     R.java for the app package and for every AAR package that has resources, and the binary
#     resource package (.ap_) that Robolectric loads.
# Inputs (env): AAPT FRAMEWORK_RES MANIFEST APP_RES AAR_DIR CLASSES_DIR GEN_DIR RES_APK [EXTRA_R_PACKAGES]
set -euo pipefail
shopt -s nullglob
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

for d in "$AAR_DIR"/*/; do rm -rf "$d"; done
mkdir -p "$CLASSES_DIR" "$(dirname "$RES_APK")"
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"

res_args=(-S "$APP_RES")   # leftmost -S wins on duplicates: app first
pkgs=()
for aar in "$AAR_DIR"/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  rm -f "$aar"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES_DIR"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know some aapt2-era syntax that newer AARs contain:
    #   <id name="x"/>                       -> <item type="id" name="x"/>
    #   <attr format="f" name="android:x"/>  -> <attr name="android:x"/>  (android: attrs take the framework's format)
    #   "@id/x" used before the "@+id/x" that creates it (forward reference in a layout) -> "@+id/x"
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    # each AAR with resources gets its own R class (aapt writes the same ids into every package)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
pkgs+=(${EXTRA_R_PACKAGES:+$EXTRA_R_PACKAGES})
extra=$(IFS=:; echo "${pkgs[*]}")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_DIR" \
  -F "$RES_APK"
