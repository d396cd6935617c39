#!/usr/bin/env bash
# The start command: starts the stub backend (stubs/backend/stub.py) on 127.0.0.1, then launches
# the app under Robolectric, its host here, from its launcher (SplashActivity), agrees to the
# privacy dialog and prints the screen that shows. The stub's store is kept in target/stub-data.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
python3 stubs/backend/stub.py --port 0 --data target/stub-data > target/stub.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q READY target/stub.log && break; sleep 0.1; done
port=$(sed -n 's/^READY //p' target/stub.log)
echo "stub backend on http://127.0.0.1:$port"
mvn -B -q test -Dtest=AppLauncher -Dlianairiji.host="http://127.0.0.1:$port" | grep -v '^\[' || true
