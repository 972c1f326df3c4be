"""Stand-in for Aliyun OSS object storage (port 18083): PutObject, GetObject,
HeadObject and DeleteObject, enough for com.aliyun.oss.OSSClient.putObject as
UserReadServiceImpl calls it with ali.oss.endpoint=http://127.0.0.1:18083.

For an IP endpoint the SDK sends path-style requests: PUT /<bucket>/<key>
(Host 127.0.0.1:18083). A virtual-host request (Host <bucket>.<endpoint>) is
understood too. Objects are files under stubs/oss-data/<bucket>/<key> (the
folder is git-ignored); their content type is kept in memory. Signatures are
not checked. Errors are OSS-style XML.
"""

import hashlib
import mimetypes
import os
import uuid

from common import Response, Service

service = Service("oss")

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "oss-data")
content_types = {}  # file path -> Content-Type given at upload


def request_id():
    return uuid.uuid4().hex[:24].upper()


def error(status, code, message):
    rid = request_id()
    body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>%s</Code>\n"
            "  <Message>%s</Message>\n  <RequestId>%s</RequestId>\n  <HostId>127.0.0.1</HostId>\n"
            "</Error>\n" % (code, message, rid)).encode("utf-8")
    return Response(status, body, {"Content-Type": "application/xml", "x-oss-request-id": rid})


def locate(request):
    """(bucket, key, file path) of the request, or an error Response."""
    host = (request.headers.get("Host") or "").split(":")[0]
    path = request.path.lstrip("/")
    if host and not host.replace(".", "").isdigit() and host != "localhost" and "." in host:
        bucket, key = host.split(".")[0], path          # virtual-host style
    else:
        bucket, _, key = path.partition("/")           # path style
    if not bucket or not key:
        return error(400, "InvalidArgument", "a bucket and an object key are required")
    target = os.path.realpath(os.path.join(DATA_DIR, bucket, key))
    if not target.startswith(os.path.realpath(os.path.join(DATA_DIR, bucket)) + os.sep):
        return error(400, "InvalidObjectName", "object key leaves the bucket")
    return bucket, key, target


def etag_of(data):
    return '"%s"' % hashlib.md5(data).hexdigest().upper()


def object_headers(target, data):
    content_type = content_types.get(target) or mimetypes.guess_type(target)[0] or "application/octet-stream"
    return {"ETag": etag_of(data), "Content-Type": content_type, "x-oss-request-id": request_id()}


def handle(request):
    found = locate(request)
    if isinstance(found, Response):
        return found
    bucket, key, target = found
    if request.method == "PUT":
        if request.query:  # ?acl, ?append, multipart ... are not needed by the callers
            return error(501, "NotImplemented", "only plain PutObject is supported")
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as out:
            out.write(request.body)
        content_types[target] = request.headers.get("Content-Type")
        return Response(200, b"", {"ETag": etag_of(request.body), "x-oss-request-id": request_id()})
    if not os.path.isfile(target):
        return error(404, "NoSuchKey", "The specified key does not exist.")
    if request.method == "DELETE":
        os.remove(target)
        content_types.pop(target, None)
        return Response(204, b"", {"x-oss-request-id": request_id()})
    if request.method in ("GET", "HEAD"):
        with open(target, "rb") as source:
            data = source.read()
        return Response(200, data, object_headers(target, data))  # HEAD: body not sent
    return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.")


service.fallback = handle
service.error = lambda status, message: error(status, "InternalError", message)
