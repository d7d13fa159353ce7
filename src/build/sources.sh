#!/bin/bash
# Runs first in generate-sources: compiles src/main/aidl with Debian's aidl into
# target/generated-sources/aidl.
set -euo pipefail
cd "$(dirname "$0")/../.."
A=target/generated-sources/aidl
rm -rf "$A"; mkdir -p "$A"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -exec aidl --lang=java -p src/build/framework.aidl -I src/main/aidl -o "$A" {} \;
fi
