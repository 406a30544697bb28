/** A byte code and an int amount, such as one entry of a hand's result. */
public final class Slot {
    /**
     * The kind code of the entry; Util.copySlot copies it together with value.
     */
    public byte type;
    public int value;
}
