/*
 * Keeps player settings, rating, level, nine per-mode statistics slots and the last game's move
 * history, and stores them in SharedPreferences as one AES-encrypted JSON string. The constructor
 * reads the stored string and hands it to load, which resets the defaults first, decrypts with
 * CardCrypto and parses a version "1.0" object. toString builds the same keys, encrypts them and
 * caches the result in encryptedSave, and save writes that back. Rating and level are held in
 * memory plus GameActivity.ratingOffset and are shifted back when written or read through the
 * getters.
 */
package app.ui;

import android.content.SharedPreferences;

import app.effects.MoveHistory;
import app.effects.PlayerStats;

import com.jaltebex.spidersolitaire.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSave {
    public int background;
    public int cardBack;
    public int cardFront;
    /**
     * resetDefaults leaves this field alone, so it keeps its value until load reads
     * iDisconnectWin.
     */
    public int disconnectWin;
    public boolean effectSound;
    public boolean music;
    public int gameMode;
    public int maxRank;
    public MoveHistory notation;
    public int playerExp;
    public int playerLevelStored;
    public boolean rightHanded;
    public int ratingStored;
    /**
     * A pending rating penalty, which load charges to slot 3 and then clears.
     */
    public int minusRating;
    public int screenMode;
    /**
     * Slots stay null until load or toString fills them, so readers check for null.
     */
    public PlayerStats[] statistics;
    public int suits;
    /**
     * Set only by toString, to the last string it produced.
     */
    public String encryptedSave;

    public GameSave(SharedPreferences prefs, String key) {
        this.statistics = new PlayerStats[9];
        this.notation = new MoveHistory();
        this.encryptedSave = null;
        // A missing key yields "", which load treats as no save, leaving the defaults.
        load(prefs.getString(key, ""));
    }

    public int totalGames() {
        int total = 0;
        for (int i = 0; i < 9; i++) {
            if (this.statistics[i] != null) {
                // Counts every result in every present slot, including slot 3. With all slots null
                // the total is 0.
                total += this.statistics[i].wins + this.statistics[i].losses + this.statistics[i].draws;
            }
        }
        return total;
    }

    public int totalWins() {
        int total = 0;
        for (int i = 0; i < 9; i++) {
            // Slot 3 is left out of wins, though totalGames still counts its games.
            if (i != 3 && this.statistics[i] != null) {
                total += this.statistics[i].wins;
            }
        }
        return total;
    }

    public void save(SharedPreferences prefs, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        // toString encrypts here. It may throw RuntimeException, and it fills any null statistics
        // slot as a side effect.
        editor.putString(key, toString());
        // commit writes to storage before returning, unlike apply.
        editor.commit();
    }

    public void resetDefaults() {
        this.maxRank = -1;
        // rating and level are kept shifted by GameActivity.ratingOffset in memory
        this.ratingStored = GameActivity.ratingOffset + 8000;
        this.playerLevelStored = GameActivity.ratingOffset + 1;
        this.playerExp = 0;
        this.minusRating = 0;
        this.gameMode = 0;
        this.screenMode = 2;
        this.suits = 0;
        this.cardFront = 0;
        this.cardBack = 0;
        this.background = 0;
        this.effectSound = true;
        this.music = true;
        this.rightHanded = true;
        // notation and disconnectWin are not touched, so they keep their earlier values.
        for (int i = 0; i < 9; i++) {
            this.statistics[i] = null;
        }
    }

    public void load(String encrypted) {
        // Resetting first means every early return below leaves the defaults in place.
        resetDefaults();
        if (encrypted == null || encrypted.trim().equals("")) {
            return;
        }
        String json;
        try {
            json = CardCrypto.decrypt(CardCrypto.PASSWORD, encrypted);
        } catch (Exception e) {
            // undecodable data keeps the defaults
            return;
        }
        if (json == null || json.trim().equals("")) {
            return;
        }
        try {
            JSONObject saveData = new JSONObject(json);
            String version = saveData.getString("version");
            if (!version.equals("1.0")) {
                // A RuntimeException is not a JSONException, so a wrong version escapes this
                // method and the constructor, with the defaults already set.
                throw new RuntimeException("UnExpected look format : " + version);
            }

            // Each get throws JSONException when its key is missing or mistyped. That ends the
            // read at that key, keeping earlier fields and leaving later ones at their defaults.
            this.music = saveData.getBoolean("bMusic");
            this.gameMode = saveData.getInt("iGameMode");
            this.screenMode = saveData.getInt("iScreenMode");
            this.cardFront = saveData.getInt("iStyleCardFront");
            this.cardBack = saveData.getInt("iStyleCardBack");
            this.background = saveData.getInt("iStyleBackground");
            this.suits = saveData.getInt("iSuits");
            // Stored values hold no offset, so the offset is added back here.
            this.ratingStored = saveData.getInt("iRating") + GameActivity.ratingOffset;
            this.playerLevelStored = saveData.getInt("iPlayerLevel") + GameActivity.ratingOffset;
            this.playerExp = saveData.getInt("iPlayerExp");
            this.effectSound = saveData.getBoolean("bEffectSound");
            this.maxRank = saveData.getInt("iMaxRank");
            this.rightHanded = saveData.getBoolean("bRightHand");
            this.minusRating = saveData.getInt("iMinusRating");
            this.disconnectWin = saveData.getInt("iDisconnectWin");

            for (int i = 0; i < 9; i++) {
                // Slots are created before any statistics key is read, so if statisticsN is
                // missing, the slots from N on stay all-zero rather than null.
                if (this.statistics[i] == null) {
                    this.statistics[i] = new PlayerStats();
                }
            }

            for (int i = 0; i < 9; i++) {
                JSONObject statsData = saveData.getJSONObject("statistics" + i);
                this.statistics[i].wins = statsData.getInt("iWin");
                this.statistics[i].losses = statsData.getInt("iLose");
                this.statistics[i].draws = statsData.getInt("iDraw");
                this.statistics[i].streak = statsData.getInt("iStreak");
                this.statistics[i].winStreakRecord = statsData.getInt("iWinStreakRecord");
                this.statistics[i].scoreRecord = statsData.getInt("iScoreRecord");
                this.statistics[i].totalScore = statsData.getLong("lTotalScore");
                this.statistics[i].totalCompletion = statsData.getLong("lTotalClickRate");
                this.statistics[i].totalTime = statsData.getLong("lTotalTime");
                this.statistics[i].bestTime = (float) statsData.getDouble("fMinimalTime");
                this.statistics[i].minimalMove = statsData.getInt("iMinimalMove");
                this.statistics[i].totalMove = statsData.getInt("iTotalMove");
                this.statistics[i].totalUndoCnt = statsData.getInt("iTotalUndoCnt");
            }

            // Worked example: minusRating 25 with rating 1200 adds a loss to slot 3 and leaves
            // 1175. A streak of 3 becomes -1, and a streak of -2 becomes -3. A negative value
            // changes only the streak. The cleared value reaches storage only on the next save.
            if (this.minusRating != 0) {
                if (this.minusRating > 0) {
                    this.statistics[3].losses++;
                    this.ratingStored -= this.minusRating;
                }
                if (this.statistics[3].streak > 0) {
                    this.statistics[3].streak = -1;
                } else {
                    this.statistics[3].streak--;
                }
                this.minusRating = 0;
            }

            // This is read before the new MoveHistory is built, so a missing notation object keeps
            // the previous history.
            JSONObject notationData = saveData.getJSONObject("notation");
            this.notation = new MoveHistory();
            this.notation.variant = saveData.getInt("iPrevGameMode");
            this.notation.dealType = saveData.getInt("iDealType");
            this.notation.historyCount = saveData.getInt("iCurCard");
            this.notation.seed = saveData.getInt("iBoardGameSeed");
            this.notation.moveCount = saveData.getInt("iCurDraw");
            this.notation.time = (float) saveData.getDouble("fGameTime");
            this.notation.undoCount = saveData.getInt("iUndoCnt");
            this.notation.suitCount = saveData.getInt("iPrevSuits");
            this.notation.elapsedSeconds = saveData.getInt("iTotalClicknum");
            this.notation.bonusScore = saveData.getInt("iAccurateClicknum");
            this.notation.completedSuits = saveData.getInt("iInSweetCnt");
            // The move arrays come back as the bytes of the strings toString wrote, in the default
            // charset, so their lengths follow those strings.
            this.notation.srcTable = notationData.getString("ClickIdxX").getBytes();
            this.notation.srcIndex = notationData.getString("ClickIdxY").getBytes();
            this.notation.dragDrop = notationData.getString("Dragable").getBytes();
            this.notation.dropColumn = notationData.getString("DragIdx").getBytes();
        } catch (JSONException e) {
            // malformed data keeps what was read so far
        }
    }

    /**
     * Copies at most 1000 moves, bounded by source.historyCount; the destination arrays must already
     * hold that many entries.
     */
    public void copyNotation(MoveHistory source) {
        MoveHistory dest = this.notation;
        // The loop stops at 1000 entries, but historyCount below is copied unclamped.
        for (int i = 0; i < 1000 && i < source.historyCount; i++) {
            dest.srcTable[i] = source.srcTable[i];
            dest.srcIndex[i] = source.srcIndex[i];
            dest.dragDrop[i] = source.dragDrop[i];
            dest.dropColumn[i] = source.dropColumn[i];
        }
        // The scalar fields are copied after the arrays and do not depend on historyCount.
        dest.dealType = source.dealType;
        dest.variant = source.variant;
        dest.suitCount = source.suitCount;
        dest.undoCount = source.undoCount;
        dest.historyCount = source.historyCount;
        dest.seed = source.seed;
        dest.moveCount = source.moveCount;
        dest.time = source.time;
        dest.elapsedSeconds = source.elapsedSeconds;
        dest.bonusScore = source.bonusScore;
        dest.completedSuits = source.completedSuits;
    }

    @Override
    public String toString() {
        try {
            JSONObject saveData = new JSONObject();
            // Key names differ from field names; for example, iCurCard holds historyCount and
            // lTotalClickRate holds totalCompletion. load must read the same names.
            saveData.put("version", "1.0");
            saveData.put("bMusic", this.music);
            saveData.put("iGameMode", this.gameMode);
            saveData.put("iScreenMode", this.screenMode);
            saveData.put("iSuits", this.suits);
            saveData.put("iStyleCardFront", this.cardFront);
            saveData.put("iStyleCardBack", this.cardBack);
            saveData.put("iStyleBackground", this.background);
            saveData.put("bEffectSound", this.effectSound);
            // The offset is removed so that storage holds the values the getters return.
            saveData.put("iRating", this.ratingStored - GameActivity.ratingOffset);
            saveData.put("iPlayerLevel", this.playerLevelStored - GameActivity.ratingOffset);
            saveData.put("iPlayerExp", this.playerExp);
            saveData.put("iMaxRank", this.maxRank);
            saveData.put("bRightHand", this.rightHanded);
            saveData.put("iMinusRating", this.minusRating);
            saveData.put("iDisconnectWin", this.disconnectWin);

            // Every slot is written, an empty one as a new PlayerStats, because load needs all
            // nine keys.
            for (int i = 0; i < 9; i++) {
                if (this.statistics[i] == null) {
                    this.statistics[i] = new PlayerStats();
                }
                JSONObject statsData = new JSONObject();
                statsData.put("iWin", this.statistics[i].wins);
                statsData.put("iLose", this.statistics[i].losses);
                statsData.put("iDraw", this.statistics[i].draws);
                statsData.put("iStreak", this.statistics[i].streak);
                statsData.put("iWinStreakRecord", this.statistics[i].winStreakRecord);
                statsData.put("lTotalClickRate", this.statistics[i].totalCompletion);
                statsData.put("iScoreRecord", this.statistics[i].scoreRecord);
                statsData.put("lTotalScore", this.statistics[i].totalScore);
                statsData.put("lTotalTime", this.statistics[i].totalTime);
                statsData.put("fMinimalTime", this.statistics[i].bestTime);
                statsData.put("iMinimalMove", this.statistics[i].minimalMove);
                statsData.put("iTotalMove", this.statistics[i].totalMove);
                statsData.put("iTotalUndoCnt", this.statistics[i].totalUndoCnt);
                saveData.put("statistics" + i, statsData);
            }

            // With notation null these keys are omitted. A later load then stops at the missing
            // notation object, keeping the settings and statistics it already read.
            if (this.notation != null) {
                saveData.put("iPrevGameMode", this.notation.variant);
                saveData.put("iDealType", this.notation.dealType);
                saveData.put("iCurCard", this.notation.historyCount);
                saveData.put("iBoardGameSeed", this.notation.seed);
                saveData.put("iCurDraw", this.notation.moveCount);
                saveData.put("fGameTime", this.notation.time);
                saveData.put("iUndoCnt", this.notation.undoCount);
                saveData.put("iPrevSuits", this.notation.suitCount);
                saveData.put("iTotalClicknum", this.notation.elapsedSeconds);
                saveData.put("iAccurateClicknum", this.notation.bonusScore);
                saveData.put("iInSweetCnt", this.notation.completedSuits);

                JSONObject notationData = new JSONObject();
                // load turns each string back into bytes with getBytes.
                notationData.put("ClickIdxX", new String(this.notation.srcTable));
                notationData.put("ClickIdxY", new String(this.notation.srcIndex));
                notationData.put("Dragable", new String(this.notation.dragDrop));
                notationData.put("DragIdx", new String(this.notation.dropColumn));
                saveData.put("notation", notationData);
            }

            // The encrypted result is also kept in encryptedSave.
            this.encryptedSave = CardCrypto.encrypt(CardCrypto.PASSWORD, saveData.toString());
            return this.encryptedSave;
        } catch (JSONException e) {
            // A JSONException is printed and wrapped; other failures, mainly from encryption, are
            // wrapped with the same message.
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        } catch (Exception e) {
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }

    public int getPlayerLevel() {
        // Returns the level as written to the JSON, without the in-memory offset.
        return this.playerLevelStored - GameActivity.ratingOffset;
    }

    public int getRating() {
        return this.ratingStored - GameActivity.ratingOffset;
    }

    public int getWins(int gameType) {
        // gameType must be 0 to 8, and an empty slot reports 0 wins.
        if (this.statistics[gameType] != null) {
            return this.statistics[gameType].wins;
        }
        return 0;
    }
}
