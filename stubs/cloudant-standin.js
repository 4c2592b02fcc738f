// Stand-in for the Cloudant service of 003_cloudant: pouchdb-server (its express-pouchdb app over the
// in-memory PouchDB adapter, as `pouchdb-server --in-memory` builds it) on a loopback port.
// Usage: node stubs/cloudant-standin.js [PORT] [ADMIN_USER] [ADMIN_PASSWORD]
// PORT 0 (the default) picks a free port. Makes the admin user, then prints the server URL on one line.
// It also answers the one request of the code that pouchdb-server lacks: a JSON (Mango) index of
// wladmin_design_doc read as a view, keyed by the index's fields.
'use strict';
const http = require('http');
const os = require('os');
const path = require('path');
const express = require('express');
const PouchDB = require('pouchdb-core')
  .plugin(require('pouchdb-adapter-http'))
  .plugin(require('pouchdb-replication'))
  .plugin(require('pouchdb-mapreduce'))
  .plugin(require('pouchdb-adapter-memory'))
  .defaults({ adapter: 'memory' });

const port = Number(process.argv[2] || 0);
const user = process.argv[3] || 'admin';
const password = process.argv[4] || 'admin';
const INDEX_VIEW = '/:db/_design/wladmin_design_doc/_view/mfptype_uuid_minor_ascending_index_view';

const pouchApp = require('express-pouchdb')(PouchDB, {
  inMemoryConfig: true,
  logPath: path.join(os.tmpdir(), 'cloudant-standin-' + process.pid + '.log')
});
const app = express();

// GET of the JSON index as a view, ?key=[...]: rows keyed by the index's fields, with their documents.
app.get(INDEX_VIEW, async (req, res) => {
  try {
    const db = new PouchDB(req.params.db);
    const name = INDEX_VIEW.substring(INDEX_VIEW.lastIndexOf('/') + 1);
    const ddoc = await db.get('_design/wladmin_design_doc');
    const fields = ddoc.views[name].options.def.fields.map(f => typeof f === 'string' ? f : Object.keys(f)[0]);
    const key = JSON.parse(req.query.key);
    const selector = {};
    fields.forEach((f, i) => { selector[f] = { $eq: key[i] }; });
    const found = await db.find({ selector: selector, use_index: ['wladmin_design_doc', name] });
    const valueOf = (doc, f) => f.split('.').reduce((o, p) => (o == null ? undefined : o[p]), doc);
    const rows = found.docs.map(doc => {
      const row = { id: doc._id, key: fields.map(f => valueOf(doc, f)), value: null };
      if (req.query.include_docs === 'true') { row.doc = doc; }
      return row;
    });
    res.json({ total_rows: rows.length, offset: 0, rows: rows });
  } catch (e) {
    res.status(e.status || 500).json({ error: e.name || 'error', reason: e.message });
  }
});
app.use(pouchApp);

const server = app.listen(port, '127.0.0.1', () => {
  const url = 'http://127.0.0.1:' + server.address().port + '/';
  const body = JSON.stringify(password);
  const req = http.request(url + '_config/admins/' + encodeURIComponent(user),
    { method: 'PUT', headers: { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(body) } },
    res => {
      res.resume();
      if (res.statusCode !== 200) { console.error('admin user not made: HTTP ' + res.statusCode); process.exit(1); }
      console.log(url);
    });
  req.end(body);
});
process.on('SIGTERM', () => process.exit(0));
process.on('SIGINT', () => process.exit(0));
