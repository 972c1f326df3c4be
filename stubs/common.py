"""Shared HTTP plumbing for the local stand-ins of outside services.

Not a stand-in itself: iaas.py, wechat.py, oss.py and aligenie.py each define a
Service (a name and a list of routes) and standins.py serves each on its own
port with the handler built here. Python standard library only.
"""

import json
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HEALTH_PATH = "/_standin/health"


class Request:
    """One parsed HTTP request: method, path (percent-decoded), query (first value
    of each name), headers, raw body bytes, and the named groups of the route."""

    def __init__(self, method, raw_path, headers, body):
        parts = urlsplit(raw_path)
        self.method = method
        self.raw_path = parts.path
        self.path = unquote(parts.path)
        self.query = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        self.headers = headers
        self.body = body
        self.params = {}

    def json(self):
        """The body as JSON (any content type); {} when empty or not JSON."""
        if not self.body:
            return {}
        try:
            value = json.loads(self.body.decode("utf-8"))
        except (ValueError, UnicodeDecodeError):
            return {}
        return value if isinstance(value, dict) else {}


class Response:
    def __init__(self, status=200, body=b"", headers=None):
        self.status = status
        self.body = body
        self.headers = headers or {}


def json_response(value, status=200, headers=None):
    body = json.dumps(value, ensure_ascii=False).encode("utf-8")
    all_headers = {"Content-Type": "application/json;charset=UTF-8"}
    all_headers.update(headers or {})
    return Response(status, body, all_headers)


def plain_error(status, message):
    return json_response({"error": message}, status=status)


class Service:
    """A named set of routes (method, path regex, function(request) -> Response).
    Every call runs under the service's lock, so the in-memory state needs no
    further locking. fallback answers unmatched paths; error(status, message)
    shapes the answer for an unknown path or a failure inside a route."""

    def __init__(self, name):
        self.name = name
        self.routes = []
        self.lock = threading.Lock()
        self.fallback = None
        self.error = plain_error

    def route(self, method, pattern):
        def register(function):
            self.routes.append((method, re.compile(pattern + r"\Z"), function))
            return function
        return register

    def handle(self, request):
        if request.method == "GET" and request.path == HEALTH_PATH:
            return json_response({"service": self.name, "status": "up"})
        for method, pattern, function in self.routes:
            match = pattern.match(request.path)
            if match and method == request.method:
                request.params = match.groupdict()
                with self.lock:
                    return function(request)
        if self.fallback is not None:
            with self.lock:
                return self.fallback(request)
        return self.error(404, "no such path: %s %s" % (request.method, request.path))


def make_handler(service):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"
        server_version = "standin-" + service.name

        def _read_body(self):
            if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
                chunks = []
                while True:
                    size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                    if size == 0:
                        while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                            pass
                        return b"".join(chunks)
                    chunks.append(self.rfile.read(size))
                    self.rfile.readline()
            length = int(self.headers.get("Content-Length") or 0)
            return self.rfile.read(length) if length else b""

        def _dispatch(self):
            request = Request(self.command, self.path, self.headers, self._read_body())
            try:
                response = service.handle(request)
            except Exception as error:  # a bug in a stand-in: say so, keep serving
                response = service.error(500, "stand-in failure: %r" % error)
            self.send_response(response.status)
            for name, value in response.headers.items():
                self.send_header(name, value)
            self.send_header("Content-Length", str(len(response.body)))
            self.end_headers()
            if self.command != "HEAD":
                self.wfile.write(response.body)

        do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = _dispatch

        def log_message(self, fmt, *args):
            sys.stdout.write("%s [%s] %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"),
                                               service.name, fmt % args))
            sys.stdout.flush()

    return Handler


def serve(service, port, host="127.0.0.1"):
    """Starts the service on host:port in a daemon thread; returns the server."""
    server = ThreadingHTTPServer((host, port), make_handler(service))
    server.daemon_threads = True
    threading.Thread(target=server.serve_forever, name=service.name, daemon=True).start()
    return server
