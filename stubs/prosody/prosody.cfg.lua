-- Prosody config for the local XMPP server the app and tests chat through (stand-in for the app's
-- chat server). Loopback only, no TLS, PLAIN over plain TCP (Smack 3.2.1 has no SCRAM).
-- start.sh sets HXTD_PROSODY_DIR (data, pid and log go there, under the repo's target/).
local dir = ENV_HXTD_PROSODY_DIR or "/tmp/hxtd-prosody"
run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
certificates = dir
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err"; }
interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "presence"; "private"; "vcard_legacy"; "register"; "offline"; "ping"; "time"; "version"; }
modules_disabled = { "s2s"; "tls"; }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
conflict_resolve = "increment"

VirtualHost "im.example"

Component "conference.chat.example" "muc"
