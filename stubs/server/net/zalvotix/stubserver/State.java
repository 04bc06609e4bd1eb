package net.zalvotix.stubserver;

// Stand-in for the game server (its in-memory state): not the real server. Holds the players, the
// devices and users they are on, the games and their paytables, and the switches a test or the
// start sets to reach each launch route (minVersion, down, startUnverified, the device/user caps).

import java.util.*;
import java.util.concurrent.ThreadLocalRandom;

public class State {
    /** A request whose version is below this answers FAILURE/BADVERSION. */
    public volatile String minVersion = "0";
    /** Every request fails with a dropped connection while set. */
    public volatile boolean down;
    /** The next player made by initialize (new device) starts UNVERIFIED. */
    public volatile boolean startUnverified;
    /** Account links: an account on more devices than this gets OVER_LIMIT_DEVICES, a device with
     *  more accounts than this gets OVER_LIMIT_USERS. */
    public volatile int maxDevicesPerUser = 5, maxUsersPerDevice = 5;
    /** Lobby entry (update values) credits and shows the daily bonus once a day while set. */
    public volatile boolean dailyBonus = true;
    /** The init data's store mode (the lobby opens the token store only in it); players see ads while ads is set. */
    public volatile boolean storeMode, ads;
    /** Lobby popups still to send (name, or name:bonusTokens), one per lobby entry or messages request. */
    public final List<String> popups = Collections.synchronizedList(new ArrayList<>());
    /** Initialize lists the first-run tutorial's game (1gold_rush) while set; off, the lobby tutorial's
     *  page and Skip find no game and stay in the lobby. */
    public volatile boolean tutorialGame;
    /** The init data's show_real_dollars_sweeps: the lobby's player-club frame opens the prize schedule while set. */
    public volatile boolean realDollarSweeps;
    /** The contest list (the sweep center's rows) offers the running sweeps while set; off, none runs and it is empty. */
    public volatile boolean sweeps = true;
    /** The next spin stops the reels at these indices (a test's switch), else at random. */
    public volatile int[] nextStops;
    /** The next spin of an instant-win game wins an instant cash prize of this many dollars (a test's switch), then 0 again. */
    public volatile int instantWin;
    /** The next spin is made but its reply is lost (the connection drops), as on a bad network. */
    public volatile boolean dropSpinReply;
    /** Analytics, logs, audits, visits, transitions: "path?query" as received. */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<>());

    /** Sets a switch by name (minVersion, down, startUnverified, dailyBonus, storeMode, ads, tutorialGame, realDollarSweeps, sweeps, maxDevicesPerUser, maxUsersPerDevice, popups, instantWin). */
    public void set(String name, String value) {
        switch (name) {
            case "minVersion": minVersion = value; break;
            case "down": down = Boolean.parseBoolean(value); break;
            case "startUnverified": startUnverified = Boolean.parseBoolean(value); break;
            case "dailyBonus": dailyBonus = Boolean.parseBoolean(value); break;
            case "storeMode": storeMode = Boolean.parseBoolean(value); break;
            case "ads": ads = Boolean.parseBoolean(value); break;
            case "tutorialGame": tutorialGame = Boolean.parseBoolean(value); break;
            case "realDollarSweeps": realDollarSweeps = Boolean.parseBoolean(value); break;
            case "sweeps": sweeps = Boolean.parseBoolean(value); break;
            case "maxDevicesPerUser": maxDevicesPerUser = Integer.parseInt(value); break;
            case "maxUsersPerDevice": maxUsersPerDevice = Integer.parseInt(value); break;
            case "popups": popups.addAll(Arrays.asList(value.split(","))); break;
            case "instantWin": instantWin = Integer.parseInt(value); break;
            default: throw new IllegalArgumentException("no switch " + name);
        }
    }

    public final Map<String, Player> players = new LinkedHashMap<>();
    /** device id -> user ids that initialized or linked on it */
    public final Map<String, Set<String>> devices = new HashMap<>();
    /** account (facebook id / phone) -> devices it was linked on */
    public final Map<String, Set<String>> accounts = new HashMap<>();
    private int nextId = 1000;

    public static class Player {
        public String id, name, email, paypal, avatar = "avatars/1", facebookId, phone, passwordHash, smsCode, pendingPhone, pendingHash;
        public boolean guest = true, unverified, notifications = true, daily = true, tutorial, tutorial2;
        public long tokens = 5000, xp, entries = 10, hearts = 5, totalSpins, totalWon, biggestWin, lastSpin;
        public int level = 1, freeSpins, scratchesRegular = 1, scratchesBonus, scratchesSweep, purchases, dailyDay;
        public String lastDaily = "";
        /** bonus provider (MEGABONUS, MINIBONUS, FREESPINBONUS, SWEEPSTAKES_*) -> time it is ready (ms) */
        public final Map<String, Long> bonusAt = new HashMap<>();
        /** sweep bonus provider (SWEEPSTAKES_*) -> entries in it, in the 1/10000 ticket units of the schedule */
        public final Map<String, Long> sweepEntries = new HashMap<>();
        public final Set<String> claims = new HashSet<>();
        public final Set<String> gifts = new HashSet<>();
        /** rewards credited by the ad network whose popup the player's messages still hold */
        public final Deque<Long> rewardPopups = new ArrayDeque<>();
        public final List<Map<String, Object>> transactions = new ArrayList<>();
        public Map<String, Object> lastSpinData;
        public String matchToken;
        /** scratch cards handed out and not yet finished: card id -> {prize type, amount} */
        public final Map<String, Object[]> cards = new HashMap<>();
        public long seasonPoints, joined = System.currentTimeMillis(), adFreeUntil;
        /** prizes won: cashValue, type, prizeId, drawingDate, viewed, daysRemaining, tokenValue, claimId */
        public final List<Map<String, Object>> prizes = new ArrayList<>();
    }

    /** A game: its reels (one char per symbol; '*' wild, '$' bonus, '+' free spins) and paytable. */
    public static class Game {
        public final String id, name;
        public final int level, maxBet = 100, lines = 10;
        public final String[] reels = new String[5];
        public final List<String> combos = new ArrayList<>();
        public final List<Integer> pays = new ArrayList<>();
        /** free spins for 1..5 free-spin symbols */
        public final List<Integer> freespins = Arrays.asList(0, 0, 5, 10, 20);

        Game(String id, String name, int level, String symbols) {
            this.id = id;
            this.name = name;
            this.level = level;
            String base = "AABBCCDDEEAB*CDE$ABC+DEABCDEAB";
            for (int r = 0; r < 5; r++) reels[r] = base.substring(r * 3) + base.substring(0, r * 3);
            int pay = 5;
            for (char c : symbols.toCharArray()) {
                for (int n = 5; n >= 3; n--) {
                    combos.add(new String(new char[n]).replace('\0', c));
                    pays.add(pay * (n == 5 ? 10 : n == 4 ? 3 : 1));
                }
                pay = pay * 3 / 2;
            }
        }

        public String symbols() {
            StringBuilder s = new StringBuilder();
            for (String r : reels) for (char c : r.toCharArray()) if (s.indexOf(String.valueOf(c)) < 0) s.append(c);
            return s.toString();
        }
    }

    /** Where a player still in the first-run tutorial stops: a big win (AAAAA on three lines), as its big-win slide needs. */
    static final int[] TUTORIAL_STOPS = {29, 26, 23, 20, 17};

    /** Rows (0 top .. 2 bottom) of each payline on the 5 reels, in the order the app draws them. */
    static final int[][] PAYLINES = {{1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
            {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}, {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 1, 2, 1}};

    public final List<Game> games = Arrays.asList(new Game("1gold_rush", "Gold Rush", 1, "ABCDE*"), new Game("fruits", "Fruits", 1, "ABCDE*"),
            new Game("gems", "Gems", 1, "ABCDE*"), new Game("sevens", "Sevens", 5, "ABCDE*"),
            new Game("highroller", "High Roller", 1, "ABCDE*"), new Game("madmoney", "Mad Money", 1, "ABCDE*"));
    /** The premium and the classic instant-win games (initialize names them), their minimum bets and lines. */
    public final String iwGame = "highroller", iwClassicGame = "madmoney";
    public final int iwMinBet = 5, iwClassicMinBet = 2, iwMinLines = 10;

    public Game game(String id) {
        for (Game g : games) if (g.id.equals(id)) return g;
        return games.get(0);
    }

    public synchronized Player newPlayer(String deviceId, boolean unverified) {
        Player p = new Player();
        p.id = "u" + nextId++;
        p.name = "Guest " + p.id;
        p.unverified = unverified;
        p.lastSpin = System.currentTimeMillis();
        for (String b : new String[]{"MEGABONUS", "MINIBONUS", "FREESPINBONUS"}) p.bonusAt.put(b, 0L);
        players.put(p.id, p);
        onDevice(deviceId, p.id);
        return p;
    }

    public synchronized void onDevice(String deviceId, String userId) {
        if (deviceId != null) devices.computeIfAbsent(deviceId, k -> new LinkedHashSet<>()).add(userId);
    }

    /** The player a request names; an unknown id gets a new guest under that id (an empty one, a new id). */
    public synchronized Player player(String userId, String deviceId) {
        Player p = userId == null ? null : players.get(userId);
        if (p == null) {
            p = newPlayer(deviceId, false);
            if (userId != null && !userId.isEmpty()) {
                players.remove(p.id);
                p.id = userId;
                players.put(userId, p);
                onDevice(deviceId, userId);
            }
        }
        return p;
    }

    /** The player last made, for tests. */
    public synchronized Player lastPlayer() {
        Player last = null;
        for (Player p : players.values()) last = p;
        return last;
    }

    /** Links an account (facebook id or phone) to a player on a device; null when linked, else the
     *  error code OVER_LIMIT_DEVICES / OVER_LIMIT_USERS. */
    public synchronized String link(String account, String deviceId, Player p) {
        Set<String> devs = accounts.computeIfAbsent(account, k -> new LinkedHashSet<>());
        if (!devs.contains(deviceId) && devs.size() >= maxDevicesPerUser) return "OVER_LIMIT_DEVICES";
        Set<String> users = devices.computeIfAbsent(deviceId, k -> new LinkedHashSet<>());
        if (!users.contains(p.id) && users.size() >= maxUsersPerDevice) return "OVER_LIMIT_USERS";
        devs.add(deviceId);
        users.add(p.id);
        p.guest = false;
        p.unverified = false;
        return null;
    }

    /** Player owning an account already, if any. */
    public synchronized Player byAccount(String facebookId, String phone) {
        for (Player p : players.values())
            if (facebookId != null && facebookId.equals(p.facebookId) || phone != null && phone.equals(p.phone)) return p;
        return null;
    }

    public static boolean versionOk(String version, String min) {
        if (version == null) return true;
        String[] a = version.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return true;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    public synchronized void credit(Player p, long amount, String code, String description) {
        p.tokens += amount;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        t.put("code", code);
        t.put("amount", (int) amount);
        t.put("description", description);
        t.put("timestamp", System.currentTimeMillis());
        t.put("unit", "tokens");
        p.transactions.add(0, t);
        if (p.transactions.size() > 100) p.transactions.remove(100);
    }

    /** The ad network's reward callback for a rewarded video the player watched: credits it, queues its popup. */
    public synchronized void rewardedVideo(Player p, long amount) {
        credit(p, amount, "REWARDEDVIDEO", "Rewarded video");
        p.rewardPopups.add(amount);
    }

    /** A rewarded video watched to speed up a bonus (MEGABONUS, ...): the ad network tells the server, which halves its wait. */
    public synchronized void speedUp(Player p, String provider) {
        long now = System.currentTimeMillis();
        p.bonusAt.computeIfPresent(provider, (k, at) -> at > now ? now + (at - now) / 2 : at);
    }

    /** Adds xp; returns the level-up (level, bonusTokens) when a level is reached, else null. */
    public synchronized Map<String, Object> addXp(Player p, long xp) {
        p.xp += xp;
        if (p.xp < xpFor(p.level)) return null;
        p.xp -= xpFor(p.level);
        p.level++;
        long bonus = 1000L * p.level;
        credit(p, bonus, "LEVELUP", "Level " + p.level + " bonus");
        Map<String, Object> up = new LinkedHashMap<>();
        up.put("level", p.level);
        up.put("bonusTokens", bonus);
        up.put("multiplier", 1);
        up.put("bonusUnit", "tokens");
        for (Game g : games) if (g.level == p.level) up.put("newGame", g.id);
        return up;
    }

    public static long xpFor(int level) {
        return 1000L * level;
    }

    /** One spin: debits bet x lines (or uses a free spin), stops the reels at random, credits what
     *  the paylines, the bonus ($) and free spins (+) pay. Returns the SpinData "results", or null
     *  when the player lacks tokens. */
    public synchronized Map<String, Object> spin(Player p, Game g, int bet, int lines) {
        bet = Math.max(1, Math.min(bet, g.maxBet));
        lines = Math.max(1, Math.min(lines, PAYLINES.length));
        boolean free = p.freeSpins > 0;
        if (!free && p.tokens < (long) bet * lines) return null;
        if (free) p.freeSpins--; else credit(p, -(long) bet * lines, "SPIN", g.name + " spin");
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        int[] stops = new int[5];
        char[][] window = new char[5][3];
        for (int r = 0; r < 5; r++) {
            String reel = g.reels[r];
            stops[r] = nextStops != null ? nextStops[r] : !p.tutorial ? TUTORIAL_STOPS[r] : rnd.nextInt(reel.length());
            for (int row = 0; row < 3; row++) window[r][row] = reel.charAt((stops[r] + row) % reel.length());
        }
        nextStops = null;
        List<Map<String, Object>> payouts = new ArrayList<>();
        long total = 0;
        for (int l = 0; l < lines; l++) {
            int[] rows = PAYLINES[l];
            char sym = '*';
            int n = 0;
            for (int r = 0; r < 5; r++) {
                char c = window[r][rows[r]];
                if (c == '$' || c == '+') break;
                if (c != '*') { if (sym == '*') sym = c; else if (c != sym) break; }
                n++;
            }
            if (n < 3) continue;
            int idx = g.combos.indexOf(new String(new char[n]).replace('\0', sym));
            if (idx < 0) continue;
            int amount = g.pays.get(idx) * bet;
            int[] won = new int[5];
            for (int r = 0; r < 5; r++) won[r] = r < n ? rows[r] : -1;
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("payline", l);
            line.put("rows", won);
            line.put("bonus", false);
            line.put("comboPattern", g.combos.get(idx));
            line.put("amount", amount);
            payouts.add(line);
            total += amount;
        }
        int bonus = 0, plus = 0;
        for (char[] reel : window) for (char c : reel) { if (c == '$') bonus++; if (c == '+') plus++; }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("reelIndices", stops);
        res.put("totalPayout", total);
        res.put("payouts", payouts);
        if (bonus >= 3) {
            int[] values = new int[8];
            for (int i = 0; i < 8; i++) values[i] = 1 + rnd.nextInt(10);
            res.put("bonusValues", values);
            res.put("bonusGameMultiplier", 1);
            res.put("scratchValues", new int[8]);
            // the player opens three spots: they pay the first three values times the bet
            credit(p, (long) (values[0] + values[1] + values[2]) * bet, "BONUS", g.name + " bonus game");
        }
        if (plus >= 3) {
            int spins = g.freespins.get(Math.min(plus, 5) - 1);
            p.freeSpins += spins;
            res.put("freeSpins", spins);
        }
        if (instantWin > 0 && (g.id.equals(iwGame) || g.id.equals(iwClassicGame))) { // an instant cash prize, kept among the player's prizes to claim
            String id = "iw" + p.id + "-" + p.prizes.size();
            Map<String, Object> prize = new LinkedHashMap<>();
            prize.put("cashValue", instantWin);
            prize.put("type", "INSTANT");
            prize.put("prizeId", id);
            prize.put("drawingDate", System.currentTimeMillis() / 1000); // in seconds
            prize.put("viewed", false);
            prize.put("daysRemaining", 30);
            prize.put("tokenValue", instantWin * 100); // the coins the player may take instead
            prize.put("claimId", id);
            p.prizes.add(prize);
            res.put("instantWinner", prize);
            instantWin = 0;
        }
        if (total > 0) credit(p, total, "WIN", g.name + " win");
        p.totalSpins++;
        p.totalWon += total;
        p.biggestWin = Math.max(p.biggestWin, total);
        p.entries += lines;
        p.lastSpin = System.currentTimeMillis();
        return res;
    }
}
