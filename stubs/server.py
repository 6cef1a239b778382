#!/usr/bin/env python3
"""Stand-in for the catering platform's server, on localhost:8765: python3 stubs/server.py [data.json]"""
import json, os, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PATH = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), 'data.json')
DATA = json.load(open(PATH, encoding='utf-8'))
MERCHANTS = {m['id']: m for m in DATA['merchants']}
COLLECTED = {}  # uid -> collected merchant ids, in memory


class Handler(BaseHTTPRequestHandler):
    def send(self, data, kind):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):  # the merchants' icons
        name = self.path.lstrip('/')
        if name not in (m['icon'] for m in MERCHANTS.values()):
            return self.send_error(404)
        self.send(open(os.path.join(os.path.dirname(PATH), name), 'rb').read(), 'image/png')

    def do_POST(self):
        form = dict(urllib.parse.parse_qsl(self.rfile.read(int(self.headers['Content-Length'])).decode()))
        m = MERCHANTS.get(form.get('id') or form.get('type_id'))
        mine = COLLECTED.setdefault(form.get('uid'), set())
        status, data = '0', None
        if self.path == '/user/login':
            for u in DATA['users']:
                if (u['account'], u['password']) == (form.get('account'), form.get('password')):
                    status, data = '1', u['id']
        elif m is None:
            pass
        elif self.path == '/subbranch/info':
            data = {k: m[k] for k in ('company', 'address', 'tel', 'coordinates', 'intro')}
            data['icon'] = 'http://%s/%s' % (self.headers['Host'], m['icon'])
            status, data['collect'] = '1', '1' if m['id'] in mine else '0'
        elif self.path == '/goods/list':
            status, data = '1', m['goods'].get(form.get('type'), [])
        elif self.path == '/collect/add' and form.get('uid'):
            status = '2' if m['id'] in mine else '1'
            mine.add(m['id'])
        elif self.path == '/collect/delete' and m['id'] in mine:
            status = '1'
            mine.remove(m['id'])
        self.send(json.dumps({'status': status, 'data': data}, ensure_ascii=False).encode(),
                  'application/json; charset=utf-8')


if __name__ == '__main__':
    ThreadingHTTPServer(('localhost', 8765), Handler).serve_forever()
