#!/usr/bin/env bash
# Starts the test share smb://127.0.0.1:4450/clinic/ (user medshare, password sharepw) unless it is running.
set -e
DIR=${SMB_DIR:-/tmp/medicalapp-smb}
(echo > /dev/tcp/127.0.0.1/4450) 2>/dev/null && exit 0
mkdir -p "$DIR/clinic"
sed "s|@DIR@|$DIR|g" "$(dirname "$0")/smb.conf" > "$DIR/smb.conf"
id medshare >/dev/null 2>&1 || useradd -M medshare
printf 'sharepw\nsharepw\n' | smbpasswd -c "$DIR/smb.conf" -s -a medshare >/dev/null
smbd -s "$DIR/smb.conf" -D
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/4450) 2>/dev/null && exit 0; sleep 0.2; done
echo "smbd did not start" >&2; exit 1
