#!/bin/bash
# Stand-in servers for the app: starts/stops Prosody (the XMPP server im-host.example, 127.0.0.1:5222,
# config stubs/prosody/prosody.cfg.lua) and stubs/imageserver.py (the image servers, 127.0.0.1:80).
# Usage: stubs/server.sh start|stop, or run <command...> (start, the command, stop; exits as the command).
# SYDAVIO_RUN (default /tmp/sydavio-stubs) holds pids, logs and data; IMAGESERVER_PORT (default 80) the
# image server's port. Start gives fresh data and restarts what runs.
set -u
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export SYDAVIO_PROSODY="$HERE/prosody" SYDAVIO_RUN="${SYDAVIO_RUN:-/tmp/sydavio-stubs}"
IMAGESERVER_PORT="${IMAGESERVER_PORT:-80}"

# waits up to 20 s until 127.0.0.1:$1 accepts while the process in pidfile $2 runs; else shows the logs
wait_port() {
	local pid; pid="$(cat "$SYDAVIO_RUN/$2")"
	for _ in $(seq 100); do
		kill -0 "$pid" 2>/dev/null || break
		(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
		sleep 0.2
	done
	echo "server.sh: nothing listens on 127.0.0.1:$1; logs in $SYDAVIO_RUN:" >&2
	tail -n 20 "$SYDAVIO_RUN"/*.out "$SYDAVIO_RUN"/*.log >&2
	stop
	exit 1
}

stop_pid() {
	local f="$SYDAVIO_RUN/$1"
	[ -s "$f" ] || return 0
	local pid; pid="$(cat "$f")"
	if kill -TERM "$pid" 2>/dev/null; then
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
		kill -KILL "$pid" 2>/dev/null
	fi
	rm -f "$f"
}

stop() {
	stop_pid prosody.job
	stop_pid imageserver.job
}

start() {
	stop
	if ! command -v prosody >/dev/null; then
		apt-get install -y prosody || { apt-get update && apt-get install -y prosody; } || exit 1
	fi
	for port in 5222 "$IMAGESERVER_PORT"; do
		if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
			echo "server.sh: 127.0.0.1:$port is taken by a process this script did not start" >&2
			exit 1
		fi
	done
	rm -rf "$SYDAVIO_RUN/data" "$SYDAVIO_RUN/images" "$SYDAVIO_RUN/prosody.log"
	mkdir -p "$SYDAVIO_RUN/data" "$SYDAVIO_RUN/images"
	prosody --config "$SYDAVIO_PROSODY/prosody.cfg.lua" -F >"$SYDAVIO_RUN/prosody.out" 2>&1 &
	echo $! >"$SYDAVIO_RUN/prosody.job"
	wait_port 5222 prosody.job
	python3 "$HERE/imageserver.py" "$IMAGESERVER_PORT" "$SYDAVIO_RUN/images" >"$SYDAVIO_RUN/imageserver.out" 2>&1 &
	echo $! >"$SYDAVIO_RUN/imageserver.job"
	wait_port "$IMAGESERVER_PORT" imageserver.job
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	run) shift; start; "$@"; rc=$?; stop; exit $rc ;;
	*) echo "usage: $0 start|stop|run <command...>" >&2; exit 2 ;;
esac
