// Stands in for the carpool app's backend (POST /index.php, {"action","parameters"} in, one JSON
// object with "status" and "message" out). It keeps in memory what it is sent - users with their
// SMS codes, passwords and tokens, registration state, commutes, communities, buddies and their
// switches, bookings through pending/approved/confirm/finished, positions of rides now, payments,
// ratings, cards, credits and transactions, promo codes, chats and notifications - and computes
// each answer from that. Status 25/30/31 (end of session) answer a token it doesn't know.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang.StringEscapeUtils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Backend {

    // Settings. Money is in hundredths of AED, times of day are HHmm.
    static final int API_VERSION = 1;
    static final ZoneId ZONE = ZoneId.of("Asia/Dubai");
    static final int PRICE_BASE = 500, PRICE_PER_KM = 60, DRIVER_SHARE_PERCENT = 90, REFERRAL_SUM = 1000;
    static final int TAXI_BASE = 1200, TAXI_PER_KM = 182, WORKDAYS_PER_MONTH = 22, SEATS = 3, CHAT_PAGE = 20;
    static final double BUDDY_RANGE_KM = 10, CO2_KG_PER_KM = 0.12;
    static final boolean CARD_STEP_SKIPPABLE = true;
    static final long NEW_BUDDY_SECONDS = 3 * 86400, NOT_HAPPENED_AFTER_SECONDS = 30 * 60;

    static class User {
        int id, type, corpCommunityId = -1, credits;
        int timeMorning, timeEvening, morningStart, morningEnd, eveningStart, eveningEnd;
        int carWifi, noSmoking, womanOnly, proDriver;
        String phone, code, newPhone, password, state = "registered", deviceId;
        String firstName = "", lastName = "", email = "", about = "", interests = "", avatar, carPhoto;
        String homeAddress = "", homeGps = "", workAddress = "", workGps = "", daysOfWeek = "0000000";
        boolean gender;
        long facebookId, regDate, commuteSince;
        Integer defaultCard;
        final Set<Integer> communities = new LinkedHashSet<>();
        final Set<String> usedPromos = new HashSet<>();
        final List<Integer> ratings = new ArrayList<>();
    }

    static class Community {
        int id;
        String name, password, emailDomain;
        boolean corporation;
    }

    static class Booking {
        int id, passengerId, driverId, date, timeStart, timeEnd, price, freePointsLess, driverReward;
        String type, status = "pending", paidType, gpsDriver = "", gpsPassenger = "";
        long tsStarted, notHappenedMaybe;
        boolean ratedByDriver, ratedByPassenger;
        final Set<Integer> declinedBy = new HashSet<>();
    }

    static class Card {
        int id, userId;
        String lastFour, expiration, token;
    }

    static class Message {
        int id, from, to;
        long date;
        String text;
        boolean read;
    }

    static class Note {
        int id, userId, fromId, type, rideId;
        long timestamp;
        String text;
        boolean read;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Set<String> closedTokens = new HashSet<>();
    final Map<Integer, Community> communities = new LinkedHashMap<>();
    final Map<String, Integer> promoCodes = new HashMap<>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final Map<String, int[]> pairs = new HashMap<>();            // "driver:passenger" -> switches
    final Map<String, String[]> cardTokens = new HashMap<>();    // tokenizer token -> last four, M/YYYY
    final List<Card> cards = new ArrayList<>();
    final List<Object[]> transactions = new ArrayList<>();       // userId, amount, timestamp, type
    final Set<String> chatRooms = new HashSet<>();
    final List<Message> messages = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    private final BackendServer server;
    private final Random random = new Random();
    private int lastId;
    private String base;

    Backend(BackendServer server) {
        this.server = server;
        // Seeds: only what the app cannot create itself.
        community("Dubai Internet City", null, null, false);
        community("Downtown Dubai Commuters", null, null, false);
        community("JLT Residents", "jlt2024", null, false);
        community("Gulf Tech", "GT-7341", "gulftech.ae", true);
        promoCodes.put("WELCOME15", 1500);
        promoCodes.put("YALLAH50", 5000);
    }

    private void community(String name, String password, String emailDomain, boolean corporation) {
        Community c = new Community();
        c.id = ++lastId;
        c.name = name;
        c.password = password;
        c.emailDomain = emailDomain;
        c.corporation = corporation;
        communities.put(c.id, c);
    }

    // ---- the envelope

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("status", 0, "message", "OK");
        m.putAll(map(keysAndValues));
        return m;
    }

    static Map<String, Object> fail(int status, String message) {
        return map("status", status, "message", message);
    }

    static void log(String line) {
        BackendServer.log(line);
    }

    private static String s(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** How far this server's clock runs ahead of the machine's, in seconds (see BackendServer.passTime). */
    long clockAhead;

    private long now() {
        return System.currentTimeMillis() / 1000 + clockAhead;
    }

    /** Answers one action; the caller holds the lock. */
    Object handle(String base, String action, JsonObject p) {
        this.base = base;
        Object reply = registration(action, p);
        if (reply == null) {
            String token = s(p, "token");
            Integer id = token == null ? null : tokens.get(token);
            if (id == null) {
                return token == null || token.equals("error") ? fail(25, "Please log in")
                        : closedTokens.contains(token) ? fail(31, "Your session was closed. Please log in again")
                        : fail(30, "Your session is not valid. Please log in again");
            }
            reply = session(action, p, users.get(id));
        }
        if (reply == null) {
            log("unknown action " + action);
            return fail(404, "Unknown action " + action);
        }
        return reply;
    }

    // ---- actions sent before a session exists (by phone or userId)

    private Object registration(String action, JsonObject p) {
        User u;
        switch (action) {
            case "getApiVersion":
                return ok("apiVersion", API_VERSION);
            case "userSendVerifySMS":
                u = byPhone(s(p, "phone"));
                if (u != null && u.password != null) {
                    return fail(50, "This phone number is already registered");
                }
                if (s(p, "phone") == null || !s(p, "phone").matches("\\d{5,15}")) {
                    return fail(101, "Wrong phone number");
                }
                if (u == null) {
                    u = new User();
                    u.id = ++lastId;
                    u.phone = s(p, "phone");
                    users.put(u.id, u);
                }
                u.type = i(p, "type");
                sendCode(u, u.phone);
                return ok("userId", u.id);
            case "userReSendVerifySMS":
                u = byPhone(s(p, "phone"));
                if (u == null || u.password == null) {
                    return fail(40, "This phone number is not registered");
                }
                sendCode(u, u.phone);
                return ok("userId", u.id);
            case "userActivate":
                u = users.get(i(p, "userId"));
                if (u == null || !u.phone.equals(s(p, "phone")) || u.password != null) {
                    return fail(102, "Unknown user");
                }
                if (u.code == null || !u.code.equals(s(p, "confirmationCode"))) {
                    return fail(103, "Wrong confirmation code");
                }
                u.code = null;
                u.password = s(p, "password");
                u.facebookId = p.has("facebookId") ? p.get("facebookId").getAsLong() : 0;
                u.state = "verified";
                u.regDate = now();
                return ok();
            case "userLoginViaSMSVerify":
                u = byPhone(s(p, "phone"));
                if (u == null || u.password == null) {
                    return fail(40, "This phone number is not registered");
                }
                if (u.code == null || !u.code.equals(s(p, "confirmationCode"))) {
                    return fail(103, "Wrong confirmation code");
                }
                u.code = null;
                return ok("password", u.password);
            case "userLogin":
                u = byPhone(s(p, "phone"));
                if (u == null || u.password == null || !u.password.equals(s(p, "password"))) {
                    return fail(104, "Wrong phone number or password");
                }
                u.deviceId = s(p, "deviceId");
                Map<String, Object> login = ok("userId", u.id, "userType", u.type, "firstName", u.firstName,
                        "lastName", u.lastName, "email", u.email, "gender", u.gender ? 1 : 0, "freePoints", u.credits);
                if (!u.state.equals("done")) {
                    login.putAll(map("status", 333, "message", "Registration is not complete", "userStatus", u.state));
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u.id);
                    login.put("token", token);
                }
                return login;
            case "skipCreditCard":
                return ok("skip", CARD_STEP_SKIPPABLE ? 1 : 0);
            case "userSaveInfo":
            case "uploadUserPhoto":
            case "userDriverCommuteSetUp":
            case "userPassengerCommuteSetUp":
            case "yallahInfo":
            case "addPromoCode":
                u = users.get(i(p, "userId"));
                return u == null || u.password == null ? fail(102, "Unknown user") : registered(action, p, u);
            case "uploadCarPhoto":
            case "addCreditCard":
                if (s(p, "token") != null) {
                    return null; // a session call
                }
                u = users.get(i(p, "userId"));
                return u == null || u.password == null ? fail(102, "Unknown user") : registered(action, p, u);
            default:
                return null;
        }
    }

    /** Actions of a known user, during registration by userId or later by token. */
    private Object registered(String action, JsonObject p, User u) {
        switch (action) {
            case "userSaveInfo":
                u.type = i(p, "type");
                u.firstName = s(p, "firstName");
                u.lastName = s(p, "lastName");
                u.email = s(p, "email");
                u.gender = p.has("gender") && p.get("gender").getAsBoolean();
                if (u.state.equals("verified")) {
                    u.state = "profile_set";
                }
                return ok("userId", u.id);
            case "uploadUserPhoto":
            case "uploadCarPhoto":
                String image = image(u, s(p, "image"), action.equals("uploadUserPhoto") ? "avatar" : "car");
                if (image == null) {
                    return fail(105, "The picture can't be read");
                }
                if (action.equals("uploadUserPhoto")) {
                    u.avatar = image;
                } else {
                    u.carPhoto = image;
                }
                return ok();
            case "userDriverCommuteSetUp":
            case "userPassengerCommuteSetUp":
            case "changeDriverCommute":
            case "changePassengerCommute":
                return commute(action, p, u);
            case "yallahInfo":
                double km = routeKm(u);
                float ride = price(u) / 100f, taxi = (TAXI_BASE + TAXI_PER_KM * (float) km) / 100f;
                return ok("rideCost", ride, "rideCostPerMonth", ride * 2 * WORKDAYS_PER_MONTH,
                        "saveTaxi", (taxi - ride) * 2 * WORKDAYS_PER_MONTH,
                        "saveCO2", (float) (km * CO2_KG_PER_KM * 2 * WORKDAYS_PER_MONTH),
                        "saveTime", WebServices.seconds(km) * 2f * WORKDAYS_PER_MONTH / 3600f);
            case "addPromoCode":
                return promo(u, s(p, "promoCode"));
            case "addCreditCard":
                String[] tokenized = cardTokens.get(s(p, "creditCardToken"));
                if (tokenized == null || !tokenized[0].equals(s(p, "creditCardNumber"))) {
                    return fail(140, "This card was not verified");
                }
                for (Card c : cards) {
                    if (c.userId == u.id && c.token.equals(s(p, "creditCardToken"))) {
                        return fail(141, "This card is already added");
                    }
                }
                Card card = new Card();
                card.id = ++lastId;
                card.userId = u.id;
                card.lastFour = tokenized[0];
                card.expiration = tokenized[1];
                card.token = s(p, "creditCardToken");
                cards.add(card);
                if (u.defaultCard == null) {
                    u.defaultCard = card.id;
                }
                return ok("cards", cards(u));
            default:
                return null;
        }
    }

    private void sendCode(User u, String phone) {
        u.code = String.format(Locale.US, "%03d", random.nextInt(1000));
        BackendServer.sms(phone, u.code);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String image(User u, String base64, String kind) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (bytes.length == 0) {
                return null;
            }
            String name = kind + "-" + u.id + "-" + (++lastId) + ".jpg";
            server.images.put(name, bytes);
            return name;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String url(String image) {
        return image == null ? "" : base + "/images/" + image;
    }

    private Object commute(String action, JsonObject p, User u) {
        if (WebServices.point(s(p, "homeGPS")) == null || WebServices.point(s(p, "workGPS")) == null) {
            return fail(106, "Please choose your home and work on the map");
        }
        boolean driver = action.contains("Driver");
        if (driver && (s(p, "daysOfWeek") == null || !s(p, "daysOfWeek").matches("[01]{7}"))) {
            return fail(107, "Please choose the days you drive");
        }
        List<User> before = u.state.equals("done") ? buddies(u) : new ArrayList<>();
        u.homeAddress = s(p, "homeAddress");
        u.homeGps = s(p, "homeGPS");
        u.workAddress = s(p, "workAddress");
        u.workGps = s(p, "workGPS");
        if (driver) {
            u.daysOfWeek = s(p, "daysOfWeek");
            u.timeMorning = i(p, "timeMorning");
            u.timeEvening = i(p, "timeEvening");
        } else {
            u.morningStart = i(p, "timeMorningStart");
            u.morningEnd = i(p, "timeMorningEnd");
            u.eveningStart = i(p, "timeEveningStart");
            u.eveningEnd = i(p, "timeEveningEnd");
        }
        if (p.has("regDeviceUid")) {
            u.deviceId = s(p, "regDeviceUid");
            u.type = driver ? 0 : 1;
        }
        u.state = "done";
        u.commuteSince = now();
        for (User buddy : buddies(u)) {
            if (!before.contains(buddy)) {
                note(buddy, u, 11, u.firstName + " is your new buddy", -1);
            }
        }
        return ok();
    }

    // ---- actions of a session (token)

    private Object session(String action, JsonObject p, User me) {
        Booking b = bookings.get(p.has("rideId") ? i(p, "rideId") : i(p, "id"));
        User other;
        switch (action) {
            case "userLogout":
                tokens.remove(s(p, "token"));
                closedTokens.add(s(p, "token"));
                return ok();
            case "getUserInfo":
                other = p.has("userId") ? users.get(i(p, "userId")) : me;
                return other == null ? fail(102, "Unknown user") : userInfo(other, me);
            case "setUserAbout":
                me.about = s(p, "about");
                return ok();
            case "setUserInterests":
                me.interests = s(p, "interests");
                return ok();
            case "editUserData":
                me.firstName = s(p, "firstName") == null ? me.firstName : s(p, "firstName");
                me.lastName = s(p, "lastName") == null ? me.lastName : s(p, "lastName");
                me.email = s(p, "email") == null ? me.email : s(p, "email");
                return ok();
            case "setCarOptions":
                me.carWifi = i(p, "carWifi");
                me.noSmoking = i(p, "noSmoking");
                me.womanOnly = p.has("womanOnly") ? i(p, "womanOnly") : me.womanOnly;
                return ok();
            case "sendVerifySMSToNewNumber":
                if (byPhone(s(p, "phone")) != null) {
                    return fail(50, "This phone number is already registered");
                }
                me.newPhone = s(p, "phone");
                sendCode(me, me.newPhone);
                return ok("userId", me.id);
            case "confirmNewPhone":
                if (me.code == null || !s(p, "phone").equals(me.newPhone) || !me.code.equals(s(p, "confirmationCode"))) {
                    return fail(103, "Wrong confirmation code");
                }
                me.phone = me.newPhone;
                me.code = null;
                return ok();
            case "uploadCarPhoto":
            case "addCreditCard":
            case "changeDriverCommute":
            case "changePassengerCommute":
                return registered(action, p, me);
            case "getAllCommunities":
                List<Object> all = new ArrayList<>();
                for (Community c : communities.values()) {
                    all.add(community(c, me));
                }
                return ok("communities", all);
            case "entranceToCommunity":
            case "getCommunityPasswordToEmail":
            case "leaveCommunity":
                return communityAction(action, p, me, communities.get(i(p, "communityId")));
            case "driverGetBookingInformation":
            case "passengerGetBookingInformation":
                List<Booking> mine = new ArrayList<>();
                int yesterday = date(LocalDate.now(ZONE).minusDays(1));
                for (Booking x : bookings.values()) {
                    boolean asDriver = action.startsWith("driver");
                    if ((asDriver ? x.driverId : x.passengerId) == me.id && !x.status.equals("cancelled")
                            && (x.date >= yesterday || (x.status.matches("confirm|finished") && !rated(x, me)))) {
                        mine.add(x);
                    }
                }
                mine.sort(Comparator.comparingInt((Booking x) -> x.date).thenComparing(x -> x.type, Comparator.reverseOrder()));
                List<Object> infos = new ArrayList<>();
                for (Booking x : mine) {
                    infos.add(bookingInfo(x, me));
                }
                return ok("bookingInfo", infos, "buddiesStatus", buddies(me).isEmpty() ? 1 : 0);
            case "passengerSendBookingRequest":
                return book(me, s(p, "type"), i(p, "date"));
            case "passengerCancelBooking":
            case "driverAcceptRideRequest":
            case "driverDeclineRideRequest":
            case "driverGetNowDetails":
            case "driverUpdateNowDetails":
            case "passengerGetNowDetails":
            case "passengerUpdateNowDetails":
            case "passengerConfirmRideComplete":
            case "driverConfirmRideComplete":
            case "markRideNotHappened":
            case "passengerMakeFeedback":
            case "driverMakeFeedback":
                boolean asDriver = action.startsWith("driver") || (action.equals("markRideNotHappened") && b != null && b.driverId == me.id);
                if (b == null || (asDriver ? b.driverId : b.passengerId) != me.id) {
                    return fail(120, "Unknown ride");
                }
                return ride(action, p, me, b, asDriver);
            case "getUserCreditCards":
                return ok("cards", cards(me));
            case "removeCreditCard":
            case "setDefaultCreditCard":
                Card card = null;
                for (Card c : cards) {
                    card = c.id == i(p, "cardId") && c.userId == me.id ? c : card;
                }
                if (card == null) {
                    return fail(142, "Unknown card");
                }
                if (action.equals("removeCreditCard")) {
                    cards.remove(card);
                    List<Map<String, Object>> left = cards(me);
                    if (Integer.valueOf(card.id).equals(me.defaultCard)) {
                        me.defaultCard = left.isEmpty() ? null : (Integer) left.get(0).get("cardId");
                    }
                } else {
                    me.defaultCard = card.id;
                }
                return ok();
            case "getUserTransactions":
                List<Object> list = new ArrayList<>();
                for (Object[] t : transactions) {
                    if ((int) t[0] == me.id) {
                        list.add(0, map("amount", t[1], "timestamp", t[2], "type", t[3]));
                    }
                }
                return ok("balance", me.credits, "transactions", list);
            case "driverWantsCashout":
                if (me.credits <= 0) {
                    return fail(143, "There is nothing to cash out");
                }
                transaction(me, me.credits, "cash_out");
                log("cash-out of " + me.credits / 100.0 + " AED to user " + me.id);
                me.credits = 0;
                return ok();
            case "getChatRooms":
            case "getOneChatRoom":
            case "createChatRoom":
            case "getChatMessages":
            case "sendChatMessage":
                return chat(action, p, me);
            case "getDriverBuddyList":
            case "getPassengerBuddyList":
                List<Object> buddyList = new ArrayList<>();
                for (User buddy : buddies(me)) {
                    buddyList.add(buddy(buddy, me));
                }
                return ok("buddyList", buddyList);
            case "modifyDriverBuddy":
            case "modifyPassengerBuddy":
                for (JsonElement e : p.getAsJsonArray("operations")) {
                    String operation = s(e.getAsJsonObject(), "operation");
                    other = users.get(i(e.getAsJsonObject(), "userId"));
                    if (other == null || !buddies(me).contains(other)) {
                        return fail(150, "This person is not your buddy");
                    }
                    boolean byDriver = action.equals("modifyDriverBuddy");
                    if (operation == null || !operation.matches(byDriver ? "(en|dis)able(Morning|Evening)" : "(en|dis)able|favorite(En|Dis)able")) {
                        return fail(151, "Unknown operation " + operation);
                    }
                    int[] pair = byDriver ? pair(me, other) : pair(other, me);
                    int index = byDriver ? (operation.endsWith("Morning") ? 2 : 3) : operation.startsWith("favorite") ? 1 : 0;
                    pair[index] = operation.matches("enable.*|favoriteEnable") ? 1 : 0;
                }
                return ok();
            case "getUserNotifications":
                List<Object> list2 = new ArrayList<>();
                for (Note n : notes) {
                    if (n.userId == me.id) {
                        User from = users.get(n.fromId);
                        list2.add(0, map("timestamp", n.timestamp, "fromId", n.fromId, "firstName", from == null ? "" : from.firstName,
                                "type", n.type, "text", n.text, "readed", n.read ? 1 : 0, "rideId", n.rideId));
                        n.read = true;
                    }
                }
                return ok("notifications", list2);
            case "getCountAllUserNotifications":
                int unreadNotes = 0;
                for (Note n : notes) {
                    unreadNotes += n.userId == me.id && !n.read ? 1 : 0;
                }
                return ok("notify_notification_count", unreadNotes, "chat_notification_count", unread(null, me));
            case "notifyRead":
                for (Note n : notes) {
                    if (n.userId == me.id && String.valueOf(n.id).equals(s(p, "pushId"))) {
                        n.read = true;
                        return ok();
                    }
                }
                return fail(160, "Unknown notification");
            default:
                return null;
        }
    }

    // ---- profile, communities, money

    private Map<String, Object> userInfo(User u, User viewer) {
        boolean own = u == viewer;
        int[] pair = own ? new int[4] : u.type == 0 ? pair(u, viewer) : pair(viewer, u);
        List<Object> joined = new ArrayList<>();
        for (int id : u.communities) {
            joined.add(community(communities.get(id), u));
        }
        return ok("firstName", u.firstName, "lastName", u.lastName, "avatarUrl", url(u.avatar), "gender", u.gender,
                "email", own ? u.email : "", "about", u.about, "interests", u.interests, "regDate", u.regDate,
                "co2saved", co2(u), "rides", rides(u), "communities", joined, "rating", rating(u), "promo", own ? promo(u) : "",
                "timeMorningStart", u.morningStart, "timeMorningEnd", u.morningEnd,
                "timeEveningStart", u.eveningStart, "timeEveningEnd", u.eveningEnd,
                "timeMorning", u.timeMorning, "timeEvening", u.timeEvening, "carPhotoUrl", url(u.carPhoto),
                "carWifi", u.carWifi, "womanOnly", u.womanOnly, "noSmoking", u.noSmoking, "proDriver", u.proDriver,
                "homeAddress", u.homeAddress, "homeGps", u.homeGps, "workAddress", u.workAddress, "workGps", u.workGps,
                "daysOfWeek", u.daysOfWeek, "freePoints", own ? u.credits : 0,
                "morningRideCost", price(u), "eveningRideCost", price(u),
                "isFavorite", pair[1], "morningEnable", pair[2], "eveningEnable", pair[3],
                "unreadMessages", own ? 0 : unread(u, viewer), "buddiesStatus", buddies(u).isEmpty() ? 1 : 0,
                "corpCommunityId", u.corpCommunityId);
    }

    private Map<String, Object> community(Community c, User viewer) {
        int members = 0;
        for (User u : users.values()) {
            members += u.communities.contains(c.id) ? 1 : 0;
        }
        return map("id", c.id, "name", c.name, "image", "", "inv", viewer.communities.contains(c.id) ? 1 : 0,
                "corporation", c.corporation ? 1 : 0, "emailDomain", c.emailDomain == null ? "" : c.emailDomain,
                "public", c.password == null ? 1 : 0, "members", members);
    }

    private Object communityAction(String action, JsonObject p, User me, Community c) {
        if (c == null) {
            return fail(110, "Unknown community");
        }
        if (action.equals("entranceToCommunity")) {
            if (c.password != null && !c.password.equals(s(p, "password"))) {
                return fail(111, "Wrong community password");
            }
            me.communities.add(c.id);
            if (c.corporation) {
                me.corpCommunityId = c.id;
            }
        } else if (action.equals("leaveCommunity")) {
            if (!me.communities.remove(c.id)) {
                return fail(112, "You are not in this community");
            }
            if (me.corpCommunityId == c.id) {
                me.corpCommunityId = -1;
            }
        } else {
            String email = s(p, "email") == null ? "" : s(p, "email").trim().toLowerCase(Locale.US);
            if (c.password == null) {
                return fail(113, "This community has no password");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+") || (c.emailDomain != null && !email.endsWith("@" + c.emailDomain))) {
                return fail(114, c.emailDomain == null ? "Wrong e-mail" : "Only @" + c.emailDomain + " e-mails can get this password");
            }
            log("e-mail to " + email + ": the password of " + c.name + " is " + c.password);
        }
        return ok();
    }

    private Object promo(User u, String code) {
        code = code == null ? "" : code.trim().toUpperCase(Locale.US);
        User referrer = null;
        for (User x : users.values()) {
            referrer = x.regDate > 0 && promo(x).equals(code) ? x : referrer;
        }
        Integer sum = referrer != null ? Integer.valueOf(REFERRAL_SUM) : promoCodes.get(code);
        if (sum == null) {
            return fail(130, "Unknown promo code");
        }
        if (referrer == u) {
            return fail(131, "This is your own code: share it with friends");
        }
        if (!u.usedPromos.add(code)) {
            return fail(132, "You have already used this promo code");
        }
        u.credits += sum;
        transaction(u, sum, "bonus_credit");
        if (referrer != null) {
            referrer.credits += sum;
            transaction(referrer, sum, "bonus_credit");
            note(referrer, u, 13, u.firstName + " joined with your code: " + sum / 100 + " AED for you", -1);
        }
        return ok("promoType", "instant", "promoSum", String.format(Locale.US, "%.2f", sum / 100.0));
    }

    /** A user's own referral code: up to six letters of the first name and the id. */
    private static String promo(User u) {
        String letters = u.firstName == null ? "" : u.firstName.toUpperCase(Locale.US).replaceAll("[^A-Z]", "");
        return (letters.isEmpty() ? "RIDE" : letters.substring(0, Math.min(6, letters.length()))) + u.id;
    }

    private List<Map<String, Object>> cards(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Card c : cards) {
            if (c.userId == u.id) {
                list.add(map("cardId", c.id, "creditCardNumber", c.lastFour, "creditCardExpiration", c.expiration,
                        "default", Integer.valueOf(c.id).equals(u.defaultCard) ? 1 : 0));
            }
        }
        return list;
    }

    private void transaction(User u, int amount, String type) {
        transactions.add(new Object[]{u.id, amount, now(), type});
    }

    private void note(User to, User from, int type, String text, int rideId) {
        Note n = new Note();
        n.id = ++lastId;
        n.userId = to.id;
        n.fromId = from.id;
        n.type = type;
        n.text = text;
        n.rideId = rideId;
        n.timestamp = now();
        notes.add(n);
        log("notification to user " + to.id + ": " + text);
        BackendServer.push(to.phone, push(type, n.id, from, text, rideId));
    }

    /** The data of the push (GCM) that tells a user of something from another: strings, as GCM sends them. */
    private static Map<String, String> push(int type, int id, User from, String text, int rideId) {
        Map<String, String> data = new HashMap<>();
        data.put("t", String.valueOf(type));
        data.put("pid", String.valueOf(id));
        data.put("sender_user_id", String.valueOf(from.id));
        data.put("ride_id", String.valueOf(rideId));
        data.put("gcm.notification.title", from.firstName);
        data.put("gcm.notification.body", text);
        return data;
    }

    // ---- buddies: drivers and passengers whose homes and works are both near, in the same
    //      corporate community if either is in one

    private List<User> buddies(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            User driver = me.type == 0 ? me : u, passenger = me.type == 0 ? u : me;
            if (u.type != me.type && u.state.equals("done") && me.state.equals("done")
                    && driver.corpCommunityId == passenger.corpCommunityId
                    && km(driver.homeGps, passenger.homeGps) <= BUDDY_RANGE_KM
                    && km(driver.workGps, passenger.workGps) <= BUDDY_RANGE_KM) {
                list.add(u);
            }
        }
        return list;
    }

    /** Switches of a driver-passenger pair: enabled (by the passenger), favorite, morning, evening (by the driver). */
    private int[] pair(User driver, User passenger) {
        return pairs.computeIfAbsent(driver.id + ":" + passenger.id, k -> new int[]{1, 0, 1, 1});
    }

    private Map<String, Object> buddy(User u, User viewer) {
        int[] pair = u.type == 0 ? pair(u, viewer) : pair(viewer, u);
        List<Object> joined = new ArrayList<>();
        for (int id : u.communities) {
            joined.add(community(communities.get(id), u));
        }
        boolean driver = u.type == 0;
        return map("userId", u.id, "name", u.firstName, "avatar", url(u.avatar), "carPhoto", url(u.carPhoto),
                "enabled", pair[0], "morningEnabled", pair[2], "eveningEnabled", pair[3], "favorite", pair[1],
                "rating", rating(u), "joined", u.regDate, "rides", rides(u), "co2saved", co2(u), "about", u.about,
                "morningTimeStart", driver ? u.timeMorning : u.morningStart, "morningTimeEnd", driver ? u.timeMorning : u.morningEnd,
                "eveningTimeStart", driver ? u.timeEvening : u.eveningStart, "eveningTimeEnd", driver ? u.timeEvening : u.eveningEnd,
                "isNew", Math.max(u.commuteSince, viewer.commuteSince) > now() - NEW_BUDDY_SECONDS ? 1 : 0,
                "interests", u.interests, "unreadMessages", unread(u, viewer),
                "homeAddress", u.homeAddress, "homeGps", u.homeGps, "workAddress", u.workAddress, "workGps", u.workGps,
                "carWifi", u.carWifi, "noSmoking", u.noSmoking, "womanOnly", u.womanOnly, "proDriver", u.proDriver,
                "communities", joined);
    }

    // ---- bookings and rides

    private Object book(User me, String type, int date) {
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(date), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return fail(121, "Wrong date");
        }
        if (me.type != 1 || !"morning".equals(type) && !"evening".equals(type) || day.isBefore(LocalDate.now(ZONE))) {
            return fail(121, "A ride can't be booked for this time");
        }
        for (Booking x : bookings.values()) {
            if (x.passengerId == me.id && x.date == date && x.type.equals(type) && x.status.matches("pending|approved|confirm")) {
                return fail(122, "You already have a ride at this time");
            }
        }
        Booking b = new Booking();
        b.passengerId = me.id;
        b.type = type;
        b.date = date;
        b.price = price(me);
        User driver = findDriver(b, me);
        if (driver == null) {
            return fail(598, "No driver goes your way at this time");
        }
        b.id = ++lastId;
        bookings.put(b.id, b);
        assign(b, driver);
        return ok("passenger_booking_id", b.id);
    }

    /** A buddy driver who drives that day at a time in the passenger's window, has a seat and didn't decline; favourites first. */
    private User findDriver(Booking b, User passenger) {
        LocalDate day = LocalDate.parse(String.valueOf(b.date), DateTimeFormatter.BASIC_ISO_DATE);
        boolean morning = b.type.equals("morning");
        User best = null;
        for (User d : buddies(passenger)) {
            int[] pair = pair(d, passenger);
            int time = morning ? d.timeMorning : d.timeEvening;
            boolean fits = pair[0] == 1 && pair[morning ? 2 : 3] == 1 && !b.declinedBy.contains(d.id)
                    && d.daysOfWeek.charAt(day.getDayOfWeek().getValue() % 7) == '1'
                    && time >= (morning ? passenger.morningStart : passenger.eveningStart)
                    && time <= (morning ? passenger.morningEnd : passenger.eveningEnd)
                    && start(b.date, time) > now() && seatsTaken(d, b, "pending|approved|confirm") < SEATS;
            if (fits && (best == null || pair[1] > pair(best, passenger)[1]
                    || pair[1] == pair(best, passenger)[1] && km(d.homeGps, passenger.homeGps) < km(best.homeGps, passenger.homeGps))) {
                best = d;
            }
        }
        return best;
    }

    private int seatsTaken(User driver, Booking b, String statuses) {
        int taken = 0;
        for (Booking x : bookings.values()) {
            taken += x != b && x.driverId == driver.id && x.date == b.date && x.type.equals(b.type)
                    && x.status.matches(statuses) ? 1 : 0;
        }
        return taken;
    }

    private void assign(Booking b, User driver) {
        User passenger = users.get(b.passengerId);
        b.driverId = driver.id;
        b.timeStart = b.type.equals("morning") ? driver.timeMorning : driver.timeEvening;
        b.tsStarted = start(b.date, b.timeStart);
        long ride = WebServices.seconds(routeKm(passenger));
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochSecond(b.tsStarted + ride), ZONE);
        b.timeEnd = end.getHour() * 100 + end.getMinute();
        b.notHappenedMaybe = b.tsStarted + ride + NOT_HAPPENED_AFTER_SECONDS;
        note(driver, passenger, 1, passenger.firstName + " asks you for the " + b.type + " ride on " + day(b.date), b.id);
    }

    private Object ride(String action, JsonObject p, User me, Booking b, boolean asDriver) {
        User other = users.get(asDriver ? b.passengerId : b.driverId);
        switch (action) {
            case "passengerCancelBooking":
                if (!b.status.matches("pending|approved")) {
                    return fail(123, "This ride can't be cancelled any more");
                }
                b.status = "cancelled";
                note(other, me, 7, me.firstName + " cancelled the " + b.type + " ride on " + day(b.date), b.id);
                return ok();
            case "driverAcceptRideRequest":
                if (!b.status.equals("pending")) {
                    return fail(124, "This request is no longer open");
                }
                if (seatsTaken(me, b, "approved|confirm") >= SEATS) {
                    return fail(125, "Your car is full for this ride");
                }
                b.status = "approved";
                note(other, me, 3, me.firstName + " takes you on the " + b.type + " ride on " + day(b.date), b.id);
                return ok();
            case "driverDeclineRideRequest":
                if (!b.status.equals("pending")) {
                    return fail(124, "This request is no longer open");
                }
                b.declinedBy.add(me.id);
                User next = findDriver(b, other);
                if (next != null) {
                    assign(b, next);
                } else {
                    b.status = "cancelled";
                    note(other, me, 4, "No driver could take your " + b.type + " ride on " + day(b.date), b.id);
                }
                return ok();
            case "driverGetNowDetails":
            case "driverUpdateNowDetails":
            case "passengerGetNowDetails":
            case "passengerUpdateNowDetails":
                if (!b.status.matches("approved|confirm")) {
                    return fail(126, "This ride is not going on");
                }
                String gps = s(p, asDriver ? "GPSdriver" : "GPSpassenger");
                if (WebServices.point(gps) != null) {
                    if (asDriver) {
                        b.gpsDriver = gps;
                    } else {
                        b.gpsPassenger = gps;
                    }
                }
                return asDriver ? ok("GPSpassenger", b.gpsPassenger, "bookingInfo", bookingInfo(b, me))
                        : ok("GPSdriver", b.gpsDriver, "bookingInfo", bookingInfo(b, me), "freePoints", me.credits);
            case "passengerConfirmRideComplete":
            case "driverConfirmRideComplete":
                if (b.status.equals("approved") && b.tsStarted <= now()) {
                    pay(b);
                    note(other, me, asDriver ? 5 : 6, me.firstName + " confirmed the ride on " + day(b.date), b.id);
                } else if (!b.status.matches("confirm|finished")) {
                    return fail(78, "This ride cannot be finished");
                }
                return ok("paidError", 0, "ridePrice", b.price, "freePointsLess", b.freePointsLess,
                        "driverReward", b.driverReward, "paidType", b.paidType);
            case "markRideNotHappened":
                if (!b.status.matches("pending|approved")) {
                    return fail(127, "This ride has already been confirmed");
                }
                b.status = "not_happened";
                note(other, me, asDriver ? 4 : 7, me.firstName + " says the ride on " + day(b.date) + " did not happen", b.id);
                return ok();
            default: // feedback
                if (b.status.matches("cancelled|not_happened")) {
                    return fail(90, "This ride was cancelled");
                }
                if (!b.status.matches("confirm|finished") || rated(b, me)) {
                    return fail(128, rated(b, me) ? "You have already rated this ride" : "Please confirm the ride first");
                }
                if (i(p, "feedback") < 1 || i(p, "feedback") > 50) {
                    return fail(129, "Please choose from 1 to 5 stars");
                }
                other.ratings.add(i(p, "feedback"));
                if (asDriver) {
                    b.ratedByDriver = true;
                } else {
                    b.ratedByPassenger = true;
                }
                b.status = "finished";
                return ok();
        }
    }

    /** What the passenger pays: credits first, then the default card, else cash to the driver. */
    private void paymentOf(Booking b) {
        User passenger = users.get(b.passengerId);
        b.freePointsLess = Math.min(passenger.credits, b.price);
        b.paidType = b.freePointsLess == b.price ? "free" : passenger.defaultCard != null ? "card" : "cash";
        b.driverReward = b.price * DRIVER_SHARE_PERCENT / 100;
    }

    private void pay(Booking b) {
        User passenger = users.get(b.passengerId), driver = users.get(b.driverId);
        paymentOf(b);
        b.status = "confirm";
        if (b.freePointsLess > 0) {
            passenger.credits -= b.freePointsLess;
            transaction(passenger, b.freePointsLess, "cash_out");
        }
        if (b.paidType.equals("cash")) {
            transaction(driver, b.price, "cash");
        } else {
            driver.credits += b.driverReward;
            transaction(driver, b.driverReward, "credit");
        }
        if (b.paidType.equals("card")) {
            for (Card c : cards) {
                if (c.id == passenger.defaultCard) {
                    log("charged card " + c.token + " (" + c.lastFour + ") " + (b.price - b.freePointsLess) / 100.0 + " AED for ride " + b.id);
                }
            }
        }
    }

    private Map<String, Object> bookingInfo(Booking b, User viewer) {
        boolean driver = b.driverId == viewer.id;
        User other = users.get(driver ? b.passengerId : b.driverId), car = users.get(b.driverId);
        boolean morning = b.type.equals("morning");
        if (!b.status.matches("confirm|finished")) {
            paymentOf(b);
        }
        return map("id", b.id, "user_id", other.id, "name", other.firstName, "pictureURL", url(other.avatar),
                "carPictureURL", url(car.carPhoto), "rating", rating(other), "date", b.date,
                "timeStart", b.timeStart, "timeEnd", b.timeEnd, "price", b.price,
                "favorite", pair(car, users.get(b.passengerId))[1],
                "GPSFrom", morning ? other.homeGps : other.workGps, "GPSTo", morning ? other.workGps : other.homeGps,
                "addressFrom", morning ? other.homeAddress : other.workAddress, "addressTo", morning ? other.workAddress : other.homeAddress,
                "status", b.status, "type", b.type, "tsStarted", b.tsStarted, "notHappenedMaybe", b.notHappenedMaybe,
                "phone", other.phone, "unreadMessages", unread(other, viewer), "free_ride", b.paidType.equals("free") ? 1 : 0,
                "paidType", b.paidType, "freePointsLess", b.freePointsLess, "driverReward", b.driverReward, "paidError", 0,
                "isRating", rated(b, viewer) ? 1 : 0);
    }

    private static boolean rated(Booking b, User viewer) {
        return b.driverId == viewer.id ? b.ratedByDriver : b.ratedByPassenger;
    }

    private int rides(User u) {
        int n = 0;
        for (Booking b : bookings.values()) {
            n += (b.driverId == u.id || b.passengerId == u.id) && b.status.matches("confirm|finished") ? 1 : 0;
        }
        return n;
    }

    private float co2(User u) {
        double kg = 0;
        for (Booking b : bookings.values()) {
            if ((b.driverId == u.id || b.passengerId == u.id) && b.status.matches("confirm|finished")) {
                kg += routeKm(users.get(b.passengerId)) * CO2_KG_PER_KM;
            }
        }
        return (float) kg;
    }

    private static int rating(User u) {
        int sum = 0;
        for (int r : u.ratings) {
            sum += r;
        }
        return u.ratings.isEmpty() ? 0 : Math.round((float) sum / u.ratings.size());
    }

    private static double km(String a, String b) {
        double[] p = WebServices.point(a), q = WebServices.point(b);
        return p == null || q == null ? Double.MAX_VALUE : WebServices.km(p, q);
    }

    private static double routeKm(User u) {
        double km = km(u.homeGps, u.workGps);
        return km == Double.MAX_VALUE ? 0 : km;
    }

    private static int price(User u) {
        return PRICE_BASE + (int) Math.round(routeKm(u) * PRICE_PER_KM);
    }

    private static long start(int date, int hhmm) {
        return LocalDate.parse(String.valueOf(date), DateTimeFormatter.BASIC_ISO_DATE)
                .atTime(hhmm / 100 % 24, hhmm % 100 % 60).atZone(ZONE).toEpochSecond();
    }

    private static int date(LocalDate day) {
        return Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static String day(int date) {
        return LocalDate.parse(String.valueOf(date), DateTimeFormatter.BASIC_ISO_DATE)
                .format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.US));
    }

    // ---- chat: a room is a pair of users; ChatRoomModel.id is the partner's user id

    private Object chat(String action, JsonObject p, User me) {
        if (action.equals("getChatRooms")) {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (User u : users.values()) {
                if (chatRooms.contains(room(me.id, u.id))) {
                    rooms.add(chatRoom(u, me));
                }
            }
            rooms.sort(Comparator.comparingInt(r -> -(int) r.get("last_message_timestamp")));
            return ok("result", rooms);
        }
        User other = users.get(action.equals("sendChatMessage") ? i(p, "sendUserId") : i(p, "userId"));
        if (other == null || other == me) {
            return fail(102, "Unknown user");
        }
        switch (action) {
            case "getOneChatRoom":
                return ok("room", chatRoom(other, me));
            case "createChatRoom":
                chatRooms.add(room(me.id, other.id));
                return ok();
            case "sendChatMessage":
                if (s(p, "message") == null || s(p, "message").trim().isEmpty()) {
                    return fail(170, "The message is empty");
                }
                Message m = new Message();
                m.id = ++lastId;
                m.from = me.id;
                m.to = other.id;
                // Strictly later than the last message, as the app asks for messages after a date.
                m.date = messages.isEmpty() ? now() : Math.max(now(), messages.get(messages.size() - 1).date + 1);
                m.text = s(p, "message");
                messages.add(m);
                chatRooms.add(room(me.id, other.id));
                // Stored as the app sends it (escaped); the push shows it as typed.
                BackendServer.push(other.phone, push(0, m.id, me, StringEscapeUtils.unescapeJava(m.text), -1));
                return ok();
            default: // getChatMessages
                List<Message> between = new ArrayList<>();
                for (Message x : messages) {
                    if ((x.from == me.id && x.to == other.id) || (x.from == other.id && x.to == me.id)) {
                        between.add(x);
                    }
                }
                if (p.has("nextDate")) {
                    between.removeIf(x -> x.date <= p.get("nextDate").getAsLong());
                } else {
                    if (p.has("oldDate")) {
                        between.removeIf(x -> x.date >= p.get("oldDate").getAsLong());
                    }
                    between = between.subList(Math.max(0, between.size() - CHAT_PAGE), between.size());
                }
                List<Object> list = new ArrayList<>();
                for (Message x : between) {
                    list.add(map("date", x.date, "message_id", x.id, "owner_id", x.from, "status", x.read ? 1 : 0, "message", x.text));
                    x.read |= x.to == me.id;
                }
                return ok("messages", list);
        }
    }

    private static String room(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    private Map<String, Object> chatRoom(User other, User me) {
        Message last = null;
        for (Message x : messages) {
            last = (x.from == me.id && x.to == other.id) || (x.from == other.id && x.to == me.id) ? x : last;
        }
        return map("id", other.id, "name", other.firstName, "avatar", url(other.avatar),
                "status", chatRooms.contains(room(me.id, other.id)) ? 1 : 0, "unreadMessagesCount", unread(other, me),
                "last_message_text", last == null ? "" : last.text, "last_message_timestamp", last == null ? 0 : (int) last.date,
                "last_message_from_id", last == null ? 0 : last.from);
    }

    /** Unread messages to a user, from one sender or (null) from anyone. */
    private int unread(User from, User to) {
        int n = 0;
        for (Message x : messages) {
            n += x.to == to.id && !x.read && (from == null || x.from == from.id) ? 1 : 0;
        }
        return n;
    }
}
