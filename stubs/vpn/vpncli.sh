#!/bin/sh
# Stand-in for the VPN client CLI that Edge runs (net.dalnovan.vpn_controller, 001): started as
# "<cli> -s", it reads one command a line on stdin (connect <url>, then the username and password
# lines when it asks for them, status, disconnect, quit) and prints the lines that
# CliOutputParser looks for. Accounts are "username password" lines in $VPNCLI_USERS (default:
# vpn-users.txt beside this script); a username may end in * to match any suffix. With
# AUTO_LOGIN_VPN the client sends "<user>@<server uri>" and the MD5 hex of the password.

USERS=${VPNCLI_USERS:-$(dirname "$(readlink -f "$0")")/vpn-users.txt}
STATE=Disconnected
HOST=

say() {
    printf '%s\n' "$*"
}

# true when the users file holds this username (or a matching "prefix*") with this password
known() {
    [ -r "$USERS" ] || return 1
    while read -r u p; do
        case "$u" in ''|'#'*) continue ;; esac
        case "$1" in $u) [ "$p" = "$2" ] && return 0 ;; esac
    done < "$USERS"
    return 1
}

say "Stand-in VPN command line client (version 1.0.0)"
say "  >> state: $STATE"
say "  >> registered with local VPN subsystem."

while read -r cmd arg; do
    case "$cmd" in
        connect)
            HOST=$(say "$arg" | sed -e 's#^[a-zA-Z]*://##' -e 's#[/:].*$##')
            if [ -z "$HOST" ] || [ "$HOST" = null ]; then
                say "  >> error: Cannot connect to this gateway."
                continue
            fi
            if [ "$STATE" = Connected ]; then
                say "  >> notice: Connected to $HOST."
                continue
            fi
            say "  >> contacting host ($HOST) for login information..."
            say "  >> Please enter your username and password."
            read -r user || break
            read -r pass || break
            if known "$user" "$pass"; then
                STATE=Connected
                say "  >> state: Connecting"
                say "  >> notice: Connected to $HOST."
                say "  >> state: $STATE"
            else
                say "  >> Login failed."
                say "  >> state: $STATE"
            fi
            ;;
        status)
            say "  >> state: $STATE"
            ;;
        disconnect)
            if [ "$STATE" = Connected ]; then
                say "  >> notice: Disconnecting from $HOST..."
            fi
            STATE=Disconnected
            say "  >> state: $STATE"
            ;;
        quit|exit)
            say "goodbye..."
            exit 0
            ;;
        '')
            ;;
        *)
            say "  >> error: unknown command: $cmd"
            ;;
    esac
done
exit 0
