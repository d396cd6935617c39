"""Stub backend: SMS codes, logins and the account paths (see stub.py)."""
import random

import stub
from stub import route, ok, fail, table, new_user, user_by_phone, issue_token, profile, now


@route('/code/send')
def send_code(req):
    phone = str(req.get('phone'))
    if len(phone) != 11 or not phone.isdigit():
        return fail('手机号格式不正确')
    code = '%06d' % random.randint(0, 999999)
    serial = 'sms%d%04d' % (now(), random.randint(0, 9999))
    table('sms')[phone] = {'code': code, 'serial': serial, 'time': now()}
    # The "phone" a tester reads: GET /sms/inbox?phone=... answers the last code sent to it.
    return ok(serial)


@route('/sms/inbox', 'GET')
def sms_inbox(req):
    sms = table('sms').get(req.get('phone'))
    return ok(sms['code'] if sms else '')


def check_code(phone, code):
    sms = table('sms').get(phone)
    return sms is not None and sms['code'] == str(code) and now() - sms['time'] < 600


@route('/login/sms')
def login_sms(req):
    phone = str(req.get('phone'))
    if not check_code(phone, req.get('code')):
        return fail('验证码错误')
    table('sms').pop(phone, None)
    user = user_by_phone(phone)
    is_new = user is None
    if is_new:
        user = new_user(phone)
    issue_token(user)
    return ok(profile(user, is_new))
