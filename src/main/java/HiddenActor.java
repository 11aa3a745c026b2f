//an actor the minimap leaves out (an invisible trigger or marker)
public class HiddenActor extends Actor
{
}
