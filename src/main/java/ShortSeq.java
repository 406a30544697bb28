public final class ShortSeq {
    public short[] values;

    public ShortSeq(ShortSeq inic) {
        Util.initSeq(inic.values, 0, GameCore.lengthOf(inic.values), this);
    }

    public ShortSeq() {
        // The one-element array is just a source; a length of 0 makes this an empty sequence.
        short[] dummy = {0};
        Util.initSeq(dummy, 0, 0, this);
    }

    public ShortSeq(byte by) {
        short[] quat = new short[16];
        // The helper returns the first used index, so the sequence spans from there to the end of
        // the 16-slot buffer.
        int j = GameCore.storeByte(quat, by);
        Util.initSeq(quat, j, 16 - j, this);
    }

    public ShortSeq(int i) {
        short[] quat = new short[16];
        int j = GameCore.formatInt(quat, i);
        Util.initSeq(quat, j, 16 - j, this);
    }

    public ShortSeq(short s) {
        short[] quat = new short[16];
        int j = GameCore.storeShort(quat, s);
        Util.initSeq(quat, j, 16 - j, this);
    }

    public ShortSeq(ShortSeq inic, int index, int length) {
        Util.initSeq(inic.values, index, length, this);
    }

    public ShortSeq(short[] buf) {
        Util.initSeq(buf, 0, GameCore.lengthOf(buf), this);
    }

    public final boolean equals(Object o) {
        // Only another ShortSeq can be equal; any other type, null included, gives false.
        if (o instanceof ShortSeq) {
            return GameLogic.sameSequence((ShortSeq) o, this);
        }
        return false;
    }
}
