#!/usr/bin/env bash
# Builds the applet, starts the Apps Server stand-in on loopback over a fresh copy of the sample
# data (stubs/data), then runs the applet in the browser stand-in against it. Needs an X display:
# where there is none, run it as xvfb-run -a ./start.sh. PORT picks the server's port (8080).
set -e
cd "$(dirname "$0")"
port=${PORT:-8080}
mvn -q -B compile
data=$(mktemp -d)
cp -r stubs/data/. "$data"
java="java --limit-modules java.se,jdk.httpserver -cp target/classes"
$java AppsServer "$port" "$data" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
echo "Apps Server stand-in on port $port over $data"
$java Browser "http://127.0.0.1:$port/apps/main/netfile/" \
    "utilURL=http://127.0.0.1:$port/cgi-bin/util" user=alice
