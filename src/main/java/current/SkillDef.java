package current;

/** A skill, read by id. */
public final class SkillDef {
    public int id;
    public String name;
    public String description;
    public int icon;
    public int mpCost;
    public int power;
    public int targetType;
    public int effectId;
    public boolean hasHitColor;
    public int hitColor;
    public int hitBlend;

    public SkillDef(int id) {
        this.id = id;
    }
}
