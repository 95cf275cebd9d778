/*
 * Runs one round of a three-seat card game on a canvas: dealing, a calling countdown, choosing the
 * landlord, play with card selection and hints, and scoring at the end. The methods startCalling,
 * chooseLandlord, showLandlordCards, forceExit and endGame move the shared gameState field to 1,
 * 2, 4, 3 and 5, and each does nothing if that state is already set; resetState puts it at 6. The
 * three seat objects, the bottom cards and the screen metrics live in static GameResources fields
 * that these methods read and write. Dealing, choosing the landlord and starting computer-seat
 * loops happen only when roomClient.isCreator is set, and results go to the other phones through
 * roomClient.sendMessage. paintScreen draws from that shared state on every frame, while onKey and
 * onPointerPress turn input into entries in selectedCards, plays through playSelectedCards, and
 * hints through showHint and selectHint.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Table screen for a three-seat card game. GameResources.roomClient is always the local seat at
 * position 1; the other two clients sit at positions 0 (drawn on the left) and 2 (drawn on the
 * right).
 */
public final class GameScreen extends BaseScreen {
    /**
     * Head sprite sheet: the 34x35 region at x 0 is the normal head and the region at x 34 is
     * drawn for the landlord and for the seat whose calling timer runs in state 2.
     */
    private Image headImage;
    private Image notReadyImage;
    private Image cursorImage;
    /**
     * Index into roomClient.cards of the card under the cursor. Card i is drawn at handX + (size -
     * 1 - i) * cardSpacingX, so index 0 is the rightmost card and higher indexes sit further left;
     * onKey wraps the value back into 0..size-1.
     */
    public int cursorIndex = 0;
    protected Image faceImage;
    /**
     * Holds hand indexes as decimal strings such as "3", so every contains, addElement and
     * removeElement call builds the key with index + "". Each toggle checks contains first, so an
     * index appears at most once.
     */
    public Vector selectedCards = new Vector();
    private CardRenderer cardRenderer;
    /**
     * Cards currently shown on the table, or null when there are none; paintScreen places them
     * using lastPlayPosition, and they are passed as the cards to beat to evaluateHand and
     * findCombinations.
     */
    public byte[] tableCards;
    /**
     * Hand type passed to the hand checker together with tableCards. resetState sets it back to 5,
     * the same value playSelectedCards treats as an invalid result.
     */
    public byte tableHandType = 5;
    /**
     * Picks the table-card layout in paintScreen: 0 left, 1 centred, 2 right. Any other value
     * leaves tableX and tableY at the values from the last frame.
     */
    public int lastPlayPosition = 0;
    /**
     * Combinations from findCombinations, one row of card values per combination. It is null after
     * resetState and when nothing can be played.
     */
    private byte[][] cardSolutions;
    /**
     * Row of cardSolutions that the last hint selected; selectHint wraps it to 0 once it passes
     * the last row.
     */
    private int hintIndex;
    /**
     * Set in showLandlordCards; paintScreen then draws the bottom cards face up instead of as
     * backs.
     */
    private boolean revealBottomCards;
    /**
     * Holds a seatId, not a screen position; showLandlordCards compares it with each client's
     * seatId to find who takes the bottom cards.
     */
    public int landlordSeat;
    /**
     * When set, paintScreen draws noMoreCardsImage at roomClient's noMoreCards coordinates, but
     * only in state 4.
     */
    public boolean noMoreCards;
    private Image noMoreCardsImage;
    /**
     * 6 after resetState, 1 while calling, 2 once a landlord is chosen, 4 during play, 3 after a
     * forced exit, 5 after scoring. paintScreen and both input handlers branch on it.
     */
    public int gameState;
    /**
     * baseScore and multiplier feed the score in endGame: the winning side's round total is
     * multiplier * baseScore * 2. resetState sets them to 0 and 1.
     */
    public int baseScore;
    public int multiplier;
    /**
     * Guards showMessage, which ignores new text while this is set; paintScreen draws the message
     * box while it is true.
     */
    public boolean messageShowing;
    private String messageText;
    /**
     * Horizontal centre of the message text; showMessage starts it at the screen width, and
     * paintScreen draws the string centred on it.
     */
    public int messageX;
    private boolean cardsLocked;
    private NumberFont numberFont;
    private NumberFont countFont;
    /**
     * Refilled on every paint, first from the secondary client and then from the tertiary client.
     */
    private byte[] otherHand = null;
    /**
     * Last painted copy of the local hand. onPointerPress hit-tests against it, so taps map to the
     * cards as they were drawn in the last frame.
     */
    private byte[] playerHand = null;
    private int cardSpacingX;
    private int cardSpacingY;
    /**
     * handX and handY are recomputed in each paint and reused by onPointerPress to locate cards;
     * before the first paint of a hand they are 0.
     */
    private int handX;
    private int handY;
    private int leftHandX;
    private int leftHandY;
    private int leftCountY;
    private int rightHandX;
    private int rightHandY;
    private int rightCountY;
    private int tableX;
    private int tableY;
    /**
     * Calling countdown shown during state 1; resetState and startCalling set it back to 3.
     */
    int countdown = 3;
    private Image menuImage;
    private Image othersImage;
    /**
     * Six touch areas along the bottom edge, laid out in the constructor; onPointerPress tests
     * them in index order.
     */
    private HitBox[] buttons;

    /**
     * Loads the sprite images, builds the two number fonts and lays out the six buttons along the
     * bottom of the screen.
     */
    public GameScreen() {
        try {
            this.headImage = Image.createImage("/head.png");
            this.cursorImage = Image.createImage("/cursor.png");
            this.notReadyImage = Image.createImage("/noready.png");
            this.noMoreCardsImage = Image.createImage("/nomorecards.png");
            this.faceImage = Image.createImage("/face.png");
            this.menuImage = Image.createImage("/menu.png");
            this.othersImage = Image.createImage("/others.png");
        } catch (IOException e) {
            // The IOException is only printed, so every image after the one that failed stays
            // null, and menuImage is read a few lines below to size the buttons.
            e.printStackTrace();
        }

        // The number fonts take an image path and two sizes, passed through as given; numberFont
        // draws timers and countdowns, countFont the card counts of the other seats.
        this.cardRenderer = new CardRenderer();
        this.numberFont = new NumberFont("/num.png", 120, 16);
        this.countFont = new NumberFont("/num3.png", 120, 16);
        this.cardSpacingX = 10;
        this.cardSpacingY = 10;
        this.buttons = new HitBox[6];
        // Each button is one sixth of the menu strip wide and as tall as the strip. With a
        // 240-pixel strip that is 40 pixels, which matches the 0-40, 40-200 and 200-240 regions
        // paintScreen draws from menuImage.
        int buttonWidth = this.menuImage.getWidth() / 6;
        int buttonHeight = this.menuImage.getHeight();
        // The four middle buttons start two button widths left of centre. With a screen width of
        // 240 and 40-pixel buttons, buttonX starts at 40, so buttons 1 to 4 sit at 40, 80, 120 and
        // 160.
        int buttonX = (Screen.width >> 1) - (buttonWidth << 1);
        int buttonY = Screen.height - buttonHeight;

        // Button 0 is pinned to the left edge and the last button to the right edge; only the
        // middle ones advance buttonX, so both end buttons stay at the corners whatever the screen
        // width is.
        for (int index = 0; index < this.buttons.length; ++index) {
            if (index == 0) {
                this.buttons[index] = new HitBox(0, buttonY, buttonWidth, buttonHeight);
            } else if (index == this.buttons.length - 1) {
                this.buttons[index] = new HitBox(Screen.width - buttonWidth, buttonY, buttonWidth, buttonHeight);
            } else {
                this.buttons[index] = new HitBox(buttonX, buttonY, buttonWidth, buttonHeight);
                buttonX += buttonWidth;
            }
        }

    }

    public final synchronized void startGame() {
        DeviceInfo.onGameStart();
        BaseScreen.adBanner.setEnabled(false);

        // Runs resetState first, so gameState is 6 and every hand and timer is cleared before
        // seats are arranged and the start task thread is launched; the method returns right after
        // starting that thread.
        GameResources.midiPlayer.playEffect("logostart.mid");
        this.resetState();
        int maxSeat;
        int minSeat;
        // Seating is only recomputed when all three clients exist. The isCreator check below reads
        // roomClient either way.
        if (GameResources.roomClient != null && GameResources.secondaryRoomClient != null && GameResources.tertiaryRoomClient != null) {
            // The local client is always the middle position. The other two get 0 or 2 so that
            // position 2 holds the next seatId in ascending order, wrapping around, and position 0
            // the previous one. With seats 1, 2, 3 and local seat 3: secondary 1 and tertiary 2
            // give secondary position 2, since 1 follows 3 when wrapping.
            GameResources.roomClient.setPosition(1);
            maxSeat = GameResources.roomClient.seatId;
            minSeat = GameResources.roomClient.seatId;
            // maxSeat and minSeat end up as the largest and smallest of the three seatIds; they
            // only serve to tell whether the local seat is at either end.
            if (maxSeat < GameResources.secondaryRoomClient.seatId) {
                maxSeat = GameResources.secondaryRoomClient.seatId;
            }

            if (maxSeat < GameResources.tertiaryRoomClient.seatId) {
                maxSeat = GameResources.tertiaryRoomClient.seatId;
            }

            if (minSeat > GameResources.secondaryRoomClient.seatId) {
                minSeat = GameResources.secondaryRoomClient.seatId;
            }

            if (minSeat > GameResources.tertiaryRoomClient.seatId) {
                minSeat = GameResources.tertiaryRoomClient.seatId;
            }

            // When the local seat is the largest or the smallest, the lower of the other two seats
            // follows it when wrapping, so it goes to position 2. The branches for maximum and
            // minimum make the same choice.
            if (maxSeat == GameResources.roomClient.seatId) {
                if (GameResources.secondaryRoomClient.seatId <= GameResources.tertiaryRoomClient.seatId) {
                    GameResources.secondaryRoomClient.setPosition(2);
                    GameResources.tertiaryRoomClient.setPosition(0);
                } else {
                    GameResources.secondaryRoomClient.setPosition(0);
                    GameResources.tertiaryRoomClient.setPosition(2);
                }
            } else if (minSeat == GameResources.roomClient.seatId) {
                if (GameResources.secondaryRoomClient.seatId <= GameResources.tertiaryRoomClient.seatId) {
                    GameResources.secondaryRoomClient.setPosition(2);
                    GameResources.tertiaryRoomClient.setPosition(0);
                } else {
                    GameResources.secondaryRoomClient.setPosition(0);
                    GameResources.tertiaryRoomClient.setPosition(2);
                }
            } else if (GameResources.secondaryRoomClient.seatId > GameResources.tertiaryRoomClient.seatId) {
                // The local seat is in the middle, so the higher of the other two follows it and
                // goes to position 2. With local 2, secondary 3 and tertiary 1, secondary gets 2
                // and tertiary gets 0.
                GameResources.secondaryRoomClient.setPosition(2);
                GameResources.tertiaryRoomClient.setPosition(0);
            } else {
                GameResources.secondaryRoomClient.setPosition(0);
                GameResources.tertiaryRoomClient.setPosition(2);
            }

            // Called after all three positions are set, so each client works out its next seat
            // from the final arrangement.
            GameResources.roomClient.updateNextSeat();
            GameResources.secondaryRoomClient.updateNextSeat();
            GameResources.tertiaryRoomClient.updateNextSeat();
        }

        // Only computer seats (not isHuman) get a loop started, and the matching stopLoop calls in endGame use
        // the same test.
        if (GameResources.roomClient.isCreator) {
            // Started only on the creator's phone, so the computer seats are driven from one
            // place.
            if (!GameResources.secondaryRoomClient.isHuman) {
                GameResources.secondaryRoomClient.startLoop();
            }

            if (!GameResources.tertiaryRoomClient.isHuman) {
                GameResources.tertiaryRoomClient.startLoop();
            }
        }

        (new Thread(new DelayedStartTask(this))).start();
    }

    /**
     * Enters state 1, resets the countdown to 3 and starts one CountdownTask thread. Because of
     * the guard, a second call while already calling cannot start a second countdown thread.
     */
    public final synchronized void startCalling() {
        if (this.gameState != 1) {
            this.gameState = 1;
            this.countdown = 3;
            (new Thread(new CountdownTask(this))).start();
        }
    }

    /**
     * Enters state 2. On the creator's phone it picks the landlord seat, starts its bid turn
     * through PlayerSeat.startBidTurn and broadcasts the choice; other phones only change state
     * here.
     */
    public final synchronized void chooseLandlord() {
        if (this.gameState != 2) {
            this.gameState = 2;
            // Stays 0 if the random fallback below matches no client position.
            int seat = 0;
            // When roomClient is not the creator, the state still becomes 2, but no landlord is chosen or
            // announced here.
            if (GameResources.roomClient.isCreator) {
                // the player who showed cards earliest becomes landlord
                long best = Long.MAX_VALUE;
                boolean found = false;
                // The checks run in the order local, secondary, tertiary, and each uses a strict
                // less-than, so on equal showTime values the seat checked earlier keeps the place.
                if (GameResources.roomClient.cardsShown && GameResources.roomClient.showTime < best) {
                    best = GameResources.roomClient.showTime;
                    seat = GameResources.roomClient.seatId;
                    found = true;
                }

                if (GameResources.secondaryRoomClient.cardsShown && GameResources.secondaryRoomClient.showTime < best) {
                    best = GameResources.secondaryRoomClient.showTime;
                    seat = GameResources.secondaryRoomClient.seatId;
                    found = true;
                }

                // As the last candidate, this seat only needs to win the comparison; nothing after
                // it reads best.
                if (GameResources.tertiaryRoomClient.cardsShown && GameResources.tertiaryRoomClient.showTime < best) {
                    seat = GameResources.tertiaryRoomClient.seatId;
                    found = true;
                }

                int chosen;
                Random rng;
                // Nobody showed cards, so a position 0 to 2 is drawn at random and mapped back to
                // the seatId of the client sitting there.
                if (!found) {
                    (rng = new Random()).setSeed(System.currentTimeMillis());
                    // nextInt(3) returns 0, 1 or 2, the same range as the positions startGame
                    // assigns.
                    chosen = rng.nextInt(3);
                    if (GameResources.roomClient.position == chosen) {
                        seat = GameResources.roomClient.seatId;
                    } else if (GameResources.secondaryRoomClient.position == chosen) {
                        seat = GameResources.secondaryRoomClient.seatId;
                    } else if (GameResources.tertiaryRoomClient.position == chosen) {
                        seat = GameResources.tertiaryRoomClient.seatId;
                    }
                }

                // landlordSeat is stored only on the creator here; the broadcast below carries the
                // seat in the form "STARTLANDLORD:2" for seat 2.
                this.landlordSeat = seat;
                PlayerSeat.startBidTurn(seat);
                GameResources.roomClient.sendMessage("STARTLANDLORD:" + seat);
            }
        }
    }

    /**
     * Enters state 4 once. The landlord takes the bottom cards from GameResources.bottomCards and gets
     * the first turn with its timer running.
     */
    public final synchronized void showLandlordCards() {
        if (this.gameState != 4) {
            // The bid state is cleared before any landlord fields change, and all three timers are
            // stopped so that only the landlord's timer, started below, runs in state 4.
            BidManager.getInstance().reset();
            this.gameState = 4;
            GameResources.screen.revealBottomCards = true;
            // All three timers stop before one restarts, so at most one countdown is active when
            // play begins.
            GameResources.roomClient.stopTimer();
            GameResources.secondaryRoomClient.stopTimer();
            GameResources.tertiaryRoomClient.stopTimer();
            // With no table cards the landlord leads: playSelectedCards evaluates the landlord's
            // cards against null because isTurn is set below.
            this.tableCards = null;
            // Only the client whose seatId equals landlordSeat takes the bottom cards and the
            // first turn. If none matches, nobody receives them, but computeRole still runs for
            // all three.
            if (GameResources.roomClient.seatId == GameResources.screen.landlordSeat) {
                GameResources.roomClient.landlord = true;
                GameResources.roomClient.addCards(GameResources.bottomCards);
                // startTimer runs while the timeout is 40, and 30 is the value left stored
                // afterwards. The same two-step sequence is repeated for each seat.
                GameResources.roomClient.setTimeout(40);
                GameResources.roomClient.startTimer();
                GameResources.roomClient.setTimeout(30);
                GameResources.roomClient.isTurn = true;
            } else if (GameResources.secondaryRoomClient.seatId == GameResources.screen.landlordSeat) {
                GameResources.secondaryRoomClient.landlord = true;
                GameResources.secondaryRoomClient.addCards(GameResources.bottomCards);
                GameResources.secondaryRoomClient.setTimeout(40);
                GameResources.secondaryRoomClient.startTimer();
                GameResources.secondaryRoomClient.setTimeout(30);
                GameResources.secondaryRoomClient.isTurn = true;
            } else if (GameResources.tertiaryRoomClient.seatId == GameResources.screen.landlordSeat) {
                GameResources.tertiaryRoomClient.landlord = true;
                GameResources.tertiaryRoomClient.addCards(GameResources.bottomCards);
                GameResources.tertiaryRoomClient.setTimeout(40);
                GameResources.tertiaryRoomClient.startTimer();
                GameResources.tertiaryRoomClient.setTimeout(30);
                GameResources.tertiaryRoomClient.isTurn = true;
            }

            // Roles are computed after the landlord flag is set, so each client sees the final
            // landlord assignment.
            GameResources.roomClient.computeRole();
            GameResources.secondaryRoomClient.computeRole();
            GameResources.tertiaryRoomClient.computeRole();
        }
    }

    /**
     * Enters state 3 once. It broadcasts "ESCAPE:" with the local seat, then ends the game via a
     * delayed task.
     */
    public final synchronized void forceExit() {
        // Only the first call in state 3 sends the message, marks the seat and starts the delayed
        // exit task; later calls do nothing.
        if (this.gameState != 3) {
            this.gameState = 3;
            GameResources.roomClient.sendMessage("ESCAPE:" + GameResources.roomClient.seatId);
            // PlayerSeat.markLandlord receives the exiting local seat's id.
            PlayerSeat.markLandlord(GameResources.roomClient.seatId);
            this.showMessage("强制退出,游戏结束..");
            (new Thread(new ForceExitTask(this))).start();
        }
    }

    /**
     * The device hook and the ad banner change run on every call, even when the game is already in
     * state 5; everything after the guard runs only once per round.
     */
    public final synchronized void endGame() {
        DeviceInfo.onGameEnd();
        BaseScreen.adBanner.setEnabled(true);

        // Timers stop first so no countdown fires while the round is being scored.
        if (this.gameState != 5) {
            this.gameState = 5;
            GameResources.roomClient.stopTimer();
            GameResources.secondaryRoomClient.stopTimer();
            GameResources.tertiaryRoomClient.stopTimer();
            if (GameResources.roomClient.autoPlay) {
                GameResources.roomClient.stopManaged();
            }

            // a spring doubles the multiplier
            boolean spring = false;
            // A spring is counted when the landlord's card count equals its remainingCount, or
            // when both other seats still hold all 17 dealt cards. Only the seat flagged landlord
            // is checked.
            if (GameResources.roomClient.landlord) {
                if (GameResources.roomClient.cards.size() == GameResources.roomClient.remainingCount) {
                    spring = true;
                } else if (GameResources.secondaryRoomClient.cards.size() == 17 && GameResources.tertiaryRoomClient.cards.size() == 17) {
                    spring = true;
                }
            } else if (GameResources.secondaryRoomClient.landlord) {
                if (GameResources.secondaryRoomClient.cards.size() == GameResources.secondaryRoomClient.remainingCount) {
                    spring = true;
                } else if (GameResources.roomClient.cards.size() == 17 && GameResources.tertiaryRoomClient.cards.size() == 17) {
                    spring = true;
                }
            } else if (GameResources.tertiaryRoomClient.landlord) {
                if (GameResources.tertiaryRoomClient.cards.size() == GameResources.tertiaryRoomClient.remainingCount) {
                    spring = true;
                } else if (GameResources.roomClient.cards.size() == 17 && GameResources.secondaryRoomClient.cards.size() == 17) {
                    spring = true;
                }
            }

            // The doubling happens before scoring, so a multiplier of 2 becomes 4 for this round's
            // totals.
            if (spring) {
                this.multiplier <<= 1;
            }

            // Operator precedence makes multiplier * baseScore << 1 equal (multiplier * baseScore)
            // * 2. With baseScore 3 and multiplier 4 the landlord gets +24 or -24, and each other
            // seat gets the opposite half, -12 or +12, so the three deltas sum to 0. If no seat
            // has landlord set, none of these branches runs, and the switch further down adds
            // whatever the roundScore fields already hold.
            if (GameResources.roomClient.landlord) {
                // exhausted on the landlord decides the direction: when set, the landlord gains
                // and both others lose, and the win and loss counters in the chosen bucket follow
                // the same split.
                if (GameResources.roomClient.exhausted) {
                    GameResources.roomClient.roundScore = GameResources.screen.multiplier * GameResources.screen.baseScore << 1;
                    GameResources.secondaryRoomClient.roundScore = -GameResources.roomClient.roundScore / 2L;
                    GameResources.tertiaryRoomClient.roundScore = GameResources.secondaryRoomClient.roundScore;
                    // Only GameResources.gameMode values 1 to 3 pick a stats bucket. Any other value
                    // records no win or loss here and adds no score in the switch below.
                    switch (GameResources.gameMode) {
                        case 1:
                            ++GameResources.roomClient.info.singleWins;
                            ++GameResources.secondaryRoomClient.info.singleLosses;
                            ++GameResources.tertiaryRoomClient.info.singleLosses;
                            break;
                        case 2:
                            ++GameResources.roomClient.info.twoPlayerWins;
                            ++GameResources.secondaryRoomClient.info.twoPlayerLosses;
                            ++GameResources.tertiaryRoomClient.info.twoPlayerLosses;
                            break;
                        case 3:
                            ++GameResources.roomClient.info.threePlayerWins;
                            ++GameResources.secondaryRoomClient.info.threePlayerLosses;
                            ++GameResources.tertiaryRoomClient.info.threePlayerLosses;
                    }
                } else {
                    GameResources.roomClient.roundScore = -GameResources.screen.multiplier * GameResources.screen.baseScore << 1;
                    GameResources.secondaryRoomClient.roundScore = -GameResources.roomClient.roundScore / 2L;
                    GameResources.tertiaryRoomClient.roundScore = GameResources.secondaryRoomClient.roundScore;
                    switch (GameResources.gameMode) {
                        case 1:
                            ++GameResources.roomClient.info.singleLosses;
                            ++GameResources.secondaryRoomClient.info.singleWins;
                            ++GameResources.tertiaryRoomClient.info.singleWins;
                            break;
                        case 2:
                            ++GameResources.roomClient.info.twoPlayerLosses;
                            ++GameResources.secondaryRoomClient.info.twoPlayerWins;
                            ++GameResources.tertiaryRoomClient.info.twoPlayerWins;
                            break;
                        case 3:
                            ++GameResources.roomClient.info.threePlayerLosses;
                            ++GameResources.secondaryRoomClient.info.threePlayerWins;
                            ++GameResources.tertiaryRoomClient.info.threePlayerWins;
                    }
                }
            } else if (GameResources.secondaryRoomClient.landlord) {
                if (GameResources.secondaryRoomClient.exhausted) {
                    GameResources.secondaryRoomClient.roundScore = GameResources.screen.multiplier * GameResources.screen.baseScore << 1;
                    GameResources.roomClient.roundScore = -GameResources.secondaryRoomClient.roundScore / 2L;
                    GameResources.tertiaryRoomClient.roundScore = GameResources.roomClient.roundScore;
                    switch (GameResources.gameMode) {
                        case 1:
                            ++GameResources.roomClient.info.singleLosses;
                            ++GameResources.secondaryRoomClient.info.singleWins;
                            ++GameResources.tertiaryRoomClient.info.singleLosses;
                            break;
                        case 2:
                            ++GameResources.roomClient.info.twoPlayerLosses;
                            ++GameResources.secondaryRoomClient.info.twoPlayerWins;
                            ++GameResources.tertiaryRoomClient.info.twoPlayerLosses;
                            break;
                        case 3:
                            ++GameResources.roomClient.info.threePlayerLosses;
                            ++GameResources.secondaryRoomClient.info.threePlayerWins;
                            ++GameResources.tertiaryRoomClient.info.threePlayerLosses;
                    }
                } else {
                    GameResources.secondaryRoomClient.roundScore = -GameResources.screen.multiplier * GameResources.screen.baseScore << 1;
                    GameResources.roomClient.roundScore = -GameResources.secondaryRoomClient.roundScore / 2L;
                    GameResources.tertiaryRoomClient.roundScore = GameResources.roomClient.roundScore;
                    switch (GameResources.gameMode) {
                        case 1:
                            ++GameResources.roomClient.info.singleWins;
                            ++GameResources.secondaryRoomClient.info.singleLosses;
                            ++GameResources.tertiaryRoomClient.info.singleWins;
                            break;
                        case 2:
                            ++GameResources.roomClient.info.twoPlayerWins;
                            ++GameResources.secondaryRoomClient.info.twoPlayerLosses;
                            ++GameResources.tertiaryRoomClient.info.twoPlayerWins;
                            break;
                        case 3:
                            ++GameResources.roomClient.info.threePlayerWins;
                            ++GameResources.secondaryRoomClient.info.threePlayerLosses;
                            ++GameResources.tertiaryRoomClient.info.threePlayerWins;
                    }
                }
            } else if (GameResources.tertiaryRoomClient.landlord) {
                if (GameResources.tertiaryRoomClient.exhausted) {
                    GameResources.tertiaryRoomClient.roundScore = GameResources.screen.multiplier * GameResources.screen.baseScore << 1;
                    GameResources.secondaryRoomClient.roundScore = -GameResources.tertiaryRoomClient.roundScore / 2L;
                    GameResources.roomClient.roundScore = GameResources.secondaryRoomClient.roundScore;
                    switch (GameResources.gameMode) {
                        case 1:
                            ++GameResources.roomClient.info.singleLosses;
                            ++GameResources.secondaryRoomClient.info.singleLosses;
                            ++GameResources.tertiaryRoomClient.info.singleWins;
                            break;
                        case 2:
                            ++GameResources.roomClient.info.twoPlayerLosses;
                            ++GameResources.secondaryRoomClient.info.twoPlayerLosses;
                            ++GameResources.tertiaryRoomClient.info.twoPlayerWins;
                            break;
                        case 3:
                            ++GameResources.roomClient.info.threePlayerLosses;
                            ++GameResources.secondaryRoomClient.info.threePlayerLosses;
                            ++GameResources.tertiaryRoomClient.info.threePlayerWins;
                    }
                } else {
                    GameResources.tertiaryRoomClient.roundScore = -GameResources.screen.multiplier * GameResources.screen.baseScore << 1;
                    GameResources.secondaryRoomClient.roundScore = -GameResources.tertiaryRoomClient.roundScore / 2L;
                    GameResources.roomClient.roundScore = GameResources.secondaryRoomClient.roundScore;
                    switch (GameResources.gameMode) {
                        case 1:
                            ++GameResources.roomClient.info.singleWins;
                            ++GameResources.secondaryRoomClient.info.singleWins;
                            ++GameResources.tertiaryRoomClient.info.singleLosses;
                            break;
                        case 2:
                            ++GameResources.roomClient.info.twoPlayerWins;
                            ++GameResources.secondaryRoomClient.info.twoPlayerWins;
                            ++GameResources.tertiaryRoomClient.info.twoPlayerLosses;
                            break;
                        case 3:
                            ++GameResources.roomClient.info.threePlayerWins;
                            ++GameResources.secondaryRoomClient.info.threePlayerWins;
                            ++GameResources.tertiaryRoomClient.info.threePlayerLosses;
                    }
                }
            }

            // The roundScore fields hold the signed round delta set above, and each one is added to
            // that seat's running score for the current bucket.
            switch (GameResources.gameMode) {
                case 1:
                    GameResources.tertiaryRoomClient.info.singleScore += GameResources.tertiaryRoomClient.roundScore;
                    GameResources.secondaryRoomClient.info.singleScore += GameResources.secondaryRoomClient.roundScore;
                    GameResources.roomClient.info.singleScore += GameResources.roomClient.roundScore;
                    break;
                case 2:
                    GameResources.tertiaryRoomClient.info.twoPlayerScore += GameResources.tertiaryRoomClient.roundScore;
                    GameResources.secondaryRoomClient.info.twoPlayerScore += GameResources.secondaryRoomClient.roundScore;
                    GameResources.roomClient.info.twoPlayerScore += GameResources.roomClient.roundScore;
                    break;
                case 3:
                    GameResources.tertiaryRoomClient.info.threePlayerScore += GameResources.tertiaryRoomClient.roundScore;
                    GameResources.secondaryRoomClient.info.threePlayerScore += GameResources.secondaryRoomClient.roundScore;
                    GameResources.roomClient.info.threePlayerScore += GameResources.roomClient.roundScore;
            }

            // The win sound needs a strictly positive delta, so a zero score, for example with
            // baseScore 0, plays the losing sound.
            if (GameResources.roomClient.roundScore > 0L) {
                GameResources.midiPlayer.playEffect("win.mid");
            } else {
                GameResources.midiPlayer.playEffect("lose.mid");
            }

            GameResources.midiPlayer.vibrate(200);
            // Same creator and isHuman test as in startGame, so exactly the loops started there
            // are stopped.
            if (GameResources.roomClient.isCreator) {
                if (!GameResources.secondaryRoomClient.isHuman) {
                    GameResources.secondaryRoomClient.stopLoop();
                }

                if (!GameResources.tertiaryRoomClient.isHuman) {
                    GameResources.tertiaryRoomClient.stopLoop();
                }
            }

            // History is recorded after the score has been added to roomClient.info, and the score
            // screen is shown before the seats are marked ready for another round.
            CardHistory.record(GameResources.roomClient.info);
            ScoreScreen.getInstance().show();
            // readyCount ends up as the number of computer seats now marked ready: 0, 1
            // or 2.
            GameResources.roomClient.occupied = true;
            GameResources.readyCount = 0;
            GameResources.playerCount = 3;
            GameResources.secondaryRoomClient.occupied = true;
            // Computer seats are marked ready at once; human seats and the local seat get no ready
            // flag here.
            if (!GameResources.secondaryRoomClient.isHuman) {
                GameResources.secondaryRoomClient.ready = true;
                ++GameResources.readyCount;
            }

            GameResources.tertiaryRoomClient.occupied = true;
            if (!GameResources.tertiaryRoomClient.isHuman) {
                GameResources.tertiaryRoomClient.ready = true;
                ++GameResources.readyCount;
            }

        }
    }

    /**
     * Clears the table, deals again on the creator's phone, and goes straight back to the calling
     * countdown.
     */
    public final synchronized void restartRound() {
        this.resetState();
        // resetState leaves gameState at 6, so the guard in startCalling always lets the countdown
        // start even if the previous round ended in state 1. Cards are dealt before the countdown
        // starts.
        if (GameResources.roomClient.isCreator) {
            dealCards();
        }

        this.startCalling();
    }

    /**
     * Clears the round on all three clients and this screen and leaves gameState at 6. It does not
     * touch seating, landlordSeat or lastPlayPosition.
     */
    private void resetState() {
        GameResources.roomClient.reset();
        GameResources.secondaryRoomClient.reset();
        GameResources.tertiaryRoomClient.reset();
        GameResources.roomClient.stopTimer();
        GameResources.secondaryRoomClient.stopTimer();
        GameResources.tertiaryRoomClient.stopTimer();
        // A null bottomCards array hides the bottom-card row in paintScreen until a new deal
        // supplies one.
        GameResources.bottomCards = null;
        this.selectedCards.removeAllElements();
        this.countdown = 3;
        this.tableCards = null;
        this.cardSolutions = null;
        this.tableHandType = 5;
        this.noMoreCards = false;
        this.revealBottomCards = false;
        this.cardsLocked = false;
        this.baseScore = 0;
        this.multiplier = 1;
        // The current bid is set from baseScore after it has been cleared, so BidManager starts
        // the next round at 0.
        this.gameState = 6;
        BidManager.getInstance().setCurrentBid(this.baseScore);
    }

    /**
     * Places the left card column for count cards; paintScreen calls it every frame because the
     * count shrinks as cards are played.
     */
    private void layoutLeftHand(int count) {
        // Centres a column of count cards vertically. With screenHeight 320, spacing 10 and 17 cards,
        // leftHandY is 160 - 99 - 50 = 11, and the count label sits at 11 + 160 + 30 + 18 = 219.
        this.leftHandY = GameResources.screenHeight / 2 - (this.cardSpacingY * count / 2 - this.cardSpacingY + 24) - 50;
        // The count label sits 18 pixels below the bottom edge of the last card, since a card is
        // 40 pixels tall and each earlier card adds cardSpacingY.
        this.leftCountY = this.leftHandY + (count - 1) * this.cardSpacingY + (40 - this.cardSpacingY) + 18;
        // The left column is pinned 10 pixels from the left edge.
        this.leftHandX = 10;
    }

    /**
     * Same vertical formulas as layoutLeftHand, so two columns with the same count line up.
     */
    private void layoutRightHand(int count) {
        this.rightHandY = GameResources.screenHeight / 2 - (this.cardSpacingY * count / 2 - this.cardSpacingY + 24) - 50;
        this.rightCountY = this.rightHandY + (count - 1) * this.cardSpacingY + (40 - this.cardSpacingY) + 18;
        // The right column sits 46 pixels in from the right edge, with GameResources.screenWidth as the
        // horizontal extent.
        this.rightHandX = GameResources.screenWidth - 46;
    }

    /**
     * Deals a fresh 54-card deck into three sorted 17-card hands plus three bottom cards and
     * broadcasts them. It does nothing unless roomClient is the room creator.
     */
    public static void dealCards() {
        // Hands go to seats as roomClient to hand0, secondaryRoomClient to hand1 and
        // tertiaryRoomClient to hand2, tied to seatIds in the message below.
        if (GameResources.roomClient.isCreator) {
            byte[] hand0 = new byte[17];
            byte[] hand1 = new byte[17];
            byte[] hand2 = new byte[17];
            byte[] kitty = new byte[3];

            // Cards are numbered 0 to 53, which leaves 54 and 55 free for the card backs drawn in
            // paintScreen.
            byte[] deck = new byte[54];

            // A byte counter is enough here: it never exceeds 54.
            for (byte b = 0; b < 54; ++b) {
                deck[b] = b;
            }

            Random rng;
            (rng = new Random()).setSeed(System.currentTimeMillis());
            // shuffle the deck by random swaps
            byte from;
            byte to;
            byte temp;
            // The shuffle is 100 swaps of two random positions; a draw where both indexes match is
            // skipped, so not every round moves cards.
            for (byte b = 0; b < 100; ++b) {
                from = (byte) rng.nextInt(54);
                to = (byte) rng.nextInt(54);
                if (from != to) {
                    temp = deck[from];
                    deck[from] = deck[to];
                    deck[to] = temp;
                }
            }

            // deckPos walks the deck in order: hand2 takes indexes 0 to 16, hand1 17 to 33 and
            // hand0 34 to 50, which leaves 51 to 53 for the bottom cards.
            int deckPos = 0;

            int count;
            for (count = 0; count < 17; ++count) {
                hand2[count] = deck[deckPos++];
            }

            for (count = 0; count < 17; ++count) {
                hand1[count] = deck[deckPos++];
            }

            for (count = 0; count < 17; ++count) {
                hand0[count] = deck[deckPos++];
            }

            TileHandChecker.sortTiles(hand0);
            TileHandChecker.sortTiles(hand1);
            TileHandChecker.sortTiles(hand2);

            // the last three cards are the landlord's bottom cards
            for (byte b = 51; b < 54; ++b) {
                // Indexes 51 to 53 map to kitty slots 0 to 2.
                kitty[b - 51] = deck[b];
            }

            TileHandChecker.sortTiles(kitty);

            // The payload has the form seatId:cards?seatId:cards?seatId:cards?bottom, with each
            // card list produced by Util.bytesToString.
            StringBuffer buffer;
            (buffer = new StringBuffer(100)).append(GameResources.roomClient.seatId).append(":").append(Util.bytesToString(hand0)).append("?");
            buffer.append(GameResources.secondaryRoomClient.seatId).append(":").append(Util.bytesToString(hand1)).append("?");
            buffer.append(GameResources.tertiaryRoomClient.seatId).append(":").append(Util.bytesToString(hand2)).append("?");
            buffer.append(Util.bytesToString(kitty));
            // The creator applies the same string it sends, so its own state is built by the same
            // parsing path that handles the "CARDS:" message on the other phones.
            GameResources.roomClient.applyRoomCards(buffer.toString());
            GameResources.roomClient.sendMessage("CARDS:" + buffer.toString());
        }
    }

    /**
     * Draws in painter's order, so later layers cover earlier ones: background, header text,
     * names, markers, table cards, state-specific overlays, the other two hands, the local hand,
     * bottom cards, faces, message box and clock.
     */
    public final void paintScreen(Graphics g) {
        // Color -1 is opaque white and -16777216 opaque black.
        g.drawImage(GameResources.backgroundImage, GameResources.screenWidth / 2, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(-1);
        g.setFont(GameResources.font);
        // The header shows the live baseScore and multiplier centred at the top, 2 pixels down.
        String info = "底分:" + this.baseScore + " 倍数:" + this.multiplier;
        g.drawString(info, (GameResources.screenWidth - GameResources.font.stringWidth(info)) / 2, 2, Graphics.TOP | Graphics.LEFT);
        // Names are hidden in state 6. A seat at position 0 gets its name left-aligned to the
        // right of the head, and a seat at position 2 gets it right-aligned to the left of the
        // head.
        if (this.gameState != 6) {
            g.drawString(GameResources.roomClient.info.name, GameResources.roomClient.headX + 15, GameResources.roomClient.headY - 10, Graphics.TOP | Graphics.LEFT);
            if (GameResources.secondaryRoomClient.position == 0) {
                g.drawString(GameResources.secondaryRoomClient.info.name, GameResources.secondaryRoomClient.headX + 15, GameResources.secondaryRoomClient.headY, Graphics.TOP | Graphics.LEFT);
                g.drawString(GameResources.tertiaryRoomClient.info.name, GameResources.tertiaryRoomClient.headX - 15, GameResources.tertiaryRoomClient.headY + 15, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(GameResources.secondaryRoomClient.info.name, GameResources.secondaryRoomClient.headX - 15, GameResources.secondaryRoomClient.headY + 15, Graphics.TOP | Graphics.RIGHT);
                g.drawString(GameResources.tertiaryRoomClient.info.name, GameResources.tertiaryRoomClient.headX + 15, GameResources.tertiaryRoomClient.headY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // othersImage holds 32x16 markers: x 0 for cards shown, x 32 for auto-play.
        if (GameResources.roomClient.cardsShown) {
            g.drawRegion(this.othersImage, 0, 0, 32, 16, Sprite.TRANS_NONE, GameResources.roomClient.headX, GameResources.roomClient.headY - 20, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // The auto-play marker uses its own coordinates on roomClient rather than the head
        // position.
        if (GameResources.roomClient.autoPlay) {
            g.drawRegion(this.othersImage, 32, 0, 32, 16, Sprite.TRANS_NONE, GameResources.roomClient.autoPlayX, GameResources.roomClient.autoPlayY, Graphics.HCENTER | Graphics.BOTTOM);
        }

        int count;
        // tableX and tableY are written only while there are table cards, and only when
        // lastPlayPosition is 0, 1 or 2.
        if (this.tableCards != null) {
            count = this.tableCards.length;
            // lastPlayPosition places the table cards on the left (0), centred (1) or right (2). In
            // centred mode with width 240 and 5 cards, tableX = 120 - (25 - 10 + 18) = 87.
            switch (this.lastPlayPosition) {
                case 0:
                    this.tableX = 50;
                    this.tableY = GameResources.screenHeight / 2 - 50;
                    break;
                case 1:
                    // The centring uses half the card count times the spacing, adjusted by one
                    // spacing and 18 pixels for the card width.
                    this.tableX = GameResources.screenWidth / 2 - (this.cardSpacingX * count / 2 - this.cardSpacingX + 18);
                    this.tableY = GameResources.screenHeight / 2;
                    break;
                case 2:
                    // For the right side, with width 240, 5 cards and spacing 10, tableX is 240 -
                    // (30 + 95) = 115.
                    this.tableX = GameResources.screenWidth - (this.cardSpacingX * (count - 2) + 95);
                    this.tableY = GameResources.screenHeight / 2 - 50;
            }

            // Cards go from the last index to the first, so card 0 is drawn last, on top, at the
            // rightmost offset.
            for (int i = this.tableCards.length - 1; i >= 0; --i) {
                this.cardRenderer.draw(g, this.tableCards[i], this.tableX + (this.tableCards.length - 1 - i) * this.cardSpacingX, this.tableY);
            }
        }

        // States 3, 5 and 6 draw no overlay in this switch.
        switch (this.gameState) {
            case 1:
                g.drawRegion(this.othersImage, 0, 0, 32, 16, Sprite.TRANS_NONE, GameResources.screenWidth, GameResources.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                this.numberFont.drawNumber(g, this.countdown + "", GameResources.screenWidth - 60, GameResources.screenHeight - 90);
                break;
            case 2:
                // In state 2 only the first seat with an active timer, checked in the order local,
                // secondary, tertiary, gets the highlighted head and its countdown.
                if (GameResources.roomClient.timerActive) {
                    g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.roomClient.headX, GameResources.roomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                    this.numberFont.drawNumber(g, GameResources.roomClient.countdown + "", GameResources.roomClient.countdownX, GameResources.roomClient.countdownY);
                    break;
                }

                if (GameResources.secondaryRoomClient.timerActive) {
                    g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.secondaryRoomClient.headX, GameResources.secondaryRoomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                    this.numberFont.drawNumber(g, GameResources.secondaryRoomClient.countdown + "", GameResources.secondaryRoomClient.countdownX, GameResources.secondaryRoomClient.countdownY);
                    break;
                }

                if (GameResources.tertiaryRoomClient.timerActive) {
                    g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.tertiaryRoomClient.headX, GameResources.tertiaryRoomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                    this.numberFont.drawNumber(g, GameResources.tertiaryRoomClient.countdown + "", GameResources.tertiaryRoomClient.countdownX, GameResources.tertiaryRoomClient.countdownY);
                }
                break;
            case 3:
            default:
                break;
            case 4:
                // Only one countdown is drawn, for the first active timer in the order local,
                // secondary, tertiary.
                if (GameResources.roomClient.timerActive) {
                    this.numberFont.drawNumber(g, GameResources.roomClient.countdown + "", GameResources.roomClient.countdownX, GameResources.roomClient.countdownY);
                } else if (GameResources.secondaryRoomClient.timerActive) {
                    this.numberFont.drawNumber(g, GameResources.secondaryRoomClient.countdown + "", GameResources.secondaryRoomClient.countdownX, GameResources.secondaryRoomClient.countdownY);
                } else if (GameResources.tertiaryRoomClient.timerActive) {
                    this.numberFont.drawNumber(g, GameResources.tertiaryRoomClient.countdown + "", GameResources.tertiaryRoomClient.countdownX, GameResources.tertiaryRoomClient.countdownY);
                }

                // The cursor is drawn 28 pixels above the bottom edge, under the card at
                // cursorIndex, using the same offset formula as the hand loop below.
                g.drawImage(this.cursorImage, this.handX + this.cardSpacingX * (GameResources.roomClient.cards.size() - this.cursorIndex - 1), GameResources.screenHeight - 28, Graphics.TOP | Graphics.LEFT);
                if (GameResources.roomClient.timerActive && !GameResources.roomClient.autoPlay) {
                    // The play button region shows only while the local timer runs and auto-play
                    // is off; the pass region at x 200 also needs isTurn to be false, matching the
                    // checks before sendNoOutput.
                    g.drawRegion(this.menuImage, 0, 0, 40, 16, Sprite.TRANS_NONE, 0, GameResources.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    if (!GameResources.roomClient.isTurn) {
                        // Drawn at the bottom-right corner, where buttons[5] sits.
                        g.drawRegion(this.menuImage, 200, 0, 40, 16, Sprite.TRANS_NONE, GameResources.screenWidth, GameResources.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }

                // The middle 160-pixel strip, holding buttons 1 to 4, is drawn in every state-4
                // frame.
                g.drawRegion(this.menuImage, 40, 0, 160, 16, Sprite.TRANS_NONE, GameResources.screenWidth >> 1, GameResources.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                // The landlord gets the head region at x 34 and the other seats the one at x 0;
                // each seat that passed also gets the 34x20 notReadyImage region at its pass
                // coordinates.
                if (GameResources.roomClient.landlord) {
                    g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.roomClient.headX, GameResources.roomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawRegion(this.headImage, 0, 0, 34, 35, Sprite.TRANS_NONE, GameResources.roomClient.headX, GameResources.roomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (GameResources.roomClient.passed) {
                    g.drawRegion(this.notReadyImage, 0, 0, 34, 20, Sprite.TRANS_NONE, GameResources.roomClient.passX, GameResources.roomClient.passY, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (GameResources.secondaryRoomClient.landlord) {
                    g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.secondaryRoomClient.headX, GameResources.secondaryRoomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawRegion(this.headImage, 0, 0, 34, 35, Sprite.TRANS_NONE, GameResources.secondaryRoomClient.headX, GameResources.secondaryRoomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (GameResources.secondaryRoomClient.passed) {
                    g.drawRegion(this.notReadyImage, 0, 0, 34, 20, Sprite.TRANS_NONE, GameResources.secondaryRoomClient.passX, GameResources.secondaryRoomClient.passY, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (GameResources.tertiaryRoomClient.landlord) {
                    g.drawRegion(this.headImage, 34, 0, 34, 35, Sprite.TRANS_NONE, GameResources.tertiaryRoomClient.headX, GameResources.tertiaryRoomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawRegion(this.headImage, 0, 0, 34, 35, Sprite.TRANS_NONE, GameResources.tertiaryRoomClient.headX, GameResources.tertiaryRoomClient.headY, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (GameResources.tertiaryRoomClient.passed) {
                    g.drawRegion(this.notReadyImage, 0, 0, 34, 20, Sprite.TRANS_NONE, GameResources.tertiaryRoomClient.passX, GameResources.tertiaryRoomClient.passY, Graphics.HCENTER | Graphics.VCENTER);
                }

                // noMoreCards only shows during state 4 because it is drawn inside that case.
                if (this.noMoreCards) {
                    g.drawImage(this.noMoreCardsImage, GameResources.roomClient.noMoreCardsX, GameResources.roomClient.noMoreCardsY, Graphics.HCENTER | Graphics.VCENTER);
                }
        }

        // 55 draws a landlord card back, 54 a plain card back
        this.otherHand = GameResources.secondaryRoomClient.getCardBytes();
        // A null card array from getCardBytes skips the whole hand, including its count label.
        if (this.otherHand != null) {
            this.layoutLeftHand(this.otherHand.length);
            // Layout follows the seat's position, not which client it is: position 0 uses the left
            // column and label x 25, position 2 the right column and label x width - 35.
            if (GameResources.secondaryRoomClient.position == 0) {
                // Cards are drawn face up once the round is over or when the seat has shown them;
                // otherwise every card is drawn as a back, 55 for the landlord and 54 for the
                // others.
                if (this.gameState == 5) {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, this.otherHand[count], this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                } else if (GameResources.secondaryRoomClient.cardsShown) {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, this.otherHand[count], this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                } else if (GameResources.secondaryRoomClient.landlord) {
                    // Only the card count is used here, so card values never reach the renderer
                    // for a hidden hand.
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, 55, this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                } else {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, 54, this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                }

                this.countFont.drawNumber(g, this.otherHand.length + "", 25, this.leftCountY);
            } else if (GameResources.secondaryRoomClient.position == 2) {
                // layoutLeftHand was already called above for this hand; this call overwrites only
                // the right-side fields.
                this.layoutRightHand(this.otherHand.length);
                if (this.gameState == 5) {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, this.otherHand[count], this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                } else if (GameResources.secondaryRoomClient.cardsShown) {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, this.otherHand[count], this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                } else if (GameResources.secondaryRoomClient.landlord) {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, 55, this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                } else {
                    for (count = this.otherHand.length - 1; count >= 0; --count) {
                        this.cardRenderer.draw(g, 54, this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - count));
                    }
                }

                // The label uses the count of the same array that was just drawn.
                this.countFont.drawNumber(g, this.otherHand.length + "", GameResources.screenWidth - 35, this.rightCountY);
            }
        }

        // otherHand is reused for the second opponent, so the secondary client's array is not kept
        // after this line.
        this.otherHand = GameResources.tertiaryRoomClient.getCardBytes();
        int i;
        if (this.otherHand != null) {
            // Unlike the secondary block, layout is computed only inside each position branch.
            if (GameResources.tertiaryRoomClient.position == 0) {
                this.layoutLeftHand(this.otherHand.length);
                if (this.gameState == 5) {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, this.otherHand[i], this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                } else if (GameResources.tertiaryRoomClient.cardsShown) {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, this.otherHand[i], this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                } else if (GameResources.tertiaryRoomClient.landlord) {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, 55, this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                } else {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, 54, this.leftHandX, this.leftHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                }

                this.countFont.drawNumber(g, this.otherHand.length + "", 25, this.leftCountY);
            } else if (GameResources.tertiaryRoomClient.position == 2) {
                this.layoutRightHand(this.otherHand.length);
                if (this.gameState == 5) {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, this.otherHand[i], this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                } else if (GameResources.tertiaryRoomClient.cardsShown) {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, this.otherHand[i], this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                } else if (GameResources.tertiaryRoomClient.landlord) {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, 55, this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                } else {
                    for (i = this.otherHand.length - 1; i >= 0; --i) {
                        this.cardRenderer.draw(g, 54, this.rightHandX, this.rightHandY + this.cardSpacingY * (this.otherHand.length - 1 - i));
                    }
                }

                this.countFont.drawNumber(g, this.otherHand.length + "", GameResources.screenWidth - 35, this.rightCountY);
            }
        }

        // playerHand is refreshed here and not elsewhere, so the pointer hit-test uses the most
        // recently painted hand.
        this.playerHand = GameResources.roomClient.getCardBytes();
        if (this.playerHand != null) {
            count = this.playerHand.length;
            // With width 240, spacing 10 and 17 cards, handX is 120 - (85 - 10 + 15) = 30, and
            // card 0 lands at 30 + 16 * 10 = 190.
            this.handX = GameResources.screenWidth / 2 - (this.cardSpacingX * count / 2 - this.cardSpacingX + 15);
            // The hand row sits 70 pixels above the bottom edge, with room for the cursor at
            // height - 28 and the button strip below.
            this.handY = GameResources.screenHeight - 70;

            // Drawn from the last index down, so lower indexes sit to the right and on top, as
            // with the table cards.
            for (i = this.playerHand.length - 1; i >= 0; --i) {
                // A selected card is painted 10 pixels higher, and onPointerPress hit-tests it at
                // that height.
                if (this.selectedCards.contains(i + "")) {
                    this.cardRenderer.draw(g, this.playerHand[i], this.handX + (this.playerHand.length - 1 - i) * this.cardSpacingX, this.handY - 10);
                } else {
                    this.cardRenderer.draw(g, this.playerHand[i], this.handX + (this.playerHand.length - 1 - i) * this.cardSpacingX, this.handY);
                }
            }

        }

        int slot;
        // Bottom cards sit just under the header text at fontHeight + 2; slot 0 is rightmost, at
        // width/2 + 15, and each later slot moves 30 pixels left.
        if (GameResources.bottomCards != null) {
            if (this.revealBottomCards) {
                for (slot = 0; slot < GameResources.bottomCards.length; ++slot) {
                    // Face-up values appear only after showLandlordCards sets revealBottomCards.
                    this.cardRenderer.draw(g, GameResources.bottomCards[slot], GameResources.screenWidth / 2 - slot * 30 + 15, GameResources.fontHeight + 2);
                }
            } else {
                for (slot = 0; slot < GameResources.bottomCards.length; ++slot) {
                    // Before then, every bottom card is drawn with back 55.
                    this.cardRenderer.draw(g, 55, GameResources.screenWidth / 2 - slot * 30 + 15, GameResources.fontHeight + 2);
                }
            }
        }

        // Each visible face is a 24x24 cell from faceImage, centred on that seat's face
        // coordinates.
        if (GameResources.roomClient.faceShowing) {
            // Faces 0 to 4 come from the top sprite row and faces 5 and above from the second row,
            // at column faceIndex - 5.
            if (GameResources.roomClient.faceIndex >= 0 && GameResources.roomClient.faceIndex <= 4) {
                // Face 2 reads the cell at x 48 in the top row; face 7 reads x 48 in the second
                // row.
                g.drawRegion(this.faceImage, GameResources.roomClient.faceIndex * 24, 0, 24, 24, Sprite.TRANS_NONE, GameResources.roomClient.faceX, GameResources.roomClient.faceY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawRegion(this.faceImage, (GameResources.roomClient.faceIndex - 5) * 24, 24, 24, 24, Sprite.TRANS_NONE, GameResources.roomClient.faceX, GameResources.roomClient.faceY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (GameResources.secondaryRoomClient.faceShowing) {
            if (GameResources.secondaryRoomClient.faceIndex >= 0 && GameResources.secondaryRoomClient.faceIndex <= 4) {
                g.drawRegion(this.faceImage, GameResources.secondaryRoomClient.faceIndex * 24, 0, 24, 24, Sprite.TRANS_NONE, GameResources.secondaryRoomClient.faceX, GameResources.secondaryRoomClient.faceY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawRegion(this.faceImage, (GameResources.secondaryRoomClient.faceIndex - 5) * 24, 24, 24, 24, Sprite.TRANS_NONE, GameResources.secondaryRoomClient.faceX, GameResources.secondaryRoomClient.faceY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (GameResources.tertiaryRoomClient.faceShowing) {
            if (GameResources.tertiaryRoomClient.faceIndex >= 0 && GameResources.tertiaryRoomClient.faceIndex <= 4) {
                g.drawRegion(this.faceImage, GameResources.tertiaryRoomClient.faceIndex * 24, 0, 24, 24, Sprite.TRANS_NONE, GameResources.tertiaryRoomClient.faceX, GameResources.tertiaryRoomClient.faceY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawRegion(this.faceImage, (GameResources.tertiaryRoomClient.faceIndex - 5) * 24, 24, 24, 24, Sprite.TRANS_NONE, GameResources.tertiaryRoomClient.faceX, GameResources.tertiaryRoomClient.faceY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // The box is as wide as the screen and fontHeight + 8 tall, starting 4 pixels above
        // mid-height, with a 1-pixel outline around the fill.
        if (this.messageShowing) {
            g.setColor(-16777216);
            // The colours here are 32-bit ARGB values passed straight to setColor.
            g.drawRect(0, GameResources.screenHeight / 2 - 4, GameResources.screenWidth, GameResources.fontHeight + 8);
            g.setColor(-3425891);
            g.fillRect(1, GameResources.screenHeight / 2 - 3, GameResources.screenWidth - 2, GameResources.fontHeight + 6);
            g.setColor(-15431865);
            g.setFont(GameResources.font);
            // The text is centred on messageX, not on the screen centre, so its place depends on
            // whatever last set messageX.
            g.drawString(this.messageText, this.messageX, GameResources.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }

        // The clock text is drawn last so nothing covers it.
        g.setColor(-13312);
        g.setFont(GameResources.font);
        g.drawString(GameResources.clock.getTimeText(), GameResources.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Keys 7 and 9 are handled before the state switch, so they act even in states 2, 3, 5 and 6.
     */
    public final void onKey(int keyCode, int action, boolean hasAction) {
        // '7' and '9' open settings and options from any state.
        if (keyCode == Canvas.KEY_NUM7) {
            ChatManager.getInstance().show();
        } else if (keyCode == Canvas.KEY_NUM9) {
            OptionsScreen.getInstance().show();
        } else {
            // Only states 1 and 4 react to other keys.
            switch (this.gameState) {
                case 1:
                    if (!GameResources.isRightSoftKey(keyCode)) {
                        break;
                    }

                    // The right soft key shows the local cards, then falls through to the break of
                    // case 2.
                    GameResources.roomClient.showCards();
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    // Passing is only allowed while the local timer runs, when this seat is not
                    // leading, and while auto-play is off.
                    if (GameResources.isRightSoftKey(keyCode) && GameResources.roomClient.timerActive && !GameResources.roomClient.isTurn && !GameResources.roomClient.autoPlay) {
                        // The pass key and the play key are both checked before the cursor moves,
                        // so one key event can act on the old cursor position.
                        GameResources.roomClient.sendNoOutput();
                    }

                    // Playing uses the current selection; the checks inside playSelectedCards
                    // decide whether anything is sent.
                    if (GameResources.isLeftSoftKey(keyCode)) {
                        this.playSelectedCards();
                    }

                    // Movement follows draw order: higher indexes are further left, so LEFT
                    // increments and RIGHT decrements. UP and DOWN jump by a quarter of the hand;
                    // with 20 cards that is 5 places.
                    switch (action) {
                        case Canvas.UP:
                            this.cursorIndex += GameResources.roomClient.cards.size() / 4;
                            break;
                        // With no direction, action falls into default and leaves the cursor as it
                        // is.
                        case Canvas.LEFT:
                            ++this.cursorIndex;
                            break;
                        default:
                            break;
                        case Canvas.RIGHT:
                            --this.cursorIndex;
                            break;
                        case Canvas.DOWN:
                            this.cursorIndex -= GameResources.roomClient.cards.size() / 4;
                            break;
                        // FIRE toggles the card under the cursor and then steps one card left, so
                        // repeated presses select a run of cards.
                        case Canvas.FIRE:
                            if (this.selectedCards.contains(this.cursorIndex + "")) {
                                this.selectedCards.removeElement(this.cursorIndex + "");
                            } else {
                                this.selectedCards.addElement(this.cursorIndex + "");
                            }

                            ++this.cursorIndex;
                    }

                    // Out-of-range values jump to the far end rather than wrapping by the
                    // overshoot: with 20 cards, cursor 18 plus UP gives 23, which becomes 0.
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = GameResources.roomClient.cards.size() - 1;
                    } else if (this.cursorIndex >= GameResources.roomClient.cards.size()) {
                        this.cursorIndex = 0;
                    }

                    // Hints follow the same rules as button 1 in onPointerPress: auto-play off,
                    // not the leader, and the local timer running.
                    if (keyCode == Canvas.KEY_NUM1 && !GameResources.roomClient.autoPlay) {
                        if (!GameResources.roomClient.isTurn && GameResources.roomClient.timerActive) {
                            this.showHint();
                        }
                    } else if (keyCode == Canvas.KEY_NUM3) {
                        this.selectedCards.removeAllElements();
                    }
            }

        }
    }

    /**
     * Held keys repeat the full key handling, so holding FIRE keeps toggling and advancing.
     */
    public final void onRepeat(int keyCode, int action, boolean hasAction) {
        this.onKey(keyCode, action, hasAction);
    }

    /**
     * Buttons by index: 0 play, 1 hint, 2 clear selection, 3 settings, 4 options, 5 pass. During
     * state 1, only button 5 acts, and it shows the local cards.
     */
    protected final void onPointerPress(int pointerX, int pointerY) {
        // States other than 1 and 4 ignore touches.
        switch (this.gameState) {
            case 1:
                // Button 5 sits at the bottom-right corner in every state; in state 1 it shows
                // cards and returns before any card hit-test.
                if (this.buttons[5].contains(pointerX, pointerY)) {
                    GameResources.roomClient.showCards();
                    return;
                }
                break;
            case 2:
            case 3:
            default:
                break;
            case 4:
                // handled records whether a button caught the tap, so a tap on a button never also
                // toggles a card.
                boolean handled = false;
                int index = 0;

                // The loop body always ends at the final break, so it runs once; the continue only
                // advances index while looking for the first button that contains the point.
                while (true) {
                    if (index < this.buttons.length) {
                        // Buttons are tested from index 0, so if two boxes overlap, the lower
                        // index wins.
                        if (!this.buttons[index].contains(pointerX, pointerY)) {
                            ++index;
                            continue;
                        }

                        handled = true;
                        // Each button repeats the checks of the matching key in onKey, so touch
                        // and keypad behave alike.
                        switch (index) {
                            case 0:
                                this.playSelectedCards();
                                break;
                            case 1:
                                if (!GameResources.roomClient.autoPlay && !GameResources.roomClient.isTurn && GameResources.roomClient.timerActive) {
                                    this.showHint();
                                }
                                break;
                            case 2:
                                this.selectedCards.removeAllElements();
                                break;
                            case 3:
                                ChatManager.getInstance().show();
                                break;
                            case 4:
                                OptionsScreen.getInstance().show();
                                break;
                            case 5:
                                if (GameResources.roomClient.timerActive && !GameResources.roomClient.isTurn && !GameResources.roomClient.autoPlay) {
                                    GameResources.roomClient.sendNoOutput();
                                }
                        }
                    }

                    // a tap outside the buttons toggles the card under the pointer
                    if (!handled && this.playerHand != null) {
                        // Indexes are tested from 0 upward. Card 0 is painted last and on top, so
                        // where 30-pixel cards overlap at 10-pixel spacing, the card that is
                        // visible under the pointer is found first.
                        for (index = 0; index < this.playerHand.length; ++index) {
                            // A selected card is tested at its raised position, handY - 10; only
                            // one card is toggled per tap because of the breaks.
                            if (this.selectedCards.contains(index + "")) {
                                if (Util.containsPoint(this.handX + (this.playerHand.length - 1 - index) * this.cardSpacingX, this.handY - 10, 30, 40, pointerX, pointerY)) {
                                    this.selectedCards.removeElement(index + "");
                                    break;
                                }
                            } else if (Util.containsPoint(this.handX + (this.playerHand.length - 1 - index) * this.cardSpacingX, this.handY, 30, 40, pointerX, pointerY)) {
                                this.selectedCards.addElement(index + "");
                                break;
                            }
                        }
                    }
                    break;
                }
        }

    }

    /**
     * Plays the selected cards only while the local timer runs, auto-play is off, and
     * something is selected.
     */
    private final void playSelectedCards() {
        // Plays the selected cards when the local timer runs, auto-play is off and at least one
        // card is selected.
        if (GameResources.roomClient.timerActive && !GameResources.roomClient.autoPlay && !this.selectedCards.isEmpty()) {
            StringBuffer buffer = new StringBuffer(50);
            int index = 0;
            Enumeration enumeration = this.selectedCards.elements();

            byte[] cardsToPlay;
            while (enumeration.hasMoreElements()) {
                // Selection entries are indexes; their card strings are read from roomClient.cards
                // and joined with ':'. Selection order does not matter because the array is sorted
                // afterwards.
                index = Integer.parseInt((String) enumeration.nextElement());
                buffer.append(GameResources.roomClient.cards.elementAt(index)).append(":");
            }

            // Removes the trailing ':' left by the loop; the selection is known to be non-empty,
            // so the buffer has at least one character.
            buffer.deleteCharAt(buffer.length() - 1);
            // The cards are sorted before evaluation, the same way dealCards sorts every hand.
            TileHandChecker.sortTiles(cardsToPlay = Util.parseBytes(Util.split(buffer.toString(), ':')));
            // If evaluateHand throws, result keeps this 0, and the test below treats it like any
            // other result that is not 5.
            byte result = 0;

            try {
                // With isTurn set the seat leads, so the cards are judged without table cards;
                // otherwise they must beat tableCards.
                if (GameResources.roomClient.isTurn) {
                    result = GameResources.handChecker.evaluateHand(cardsToPlay, null, this.tableHandType);
                } else {
                    result = GameResources.handChecker.evaluateHand(cardsToPlay, this.tableCards, this.tableHandType);
                }
            } catch (GameException ex) {
                ex.printStackTrace();
            }

            // 5 marks an invalid play
            if (result != 5) {
                // The evaluated type is sent along with the cards.
                GameResources.roomClient.sendPlayedCards(cardsToPlay, result);
            } else {
                this.showMessage("您不能这样出牌!");
            }

        }
    }

    /**
     * Shows a scrolling message box and starts a FadeTask thread for it.
     */
    public final void showMessage(String text) {
        // A second message while one is showing is dropped, not queued.
        if (!this.messageShowing) {
            // The text starts at the right screen edge.
            this.messageX = GameResources.screenWidth;
            this.messageText = text;
            this.messageShowing = true;
            (new Thread(new FadeTask(this))).start();
        }

    }

    /**
     * On the first call, every playable combination against tableCards is computed, and later
     * calls step through them while hintActive stays set. When nothing can be played, the seat passes
     * and the selection is cleared.
     */
    private void showHint() {
        // hintActive is only set here; while it stays set, each call moves to the next combination
        // instead of computing again.
        if (!GameResources.roomClient.hintActive) {
            byte[] hand = GameResources.roomClient.getCardBytes();

            try {
                // The search uses the current hand, table cards and table hand type. If it throws,
                // cardSolutions keeps its previous value.
                this.cardSolutions = GameResources.handChecker.findCombinations(hand, this.tableCards, this.tableHandType);
            } catch (GameException ex) {
                ex.printStackTrace();
            }

            // With no playable combination the seat passes at once, the selection is cleared, and
            // two helper threads are started.
            if (this.cardSolutions != null) {
                this.hintIndex = 0;
                GameResources.roomClient.hintActive = true;
                this.selectHint();
            } else {
                (new Thread(new FlagResetTask(this))).start();
                GameResources.roomClient.sendNoOutput();
                this.selectedCards.removeAllElements();
                (new Thread(new FlashTimerTask(this))).start();
            }
        } else if (this.cardSolutions != null) {
            // Each later call moves one row further; selectHint wraps past the last row back to 0.
            ++this.hintIndex;
            this.selectHint();
        }

    }

    /**
     * Selects the hand cards of cardSolutions[hintIndex] and places the cursor on the first of
     * them.
     */
    private void selectHint() {
        if (this.cardSolutions != null) {
            // Wrapping here means that with 3 combinations, the fourth hint call shows row 0
            // again.
            if (this.hintIndex >= this.cardSolutions.length) {
                this.hintIndex = 0;
            }

            this.selectedCards.removeAllElements();
            int i = 0;
            boolean firstSelected = false;

            // i is not reset between values, so the combination must list its cards in the same
            // order as roomClient.cards; a value not found further along makes elementAt throw.
            for (int k = 0; k < this.cardSolutions[this.hintIndex].length; ++k) {
                // Cards are compared as strings. For hand ["3","5","9"] and combination {5, 9},
                // value 5 stops at i = 1 and value 9 at i = 2, so "1" and "2" are selected.
                while (!((String) GameResources.roomClient.cards.elementAt(i)).equals(this.cardSolutions[this.hintIndex][k] + "")) {
                    ++i;
                }

                this.selectedCards.addElement(i + "");
                // The cursor moves to the first matched card, which has the lowest index in the
                // selection.
                if (!firstSelected) {
                    firstSelected = true;
                    this.cursorIndex = i;
                }
            }

        }
    }
}
