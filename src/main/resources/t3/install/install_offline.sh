#!/bin/sh
# First-run install of the MongoDB MCP server bundle: unpacks the offline bundle extracted next to
# this script (mongomcp/offline-bundle-*.tar.gz) into <settings folder>/mcpserver, the settings
# folder being the only argument.
set -e
dest="$1/mcpserver"
mkdir -p "$dest"
for bundle in "$(dirname "$0")"/mongomcp/offline-bundle-*.tar.gz; do
  tar -xzf "$bundle" -C "$dest"
done
chmod +x "$dest/local_node/bin/node" "$dest/node_modules/.bin/mongodb-mcp-server"
echo "MCP server bundle $(cat "$dest/version.txt") installed in $dest"
