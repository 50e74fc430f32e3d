/*
 * Constant tables shared by the game: character codes with matching glyph widths for three bitmap
 * font sizes and a digit font, which feed BitmapFont.setCharTable, plus the option labels for
 * menus and the team, group and table-header text shown on screen.
 */
package unnamed;

public interface GameData {
	/**
	 * Character codes in the order their glyphs sit in the font strip: A to Z, 0 to 9,
	 * punctuation, a lowercase o and a space; each width table must list 51 widths in
	 * exactly this order.
	 */
	public static final int[] glyphWidth = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 33, 63, 38, 40, 41, 39, 43, 45, 61, 47, 58, 46, 44, 111, 32 };
	public static final int[] largeHeight = { 12, 11, 9, 11, 10, 10, 10, 10, 5, 9, 11, 9, 16, 13, 11, 11, 12, 11, 11, 11, 11, 10, 16, 9, 11, 11, 10, 5, 10, 9, 10, 9, 9, 7, 10, 9, 5, 10, 11, 6, 6, 4, 5, 4, 5, 7, 4, 4, 4, 5, 5 };
	public static final int[] mediumHeight = { 8, 9, 8, 9, 8, 8, 8, 9, 4, 6, 9, 7, 10, 7, 9, 9, 9, 9, 8, 8, 9, 9, 10, 9, 8, 8, 8, 4, 8, 8, 8, 8, 8, 7, 8, 8, 4, 8, 8, 5, 5, 3, 6, 5, 6, 6, 3, 4, 4, 9, 4 };
	public static final int[] smallHeight = { 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 7, 7, 6, 6, 6, 6, 6, 7, 6, 6, 7, 6, 6, 6, 6, 3, 6, 6, 6, 6, 6, 5, 6, 6, 3, 5, 7, 4, 4, 3, 5, 5, 5, 5, 3, 3, 3, 6, 3 };
	/**
	 * Digits plus ':' (58) for a separate number font, paired index by index with DIGIT_WIDTHS.
	 */
	public static final int[] DIGIT_CHARS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58 };
	public static final int[] DIGIT_WIDTHS = { 5, 3, 5, 4, 5, 5, 5, 5, 5, 5, 1 };
	public static final String[] toggleNames = { "ON", "OFF" };
	public static final String[] menuOptions = { "YES", "NO" };
	public static final String[] difficultyNames = { "EASY", "MED.", "HARD" };
	/**
	 * Zero-padded two-digit labels so each choice shows at the same width.
	 */
	public static final String[] timeNames = { "03", "05", "07", "10" };
	public static final String[] groupNames = { "GROUP 'A'", "GROUP 'B'", "GROUP 'C'", "GROUP 'D'", "GROUP 'E'", "GROUP 'F'", "GROUP 'G'", "GROUP 'H'" };
	public static final String[] columnNames = { "W", "D", "L", "GF", "GA", "PTS" };
	/**
	 * Indexed in parallel with statNames; "CoTE" uses the lowercase o, the only lowercase letter
	 * glyphWidth provides.
	 */
	public static final String[] nationNames = { "ANGOLA", "ARGENTINA", "AUSTRALIA", "BRAZIL", "COSTA RICA", "CoTE D'IVOIRE", "CROATIA", "CZECH REPUBLIC", "ECUADOR", "ENGLAND", "FRANCE", "GERMANY", "GHANA", "IRAN", "ITALY", "JAPAN", "KOREA REPUBLIC", "MEXICO", "NETHERLANDS", "PARAGUAY", "POLAND", "PORTUGAL", "SAUDI ARABIA", "SERB. AND MONT.", "SPAIN", "SWEDEN", "SWITZERLAND", "TOGO", "TRIN. AND TOB.", "TUNISIA", "UKRAINE", "USA" };
	public static final String[] statNames = { "ANG", "ARG", "AUS", "BRA", "CRC", "CIV", "CRO", "CZE", "ECU", "ENG", "FRA", "GER", "GHA", "IRN", "ITA", "JPN", "KOR", "MEX", "NED", "PAR", "POL", "POR", "KSA", "SCG", "ESP", "SWE", "SUI", "TOG", "TRI", "TUN", "UKR", "USA" };
}
