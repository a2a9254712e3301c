-- Stand-in for the app server's custom IQ services (sydavio:* namespaces): helpers shared by the
-- mod_sydavio_* modules. The app's providers read some attributes by position, so every reply is
-- written as a string with its attributes in a fixed order.
local st = require "util.stanza";
local nodeprep = require "util.encodings".stringprep.nodeprep;
local esc = st.xml_escape;
local lib = {};

-- el("item", { "a", 1, "b", "x" }, inner) gives <item a="1" b="x"/> (or with inner text)
function lib.el(name, attrs, inner)
	local t = { "<"..name };
	for i = 1, #attrs, 2 do
		t[#t+1] = " "..attrs[i].."=\""..esc(tostring(attrs[i+1])).."\"";
	end
	t[#t+1] = inner and (">"..inner.."</"..name..">") or "/>";
	return table.concat(t);
end

local function iq(stanza, typ, inner)
	local a = { "type", typ, "id", stanza.attr.id or "", "to", stanza.attr.from };
	if stanza.attr.to then a[7], a[8] = "from", stanza.attr.to; end
	return lib.el("iq", a, inner);
end

-- handler(child, origin) returns the query's inner XML, or nil and an error condition
function lib.serve(xmlns, handler)
	local function h(event)
		local origin, stanza = event.origin, event.stanza;
		local q = stanza.tags[1];
		local inner, err = handler(q.tags[1] or st.stanza("none"), origin);
		local query = lib.el("query", { "xmlns", xmlns }, inner or "");
		if inner then
			origin.send(iq(stanza, "result", query));
		else
			origin.send(iq(stanza, "error", query.."<error type=\"cancel\"><"..(err or "bad-request")
				.." xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>"));
		end
		return true;
	end
	module:hook("iq-get/host/"..xmlns..":query", h);
	module:hook("iq-get/self/"..xmlns..":query", h);
end

-- a username from the request ("bob", "bob@host" or "bob@host/res"), else the sender's (if given)
function lib.user(s, origin)
	s = s and s:match("^[^@/]*") or "";
	return s ~= "" and (nodeprep(s) or s) or (origin and origin.username);
end

function lib.num(s, default) return tonumber(s) or default; end

-- the 1-based range of page (0-based) of size, e.g. 0,20 gives 1,20
function lib.range(page, size)
	page, size = math.max(lib.num(page, 0), 0), math.max(lib.num(size, 20), 1);
	return page * size + 1, (page + 1) * size;
end

local vcards = module:open_store("vcard");

-- a user's vCard (mod_vcard's store) as a stanza, or an empty one
function lib.vcard(user)
	local v = vcards:get(user);
	return v and st.deserialize(v) or st.stanza("vCard", { xmlns = "vcard-temp" });
end

function lib.field(vc, name)
	local s = vc:get_child_text(name);
	return (s and s ~= "") and s or "-";
end

function lib.nick(user, vc)
	local s = vc:get_child_text("NICKNAME");
	return (s and s ~= "") and s or user;
end

function lib.vcard_users() return vcards:users(); end

-- great-circle distance in km
function lib.distance(lat1, lon1, lat2, lon2)
	local r = math.pi / 180;
	local a = math.sin((lat2 - lat1) * r / 2)^2
		+ math.cos(lat1 * r) * math.cos(lat2 * r) * math.sin((lon2 - lon1) * r / 2)^2;
	return 6371 * 2 * math.asin(math.min(1, math.sqrt(a)));
end

return lib;
