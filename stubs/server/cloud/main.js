// Stand-in for the app's hosted Parse server (api.parse.com): the app's own cloud functions,
// written from their callers in src/main/java.
//
// Seat states on Ticket_Seat.Status: "new" (free), "hold" (picked by a device, not yet paid),
// "book" (the app sets it once the booking is saved), "sold" / "allocated" (taken elsewhere).
// A hold records the device's imei in HoldBy and its time in HoldAt. The app renews its holds by
// saving Status "hold" again about every 10 minutes (IncreaseHolingTimeService,
// SeatExpireNoticeCountDownUtils); a hold not renewed for HOLD_MINUTES is free again.
const HOLD_MINUTES = 15;
const MASTER = { useMasterKey: true };

// Seat changes run one at a time, so two devices cannot take the same seat.
let queue = Promise.resolve();
function oneAtATime(work) {
  const run = queue.then(work);
  queue = run.catch(() => {});
  return run;
}

function imeiOf(request) {
  return request.params.imei || '';
}

function holdExpired(seat) {
  const at = seat.get('HoldAt');
  return !at || Date.now() - at.getTime() > HOLD_MINUTES * 60000;
}

function heldBy(seat, imei) {
  return seat.get('Status') === 'hold' && seat.get('HoldBy') === imei;
}

function getSeat(id) {
  return new Parse.Query('Ticket_Seat').get(id, MASTER);
}

Parse.Cloud.beforeSave('Ticket_Seat', (request) => {
  const seat = request.object;
  if (seat.dirty('Status') && seat.get('Status') === 'hold') {
    seat.set('HoldAt', new Date());
  }
});

// {TripId} -> the trip's Ticket_Seat objects (TicketDetailsFragment reads Status, SeatSerialNo,
// SeatNumber and objectId).
Parse.Cloud.define('getSeatsOfTrip', (request) => oneAtATime(async () => {
  const trip = new Parse.Object('Trip');
  trip.id = request.params.TripId;
  const stale = await new Parse.Query('Ticket_Seat')
    .equalTo('TripId', trip)
    .equalTo('Status', 'hold')
    .lessThan('HoldAt', new Date(Date.now() - HOLD_MINUTES * 60000))
    .find(MASTER);
  for (const seat of stale) {
    seat.set('Status', 'new');
    seat.unset('HoldBy');
    seat.unset('HoldAt');
  }
  await Parse.Object.saveAll(stale, MASTER);
  return new Parse.Query('Ticket_Seat')
    .equalTo('TripId', trip)
    .select('Status', 'SeatSerialNo', 'SeatNumber', 'TripId')
    .ascending('SeatSerialNo')
    .limit(1000)
    .find(MASTER);
}));

// {objectId, imei} -> true when the seat is now held for this device (BusSeatAdapter).
Parse.Cloud.define('checkSeat', (request) => oneAtATime(async () => {
  const seat = await getSeat(request.params.objectId);
  const imei = imeiOf(request);
  const free = seat.get('Status') === 'new' || (seat.get('Status') === 'hold' && holdExpired(seat));
  if (!free && !heldBy(seat, imei)) {
    return false;
  }
  seat.set('Status', 'hold');
  seat.set('HoldBy', imei);
  await seat.save(null, MASTER);
  return true;
}));

// {SeatId, imei} -> true when a hold of this device was released (UnCheckSeatService,
// ClearSelectedSeatService).
Parse.Cloud.define('uncheckSeat', (request) => oneAtATime(async () => {
  const seat = await getSeat(request.params.SeatId);
  if (!heldBy(seat, imeiOf(request))) {
    return false;
  }
  seat.set('Status', 'new');
  seat.unset('HoldBy');
  seat.unset('HoldAt');
  await seat.save(null, MASTER);
  return true;
}));

// {SeatId, imei} -> {objectId, Status}: Status true when this device still holds the seat
// (TicketDetailsFragment casts the result to HashMap<String, Object>).
Parse.Cloud.define('bookingConfirm', (request) => oneAtATime(async () => {
  const seat = await getSeat(request.params.SeatId).catch(() => null);
  return { objectId: request.params.SeatId, Status: seat != null && heldBy(seat, imeiOf(request)) };
}));

// {CmpId} -> the bus company's next ticket serial number, as a String (TicketFragment).
Parse.Cloud.define('GetSerialNo', (request) => oneAtATime(async () => {
  const company = await new Parse.Query('BusCompany').get(request.params.CmpId, MASTER);
  company.increment('LastSerialNo');
  await company.save(null, MASTER);
  return String(company.get('LastSerialNo')).padStart(6, '0');
}));

// {promotioncodeid} -> the PromotionCode's count after using it once (DecreasePromoService).
Parse.Cloud.define('decresePromotionCount', (request) => oneAtATime(async () => {
  const promotion = await new Parse.Query('PromotionCode').get(request.params.promotioncodeid, MASTER);
  if (promotion.get('count') > 0) {
    promotion.increment('count', -1);
    await promotion.save(null, MASTER);
  }
  return promotion.get('count');
}));
