-- Stand-in for the app server's sydavio:user:favorite service: whom each user favorited, who
-- favorited a user, and the users most favorited; every item's favorite is that user's count.
local lib = module:require("sydavio");
local store = module:open_store("sydavio_favorite");
local el = lib.el;

-- favs[user] is the list of users that user favorited, oldest first
local function load() return store:get(nil) or {}; end

local function counts(favs)
	local n = {};
	for _, list in pairs(favs) do
		for _, u in ipairs(list) do n[u] = (n[u] or 0) + 1; end
	end
	return n;
end

local function index_of(list, u)
	for i, v in ipairs(list) do if v == u then return i; end end
end

-- the page of users as <name page size count><item username nickname favorite/>...</name>
local function page(name, q, users, n)
	local first, last = lib.range(q.attr.page, q.attr.size);
	local out = {};
	for i = first, math.min(last, #users) do
		local u = users[i];
		out[#out+1] = el("item", { "username", u, "nickname", lib.nick(u, lib.vcard(u)), "favorite", n[u] or 0 });
	end
	return el(name, { "page", lib.num(q.attr.page, 0), "size", lib.num(q.attr.size, 20), "count", #users },
		table.concat(out));
end

local actions = {};

function actions.AddFavorite(q, origin)
	local favs, user, fav = load(), lib.user(q.attr.username, origin), lib.user(q.attr.favorite);
	if not fav then return nil, "bad-request"; end
	favs[user] = favs[user] or {};
	if not index_of(favs[user], fav) then table.insert(favs[user], fav); end
	store:set(nil, favs);
	return el("AddFavorite", { "username", user, "favorite", fav });
end

function actions.RemoveFavorite(q, origin)
	local favs, user, fav = load(), lib.user(q.attr.username, origin), lib.user(q.attr.favorite);
	if not fav then return nil, "bad-request"; end
	local i = favs[user] and index_of(favs[user], fav);
	if not i then return nil, "item-not-found"; end
	table.remove(favs[user], i);
	store:set(nil, favs);
	return el("RemoveFavorite", { "username", user, "favorite", fav });
end

function actions.GetFavorite(q, origin)
	local favs = load();
	local list, users = favs[lib.user(q.attr.username, origin)] or {}, {};
	for i = #list, 1, -1 do users[#users+1] = list[i]; end
	return page("GetFavorite", q, users, counts(favs));
end

function actions.GetFavorited(q, origin)
	local favs, user, users = load(), lib.user(q.attr.username, origin), {};
	for u, list in pairs(favs) do
		if index_of(list, user) then users[#users+1] = u; end
	end
	table.sort(users);
	return page("GetFavorited", q, users, counts(favs));
end

function actions.GetHotFavorited(q)
	local n, users = counts(load()), {};
	for u in pairs(n) do users[#users+1] = u; end
	table.sort(users, function (a, b)
		if n[a] ~= n[b] then return n[a] > n[b]; end
		return a < b;
	end);
	return page("GetHotFavorited", q, users, n);
end

lib.serve("sydavio:user:favorite", function (q, origin)
	local f = actions[q.name];
	if not f then return nil, "bad-request"; end
	return f(q, origin);
end);
