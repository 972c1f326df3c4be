#!/usr/bin/env bash
# Starts the local stand-ins for the outside services (IaaS platform, WeChat
# API, Aliyun OSS, AliGenie; see standins.py) in the background, on
# 127.0.0.1:18081-18084, and waits until they answer. Idempotent: when they
# already answer it starts nothing. Log: stubs/standins.log, pid: stubs/standins.pid.
#
# Also prepares what UserReadServiceImpl expects on the machine: /usr/local/bin/ffmpeg
# (a link to the system ffmpeg, installed by .ci/run) and the folders /data/app/tmp/video,
# /data/app/tmp/audio and /data/app/tmp/image.
set -euo pipefail

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

# ffmpeg where the Java code runs it
if [ ! -x /usr/local/bin/ffmpeg ]; then
    system_ffmpeg="$(command -v ffmpeg || true)"
    if [ -z "$system_ffmpeg" ] || [ "$system_ffmpeg" = /usr/local/bin/ffmpeg ]; then
        system_ffmpeg=/usr/bin/ffmpeg
    fi
    if [ -x "$system_ffmpeg" ]; then
        ln -sfn "$system_ffmpeg" /usr/local/bin/ffmpeg || echo "warning: cannot link /usr/local/bin/ffmpeg" >&2
    else
        echo "warning: no ffmpeg found (install the ffmpeg package); /usr/local/bin/ffmpeg not linked" >&2
    fi
fi
mkdir -p /data/app/tmp/video /data/app/tmp/audio /data/app/tmp/image || echo "warning: cannot create the folders under /data/app/tmp" >&2

cd "$here"
if python3 standins.py --check; then
    echo "stand-ins already answering on 127.0.0.1:18081-18084"
    exit 0
fi

nohup python3 -u standins.py >>standins.log 2>&1 </dev/null &
# A new WeChat stand-in knows none of the tokens that WxInterfaceServiceImpl cached in Redis.
redis-cli DEL wx.reader.access.token >/dev/null || true
echo $! >standins.pid

for _ in $(seq 1 50); do
    if python3 standins.py --check; then
        echo "stand-ins answering on 127.0.0.1:18081-18084 (pid $(cat standins.pid), log $here/standins.log)"
        exit 0
    fi
    if ! kill -0 "$(cat standins.pid)" 2>/dev/null; then
        break
    fi
    sleep 0.2
done
echo "stand-ins did not come up; end of $here/standins.log:" >&2
tail -n 20 standins.log >&2
exit 1
