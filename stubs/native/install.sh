#!/bin/sh
# Fills <dir> (a program's <install>/external/jnilibs) with the native libraries the programs load
# by name: the system's OpenSSL (crypto, ssl) where it has one, and stand-ins built from
# stand-in.c for pjsua2 and openh264 (and for OpenSSL when the system has none).
set -e
dir=$1
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir"
stand_in() { [ -e "$dir/lib$1.so" ] || cc -shared -fPIC -o "$dir/lib$1.so" "$here/stand-in.c"; }
stand_in pjsua2
stand_in openh264
for lib in crypto ssl; do
    found=$(ldconfig -p 2>/dev/null | awk -v n="lib$lib.so" '$1 ~ "^"n {print $NF; exit}')
    if [ -n "$found" ]; then ln -sf "$found" "$dir/lib$lib.so"; else stand_in $lib; fi
done
