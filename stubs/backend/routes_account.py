"""Stub backend: SMS codes, logins and the account paths (see stub.py)."""
import hashlib
import random
import secrets

import stub
from stub import route, ok, fail, table, new_user, user_by_phone, issue_token, profile, now, authed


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


# ---- one-key login: the UMVerify stand-in's token is the phone number itself ----

@route('/login/mobile')
def login_mobile(req):
    phone = str(req.get('accessToken'))
    if len(phone) != 11 or not phone.isdigit():
        return fail('一键登录失败，请使用其他方式登录')
    user = user_by_phone(phone)
    is_new = user is None
    if is_new:
        user = new_user(phone)
    issue_token(user)
    return ok(profile(user, is_new))


# ---- password accounts (/user/...: that family answers its status under "code") ----

def hash_password(password, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + '$' + hashlib.sha256((salt + password).encode('utf-8')).hexdigest()


def password_matches(user, password):
    stored = user.get('password') or ''
    return '$' in stored and hash_password(password, stored.split('$')[0]) == stored


def user_reply(code, message, data=None):
    body = {'code': code, 'message': message}
    if data is not None:
        body['data'] = data
    return body


def check_sms(req):
    """The code and serial that /code/send gave this phone; used up once it matches."""
    phone = str(req.get('userPhone'))
    sms = table('sms').get(phone)
    if not check_code(phone, req.get('code')) or sms['serial'] != req.get('smsLsh'):
        return False
    table('sms').pop(phone, None)
    return True


@route('/user/userPhoneLogin')
def user_phone_login(req):
    user = user_by_phone(str(req.get('userPhone')))
    if user is None or not password_matches(user, str(req.get('passWord'))):
        return user_reply(400, '手机号或密码错误')
    issue_token(user)
    data = profile(user)
    data['im_userSig'] = ''
    if data['matchUser']:
        data['matchUser']['im_userSig'] = ''
    return user_reply(200, '登录成功', data)


@route('/user/register')
def user_register(req):
    phone, password = str(req.get('userPhone')), str(req.get('userPassword'))
    if user_by_phone(phone) is not None:
        return user_reply(400, '该手机号已注册，请直接登录')
    if not password:
        return user_reply(400, '请输入密码')
    if not check_sms(req):
        return user_reply(400, '验证码错误')
    user = new_user(phone, hash_password(password))
    user['user_name'] = str(req.get('userName'))
    user['gender'] = str(req.get('gender'))
    return user_reply(200, '注册成功')


@route('/user/resetPwd')
def user_reset_password(req):
    user = user_by_phone(str(req.get('userPhone')))
    if user is None:
        return user_reply(400, '该手机号未注册')
    if not req.get('newPassword'):
        return user_reply(400, '请输入密码')
    if not check_sms(req):
        return user_reply(400, '验证码错误')
    user['password'] = hash_password(str(req.get('newPassword')))
    return user_reply(200, '密码已重置')


@route('/user/updatePwd')
def user_update_password(req):
    user = stub.current_user(req)
    if user is None:
        return user_reply(401, '请先登录')
    if not req.get('passWord'):
        return user_reply(400, '请输入密码')
    user['password'] = hash_password(str(req.get('passWord')))
    return user_reply(200, '密码已修改')


# ---- the account (answers in the api family's "status_code") ----

@route('/account/modify')
@authed
def account_modify(req, user):
    if not str(req.get('nickname')).strip():
        return fail('请输入昵称')
    user['user_name'] = str(req.get('nickname')).strip()
    user['gender'] = str(req.get('gender', user['gender']))
    user['birth_day'] = str(req.get('birth_day', user['birth_day']))
    avatar = str(req.get('avatar'))
    if avatar:
        # AliOSSUtil hands back "/<object key>"; the bucket is served at /lianairiji/ (see /switch).
        user['user_url'] = avatar if avatar.startswith('http') else stub.BASE_URL + '/lianairiji' + avatar
    return ok(profile(user), '修改成功')


@route('/account/feedback')
@authed
def account_feedback(req, user):
    content = str(req.get('content'))
    if not content:
        return fail('请填写反馈内容')
    table('feedback').setdefault(user['id'], []).append({'content': content, 'time': now()})
    return ok(None, '提交成功')


def drop_tokens(user):
    tokens = table('tokens')
    for token in [t for t, uid in tokens.items() if uid == user['id']]:
        del tokens[token]


@route('/account/destroy')
@authed
def account_destroy(req, user):
    mate = stub.partner(user)
    if mate:
        mate['match_id'] = ''
    drop_tokens(user)
    del table('users')[user['id']]
    return ok(None, '账号已注销')


@route('/account/logout')
@authed
def account_logout(req, user):
    table('tokens').pop(req.get('token') or req.headers.get('token'), None)
    return ok(None, '已退出登录')


# ---- the agreement and privacy pages the login and settings screens open ----

def page(title, text):
    html = '<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>'
    return 200, 'text/html; charset=utf-8', (html % (title, title, text)).encode('utf-8')


@route('/agreement.html', 'GET')
def agreement(req):
    return page('用户协议', '恋爱日记为情侣提供日记、纪念日、相册等记录服务。使用本应用即表示您同意遵守本协议。')


@route('/privacy.html', 'GET')
def privacy(req):
    return page('隐私政策', '我们仅收集提供服务所需的手机号、昵称、头像等信息，不会向第三方出售您的个人信息。')
