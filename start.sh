#!/usr/bin/env bash
# Starts the app: the local XMPP server, then the app under Robolectric (its host here) with the
# server stand-in, for a few seconds; prints what the screen shows and saves target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/xmpp/prosody.sh start
trap 'bash stubs/xmpp/prosody.sh stop' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
