#!/usr/bin/env python3
"""Stand-in for the news servers that the app asks (data.warta.example, data.news-portal.example,
data.newsportal.example), which can't be had here. It answers each request from the posts of a
JSON data file, read afresh every time, so that a run or a test adds a post by writing the file.
Usage: python3 stubs/news_server.py [DATA] [PORT]   (on 127.0.0.1; stubs/posts.json, port 80)"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "posts.json")
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 80
STAMP = re.compile(r"\d{4}-\d\d-\d\d \d\d:\d\d:\d\d$")
PAGE = 10


def answer(path, query):
    """The posts for one request, newest first and one page at most, unless said otherwise."""
    with open(DATA, encoding="utf-8") as f:
        posts = sorted(json.load(f), key=lambda p: p["timestamp"], reverse=True)
    arg = {key: values[0] for key, values in query.items()}
    if "news_id" in arg:
        return [p for p in posts if p["id"] == arg["news_id"]]
    if "link" in arg:
        return [p for p in posts if p["url"] == arg["link"]]
    section = path.strip("/")
    if section:
        posts = [p for p in posts if p["section"] == section]
    if "populer" in arg:
        return sorted(posts, key=lambda p: int(p["viewcount"]), reverse=True)[:PAGE]
    if "cari" in arg:
        term = arg["cari"].lower()
        posts = [p for p in posts if term in p["title"].lower() or term in p["content"].lower()]
    if STAMP.match(arg.get("headpost", "")):
        posts = [p for p in posts if p["timestamp"] > arg["headpost"]]
    if "tailpost" in arg:
        posts = [p for p in posts if p["timestamp"] < arg["tailpost"]]
    return posts[:PAGE]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.endswith(".png"):
            with open(os.path.join(HERE, "image.png"), "rb") as f:
                body, kind = f.read(), "image/png"
        else:
            query = parse_qs(url.query, keep_blank_values=True)
            body, kind = json.dumps(answer(url.path, query)).encode(), "application/json; charset=utf-8"
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_GET


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
