-- The chat server of the tests (Debian's prosody): one host, 127.0.0.1, plain c2s on the loopback at
-- the port in IM_PORT (the build's imPort), accounts kept under the working folder's "data" (the
-- tests' setup starts it there and registers the member and the customer-service account).
run_as_root = true
data_path = "data"
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_ports = { tonumber(ENV_IM_PORT) or 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline" }
-- messages to an account not online yet wait for it, in memory (for this run only)
storage = { offline = "memory" }
log = { error = "*console" }
VirtualHost "127.0.0.1"
