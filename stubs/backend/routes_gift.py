"""Stub backend: the gift shop, gifts received, coin records, coin and VIP specs, and orders with a
pay page of the stub's own (see stub.py). The gifts and specs are the stub's own data; sending a gift
spends the sender's coins (user_tili). Payment is a billing service that isn't here: an order is
real and stored, its pay page takes no money, and /order/query always answers it unpaid."""
import stub
from stub import route, prefix_route, ok, fail, table, next_id, now, authed, partner, page_of, newest_first

# id, name, price in coins, colour of its picture
GIFTS = [
    (1, '棒棒糖', 1, 0xFFB6C1), (2, '玫瑰', 5, 0xDC143C), (3, '巧克力', 10, 0x7B3F00),
    (4, '爱心', 20, 0xFF69B4), (5, '小熊', 52, 0xCD853F), (6, '蛋糕', 66, 0xFFE4B5),
    (7, '香水', 99, 0xBA55D3), (8, '钻戒', 131, 0x87CEFA), (9, '跑车', 188, 0x1E90FF),
    (10, '城堡', 520, 0xFFD700),
]

COIN_SPECS = [
    {'id': 1, 'title': '6元', 'alt': '60心动币', 'price': '600', 'num': '60'},
    {'id': 2, 'title': '30元', 'alt': '300心动币', 'price': '3000', 'num': '300'},
    {'id': 3, 'title': '68元', 'alt': '680心动币', 'price': '6800', 'num': '680'},
    {'id': 4, 'title': '128元', 'alt': '1280心动币', 'price': '12800', 'num': '1280'},
]

VIP_SPECS = [
    {'id': 1, 'title': '月度会员', 'alt': '畅享全部会员功能', 'price': '2800', 'label': '热门', 'num': '30', 'discount_day': 0},
    {'id': 2, 'title': '年度会员', 'alt': '', 'price': '9800', 'label': '超值', 'num': '365', 'discount_day': 30},
    {'id': 3, 'title': '永久会员', 'alt': '一次开通，终身使用', 'price': '19800', 'label': '', 'num': '36500', 'discount_day': 0},
]


def gift(gift_id):
    return next((g for g in GIFTS if str(g[0]) == str(gift_id)), None)


def gift_json(g):
    url = '%s/gift-img/%d.png' % (stub.BASE_URL, g[0])
    return {'id': str(g[0]), 'name': g[1], 'img': url, 'svga': '', 'gif': url, 'coin_number': str(g[2]),
            'buy_coin_number': str(g[2]), 'money': str(g[2] * 10), 'sort': str(g[0]), 'status': '1',
            'add_time': '1700000000'}


@prefix_route('/gift-img/', 'GET')
def gift_img(req):
    g = gift(req.path[len('/gift-img/'):].split('.')[0])
    if g is None:
        return 404, 'text/plain', b'no such gift'
    return 200, 'image/png', stub.png(g[3], 48, 48)


@route('/qinglv/gifts/lists')
def gift_list(req):
    return ok([gift_json(g) for g in GIFTS])


@route('/qinglv/gifts/send')
@authed
def gift_send(req, user):
    g = gift(req.get('gift_id'))
    if g is None:
        return fail('礼物不存在')
    mate = partner(user)
    if mate is None:
        return fail('请先配对')
    balance = int(user.get('user_tili') or 0)
    if balance < g[2]:
        return fail('心动币不足，请先充值')
    user['user_tili'] = str(balance - g[2])
    t = str(now())
    rid = str(next_id('gift_log'))
    url = gift_json(g)['img']
    table('gift_log')[rid] = {'id': rid, 'user_id': mate['id'], 'gift_id': str(g[0]), 'add_time': t,
                              'update_time': t, 'type': '2', 'from_type': '1', 'from': user['id'],
                              'img': url, 'name': g[1], 'gif': url}
    cid = str(next_id('tili_record'))
    table('tili_records')[cid] = {'id': cid, 'user_id': user['id'], 'number': str(g[2]),
                                  'remark': '赠送礼物：' + g[1], 'type': '2', 'io_type': '2', 'add_time': t,
                                  'number_type': '1', 'app_no': str(req.get('app_no')), 'to': mate['id']}
    return ok({'user_tili': user['user_tili']}, '赠送成功')


@route('/qinglv/gifts/getgiftLists')
@authed
def gifts_received(req, user):
    return ok(page_of(newest_first([r for r in table('gift_log').values() if r['user_id'] == user['id']]), req))


@route('/record/tili')
@authed
def tili_records(req, user):
    return ok(page_of(newest_first([r for r in table('tili_records').values() if r['user_id'] == user['id']]), req))


def coin_spec_json(s):
    return dict(s, type='2', label='', method='4', entity='xdcoin_%d' % s['id'])


def vip_spec_json(s):
    return dict(s, type='1', method='4', entity='vip_%d' % s['id'])


@route('/qinglv/xdcoin/lists')
def coin_specs(req):
    return ok([coin_spec_json(s) for s in COIN_SPECS])


@route('/goods/lists')
def vip_specs(req):
    return ok([vip_spec_json(s) for s in VIP_SPECS])


@route('/order/create')
@authed
def order_create(req, user):
    specs = [coin_spec_json(s) for s in COIN_SPECS] + [vip_spec_json(s) for s in VIP_SPECS]
    spec = next((s for s in specs if s['entity'] == req.get('entity')), None)
    if spec is None:
        return fail('商品不存在')
    method = str(req.get('method'))
    if method not in ('2', '3') or spec['method'] not in ('4', method):
        return fail('不支持的支付方式')
    order_no = 'LA%d%06d' % (now(), next_id('order'))
    table('orders')[order_no] = {'order_no': order_no, 'user_id': user['id'], 'entity': spec['entity'],
                                 'title': spec['title'], 'price': spec['price'], 'method': method,
                                 'status': 'unpaid', 'created': now()}
    return ok({'out_trade_no': order_no, 'prepare_pay_info': '%s/pay/%s' % (stub.BASE_URL, order_no)})


@prefix_route('/pay/', 'GET')
def pay_page(req):
    order = table('orders').get(req.path[len('/pay/'):])
    if order is None:
        return 404, 'text/html;charset=utf-8', '<html><body>订单不存在</body></html>'.encode('utf-8')
    html = ('<html><head><meta charset="utf-8"><title>支付</title></head><body>'
            '<h3>%s</h3><p>订单号：%s</p><p>金额：%.2f 元（%s）</p>'
            '<p>这是支付服务的替身页面：不收款，订单保持未支付。请返回应用。</p></body></html>'
            % (order['title'], order['order_no'], int(order['price']) / 100.0,
               '微信' if order['method'] == '2' else '支付宝'))
    return 200, 'text/html;charset=utf-8', html.encode('utf-8')


@route('/order/query')
@authed
def order_query(req, user):
    order = table('orders').get(str(req.get('order_no')))
    if order is None or order['user_id'] != user['id']:
        return fail('订单不存在')
    # Payment is never made here, so an order is never finished.
    return ok({'finish': False, 'out_trade_no': order['order_no'], 'status': order['status']})
