"""Stub backend: the diary (notebook) of each user, with its privacy flag and pin (see stub.py)."""
from stub import route, ok, fail, table, next_id, now, partner, authed, page_of
FIELDS = ('mood', 'weather', 'type', 'position', 'extra1', 'extra2', 'extra3', 'img', 'video',
          'longitude', 'latitude')


def entry_text(req):
    title, content = str(req.get('title')).strip(), str(req.get('content')).strip()
    if not title:
        return None, None, fail('请填写标题')
    if not content:
        return None, None, fail('请填写内容')
    return title, content, None


def own_entry(req, user):
    entry = table('diary').get(str(req.get('id')))
    return entry if entry and entry['user_id'] == user['id'] else None


@route('/qinglv/diary/add')
@authed
def diary_add(req, user):
    title, content, error = entry_text(req)
    if error:
        return error
    mate = partner(user)
    entry = {k: '' for k in FIELDS}
    entry.update({'id': str(next_id('diary')), 'user_id': user['id'], 'to_id': mate['id'] if mate else '',
                  'title': title, 'content': content, 'is_private': '1' if str(req.get('is_private')) == '1' else '0',
                  'add_time': str(now()), 'top': '0'})
    table('diary')[entry['id']] = entry
    return ok({'id': entry['id']}, '保存成功')


@route('/qinglv/diary/edit')
@authed
def diary_edit(req, user):
    entry = own_entry(req, user)
    if entry is None:
        return fail('日记不存在')
    title, content, error = entry_text(req)
    if error:
        return error
    entry.update({'title': title, 'content': content,
                  'is_private': '1' if str(req.get('is_private')) == '1' else '0'})
    return ok({'id': entry['id']}, '保存成功')


@route('/qinglv/diary/lists')
@authed
def diary_lists(req, user):
    """type 1: the user's own entries; type 2: the partner's entries the partner left visible.
    Pinned first (latest pin first), then newest first; PAGE_SIZE a page, page from 1."""
    if str(req.get('type', 1)) == '2':
        mate = partner(user)
        rows = [e for e in table('diary').values()
                if mate and e['user_id'] == mate['id'] and e['is_private'] == '0']
    else:
        rows = [e for e in table('diary').values() if e['user_id'] == user['id']]
    rows.sort(key=lambda e: (int(e['top']), int(e['add_time']), int(e['id'])), reverse=True)
    return ok(page_of(rows, req))


def set_top(req, user, top):
    entry = own_entry(req, user)
    if entry is None:
        return fail('日记不存在')
    entry['top'] = top
    return ok({}, '操作成功')


@route('/qinglv/diary/top')
@authed
def diary_top(req, user):
    return set_top(req, user, str(next_id('diary_top')))


@route('/qinglv/diary/untop')
@authed
def diary_untop(req, user):
    return set_top(req, user, '0')


@route('/qinglv/diary/delete')
@authed
def diary_delete(req, user):
    entry = own_entry(req, user)
    if entry is None:
        return fail('日记不存在')
    del table('diary')[entry['id']]
    return ok({}, '删除成功')
