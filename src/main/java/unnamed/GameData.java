/*
 * Constant tables shared by the game: character codes with matching glyph widths for three bitmap
 * font sizes and a digit font, which feed BitmapFont.setCharTable, plus the option labels for
 * menus and the team, group and table-header text shown on screen; then the formation, player
 * stat, team and cup group tables of the match engine and the cup.
 */
package unnamed;

public interface GameData {
	/**
	 * Character codes in the order their glyphs sit in the font strip: A to Z, 0 to 9,
	 * punctuation, a lowercase o and a space; each width table must list 51 widths in
	 * exactly this order.
	 */
	public static final int[] fontChars = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 33, 63, 38, 40, 41, 39, 43, 45, 61, 47, 58, 46, 44, 111, 32 };
	public static final int[] bigFontWidths = { 12, 11, 9, 11, 10, 10, 10, 10, 5, 9, 11, 9, 16, 13, 11, 11, 12, 11, 11, 11, 11, 10, 16, 9, 11, 11, 10, 5, 10, 9, 10, 9, 9, 7, 10, 9, 5, 10, 11, 6, 6, 4, 5, 4, 5, 7, 4, 4, 4, 5, 5 };
	public static final int[] mediumFontWidths = { 8, 9, 8, 9, 8, 8, 8, 9, 4, 6, 9, 7, 10, 7, 9, 9, 9, 9, 8, 8, 9, 9, 10, 9, 8, 8, 8, 4, 8, 8, 8, 8, 8, 7, 8, 8, 4, 8, 8, 5, 5, 3, 6, 5, 6, 6, 3, 4, 4, 9, 4 };
	public static final int[] smallFontWidths = { 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 7, 7, 6, 6, 6, 6, 6, 7, 6, 6, 7, 6, 6, 6, 6, 3, 6, 6, 6, 6, 6, 5, 6, 6, 3, 5, 7, 4, 4, 3, 5, 5, 5, 5, 3, 3, 3, 6, 3 };
	/**
	 * Digits plus ':' (58) for a separate number font, paired index by index with DIGIT_WIDTHS.
	 */
	public static final int[] DIGIT_CHARS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58 };
	public static final int[] DIGIT_WIDTHS = { 5, 3, 5, 4, 5, 5, 5, 5, 5, 5, 1 };
	public static final String[] toggleNames = { "ON", "OFF" };
	public static final String[] yesNoNames = { "YES", "NO" };
	public static final String[] difficultyNames = { "EASY", "MED.", "HARD" };
	/**
	 * Zero-padded two-digit labels so each choice shows at the same width.
	 */
	public static final String[] timeNames = { "03", "05", "07", "10" };
	public static final String[] groupNames = { "GROUP 'A'", "GROUP 'B'", "GROUP 'C'", "GROUP 'D'", "GROUP 'E'", "GROUP 'F'", "GROUP 'G'", "GROUP 'H'" };
	public static final String[] columnNames = { "W", "D", "L", "GF", "GA", "PTS" };
	/**
	 * Indexed in parallel with teamCodes; "CoTE" uses the lowercase o, the only lowercase letter
	 * fontChars provides.
	 */
	public static final String[] nationNames = { "ANGOLA", "ARGENTINA", "AUSTRALIA", "BRAZIL", "COSTA RICA", "CoTE D'IVOIRE", "CROATIA", "CZECH REPUBLIC", "ECUADOR", "ENGLAND", "FRANCE", "GERMANY", "GHANA", "IRAN", "ITALY", "JAPAN", "KOREA REPUBLIC", "MEXICO", "NETHERLANDS", "PARAGUAY", "POLAND", "PORTUGAL", "SAUDI ARABIA", "SERB. AND MONT.", "SPAIN", "SWEDEN", "SWITZERLAND", "TOGO", "TRIN. AND TOB.", "TUNISIA", "UKRAINE", "USA" };
	public static final String[] teamCodes = { "ANG", "ARG", "AUS", "BRA", "CRC", "CIV", "CRO", "CZE", "ECU", "ENG", "FRA", "GER", "GHA", "IRN", "ITA", "JPN", "KOR", "MEX", "NED", "PAR", "POL", "POR", "KSA", "SCG", "ESP", "SWE", "SUI", "TOG", "TRI", "TUN", "UKR", "USA" };

    // 10 formations (formationNames order) x 6 rows: home y, home x, retreat y, retreat x, advance y, advance x (%)
    char[][] formationPositions = {
        {50,25,50,75,33,66,25,50,75,33,66},
        {3,18,18,18,32,32,47,47,47,62,62},
        {50,31,50,68,37,62,31,50,68,37,62},
        {3,6,6,6,20,20,35,35,35,50,50},
        {50,18,50,81,29,70,18,50,81,29,70},
        {3,40,40,40,54,54,69,69,69,84,84},
        {50,25,50,75,20,40,60,80,50,33,66},
        {3,18,18,18,32,32,32,32,47,62,62},
        {50,31,50,68,27,42,57,72,50,37,62},
        {3,6,6,6,20,20,20,20,35,50,50},
        {50,18,50,81,12,37,62,87,50,29,70},
        {3,40,40,40,54,54,54,54,69,84,84},
        {50,25,50,75,20,40,60,80,33,66,50},
        {3,18,18,18,32,32,32,32,47,47,62},
        {50,31,50,68,27,42,57,72,37,62,50},
        {3,6,6,6,20,20,20,20,35,35,50},
        {50,18,50,81,12,37,62,87,29,70,50},
        {3,40,40,40,54,54,54,54,69,69,84},
        {50,25,50,75,20,40,60,80,25,50,75},
        {3,18,18,18,40,40,40,40,62,62,62},
        {50,31,50,68,27,42,57,72,31,50,68},
        {3,6,6,6,28,28,28,28,50,50,50},
        {50,18,50,81,12,37,62,87,18,50,81},
        {3,40,40,40,62,62,62,62,84,84,84},
        {50,25,50,75,16,33,50,66,83,33,66},
        {3,18,18,18,40,40,40,40,40,62,62},
        {50,31,50,68,25,37,50,62,75,37,62},
        {3,6,6,6,28,28,28,28,28,50,50},
        {50,18,50,81,8,29,50,70,91,29,70},
        {3,40,40,40,62,62,62,62,62,84,84},
        {50,20,40,60,80,33,66,25,50,75,50},
        {3,18,18,18,18,32,32,47,47,47,62},
        {50,27,42,57,72,37,62,31,50,68,50},
        {3,6,6,6,6,20,20,35,35,35,50},
        {50,12,37,62,87,29,70,18,50,81,50},
        {3,40,40,40,40,54,54,69,69,69,84},
        {50,20,40,60,80,25,50,75,50,33,66},
        {3,18,18,18,18,32,32,32,47,62,62},
        {50,27,42,57,72,31,50,68,50,37,62},
        {3,6,6,6,6,20,20,20,35,50,50},
        {50,12,37,62,87,18,50,81,50,29,70},
        {3,40,40,40,40,54,54,54,69,84,84},
        {50,20,40,60,80,20,40,60,80,33,66},
        {3,18,18,18,18,40,40,40,40,62,62},
        {50,27,42,57,72,27,42,57,72,37,62},
        {3,6,6,6,6,28,28,28,28,50,50},
        {50,12,37,62,87,12,37,62,87,29,70},
        {3,40,40,40,40,62,62,62,62,84,84},
        {50,20,40,60,80,16,33,50,66,83,50},
        {3,18,18,18,18,40,40,40,40,40,62},
        {50,27,42,57,72,25,37,50,62,75,50},
        {3,6,6,6,6,28,28,28,28,28,50},
        {50,12,37,62,87,8,29,50,70,91,50},
        {3,40,40,40,40,62,62,62,62,62,84},
        {50,20,40,60,80,25,50,75,25,50,75},
        {3,18,18,18,18,40,40,40,62,62,62},
        {50,27,42,57,72,31,50,68,31,50,68},
        {3,6,6,6,6,28,28,28,50,50,50},
        {50,12,37,62,87,18,50,81,18,50,81},
        {3,40,40,40,40,62,62,62,84,84,84}
    };

    int[][] speedRange = {
        {944+0,784,784,784,784,784,784,784,784,784,784},
        {944+128,1024,1024,1024,1024,1024,1024,1024,1024,1024,1024}
    };

    int[][] attackLimitRange = {
        {24,24,24,24,24,24,24,24,24,24,24},
        {12,12,12,12,12,12,12,12,12,12,12}
    };

    int[][] foulChanceRange = {
        {112,32,32,32,32,32,32,32,32,32,32},
        {64,32,32,32,32,32,32,32,32,32,32}
    };

    int[][] attackChanceRange = {
        {0,48,48,48,48,48,48,48,48,64,64},
        {0,96,96,96,96,96,96,96,96,128,128}
    };

    int[][] bonusRange = {
        {0,0,0,0,8,8,8,8,8,24,24},
        {0,8,8,8,24,24,24,24,24,48,48}
    };

    int[][] intelligenceRange = {
        {255,64,64,64,64,64,64,64,64,64,64},
        {255,144,144,144,144,144,144,144,144,144,144},
    };

    int[][] accuracyRange = {
        {96,160,160,160,160,160,160,160,160,176,176},
        {144,217,217,217,217,217,217,217,217,217,217}
    };

    // Formation names
    String[] formationNames = {"3-2-3-2","3-4-1-2","3-4-2-1","3-4-3","3-5-2","4-2-3-1","4-3-1-2","4-4-2","4-5-1","4-3-3"};

    // per team id: {unused, level, unused, attack % (an attackLevels value)}
    int[][] teamAttributes = {
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50},
        {0,70,0,50}
    };
    // world cup groups A..H, team ids
    byte[][] cupGroups = {
        {0,1,2,3},
        {4,5,6,7},
        {8,9,10,11},
        {12,13,14,15},
        {16,17,18,19},
        {20,21,22,23},
        {24,25,26,27},
        {28,29,30,31}
    };
    byte[] attackLevels = {20,30,40,50,60,70,80};
}
