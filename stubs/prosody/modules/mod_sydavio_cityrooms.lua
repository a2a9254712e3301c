-- Stand-in for the app server's city rooms: on the MUC component, makes the persistent public
-- rooms the config names in sydavio_city_rooms ({ localpart, name } pairs) when the server starts.
local muc = module:depends("muc");

module:hook_global("server-started", function ()
	for _, r in ipairs(module:get_option("sydavio_city_rooms", {})) do
		local jid = r[1].."@"..module.host;
		local room = muc.get_room_from_jid(jid) or muc.create_room(jid);
		room:set_persistent(true);
		room:set_public(true);
		room:set_name(r[2]);
		room:save(true);
	end
end);
