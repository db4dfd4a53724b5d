#!/bin/bash
# Makes stubs/browser/StandInBrowser.java the current user's handler for http and https links
# (the desktop entry that GIO, and so SWT's Program.launch, opens links with). Idempotent.
set -euo pipefail
dir="$(cd "$(dirname "$0")" && pwd)"
java="${JAVA_HOME:+$JAVA_HOME/bin/java}"
java="${java:-$(command -v java)}"
apps="${XDG_DATA_HOME:-$HOME/.local/share}/applications"
conf="${XDG_CONFIG_HOME:-$HOME/.config}"
mkdir -p "$apps" "$conf"
cat > "$apps/stand-in-browser.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Stand-in browser
Exec=sh -c '"$java" "$dir/StandInBrowser.java" "\$1" >> "\${TMPDIR:-/tmp}/stand-in-browser.log" 2>&1' sh %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;
NoDisplay=true
DESKTOP
list="$conf/mimeapps.list"
touch "$list"
grep -q '^\[Default Applications\]' "$list" || printf '[Default Applications]\n' >> "$list"
for scheme in http https; do
  sed -i "/^x-scheme-handler\/$scheme=/d" "$list"
  sed -i "/^\[Default Applications\]/a x-scheme-handler/$scheme=stand-in-browser.desktop" "$list"
done
