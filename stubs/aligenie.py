"""Stand-in for the AliGenie open API (port 18084), only GetPhoneNumber, as the
SDK com.aliyun:aligenieiap_1_0 (Client.getPhoneNumberWithOptions) calls it from
UserServiceImpl.getMobile:

  GET /v1.0/iap/profile/phoneNumber?DeviceInfo=<json>&UserInfo=<json>
  header x-acs-aligenie-access-token: <the user's access token>

It answers {"phoneNumber": "138xxxxxxxx"}, the 8 digits derived from the access
token (see phone_number), so a test can predict the number. A missing or empty
token answers HTTP 401 with an error body the SDK turns into a TeaException.
Answered look-ups are kept in memory (lookups).
"""

import hashlib
import json
import uuid

from common import Service, json_response

service = Service("aligenie")

TOKEN_HEADER = "x-acs-aligenie-access-token"
lookups = []  # {"token", "phoneNumber", "userInfo", "deviceInfo"}


def phone_number(token):
    """"138" + 8 digits: the first 8 bytes of the token's SHA-256, as an integer,
    modulo 10**8, zero-padded."""
    digest = hashlib.sha256(token.encode("utf-8")).digest()
    return "138%08d" % (int.from_bytes(digest[:8], "big") % 10 ** 8)


def error(status, code, message):
    return json_response({"code": code, "message": message, "requestId": uuid.uuid4().hex}, status)


service.error = lambda status, message: error(status, "NotFound" if status == 404 else "InternalError", message)


def query_json(request, name):
    try:
        return json.loads(request.query.get(name, "null"))
    except ValueError:
        return None


@service.route("GET", r"/v1.0/iap/profile/phoneNumber")
def get_phone_number(request):
    token = (request.headers.get(TOKEN_HEADER) or "").strip()
    if not token:
        return error(401, "InvalidAccessToken", "access token is missing")
    number = phone_number(token)
    lookups.append({"token": token, "phoneNumber": number,
                    "userInfo": query_json(request, "UserInfo"),
                    "deviceInfo": query_json(request, "DeviceInfo")})
    return json_response({"phoneNumber": number}, headers={"x-acs-request-id": uuid.uuid4().hex})
