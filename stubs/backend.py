"""Stand-in for the backend API (/api/v1/index.php), standard library only.
python3 stubs/backend.py PORT TOKEN NOTIFICATIONS.json (port 0 picks one; the first line printed names it)"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT, TOKEN, NOTIFICATIONS = int(sys.argv[1]), sys.argv[2], sys.argv[3]
devices = {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, method):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        action = query.get("action", [""])[0] if url.path == "/api/v1/index.php" else ""
        if (method, action) not in (("POST", "device"), ("GET", "urgent_notifications")):
            return self.answer(404, {"error": "not found"})
        if self.headers.get("Authorization") != "Bearer " + TOKEN:
            return self.answer(401, {"error": "unauthorized"})
        if method == "POST":
            try:
                device = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
                devices[device["device_uuid"]] = device
            except (ValueError, TypeError, KeyError):
                return self.answer(400, {"error": "device_uuid is required"})
            print(json.dumps(device, ensure_ascii=False), flush=True)
            return self.answer(200, {"ok": True})
        with open(NOTIFICATIONS, encoding="utf-8") as f:
            notifications = sorted(json.load(f), key=lambda n: n.get("id", 0), reverse=True)
        self.answer(200, {"notifications": notifications[:int(query.get("limit", ["10"])[0])]})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
print("listening on port", server.server_address[1], flush=True)
server.serve_forever()
