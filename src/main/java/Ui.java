/*
 * Holds shared fonts, text metrics derived from the small font, and the labels of the main menu,
 * all computed once when the class loads.
 */
import javax.microedition.lcdui.Font;

public final class Ui
{
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final int[] screenSizes =
	{
		0,
		0,
		0,
		240,
		320
	};
	public static final int fontHeight = smallFont.getHeight() - 1;
	public static final int textWidth = smallFont.stringWidth("Rộng rãi.");
	private static final int baseline = smallFont.getBaselinePosition();
	/**
	 * Subtracts half the font height from the baseline position, giving an offset for vertically
	 * centring a line of small text.
	 */
	public static final int textTop = baseline - (fontHeight >> 1);
	public static final String[] menuItems =
	{
		"Mới",
		"Tải",
		"Thông tin",
		"Trợ giúp",
		"Thoát",
	};
}
