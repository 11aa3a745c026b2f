//the alternative payment route: off, so every payment goes by SMS
public class XConnection
{
    public static boolean enabled = false;
}
