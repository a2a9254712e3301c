-- Stand-in for the app's XMPP server (domain im-host.example): Prosody 0.12's config, read by
-- stubs/server.sh, which sets SYDAVIO_PROSODY (this folder) and SYDAVIO_RUN (a fresh folder).
local here, run = ENV_SYDAVIO_PROSODY, ENV_SYDAVIO_RUN

run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
proxy65_interfaces = { "127.0.0.1" }
proxy65_ports = { 7778 }
data_path = run.."/data"
plugin_paths = { here.."/modules" }
pidfile = run.."/prosody.pid"
log = { info = run.."/prosody.log" }
certificates = run
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

modules_enabled = {
	"roster"; "saslauth"; "register"; "vcard"; "disco"; "ping"; "posix"; "motd";
	"sydavio_checkversion"; "sydavio_mucroominfor"; "sydavio_onlineuser"; "sydavio_nearuser";
	"sydavio_dazlive"; "sydavio_dazcoin"; "sydavio_favorite";
}
modules_disabled = { "s2s" }

-- mod_motd: the server's own message on each login (the app shows it as a system message)
motd_text = "欢迎来到 im-host.example！"

-- sydavio:client:checkversion: allowed version prefixes (comma separated) and the newest version
sydavio_allowversion = "0.9,1.0"
sydavio_newversion = "1.0"

VirtualHost "im-host.example"
	sydavio_muc_host = "conference.im-host.example"

Component "conference.im-host.example" "muc"
	muc_room_locking = false
	modules_enabled = { "sydavio_cityrooms" }
	-- persistent public city rooms made at start: { localpart, name }
	sydavio_city_rooms = {
		{ "beijing", "北京" }; { "shanghai", "上海" }; { "guangzhou", "广州" };
		{ "shenzhen", "深圳" }; { "chengdu", "成都" }; { "hangzhou", "杭州" };
	}

Component "proxy.im-host.example" "proxy65"
	proxy65_address = "127.0.0.1"
	proxy65_open_access = true
