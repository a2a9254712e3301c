#!/usr/bin/env python3
# Stand-in for the app's image servers (image.chatapp.example and images.im-host.example): POST
# /upload.php stores the multipart file part under its file name, GET /uploads/<name> serves it.
# Usage: imageserver.py [port [folder]] (or IMAGESERVER_PORT, IMAGESERVER_DIR); binds 127.0.0.1.
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("IMAGESERVER_PORT", "80"))
FOLDER = sys.argv[2] if len(sys.argv) > 2 else os.environ.get("IMAGESERVER_DIR", "/tmp/sydavio-images")


class Handler(BaseHTTPRequestHandler):
	def answer(self, code, body, kind="text/plain"):
		self.send_response(code)
		self.send_header("Content-Type", kind)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(body)

	def do_POST(self):
		data = self.rfile.read(int(self.headers.get("Content-Length", "0")))
		m = re.search(r'boundary="?([^";]+)', self.headers.get("Content-Type", ""))
		if self.path.split("?")[0] != "/upload.php" or not m:
			return self.answer(400, b"bad request")
		for part in data.split(b"--" + m.group(1).encode()):
			head, sep, body = part.partition(b"\r\n\r\n")
			name = re.search(rb'filename="([^"]*)"', head) if sep else None
			if name and name.group(1):
				fname = os.path.basename(name.group(1).decode("utf-8", "replace"))
				with open(os.path.join(FOLDER, fname), "wb") as f:
					f.write(body[:-2] if body.endswith(b"\r\n") else body)
				return self.answer(200, fname.encode())
		self.answer(400, b"no file")

	def do_GET(self):
		name = os.path.basename(self.path.split("?")[0])
		path = os.path.join(FOLDER, name)
		if not self.path.startswith("/uploads/") or not name or not os.path.isfile(path):
			return self.answer(404, b"not found")
		with open(path, "rb") as f:
			self.answer(200, f.read(), "image/jpeg" if name.lower().endswith((".jpg", ".jpeg")) else "application/octet-stream")

	do_HEAD = do_GET


if __name__ == "__main__":
	os.makedirs(FOLDER, exist_ok=True)
	ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
