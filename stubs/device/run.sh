#!/usr/bin/env bash
# Device stand-in launcher (not part of the app): builds the app and the stand-ins, then starts the stand-in
# server and the device (device.Device), which boots the app under Robolectric. Commands come from standard
# input, or from the file given as argument. BUILD_DIR may name another build folder than target/.
set -euo pipefail
cd "$(dirname "$0")/../.."
B=${BUILD_DIR:-$PWD/target}
mvn -q -B -Dbuild.dir="$B" test-compile dependency:build-classpath -Dmdep.outputFile="$B/device.cp" -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  --add-opens java.base/java.text=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "$B/test-classes:$B/classes:$(cat "$B/device.cp")" device.Device "$@"
