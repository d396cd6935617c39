"""Stub backend: pairing two users into a couple (see stub.py)."""
from stub import route, ok, fail, table, authed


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
