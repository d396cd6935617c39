"""Stub backend: the text tools page's banners (see stub.py). /config/getBannerList answers in the
"code" family ({"code": 200, "msg", "data"}), as HomeNewFragment reads it; each app (apkNo) has its
own stored list, made on first ask; the images are small PNGs served here."""
import stub
from stub import route, prefix_route, table, next_id

# goType: 1 in-app web page, 2 any viewer, 3 store page of the package in goContent, 6 video tool.
DEFAULTS = [('1', 'web', '恋爱日记使用指南', 0xFF6F91), ('2', 'web', '浏览器打开', 0x4A90E2),
            ('3', 'com.ls2021.androidpeiyin', '配音工具', 0x7ED321), ('6', '', '视频去水印', 0xF5A623)]


def banners(apk_no):
    stored = table('banners')
    if apk_no not in stored:
        stored[apk_no] = []
        for go_type, content, remarks, colour in DEFAULTS:
            bid = str(next_id('banner'))
            stored[apk_no].append({'id': bid, 'goType': go_type, 'goContent': content,
                                   'remarks': remarks, 'colour': colour})
    return stored[apk_no]


@route('/config/getBannerList')
def get_banner_list(req):
    data = []
    for b in banners(req.get('apkNo')):
        go_content = b['goContent']
        if go_content == 'web':
            go_content = stub.BASE_URL + '/banner/page/' + b['id']
        data.append({'id': b['id'], 'imgUrl': stub.BASE_URL + '/banner/img/' + b['id'] + '.png',
                     'goType': b['goType'], 'goContent': go_content, 'remarks': b['remarks']})
    return {'code': 200, 'msg': 'success', 'data': data}


def find(bid):
    for apk in table('banners').values():
        for b in apk:
            if b['id'] == bid:
                return b
    return None


@prefix_route('/banner/img/')
def banner_image(req):
    b = find(req.path[len('/banner/img/'):].split('.')[0])
    if b is None:
        return 404, 'text/plain', b'no such banner'
    return 200, 'image/png', stub.png(b['colour'])


@prefix_route('/banner/page/')
def banner_page(req):
    b = find(req.path[len('/banner/page/'):])
    if b is None:
        return 404, 'text/plain', b'no such banner'
    html = '<html><body><h3>%s</h3></body></html>' % b['remarks']
    return 200, 'text/html;charset=utf-8', html.encode('utf-8')
