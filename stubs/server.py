#!/usr/bin/env python3
"""Stand-in for the game's online server, which is not part of this project: a small HTTP server
on localhost for trying the online module. It keeps profiles and their best scores, in memory or
in the JSON file given as second argument.

    python3 stubs/server.py [port] [state.json]      (port 8080 by default)

The JAD's Server-URL points at it (http://localhost:8080/). Protocol, as the client uses it
(bodies are application/x-www-form-urlencoded; PUT and DELETE come as POST with ?_method=...):

    POST /profile              name=N        register N              -> profile, 409 if N is taken
    GET  /profile?name=N                     look N up               -> profile, 404 if unknown
    PUT  /profile/ID           name=N        rename player ID        -> profile, 404, 409
    DELETE /profile/ID                       remove player ID        -> empty
    POST /score                player=ID&token=T&secret=S&board=B&score=S[&board=B&score=S...]
                                             keep the best score per board -> profile, 404
    GET  /ranking/B                          top 10 of board B: one "ID SCORE NAME" line each

A profile is answered in SaveData's tagged format (DataOutputStream encoding): tag 11 + int id,
tag 0 + UTF name, tag 10 + long best score (when there is one), tag 12 + long update time in
ms, then tag 8. Every answer is 200 unless stated.
"""
import json
import struct
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
FILE = sys.argv[2] if len(sys.argv) > 2 else None

# id -> {"name": str, "updated": ms, "scores": {board: best}}
players = {}
if FILE:
    try:
        with open(FILE) as f:
            players = {int(k): v for k, v in json.load(f).items()}
    except FileNotFoundError:
        pass


def utf(text):
    """Java's writeUTF: length, then modified UTF-8 of the UTF-16 code units."""
    units = text.encode('utf-16-be')
    out = bytearray()
    for i in range(0, len(units), 2):
        c = units[i] << 8 | units[i + 1]
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes((0xC0 | c >> 6, 0x80 | c & 0x3F))
        else:
            out += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F))
    return struct.pack('>H', len(out)) + out


def profile(pid):
    p = players[pid]
    out = struct.pack('>bi', 11, pid) + b'\x00' + utf(p['name'])
    if p['scores']:
        out += struct.pack('>bq', 10, max(p['scores'].values()))
    return out + struct.pack('>bq', 12, p['updated']) + b'\x08'


def named(name):
    return next((pid for pid, p in players.items() if p['name'].lower() == name.lower()), None)


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body=b''):
        self.send_response(status)
        self.send_header('Content-Length', str(len(body)))
        self.send_header('Connection', 'close')
        self.end_headers()
        self.wfile.write(body)
        if FILE and status == 200 and self.command == 'POST':
            with open(FILE, 'w') as f:
                json.dump(players, f)

    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        parts = url.path.strip('/').split('/')
        if parts == ['profile'] and 'name' in query:
            pid = named(query['name'][0].strip())
            return self.answer(404) if pid is None else self.answer(200, profile(pid))
        if len(parts) == 2 and parts[0] == 'ranking':
            board = parts[1]
            best = sorted((-p['scores'][board], pid) for pid, p in players.items() if board in p['scores'])
            lines = ''.join('%d %d %s\n' % (pid, -score, players[pid]['name']) for score, pid in best[:10])
            return self.answer(200, lines.encode('utf-8'))
        self.answer(404)

    def do_POST(self):
        url = urlsplit(self.path)
        method = parse_qs(url.query).get('_method', ['POST'])[0]
        form = parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8'))
        parts = url.path.strip('/').split('/')
        name = form.get('name', [''])[0].strip()
        now = int(time.time() * 1000)
        if parts == ['profile'] and method == 'POST':
            if not name:
                return self.answer(400)
            if named(name) is not None:
                return self.answer(409)
            pid = max(players, default=0) + 1
            players[pid] = {'name': name, 'updated': now, 'scores': {}}
            return self.answer(200, profile(pid))
        if len(parts) == 2 and parts[0] == 'profile' and parts[1].isdigit() and int(parts[1]) in players:
            pid = int(parts[1])
            if method == 'DELETE':
                del players[pid]
                return self.answer(200)
            if method == 'PUT':
                if not name:
                    return self.answer(400)
                if named(name) not in (None, pid):
                    return self.answer(409)
                players[pid].update(name=name, updated=now)
                return self.answer(200, profile(pid))
        if parts == ['score'] and method == 'POST':
            pid = int(form.get('player', ['-1'])[0])
            if pid not in players:
                return self.answer(404)
            scores = players[pid]['scores']
            for board, score in zip(form.get('board', []), form.get('score', [])):
                scores[board] = max(scores.get(board, 0), int(score))
            players[pid]['updated'] = now
            return self.answer(200, profile(pid))
        self.answer(404)


if __name__ == '__main__':
    print('Stand-in game server on http://localhost:%d/' % PORT)
    HTTPServer(('localhost', PORT), Handler).serve_forever()
