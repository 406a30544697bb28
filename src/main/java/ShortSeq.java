/**
 * Wraps a range of shorts: each constructor passes a source buffer, start index and length to
 * Util.initSeq, and equality goes to GameLogic.sameSequence.
 */
public final class ShortSeq {
    public short[] values;

    public ShortSeq(ShortSeq source) {
        Util.initSeq(source.values, 0, GameCore.lengthOf(source.values), this);
    }

    public ShortSeq() {
        // A one-element buffer with length 0 yields an empty sequence.
        short[] dummy = {0};
        Util.initSeq(dummy, 0, 0, this);
    }

    public ShortSeq(int value) {
        short[] digits = new short[16];
        int start = GameCore.formatInt(digits, value);
        // The range kept runs from the index formatInt returns to the buffer's end, so a start of
        // 13 gives length 3.
        Util.initSeq(digits, start, 16 - start, this);
    }

    public ShortSeq(ShortSeq source, int index, int length) {
        Util.initSeq(source.values, index, length, this);
    }

    public ShortSeq(short[] buf) {
        Util.initSeq(buf, 0, GameCore.lengthOf(buf), this);
    }

    public final boolean equals(Object o) {
        if (o instanceof ShortSeq) {
            return GameLogic.sameSequence((ShortSeq) o, this);
        }
        return false;
    }
}
