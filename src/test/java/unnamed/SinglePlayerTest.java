/*
 * Drives a single-player game through the running MIDlet with Phone's key and tap helpers, reading
 * the game's live state from GameResources' static fields and reading private fields through
 * Phone.field. enterTheRoom brings the program from the splash through role creation and the mode
 * menu into the room once for the class. Each test then starts on the screen the one before left,
 * so the @Order values are a required sequence: tests 2, 4 and 7 end back in the room, test 3
 * leaves a round in play that test 4 finishes, and test 5 leaves a fresh deal that tests 6 and 7
 * play on. Score checks compare the three seats' roundScore values with each other and with the
 * RoleStats that CardHistory saved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Issue 5: a single-player game from the menu to the score and back, driven by keys through the
 * running MIDlet (one MIDlet, so the tests run in order and each starts where the last ended).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SinglePlayerTest {
    /**
     * Five minutes in milliseconds: how long a whole round on auto-play may take to reach the
     * score screen.
     */
    private static final long ROUND = 300000;

    @BeforeAll
    static void enterTheRoom() {
        // With no extra arguments RMS is kept in memory and starts empty, so the right soft key on
        // the splash leads to role creation, as StartTest shows.
        Phone.start();
        Phone.waitFor("the splash soft keys", () -> "音乐开".equals(Phone.softKey(true)));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the role box", () -> Phone.display().getCurrent() instanceof CreateRoleBox);
        CreateRoleBox box = (CreateRoleBox) Phone.display().getCurrent();
        box.setString("甲");
        // okCommand is read by reflection so the box's OK can be fired directly, creating the role
        // 甲 without touching the text box by keys.
        box.commandAction((Command) Phone.field(box, "okCommand"), box);
        // the first menu of a run checks for updates (offline here): wait until it is quiet
        long quiet = System.currentTimeMillis();
        // quiet is reset whenever the menu is not showing or is still checking, so the loop ends
        // only after 3000 ms in a row of an idle menu; for example, a check that ends at 5 s lets
        // the loop finish near 8 s, and keys pressed earlier could land on the check's popups.
        while (System.currentTimeMillis() - quiet < 3000) {
            if (!(Phone.panel() instanceof MainMenuScreen) || ((MainMenuScreen) Phone.panel()).checking) {
                quiet = System.currentTimeMillis();
            }
            Phone.sleep(100);
        }
        Phone.key(Phone.LEFT); // 开始游戏
        Phone.key(Phone.FIRE);
        Phone.waitFor("the mode menu", () -> Phone.panel() instanceof MainMenu);
        Phone.key(Phone.FIRE); // 单人模式
        Phone.waitFor("the room", () -> Phone.panel() instanceof RoomScreen);
    }

    /**
     * Read again on every call rather than kept, so the lambdas given to waitFor see the current
     * screen and seat.
     */
    private static GameScreen game() {
        return GameResources.screen;
    }

    private static PlayerSeat me() {
        return GameResources.roomClient;
    }

    /** 开始 in the room: the deal, then the 3-second 明牌 window, where the right soft key shows the hand. */
    private static void startAndShowCards() {
        // Precondition: the room is showing, with 开始 on the right soft key.
        assertEquals("开始", Phone.softKey(false));
        Phone.key(Phone.RIGHT_SOFT);
        // State 1 with 17 cards in the local hand marks the end of the deal; three hands of 17
        // plus 3 bottom cards make 54.
        Phone.waitFor("the 明牌 window", () -> game().gameState == 1 && me().cards.size() == 17);
        assertEquals(17, GameResources.secondaryRoomClient.cards.size());
        assertEquals(17, GameResources.tertiaryRoomClient.cards.size());
        assertEquals(3, GameResources.bottomCards.length);
        // The second right soft key press shows the hand, which doubles the multiplier from the 1
        // of a fresh deal (checked in test 5) to 2.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(me().cardsShown);
        assertEquals(2, game().multiplier);
        // who shows first bids first
        Phone.waitFor("the bid popup", () -> Phone.panel() instanceof BidManager, 8000);
    }

    /**
     * Index 0 is always the local seat, which is the seat whose counters CardHistory saves.
     */
    private static long[] deltas() {
        return new long[] {me().roundScore, GameResources.secondaryRoomClient.roundScore, GameResources.tertiaryRoomClient.roundScore};
    }

    /**
     * Points move between seats only, so the three round scores must add up to zero.
     */
    private static void assertZeroSum(long[] d) {
        assertEquals(0, d[0] + d[1] + d[2], "round points " + d[0] + "/" + d[1] + "/" + d[2]);
    }

    @Test
    @Order(1)
    void playerInfoPopupInTheRoom() {
        // In the room, DOWN then FIRE on the 菜单 popup chooses its second row.
        assertEquals("菜单", Phone.softKey(true));
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // 玩家信息
        Phone.waitFor("the player info popup", () -> Phone.panel() instanceof GameManager);
        assertEquals("返回", Phone.softKey(false));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the room again", () -> Phone.panel() instanceof RoomScreen);
    }

    @Test
    @Order(2)
    void roundOnAutoPlayEndsOnScoreAndSavesTheCounters() {
        startAndShowCards();
        // The bid popup opens on its lowest entry, so FIRE bids 1分.
        Phone.key(Phone.FIRE); // 1分
        Phone.waitFor("the table", () -> Phone.panel() instanceof GameScreen);
        Phone.key('7');
        Phone.waitFor("the settings popup", () -> Phone.panel() instanceof ChatManager);
        // Two DOWN presses move from the settings popup's first row to 托管.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // 托管
        assertTrue(me().autoPlay);
        Phone.key(Phone.RIGHT_SOFT); // 返回
        // With auto-play on, the local seat is played for the player, so the round reaches the
        // score screen with no more keys.
        Phone.waitFor("the score", () -> Phone.panel() instanceof ScoreScreen, ROUND);

        long[] d = deltas();
        assertZeroSum(d);
        // Exactly one seat carries the landlord flag after bidding; the chain checks the local
        // seat, then the secondary seat, and falls back to the tertiary one.
        PlayerSeat landlord = me().landlord ? me() : GameResources.secondaryRoomClient.landlord ? GameResources.secondaryRoomClient : GameResources.tertiaryRoomClient;
        // The landlord settles with both farmers: for example, base 1 and multiplier 2 give 4, and
        // the zero-sum check puts the opposite 4 on the two farmers together.
        assertEquals(2L * game().baseScore * game().multiplier, Math.abs(landlord.roundScore));
        RoleStats saved = CardHistory.loadPlayer();
        // RMS started empty and this is the first scored round, so each counter is 0 or 1, and the
        // win counts only when the local delta is above zero.
        assertEquals(d[0] > 0 ? 1 : 0, saved.singleWins);
        assertEquals(d[0] > 0 ? 0 : 1, saved.singleLosses);
        assertEquals(d[0], saved.singleScore);

        assertEquals("继续", Phone.softKey(true));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the room after the round", () -> Phone.panel() instanceof RoomScreen);
    }

    @Test
    @Order(3)
    void illegalPlayIsRefusedAndTheOwnerCannotPass() {
        startAndShowCards();
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        // RIGHT twice moves from 1分 to 3分.
        Phone.key(Phone.FIRE); // 3分 ends the bidding: the local seat is landlord and leads
        Phone.waitFor("the lead", () -> game().gameState == 4 && me().isTurn && me().timerActive);
        // 17 dealt cards plus the 3 bottom cards go to the landlord.
        assertEquals(20, me().cards.size());
        Phone.key(Phone.FIRE); // lowest card, the cursor steps on
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT); // wraps to the highest card
        Phone.key(Phone.FIRE);
        // A lowest and a highest single picked together make no legal hand, so the play is refused
        // with a message and the hand stays at 20.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(game().messageShowing);
        assertEquals("您不能这样出牌!", Phone.field(game(), "messageText"));
        assertEquals(20, me().cards.size());
        Phone.key(Phone.RIGHT_SOFT); // the owner of the table cannot pass
        assertTrue(me().timerActive);
        assertEquals(20, me().cards.size());

        // After the clear, one card is selected, and a single is a legal lead whatever its rank,
        // so the hand drops from 20 to 19 and one card lies on the table.
        Phone.key('3'); // clear
        assertTrue(game().selectedCards.isEmpty());
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(19, me().cards.size());
        assertEquals(1, game().tableCards.length);

        // 1 hints on a following turn: the hint is a play the left soft key makes, or a pass
        Phone.waitFor("a following turn", () -> me().timerActive && !me().isTurn || game().gameState != 4, 90000);
        if (game().gameState == 4) {
            int before = me().cards.size();
            Phone.key('1');
            // The hint either selects a play or, when nothing beats the table, passes at once,
            // which stops the timer and leaves the hand unchanged.
            if (!game().selectedCards.isEmpty()) {
                int chosen = game().selectedCards.size();
                Phone.key(Phone.LEFT_SOFT);
                assertEquals(before - chosen, me().cards.size());
            } else {
                assertFalse(me().timerActive);
                assertEquals(before, me().cards.size());
            }
        }
    }

    @Test
    @Order(4)
    void twoTimeoutsTurnOnAutoPlay() {
        for (int i = 0; i < 2; i++) {
            // Requiring countdown above 1 makes sure that setting it to 1 below really shortens
            // the turn.
            Phone.waitFor("the local turn", () -> me().timerActive && me().countdown > 1, 60000);
            int before = me().cards.size();
            me().countdown = 1; // the last second of the turn
            // A timed-out turn may play cards or pass, so the check only requires that the hand
            // did not grow.
            Phone.waitFor("the timeout", () -> !me().timerActive || me().autoPlay, 5000);
            assertTrue(me().cards.size() <= before);
        }
        // After the second timeout auto-play is on, and the round then runs to the score by
        // itself.
        assertTrue(me().autoPlay);
        assertEquals("托管开启...", Phone.field(game(), "messageText"));
        Phone.waitFor("the score", () -> Phone.panel() instanceof ScoreScreen, ROUND);
        assertZeroSum(deltas());
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the room after the round", () -> Phone.panel() instanceof RoomScreen);
    }

    @Test
    @Order(5)
    void nobodyBiddingDealsAgainAndThePopupOffersOnlyHigherBids() {
        startAndShowCards();
        PlayerSeat left = GameResources.secondaryRoomClient, right = GameResources.tertiaryRoomClient;
        // With their loops stopped, the computer seats make no bids of their own; the loop below
        // passes for them and each passes once.
        left.stopLoop(); // the computer seats' bids are made below, as their loop would
        right.stopLoop();
        BidManager popup = (BidManager) Phone.panel();
        // The entries are 0 = 1分, 1 = 2分, 2 = 3分 and 3 = 不叫, so after a bid of 2 only rows 2 and 3
        // can be chosen, and RIGHT from 3 wraps to 2.
        popup.setCurrentBid(2); // as on a turn after a bid of 2
        assertEquals(2, Phone.field(popup, "selected"));
        Phone.key(Phone.RIGHT);
        assertEquals(3, Phone.field(popup, "selected")); // 不叫
        Phone.key(Phone.RIGHT);
        assertEquals(2, Phone.field(popup, "selected")); // back to 3分: 1分 and 2分 are skipped
        // The tap lands just inside the popup's top left corner, where 1分 is drawn; the popup
        // stays open because that bid is below the current one.
        Phone.tap(popup.x + 2, popup.y + 4); // 1分 cannot be chosen
        assertTrue(Phone.panel() instanceof BidManager);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE); // 不叫
        // Two bid turns remain after the local pass, one for each computer seat, and all three
        // passes bring a new deal.
        for (int i = 0; i < 2; i++) {
            Phone.waitFor("a computer seat's bid turn", () -> left.timerActive || right.timerActive);
            (left.timerActive ? left : right).onBidResult(BidManager.passBid);
        }
        // A new deal resets the base score to 0 and the multiplier to 1, and the hand starts
        // hidden.
        Phone.waitFor("the new deal", () -> game().gameState == 1 && me().cards.size() == 17 && !me().cardsShown);
        assertEquals(0, game().baseScore);
        assertEquals(1, game().multiplier);
        // The loops restart so that the later tests have computer seats that bid and play.
        left.startLoop();
        right.startLoop();
    }

    @Test
    @Order(6)
    void emoticonShowsByTheLocalSeat() {
        // Starts on the deal that test 5 left and waits until the table shows.
        Phone.waitFor("the table", () -> Phone.panel() instanceof GameScreen);
        Phone.key('9');
        Phone.waitFor("the faces", () -> Phone.panel() instanceof OptionsScreen);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(me().faceShowing);
        // RIGHT moved the face cursor from 0 to 1.
        assertEquals(1, me().faceIndex);
        Phone.waitFor("the face to go", () -> !me().faceShowing, 4000);
    }

    @Test
    @Order(7)
    void forceExitMakesTheEscaperLose() {
        // Earlier rounds have already saved counters, so the checks below compare with this
        // snapshot.
        RoleStats before = CardHistory.loadPlayer();
        long end = System.currentTimeMillis() + 60000;
        // Makes the lowest allowed bid whenever the local seat is asked to bid, until play starts
        // or 60 s pass; a base score of at least 1 then shows that someone bid.
        while (game().gameState != 4 && System.currentTimeMillis() < end) {
            if (Phone.panel() instanceof BidManager) {
                Phone.key(Phone.FIRE); // the lowest bid still allowed
            }
            Phone.sleep(200);
        }
        assertTrue(game().baseScore >= 1);
        Phone.key('7');
        Phone.waitFor("the settings popup", () -> Phone.panel() instanceof ChatManager);
        while (!Integer.valueOf(3).equals(Phone.field(Phone.panel(), "selected"))) {
            Phone.key(Phone.UP); // the popup keeps its row: up to 返回桌面
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.panel() instanceof ConfirmDialog);
        Phone.key(Phone.LEFT_SOFT); // 确定
        // A forced exit ends the round at once, so 5 s is enough.
        Phone.waitFor("the score", () -> Phone.panel() instanceof ScoreScreen, 5000);
        long[] d = deltas();
        assertZeroSum(d);
        // The escaper pays as a landlord would lose: for example, base 1 and multiplier 2 give −4
        // on the local seat.
        assertEquals(-2L * game().baseScore * game().multiplier, d[0]);
        RoleStats saved = CardHistory.loadPlayer();
        assertEquals(before.singleLosses + 1, saved.singleLosses);
        assertEquals(before.singleScore + d[0], saved.singleScore);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the room after the round", () -> Phone.panel() instanceof RoomScreen);
    }

    /** Issue 11: the next room keeps no seat of the last one (the computer seats here), reached by touch. */
    @Test
    @Order(8)
    void aThreePhoneRoomAfterTheRoundHoldsOnlyTheLocalSeat() {
        // Opens the room menu and takes its first row, 返回.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE); // 返回
        Phone.waitFor("the confirmation", () -> Phone.panel() instanceof ConfirmDialog);
        Phone.key(Phone.LEFT_SOFT); // 确定
        Phone.waitFor("the menu", () -> Phone.panel() instanceof MainMenuScreen);
        // The room that was left still has a leave pending on a delay; the sleep lets it finish
        // before a new room is made.
        Phone.sleep(600); // the old room's delayed leave
        Phone.key(Phone.FIRE); // 开始游戏
        Phone.waitFor("the mode menu", () -> Phone.panel() instanceof MainMenu);
        Phone.key(Phone.UP);
        // issue 16: 三人模式, selected by key, then touched; the room list starts at its first button
        Label three = ((Label[]) Phone.field(Phone.panel(), "modeButtons"))[2];
        Phone.tap(three.x + 2, three.y + 2);
        // The room list opens with row 0 selected, so one DOWN reaches 创建房间.
        assertEquals(0, Phone.field(Phone.panel(), "selected"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // 创建房间
        Phone.waitFor("the room", () -> Phone.panel() instanceof RoomScreen);
        // Only the local seat counts, and neither computer seat from the single-player room stays
        // occupied.
        assertEquals(1, GameResources.playerCount);
        assertFalse(GameResources.secondaryRoomClient.occupied);
        assertFalse(GameResources.tertiaryRoomClient.occupied);
    }
}
