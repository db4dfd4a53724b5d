// Checks that the MongoDB MCP server bundle in the folder given is complete; exits 1 if not.
const fs = require('fs');
const path = require('path');
const dir = process.argv[2];
const needed = ['version.txt', 'local_node/bin/node', 'node_modules/.bin/mongodb-mcp-server'];
const missing = needed.filter(file => !fs.existsSync(path.join(dir, file)));
if (missing.length > 0) {
  console.error('MCP server bundle incomplete, missing: ' + missing.join(', '));
  process.exit(1);
}
console.log('MCP server bundle ' + fs.readFileSync(path.join(dir, 'version.txt'), 'utf8').trim() + ' is complete.');
