-- Prosody config for the app's XMPP server on this machine (a local server for development and
-- tests, used by prosody.sh). Plain connections on loopback, no TLS, no server-to-server;
-- its files live under /tmp/chat-xmpp.
run_as_root = true
pidfile = "/tmp/chat-xmpp/prosody.pid"
data_path = "/tmp/chat-xmpp/data"
log = { info = "/tmp/chat-xmpp/prosody.log" }
certificates = "/tmp/chat-xmpp"

c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s", "tls" }
s2s_ports = { }

VirtualHost "localhost"
