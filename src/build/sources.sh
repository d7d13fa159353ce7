#!/bin/bash
# Runs first in generate-sources. Mirrors src/main/java, less the sources still outside the build
# (the pom's excluded.sources: globs relative to src/main/java), into target/included-sources as
# symbolic links, and compiles src/main/aidl with Debian's aidl into target/generated-sources/aidl.
set -euo pipefail
cd "$(dirname "$0")/../.."
M=target/included-sources A=target/generated-sources/aidl
rm -rf "$M" "$A"; mkdir -p "$M" "$A"
set -f; EXCLUDED=(${1:-}); set +f
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  for p in "${EXCLUDED[@]}"; do [[ $f == $p ]] && continue 2; done
  mkdir -p "$M/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$M/$f"
done
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -exec aidl --lang=java -p src/build/framework.aidl -I src/main/aidl -o "$A" {} \;
fi
