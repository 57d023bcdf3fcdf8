#!/bin/bash
# Starts the local Prosody (stubs/prosody/prosody.cfg.lua) unless port 5222 already answers;
# returns once the port answers. Data, pid and logs go to target/prosody.
cd "$(dirname "$0")/../.." || exit 1
port_up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
port_up && exit 0
export HXTD_PROSODY_DIR="$PWD/target/prosody"
mkdir -p "$HXTD_PROSODY_DIR/data"
prosody --config stubs/prosody/prosody.cfg.lua -D </dev/null >>"$HXTD_PROSODY_DIR/stdout.log" 2>&1
for i in $(seq 1 100); do port_up && exit 0; sleep 0.1; done
echo "prosody did not start; see $HXTD_PROSODY_DIR/prosody.err" >&2
exit 1
