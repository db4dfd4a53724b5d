#!/bin/sh
# Checks the installed MongoDB MCP server bundle of the settings folder given: the bundle's node
# runs validate_installation.js on it.
exec "$1/mcpserver/local_node/bin/node" "$(dirname "$0")/validate_installation.js" "$1/mcpserver"
