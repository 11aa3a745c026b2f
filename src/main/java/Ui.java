import javax.microedition.lcdui.Font;

public final class Ui
{
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font plainFont = Font.getFont(0, 1, 0);
	public static final Font titleFont = Font.getFont(64, 1, 16);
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
