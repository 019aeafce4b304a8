#!/usr/bin/env bash
# Compiles every Java file of src/main/java and stubs/android, ignoring the pom's exclude list, and
# prints the number of errors per file; the messages are in $BUILD/all-errors.txt.
# BUILD (default target) is the build folder, as -DbuildDir of the pom.
set -euo pipefail
cd "$(dirname "$0")"
B=${BUILD:-target}
mvn -q -B -DbuildDir="$B" generate-sources dependency:build-classpath -Dmdep.outputFile="$PWD/$B/cp.txt" >/dev/null 2>&1 \
  || mvn -q -B -DbuildDir="$B" generate-sources
rm -rf "$B/all-classes" && mkdir -p "$B/all-classes"
find src/main/java stubs/android "$B/generated-sources/r" -name '*.java' \
  | grep -v 'src/main/java/com/duowan/social/R.java' > "$B/all-files.txt"
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$B/all-classes" \
  -cp "$(cat "$B/cp.txt"):$B/classes" @"$B/all-files.txt" 2> "$B/all-errors.txt" || true
grep -oE '^[^ ]+\.java:[0-9]+: error' "$B/all-errors.txt" | sed -E 's/:[0-9]+: error//; s#^.*/java/##' \
  | sort | uniq -c | sort -rn || true
echo "$(grep -c ': error' "$B/all-errors.txt" || true) errors in $(grep -oE '^[^ ]+\.java' "$B/all-errors.txt" | sort -u | wc -l) files"
