"""Stand-in for the WeChat server API (port 18082): access token, mini-program
template message, text security check and asynchronous media check.

Written from the Java caller (WxInterfaceServiceImpl). Answers are WeChat-style
JSON with HTTP 200. The expected appid/secret come from the environment
variables WX_APPID / WX_SECRET (defaults: the values in application.properties).
Issued tokens, sent messages and media checks are kept in memory.

Test helper (not part of the real service):
  GET /admin/sent   the template messages received so far, oldest first
"""

import itertools
import os
import secrets
import time
import uuid

from common import Service, json_response

service = Service("wechat")

APPID = os.environ.get("WX_APPID", "wx-reader-test")
SECRET = os.environ.get("WX_SECRET", "reader-test-secret")
TOKEN_SECONDS = 7200
FORBIDDEN_WORDS = ("forbidden-word", "违禁词", "赌博", "gamble-now")

tokens = {}          # access_token -> expiry (epoch seconds)
sent = []            # template messages as received, plus msgid and time
media_checks = []    # {"trace_id", "media_url", "media_type", "time"}
msg_ids = itertools.count(1000001)


def wx(errcode=0, errmsg="ok", **fields):
    return json_response(dict({"errcode": errcode, "errmsg": errmsg}, **fields))


service.error = lambda status, message: wx(-1, "system error: " + message)


def token_error(request):
    """None when the request carries a token this stand-in issued and still valid."""
    expiry = tokens.get(request.query.get("access_token", ""))
    if expiry is None or expiry < time.time():
        return wx(40001, "invalid credential, access_token is invalid or not latest")
    return None


@service.route("GET", r"/cgi-bin/token")
def access_token(request):
    if request.query.get("grant_type") != "client_credential":
        return wx(40002, "invalid grant_type")
    if request.query.get("appid") != APPID or request.query.get("secret") != SECRET:
        return wx(40125, "invalid appsecret")
    token = secrets.token_urlsafe(48)
    tokens[token] = time.time() + TOKEN_SECONDS
    return json_response({"access_token": token, "expires_in": TOKEN_SECONDS})


@service.route("POST", r"/cgi-bin/message/wxopen/template/send")
def send_template(request):
    error = token_error(request)
    if error:
        return error
    body = request.json()
    if not body.get("touser"):
        return wx(40003, "invalid openid")
    if not body.get("template_id"):
        return wx(40037, "invalid template_id")
    message = dict(body, msgid=next(msg_ids), time=time.strftime("%Y-%m-%d %H:%M:%S"))
    sent.append(message)
    return wx(msgid=message["msgid"])


@service.route("POST", r"/wxa/msg_sec_check")
def msg_sec_check(request):
    error = token_error(request)
    if error:
        return error
    content = request.json().get("content")
    if not isinstance(content, str):
        return wx(47001, "data format error")
    if any(word in content for word in FORBIDDEN_WORDS):
        return wx(87014, "risky content")
    return wx()


@service.route("POST", r"/wxa/media_check_async")
def media_check_async(request):
    error = token_error(request)
    if error:
        return error
    body = request.json()
    if not body.get("media_url") or str(body.get("media_type")) not in ("1", "2"):
        return wx(47001, "data format error")
    check = {"trace_id": uuid.uuid4().hex, "media_url": body["media_url"],
             "media_type": str(body["media_type"]), "time": time.strftime("%Y-%m-%d %H:%M:%S")}
    media_checks.append(check)
    return wx(trace_id=check["trace_id"])


@service.route("GET", r"/admin/sent")
def list_sent(request):
    return json_response(sent)
