"""Stub backend: pairing two users into a couple, unpairing, the partner's login history and
location sharing (see stub.py)."""
from stub import route, ok, fail, table, authed, partner, now, page_of


@route('/qinglv/my/match')
@authed
def match(req, user):
    code = str(req.get('match_code')).strip()
    mate = next((u for u in table('users').values() if u['code'] == code), None) if code else None
    if mate is None:
        return fail('配对码不存在')
    if mate['id'] == user['id']:
        return fail('不能和自己配对')
    if user.get('match_id') or mate.get('match_id'):
        return fail('已经配对过了')
    user['match_id'], mate['match_id'] = mate['id'], user['id']
    return ok({}, '配对成功')


@route('/qinglv/my/unmatchTips')
@authed
def unmatch_tips(req, user):
    mate = partner(user)
    if mate is None:
        return fail('还没有配对')
    name = mate['user_name'] or mate['user_phone'][-4:]
    return ok({
        'header': {'content': '你正在和「%s」解除配对' % name},
        'tips': {'title': '解除配对后', 'content': ['双方将不再共享日记、备忘录、纪念日和相册',
                                               '不能再查看对方的位置和登录记录']},
        'remark': {'title': '说明', 'content': ['解除后可以重新输入配对码配对。']},
    })


@route('/qinglv/my/unmatch')
@authed
def unmatch(req, user):
    mate = partner(user)
    if mate is None:
        return fail('还没有配对')
    user['match_id'] = mate['match_id'] = ''
    return ok({}, '已解除配对')


@route('/qinglv/ta/loginInfo')
@authed
def ta_login_info(req, user):
    """The partner's logins and app opens (record_login), newest first, PAGE_SIZE a page."""
    mate = partner(user)
    if mate is None:
        return fail('还没有配对')
    logins = table('logins').get(mate['id'], [])
    rows = [{'id': str(i + 1), 'user_id': mate['id'], 'login_time': str(r['time']), 'login_ip': '',
             'app_no': '', 'type': r['type']} for i, r in enumerate(logins)][::-1]
    return ok(page_of(rows, req))


@route('/qinglv/position/changeStatus')
@authed
def change_status(req, user):
    """Location sharing on or off; /qinglv/my/info answers it as position_status."""
    status = req.get('status', False)
    user['position_status'] = '1' if status in (True, 1, '1', 'true') else '0'
    return ok({'position_status': user['position_status']}, '设置成功')


@route('/qinglv/position/save')
@authed
def save_position(req, user):
    if user['position_status'] != '1':
        return fail('位置共享未开启')
    try:
        lat, lng = float(req.get('latitude')), float(req.get('longitude'))
    except (TypeError, ValueError):
        return fail('位置不正确')
    if not (-90 <= lat <= 90 and -180 <= lng <= 180):
        return fail('位置不正确')
    point = {'address': str(req.get('address')), 'latitude': lat, 'longitude': lng,
             'soc': req.get('soc', 0), 'time': now()}
    table('positions').setdefault(user['id'], []).append(point)
    return ok({}, '保存成功')


def point_data(point):
    return {k: point[k] for k in ('address', 'latitude', 'longitude', 'time')}


@route('/qinglv/position/lastPosition')
@authed
def last_position(req, user):
    """The partner's last position, {} while it has none."""
    mate = partner(user)
    if mate is None:
        return fail('还没有配对')
    points = table('positions').get(mate['id'], [])
    return ok(point_data(points[-1]) if points else {})


@route('/qinglv/position/lists')
@authed
def position_lists(req, user):
    """Positions between start_time and end_time (unix s): type "1" the user's own, else the partner's."""
    who = user if str(req.get('type')) == '1' else partner(user)
    if who is None:
        return fail('还没有配对')
    try:
        start, end = int(req.get('start_time', 0)), int(req.get('end_time') or now())
    except ValueError:
        return fail('时间不正确')
    points = table('positions').get(who['id'], [])
    return ok({'list': [point_data(p) for p in points if start <= p['time'] <= end]})
