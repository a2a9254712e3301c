-- Stand-in for the app server's sydavio:users:onlineuser service: the users with a session that
-- has sent presence, paged, with nickname, area and description from their vCards.
local lib = module:require("sydavio");

lib.serve("sydavio:users:onlineuser", function (infor)
	local users = {};
	for user, bare in pairs(prosody.hosts[module.host].sessions) do
		for _, session in pairs(bare.sessions) do
			if session.presence then users[#users+1] = user; break; end
		end
	end
	table.sort(users);
	local first, last = lib.range(infor.attr.pageindex, infor.attr.pagesize);
	local out = { lib.el("infor", { "pageindex", infor.attr.pageindex or 0, "pagesize", infor.attr.pagesize or 20,
		"count", #users }) };
	for i = first, math.min(last, #users) do
		local vc = lib.vcard(users[i]);
		out[#out+1] = lib.el("item", { "username", users[i], "nickname", lib.nick(users[i], vc),
			"area", lib.field(vc, "REGION"), "desc", lib.field(vc, "DESC") });
	end
	return table.concat(out);
end);
