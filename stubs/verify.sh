#!/bin/sh
# The VPN server stand-in's account check: $1 holds the VPN ID on line 1 and the activation code on
# line 2; exit 0 accepts them when "ID:code" is a line of users.
u=$(sed -n 1p "$1")
p=$(sed -n 2p "$1")
grep -qxF -- "$u:$p" users
