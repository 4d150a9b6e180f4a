#!/bin/sh
# The list server stand-in: python3's static file server hands out servers.xml on 127.0.0.1:8480,
# the address that ServersXML.URL names. Stop it with SIGTERM.
cd "$(dirname "$0")" && exec python3 -m http.server 8480 --bind 127.0.0.1
