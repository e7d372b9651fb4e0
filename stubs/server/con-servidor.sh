#!/usr/bin/env bash
# Runs the given command with the tracking-server stand-in listening on 127.0.0.1:443: starts
# stubs/server/TrackingServer.java, waits until it listens, runs the command, then stops it.
cd "$(dirname "$0")/../.."
java stubs/server/TrackingServer.java stubs/server &
servidor=$!
trap 'kill $servidor 2>/dev/null' EXIT
for _ in $(seq 60); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $servidor 2>/dev/null || { echo "the tracking-server stand-in did not start" >&2; exit 1; }
    sleep 1
done
"$@"
