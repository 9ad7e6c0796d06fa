// A small replacement for the CRM Web API (https://crm.example/CrmApp/WebApi/api/Crm/...), so that
// the app can be tried here; it is not the CRM. Start: node stubs/crm-server.js PORT (on
// 127.0.0.1), and point the app at it with -Dcrm.url=http://127.0.0.1:PORT. Its activity types
// and brokers are in crm-data.json beside it; the logs posted to it are kept in memory.
'use strict';
const http = require('http');
const data = require('./crm-data.json');

const base = '/CrmApp/WebApi/api/Crm/';
const logs = [];

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

// Gives why the log is refused, or null when it is kept.
function keep(request) {
  const log = request && request.data;
  if (!log) return 'no data';
  if (!data.activityTypes.some((type) => type.Key === log.LogTaskTypeId)) {
    return 'unknown activity type ' + log.LogTaskTypeId;
  }
  const brokers = log.BrokerIds || [];
  if (brokers.length === 0) return 'no broker';
  for (const broker of brokers) {
    if (!data.brokers.some((known) => known.Id === broker.Key)) return 'unknown broker ' + broker.Key;
  }
  const pdf = Buffer.from((log.Attachment && log.Attachment.Content) || '', 'base64');
  if (pdf.subarray(0, 5).toString('latin1') !== '%PDF-') return 'the attachment is not a PDF';
  logs.push({ log, pdf });
  return null;
}

const server = http.createServer((req, res) => {
  const route = req.url.startsWith(base)
    ? req.url.slice(base.length).split('/').map(decodeURIComponent) : [];
  if (req.method === 'GET' && route[0] === 'LoadLookup' && route[1] === '10') {
    return reply(res, 200, data.activityTypes);
  }
  if (req.method === 'GET' && route[0] === 'SearchBrokers' && route.length === 4) {
    const keyword = route[1].toLowerCase();
    return reply(res, 200, data.brokers.filter((broker) => broker.Name.toLowerCase().includes(keyword)));
  }
  if (req.method === 'POST' && route[0] === 'SaveActivityLog') {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
      let refusal;
      try {
        refusal = keep(JSON.parse(body));
      } catch (e) {
        refusal = 'not JSON: ' + e.message;
      }
      console.log(refusal ? 'refused a log: ' + refusal : 'kept log ' + logs.length);
      reply(res, 200, refusal ? { AcknowledgeType: 'Failure', Message: refusal }
        : { AcknowledgeType: 'Success', Id: logs.length });
    });
    return;
  }
  reply(res, 404, { Message: 'no such call: ' + req.method + ' ' + req.url });
});

server.listen(Number(process.argv[2] || 8089), '127.0.0.1', () => {
  console.log('CRM stand-in on http://127.0.0.1:' + server.address().port);
});
