"""Stub backend: a couple's memos (reminders) and anniversaries, kept per couple (see stub.py)."""
from stub import route, ok, fail, table, next_id, now, authed, couple_key, page_of, newest_first, own


def memo_fields(req):
    return {k: str(req.get(k)) for k in ('title', 'desc', 'time', 'type', 'duration', 'remind_type')}


@route('/qinglv/alarm/set')
@authed
def alarm_set(req, user):
    fields = memo_fields(req)
    if not fields['title'].strip():
        return fail('请填写标题')
    mid = str(next_id('memo'))
    table('memos')[mid] = dict(fields, id=mid, couple=couple_key(user), to=user.get('match_id') or '',
                               add_time=now(), **{'from': user['id']})
    return ok({'id': mid}, '保存成功')


@route('/qinglv/alarm/lists')
@authed
def alarm_lists(req, user):
    return ok(page_of(newest_first([m for m in table('memos').values() if m['couple'] == couple_key(user)]), req))


@route('/qinglv/alarm/modify')
@authed
def alarm_modify(req, user):
    memo = own('memos', 'id', req, user)
    if memo is None:
        return fail('备忘录不存在')
    fields = memo_fields(req)
    if not fields['title'].strip():
        return fail('请填写标题')
    memo.update(fields)
    return ok({'id': memo['id']}, '保存成功')


@route('/qinglv/alarm/delete')
@authed
def alarm_delete(req, user):
    if own('memos', 'id', req, user) is None:
        return fail('备忘录不存在')
    del table('memos')[str(req.get('id'))]
    return ok({}, '删除成功')


def day_fields(req):
    title, date = str(req.get('title')).strip(), str(req.get('date')).strip()
    if not title:
        return None, '请填写事件名称'
    if len(date) != 10:
        return None, '请填写事件日期'
    return {'title': title, 'date': date}, None


@route('/qinglv/specialdays/add')
@authed
def specialdays_add(req, user):
    fields, error = day_fields(req)
    if error:
        return fail(error)
    did = str(next_id('specialday'))
    table('specialdays')[did] = dict(fields, id=did, couple=couple_key(user), user_id=user['id'], add_time=now())
    return ok({'id': did}, '保存成功')


@route('/qinglv/specialdays/lists')
@authed
def specialdays_lists(req, user):
    return ok(page_of(newest_first([d for d in table('specialdays').values() if d['couple'] == couple_key(user)]), req))


@route('/qinglv/specialdays/edit')
@authed
def specialdays_edit(req, user):
    day = own('specialdays', 'id', req, user)
    if day is None:
        return fail('纪念日不存在')
    fields, error = day_fields(req)
    if error:
        return fail(error)
    day.update(fields)
    return ok({'id': day['id']}, '保存成功')


@route('/qinglv/specialdays/delete')
@authed
def specialdays_delete(req, user):
    if own('specialdays', 'id', req, user) is None:
        return fail('纪念日不存在')
    del table('specialdays')[str(req.get('id'))]
    return ok({}, '删除成功')
