/*
 * Tests TileHandChecker's rules on hands that cards() builds: classifyHand on a normalized hand,
 * evaluateHand on a play against the table, claimTiles for a computer seat's follow and rollBid
 * for a random bid. The assertions give the type codes: 0 single or straight, 1 pairs, 2 the
 * triple family, 3 four with two, 4 bomb or rocket, and 5 illegal or not beating. evaluateHand
 * returns the played hand's type when the play beats the table and 5 when it does not.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The card rules as the game calls them: hands are ascending card codes (rank * 4 + suit, 52/53 jokers). */
class TileHandCheckerTest {
    private final TileHandChecker rules = new TileHandChecker();

    /** Codes for the given ranks (0 = "3" ... 12 = "2", 13/14 = jokers), suits spread, ascending. */
    static byte[] cards(int... ranks) {
        // used counts the copies of each rank so far and gives each copy the next suit: ranks 3, 3
        // become codes 12 and 13, and jokers 13 and 14 become 52 and 53; at most four copies of
        // one rank keep codes inside that rank.
        byte[] codes = new byte[ranks.length];
        int[] used = new int[15];
        for (int i = 0; i < ranks.length; i++) {
            codes[i] = (byte) (ranks[i] >= 13 ? 39 + ranks[i] : ranks[i] * 4 + used[ranks[i]]++);
        }
        // Hands are passed in ascending order, as the game passes them.
        TileHandChecker.sortTiles(codes);
        return codes;
    }

    private byte type(int... ranks) throws GameException {
        // The hand is normalized first, as the game does before classifying.
        return rules.classifyHand(TileHandChecker.normalize(cards(ranks)));
    }

    @Test
    void classifiesEveryHandType() throws GameException {
        assertEquals(0, type(5), "single");
        assertEquals(0, type(0, 1, 2, 3, 4), "straight");
        assertEquals(1, type(3, 3), "pair");
        assertEquals(1, type(3, 3, 4, 4, 5, 5), "pair run");
        assertEquals(2, type(6, 6, 6), "triple");
        assertEquals(2, type(2, 6, 6, 6), "triple with a single");
        assertEquals(2, type(2, 2, 6, 6, 6), "triple with a pair");
        assertEquals(2, type(6, 6, 6, 7, 7, 7), "airplane");
        assertEquals(2, type(0, 1, 6, 6, 6, 7, 7, 7), "airplane with singles");
        // Triplets of ranks 0, 1 and 3 skip rank 2, so they form no airplane and the hand is
        // illegal.
        assertEquals(5, type(0, 0, 0, 1, 1, 1, 3, 3, 3), "three triplets that do not run");
        assertEquals(3, type(1, 2, 8, 8, 8, 8), "four with two");
        assertEquals(4, type(8, 8, 8, 8), "bomb");
        assertEquals(4, type(13, 14), "rocket");
        assertEquals(5, type(3, 3, 4, 4), "two pairs are illegal");
    }

    @Test
    void beatsOnlyWithTheSameShapeOrABomb() throws GameException {
        byte[] pairOf5 = cards(2, 2);
        // The last argument is the table's type; a higher pair returns 1, the pair's own type.
        assertEquals(1, rules.evaluateHand(cards(4, 4), pairOf5, (byte) 1), "higher pair");
        assertEquals(5, rules.evaluateHand(cards(1, 1), pairOf5, (byte) 1), "lower pair");
        assertEquals(5, rules.evaluateHand(cards(5, 6, 7, 8, 9, 10), cards(0, 1, 2, 3, 4), (byte) 0),
                "straight of another length");
        // A bomb returns its own type 4 over any other shape.
        assertEquals(4, rules.evaluateHand(cards(0, 0, 0, 0), pairOf5, (byte) 1), "bomb over a pair");
        assertEquals(4, rules.evaluateHand(cards(13, 14), cards(12, 12, 12, 12), (byte) 4), "rocket over a bomb");
        assertEquals(5, rules.evaluateHand(cards(3, 3, 3, 3), cards(12, 12, 12, 12), (byte) 4), "lower bomb");
    }

    @Test
    void computerSeatFollowsWhenItCanAndPassesOtherwise() throws GameException {
        byte[] table = cards(9); // a single Q
        byte[] farmer = cards(0, 1, 3, 5, 11, 12);
        byte[] landlord = cards(0, 2, 4, 6, 8, 10);
        byte[] other = cards(1, 2, 4, 5, 7, 9);
        // The result must be a play that beats the table, or null when there is none.
        byte[] play = rules.claimTiles(table, (byte) 0, 0, 1, farmer, landlord, other);
        assertNotNull(play);
        assertEquals(0, rules.evaluateHand(play, table, (byte) 0), "the chosen play beats the table");

        byte[] weak = cards(0, 1, 2, 4, 6, 8);
        // Rank 12 is the highest non-joker rank, and the weak hand holds no joker and no four of a
        // kind, so it cannot follow.
        assertNull(rules.claimTiles(cards(12), (byte) 0, 0, 1, weak, landlord, other), "nothing beats a 2");
    }

    @Test
    void bidsHighOnAStrongHandAndLowOnAWeakOne() throws InterruptedException {
        byte[] strong = cards(0, 1, 2, 7, 7, 8, 8, 9, 10, 11, 11, 12, 12, 12, 12, 13, 14);
        byte[] weak = cards(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9);
        int strongSum = 0, weakSum = 0;
        // rollBid is random, so strength shows only in the sum over 100 rolls of each hand.
        for (int i = 0; i < 100; i++) {
            strongSum += bid(rules.rollBid(strong));
            weakSum += bid(rules.rollBid(weak));
            Thread.sleep(1); // it reseeds from the clock on every call
        }
        // The margin of 50 over 100 rolls means the strong hand bids over half a point higher on
        // average.
        assertTrue(strongSum > weakSum + 50, "strong " + strongSum + " weak " + weakSum);
        // A hand of fewer than 17 cards gets 0, outside the 1 to 4 range of a real roll.
        assertEquals(0, rules.rollBid(cards(0, 1, 2)), "fewer than 17 cards");
    }

    /** Level 4 is a pass (no bid). */
    private static int bid(byte level) {
        // Levels 1 to 3 count as their points and a pass counts as 0, so the sums above add up bid
        // points.
        assertTrue(level >= 1 && level <= 4);
        return level == 4 ? 0 : level;
    }
}
