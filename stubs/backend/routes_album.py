"""Stub backend: a couple's albums and photos, and their "100 little things" with check-ins, kept per
couple (see stub.py). Photos are uploaded first to the stub's OSS endpoint (routes_oss.py); the app then
sends the object key ("/upload/x.png") and the lists answer its public URL."""
import stub
from stub import route, ok, fail, table, next_id, now, authed, couple_key, page_of, newest_first, own


def public_url(key):
    """The public URL of an uploaded object key ("/upload/x.png"), or None if nothing was uploaded there."""
    key = str(key).strip()
    if not key.startswith('/'):
        key = '/' + key
    if '/lianairiji' + key not in table('files'):
        return None
    return stub.BASE_URL + '/lianairiji' + key


# ---- albums ----

def album_row(album):
    photos = [p for p in table('photos').values() if p['cat_id'] == album['id']]
    return dict(album, photos_count=len(photos))


@route('/qinglv/cat/lists')
@authed
def cat_lists(req, user):
    albums = [album_row(a) for a in table('albums').values() if a['couple'] == couple_key(user)]
    return ok(page_of(newest_first(albums), req))


@route('/qinglv/cat/add')
@authed
def cat_add(req, user):
    name = str(req.get('name')).strip()
    if not name:
        return fail('相册名称不能为空')
    aid = str(next_id('album'))
    table('albums')[aid] = {'id': aid, 'couple': couple_key(user), 'user_id': user['id'], 'name': name,
                            'type': str(req.get('type', '1')), 'img': '', 'add_time': str(now())}
    return ok({'id': aid}, '添加成功')


@route('/qinglv/cat/edit')
@authed
def cat_edit(req, user):
    album = own('albums', 'id', req, user)
    if album is None:
        return fail('相册不存在')
    name = str(req.get('name')).strip()
    if not name:
        return fail('相册名称不能为空')
    album['name'] = name
    return ok({'id': album['id']}, '修改成功')


@route('/qinglv/cat/delete')
@authed
def cat_delete(req, user):
    album = own('albums', 'id', req, user)
    if album is None:
        return fail('相册不存在')
    if album['user_id'] != user['id']:
        return fail('仅创建者可删除')
    for pid in [p['id'] for p in table('photos').values() if p['cat_id'] == album['id']]:
        del table('photos')[pid]
    del table('albums')[album['id']]
    return ok({}, '删除成功')


@route('/qinglv/cat/setcover')
@authed
def cat_setcover(req, user):
    album = own('albums', 'id', req, user)
    photo = own('photos', 'photo_id', req, user)
    if album is None or photo is None or photo['cat_id'] != album['id']:
        return fail('照片不存在')
    for p in table('photos').values():
        if p['cat_id'] == album['id']:
            p['is_cover'] = 1 if p['id'] == photo['id'] else 0
    album['img'] = photo['img']
    return ok({}, '设置成功')


# ---- photos ----

@route('/qinglv/photos/lists')
@authed
def photos_lists(req, user):
    album = own('albums', 'cat_id', req, user)
    if album is None:
        return fail('相册不存在')
    return ok(page_of(newest_first([p for p in table('photos').values() if p['cat_id'] == album['id']]), req))


@route('/qinglv/photos/add')
@authed
def photos_add(req, user):
    album = own('albums', 'cat_id', req, user)
    if album is None:
        return fail('相册不存在')
    url = public_url(req.get('img'))
    if url is None:
        return fail('图片未上传')
    pid = str(next_id('photo'))
    table('photos')[pid] = {'id': pid, 'couple': album['couple'], 'user_id': user['id'], 'cat_id': album['id'],
                            'img': url, 'add_time': str(now()), 'is_cover': 0}
    return ok({'id': pid}, '上传成功')


@route('/qinglv/photos/delete')
@authed
def photos_delete(req, user):
    photo = own('photos', 'id', req, user)
    if photo is None:
        return fail('照片不存在')
    if photo['user_id'] != user['id']:
        return fail('仅上传者可删除')
    album = table('albums').get(photo['cat_id'])
    if album is not None and photo['is_cover'] == 1:
        album['img'] = ''
    del table('photos')[photo['id']]
    return ok({}, '删除成功')


# ---- 100 little things ----

@route('/qinglv/lovelists/lists')
@authed
def lovelists_lists(req, user):
    """type "0" all, "1" done, "2" not done yet; the whole list as data (an array)."""
    kind = str(req.get('type', '0'))
    rows = [t for t in table('lovelists').values() if t['couple'] == couple_key(user)
            and (kind == '0' or (kind == '1') == (t['is_finish'] == 1))]
    return ok(sorted(rows, key=lambda t: int(t['id'])))


@route('/qinglv/lovelists/addcat')
@authed
def lovelists_addcat(req, user):
    title = str(req.get('title')).strip()
    if not title:
        return fail('清单名称不能为空')
    tid = str(next_id('lovelist'))
    table('lovelists')[tid] = {'id': tid, 'couple': couple_key(user), 'user_id': user['id'], 'title': title,
                               'img': '', 'is_finish': 0, 'add_time': str(now())}
    return ok({'id': tid}, '添加成功')


def daka_fields(req):
    fields = {k: str(req.get(k)).strip() for k in ('desc', 'date', 'city_name', 'city_code')}
    for key, message in (('desc', '请填写描述'), ('date', '请选择日期'), ('city_name', '请选择城市')):
        if not fields[key]:
            return None, message
    img = str(req.get('img')).strip()
    fields['img'] = img if img.startswith('http') else public_url(img) if img else None
    if not fields['img']:
        return None, '请上传图片'
    return fields, None


@route('/qinglv/lovelists/daka')
@authed
def lovelists_daka(req, user):
    thing = own('lovelists', 'list_id', req, user)
    if thing is None:
        return fail('清单不存在')
    if thing['is_finish'] == 1:
        return fail('已经打卡过了')
    fields, error = daka_fields(req)
    if error:
        return fail(error)
    did = str(next_id('daka'))
    table('dakas')[did] = dict(fields, id=did, couple=thing['couple'], user_id=user['id'], list_id=thing['id'],
                               is_finish='1', add_time=str(now()))
    thing['is_finish'], thing['img'] = 1, fields['img']
    return ok({'id': did}, '打卡成功')


def daka_of(thing):
    return next((d for d in table('dakas').values() if d['list_id'] == thing['id']), None)


@route('/qinglv/lovelists/dakaDetail')
@authed
def lovelists_daka_detail(req, user):
    thing = own('lovelists', 'list_id', req, user)
    daka = daka_of(thing) if thing else None
    if daka is None:
        return fail('还没有打卡')
    return ok({k: v for k, v in daka.items() if k != 'couple'})


@route('/qinglv/lovelists/editdaka')
@authed
def lovelists_editdaka(req, user):
    daka = own('dakas', 'id', req, user)
    if daka is None:
        return fail('打卡记录不存在')
    fields, error = daka_fields(req)
    if error:
        return fail(error)
    daka.update(fields)
    table('lovelists')[daka['list_id']]['img'] = fields['img']
    return ok({'id': daka['id']}, '修改成功')


@route('/qinglv/lovelists/del')
@authed
def lovelists_del(req, user):
    thing = own('lovelists', 'list_id', req, user)
    if thing is None:
        return fail('清单不存在')
    daka = daka_of(thing)
    if daka is not None:
        del table('dakas')[daka['id']]
    del table('lovelists')[thing['id']]
    return ok({}, '删除成功')
