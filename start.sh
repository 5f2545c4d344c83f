#!/usr/bin/env bash
# Builds what is needed, then starts the backend replacement and the app under Robolectric (see README "Start").
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test.cp)" \
  com.lordavia.electrodrumpad.host.HostMain "$@"
