/*
 * Turns a country-style code into a fixed integer through one long case-insensitive if-else chain,
 * and supplies two rating helpers: a step size picked from three rating bands, and a logistic
 * expected score held between 0.005 and 0.995. The three static methods share no state, keep
 * nothing between calls and may be called in any order. Unknown, null or empty codes give 0, and
 * every rating helper returns a value for any int input without throwing.
 */
package app.ui;

/**
 * Has no fields and no declared constructor; every method is static and works only on its
 * arguments, so callers never need an instance.
 */
public class CountryIndex {
    /**
     * Compares the input against each code in turn with equalsIgnoreCase; the first match sets the
     * result and the remaining branches are skipped. Each code appears once in the chain, so
     * reordering branches changes only how many comparisons run, not any result. For example "us",
     * "Us" and "US" all reach the seventh test and give 222, while " US" with a leading space or
     * "USA" matches nothing and gives 0, because the comparison is whole-string with no trimming.
     */
    public static int getCountryIndex(String code) {
        // 0 doubles as the no-match result. The smallest value any branch assigns is 2 and the
        // largest is 236, so 0 always means the code was not recognised. The range has gaps: no
        // input produces 1, 10, 14 or 40, for example.
        int index = 0;
        // Returning here keeps equalsIgnoreCase from being called on null, which would throw
        // NullPointerException.
        if (code == null)
            return index;
        // Empty input yields 0 whether or not this identity test catches it, because no branch
        // below compares equal to an empty string.
        if (code == "")
            return index;
        // Several inputs share one result, so the mapping cannot be reversed: "GB", "UK" and "DX"
        // give 220; "US", "EN" and "XX" give 222; "FR", "GP", "RE" and "NC" give 76; "CN" and "ZH"
        // give 45; "IR", "FA" and "IRAN" give 97; "IN" and "HI" give 95; "JP" and "JA" give 104;
        // "CZ" and "CS" give 58; "LA" and "LO" give 112. Besides two-letter codes, the full words
        // "JORDAN", "IRAN", "EGYPT" and "IRAQ" are accepted and give the same values as "JO",
        // "IR", "EG" and "IQ".
        if (code.equalsIgnoreCase("IN"))
            index = 95;
        else if (code.equalsIgnoreCase("JP"))
            index = 104;
        else if (code.equalsIgnoreCase("KR"))
            index = 192;
        else if (code.equalsIgnoreCase("TW"))
            index = 204;
        else if (code.equalsIgnoreCase("HK"))
            index = 92;
        else if (code.equalsIgnoreCase("MY"))
            index = 125;
        else if (code.equalsIgnoreCase("US"))
            index = 222;
        else if (code.equalsIgnoreCase("BR"))
            index = 31;
        else if (code.equalsIgnoreCase("ES"))
            index = 193;
        else if (code.equalsIgnoreCase("TR"))
            index = 213;
        else if (code.equalsIgnoreCase("ID"))
            index = 96;
        else if (code.equalsIgnoreCase("EG"))
            index = 65;
        else if (code.equalsIgnoreCase("PH"))
            index = 166;
        else if (code.equalsIgnoreCase("RU"))
            index = 173;
        else if (code.equalsIgnoreCase("AZ"))
            index = 17;
        else if (code.equalsIgnoreCase("SA"))
            index = 179;
        else if (code.equalsIgnoreCase("RS"))
            index = 182;
        else if (code.equalsIgnoreCase("RO"))
            index = 172;
        else if (code.equalsIgnoreCase("CL"))
            index = 44;
        else if (code.equalsIgnoreCase("AR"))
            index = 11;
        else if (code.equalsIgnoreCase("DE"))
            index = 80;
        else if (code.equalsIgnoreCase("IT"))
            index = 102;
        else if (code.equalsIgnoreCase("CO"))
            index = 47;
        else if (code.equalsIgnoreCase("JO"))
            index = 106;
        else if (code.equalsIgnoreCase("PK"))
            index = 159;
        else if (code.equalsIgnoreCase("MX"))
            index = 132;
        else if (code.equalsIgnoreCase("CA"))
            index = 38;
        else if (code.equalsIgnoreCase("MA"))
            index = 139;
        else if (code.equalsIgnoreCase("BA"))
            index = 29;
        else if (code.equalsIgnoreCase("KG"))
            index = 111;
        else if (code.equalsIgnoreCase("KW"))
            index = 110;
        else if (code.equalsIgnoreCase("KZ"))
            index = 107;
        else if (code.equalsIgnoreCase("LV"))
            index = 113;
        else if (code.equalsIgnoreCase("SE"))
            index = 200;
        else if (code.equalsIgnoreCase("UY"))
            index = 223;
        else if (code.equalsIgnoreCase("BD"))
            index = 20;
        else if (code.equalsIgnoreCase("DZ"))
            index = 3;
        else if (code.equalsIgnoreCase("AE"))
            index = 219;
        else if (code.equalsIgnoreCase("OM"))
            index = 157;
        else if (code.equalsIgnoreCase("PL"))
            index = 167;
        else if (code.equalsIgnoreCase("IL"))
            index = 101;
        else if (code.equalsIgnoreCase("TH"))
            index = 207;
        else if (code.equalsIgnoreCase("LB"))
            index = 114;
        else if (code.equalsIgnoreCase("HU"))
            index = 93;
        else if (code.equalsIgnoreCase("BH"))
            index = 19;
        else if (code.equalsIgnoreCase("LK"))
            index = 194;
        else if (code.equalsIgnoreCase("AO"))
            index = 6;
        else if (code.equalsIgnoreCase("AT"))
            index = 16;
        else if (code.equalsIgnoreCase("FR"))
            index = 76;
        else if (code.equalsIgnoreCase("NL"))
            index = 147;
        else if (code.equalsIgnoreCase("AU"))
            index = 15;
        else if (code.equalsIgnoreCase("BG"))
            index = 33;
        else if (code.equalsIgnoreCase("GB"))
            index = 220;
        else if (code.equalsIgnoreCase("PY"))
            index = 164;
        else if (code.equalsIgnoreCase("QA"))
            index = 170;
        else if (code.equalsIgnoreCase("VE"))
            index = 227;
        else if (code.equalsIgnoreCase("ZA"))
            index = 191;
        else if (code.equalsIgnoreCase("CR"))
            index = 53;
        else if (code.equalsIgnoreCase("DO"))
            index = 62;
        else if (code.equalsIgnoreCase("LT"))
            index = 119;
        else if (code.equalsIgnoreCase("PE"))
            index = 165;
        else if (code.equalsIgnoreCase("BY"))
            index = 22;
        else if (code.equalsIgnoreCase("CZ"))
            index = 58;
        else if (code.equalsIgnoreCase("GR"))
            index = 83;
        else if (code.equalsIgnoreCase("IQ"))
            index = 98;
        else if (code.equalsIgnoreCase("IS"))
            index = 94;
        else if (code.equalsIgnoreCase("LA"))
            index = 112;
        else if (code.equalsIgnoreCase("LU"))
            index = 120;
        else if (code.equalsIgnoreCase("SG"))
            index = 185;
        else if (code.equalsIgnoreCase("SI"))
            index = 187;
        else if (code.equalsIgnoreCase("TJ"))
            index = 205;
        else if (code.equalsIgnoreCase("TN"))
            index = 212;
        else if (code.equalsIgnoreCase("UA"))
            index = 218;
        else if (code.equalsIgnoreCase("IR"))
            index = 97;
        else if (code.equalsIgnoreCase("SD"))
            index = 197;
        else if (code.equalsIgnoreCase("BE"))
            index = 23;
        else if (code.equalsIgnoreCase("CH"))
            index = 201;
        else if (code.equalsIgnoreCase("CN"))
            index = 45;
        else if (code.equalsIgnoreCase("DK"))
            index = 59;
        else if (code.equalsIgnoreCase("FI"))
            index = 75;
        else if (code.equalsIgnoreCase("NZ"))
            index = 148;
        else if (code.equalsIgnoreCase("NO"))
            index = 155;
        else if (code.equalsIgnoreCase("PT"))
            index = 168;
        else if (code.equalsIgnoreCase("LY"))
            index = 117;
        else if (code.equalsIgnoreCase("AL"))
            index = 2;
        else if (code.equalsIgnoreCase("AS"))
            index = 4;
        else if (code.equalsIgnoreCase("AD"))
            index = 5;
        else if (code.equalsIgnoreCase("AI"))
            index = 7;
        else if (code.equalsIgnoreCase("AQ"))
            index = 8;
        else if (code.equalsIgnoreCase("AG"))
            index = 9;
        else if (code.equalsIgnoreCase("AM"))
            index = 12;
        else if (code.equalsIgnoreCase("AW"))
            index = 13;
        else if (code.equalsIgnoreCase("BS"))
            index = 18;
        else if (code.equalsIgnoreCase("BB"))
            index = 21;
        else if (code.equalsIgnoreCase("BZ"))
            index = 24;
        else if (code.equalsIgnoreCase("BJ"))
            index = 25;
        else if (code.equalsIgnoreCase("BM"))
            index = 26;
        else if (code.equalsIgnoreCase("BT"))
            index = 27;
        else if (code.equalsIgnoreCase("BO"))
            index = 28;
        else if (code.equalsIgnoreCase("BW"))
            index = 30;
        else if (code.equalsIgnoreCase("BN"))
            index = 32;
        else if (code.equalsIgnoreCase("BF"))
            index = 34;
        else if (code.equalsIgnoreCase("BI"))
            index = 35;
        else if (code.equalsIgnoreCase("KH"))
            index = 36;
        else if (code.equalsIgnoreCase("CM"))
            index = 37;
        else if (code.equalsIgnoreCase("CV"))
            index = 39;
        else if (code.equalsIgnoreCase("KY"))
            index = 41;
        else if (code.equalsIgnoreCase("CF"))
            index = 42;
        else if (code.equalsIgnoreCase("TD"))
            index = 43;
        else if (code.equalsIgnoreCase("KM"))
            index = 49;
        else if (code.equalsIgnoreCase("CG"))
            index = 50;
        else if (code.equalsIgnoreCase("CK"))
            index = 52;
        else if (code.equalsIgnoreCase("CI"))
            index = 54;
        else if (code.equalsIgnoreCase("HR"))
            index = 55;
        else if (code.equalsIgnoreCase("CU"))
            index = 56;
        else if (code.equalsIgnoreCase("CY"))
            index = 57;
        else if (code.equalsIgnoreCase("DJ"))
            index = 60;
        else if (code.equalsIgnoreCase("DM"))
            index = 61;
        else if (code.equalsIgnoreCase("EC"))
            index = 64;
        else if (code.equalsIgnoreCase("SV"))
            index = 66;
        else if (code.equalsIgnoreCase("GQ"))
            index = 68;
        else if (code.equalsIgnoreCase("ER"))
            index = 69;
        else if (code.equalsIgnoreCase("EE"))
            index = 70;
        else if (code.equalsIgnoreCase("ET"))
            index = 71;
        else if (code.equalsIgnoreCase("FO"))
            index = 73;
        else if (code.equalsIgnoreCase("FJ"))
            index = 74;
        else if (code.equalsIgnoreCase("GP"))
            index = 76;
        else if (code.equalsIgnoreCase("GA"))
            index = 77;
        else if (code.equalsIgnoreCase("GM"))
            index = 78;
        else if (code.equalsIgnoreCase("GE"))
            index = 79;
        else if (code.equalsIgnoreCase("GH"))
            index = 81;
        else if (code.equalsIgnoreCase("GI"))
            index = 82;
        else if (code.equalsIgnoreCase("GD"))
            index = 84;
        else if (code.equalsIgnoreCase("GU"))
            index = 85;
        else if (code.equalsIgnoreCase("GT"))
            index = 86;
        else if (code.equalsIgnoreCase("GN"))
            index = 87;
        else if (code.equalsIgnoreCase("GW"))
            index = 88;
        else if (code.equalsIgnoreCase("GY"))
            index = 89;
        else if (code.equalsIgnoreCase("HT"))
            index = 90;
        else if (code.equalsIgnoreCase("HN"))
            index = 91;
        else if (code.equalsIgnoreCase("IE"))
            index = 99;
        else if (code.equalsIgnoreCase("JM"))
            index = 103;
        else if (code.equalsIgnoreCase("JE"))
            index = 105;
        else if (code.equalsIgnoreCase("KE"))
            index = 108;
        else if (code.equalsIgnoreCase("KI"))
            index = 109;
        else if (code.equalsIgnoreCase("LS"))
            index = 115;
        else if (code.equalsIgnoreCase("LR"))
            index = 116;
        else if (code.equalsIgnoreCase("LI"))
            index = 118;
        else if (code.equalsIgnoreCase("MO"))
            index = 121;
        else if (code.equalsIgnoreCase("MK"))
            index = 122;
        else if (code.equalsIgnoreCase("MG"))
            index = 123;
        else if (code.equalsIgnoreCase("MW"))
            index = 124;
        else if (code.equalsIgnoreCase("MV"))
            index = 126;
        else if (code.equalsIgnoreCase("ML"))
            index = 127;
        else if (code.equalsIgnoreCase("MT"))
            index = 128;
        else if (code.equalsIgnoreCase("MH"))
            index = 129;
        else if (code.equalsIgnoreCase("MR"))
            index = 130;
        else if (code.equalsIgnoreCase("MU"))
            index = 131;
        else if (code.equalsIgnoreCase("FM"))
            index = 133;
        else if (code.equalsIgnoreCase("MD"))
            index = 134;
        else if (code.equalsIgnoreCase("MC"))
            index = 135;
        else if (code.equalsIgnoreCase("MN"))
            index = 136;
        else if (code.equalsIgnoreCase("ME"))
            index = 137;
        else if (code.equalsIgnoreCase("MS"))
            index = 138;
        else if (code.equalsIgnoreCase("MZ"))
            index = 140;
        else if (code.equalsIgnoreCase("MM"))
            index = 141;
        else if (code.equalsIgnoreCase("NA"))
            index = 142;
        else if (code.equalsIgnoreCase("NR"))
            index = 144;
        else if (code.equalsIgnoreCase("NP"))
            index = 145;
        else if (code.equalsIgnoreCase("NI"))
            index = 149;
        else if (code.equalsIgnoreCase("NE"))
            index = 150;
        else if (code.equalsIgnoreCase("NG"))
            index = 151;
        else if (code.equalsIgnoreCase("PW"))
            index = 160;
        else if (code.equalsIgnoreCase("PS"))
            index = 161;
        else if (code.equalsIgnoreCase("PA"))
            index = 162;
        else if (code.equalsIgnoreCase("PG"))
            index = 163;
        else if (code.equalsIgnoreCase("PR"))
            index = 169;
        else if (code.equalsIgnoreCase("RW"))
            index = 174;
        else if (code.equalsIgnoreCase("LC"))
            index = 175;
        else if (code.equalsIgnoreCase("WS"))
            index = 176;
        else if (code.equalsIgnoreCase("SM"))
            index = 177;
        else if (code.equalsIgnoreCase("ST"))
            index = 178;
        else if (code.equalsIgnoreCase("SN"))
            index = 181;
        else if (code.equalsIgnoreCase("SC"))
            index = 183;
        else if (code.equalsIgnoreCase("SL"))
            index = 184;
        else if (code.equalsIgnoreCase("SK"))
            index = 186;
        else if (code.equalsIgnoreCase("SB"))
            index = 188;
        else if (code.equalsIgnoreCase("SO"))
            index = 190;
        else if (code.equalsIgnoreCase("KN"))
            index = 195;
        else if (code.equalsIgnoreCase("VC"))
            index = 196;
        else if (code.equalsIgnoreCase("SR"))
            index = 198;
        else if (code.equalsIgnoreCase("SZ"))
            index = 199;
        else if (code.equalsIgnoreCase("SY"))
            index = 202;
        else if (code.equalsIgnoreCase("PF"))
            index = 203;
        else if (code.equalsIgnoreCase("TZ"))
            index = 206;
        else if (code.equalsIgnoreCase("TL"))
            index = 208;
        else if (code.equalsIgnoreCase("TG"))
            index = 209;
        else if (code.equalsIgnoreCase("TO"))
            index = 210;
        else if (code.equalsIgnoreCase("TT"))
            index = 211;
        else if (code.equalsIgnoreCase("TM"))
            index = 214;
        else if (code.equalsIgnoreCase("TC"))
            index = 215;
        else if (code.equalsIgnoreCase("TV"))
            index = 216;
        else if (code.equalsIgnoreCase("UG"))
            index = 217;
        else if (code.equalsIgnoreCase("UZ"))
            index = 224;
        else if (code.equalsIgnoreCase("VU"))
            index = 225;
        else if (code.equalsIgnoreCase("VA"))
            index = 226;
        else if (code.equalsIgnoreCase("VN"))
            index = 228;
        else if (code.equalsIgnoreCase("VG"))
            index = 229;
        else if (code.equalsIgnoreCase("VI"))
            index = 230;
        else if (code.equalsIgnoreCase("EH"))
            index = 232;
        else if (code.equalsIgnoreCase("YE"))
            index = 233;
        else if (code.equalsIgnoreCase("ZM"))
            index = 234;
        else if (code.equalsIgnoreCase("ZW"))
            index = 235;
        else if (code.equalsIgnoreCase("AF"))
            index = 236;
        else if (code.equalsIgnoreCase("UK"))
            index = 220;
        else if (code.equalsIgnoreCase("EN"))
            index = 222;
        else if (code.equalsIgnoreCase("ZH"))
            index = 45;
        else if (code.equalsIgnoreCase("DX"))
            index = 220;
        else if (code.equalsIgnoreCase("FA"))
            index = 97;
        else if (code.equalsIgnoreCase("RE"))
            index = 76;
        else if (code.equalsIgnoreCase("CS"))
            index = 58;
        else if (code.equalsIgnoreCase("LO"))
            index = 112;
        else if (code.equalsIgnoreCase("XX"))
            index = 222;
        else if (code.equalsIgnoreCase("HI"))
            index = 95;
        else if (code.equalsIgnoreCase("JA"))
            index = 104;
        else if (code.equalsIgnoreCase("JORDAN"))
            index = 106;
        else if (code.equalsIgnoreCase("IRAN"))
            index = 97;
        else if (code.equalsIgnoreCase("EGYPT"))
            index = 65;
        else if (code.equalsIgnoreCase("IRAQ"))
            index = 98;
        else if (code.equalsIgnoreCase("EU"))
            index = 72;
        else if (code.equalsIgnoreCase("NC"))
            index = 76;
        else if (code.equalsIgnoreCase("GL"))
            index = 231;
        else if (code.equalsIgnoreCase("CD"))
            index = 51;
        else if (code.equalsIgnoreCase("KP"))
            index = 152;
        // Still 0 when nothing matched; otherwise it holds the value set by the one branch that
        // matched.
        return index;
    }
    
    /**
     * Higher ratings get a smaller step, in three steps: below 900 gives 140, 900 to 1099 gives
     * 80, and 1100 or more gives 40. Zero and negative ratings fall in the first step and return
     * 140.
     */
    public static float getRatingStep(int shownRating) {
    	// The 900 threshold is written twice, here and as the lower bound of the next test, so
    	// moving it means editing both places. Integer.MIN_VALUE falls in this band too and gets
    	// 140.
    	if (shownRating < 900)
    		return 140.0f;
    	// The lower bound is always true here, because smaller ratings already returned above.
    	if (shownRating >= 900 && shownRating < 1100)
    		return 80.0f;
    	// Reached for every rating from 1100 up to Integer.MAX_VALUE; there is no further band, so
    	// the step never goes below 40.
    	return 40.0f;
    }
    
    // Logistic curve on the difference, clamped to [0.005, 0.995]
    public static float getExpectedScore(int opponentRating, int playerRating) {
    	// The weight falls as opponentRating grows relative to playerRating. When the two are equal it is exactly
    	// 0.5. With a difference of 4000 it is 1/(1+10) ≈ 0.0909, and with a difference of -4000
    	// it is 10/11 ≈ 0.909.
    	float weight = 1.0f / (1.0f + (float)Math.pow(10.0f, ((opponentRating - playerRating) / 4000.0f)));
    	// The clamps act only on large gaps. With d = opponentRating - playerRating, weight drops
    	// below 0.005 once 10^(d/4000) exceeds 199, which is for d above about 9196. Beyond about
    	// d = 154000 the power exceeds the float range, the cast gives Infinity and weight becomes
    	// 0, which this test raises to 0.005.
    	if (weight < 0.005f)
    		weight = 0.005f;
    	// For negative d the power approaches 0 and weight approaches 1, reaching this cap below
    	// about d = -9196. Because weight(d) + weight(-d) = 1 and the two clamps mirror each
    	// other, swapping the two ratings always gives 1 minus the clamped result.
    	if (weight > 0.995f)
    		weight = 0.995f;
    	return weight;
    }
}
