// Seed data for the stand-in Parse server, loaded by ./start into a fresh database through the
// REST API and the master key. Trips run from today (local time) for DAYS days.
const zlib = require('zlib');

const URL = 'http://127.0.0.1:1337/parse';
const HEADERS = { 'X-Parse-Application-Id': 'gobus', 'X-Parse-Master-Key': 'gobus-master-key' };
const DAYS = 7;

async function call(method, path, body, type = 'application/json') {
  const res = await fetch(URL + path, {
    method,
    headers: { ...HEADERS, 'Content-Type': type },
    body: type === 'application/json' ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) {
    throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  }
  return json;
}

async function create(className, fields) {
  return (await call('POST', '/classes/' + className, fields)).objectId;
}

async function createAll(className, rows) {
  const ids = [];
  for (let i = 0; i < rows.length; i += 50) {
    const requests = rows.slice(i, i + 50).map((body) => ({ method: 'POST', path: '/parse/classes/' + className, body }));
    for (const answer of await call('POST', '/batch', { requests })) {
      if (answer.error) {
        throw new Error(`batch ${className}: ${JSON.stringify(answer.error)}`);
      }
      ids.push(answer.success.objectId);
    }
  }
  return ids;
}

function pointer(className, objectId) {
  return { __type: 'Pointer', className, objectId };
}

// An 8x8 PNG of one colour.
function png(r, g, b) {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(Buffer.concat([Buffer.from(type), data])));
    return Buffer.concat([len, Buffer.from(type), data, crc]);
  };
  const header = Buffer.from([0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0]);
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(8).fill([r, g, b]).flat())]);
  return Buffer.concat([
    Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]),
    chunk('IHDR', header),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(8).fill(row)))),
    chunk('IEND', Buffer.alloc(0)),
  ]);
}

function two(n) {
  return String(n).padStart(2, '0');
}

// "dd-MM-yyyy", as Trip.DepatureDate / ArrivalDate are compared and parsed by the app.
function parseDate(day) {
  return `${two(day.getDate())}-${two(day.getMonth() + 1)}-${day.getFullYear()}`;
}

function numbered(count) {
  return Array.from({ length: count }, (_, i) => String(i + 1));
}

function rows(letters, perRow) {
  return [...letters].flatMap((l) => Array.from({ length: perRow }, (_, i) => l + (i + 1)));
}

// Seat labels in serial order (serial = index + 1), as SeatUtils' layouts number them.
const LAYOUTS = {
  'JJ Express/First Class (36)': rows('ABCDEFGHIJKL', 3),
  'Elite Express/Business Class (25)': [...rows('ABCD', 3), 'E1', ...rows('FGHI', 3)],
  'Shwe Mandalar Express/First Class (44)': numbered(44),
  'High Class/VIP Class (28)': [...rows('ABCDEFGHI', 3), 'I4'],
  'Boss Express/Business Class (27)': [...'123456789'].flatMap((n) => [n + 'C', n + 'B', n + 'A']),
  'LUMBINI Express/VIP Class (27)': numbered(27),
  'GoBus Express/Special One (40)': numbered(40),
  'Shwe Taung Yoe/HiAce': numbered(10),
};

const CITIES = [
  ['Klsa0sQrMw', 'Yangon', 'ရန်ကုန်', 'The largest city and main bus hub'],
  ['A471gH1HNh', 'Mandalay', 'မန္တလေး', 'The royal city of upper Myanmar'],
  ['EGDFFZrIM7', 'Nay Pyi Taw', 'နေပြည်တော်', 'The capital'],
  ['cbdrg59f2z', 'Bagan', 'ပုဂံ', 'The city of temples'],
  ['YtBv5w5Pyd', 'Taunggyi', 'တောင်ကြီး', 'The capital of Shan State'],
  ['SALoWVomP0', 'Nyaung Shwe (Inle)', 'ညောင်ရွှေ (အင်းလေး)', 'The gateway to Inle Lake'],
  ['UnDPk4wP0n', 'Mawlamyine', 'မော်လမြိုင်', 'The capital of Mon State'],
];

// [city objectId, LocationName, AlternatePoint]
const LOCATIONS = [
  ['Klsa0sQrMw', 'Aung Mingalar Highway Bus Station', 'Sule Pagoda Road Office'],
  ['Klsa0sQrMw', 'Dagon Ayar Highway Bus Station', 'Hledan Junction'],
  ['A471gH1HNh', 'Kywe Se Kan Highway Bus Station', '84th Street Office'],
  ['EGDFFZrIM7', 'Myoma Bus Station', 'Thabyegone Market'],
  ['cbdrg59f2z', 'Shwe Pyi Highway Bus Station', 'Nyaung U Market'],
  ['YtBv5w5Pyd', 'Taunggyi Highway Bus Station', 'Taunggyi Main Market'],
  ['SALoWVomP0', 'Nyaung Shwe Bus Station', 'Nyaung Shwe Jetty'],
  ['UnDPk4wP0n', 'Mawlamyine Highway Bus Station', 'Strand Road Office'],
];

const COMPANIES = [
  ['Shwe Taung Yoe', [0, 102, 204]],
  ['JJ Express', [204, 0, 0]],
  ['Elite Express', [0, 153, 51]],
  ['Shwe Mandalar Express', [255, 153, 0]],
  ['LUMBINI Express', [102, 0, 153]],
  ['High Class', [0, 0, 0]],
  ['Boss Express', [153, 102, 51]],
  ['GoBus Express', [0, 153, 153]],
];

// Routes run every day. No trips run between Yangon and Mawlamyine.
// [from location, to location, company/class, DepatureTime, ArrivalTime, arrives next day,
//  BoardingTime, Price]
const ROUTES = [
  ['Aung Mingalar Highway Bus Station', 'Kywe Se Kan Highway Bus Station', 'JJ Express/First Class (36)', '08:00 PM', '05:00 AM', true, '07:30 PM', '18500'],
  ['Aung Mingalar Highway Bus Station', 'Kywe Se Kan Highway Bus Station', 'Elite Express/Business Class (25)', '09:00 PM', '06:00 AM', true, '08:30 PM', '22000'],
  ['Dagon Ayar Highway Bus Station', 'Kywe Se Kan Highway Bus Station', 'Shwe Mandalar Express/First Class (44)', '07:00 AM', '04:00 PM', false, '06:30 AM', '11500'],
  ['Kywe Se Kan Highway Bus Station', 'Aung Mingalar Highway Bus Station', 'High Class/VIP Class (28)', '08:30 PM', '05:30 AM', true, '08:00 PM', '19000'],
  ['Kywe Se Kan Highway Bus Station', 'Dagon Ayar Highway Bus Station', 'Boss Express/Business Class (27)', '09:30 PM', '06:30 AM', true, '09:00 PM', '17500'],
  ['Dagon Ayar Highway Bus Station', 'Shwe Pyi Highway Bus Station', 'LUMBINI Express/VIP Class (27)', '07:30 PM', '05:30 AM', true, '07:00 PM', '21000'],
  ['Aung Mingalar Highway Bus Station', 'Myoma Bus Station', 'GoBus Express/Special One (40)', '09:00 AM', '03:00 PM', false, '08:30 AM', '12000'],
  ['Dagon Ayar Highway Bus Station', 'Taunggyi Highway Bus Station', 'Shwe Taung Yoe/HiAce', '06:00 PM', '08:00 AM', true, '05:30 PM', '25000'],
];

// Some seats of every trip are taken; the rest are free.
function seatStatus(serial) {
  return serial % 4 === 0 ? 'book' : serial % 6 === 1 ? 'sold' : 'new';
}

(async () => {
  for (const [objectId, CityName, MyanmarName, CityDescription] of CITIES) {
    await create('City', { objectId, CityName, MyanmarName, CityDescription });
  }

  const locations = {};
  const boardingPoints = {};
  for (const [cityId, LocationName, AlternatePoint] of LOCATIONS) {
    const id = await create('Location', { LocationName, CityId: pointer('City', cityId) });
    locations[LocationName] = id;
    boardingPoints[LocationName] = await create('AlternateLocation', { AlternatePoint, LocationId: pointer('Location', id) });
  }

  const companies = {};
  for (const [Name, colour] of COMPANIES) {
    const file = await call('POST', '/files/logo.png', png(...colour), 'image/png');
    companies[Name] = await create('BusCompany', { Name, CompanyLogo: { __type: 'File', name: file.name, url: file.url } });
  }

  const classes = {};
  for (const key of Object.keys(LAYOUTS)) {
    const [company, BusClassName] = key.split('/');
    classes[key] = await create('BusClass', {
      BusClassName,
      Seats: String(LAYOUTS[key].length),
      CompanyId: pointer('BusCompany', companies[company]),
    });
  }

  const trips = [];
  const tripLayouts = [];
  for (let d = 0; d < DAYS; d++) {
    const day = new Date();
    day.setDate(day.getDate() + d);
    const nextDay = new Date(day);
    nextDay.setDate(day.getDate() + 1);
    for (const [from, to, key, DepatureTime, ArrivalTime, overnight, BoardingTime, Price] of ROUTES) {
      const [company] = key.split('/');
      trips.push({
        DepatureDate: parseDate(day),
        DepatureTime,
        ArrivalDate: parseDate(overnight ? nextDay : day),
        ArrivalTime,
        BoardingTime,
        Price,
        processingFee: 500,
        Status: true,
        isDraft: false,
        BusNumber: 'YGN-' + (1000 + trips.length),
        DepartLocaionId: pointer('Location', locations[from]),
        ArrivalLocationId: pointer('Location', locations[to]),
        BoardingPoint: pointer('AlternateLocation', boardingPoints[from]),
        BusCompanyId: pointer('BusCompany', companies[company]),
        BusClassId: pointer('BusClass', classes[key]),
      });
      tripLayouts.push(key);
    }
  }
  const tripIds = await createAll('Trip', trips);

  const seats = [];
  tripIds.forEach((tripId, t) => {
    LAYOUTS[tripLayouts[t]].forEach((SeatNumber, i) => {
      seats.push({
        SeatSerialNo: i + 1,
        SeatNumber,
        Status: seatStatus(i + 1),
        TicketPrice: trips[t].Price,
        TripId: pointer('Trip', tripId),
      });
    });
  });
  await createAll('Ticket_Seat', seats);

  await create('ExchangeRate', { Rate: '1350', ExchangeDate: { __type: 'Date', iso: new Date().toISOString() } });
  await create('PromotionCode', { code: 'GOBUS10', count: 5, percentage: 10 });
  await create('PromotionCode', { code: 'USEDUP20', count: 0, percentage: 20 });
  await create('AppVersion', {
    versionName: '1.0',
    forceUpgrade: false,
    DownloadLinks: 'market://details?id=com.torlazo.gobus',
    secondaryDownloadLink: 'http://bus-service.example/download/gobus.apk',
  });
  await call('POST', '/users', {
    username: 'testuser',
    password: 'password123',
    email: 'testuser@bus-service.example',
    document_type: 'NRC',
    nrc: '12/MaYaKa(N)123456',
    passport: '',
    mobile_number: '+959450001234',
  });

  console.log(`seeded ${tripIds.length} trips, ${seats.length} seats`);
})().catch((e) => {
  console.error(e);
  process.exit(1);
});
