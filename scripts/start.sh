#!/usr/bin/env bash
# Starts the backend stand-in and the app in its host, Robolectric (AppStart): the splash screen
# passes to the dashboard as on a device; pictures of the screens go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/backend/server.py --port 8765 &
STUB=$!
trap 'kill $STUB 2>/dev/null || true' EXIT
sleep 1
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^\[INFO\] \(Download\|---\)'
