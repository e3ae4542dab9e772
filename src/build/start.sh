#!/usr/bin/env bash
# The start command: starts the program under Robolectric (StartProgram in src/test/java): the
# manifest's application, its injector, the launcher screen; prints the screen's visible texts and
# saves target/start/launcher.png. Robolectric's native graphics (real pixels in the PNG) ship for
# Linux x86_64, macOS and Windows; elsewhere (Linux on Arm) the screen is drawn in Robolectric's
# legacy graphics mode, whose PNG is blank, and the texts are printed all the same.
set -euo pipefail
cd "$(dirname "$0")/../.."
mode=LEGACY
case "$(uname -s)-$(uname -m)" in
  Linux-x86_64|Darwin-*|MINGW*|MSYS*|CYGWIN*) mode=NATIVE ;;
esac
echo "Robolectric graphics mode: $mode"
# Surefire hands Maven's user properties to the test JVM as system properties (an -DargLine would
# not reach it: the pom sets the argLine).
exec mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.graphicsMode=$mode "$@"
