"""Stand-in for the IaaS platform the service calls over HTTP (port 18081):
the user centre (login, register, bind mobile, bind WeChat, logout), the points
ledger, memberships ("auth") and orders, including a billing switch.

Written from the Java callers (repo/UserRepo, repo/AuthRepo, repo/OrderRepo,
UserServiceImpl, TaskServiceImpl, WeeklyReportServiceImpl). Every answer is
HTTP 200 with the ApiResult shape {"code", "success", "data", "msg"}; success is
true iff code is 200. All state lives in memory and is lost on restart.

Test helpers (not part of the real service):
  POST /admin/billing {"paid": true|false}  switch: do payment confirmations succeed?
  GET  /admin/billing                        current switch
"""

import itertools
import secrets
import uuid
from datetime import datetime, timedelta

from common import Service, json_response

service = Service("iaas")

TIME_FORMAT = "%Y-%m-%d %H:%M:%S"
ENTRY_MOBILE, ENTRY_WECHAT, ENTRY_USER_KEY = "1", "2", "3"

users = {}          # uid -> {"uid", "eid", "mobile", "openId", "unionId", "channel", "tokens": set}
entries = {}        # (entryType, entry) -> uid
eid_numbers = itertools.count(10000001)
balances = {}       # uid -> int
ledger = []         # every points operation, in order
memberships = {}    # (uid, bizCode) -> {"uid", "bizCode", "startTime", "endTime"} (datetimes)
grants = []         # every membership grant: {"uid", "bizCode", "start", "end", "channel"}
orders = {}         # id -> order dict
order_numbers = itertools.count(1)
billing = {"paid": False}


def result(code=200, data=None, msg="ok"):
    return json_response({"code": code, "success": code == 200, "data": data, "msg": msg})


service.error = lambda code, message: result(code, msg=message)  # HTTP 200 even then


def text(value):
    return "" if value is None else str(value).strip()


def to_int(value, default=None):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return default


def parse_time(value):
    try:
        return datetime.strptime(text(value), TIME_FORMAT)
    except ValueError:
        return None


def is_mobile(value):
    return len(value) == 11 and value.isdigit() and value.startswith("1")


# ---------------------------------------------------------------- user centre

def user_info(user, token=None):
    info = {"uid": user["uid"], "eid": user["eid"]}
    if token:
        info["token"] = token
    if user["mobile"]:
        info["mobile"] = user["mobile"]
    return info


def new_token(user):
    token = secrets.token_hex(16)
    user["tokens"].add(token)
    return token


def read_entry(request):
    body = request.json()
    entry, entry_type = text(body.get("entry")), text(body.get("entryType"))
    if not entry or entry_type not in (ENTRY_MOBILE, ENTRY_WECHAT, ENTRY_USER_KEY):
        return None, None, body, "entry and entryType (1, 2 or 3) are required"
    if entry_type == ENTRY_MOBILE and not is_mobile(entry):
        return None, None, body, "invalid mobile number"
    return entry, entry_type, body, None


@service.route("POST", r"/ucenter/register")
def register(request):
    entry, entry_type, body, error = read_entry(request)
    if error:
        return result(400, msg=error)
    if (entry_type, entry) in entries:
        return result(430, msg="already registered")
    user = {"uid": uuid.uuid4().hex, "eid": "EID_%08d" % next(eid_numbers),
            "mobile": entry if entry_type == ENTRY_MOBILE else None,
            "openId": entry if entry_type == ENTRY_WECHAT else None,
            "unionId": text(body.get("wechatUnionId")) or None,
            "channel": request.headers.get("dist"), "tokens": set()}
    users[user["uid"]] = user
    entries[(entry_type, entry)] = user["uid"]
    return result(data=user_info(user, new_token(user)))


@service.route("POST", r"/ucenter/login")
def login(request):
    entry, entry_type, _, error = read_entry(request)
    if error:
        return result(400, msg=error)
    uid = entries.get((entry_type, entry))
    if uid is None:
        return result(404, msg="user not found")
    user = users[uid]
    return result(data=[user_info(user, new_token(user))])


def bind(request, entry_type, field):
    """Attaches body.text as a further entry of the user in the path; the body's
    token must be one of that user's tokens."""
    user = users.get(request.params["uid"])
    if user is None:
        return None, result(404, msg="user not found")
    body = request.json()
    if text(body.get("token")) not in user["tokens"]:
        return None, result(401, msg="invalid token")
    value = text(body.get("text"))
    if not value or (entry_type == ENTRY_MOBILE and not is_mobile(value)):
        return None, result(400, msg="invalid " + field)
    owner = entries.get((entry_type, value))
    if owner is not None and owner != user["uid"]:
        return None, result(430, msg=field + " already bound to another user")
    if user[field] and user[field] != value:
        entries.pop((entry_type, user[field]), None)
    user[field] = value
    entries[(entry_type, value)] = user["uid"]
    return user, None


@service.route("POST", r"/ucenter/users/(?P<uid>[^/]+)/mobile")
def bind_mobile(request):
    user, error = bind(request, ENTRY_MOBILE, "mobile")
    return error or result(data={"uid": user["uid"], "eid": user["eid"], "mobile": user["mobile"]})


@service.route("POST", r"/ucenter/users/(?P<uid>[^/]+)/wechat")
def bind_wechat(request):
    user, error = bind(request, ENTRY_WECHAT, "openId")
    if error:
        return error
    union_id = text(request.json().get("wechatUnionId"))
    if union_id:
        user["unionId"] = union_id
    return result(data=dict(user_info(user), openId=user["openId"]))


@service.route("POST", r"/ucenter/users/(?P<uid>[^/]+)/logout")
def logout(request):
    user = users.get(request.params["uid"])
    if user is None:
        return result(404, msg="user not found")
    user["tokens"].clear()
    return result(data={"uid": user["uid"]})


# ---------------------------------------------------------------- points ledger

@service.route("GET", r"/points/users/(?P<uid>[^/]+)")
def balance(request):
    uid = request.params["uid"]
    return result(data={"uid": uid, "balance": balances.get(uid, 0)})


@service.route("GET", r"/points/balances")
def many_balances(request):
    uids = [uid.strip() for uid in request.query.get("uids", "").split(",") if uid.strip()]
    return result(data=[{"uid": uid, "balance": balances.get(uid, 0)} for uid in uids])


@service.route("POST", r"/points/operation")
def operation(request):
    body = request.json()
    uid, op_type, amount = text(body.get("uid")), to_int(body.get("type")), to_int(body.get("amount"))
    if not uid or op_type not in (0, 1) or amount is None or amount < 0:
        return result(400, msg="uid, type (0 income, 1 outlay) and amount >= 0 are required")
    current = balances.get(uid, 0)
    if op_type == 1 and amount > current:
        return result(460, msg="insufficient balance")
    balances[uid] = current + amount if op_type == 0 else current - amount
    ledger.append({"uid": uid, "type": op_type, "opType": body.get("opType"),
                   "opContent": body.get("opContent"), "amount": amount,
                   "bizCode": body.get("bizCode"), "time": datetime.now().strftime(TIME_FORMAT)})
    return result(data={"uid": uid, "balance": balances[uid]})


# ---------------------------------------------------------------- memberships

def membership_view(record):
    return {"uid": record["uid"], "bizCode": record["bizCode"],
            "startTime": record["startTime"].strftime(TIME_FORMAT),
            "endTime": record["endTime"].strftime(TIME_FORMAT)}


def grant(uid, biz_code, add_days, channel):
    """Grants add_days of membership from now, or from the end of a membership
    that is still running."""
    now = datetime.now().replace(microsecond=0)
    record = memberships.get((uid, biz_code))
    if record is None or record["endTime"] <= now:
        record = {"uid": uid, "bizCode": biz_code, "startTime": now, "endTime": now}
        memberships[(uid, biz_code)] = record
    start = record["endTime"]
    record["endTime"] = start + timedelta(days=add_days)
    grants.append({"uid": uid, "bizCode": biz_code, "start": start,
                   "end": record["endTime"], "channel": channel})
    return record


def holds_at(uid, biz_code, date, channel=None):
    return any(g["uid"] == uid and g["bizCode"] == biz_code and g["start"] <= date < g["end"]
               and (channel is None or g["channel"] == channel) for g in grants)


@service.route("POST", r"/auth/save")
def save_auth(request):
    body = request.json()
    uid, biz_code = text(body.get("uid")), text(body.get("bizCode"))
    add_days = to_int(body.get("addDays"), 7)
    if not uid or not biz_code or add_days <= 0:
        return result(400, msg="uid, bizCode and a positive addDays are required")
    channel = text(body.get("channel")) or request.headers.get("dist")
    return result(data=membership_view(grant(uid, biz_code, add_days, channel)))


@service.route("GET", r"/auth/users/(?P<uid>[^/]+)")
def find_auth(request):
    record = memberships.get((request.params["uid"], text(request.query.get("bizCode"))))
    return result(data=membership_view(record) if record else None)


def count_date(body):
    if body.get("date") in (None, ""):
        return datetime.now(), None
    date = parse_time(body.get("date"))
    return date, None if date else "date must be yyyy-MM-dd HH:mm:ss"


@service.route("POST", r"/auth/count/users")
def count_users(request):
    body = request.json()
    date, error = count_date(body)
    if error:
        return result(400, msg=error)
    uids = body.get("uids") or []
    if isinstance(uids, str):
        uids = uids.split(",")
    uids = {text(uid) for uid in uids if text(uid)}
    biz_code = text(body.get("bizCode"))
    return result(data=sum(1 for uid in uids if holds_at(uid, biz_code, date)))


@service.route("POST", r"/auth/count/vip")
def count_vip(request):
    """Members valid at date whose grant came through channel (any channel when
    none is given)."""
    body = request.json()
    date, error = count_date(body)
    if error:
        return result(400, msg=error)
    biz_code, channel = text(body.get("bizCode")), text(body.get("channel")) or None
    holders = {uid for (uid, code) in memberships if code == biz_code
               and holds_at(uid, code, date, channel)}
    return result(data=len(holders))


# ---------------------------------------------------------------- orders

def pay(order):
    order["status"], order["payTime"] = "2", datetime.now()
    if text(order.get("insertAuth")).lower() == "true":
        for item in order.get("authList") or []:
            grant(text(item.get("uid")) or order["uid"], text(item.get("bizCode")) or order["bizCode"],
                  to_int(item.get("addDays"), to_int(order.get("addDays"), 7)), order["channel"])


@service.route("POST", r"/orders")
def create_order(request):
    body = request.json()
    if not text(body.get("uid")) or not text(body.get("bizCode")):
        return result(400, msg="uid and bizCode are required")
    status = text(body.get("status")) or "0"
    if status not in ("0", "2"):
        return result(400, msg="status must be 0 (unpaid) or 2 (paid)")
    order_id = datetime.now().strftime("%Y%m%d%H%M%S") + "%06d" % next(order_numbers)
    order = dict(body, id=order_id, uid=text(body.get("uid")), bizCode=text(body.get("bizCode")),
                 status="0", channel=request.headers.get("dist"), payTime=None,
                 createTime=datetime.now(), thirdPartOrderId=None)
    orders[order_id] = order
    if status == "2":
        pay(order)
    return result(data={"id": order_id})


@service.route("POST", r"/orders/update")
def update_order(request):
    body = request.json()
    order = orders.get(text(body.get("orderId")))
    if order is None:
        return result(404, msg="order not found")
    if order["status"] != "2":
        if not billing["paid"]:
            return result(601, msg="not paid")
        order["thirdPartOrderId"] = body.get("thirdPartOrderId")
        pay(order)
    return result(data={"id": order["id"], "payStatus": "paid"})


@service.route("GET", r"/orders/count")
def count_orders(request):
    start, end = parse_time(request.query.get("dateStart")), parse_time(request.query.get("dateEnd"))
    if start is None or end is None:
        return result(400, msg="dateStart and dateEnd must be yyyy-MM-dd HH:mm:ss")
    biz_code = text(request.query.get("bizCode"))
    counts = {}  # str(pid) -> {"pid", "count"}, in order of first sale
    for order in orders.values():
        if (order["payTime"] and start <= order["payTime"].replace(microsecond=0) <= end
                and (not biz_code or order["bizCode"] == biz_code)):
            counts.setdefault(str(order.get("pid")), {"pid": order.get("pid"), "count": 0})["count"] += 1
    return result(data=list(counts.values()))


@service.route("POST", r"/admin/billing")
def set_billing(request):
    billing["paid"] = request.json().get("paid") is True
    return result(data=dict(billing))


@service.route("GET", r"/admin/billing")
def get_billing(request):
    return result(data=dict(billing))
