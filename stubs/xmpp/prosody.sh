#!/usr/bin/env bash
# Starts or stops the app's local XMPP server (Debian's prosody with prosody.cfg.lua beside this
# script) and registers an account for every user seeded in stubs/server/seed.json.
# Usage: stubs/xmpp/prosody.sh start|stop
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
CFG="$HERE/prosody.cfg.lua"
SEED="$HERE/../server/seed.json"
WORK=/tmp/chat-xmpp
PIDFILE="$WORK/prosody.pid"
PORT=5222
DOMAIN=localhost
# The one stand-in password of every account: the xmpp_password setting.
PASSWORD="$(sed -n 's/.*name="xmpp_password"[^>]*>\([^<]*\)<.*/\1/p' "$HERE/../../src/main/res/values/settings.xml")"

listening() { (exec 3<>"/dev/tcp/localhost/$PORT") 2>/dev/null; }
running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

case "${1:-}" in
start)
    if running; then echo "prosody already running (pid $(cat "$PIDFILE"))"; exit 0; fi
    if listening; then echo "port $PORT is in use by another program" >&2; exit 1; fi
    rm -rf "$WORK"; mkdir -p "$WORK/data"
    for id in $(python3 -c 'import json,sys; print(" ".join(str(u["id"]) for u in json.load(open(sys.argv[1]))["users"]))' "$SEED"); do
        prosodyctl --config "$CFG" register "$id" "$DOMAIN" "$PASSWORD"
    done
    nohup prosody --config "$CFG" > "$WORK/stdout.log" 2>&1 &
    for _ in $(seq 100); do
        if listening; then echo "prosody listening on $PORT (pid $(cat "$PIDFILE"))"; exit 0; fi
        sleep 0.1
    done
    echo "prosody did not start; see $WORK/prosody.log" >&2; exit 1
    ;;
stop)
    if running; then kill "$(cat "$PIDFILE")"; echo "prosody stopped"; else echo "prosody not running"; fi
    ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
