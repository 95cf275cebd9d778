/*
 * Groups an ascending array of values and then returns one group, chosen by two positions. Quads
 * and a closing 13, 14 pair are taken first. The remaining values are searched in turn for
 * straights of five or more that top out below 12, which are then merged when equal or touching,
 * and then for triples, triple runs, pairs, pair runs and leftover singles, each stored in one of
 * seven group lists. solve keeps its arguments in fields, builds the lists and then switches on
 * the two positions to call exactly one selector, so each selector relies on solve having run
 * first in the same call. Lead selectors walk the groups in a fixed priority and may add low
 * singles as kickers, while claim selectors take candidates from the checker's collectByState and
 * keep or drop one by hand sizes, mode and hint. marked is shared by every grouping stage to flag
 * used indexes, so the stages only work in their written order.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Splits a byte array of values into groups and returns one group, chosen by two positions. The
 * groups are quads, a trailing 13/14 pair, straights, pairs, triples, their runs and singles.
 * Groups and the scan arrays are fields that are kept between calls and cleared by each solve, so
 * an instance serves one call at a time.
 */
public final class SequenceCoder {
    /**
     * Supplies collectByState, which only the three claim selectors call; the lead selectors never
     * use it.
     */
    private TileHandChecker checker;
    Random random;
    // 0 singles, 1 runs of five or more, 2 pairs, 3 pair runs, 4 triples, 5 triple runs, 6 fours and the 13/14 pair
    private ItemList[] groups;
    /**
     * One flag per index, set to 1 once that value joins a group. It first indexes input; after
     * the quad and 13, 14 stage it is replaced by a zeroed array indexing reduced, unless nothing
     * was grouped.
     */
    private byte[] marked;
    /**
     * Values still free after quads and the 13, 14 pair. It is input itself when neither was
     * found, and it is left untouched by a call in which every value was grouped or input is null.
     */
    private byte[] reduced;
    private byte[] input;
    private byte[] hint;
    /**
     * Passed to collectByState and, in claimOverSide, chooses which group is searched against
     * hint.
     */
    private byte mode;
    private byte selector;
    /**
     * Apart from rightHand[0] in leadAsLeft, only the lengths of the three hands are read,
     * compared with 1, 3 or 4 by the selectors.
     */
    private byte[] leftHand;
    private byte[] forwardHand;
    private byte[] rightHand;

    /**
     * Only keeps the checker; the group lists are created later, on the first solve.
     */
    public SequenceCoder(TileHandChecker checker) {
        this.checker = checker;
        this.random = new Random();
    }

    /**
     * Builds the groups from input, then returns the group picked by relativePos and curPlayer,
     * each 0..2, or null. Equal positions pick a lead, which does not read hint; other pairs answer
     * hint. Several selectors return the array stored in a group, so changing it changes that
     * group until the next call. With null input the groups stay empty. Throws GameException when
     * a position is out of range.
     */
    public final byte[] solve(byte[] input, byte[] hint, byte mode, int relativePos, int curPlayer, byte[] leftHand, byte[] forwardHand, byte[] rightHand) throws GameException {
        this.input = input;
        this.hint = hint;
        this.mode = mode;
        this.leftHand = leftHand;
        this.forwardHand = forwardHand;
        this.rightHand = rightHand;
        // The seven lists are created on the first call and afterwards only emptied, not replaced,
        // so an array handed out earlier is no longer in any group but is not altered by this.
        if (this.groups == null) {
            this.groups = new ItemList[7];
            for (int i = 0; i < 7; i++) {
                this.groups[i] = new ItemList(this);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                this.groups[i].items.removeAllElements();
            }
        }
        // With null input all grouping is skipped and the selector sees seven empty lists.
        if (this.input != null) {
            int groupCount = 0;
            // Starts all 0, one flag per input index.
            this.marked = new byte[this.input.length];
            byte groupedCount = 0;
            byte singleCount = 0;
            byte pairRuns = 0;
            byte tripleRuns = 0;
            byte quadRuns = 0;
            // Sized to input so it can hold one entry per stretch even when every value differs;
            // the unused tail stays 0 and ends each scan below.
            byte[] runLengths = new byte[this.input.length];
            // Indexes here, like most in this method, are bytes, so input is expected to hold at
            // most 127 values.
            byte offSet = 0;
            byte[] previousRun = null;
            byte[] currentRun = null;
            Vector vector = new Vector();
            // The loops below read runLengths as lengths of stretches of equal values, ending at
            // the first 0. They rely on input being sorted ascending so that equal values sit
            // together.
            TileHandChecker.encodeRuns(this.input, runLengths);
            // Counts stretches by length; a stretch longer than four is counted in none. For input
            // {3,3,5,7,7,7}, with run lengths {2,1,3}, pairRuns, singleCount and tripleRuns each
            // end at 1. These counts only decide whether the quad, triple, pair and single stages
            // run.
            for (byte run = 0; run < runLengths.length; run++) {
                if (runLengths[run] == 0) {
                    break;
                }
                if (runLengths[run] == 1) {
                    singleCount = (byte) (singleCount + 1);
                } else if (runLengths[run] == 2) {
                    pairRuns = (byte) (pairRuns + 1);
                } else if (runLengths[run] == 3) {
                    tripleRuns = (byte) (tripleRuns + 1);
                } else if (runLengths[run] == 4) {
                    quadRuns = (byte) (quadRuns + 1);
                }
            }
            // four equal values
            if (quadRuns > 0) {
                // offSet is advanced by every stretch, grouped or not, so it always points at the
                // first index of the current stretch.
                for (byte run = 0; run < runLengths.length; run++) {
                    if (runLengths[run] == 0) {
                        break;
                    }
                    if (runLengths[run] == 4) {
                        byte[] quad = new byte[4];
                        quad[0] = this.input[offSet];
                        quad[1] = this.input[offSet];
                        quad[2] = this.input[offSet];
                        quad[3] = this.input[offSet];
                        // All four entries repeat the stretch's value, and the four indexes are
                        // flagged so the reduction below drops them.
                        this.groups[6].items.addElement(quad);
                        this.marked[offSet] = 1;
                        this.marked[offSet + 1] = 1;
                        this.marked[offSet + 2] = 1;
                        this.marked[offSet + 3] = 1;
                        groupedCount = (byte) (groupedCount + 4);
                        groupCount++;
                    }
                    offSet = (byte) (offSet + runLengths[run]);
                }
            }
            // input ending with 13 and 14
            if (this.input.length > 1 && this.input[this.input.length - 1] == 14 && this.input[this.input.length - 2] == 13) {
                byte[] highPair = new byte[2];
                highPair[0] = 13;
                highPair[1] = 14;
                this.groups[6].items.addElement(highPair);
                this.marked[this.input.length - 2] = 1;
                this.marked[this.input.length - 1] = 1;
                groupedCount = (byte) (groupedCount + 2);
                groupCount++;
            }
            // When every value went into a quad or the 13, 14 pair, all later stages are skipped
            // and groups 0 to 5 stay empty.
            if (groupedCount != this.input.length) {
                // With nothing grouped, reduced is the input array itself. Otherwise it holds only
                // the unmarked values, and marked and runLengths are rebuilt to its length. From
                // here on, indexes refer to reduced, not input.
                if (groupedCount == 0) {
                    this.reduced = this.input;
                } else {
                    // For input {3,4,4,4,4,13,14}, the quad and the 13, 14 pair give groupedCount
                    // 6, so reduced is {3}.
                    this.reduced = new byte[this.input.length - groupedCount];
                    byte kept = 0;
                    for (byte i = 0; i < this.input.length; i++) {
                        if (this.marked[i] != 1) {
                            this.reduced[kept] = this.input[i];
                            kept++;
                        }
                    }
                    this.marked = new byte[this.reduced.length];
                    runLengths = new byte[this.reduced.length];
                    TileHandChecker.encodeRuns(this.reduced, runLengths);
                }
                // runs of five consecutive values, the last one below 12
                byte start = 0;
                // Holds the reduced index of each value in the run being built; each value uses
                // the first free index the scan reaches, which leaves its other copies free for
                // pairs and triples.
                byte[] runIndexes = new byte[5];
                // Each pass builds at most one straight from start. For reduced {3,3,4,5,6,7,9},
                // the 3 at index 0 joins indexes 2 to 5, giving {3,4,5,6,7}; the next pass from
                // index 1 steps over those flagged indexes, meets 9, restarts there and runs off
                // the end, which ends the search.
                do {
                    byte last = start;
                    byte runLength = 1;
                    runIndexes[0] = last;
                    byte scan = (byte) (last + 1);
                    while (runLength < 5) {
                        // Steps over further copies of the current value, so duplicates never
                        // break a run.
                        while (scan < this.reduced.length && this.reduced[last] == this.reduced[scan]) {
                            scan++;
                        }
                        // Steps over indexes a straight already took in this stage.
                        while (scan < this.reduced.length && this.marked[scan] == 1) {
                            scan++;
                        }
                        if (scan >= this.reduced.length) {
                            break;
                        }
                        // Only a value exactly one higher extends the run; any other value
                        // restarts it.
                        if (this.reduced[last] == this.reduced[scan] - 1) {
                            runIndexes[runLength] = scan;
                            runLength++;
                            last = scan;
                            scan++;
                            continue;
                        }
                        // The restart lands on the next free index, so runIndexes[0] always names
                        // a free value.
                        start = scan;
                        while (start < this.reduced.length && this.marked[start] == 1) {
                            start++;
                        }
                        if (start >= this.reduced.length) {
                            break;
                        }
                        runLength = 1;
                        last = start;
                        runIndexes[0] = start;
                    }
                    // This ends the whole search, not just this start. A run shorter than five
                    // means the end of reduced was reached, and since reduced is ascending any
                    // later start would top out at least as high.
                    if (runLength != 5 || this.reduced[runIndexes[4]] >= 12) {
                        break;
                    }
                    byte[] straight = new byte[5];
                    for (byte i = 0; i < 5; i++) {
                        straight[i] = this.reduced[runIndexes[i]];
                        this.marked[runIndexes[i]] = 1;
                    }
                    this.groups[1].items.addElement(straight);
                    groupCount++;
                    // The next pass begins at the first free index after this start, so a second
                    // copy of the straight's lowest value can begin another straight.
                    start++;
                    while (start < this.reduced.length && this.marked[start] == 1) {
                        start++;
                    }
                } while (start < this.reduced.length);
                // extend each run with following free consecutive values
                if (this.groups[1].items.size() > 0) {
                    // searchStart only moves forward, as the straights were found in ascending
                    // order.
                    byte searchStart = 0;
                    for (byte s = 0; s < this.groups[1].items.size(); s++) {
                        vector.removeAllElements();
                        byte[] straight = (byte[]) this.groups[1].items.elementAt(s);
                        byte top = straight[straight.length - 1];
                        byte next = searchStart;
                        // Finds the first index whose value is above the straight's top. If there
                        // is none, or it is 12 or more, no later straight can be extended either,
                        // so the loop over straights ends.
                        while (next < this.reduced.length && this.reduced[next] <= top) {
                            next++;
                        }
                        if (next >= this.reduced.length || this.reduced[next] >= 12) {
                            break;
                        }
                        searchStart = next;
                        // Keeps appending while the next free value is exactly top + 1 and below
                        // 12, stepping over copies of top and flagged indexes. Straight
                        // {3,4,5,6,7} with free values 8, 8, 9 grows to {3,4,5,6,7,8,9}, and the
                        // second 8 stays free.
                        while (true) {
                            if (next < this.reduced.length && this.reduced[next] == top) {
                                next++;
                                continue;
                            }
                            while (next < this.reduced.length && this.marked[next] == 1) {
                                next++;
                            }
                            if (next >= this.reduced.length || this.reduced[next] >= 12 || top != this.reduced[next] - 1) {
                                break;
                            }
                            // Values pass through vector as decimal strings and are parsed back
                            // when the longer array is built.
                            vector.addElement(this.reduced[next] + "");
                            this.marked[next] = 1;
                            top++;
                            next++;
                        }
                        if (vector.size() > 0) {
                            byte[] extended = new byte[straight.length + vector.size()];
                            for (byte i = 0; i < straight.length; i++) {
                                extended[i] = straight[i];
                            }
                            for (byte i = 0; i < vector.size(); i++) {
                                extended[straight.length + i] = (byte) Integer.parseInt((String) vector.elementAt(i));
                            }
                            // The longer array replaces the straight at the same index, so the
                            // list order is kept.
                            this.groups[1].items.setElementAt(extended, s);
                        }
                    }
                }
                // equal runs appearing two or three times
                byte sameCount = 1;
                vector.removeAllElements();
                byte straightIndex;
                // Adjacent straights with the same first and last value count as equal. Two equal
                // straights become one pair run in groups[3] and three become one triple run in
                // groups[5], so two {3,4,5,6,7} straights give {3,3,4,4,5,5,6,6,7,7}. A stretch of
                // four or more equal straights is left as it is.
                for (straightIndex = 1; straightIndex < this.groups[1].items.size(); straightIndex++) {
                    previousRun = (byte[]) this.groups[1].items.elementAt(straightIndex - 1);
                    currentRun = (byte[]) this.groups[1].items.elementAt(straightIndex);
                    if (previousRun[0] == currentRun[0] && previousRun[previousRun.length - 1] == currentRun[currentRun.length - 1]) {
                        sameCount++;
                    } else {
                        // The stretch that just ended covered indexes straightIndex - sameCount to
                        // straightIndex - 1; those straights are queued for removal from
                        // groups[1].
                        if (sameCount == 2) {
                            byte[] doubled = new byte[previousRun.length * 2];
                            for (byte i = 0; i < previousRun.length; i++) {
                                byte value = previousRun[i];
                                doubled[i * 2] = value;
                                doubled[1 + (i * 2)] = value;
                            }
                            this.groups[3].items.addElement(doubled);
                            vector.addElement((straightIndex - 2) + "");
                            vector.addElement((straightIndex - 1) + "");
                            groupCount--;
                        } else if (sameCount == 3) {
                            byte[] tripled = new byte[previousRun.length * 3];
                            for (byte i = 0; i < previousRun.length; i++) {
                                byte value = previousRun[i];
                                tripled[i * 3] = value;
                                tripled[1 + (i * 3)] = value;
                                tripled[2 + (i * 3)] = value;
                            }
                            this.groups[5].items.addElement(tripled);
                            vector.addElement((straightIndex - 3) + "");
                            vector.addElement((straightIndex - 2) + "");
                            vector.addElement((straightIndex - 1) + "");
                            groupCount -= 2;
                        }
                        sameCount = 1;
                    }
                }
                // Closes a stretch of equal straights that reaches the last straight. previousRun
                // and currentRun are then the last two straights, so previousRun holds the shared
                // values.
                if (sameCount == 2) {
                    byte[] doubled = new byte[previousRun.length * 2];
                    for (byte i = 0; i < previousRun.length; i++) {
                        byte value = previousRun[i];
                        doubled[i * 2] = value;
                        doubled[1 + (i * 2)] = value;
                    }
                    this.groups[3].items.addElement(doubled);
                    vector.addElement((straightIndex - 2) + "");
                    vector.addElement((straightIndex - 1) + "");
                    groupCount--;
                } else if (sameCount == 3) {
                    byte[] tripled = new byte[previousRun.length * 3];
                    for (byte i = 0; i < previousRun.length; i++) {
                        byte value = previousRun[i];
                        tripled[i * 3] = value;
                        tripled[1 + (i * 3)] = value;
                        tripled[2 + (i * 3)] = value;
                    }
                    this.groups[5].items.addElement(tripled);
                    vector.addElement((straightIndex - 3) + "");
                    vector.addElement((straightIndex - 2) + "");
                    vector.addElement((straightIndex - 1) + "");
                    groupCount -= 2;
                }
                // Removing from the highest queued index down keeps each lower queued index
                // pointing at the straight it was queued for.
                if (vector.size() > 0) {
                    for (int index = vector.size() - 1; index >= 0; index--) {
                        this.groups[1].items.removeElementAt((byte) Integer.parseInt((String) vector.elementAt(index)));
                    }
                }
                // join runs that continue one another
                if (this.groups[1].items.size() >= 2) {
                    // linkedLength sums every piece of a chain except its last, which is added
                    // when the chain closes. Straights {0,1,2,3,4} and {5,6,7,8,9} link because 4
                    // + 1 = 5, giving total 5 + 5 = 10.
                    byte linkedCount = 1;
                    byte linkedLength = 0;
                    vector.removeAllElements();
                    byte link;
                    for (link = 1; link < this.groups[1].items.size(); link++) {
                        byte[] before = (byte[]) this.groups[1].items.elementAt(link - 1);
                        currentRun = (byte[]) this.groups[1].items.elementAt(link);
                        if (before[before.length - 1] + 1 == currentRun[0]) {
                            linkedLength += before.length;
                            linkedCount++;
                        } else {
                            // The merged straight is appended after the existing ones and its
                            // pieces are queued; after the loop the pieces are removed, highest
                            // index first, leaving the merged straights in the list.
                            byte total = (byte) (linkedLength + before.length);
                            if (linkedCount > 1) {
                                byte[] merged = new byte[total];
                                byte filled = 0;
                                for (byte part = 0; part < linkedCount; part++) {
                                    byte[] piece = (byte[]) this.groups[1].items.elementAt((link - linkedCount) + part);
                                    vector.addElement(((link - linkedCount) + part) + "");
                                    for (byte i = 0; i < piece.length; i++) {
                                        merged[i + filled] = piece[i];
                                    }
                                    filled += piece.length;
                                }
                                this.groups[1].items.addElement(merged);
                            }
                            linkedCount = 1;
                            linkedLength = 0;
                        }
                    }
                    // Closes a chain that reaches the last straight, with currentRun as its final
                    // piece.
                    if (linkedCount > 1) {
                        byte[] merged = new byte[(byte) (linkedLength + currentRun.length)];
                        byte filled = 0;
                        for (byte part = 0; part < linkedCount; part++) {
                            byte[] piece = (byte[]) this.groups[1].items.elementAt((link - linkedCount) + part);
                            vector.addElement(((link - linkedCount) + part) + "");
                            for (byte i = 0; i < piece.length; i++) {
                                merged[i + filled] = piece[i];
                            }
                            filled += piece.length;
                        }
                        this.groups[1].items.addElement(merged);
                    }
                    if (vector.size() > 0) {
                        for (int index = vector.size() - 1; index >= 0; index--) {
                            this.groups[1].items.removeElementAt((byte) Integer.parseInt((String) vector.elementAt(index)));
                        }
                    }
                }
                // tripleRuns was counted on input and only decides whether this scan runs; the
                // stretches come from reduced. A stretch of three becomes a triple only when a
                // straight did not take its first copy.
                if (tripleRuns > 0) {
                    byte position = 0;
                    for (byte run = 0; run < runLengths.length; run++) {
                        if (runLengths[run] == 0) {
                            break;
                        }
                        if (runLengths[run] == 3 && this.marked[position] == 0) {
                            byte[] triple = new byte[3];
                            triple[0] = this.reduced[position];
                            triple[1] = this.reduced[position];
                            triple[2] = this.reduced[position];
                            this.groups[4].items.addElement(triple);
                            groupCount++;
                            this.marked[position] = 1;
                            this.marked[position + 1] = 1;
                            this.marked[position + 2] = 1;
                        }
                        position += runLengths[run];
                    }
                }
                // consecutive triples
                if (this.groups[4].items.size() >= 2) {
                    vector.removeAllElements();
                    // values holds each triple's value in list order, which is ascending. A chain
                    // needs each value to be one above the previous one and below 12, so triples
                    // 5, 6 and 9 give {5,5,5,6,6,6} in groups[5] and leave 9 as a triple.
                    byte[] values = new byte[this.groups[4].items.size()];
                    for (byte i = 0; i < values.length; i++) {
                        values[i] = ((byte[]) this.groups[4].items.elementAt(i))[0];
                    }
                    byte chain = 1;
                    byte pos;
                    for (pos = 1; pos < values.length; pos++) {
                        if (values[pos] == values[pos - 1] + 1 && values[pos] < 12) {
                            chain++;
                        } else {
                            if (chain > 1) {
                                byte[] tripleRun = new byte[chain * 3];
                                for (byte i = 0; i < chain; i++) {
                                    byte value = values[(pos - chain) + i];
                                    tripleRun[i * 3] = value;
                                    tripleRun[1 + (i * 3)] = value;
                                    tripleRun[2 + (i * 3)] = value;
                                    vector.addElement(((pos - chain) + i) + "");
                                }
                                this.groups[5].items.addElement(tripleRun);
                                groupCount = groupCount - chain + 1;
                            }
                            chain = 1;
                        }
                    }
                    if (chain > 1) {
                        byte[] tripleRun = new byte[chain * 3];
                        for (byte i = 0; i < chain; i++) {
                            byte value = values[(pos - chain) + i];
                            tripleRun[i * 3] = value;
                            tripleRun[1 + (i * 3)] = value;
                            tripleRun[2 + (i * 3)] = value;
                            vector.addElement(((pos - chain) + i) + "");
                        }
                        this.groups[5].items.addElement(tripleRun);
                        groupCount = groupCount - chain + 1;
                    }
                    // Same highest-first removal as for straights, so the queued indexes stay
                    // valid.
                    if (vector.size() > 0) {
                        for (int index = vector.size() - 1; index >= 0; index--) {
                            this.groups[4].items.removeElementAt((byte) Integer.parseInt((String) vector.elementAt(index)));
                        }
                    }
                }
                // Runs only if input had a stretch of exactly two. From a stretch of three, its
                // last two copies form a pair when the middle one is still free, which happens
                // when a straight took just the first copy. A stretch of two forms a pair unless
                // its first copy was taken, and that leaves the second copy for singles.
                if (pairRuns > 0) {
                    byte position = 0;
                    for (byte run = 0; run < runLengths.length; run++) {
                        if (runLengths[run] == 0) {
                            break;
                        }
                        if (runLengths[run] == 3) {
                            if (this.marked[position + 1] == 0) {
                                byte[] pair = new byte[2];
                                pair[0] = this.reduced[position + 1];
                                pair[1] = this.reduced[position + 1];
                                this.groups[2].items.addElement(pair);
                                groupCount++;
                                this.marked[position + 2] = 1;
                                this.marked[position + 1] = 1;
                            }
                        } else if (runLengths[run] == 2 && this.marked[position] != 1) {
                            byte[] pair = new byte[2];
                            pair[0] = this.reduced[position];
                            pair[1] = this.reduced[position];
                            this.groups[2].items.addElement(pair);
                            groupCount++;
                            this.marked[position + 1] = 1;
                            this.marked[position] = 1;
                        }
                        position += runLengths[run];
                    }
                }
                // three or more consecutive pairs
                if (this.groups[2].items.size() >= 3) {
                    vector.removeAllElements();
                    // Same chain scan as for triples, but at least three consecutive pairs are
                    // needed: pairs 3, 4, 5 become {3,3,4,4,5,5} in groups[3], while pairs 3, 4
                    // alone stay two pairs.
                    byte[] values = new byte[this.groups[2].items.size()];
                    for (byte i = 0; i < values.length; i++) {
                        values[i] = ((byte[]) this.groups[2].items.elementAt(i))[0];
                    }
                    byte chain = 1;
                    byte pos;
                    for (pos = 1; pos < values.length; pos++) {
                        if (values[pos] == values[pos - 1] + 1 && values[pos] < 12) {
                            chain++;
                        } else {
                            if (chain > 2) {
                                byte[] pairRun = new byte[chain * 2];
                                for (byte i = 0; i < chain; i++) {
                                    byte value = values[(pos - chain) + i];
                                    pairRun[i * 2] = value;
                                    pairRun[1 + (i * 2)] = value;
                                    vector.addElement(((pos - chain) + i) + "");
                                }
                                this.groups[3].items.addElement(pairRun);
                                groupCount = groupCount - chain + 1;
                            }
                            chain = 1;
                        }
                    }
                    if (chain > 2) {
                        byte[] pairRun = new byte[chain * 2];
                        for (byte i = 0; i < chain; i++) {
                            byte value = values[(pos - chain) + i];
                            pairRun[i * 2] = value;
                            pairRun[1 + (i * 2)] = value;
                            vector.addElement(((pos - chain) + i) + "");
                        }
                        this.groups[3].items.addElement(pairRun);
                        groupCount = groupCount - chain + 1;
                    }
                    if (vector.size() > 0) {
                        for (int index = vector.size() - 1; index >= 0; index--) {
                            this.groups[2].items.removeElementAt((byte) Integer.parseInt((String) vector.elementAt(index)));
                        }
                    }
                }
                // Runs only if input had a stretch of exactly one. Every unflagged value becomes a
                // single, stored as a decimal string; reduced is ascending, so groups[0] goes from
                // lowest to highest, which the selectors rely on when they read its first or last
                // item.
                if (singleCount >= 1) {
                    for (byte i = 0; i < this.reduced.length; i++) {
                        if (this.marked[i] == 0) {
                            this.groups[0].items.addElement(this.reduced[i] + "");
                            groupCount++;
                        }
                    }
                }
            }
        }
        // The range is checked only after grouping, so a call with invalid positions still
        // rebuilds the groups before it throws.
        if (relativePos < 0 || relativePos > 2 || curPlayer < 0 || curPlayer > 2) {
            throw new GameException("value is invalid");
        }
        // relativePos fills the high four bits and curPlayer the low ones, so relativePos = 2 with
        // curPlayer = 1 gives 33. Each of the nine allowed combinations has a case, so default is
        // reached only if this mapping changes.
        this.selector = (byte) ((relativePos << 4) + curPlayer);
        // Besides the three equal-position cases, relativePos 1 sends both other curPlayer values
        // to claimAsForward, the pairs 0, 1 and 2, 1 go to claimOverForward, and 0, 2 and 2, 0 go
        // to claimOverSide.
        switch (this.selector) {
            case 0:
                return leadAsLeft();
            case 1:
                return claimOverForward();
            case 2:
                return claimOverSide();
            case 16:
                return claimAsForward();
            case 17:
                return leadAsForward();
            case 18:
                return claimAsForward();
            case 32:
                return claimOverSide();
            case 33:
                return claimOverForward();
            case 34:
                return leadAsRight();
            default:
                throw new GameException("unkonw error!");
        }
    }

    /**
     * When rightHand has exactly one value and input[0] is below it, that first value alone is
     * returned. Otherwise the order is: first straight, lowest single below 12, first triple run
     * with kickers, first triple with one kicker, pair run, pair, lowest single of any value, then
     * the first quad or 13/14 pair. Null comes back only when every group is empty.
     */
    private byte[] leadAsLeft() {
        // input[0] is the lowest value because input is ascending; it is returned in a new array
        // even when it also sits in a group, and input must not be empty here.
        if (this.rightHand.length == 1 && this.input[0] < this.rightHand[0]) {
            byte[] single = new byte[1];
            single[0] = this.input[0];
            return single;
        }
        if (this.groups[1].items.size() > 0) {
            return (byte[]) this.groups[1].items.elementAt(0);
        }
        if (this.groups[0].items.size() > 0) {
            // The first single is the lowest one; a single of 12 or more is held back here and is
            // led only near the end of the order.
            byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
            if (value < 12) {
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        }
        if (this.groups[5].items.size() > 0) {
            byte[] tripleRun = (byte[]) this.groups[5].items.elementAt(0);
            // Kickers are the lowest singles below 12, one per triple; the scan stops at the first
            // single of 12 or more because higher ones follow. For {5,5,5,6,6,6} with singles 3,
            // 9, 13, tripleCount is 2, both 3 and 9 are found, and eight values go to sortTiles;
            // with the single 3 alone, the triple run is returned without kickers.
            int tripleCount = tripleRun.length / 3;
            int found = 0;
            Vector vector = new Vector();
            if (this.groups[0].items.size() > 0) {
                for (int i = 0; i < this.groups[0].items.size() && found < tripleCount; i++) {
                    byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(i));
                    if (value >= 12) {
                        break;
                    }
                    found++;
                    vector.addElement(value + "");
                }
            }
            // Without enough kickers the array stored in groups[5] itself is returned.
            byte[] result = tripleRun;
            if (found >= tripleCount) {
                result = new byte[tripleCount * 4];
                for (byte i = 0; i < tripleRun.length; i++) {
                    result[i] = tripleRun[i];
                }
                for (byte i = 0; i < tripleCount; i++) {
                    result[tripleRun.length + i] = (byte) Integer.parseInt((String) vector.elementAt(i));
                }
                TileHandChecker.sortTiles(result);
            }
            return result;
        } else if (this.groups[4].items.size() > 0) {
            byte[] triple = (byte[]) this.groups[4].items.elementAt(0);
            // A triple takes the lowest single as its kicker only when that single is below 12:
            // triple {8,8,8} with singles 4 and 13 yields 8, 8, 8, 4 before sortTiles.
            byte[] result = triple;
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
                if (value < 12) {
                    result = new byte[4];
                    for (byte i = 0; i < 3; i++) {
                        result[i] = triple[i];
                    }
                    result[3] = value;
                    TileHandChecker.sortTiles(result);
                }
            }
            return result;
        } else if (this.groups[3].items.size() > 0) {
            return (byte[]) this.groups[3].items.elementAt(0);
        } else if (this.groups[2].items.size() > 0) {
            return (byte[]) this.groups[2].items.elementAt(0);
        } else if (this.groups[0].items.size() > 0) {
            // Reached only when no multi-value group is left; this single is the lowest one and
            // may be 12 or more.
            byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
            byte[] single = new byte[1];
            single[0] = value;
            return single;
        } else if (this.groups[6].items.size() <= 0) {
            return null;
        } else {
            return (byte[]) this.groups[6].items.elementAt(0);
        }
    }

    /**
     * This follows the same order as leadAsLeft without the rightHand check, except for
     * singles. When leftHand has fewer than 3 values, the highest single of any value is taken.
     * Otherwise the lowest single is taken, only below 12 in the first check, and of any value in
     * the last one.
     */
    private byte[] leadAsForward() {
        if (this.groups[1].items.size() > 0) {
            return (byte[]) this.groups[1].items.elementAt(0);
        } else if (this.leftHand.length < 3) {
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(this.groups[0].items.size() - 1));
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        } else if (this.groups[0].items.size() > 0) {
            byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
            if (value < 12) {
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        }
        // Kickers work as in leadAsLeft: one single below 12 per triple, or else the stored triple
        // run alone.
        if (this.groups[5].items.size() > 0) {
            byte[] tripleRun = (byte[]) this.groups[5].items.elementAt(0);
            int tripleCount = tripleRun.length / 3;
            int found = 0;
            Vector vector = new Vector();
            if (this.groups[0].items.size() > 0) {
                for (int i = 0; i < this.groups[0].items.size() && found < tripleCount; i++) {
                    byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(i));
                    if (value >= 12) {
                        break;
                    }
                    found++;
                    vector.addElement(value + "");
                }
            }
            byte[] result = tripleRun;
            if (found >= tripleCount) {
                result = new byte[tripleCount * 4];
                for (byte i = 0; i < tripleRun.length; i++) {
                    result[i] = tripleRun[i];
                }
                for (byte i = 0; i < tripleCount; i++) {
                    result[tripleRun.length + i] = (byte) Integer.parseInt((String) vector.elementAt(i));
                }
                TileHandChecker.sortTiles(result);
            }
            return result;
        } else if (this.groups[4].items.size() > 0) {
            byte[] triple = (byte[]) this.groups[4].items.elementAt(0);
            byte[] result = triple;
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
                if (value < 12) {
                    result = new byte[4];
                    for (byte i = 0; i < 3; i++) {
                        result[i] = triple[i];
                    }
                    result[3] = value;
                    TileHandChecker.sortTiles(result);
                }
            }
            return result;
        } else if (this.groups[3].items.size() > 0) {
            return (byte[]) this.groups[3].items.elementAt(0);
        } else if (this.groups[2].items.size() > 0) {
            return (byte[]) this.groups[2].items.elementAt(0);
        } else if (this.leftHand.length < 3) {
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(this.groups[0].items.size() - 1));
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        } else if (this.groups[0].items.size() > 0) {
            byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
            byte[] single = new byte[1];
            single[0] = value;
            return single;
        }
        // Null only when groups[6] is empty as well.
        if (this.groups[6].items.size() <= 0) {
            return null;
        }
        return (byte[]) this.groups[6].items.elementAt(0);
    }

    /**
     * This matches leadAsForward, with forwardHand deciding between the highest and the lowest
     * single.
     */
    private byte[] leadAsRight() {
        if (this.groups[1].items.size() > 0) {
            return (byte[]) this.groups[1].items.elementAt(0);
        } else if (this.forwardHand.length < 3) {
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(this.groups[0].items.size() - 1));
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        } else if (this.groups[0].items.size() > 0) {
            byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
            if (value < 12) {
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        }
        if (this.groups[5].items.size() > 0) {
            byte[] tripleRun = (byte[]) this.groups[5].items.elementAt(0);
            int tripleCount = tripleRun.length / 3;
            int found = 0;
            Vector vector = new Vector();
            if (this.groups[0].items.size() > 0) {
                for (int i = 0; i < this.groups[0].items.size() && found < tripleCount; i++) {
                    byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(i));
                    if (value >= 12) {
                        break;
                    }
                    found++;
                    vector.addElement(value + "");
                }
            }
            byte[] result = tripleRun;
            if (found >= tripleCount) {
                result = new byte[tripleCount * 4];
                for (byte i = 0; i < tripleRun.length; i++) {
                    result[i] = tripleRun[i];
                }
                for (byte i = 0; i < tripleCount; i++) {
                    result[tripleRun.length + i] = (byte) Integer.parseInt((String) vector.elementAt(i));
                }
                TileHandChecker.sortTiles(result);
            }
            return result;
        } else if (this.groups[4].items.size() > 0) {
            byte[] triple = (byte[]) this.groups[4].items.elementAt(0);
            byte[] result = triple;
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
                if (value < 12) {
                    result = new byte[4];
                    for (byte i = 0; i < 3; i++) {
                        result[i] = triple[i];
                    }
                    result[3] = value;
                    TileHandChecker.sortTiles(result);
                }
            }
            return result;
        } else if (this.groups[3].items.size() > 0) {
            return (byte[]) this.groups[3].items.elementAt(0);
        } else if (this.groups[2].items.size() > 0) {
            return (byte[]) this.groups[2].items.elementAt(0);
        } else if (this.forwardHand.length < 3) {
            if (this.groups[0].items.size() > 0) {
                byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(this.groups[0].items.size() - 1));
                byte[] single = new byte[1];
                single[0] = value;
                return single;
            }
        } else if (this.groups[0].items.size() > 0) {
            byte value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(0));
            byte[] single = new byte[1];
            single[0] = value;
            return single;
        }
        if (this.groups[6].items.size() <= 0) {
            return null;
        }
        return (byte[]) this.groups[6].items.elementAt(0);
    }

    /**
     * This takes the first combination from collectByState, or null when there is none. When
     * encodeRuns returns 4 for it, it is kept only if groups[6] has more than one item, input has
     * fewer than 7 values or forwardHand fewer than 4. A combination ending in 13, 14 is kept
     * only if input has fewer than 4 values or forwardHand fewer than 4. In mode 0, with a
     * one-value hint and forwardHand shorter than 3, the last combination replaces the first.
     */
    private byte[] claimOverForward() {
        byte[] result = null;
        // Only the first and the last candidate are read, so a non-null result must hold at least
        // one.
        byte[][] combinations = this.checker.collectByState(this.input, this.hint, this.mode);
        if (combinations != null) {
            result = combinations[0];
            byte[] runs = new byte[result.length];
            // runs only receives encodeRuns' output; the decision rests on the returned value
            // alone.
            if (((byte) TileHandChecker.encodeRuns(result, runs)) == 4) {
                // For input of eight values with one item in groups[6] and forwardHand of five
                // values, neither test holds and null is returned.
                if (this.groups[6].items.size() > 1 || this.input.length < 7) {
                    return result;
                } else if (this.forwardHand.length < 4) {
                    return result;
                } else {
                    return null;
                }
            } else if (result.length > 1 && result[result.length - 1] == 14 && result[result.length - 2] == 13) {
                if (this.input.length < 4) {
                    return result;
                } else if (this.forwardHand.length < 4) {
                    return result;
                } else {
                    return null;
                }
            } else if (this.mode == 0 && this.hint.length == 1 && this.forwardHand.length < 3) {
                return combinations[combinations.length - 1];
            }
        }
        // Null when collectByState returned null, otherwise the first candidate for every case not
        // handled above.
        return result;
    }

    /**
     * This matches claimOverForward, except that a short leftHand or a short rightHand either one
     * is enough to keep the result.
     */
    private byte[] claimAsForward() {
        byte[] result = null;
        byte[][] combinations = this.checker.collectByState(this.input, this.hint, this.mode);
        if (combinations != null) {
            result = combinations[0];
            byte[] runs = new byte[result.length];
            // Same tests as claimOverForward, but either side hand being short is enough.
            if (((byte) TileHandChecker.encodeRuns(result, runs)) == 4) {
                if (this.groups[6].items.size() > 1 || this.input.length < 7) {
                    return result;
                } else if (this.leftHand.length < 4 || this.rightHand.length < 4) {
                    return result;
                } else {
                    return null;
                }
            } else if (result.length > 1 && result[result.length - 1] == 14 && result[result.length - 2] == 13) {
                if (this.input.length < 4) {
                    return result;
                } else if (this.leftHand.length < 4 || this.rightHand.length < 4) {
                    return result;
                } else {
                    return null;
                }
            } else if (this.mode == 0 && this.hint.length == 1 && (this.leftHand.length < 3 || this.rightHand.length < 3)) {
                return combinations[combinations.length - 1];
            }
        }
        return result;
    }

    /**
     * Answers hint from this instance's groups in modes 0 and 1 and from collectByState in any
     * other mode. In mode 0 a one-value hint is answered by a single and a longer hint by a
     * straight of equal length; in mode 1 a two-value hint is answered by a pair. Any other hint
     * in those modes gives null. In other modes the first candidate counts only when its length
     * equals input's.
     */
    private byte[] claimOverSide() {
        byte[] result = null;
        switch (this.mode) {
            case 0: {
                if (this.hint.length == 1) {
                    // 15 stays only when there is no single. The loop stops at the lowest single
                    // above hint[0]; if none is above, value ends as the highest single and fails
                    // the test below. For singles 4, 7, 12 and hint {6}, value is 7 and {7} is
                    // returned; for hint {9}, value is 12, which is returned only when input holds
                    // one value.
                    byte value = 15;
                    if (this.groups[0].items.size() > 0) {
                        for (byte i = 0; i < this.groups[0].items.size(); i++) {
                            value = (byte) Integer.parseInt((String) this.groups[0].items.elementAt(i));
                            if (value > this.hint[0]) {
                                break;
                            }
                        }
                    }
                    if (value != 15 && value > this.hint[0]) {
                        if (this.input.length == 1) {
                            byte[] single = new byte[1];
                            single[0] = value;
                            return single;
                        }
                        if (value < 11) {
                            byte[] single = new byte[1];
                            single[0] = value;
                            return single;
                        }
                        return null;
                    }
                    return null;
                }
                // A straight answers only a hint of the same length whose first value it beats,
                // and the first such straight in list order wins: for hint {4,5,6,7,8},
                // {5,6,7,8,9} qualifies and {3,4,5,6,7} does not.
                if (this.groups[1].items.size() > 0) {
                    boolean found = false;
                    for (byte i = 0; i < this.groups[1].items.size(); i++) {
                        result = (byte[]) this.groups[1].items.elementAt(i);
                        if (result.length == this.hint.length && result[0] > this.hint[0]) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        return result;
                    }
                    return null;
                }
                break;
            }
            case 1: {
                if (this.hint.length == 2) {
                    // Pairs follow the single rule: the lowest pair above hint[0] is returned when
                    // input is just that pair or its value is below 11.
                    byte value = 15;
                    if (this.groups[2].items.size() > 0) {
                        for (byte i = 0; i < this.groups[2].items.size(); i++) {
                            value = ((byte[]) this.groups[2].items.elementAt(i))[0];
                            if (value > this.hint[0]) {
                                break;
                            }
                        }
                    }
                    if (value != 15 && value > this.hint[0]) {
                        if (this.input.length == 2) {
                            byte[] pair = new byte[2];
                            pair[0] = value;
                            pair[1] = value;
                            return pair;
                        }
                        if (value < 11) {
                            byte[] pair = new byte[2];
                            pair[0] = value;
                            pair[1] = value;
                            return pair;
                        }
                        return null;
                    }
                    return null;
                }
                break;
            }
            default: {
                // With input of six values, a six-value first candidate is returned and a
                // four-value one leaves result null.
                byte[][] combinations = this.checker.collectByState(this.input, this.hint, this.mode);
                if (combinations != null && combinations[0].length == this.input.length) {
                    result = combinations[0];
                }
                break;
            }
        }
        return result;
    }
}
