// Stand-in for the app's hosted Parse server (api.parse.com) and its two plain HTTP endpoints.
// Started by ./start (which passes GOBUS_DATABASE_URI and runs this with the throwaway run folder
// as the working directory, so the files adapter writes under ./files there).
//   127.0.0.1:1337/parse  Parse Server, app id "gobus", client key "gobus-client-key",
//                         master key "gobus-master-key" (from 127.0.0.1 only), cloud code cloud/main.js
//   127.0.0.1:80          GET /check/payment/time
//   127.0.0.1:443         POST /check/payment (True Money agent service), over HTTPS only, with the
//                         certificate ./start made (tls.key, tls.crt)
const fs = require('fs');
const https = require('https');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const Parse = require('parse/node');

const server = new ParseServer({
  databaseURI: process.env.GOBUS_DATABASE_URI,
  serverURL: 'http://127.0.0.1:1337/parse',
  appId: 'gobus',
  clientKey: 'gobus-client-key',
  masterKey: 'gobus-master-key',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  allowCustomObjectId: true,
  filesAdapter: new FSFilesAdapter(),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // The seed saves ~1,700 seats through the Ticket_Seat beforeSave; keep those out of the log.
  logLevels: { triggerBeforeSuccess: 'silly' },
});

function two(n) {
  return String(n).padStart(2, '0');
}

// Reference numbers handed out by the True Money agent service.
let tmmCount = 0;

const agent = express();
const tmm = express();
tmm.use(express.urlencoded({ extended: false }));

// SearchFragment parses serverTime with "yyyy-MM-dd'T'HH:mm:ss", in the device time zone.
agent.get('/check/payment/time', (req, res) => {
  const d = new Date();
  res.json({
    status: 100,
    serverTime: `${d.getFullYear()}-${two(d.getMonth() + 1)}-${two(d.getDate())}T${two(d.getHours())}:${two(d.getMinutes())}:${two(d.getSeconds())}`,
  });
});

// Records the bill for the agent to collect; no payment is taken here.
tmm.post('/check/payment', async (req, res) => {
  const form = req.body || {};
  const tmmRefNo = 'TMM' + Date.now() + two(++tmmCount % 100);
  const bill = new Parse.Object('TmmBill');
  bill.set(form);
  bill.set('tmmRefNo', tmmRefNo);
  await bill.save(null, { useMasterKey: true });
  if (form.booking_id) {
    const booking = new Parse.Object('Booking');
    booking.id = form.booking_id;
    booking.set('Tmm_refno', tmmRefNo);
    await booking.save(null, { useMasterKey: true }).catch(() => {});
  }
  res.json({ serviceStatus: 'Success', tmmRefNo });
});

(async () => {
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1');
  agent.listen(80, '127.0.0.1');
  https.createServer({ key: fs.readFileSync('tls.key'), cert: fs.readFileSync('tls.crt') }, tmm).listen(443, '127.0.0.1');
})().catch((e) => {
  console.error(e);
  process.exit(1);
});
