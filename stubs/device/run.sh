#!/usr/bin/env bash
# Device stand-in launcher (not part of the app): builds the app and the stand-ins, then starts the stand-in
# server and the device (device.Device), which boots the app under Robolectric. Commands come from standard
# input, or from the file given as argument.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/device.cp -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  --add-opens java.base/java.text=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/device.cp)" device.Device "$@"
