-- Stand-in for the app server's sydavio:client:checkversion service: answers the client's
-- version with the allowed version prefixes and the newest version from the config.
local lib = module:require("sydavio");
local allow = module:get_option_string("sydavio_allowversion", "all");
local newest = module:get_option_string("sydavio_newversion", "all");

lib.serve("sydavio:client:checkversion", function (version)
	return lib.el("version", { "currentversion", version.attr.currentversion or "",
		"allowversion", allow, "newversion", newest });
end);
