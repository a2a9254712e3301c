-- Stand-in for the app server's sydavio:muc:mucroominfor service: the MUC component's public
-- rooms with their live occupant counts, paged.
local lib = module:require("sydavio");
local muc_host = module:get_option_string("sydavio_muc_host", "conference."..module.host);

lib.serve("sydavio:muc:mucroominfor", function (infor)
	local muc = prosody.hosts[muc_host].modules.muc;
	local rooms = {};
	for room in muc.each_room() do
		if room:get_public() then rooms[#rooms+1] = room; end
	end
	table.sort(rooms, function (a, b) return a.jid < b.jid; end);
	local first, last = lib.range(infor.attr.pageindex, infor.attr.pagesize);
	local out = { lib.el("infor", { "pageindex", infor.attr.pageindex or 0, "pagesize", infor.attr.pagesize or 20,
		"count", #rooms }) };
	for i = first, math.min(last, #rooms) do
		local n = 0;
		for _ in rooms[i]:each_occupant() do n = n + 1; end
		out[#out+1] = lib.el("item", { "room", rooms[i].jid, "name", rooms[i]:get_name() or "", "occupants", n });
	end
	return table.concat(out);
end);
