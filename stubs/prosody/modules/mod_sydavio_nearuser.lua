-- Stand-in for the app server's sydavio:users:nearuser service: the users whose vCard holds a
-- position (GOE-LAT, GOE-LON), nearest first from the request's position, paged.
local lib = module:require("sydavio");

lib.serve("sydavio:users:nearuser", function (infor)
	local lat, lon = lib.num(infor.attr.lat, 0), lib.num(infor.attr.lon, 0);
	local users = {};
	for user in lib.vcard_users() do
		local vc = lib.vcard(user);
		local ulat, ulon = tonumber(vc:get_child_text("GOE-LAT")), tonumber(vc:get_child_text("GOE-LON"));
		if ulat and ulon then
			users[#users+1] = { user = user, vc = vc, dist = lib.distance(lat, lon, ulat, ulon) };
		end
	end
	table.sort(users, function (a, b)
		if a.dist ~= b.dist then return a.dist < b.dist; end
		return a.user < b.user;
	end);
	local first, last = lib.range(infor.attr.pageindex, infor.attr.pagesize);
	local out = { lib.el("infor", { "pageindex", infor.attr.pageindex or 0, "pagesize", infor.attr.pagesize or 20,
		"lat", infor.attr.lat or lat, "lon", infor.attr.lon or lon, "count", #users }) };
	for i = first, math.min(last, #users) do
		local u = users[i];
		out[#out+1] = lib.el("item", { "username", u.user, "nickname", lib.nick(u.user, u.vc),
			"area", lib.field(u.vc, "REGION"), "desc", lib.field(u.vc, "DESC"),
			"distance", string.format("%.2f", u.dist) });
	end
	return table.concat(out);
end);
