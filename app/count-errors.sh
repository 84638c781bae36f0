#!/bin/bash
# Compiles all of src/main/java and stubs/ (profile "all") and prints how many compile errors
# remain; TOP=n also lists the n files with the most. The log is left in app/target/all-errors.log.
# One run at a time (flock). Needs android-libs installed once: mvn -B -q install -DskipTests
cd "$(dirname "$0")/.."
mkdir -p stubs app/target
exec 9>/tmp/trail-all-compile.lock
flock 9
mvn -B -o -Pall -pl app compile > app/target/all-errors.log 2>&1
grep '^\[ERROR\] file:' app/target/all-errors.log | sort -u > app/target/all-errors.txt
echo "compile errors in all of src/main/java: $(wc -l < app/target/all-errors.txt)"
sed 's/^\[ERROR\] file:\/\/[^ ]*\/src\/main\/java\///' app/target/all-errors.txt \
  | cut -d: -f1 | sort | uniq -c | sort -rn | head -"${TOP:-0}"
