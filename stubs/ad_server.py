#!/usr/bin/env python3
"""Stand-in for the FenvaRo ad server, which cannot be had here.

It answers the SDK's requests from what each request carries, so that the SDK's jobs can run
against it: sessions, moments with their reward pages, declines and form events.

    python3 stubs/ad_server.py [--port N] [--blacklist a,b]

With port 0 it takes a free port. It prints "listening on PORT" once it accepts connections.
"""
import argparse
import gzip
import html
import itertools
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ids = itertools.count(1)
lock = threading.Lock()
sessions = set()
rewards = {}  # achievement id -> (title, message)
blacklist = []


def error(message):
    return 403, {"error_code": "403", "error_message": message}


def answer(body, host):
    """Returns (status, reply) for a POST to /ads/applications/cache."""
    if not body.get("api_key"):
        return error("Unknown api_key")
    events = body.get("events") or [{}]
    event = events[0]
    kind = event.get("type")
    with lock:
        if kind == 1:
            session_id = "s%d" % next(ids)
            sessions.add(session_id)
            return 200, {"response": {
                "session": {"session_id": session_id},
                "moments_info": {"black_list": [{"moment_name": n} for n in blacklist]},
                "system_messages": {"retrieving": "Retrieving your reward"}}}
        if kind == 2:
            session_id = body.get("session_id")
            sessions.discard(session_id)
            return 200, {"response": {"closed": session_id}}
        if kind == 3:
            if body.get("session_id") not in sessions:
                return error("Unknown session_id")
            name = event.get("moment_name")
            if name in blacklist:
                return 200, {"response": {}}
            user = body.get("user") or {}
            who = user.get("firstname") or user.get("alias") or "you"
            achievement_id = "a%d" % next(ids)
            title = "Reward for %s" % name
            message = "Well done, %s!" % who
            rewards[achievement_id] = (title, message)
            return 200, {"response": {
                "achievement_id": achievement_id, "title": title, "msg": message,
                "url": "http://%s/rewards/%s" % (host, achievement_id),
                "display_type": event.get("display_type"), "offer_ttl": 300}}
        if kind == 4:
            return 200, {"response": {"declined": event.get("achievement_id")}}
        if kind == 5:
            return 200, {"response": {"event": event.get("event"),
                                      "achievement_id": event.get("achievement_id")}}
    return 400, {"error_code": "400", "error_message": "Unknown event type %r" % kind}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, data, content_type):
        headers = {"Content-Type": content_type}
        if "gzip" in self.headers.get("Accept-Encoding", ""):
            data = gzip.compress(data)
            headers["Content-Encoding"] = "gzip"
        self.send_response(status)
        for key, value in headers.items():
            self.send_header(key, value)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        raw = self.rfile.read(length)
        if self.path.split("?")[0] != "/ads/applications/cache":
            return self.reply(404, b"Not found", "text/plain")
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            return self.reply(400, b'{"error_code": "400", "error_message": "Bad JSON"}',
                              "application/json")
        status, result = answer(body, self.headers.get("Host", "localhost"))
        self.reply(status, json.dumps(result).encode("utf-8"), "application/json")

    def do_GET(self):
        parts = self.path.split("?")[0].split("/")
        with lock:
            reward = rewards.get(parts[2]) if len(parts) == 3 and parts[1] == "rewards" else None
        if reward is None:
            return self.reply(404, b"Not found", "text/plain")
        title, message = (html.escape(text) for text in reward)
        page = ("<html><body><h1>%s</h1><p>%s</p>"
                "<a href=\"fenvaro://claim\">Claim</a> <a href=\"fenvaro://close\">Close</a>"
                "</body></html>" % (title, message))
        self.reply(200, page.encode("utf-8"), "text/html; charset=utf-8")

    def log_message(self, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--blacklist", default="")
    args = parser.parse_args()
    blacklist.extend(name for name in args.blacklist.split(",") if name)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
