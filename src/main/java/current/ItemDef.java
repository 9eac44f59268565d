package current;

/** An item or a piece of gear. */
public final class ItemDef {
    public int id;
    public String name;
    public String description;
    public int icon;
    public int usage;
    public int targetType;
    public int hpAmount;
    public int mpAmount;
    public int[] excludedActors;
}
