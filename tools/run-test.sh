#!/usr/bin/env bash
# Developer check without mvn (several people can run it at once): compiles src/main/java, stubs (with the
# host stand-ins) and src/test/java against /tmp/devcp, with R and the resource package from the last
# tools/aapt-check.sh run (copied first), then runs the given JUnit test classes under Robolectric.
# Usage: tools/run-test.sh com.ralrodor.pdf.converter.SomeTest [more classes]
cd "$(dirname "$0")/.."
out=$(mktemp -d /tmp/run-test-XXXX); mkdir -p "$out/gen" "$out/res/com/android/tools"
cp -r /tmp/aapt-check/gen/. "$out/gen/"; cp /tmp/aapt-check/res.ap_ "$out/res.ap_"
find src/main/java stubs src/test/java "$out/gen" -name '*.java' > "$out/sources.txt"
cp="/tmp/devcp/aar:$(cat /tmp/devcp/cp.txt)"
javac -proc:none -nowarn -encoding UTF-8 --release 11 -d "$out/classes" -cp "$cp" @"$out/sources.txt" > "$out/javac.log" 2>&1 \
  || { grep -E 'error:' -A2 "$out/javac.log" | head -60; echo "javac failed: $out/javac.log"; exit 1; }
cp -r src/test/resources/. "$out/res/"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ralrodor.pdf.converter\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/res.ap_" > "$out/res/com/android/tools/test_config.properties"
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "$out/classes:$out/res:$cp" org.junit.runner.JUnitCore "$@" > "$out/test.log" 2>&1
grep -vE '^\s+at (org\.junit|org\.robolectric|java\.base|jdk\.internal|sun\.)' "$out/test.log" | grep -v 'resource was acquired' | tail -80
echo "full log: $out/test.log"
