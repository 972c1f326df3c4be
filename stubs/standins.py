"""Runs, in one process, the local stand-ins for the outside services the
reader service calls (none of which can be reached here):

  127.0.0.1:18081  IaaS platform: user centre, points, memberships, orders (iaas.py)
  127.0.0.1:18082  WeChat server API (wechat.py)
  127.0.0.1:18083  Aliyun OSS object storage (oss.py)
  127.0.0.1:18084  AliGenie open API, GetPhoneNumber (aligenie.py)

  python3 standins.py          serve until killed
  python3 standins.py --check  exit 0 iff all four answer their health path

Normally started through start.sh. Python standard library only.
"""

import sys
import time
import urllib.request

import aligenie
import iaas
import oss
import wechat
from common import HEALTH_PATH, serve

PORTS = {iaas.service: 18081, wechat.service: 18082, oss.service: 18083, aligenie.service: 18084}


def all_answer():
    opener = urllib.request.build_opener(urllib.request.ProxyHandler({}))  # never via a proxy
    for service, port in PORTS.items():
        try:
            with opener.open("http://127.0.0.1:%d%s" % (port, HEALTH_PATH), timeout=2) as reply:
                if service.name.encode() not in reply.read():
                    return False
        except OSError:
            return False
    return True


def main():
    if sys.argv[1:] == ["--check"]:
        sys.exit(0 if all_answer() else 1)
    for service, port in PORTS.items():
        serve(service, port)
        print("%s stand-in on 127.0.0.1:%d" % (service.name, port), flush=True)
    while True:
        time.sleep(3600)


if __name__ == "__main__":
    main()
