#!/usr/bin/env python3
"""Stand-in for the app's backend (SealHttpAction's api host, and later the OSS, upload, OCR, ASR
and video-parse hosts), which can't be had here. One small HTTP server on 127.0.0.1: it answers
the paths the app calls with the JSON its callers read, and keeps users, tokens and each feature's
records in a JSON store of its own. Feature routes live in routes_*.py beside this file.

    python3 stubs/backend/stub.py [--port N] [--data DIR]

prints "READY <port>" once it listens.
"""
import argparse
import glob
import importlib.util
import json
import os
import secrets
import struct
import sys
import threading
import time
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROUTES = {}          # (method, path) -> handler(req) returning (status, content_type, bytes) or a dict
PREFIX_ROUTES = []   # (method, prefix, handler)
LOCK = threading.RLock()
STORE = {}
DATA_FILE = None
BASE_URL = ''


def route(path, method='POST'):
    def wrap(fn):
        ROUTES[(method, path)] = fn
        return fn
    return wrap


def prefix_route(prefix, method='GET'):
    def wrap(fn):
        PREFIX_ROUTES.append((method, prefix, fn))
        return fn
    return wrap


def table(name):
    """A named collection in the store, created on first use."""
    return STORE.setdefault(name, {})


def next_id(name):
    counters = STORE.setdefault('counters', {})
    counters[name] = counters.get(name, 0) + 1
    return counters[name]


def save():
    if DATA_FILE:
        tmp = DATA_FILE + '.tmp'
        with open(tmp, 'w') as f:
            json.dump(STORE, f, ensure_ascii=False)
        os.replace(tmp, DATA_FILE)


def ok(data=None, message='success'):
    body = {'status_code': 200, 'message': message}
    if data is not None:
        body['data'] = data
    return body


def fail(message, status_code=400):
    return {'status_code': status_code, 'message': message}


def now():
    return int(time.time())


class Request:
    def __init__(self, handler, body):
        self.handler = handler
        self.path = urllib.parse.urlparse(handler.path).path
        self.query = {k: v[0] for k, v in urllib.parse.parse_qs(urllib.parse.urlparse(handler.path).query).items()}
        self.headers = handler.headers
        self.raw = body
        self.json = {}
        if body.lstrip().startswith(b'{'):
            try:
                self.json = json.loads(body.decode('utf-8'))
            except ValueError:
                self.json = {}

    def get(self, key, default=''):
        value = self.json.get(key, self.query.get(key, default))
        return default if value is None else value


# ---- users and tokens, shared by every feature ----

def new_user(phone, password=''):
    uid = next_id('user')
    user = {
        'id': str(uid), 'identity': str(uid), 'code': '%06d' % (100000 + uid * 7919 % 900000),
        'user_phone': phone, 'password': password, 'user_name': '', 'user_url': '',
        'gender': '', 'birth_day': '', 'p_id': '', 'user_gold': '0', 'user_balance': '0',
        'user_tili': '100', 'vip_time': '', 'vip_day': '0', 'vip_times': '0', 'vip_type': '0',
        'im_userid': 'im' + str(uid), 'position_status': '0', 'match_id': '', 'created': now(),
    }
    table('users')[user['id']] = user
    return user


def user_by_phone(phone):
    for user in table('users').values():
        if user['user_phone'] == phone:
            return user
    return None


def issue_token(user):
    token = secrets.token_hex(16)
    table('tokens')[token] = user['id']
    user['token'] = token
    record_login(user, 'login')
    return token


def record_login(user, kind):
    """Each login and app open of a user, for the partner's login history."""
    table('logins').setdefault(user['id'], []).append({'time': now(), 'type': kind})


def current_user(req):
    """The user whose token the body or, as the app sends it on every request, the header holds."""
    uid = table('tokens').get(req.get('token') or req.headers.get('token') or '')
    return table('users').get(uid) if uid else None


def partner(user):
    return table('users').get(user.get('match_id') or '')


def profile(user, is_new_user=False):
    """The profile fields the login paths and /qinglv/my/info read."""
    data = {k: v for k, v in user.items() if k not in ('password', 'match_id', 'created')}
    data['is_vip'] = False          # payment is never made here, so nobody is VIP
    data['is_new_user'] = '1' if is_new_user else '0'
    mate = partner(user)
    if mate:
        data['matchUser'] = {k: mate[k] for k in ('id', 'user_url', 'user_name', 'birth_day', 'gender', 'im_userid')}
    else:
        data['matchUser'] = {}  # the app clears its stored match on a matchUser that isn't a whole one
    return data


def png(colour, width=40, height=16):
    """A solid-colour RGB PNG."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    row = b'\x00' + bytes([colour >> 16 & 255, colour >> 8 & 255, colour & 255]) * width
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


PAGE_SIZE = 10


def page_of(rows, req):
    """One page of rows, PAGE_SIZE a page and the body's page from 1, as the app's paged lists read it."""
    try:
        page = max(int(req.get('page', 1) or 1), 1)
    except ValueError:
        page = 1
    return {'page': page, 'total': len(rows), 'data': rows[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]}


def newest_first(rows):
    return sorted(rows, key=lambda r: int(r['id']), reverse=True)


def own(name, key, req, user):
    """The couple's record in table `name` whose id is the body's `key`, or None."""
    row = table(name).get(str(req.get(key)))
    return row if row is not None and row['couple'] == couple_key(user) else None


def couple_key(user):
    """The key of a couple's shared records: both ids in order, or the user's own while unpaired."""
    return '-'.join(sorted([user['id'], user['match_id']])) if user.get('match_id') else user['id']


def authed(fn):
    """Runs fn(req, user) for a known token, else answers with the app's 'not logged in' status."""
    def wrap(req):
        user = current_user(req)
        if user is None:
            return fail('请先登录', 401)
        return fn(req, user)
    return wrap


# ---- the start: /switch, auto login and the profile ----

@route('/switch')
def switch(req):
    oss = {'AccessKey_ID': 'stub-key', 'AccessKey_Secret': 'stub-secret',
           'OSS_FILE_endpoint': BASE_URL, 'OSS_FILE_bucket': 'lianairiji',
           'OSS_FILE_base_dir': 'upload/', 'OSS_FILE_BASE_IRL': BASE_URL + '/lianairiji/'}
    # status "1" turns the ad/VIP gates on; no version equals the app's, which would turn them off.
    return ok({'status': '1', 'version': '', 'ossData': oss})


@route('/account/autoLogin')
@authed
def auto_login(req, user):
    record_login(user, 'open')
    return ok(profile(user))


@route('/qinglv/my/info')
@authed
def my_info(req, user):
    return ok(profile(user))


@route('/stub/fail')
def stub_fail(req):
    """Makes the next `times` requests to `path` answer 503, as a backend that is down would, or,
    given a `status_code`, answer that status in the JSON body, as a backend that refuses would."""
    table('failing')[req.get('path')] = [int(req.get('times', 1)), req.get('status_code')]
    return ok()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            sys.stderr.write('stub: ' + fmt % args + '\n')

    def handle_any(self, method):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        req = Request(self, body)
        with LOCK:
            failing = table('failing')
            times, status_code = failing.get(req.path, [0, None])
            if times > 0:
                failing[req.path][0] -= 1
                if status_code:
                    return self.reply(200, 'application/json', json.dumps(fail('refused', int(status_code))).encode())
                return self.reply(503, 'text/plain', b'down')
        fn = ROUTES.get((method, req.path))
        if fn is None:
            for m, prefix, f in PREFIX_ROUTES:
                if m == method and req.path.startswith(prefix):
                    fn = f
                    break
        if fn is None:
            return self.reply(404, 'application/json', json.dumps(fail('no such path: ' + req.path, 404)).encode())
        with LOCK:
            try:
                result = fn(req)
                save()
            except Exception as e:  # a stub error is shown to the app as a failed reply
                result = fail('stub error: %r' % e, 500)
        if isinstance(result, dict):
            return self.reply(200, 'application/json;charset=utf-8', json.dumps(result, ensure_ascii=False).encode('utf-8'))
        status, ctype, data, *extra = result
        self.reply(status, ctype, data, extra[0] if extra else None)

    def reply(self, status, ctype, data, headers=None):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def do_GET(self):
        self.handle_any('GET')

    def do_POST(self):
        self.handle_any('POST')

    def do_PUT(self):
        self.handle_any('PUT')

    def do_HEAD(self):
        self.handle_any('HEAD')

    def do_DELETE(self):
        self.handle_any('DELETE')


def load_routes():
    here = os.path.dirname(os.path.abspath(__file__))
    sys.modules.setdefault('stub', sys.modules[__name__])
    for path in sorted(glob.glob(os.path.join(here, 'routes_*.py'))):
        name = os.path.basename(path)[:-3]
        spec = importlib.util.spec_from_file_location(name, path)
        module = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(module)


def main():
    global DATA_FILE, BASE_URL, STORE
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=0)
    parser.add_argument('--data', default=None, help='folder of the store (kept between runs)')
    args = parser.parse_args()
    if args.data:
        os.makedirs(args.data, exist_ok=True)
        DATA_FILE = os.path.join(args.data, 'store.json')
        if os.path.exists(DATA_FILE):
            with open(DATA_FILE) as f:
                STORE = json.load(f)
    load_routes()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    port = server.server_address[1]
    BASE_URL = 'http://127.0.0.1:%d' % port
    STORE.setdefault('files', {})
    print('READY %d' % port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
