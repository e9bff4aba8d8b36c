#!/usr/bin/env bash
# Developer check: javac over src/main/java + stubs (+ src/test/java with -t) against the AAR classes and the Maven class path
# saved in /tmp/devcp, with R from the last tools/aapt-check.sh run (/tmp/aapt-check/gen). Output in /tmp/javac-check-$$.
# Usage: tools/javac-check.sh [-t] [grep-pattern-for-error-lines]
cd "$(dirname "$0")/.."
tests=; [ "${1:-}" = -t ] && { tests=1; shift; }
out=$(mktemp -d /tmp/javac-check-XXXX)
{ find src/main/java stubs /tmp/aapt-check/gen -name '*.java' 2>/dev/null; [ -n "$tests" ] && find src/test/java -name '*.java'; } > "$out/sources.txt"
javac -proc:none -Xmaxerrs 100000 -nowarn -encoding UTF-8 --release 11 -d "$out/classes" \
  -cp "/tmp/devcp/aar:$(cat /tmp/devcp/cp.txt)" @"$out/sources.txt" > "$out/javac.log" 2>&1
if [ -n "${1:-}" ]; then grep -E "$1" "$out/javac.log" | grep -E 'error:' ; fi
grep -E '^[0-9]+ errors?$' "$out/javac.log" || echo "0 errors (classes in $out/classes)"
echo "full log: $out/javac.log"
