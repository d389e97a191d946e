#!/usr/bin/env bash
# Starts the score API's stand-in (stubs/score-api) on this machine, then the app under Robolectric
# (host.AppLauncher), which prints what the app shows.
set -euo pipefail
cd "$(dirname "$0")"
java stubs/score-api/ScoreApiServer.java stubs/score-api/scores.tsv 8765 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null; do kill -0 $server; sleep 0.2; done
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
