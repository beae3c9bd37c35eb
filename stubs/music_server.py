#!/usr/bin/env python3
"""Stand-in for the music server behind MP3_LIST_URL, which can't be reached here.

Usage: music_server.py FOLDER PORT. Serves on 127.0.0.1:PORT:
  /system/mp3.txt   one full URL a line for each .mp3 file under FOLDER/<album folder>/, as
                    http://127.0.0.1:PORT/media/mp3/<album folder>/mp3/<file>.mp3
  those URLs        the files themselves.
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import quote, unquote, urlsplit

root = Path(sys.argv[1]).resolve()
port = int(sys.argv[2])


def songs():
    """Maps each song's URL path, before %-escaping, to its file."""
    return {f"/media/mp3/{f.parent.name}/mp3/{f.name}": f for f in sorted(root.glob("*/*.mp3"))}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path == "/system/mp3.txt":
            self.reply("text/plain; charset=utf-8", "".join(f"http://127.0.0.1:{port}{quote(p)}\n" for p in songs()).encode())
            return
        song = songs().get(unquote(path))
        if song:
            self.reply("audio/mpeg", song.read_bytes())
        else:
            self.send_error(404)

    def reply(self, content_type, body):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
