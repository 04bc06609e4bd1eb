package net.zalvotix.stubserver;

// Stand-in for the game server (not the real one): answers on 127.0.0.1 every endpoint the app
// calls (the app's R.string URL templates in res/values, ApiImpl, the Retrofit interfaces, the
// content endpoint and the hosted-login domain that initialize names) with the JSON the app's
// models read, computed from the in-memory State. Routing is by the path after "webresources", so
// every placeholder host lands here.
//
// Start: GameServer server = GameServer.start(0); System.setProperty("server.url", server.url());
// then set server.state's switches (State.set names them).

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;

public class GameServer {
    public final State state = new State();
    private final HttpServer http;
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, byte[]> zips = new HashMap<>();
    private final String base;
    private long cardIds;

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        for (State.Game g : state.games) zips.put(g.id, Assets.gameZip(g));
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in game server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free one). */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    /** The value for the "server.url" setting: http://127.0.0.1:port */
    public String url() {
        return base;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (state.down) { // connection error: drop the connection without an answer
                ex.close();
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            byte[] body = read(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json.readValue(text, Map.class)).entrySet())
                    q.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            } else if (text.contains("=")) parse(text, q);
            if (path.startsWith("/content/") || path.endsWith(".png")) { // content endpoint, default avatar
                content(ex, path.startsWith("/content/") ? path.substring(8) : path);
                return;
            }
            if (path.contains("/info/")) { // rules, terms, privacy pages
                send(ex, 200, "text/html", ("<html><body><h1>" + path + "</h1><p>Official rules of the stand-in.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            int w = path.indexOf("webresources");
            String key = w >= 0 ? path.substring(w + 12) : path;
            Object reply;
            synchronized (state) {
                reply = route(key.endsWith("/") && key.length() > 1 ? key.substring(0, key.length() - 1) : key, q,
                        ex.getRequestURI().getRawQuery());
            }
            if (key.equals("/spindata") && state.dropSpinReply) { // the spin is made, its reply lost
                state.dropSpinReply = false;
                ex.close();
                return;
            }
            if (reply == null) send(ex, 404, "text/plain", new byte[0]);
            else if (reply instanceof String) send(ex, 200, "text/html", ((String) reply).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json", json.writeValueAsBytes(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> q) throws UnsupportedEncodingException {
        if (query == null) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** /content/images/{name}.png: a placeholder PNG; /content/games2016/{id}.zip: the game zip. */
    private void content(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/games2016/") && path.endsWith(".zip")) {
            byte[] zip = zips.get(path.substring(11, path.length() - 4));
            send(ex, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
        } else if (path.endsWith(".png")) {
            send(ex, 200, "image/png", Assets.png(path, 64, 64));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> l(Object... v) {
        return new ArrayList<>(Arrays.asList(v));
    }

    static Map<String, Object> ok() {
        return o("statusCode", "SUCCESS");
    }

    static Map<String, Object> fail(String code, String message) {
        return o("statusCode", "FAILURE", "errorCode", code, "errorMessage", message);
    }

    /** A Root reply (model.Root subclasses): status, user, more. */
    Map<String, Object> root(Map<String, Object> status, State.Player p, Object... more) {
        Map<String, Object> m = o(more);
        m.put("status", status);
        if (p != null) m.put("user", user(p));
        return m;
    }

    /** A reply with statusDTO (BaseResponseModel, the Retrofit ...Ro models): statusDTO, user, more. */
    Map<String, Object> dto(Map<String, Object> status, State.Player p, Object... more) {
        Map<String, Object> m = o(more);
        m.put("statusDTO", status);
        if (p != null) m.put("user", user(p));
        return m;
    }

    Map<String, Object> user(State.Player p) {
        long now = System.currentTimeMillis();
        List<Object> unlocked = l();
        for (State.Game g : state.games) if (g.level <= p.level) unlocked.add(g.id);
        List<Object> prizes = l();
        for (Map<String, Object> prize : p.prizes) if (!p.claims.contains("prize" + prize.get("claimId"))) prizes.add(prize);
        return o("userid", p.id, "username", p.name, "facebookName", p.facebookId == null ? null : p.name,
                "guest", p.guest, "state", p.unverified ? "UNVERIFIED" : p.guest ? "GUEST" : "VERIFIED", "email", p.email,
                "avatarURL", p.avatar,
                "tokens", p.tokens, "level", p.level, "percentLevelComplete", (float) p.xp / State.xpFor(p.level),
                "percentageMeter", (double) p.xp / State.xpFor(p.level),
                "nextLevel", o("bonusTokens", 1000 * (p.level + 1), "bonusUnit", "tokens"),
                "nextDrawingEntries", p.entries, "bigDrawingEntries", p.entries, "maxBet", 100, "maxLines", 10,
                "initialBet", 1, "freeSpinBet", 1, "freeSpinLines", 10, "freeSpinsCount", p.freeSpins,
                "lastSpinTimestamp", p.lastSpin, "monthlyPrizePrefix", "monthly", "dayNumber", p.dailyDay,
                "randomText", l("Shuffling the reels", "Polishing the tokens", "Counting the prizes"),
                "timers", o("MEGABONUS", timer(p, "MEGABONUS", now), "MINIBONUS", timer(p, "MINIBONUS", now),
                        "FREESPINBONUS", timer(p, "FREESPINBONUS", now), "SWEEPSTAKES_NON_IW", timer(p, "SWEEPSTAKES_NON_IW", now)),
                "nextHourlyBonusInSeconds", Math.max(0, (p.bonusAt.getOrDefault("HOURLY", 0L) - now) / 1000),
                "nextDrawingTime", 86_400_000L - now % 86_400_000L, "nextMonthlyTime", 30 * 86_400_000L,
                "adsAvailable", state.ads && p.adFreeUntil < now, "purchaseMade", p.purchases, "subscribeState", "FREE",
                "scratchesRegular", p.scratchesRegular, "scratchesBonus", p.scratchesBonus, "scratchesSweep", p.scratchesSweep,
                "totalSpins", p.totalSpins, "totalTokensWon", p.totalWon, "biggestTokenWin", p.biggestWin,
                "tutorialFinished", p.tutorial, "tutorialFinished2", p.tutorial2, "hasUnclaimedGifts", !p.gifts.isEmpty(),
                "accountNotificationOptOut", !p.notifications, "dailyDrawingNotificationOptOut", !p.daily,
                "unlockedGames", unlocked, "unclaimedPrizes", prizes, "dateJoined", p.joined,
                "userRank", o("rank", seasonRank(p), "points", seasonPoints(p) % 10, "pointsLeft", 10 - seasonPoints(p) % 10));
    }

    private static List<Object> timer(State.Player p, String bonus, long now) {
        return l(Math.max(0, p.bonusAt.getOrDefault(bonus, 0L) - now));
    }

    /** InitializationData: content endpoint, login domain, images, games with their paytables, store. */
    Map<String, Object> initData(State.Player p) {
        List<Object> games = l(), graphics = l(), hotspots = l(), iaps = l(), codes = l();
        for (State.Game g : state.games)
            if (state.tutorialGame || !g.id.equals("1gold_rush")) games.add(o("id", g.id, "name", g.name, "level", g.level, "unlocked", g.level <= p.level, "maxBet", g.maxBet,
                    "maxLines", g.lines, "comboList", g.combos, "comboPays", g.pays, "freespins", g.freespins,
                    "bonusGameThreshold", 3, "classic", false, "bonusGameTextColor", "#ffffff"));
        for (String id : new String[]{"iwUnregisteredImage_android", "iwClassicUnregisteredImage_android",
                "iwConnectedImage_android", "iwClassicConnectedImage_android", "widget_heading_info", "widget_heading_timer",
                "widget_premium", "widget_classic", "weekly_1000", "daily_100", "super_10000", "scratchcard_inverntory_bg",
                "iw_hr_image_android", "iw_mm_image_android", "iw_highroller_1", "iw_highroller_2", "iw_highroller_5",
                "iw_madmoney_1", "iw_madmoney_2", "iw_madmoney_5", "popup_slot_start"})
            graphics.add(o("graphicId", id, "graphicValue", "graphics/" + id));
        int y = 50; // dp from the background's top left
        for (String b : new String[]{"MEGABONUS", "MINIBONUS", "FREESPINBONUS"}) {
            hotspots.add(o("action", "PLACER", "argument", "Timer " + b, "x", 10, "y", y, "width", 120, "height", 50));
            hotspots.add(o("action", "PLACER", "argument", "Button " + b, "argument2", "megabonus/button, megabonus/button_off",
                    "x", 140, "y", y, "width", 100, "height", 50));
            y += 70;
        }
        hotspots.add(o("action", "CLOSE", "x", 240, "y", 0, "width", 40, "height", 40));
        hotspots.add(o("action", "REWARD", "x", 10, "y", y, "width", 230, "height", 50));
        for (Map.Entry<String, long[]> e : PACKS.entrySet()) {
            long[] v = e.getValue();
            iaps.add(o("iTunesCode", e.getKey(), "imageName", "iap/" + e.getKey(), "value", v[0], "baseValue", v[0] * 4 / 5,
                    "percentageValue", 25, "snipeText", "+25%", "snipeColor", "ff8800"));
            codes.add(o("iapCode", e.getKey(), "iapType", "TOKENS", "thankYouCoins", v[0], "defaultAmount", v[0], "dollarPrice", v[1] / 100f));
        }
        for (Map.Entry<String, Integer> e : SUBS.entrySet())
            codes.add(o("iapCode", e.getKey(), "iapType", "SUBSCRIPTION", "dollarPrice", e.getValue() / 100f));
        return o("contentEndpoint", base + "/content",
                "cognitoConfig", o("domain", base + "/cognito", "clientId", "stand-in", "secretKey", "stand-in", "redirect", base + "/cognito/done"),
                "backgroundImages", o("background", "lobby/background", "pop", "lobby/pop", "splash4", "lobby/splash4",
                        "splash5", "lobby/splash5", "bar_background", "lobby/bar", "lobby_footer_button", "lobby/footer",
                        "lobby_footer_hit_button", "lobby/footer_hit", "removeAds", "lobby/remove_ads"),
                "graphics", graphics, "hiwimages", l(l("hiw/hiw_1", "hiw/hiw_1_text"), l("hiw/hiw_2", "hiw/hiw_2_text")),
                "lobbyGameAds", l(), "lobbyHeros", l(hero("HOWITWORKS", null), hero("GAME", "fruits"), hero("POPUPBILLBOARD", "welcome"),
                        hero("LEADERBOARD", null)),
                "lobbyPopups", l(popup("welcome")), "games", games,
                "playersClub", o("campaignName", "players_club", "popupId", "p_players_club", "imageName", "popups/players_club",
                        "hotspots", l(o("action", "CLOSE", "x", 0, "y", 0, "width", 32, "height", 32),
                                o("action", "IAPPURCHASE", "argument", String.join(",", SUBS.keySet()), "x", 0, "y", 32, "width", 64, "height", 32))),
                "inAppPurchaseItems", iaps, "iapcodes", codes,
                "messages", o("bet_steps", "1,2,5,10,20,50,100", "iapGridImage", "iap/grid", "spin_minimum_time", 1.0f,
                        "rulesURL", base + "/info/rules", "termsURL", base + "/info/terms", "privacyURL", base + "/info/privacy",
                        "eulaURL", base + "/info/eula", "twitterUser", "example", "facebookUser", "example",
                        "youtubeChannel", "example", "instagramUser", "example", "disclaimer", "No purchase necessary.",
                        "daily_bonus_fine_print", "Come back every day for a bigger bonus.", "claim_hourly_bonus_button", "Collect",
                        "emailbody", "Come and play with me!", "first_ux_images_count", 0,
                        "take_coins_win_message", "Take %@ coins instead of the cash?"),
                "clientSettings", o("isStoreMode", state.storeMode, "logs_enabled_android", false, "analytics_enabled_android", false, "response_threshold_log", 30,
                        "enableScratchCards", true, "show_real_dollars_sweeps", state.realDollarSweeps, "share_message", "https://app.example/invite",
                        "cash_share_message", "https://app.example/won", "initialize_load_screen_max_seconds", 30,
                        "autoclose_bonus_game_seconds", 10, "autoclose_level_up_seconds", 5, "autochoose_bonus_game_seconds", 10,
                        "autoclose_instant_win_interstitial_seconds", 5, "multi_sweepstake_prizes", 1, "season_sweepstake_name", "Season",
                        "lobby_background_music", "lobby"),
                "collectBonus", o("campaignName", "collect", "imageName", "megabonus/collect", "hotspots", hotspots),
                "recentWinners", l(o("name", "Sam", "date", "2024-01-01", "location", "Ohio", "amount", 100)),
                "faqSections", l(o("title", "Playing", "faqs", l(o("question", "How do I win?", "answer", "Spin and collect entries.")))),
                "winMessages", l(o("percentage", 10, "messageImage", "win/big")), "bonusWheelValuesImage", "bonus/wheel",
                "adInterstitialSecondsDelay", 60, "inGameAdMinutes", 3, "instantWinMinLines", state.iwMinLines, "instantWinMinBet", state.iwMinBet,
                "instantWinClassicMinLines", state.iwMinLines, "instantWinClassicMinBet", state.iwClassicMinBet,
                "iwClassicPayouts", l(1, 2, 5), "iwNewPayouts", l(1, 2, 5), "lobbyBackground", "lobby/background");
    }

    /** Token packs: store code -> {tokens, price in cents}. */
    static final Map<String, long[]> PACKS = new LinkedHashMap<>();
    static {
        PACKS.put("tokens_small", new long[]{10_000, 99});
        PACKS.put("tokens_medium", new long[]{60_000, 499});
        PACKS.put("tokens_large", new long[]{150_000, 999});
    }

    /** Subscription plans (the player-club popup offers them): store code -> price in cents. */
    static final Map<String, Integer> SUBS = new LinkedHashMap<>();
    static {
        SUBS.put("vip_subscription_weekly", 299);
        SUBS.put("vip_subscription_monthly", 999);
    }

    /** Match-16 store codes -> hearts they give (0: a month without ads). */
    static final Map<String, Integer> M16_ITEMS = new HashMap<>();
    static {
        M16_ITEMS.put("m16_ad_free_month", 0);
        M16_ITEMS.put("m16_hearts_4.99", 20);
        M16_ITEMS.put("m16_hearts_7.99", 40);
    }

    // ---------------------------------------------------------------- endpoints

    private Object route(String key, Map<String, String> q, String rawQuery) {
        String device = first(q, "deviceid", "androidid");
        String uid = first(q, "userid", "userId");
        if (key.equals("/initialize")) {
            if (!State.versionOk(q.get("version"), state.minVersion))
                return root(fail("BADVERSION", "Please update the app."), null);
            State.Player p = uid == null || uid.isEmpty() ? state.newPlayer(device, state.startUnverified) : state.player(uid, device);
            state.onDevice(device, p.id);
            return root(ok(), p, "data", initData(p), "instantWinnerGame", state.iwGame, "instantWinnerClassicGame", state.iwClassicGame,
                    "instantGameEndTimeMillis", System.currentTimeMillis() + 86_400_000L);
        }
        if (key.startsWith("/cognito/")) return cognito(key.substring(8), q, device);
        State.Player p = state.player(uid, device);
        switch (key) {
            // ----- launch, lobby entry, log out
            case "/logout":
                return root(ok(), state.newPlayer(device, false));
            case "/updatevalues": {
                String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
                if (!state.dailyBonus || today.equals(p.lastDaily)) return root(ok(), p, "lobbyPopup", nextPopup(p)); // credited once a day
                p.lastDaily = today;
                p.dailyDay = Math.min(p.dailyDay + 1, 7);
                int item = new Random().nextInt(WHEEL); // the wheel's item the spin stops on
                long bonus = 500L * p.dailyDay, spin = wheelValue(item);
                state.credit(p, bonus + spin, "DAILY", "Daily bonus day " + p.dailyDay);
                return root(ok(), p, "dailyBonus", o("dayNumber", p.dailyDay, "dayNumberString", "Day " + p.dailyDay,
                        "dayBonus", bonus, "overallBonusTotal", bonus + spin, "bonusSpins", l(item),
                        "bonusSpinValue", spin, "friendMultiplier", 0, "numberFriends", 0, "totalFriendBonus", 0, "max", p.dailyDay == 7,
                        "newUserBonusImageName", "popups/daily_bonus_day" + p.dailyDay)); // the day's popup
            }
            case "/user/get":
                return dto(ok(), p);
            case "/messages/get": { // a rewarded video's popup, once, else the next lobby popup
                Long reward = p.rewardPopups.poll();
                return dto(ok(), p, "data", reward == null ? nextPopup(p) : o("popupId", "reward", "campaignName", "REWARDEDVIDEO",
                        "imageName", "popups/reward", "bonusTokens", reward, "hotspots", l(o("action", "CLOSE", "x", 0, "y", 0, "width", 600, "height", 400))));
            }
            case "/messages/click":
            case "/feedback/buttonpressed":
            case "/popupclicked":
                state.actions.add(key + "?" + rawQuery);
                return root(ok(), p);
            case "/claimbonus": {
                long now = System.currentTimeMillis();
                if (p.bonusAt.getOrDefault("HOURLY", 0L) > now) return root(fail("NOTREADY", "Bonus not ready yet."), p);
                p.bonusAt.put("HOURLY", now + 3_600_000L);
                state.credit(p, 250, "HOURLY", "Hourly bonus");
                return root(ok(), p);
            }
            case "/account/install":
            case "/account/referred":
                state.actions.add(key + "?" + rawQuery + " " + q.get("referred"));
                if (q.get("referred") != null && p.claims.add("referral")) { // a user id, or an install referrer naming it
                    State.Player referrer = state.players.get(q.get("referred").replaceAll(".*invitedby=([^&]*).*", "$1"));
                    if (referrer != null) state.credit(referrer, 1000, "REFERRAL", "Friend joined");
                }
                return dto(ok(), null);
            case "/stwanalytics":
            case "/log":
            case "/auditevent":
            case "/logtransition":
            case "/visitor/visit":
            case "/feedback/sendmessage":
                state.actions.add(key + "?" + (rawQuery == null ? "" : rawQuery) + (q.containsKey("visitScreen") ? " " + q.get("visitScreen") : ""));
                return root(ok(), p);
            case "/promocode/redeem": {
                String code = q.get("promocode");
                state.actions.add(key + "?" + rawQuery);
                if (uid == null || uid.isEmpty()) return root(fail("NOUSER", "Unknown player."), null);
                if (code == null || !p.claims.add("promo:" + code)) return root(fail("USED", "Promo code already used."), p);
                state.credit(p, 1000, "PROMO", "Promo code " + code);
                return root(ok(), p);
            }
            // ----- slot games
            case "/gamedata": {
                State.Game g = state.game(q.get("gameid"));
                return root(ok(), p, "data", o("reels", g.reels, "maxBet", g.maxBet, "linesCount", g.lines));
            }
            case "/spindata": {
                State.Game g = state.game(q.get("gameid"));
                if (g.level > p.level) return root(fail("DISPLAYMSG", "This game unlocks at level " + g.level + "."), p);
                int bet = integer(q.get("bet"), 1), lines = integer(q.get("lines"), 1);
                Map<String, Object> results = state.spin(p, g, bet, lines);
                if (results == null) return root(fail("DISPLAYMSG", "Not enough tokens."), p);
                Map<String, Object> up = state.addXp(p, (long) bet * lines);
                p.lastSpinData = o("results", results);
                return root(ok(), p, "data", p.lastSpinData, "levelUp", up);
            }
            case "/spindata/check": {
                long asked = q.get("lastSpinTimestamp") == null ? 0 : Long.parseLong(q.get("lastSpinTimestamp").trim());
                if (p.lastSpinData == null || p.lastSpin <= asked) return dto(fail("NOSPIN", "No spin after that time."), null);
                return dto(ok(), null, "data", o("user", user(p), "spinData", p.lastSpinData));
            }
            // ----- bonuses
            case "/morecoins/mega": { // the wheel stops on a random item and pays its value
                int item = new Random().nextInt(WHEEL);
                return moreCoins(p, "MEGABONUS", "TOKENS", (int) wheelValue(item) * 4, 4, item);
            }
            case "/morecoins/mini":
                return moreCoins(p, "MINIBONUS", "GREENCARD", 1, 1);
            case "/morecoins/freespin":
                return moreCoins(p, "FREESPINBONUS", "FREE_SPINS", 10, 2);
            case "/morecoins/sweeps":
                return moreCoins(p, "SWEEPSTAKES_NON_IW", "SWEEPS_ENTRIES", 25, 8);
            case "/morecoins/sweepsClassic":
                return moreCoins(p, "SWEEPSTAKES_CLASSIC", "SWEEPS_ENTRIES", 25, 8);
            case "/morecoins/sweepsPremium":
                return moreCoins(p, "SWEEPSTAKES_PREMIUM", "SWEEPS_ENTRIES", 50, 8);
            case "/user/finishTutorial":
                p.tutorial = true;
                return dto(ok(), null);
            case "/user/finishTutorial/2":
                p.tutorial2 = true;
                return dto(ok(), null);
            case "/season/dashboard/sweep":
                return season(p, "sweep");
            case "/season/dashboard/claim/v2": {
                int rank = integer(q.get("rank"), 1);
                if (rank > seasonRank(p) || !p.claims.add("season" + rank)) return dto(fail("NOTAVAILABLE", "Rank not reached."), null);
                state.credit(p, 1000L * rank, "SEASON", "Season rank " + rank);
                p.entries += 10L * rank;
                return dto(ok(), null, "data", o("currentReward", reward(rank), "nextReward", reward(rank + 1),
                        "currentRank", rank, "nextRank", rank + 1, "nextOpenMulti", false, "nextOpenPremium", false));
            }
            case "/subs/prizelist": {
                long now = System.currentTimeMillis(), hour = 3_600_000L;
                List<Object> items = l();
                for (int i = 0; i < 4; i++) { // the last hour's (drawn), this hour's (open), the next ones
                    State.Game g = state.games.get(i % state.games.size());
                    long start = now - now % hour + (i - 1) * hour;
                    items.add(o("startTimeInMillis", start, "finishTimeInMillis", start + hour, "durationMinutes", 60,
                            "durationMilliseconds", hour, "gameId", g.id, "gameImgUrl", "games2016/" + g.id + "/" + g.id,
                            "cash", 100 * (i + 1), "isSelected", i == 0, "isClassic", i % 2 == 1, "isPlayable", i == 1));
                }
                return dto(ok(), null, "data", o("nextBigPrize", items.get(items.size() - 1), "items", items));
            }
            case "/subs/sku/android":
                return dto(ok(), null, "data", null); // the plan the player holds: none, subscribing answers unpaid here
            case "/subs/subscribe/android":
                return o("subscribeSuccess", false); // subscriptions answer unpaid here
            // ----- sweeps, contests, prizes
            case "/contest/sweeps": { // a row's timer runs while its provider's entry waits; entries in 1/10000
                long now = System.currentTimeMillis(), day = 86_400_000L, start = now - now % day;
                List<Object> rows = l();
                String[][] sweeps = {{"daily", "SWEEPSTAKES_NON_IW", "1", "100"}, {"weekly", "SWEEPSTAKES_NON_IW", "7", "1000"},
                        {"classic", "SWEEPSTAKES_CLASSIC", "1", "50"}, {"premium", "SWEEPSTAKES_PREMIUM", "1", "250"}};
                for (String[] s : state.sweeps ? sweeps : new String[0][])
                    rows.add(o("start", start, "end", start + Long.parseLong(s[2]) * day, "name", s[0], "entries", p.entries * 10000,
                            "cash", Long.parseLong(s[3]), "timerLeft", Math.max(0, p.bonusAt.getOrDefault(s[1], 0L) - now), "hidden", false));
                return dto(ok(), null, "data", rows);
            }
            case "/contest/entries": {
                List<Object> contests = l();
                long day = 86_400_000L, left = day - System.currentTimeMillis() % day;
                for (String type : new String[]{"daily", "primetime", "weekly", "superly"})
                    contests.add(o("type", type, "entries", p.entries, "timeLeft", type.equals("weekly") ? left + 6 * day
                            : type.equals("superly") ? left + 29 * day : left, "enabled", !p.guest || type.equals("daily"),
                            "turnable", false, "showInfo", true));
                return o("contests", contests);
            }
            case "/fulfill/submit":
            case "/fulfill/sendEmail": {
                String claim = first(q, "drawid", "claimid");
                if (uid == null) // sendEmail names the claim only: its owner claims
                    for (State.Player x : state.players.values()) for (Map<String, Object> prize : x.prizes) if (prize.get("claimId").equals(claim)) p = x;
                Map<String, Object> won = null;
                for (Map<String, Object> prize : p.prizes) if (Objects.equals(claim, prize.get("prizeId"))) won = prize;
                if (won != null) claim = String.valueOf(won.get("claimId"));
                if (claim == null || !p.claims.add("prize" + claim)) return root(fail("CLAIMED", "Prize already claimed."), p);
                if (won != null && "TOKENS".equals(q.get("paymenttype"))) // an instant prize taken as its coins
                    state.credit(p, ((Number) won.get("tokenValue")).longValue(), "PRIZE", "Prize " + claim + " in coins");
                if (q.get("email") != null) p.email = q.get("email");
                return key.equals("/fulfill/sendEmail") ? dto(ok(), null) : root(ok(), p);
            }
            // ----- leaderboard
            case "/leaderboard/info": {
                List<Object> board = l();
                for (int i = 1; i <= 3; i++) board.add(o("position", i, "prizes", l(prize(4 - i))));
                return dto(ok(), null, "data", o("daily_won", board, "daily_spins", board, "daily_spins_iw", board,
                        "weekly_won", board, "weekly_spins", board, "weekly_spins_iw", board));
            }
            case "/leaderboard/user": { // a prize to claim while the player is in the top 3 of that board and has not claimed it
                int rank = rank(p, q.get("sortby"));
                boolean open = rank <= 3 && !p.claims.contains("board:" + q.get("scope") + q.get("daterange") + q.get("sortby"));
                return dto(ok(), null, "data", open ? prize(4 - rank) : null);
            }
            case "/leaderboard/claim": {
                String k = "board:" + q.get("scope") + q.get("daterange") + q.get("sortby");
                int rank = rank(p, q.get("sortby"));
                if (rank > 3 || !p.claims.add(k)) return dto(fail("NOTAVAILABLE", "No prize to claim."), p);
                state.credit(p, 1000L * (4 - rank), "LEADERBOARD", "Leaderboard prize");
                p.entries += 10L * (4 - rank);
                return dto(ok(), p, "data", o("user", user(p), "lobbyPopup", o("bonusTokens", 1000L * (4 - rank),
                        "bonusEntries", 10L * (4 - rank), "bonusSpins", 0, "bonusScratchGold", 0, "bonusScratchSilver", 0)));
            }
            case "/social/leaderboard": {
                List<Object> rows = l();
                int pos = 1;
                for (State.Player x : ranking(q.get("sortby")))
                    rows.add(o("position", pos++, "userId", x.id, "level", x.level, "name", x.name, "facebookid", x.facebookId,
                            "active", true, "tokens", x.totalWon, "spins", (int) x.totalSpins));
                return root(ok(), p, "data", rows);
            }
            case "/social/leaderboardusers":
                return root(ok(), p, "data", l(o("tokens", 3000, "entries", 30, "freeSpins", 10, "scratchGreen", 1, "scratchGold", 0)));
            // ----- friends and gifts
            case "/social/friends":
            case "/social/refreshfriends": {
                List<Object> friends = l();
                for (State.Player x : state.players.values())
                    if (x != p && x.facebookId != null)
                        friends.add(o("friendUserId", x.id, "name", x.name, "facebookid", x.facebookId, "level", x.level, "active", true,
                                "giftStatus", x.gifts.contains(p.id) ? "unavailable" : "available", "giftFrom", p.gifts.contains(x.id) ? 100 : 0));
                return key.equals("/social/refreshfriends") ? dto(ok(), p) : root(ok(), p, "data", friends);
            }
            case "/social/giftfriend": {
                State.Player to = state.players.get(q.get("touserid"));
                if (to == null || to == p) return root(fail("NOFRIEND", "No such friend."), p);
                to.gifts.add(p.id);
                return root(ok(), p);
            }
            case "/social/giftall":
                for (State.Player x : state.players.values()) if (x != p && x.facebookId != null) x.gifts.add(p.id);
                return root(ok(), p);
            case "/social/redeemgifts":
                state.credit(p, 100L * p.gifts.size(), "GIFTS", "Gifts from friends");
                p.gifts.clear();
                return root(ok(), p);
            // ----- account
            case "/setfacebookid": {
                String fb = q.get("facebookid");
                State.Player owner = state.byAccount(fb, null);
                State.Player target = owner != null ? owner : p;
                String error = state.link("fb:" + fb, device, target);
                if (error != null) return root(fail(error, "Too many accounts."), null);
                target.facebookId = fb;
                if (q.get("name") != null) target.name = q.get("name");
                if (q.get("email") != null && !q.get("email").isEmpty()) target.email = q.get("email");
                return root(ok(), target, "data", initData(target));
            }
            case "/account/setaccount": {
                String account = "login:" + q.get("token");
                State.Player owner = null;
                for (State.Player x : state.players.values()) if (account.equals(x.phone)) owner = x;
                State.Player target = owner != null ? owner : p;
                boolean unverified = target.unverified; // signing in verifies nobody: an unverified player stays so
                String error = state.link(account, device, target);
                if (error != null) return dto(fail(error, "Too many accounts."), null);
                target.phone = account;
                target.unverified = unverified;
                return dto(ok(), target);
            }
            case "/account/mobile/connect": // a known phone signs in with its password, a new one gets an SMS code
            case "/account/mobile/reset": { // the code then sets the new password
                String phone = q.get("phonenumber");
                State.Player owner = state.byAccount(null, phone);
                if (key.endsWith("reset") && owner == null) return dto(fail("PHONENUMBERNOTEXIST", "Unknown number."), p);
                if (key.endsWith("connect") && owner != null) {
                    if (!Objects.equals(owner.passwordHash, q.get("passwordhash"))) return dto(fail("BADPASSWORD", "Wrong password."), p);
                    String error = state.link("phone:" + phone, device, owner);
                    return error != null ? dto(fail(error, "Too many accounts."), p) : dto(ok(), owner);
                }
                p.pendingPhone = phone;
                p.pendingHash = q.get("passwordhash");
                p.smsCode = String.format("%04d", new Random().nextInt(10000));
                return dto(ok(), p);
            }
            case "/account/mobile/resend":
                if (p.pendingPhone == null) return dto(fail("CODEDISABLED", "No code was sent."), p);
                p.smsCode = String.format("%04d", new Random().nextInt(10000));
                return dto(ok(), p);
            case "/account/mobile/verify": {
                if (p.smsCode == null) return dto(fail("CODEDISABLED", "No code was sent."), p);
                if (!p.smsCode.equals(q.get("code"))) return dto(fail("BADCODE", "Wrong code."), p);
                State.Player owner = state.byAccount(null, p.pendingPhone), target = owner != null ? owner : p;
                String error = state.link("phone:" + p.pendingPhone, device, target);
                if (error != null) return dto(fail(error, "Too many accounts."), p);
                target.phone = p.pendingPhone;
                target.passwordHash = p.pendingHash;
                p.smsCode = p.pendingPhone = null;
                return dto(ok(), target);
            }
            case "/account/mobile/recent":
                return dto(ok(), p, "data", o("phoneNumber", p.pendingPhone, "result", p.pendingPhone != null && p.phone == null));
            case "/account/updateEmail":
                p.email = q.get("email");
                return ok();
            case "/account/unlinkemail":
                p.email = null;
                return dto(ok(), p);
            case "/account/updatePaypal":
                p.paypal = q.get("paypal");
                return ok();
            case "/account/updateFullname":
                p.name = q.get("fullname");
                return dto(ok(), p);
            case "/avatars/list":
                return l("1", "2", "3", "4", "5", "6");
            case "/avatars/set":
                p.avatar = q.get("avatar");
                return dto(ok(), p);
            case "/graphicasset/getAssetList": {
                Map<String, Object> assets = o();
                for (String a : new String[]{"paypal_enter", "paypal_saved", "notifications_on", "notifications", "choose_avatar",
                        "logged_in_mobile", "logged_in_fb", "sign_up_login", "panel", "complete_profile_mobile", "complete_profile_fb",
                        "player_profile_completed", "complete_player_profile_first_time", "complete_player_profile_2_time", "turn_on_notifications_2_time"})
                    assets.put(a, base + "/content/images/account/" + a + ".png");
                return assets;
            }
            case "/changesettings": // the flags are opt-outs
                p.notifications = "false".equals(q.get("accounts"));
                p.daily = "false".equals(q.get("daily"));
                return root(ok(), p);
            case "/transactions":
                return root(ok(), p, "data", p.transactions);
            // ----- store
            case "/inappandroid/v3": { // a token pack, or a match-16 item: hearts, or a month without ads
                String code = String.valueOf(q.get("storecode")), order = q.get("orderid");
                long[] pack = PACKS.get(code);
                Integer hearts = M16_ITEMS.get(code);
                if (pack == null && hearts == null) return dto(fail("BADITEM", "Unknown item."), p);
                if (order == null || !p.claims.add("order:" + order)) return dto(fail("DBERROR", "Duplicate purchase attempt"), p);
                p.purchases++;
                if (pack != null) state.credit(p, pack[0], "PURCHASE", code);
                else if (hearts > 0) p.hearts += hearts;
                else p.adFreeUntil = System.currentTimeMillis() + 30 * 86_400_000L;
                return dto(ok(), p);
            }
            // ----- mini games
            case "/match16/v2/user":
                return dto(ok(), null, "data", match16(p));
            case "/match16/v2/startMatch": {
                if (p.hearts <= 0) return dto(fail("NOHEARTS", "No hearts left."), null);
                p.hearts--;
                p.matchToken = UUID.randomUUID().toString();
                return dto(ok(), null, "data", o("token", p.matchToken, "maxMoves", 40, "seconds", 120,
                        "construct", o("timer", true, "tileRotation", false, "field", 4)));
            }
            case "/match16/v2/finishMatch": {
                if (p.matchToken == null || !p.matchToken.equals(q.get("token"))) return dto(fail("BADTOKEN", "No such match."), null);
                p.matchToken = null;
                int moves = integer(q.get("moves"), 40), seconds = integer(q.get("seconds"), 120);
                long points = Math.max(10, 400 - 5L * moves - seconds);
                p.seasonPoints += points;
                return dto(ok(), null, "data", o("seasonPoints", points, "moves", moves, "seconds", seconds));
            }
            case "/scratchcard/request": { // Regular, Bonus or sweep: uses one card, decides its prize
                String type = q.getOrDefault("cardtype", "Regular");
                boolean bonus = type.equalsIgnoreCase("Bonus"), sweep = type.equalsIgnoreCase("sweep");
                if (bonus ? p.scratchesBonus <= 0 : sweep ? p.scratchesSweep <= 0 : p.scratchesRegular <= 0) return null;
                if (bonus) p.scratchesBonus--; else if (sweep) p.scratchesSweep--; else p.scratchesRegular--;
                Random rnd = new Random();
                int win = rnd.nextInt(3), amount = (win + 1) * (bonus ? 10 : sweep ? 5 : 100);
                long id = ++cardIds;
                p.cards.put(String.valueOf(id), new Object[]{bonus ? "Entries" : sweep ? "Cash" : "Tokens", amount});
                // six spots: three show the winning symbol, the others two other symbols
                List<Object> elements = l();
                for (int i = 0; i < 6; i++) {
                    String el = String.valueOf(i < 3 ? win : (win + i - 2) % 3);
                    elements.add(o("id", el, "image1", "scratch/el" + el, "image2", "scratch/el" + el + "_win"));
                }
                Collections.shuffle(elements, rnd);
                return o("id", id, "type", p.cards.get(String.valueOf(id))[0], "argument", amount, "argument2", 0,
                        "backgroundImage", "scratch/bg", "scratchImage", "scratch/cover", "scratchBackImage", "scratch/back",
                        "winElement", String.valueOf(win), "elements", elements);
            }
            case "/scratchcard/finish": { // credits the card's prize once: tokens, entries or a cash prize to claim
                Object[] card = p.cards.remove(q.get("wintypeid"));
                if (card == null) return root(fail("NOCARD", "No such card."), p);
                int amount = (Integer) card[1];
                if (card[0].equals("Tokens")) state.credit(p, amount, "SCRATCH", "Scratch card");
                else if (card[0].equals("Entries")) p.entries += amount;
                else p.prizes.add(o("cashValue", amount, "type", "Cash", "prizeId", "scratch" + q.get("wintypeid"), "viewed", false,
                            "daysRemaining", 30, "tokenValue", 0, "claimId", "scratch" + q.get("wintypeid")));
                return root(ok(), p);
            }
            default:
                if (key.startsWith("/season/dashboard/")) return season(p, key.substring(18));
                if (key.startsWith("/season/unclaimed/")) {
                    int open = 0;
                    for (int r = 1; r <= seasonRank(p); r++) if (!p.claims.contains("season" + r)) open++;
                    return dto(ok(), null, "data", open);
                }
                state.actions.add("unanswered " + key);
                return null;
        }
    }

    private Object cognito(String path, Map<String, String> q, String device) {
        // Asks for no credentials and ignores every query parameter, including the client id and
        // redirect URI. The form sends a random code straight to /cognito/done. Cognito's hosted
        // login checks the user first and then redirects to the redirect URI it was given.
        if (path.startsWith("/login"))
            return "<html><body><form action=\"" + base + "/cognito/done\"><input name=\"code\" value=\"stand-in-"
                    + UUID.randomUUID() + "\"><button>Sign in</button></form></body></html>";
        // Accepts any method and checks neither the grant type nor the client. It returns the code
        // itself as both tokens, with no refresh token. Cognito's token endpoint takes a POST and
        // returns JWTs.
        if (path.startsWith("/oauth2/token")) {
            String code = q.get("code");
            return code == null ? null : o("access_token", code, "id_token", code, "token_type", "Bearer", "expires_in", 3600);
        }
        return "<html><body>" + q.get("code") + "</body></html>";
    }

    /** Items on a bonus wheel (20 degrees each) and what each pays. */
    static final int WHEEL = 18;

    static long wheelValue(int item) {
        return 100L * (1 + item % 6);
    }

    private Map<String, Object> moreCoins(State.Player p, String provider, String type, int amount, int hours) {
        return moreCoins(p, provider, type, amount, hours, 0);
    }

    private Map<String, Object> moreCoins(State.Player p, String provider, String type, int amount, int hours, int position) {
        long now = System.currentTimeMillis();
        if (p.bonusAt.getOrDefault(provider, 0L) > now) return dto(fail("NOTREADY", "Bonus not ready yet."), p);
        p.bonusAt.put(provider, now + hours * 3_600_000L);
        if (type.equals("FREE_SPINS")) p.freeSpins += amount;
        else if (type.equals("TOKENS")) state.credit(p, amount, provider, "Bonus " + provider);
        else if (type.equals("GREENCARD")) p.scratchesRegular += amount;
        else {
            p.entries += amount;
            p.sweepEntries.merge(provider, 10000L * amount, Long::sum);
        }
        Map<String, Object> u = user(p);
        return o("statusDTO", ok(), "data", o("win", o("bonusProvider", provider, "type", type, "amount", amount, "multiplier", 1,
                "user", u, "position", position), "user", u, "position", position));
    }

    /** A billboard (lobby hero) with its action and argument. */
    private static Map<String, Object> hero(String action, String argument) {
        return o("campaignName", "hero_" + action.toLowerCase(), "action", action, "actionArgument", argument,
                "imageName", "heroes/" + action.toLowerCase());
    }

    /** A lobby popup: its image, a CLOSE hotspot and an IAP one (x, y, width, height in dp), its bonus tokens. */
    private static Map<String, Object> popup(String name, long... bonus) {
        return o("campaignName", name, "popupId", "p_" + name, "imageName", "popups/" + name, "bonusTokens", bonus.length > 0 ? bonus[0] : 0,
                "hotspots", l(o("action", "CLOSE", "x", 0, "y", 0, "width", 32, "height", 32),
                        o("action", "IAP", "x", 0, "y", 32, "width", 64, "height", 32)));
    }

    /** The next popup queued on the server (name or name:bonusTokens); its bonus is credited as it is sent. */
    private Map<String, Object> nextPopup(State.Player p) {
        if (state.popups.isEmpty()) return null;
        String[] next = state.popups.remove(0).split(":");
        long bonus = next.length > 1 ? Long.parseLong(next[1]) : 0;
        if (bonus > 0) state.credit(p, bonus, "POPUP", "Popup " + next[0]);
        return popup(next[0], bonus);
    }

    private Map<String, Object> season(State.Player p, String game) {
        List<Object> ranks = l();
        for (int r = 1; r <= 10; r++)
            ranks.add(o("rank", r, "rewardIcon", "season/reward_" + r, "claimed", p.claims.contains("season" + r), "available", r <= seasonRank(p)));
        long now = System.currentTimeMillis();
        return dto(ok(), null, "data", o("game", game, "ranks", ranks, "start", now - 86_400_000L, "end", now + 6 * 86_400_000L,
                "seasonName", "Season 1"));
    }

    private static int seasonRank(State.Player p) {
        return (int) Math.min(10, seasonPoints(p) / 10);
    }

    private static long seasonPoints(State.Player p) {
        return p.totalSpins + p.seasonPoints / 10;
    }

    private static Map<String, Object> reward(int rank) {
        return o("coins", 1000L * rank, "entries", 10L * rank, "freeSpins", 0, "scratchGreen", 0, "scratchGold", 0, "scratchSweep", 0,
                "name", "Rank " + rank);
    }

    private static Map<String, Object> prize(int size) {
        return o("tokens", 1000 * size, "entries", 10 * size, "freeSpins", size, "scratchGreen", size > 1 ? 1 : 0, "scratchGold", size > 2 ? 1 : 0);
    }

    /** Players by total won ("won") or total spins (the other boards). */
    private List<State.Player> ranking(String sortBy) {
        List<State.Player> all = new ArrayList<>(state.players.values());
        all.sort(Comparator.comparingLong((State.Player x) -> "won".equals(sortBy) ? x.totalWon : x.totalSpins).reversed());
        return all;
    }

    private int rank(State.Player p, String sortBy) {
        return ranking(sortBy).indexOf(p) + 1;
    }

    private Map<String, Object> match16(State.Player p) {
        return o("hearts", p.hearts, "nextHeartInMillis", p.hearts >= 5 ? 0 : 1_800_000L, "costHearts", 1, "maxCapHearts", 5,
                "rewardedVideoHearts", 1, "timerAddHearts", 1_800_000L, "adsAvailable", state.ads && p.adFreeUntil < System.currentTimeMillis(), "movesToWin", 40,
                "nextStartGame", "FOUR", "score", (int) p.seasonPoints, "tileBonus", 10, "timerBonus", 5, "timerSeconds", 120,
                "threeMultiplier", 1, "fourMultiplier", 2, "fiveMultiplier", 3, "defaultScore", 100);
    }

    private static String first(Map<String, String> q, String... names) {
        for (String n : names) if (q.get(n) != null) return q.get(n);
        return null;
    }

    private static int integer(String s, int otherwise) {
        try { return (int) Long.parseLong(s.trim()); } catch (Exception e) { return otherwise; }
    }
}
