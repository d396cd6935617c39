"""Stub backend: the upload, OCR, ASR and video-parse services of the text tools (see stub.py).

- POST /file/uploadFile: multipart "file"; the file is kept and answered as
  {"code":200,"data":[{"fileUrl":..}]}; GET /upload/<name> serves it back.
- POST /peiyin/aliOCR {"imgUrl","mode"}: fetches the image and reads it with tesseract
  (chi_sim+eng); mode "1" answers data.data.results[].text, the other modes data.content.
- POST /video/flashRecognizer: multipart "file" (audio); ffmpeg makes 16 kHz mono WAV,
  pocketsphinx (English model) transcribes it: {"code":200,"data":{"flash_result":[{"text":..}]}}.
- GET /api/dsp/<key>/<uid>/?url= and GET /dsp?url=: the video-parse service; reads the linked page
  and answers the first <video src> / <source src> / .mp4 address in it as
  {"code":200,"msg":..,"data":{"url","title","cover"}}.
- POST /video/queryBaiDuAudioTask?taskId=<video url>: a transcription task of the video's audio,
  run in the background: {"status_code":200,"data":{"status":"running"|"done"|"failed","text"}}.
- POST /stub/page {"html"}: keeps a page (a share link's target) and answers its url; GET /page/<id>.
"""
import email.parser
import email.policy
import html
import json
import os
import re
import secrets
import subprocess
import tempfile
import threading
import types
import urllib.parse
import urllib.request

import stub
from stub import route, prefix_route, ok, table, next_id

# uploads are kept beside the store when it has a folder, so they last as long as their records
FILES_DIR = os.path.join(os.path.dirname(stub.DATA_FILE), 'uploads') if stub.DATA_FILE else tempfile.mkdtemp(prefix='stub-upload-')
os.makedirs(FILES_DIR, exist_ok=True)
MODEL = '/usr/share/pocketsphinx/model/en-us/'


def reply(code, message, data=None):
    """The form the upload, OCR and ASR callers read: code and message, then data."""
    body = {'code': code, 'message': message, 'msg': message}
    if data is not None:
        body['data'] = data
    return body


def multipart_file(req, field='file'):
    """(filename, bytes) of a multipart/form-data field, or (None, None)."""
    ctype = req.headers.get('Content-Type', '')
    if 'multipart/form-data' not in ctype:
        return None, None
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + req.raw)
    for part in msg.iter_parts():
        if part.get_param('name', header='content-disposition') == field:
            return part.get_filename() or 'file', part.get_payload(decode=True)
    return None, None


def keep_file(name, data):
    ext = os.path.splitext(name)[1][:10] or '.bin'
    stored = secrets.token_hex(8) + ext
    with open(os.path.join(FILES_DIR, stored), 'wb') as f:
        f.write(data)
    table('uploads')[stored] = {'name': name, 'size': len(data), 'time': stub.now()}
    return stub.BASE_URL + '/upload/' + stored


def fetch(url):
    """The bytes at url. The stub's own addresses are answered in-process (a request back to this
    server would wait for the lock its caller holds)."""
    if stub.BASE_URL and url.startswith(stub.BASE_URL + '/'):
        path = url[len(stub.BASE_URL):]
        req = stub.Request(types.SimpleNamespace(path=path, headers={}), b'')
        fn = stub.ROUTES.get(('GET', req.path))
        if fn is None:
            fn = next((f for m, p, f in stub.PREFIX_ROUTES if m == 'GET' and req.path.startswith(p)), None)
        result = fn(req) if fn else (404, '', b'')
        if isinstance(result, dict):
            return json.dumps(result).encode()
        if result[0] != 200:
            raise IOError('HTTP %d for %s' % (result[0], url))
        return result[2]
    with urllib.request.urlopen(url, timeout=30) as r:
        return r.read()


@route('/file/uploadFile')
def upload_file(req):
    name, data = multipart_file(req)
    if not data:
        return reply(400, '没有上传文件')
    return reply(200, '上传成功', [{'fileUrl': keep_file(name, data), 'fileName': name}])


@prefix_route('/upload/', 'GET')
def uploaded(req):
    stored = os.path.basename(req.path)
    path = os.path.join(FILES_DIR, stored)
    if stored not in table('uploads') or not os.path.isfile(path):
        return 404, 'text/plain', b'no such file'
    with open(path, 'rb') as f:
        data = f.read()
    ctype = {'.png': 'image/png', '.jpg': 'image/jpeg', '.mp4': 'video/mp4', '.mp3': 'audio/mpeg'}
    return 200, ctype.get(os.path.splitext(stored)[1].lower(), 'application/octet-stream'), data


@route('/peiyin/aliOCR')
def ali_ocr(req):
    url = req.get('imgUrl')
    if not url:
        return reply(400, '缺少图片地址')
    try:
        image = fetch(url)
    except Exception as e:
        return reply(400, '图片获取失败: %s' % e)
    with tempfile.TemporaryDirectory() as tmp:
        src = os.path.join(tmp, 'image')
        with open(src, 'wb') as f:
            f.write(image)
        run = subprocess.run(['tesseract', src, 'stdout', '-l', 'chi_sim+eng'],
                             capture_output=True, timeout=120)
    if run.returncode != 0:
        return reply(500, '识别失败')
    lines = [l.strip() for l in run.stdout.decode('utf-8', 'replace').splitlines() if l.strip()]
    if str(req.get('mode')) == '1':
        inner = json.dumps({'results': [{'text': l} for l in lines]}, ensure_ascii=False)
        return reply(200, 'success', json.dumps({'data': inner}, ensure_ascii=False))
    return reply(200, 'success', json.dumps({'content': '\n'.join(lines)}, ensure_ascii=False))


def transcribe(media):
    """English text spoken in an audio or video file's bytes: ffmpeg to 16 kHz mono WAV, then
    pocketsphinx. Raises when either program fails."""
    with tempfile.TemporaryDirectory() as tmp:
        src, wav = os.path.join(tmp, 'in'), os.path.join(tmp, 'a.wav')
        with open(src, 'wb') as f:
            f.write(media)
        subprocess.run(['ffmpeg', '-nostdin', '-y', '-loglevel', 'error', '-i', src, '-vn',
                        '-ar', '16000', '-ac', '1', '-f', 'wav', wav], check=True, capture_output=True, timeout=300)
        run = subprocess.run(['pocketsphinx_continuous', '-infile', wav, '-hmm', MODEL + 'en-us',
                              '-lm', MODEL + 'en-us.lm.bin', '-dict', MODEL + 'cmudict-en-us.dict'],
                             check=True, capture_output=True, timeout=300)
    return ' '.join(l.strip() for l in run.stdout.decode('utf-8', 'replace').splitlines() if l.strip())


@route('/video/flashRecognizer')
def flash_recognizer(req):
    name, data = multipart_file(req)
    if not data:
        return reply(400, '没有上传音频')
    keep_file(name, data)
    try:
        text = transcribe(data)
    except Exception:
        return reply(500, '识别失败')
    return reply(200, 'success', json.dumps({'flash_result': [{'text': text}]}, ensure_ascii=False))


VIDEO_RE = re.compile(r'<(?:video|source)\b[^>]*\bsrc\s*=\s*["\']([^"\']+)["\']', re.I)
MP4_RE = re.compile(r'https?://[^\s"\'<>]+\.mp4[^\s"\'<>]*', re.I)


def parse_video(req):
    link = req.get('url')
    if not link:
        return reply(400, '缺少链接')
    try:
        page = fetch(link).decode('utf-8', 'replace')
    except Exception as e:
        return reply(400, '链接无法打开: %s' % e)
    found = VIDEO_RE.search(page) or MP4_RE.search(page)
    if not found:
        return reply(404, '未找到视频')
    video = urllib.parse.urljoin(link, html.unescape(found.group(found.lastindex or 0)))
    title = re.search(r'<title>(.*?)</title>', page, re.I | re.S)
    cover = re.search(r'\bposter\s*=\s*["\']([^"\']+)["\']', page, re.I)
    return reply(200, '解析成功', {'url': video, 'title': html.unescape(title.group(1).strip()) if title else '',
                                'cover': urllib.parse.urljoin(link, cover.group(1)) if cover else ''})


prefix_route('/api/dsp/', 'GET')(parse_video)
route('/dsp', 'GET')(parse_video)


def run_task(task_id):
    try:
        media = fetch(task_id)
        result = {'status': 'done', 'text': transcribe(media)}
    except Exception as e:
        result = {'status': 'failed', 'msg': '文案提取失败: %s' % e}
    with stub.LOCK:
        table('audio_tasks')[task_id].update(result)
        stub.save()


@route('/video/queryBaiDuAudioTask')
def query_audio_task(req):
    task_id = req.get('taskId')
    if not task_id:
        return {'status_code': 400, 'msg': '缺少taskId'}
    task = table('audio_tasks').get(task_id)
    if task is None or task['status'] == 'failed':
        task = table('audio_tasks')[task_id] = {'status': 'running', 'text': '', 'created': stub.now()}
        threading.Thread(target=run_task, args=(task_id,), daemon=True).start()
    return {'status_code': 200, 'message': 'success', 'data': task}


@route('/stub/page')
def add_page(req):
    page_id = str(next_id('page'))
    table('pages')[page_id] = req.get('html')
    return ok({'url': stub.BASE_URL + '/page/' + page_id})


@prefix_route('/page/', 'GET')
def page(req):
    body = table('pages').get(os.path.basename(req.path))
    if body is None:
        return 404, 'text/plain', b'no such page'
    return 200, 'text/html;charset=utf-8', body.encode('utf-8')
