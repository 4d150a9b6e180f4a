#!/bin/sh
# Starts the VPN server stand-in (server.conf) in the foreground; stop it with SIGTERM.
cd "$(dirname "$0")" && exec openvpn --config server.conf
