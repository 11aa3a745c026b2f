import java.io.DataInputStream;
import java.io.DataOutputStream;

//mindless unit
public class PlainUnit extends Actor
{
    //save status
    public void saveState(DataOutputStream stream)
    {
    }

    //load status
    public void loadState(DataInputStream stream)
    {
    }

    //initialize the table
    public void initStats()
    {
    }

    //update sprite frame
    public void updateFrame()
    {
    }
}
