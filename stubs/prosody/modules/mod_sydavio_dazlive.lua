-- Stand-in for the app server's sydavio:message:dazlive service: live posts (text, picture,
-- position, server time in ms as their key) and their comments.
local lib = module:require("sydavio");
local time = require "util.time";
local store = module:open_store("sydavio_dazlive");
local el = lib.el;

local function posts() return store:get(nil) or {}; end

local function find(list, date)
	for _, p in ipairs(list) do
		if p.date == date then return p; end
	end
end

-- server time in ms as text, later than every post's, so each post keeps a date of its own
local function now(list)
	local t = math.floor(time.now() * 1000);
	local last = list[#list] and tonumber(list[#list].date) or 0;
	return string.format("%d", math.max(t, last + 1));
end

local actions = {};

function actions.addDazLive(q, origin)
	local list = posts();
	local a = q.attr;
	list[#list+1] = { username = lib.user(a.username, origin), content = a.content or "", image = a.image or "",
		lat = a.lat or "0.0", lon = a.lon or "0.0", date = now(list), comments = {} };
	store:set(nil, list);
	return el("addDazLive", { "date", list[#list].date });
end

function actions.getDazLives(q)
	local list, a = posts(), q.attr;
	local lat, lon = tonumber(a.lat), tonumber(a.lon);
	local first, last = lib.range(a.page, a.size);
	local out = {};
	for i = first, math.min(last, #list) do
		local p = list[#list - i + 1];
		local dist = (lat and lon) and lib.distance(lat, lon, lib.num(p.lat, 0), lib.num(p.lon, 0)) or 0;
		out[#out+1] = el("item", { "username", p.username, "content", p.content, "date", p.date, "lat", p.lat,
			"lon", p.lon, "distance", string.format("%.2f", dist), "commentcount", #p.comments, "image", p.image });
	end
	return el("getDazLives", { "page", a.page or 0, "size", a.size or 20, "count", #list }, table.concat(out));
end

function actions.addDazLiveComment(q, origin)
	local list, a = posts(), q.attr;
	local p = find(list, a.livedate);
	if not p then return nil, "item-not-found"; end
	p.comments[#p.comments+1] = { username = lib.user(a.username, origin), content = a.content or "",
		date = string.format("%d", math.floor(time.now() * 1000)) };
	store:set(nil, list);
	return el("addDazLiveComment", { "livedate", p.date, "commentcount", #p.comments });
end

function actions.getDazLiveComments(q)
	local a = q.attr;
	local p = find(posts(), a.livedate);
	if not p then return nil, "item-not-found"; end
	local first, last = lib.range(a.page, a.size);
	local out = {};
	for i = first, math.min(last, #p.comments) do
		local c = p.comments[i];
		out[#out+1] = el("item", { "username", c.username, "content", c.content, "date", c.date });
	end
	return el("getDazLiveComments", { "livedate", p.date, "page", a.page or 0, "size", a.size or 20,
		"count", #p.comments }, table.concat(out));
end

lib.serve("sydavio:message:dazlive", function (q, origin)
	local f = actions[q.name];
	if not f then return nil, "bad-request"; end
	return f(q, origin);
end);
