-- Stand-in for the app server's sydavio:user:dazcoin service: each user's coin records
-- (action, date in ms, cost); the balance is the sum of the costs.
local lib = module:require("sydavio");
local store = module:open_store("sydavio_dazcoin");
local el = lib.el;

local actions = {};

function actions.action(q, origin)
	local user, cost = lib.user(q.attr.username, origin), tonumber(q.attr.cost);
	if not cost or not tonumber(q.attr.date) then return nil, "bad-request"; end
	-- kept in date order, oldest first
	local list = store:get(user) or {};
	local i = #list;
	while i > 0 and tonumber(list[i].date) > tonumber(q.attr.date) do i = i - 1; end
	table.insert(list, i + 1, { action = q.attr.action or "", date = q.attr.date, cost = math.floor(cost) });
	store:set(user, list);
	return el("action", { "username", user, "result", "true" });
end

function actions.remain(q, origin)
	local user = lib.user(q.attr.username, origin);
	local sum = 0;
	for _, r in ipairs(store:get(user) or {}) do sum = sum + r.cost; end
	return el("remain", { "username", user, "remain", string.format("%d", sum), "result", "true" });
end

function actions.list(q, origin)
	local user = lib.user(q.attr.username, origin);
	local list = store:get(user) or {};
	local first, last = lib.range(q.attr.page, q.attr.size);
	local out = {};
	for i = first, math.min(last, #list) do
		local r = list[#list - i + 1];
		out[#out+1] = el("item", { "action", r.action, "date", r.date, "cost", string.format("%d", r.cost) });
	end
	return el("list", { "username", user, "page", lib.num(q.attr.page, 0), "size", lib.num(q.attr.size, 50),
		"result", "true" }, table.concat(out));
end

lib.serve("sydavio:user:dazcoin", function (q, origin)
	local f = actions[q.name];
	if not f then return nil, "bad-request"; end
	return f(q, origin);
end);
