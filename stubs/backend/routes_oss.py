"""Stub backend: Aliyun OSS, which can't be had here (see stub.py).

/switch hands the app this server as OSS_FILE_endpoint with the bucket "lianairiji". The endpoint is an
IP, so the real OSS Android SDK (AliOSSUtil) sends path-style requests: PUT /<bucket>/<key> with the
file's bytes. They are kept in the store; a GET of the same path returns them, so the public URLs
stub.BASE_URL + "/lianairiji/<key>" load in Glide.
"""
import base64
import hashlib
import mimetypes
import secrets
import urllib.parse

from stub import prefix_route, table

BUCKET = 'lianairiji'


def oss_error(status, code, message):
    body = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
            '<RequestId>%s</RequestId><HostId>127.0.0.1</HostId></Error>' % (code, message, request_id()))
    return status, 'application/xml', body.encode(), {'x-oss-request-id': request_id()}


def request_id():
    return secrets.token_hex(12).upper()


@prefix_route('/' + BUCKET + '/', 'PUT')
def put_object(req):
    path = urllib.parse.unquote(req.path)
    if len(path) <= len(BUCKET) + 2:
        return oss_error(400, 'InvalidObjectName', 'The object name is empty.')
    etag = '"%s"' % hashlib.md5(req.raw).hexdigest().upper()
    ctype = req.headers.get('Content-Type') or mimetypes.guess_type(req.path)[0] or 'application/octet-stream'
    table('files')[path] = {'type': ctype, 'etag': etag, 'data': base64.b64encode(req.raw).decode()}
    return 200, 'text/plain', b'', {'ETag': etag, 'x-oss-request-id': request_id()}


def get_object(req):
    f = table('files').get(urllib.parse.unquote(req.path))
    if f is None:
        return oss_error(404, 'NoSuchKey', 'The specified key does not exist.')
    data = base64.b64decode(f['data'])
    return 200, f['type'], data, {'ETag': f['etag'], 'x-oss-request-id': request_id()}


prefix_route('/' + BUCKET + '/', 'GET')(get_object)
prefix_route('/' + BUCKET + '/', 'HEAD')(get_object)
