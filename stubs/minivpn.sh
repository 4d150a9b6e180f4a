#!/bin/sh
# Stand-in for the app's minivpn engine binary (an OpenVPN client built for the phone). The build
# packages it as the asset minivpn.armeabi-v7a. It hands on to Debian's openvpn with a null device,
# so that it needs no tun interface and no capability; later options win, so they follow "$@".
exec openvpn "$@" --dev null --dev-type null --ifconfig-noexec --route-noexec
