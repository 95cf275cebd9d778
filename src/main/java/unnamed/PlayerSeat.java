/*
 * Keeps one seat of a three-seat card game: its hand, bid and turn flags, turn timer, screen
 * coordinates and an optional Bluetooth link. Game events travel as tagged, colon-separated
 * strings: sendMessage routes them by gameMode to roomClient's connection, to
 * roomClient.handleMessage, or both, and dispatchMessage parses them and updates the three seats
 * held in GameResources and the shared screen state. Messages name seats by seatId, drawing and
 * turn order use position, and handChecker is given relativePos, which computeRole sets. Computer
 * seats, and a human seat under autoplay, run a loop in run that polls gameState every half second
 * and bids or plays while the seat's timer is active. The hand is a Vector of decimal card strings
 * that getCardBytes, addCards, replaceCards and addPlayedCards read or rewrite under the owning
 * seat's cardLock.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

public final class PlayerSeat implements Runnable {
	 /**
	  * Name and win, loss and score counts. toInfoString writes info.toString() first, and
	  * parseSeatInfo reads it back from fields 0 to 9.
	  */
	 public RoleStats info = new RoleStats();
  /**
   * Set to 0 only in the constructor; reset leaves it alone, so it survives between rounds.
   */
  public long           roundScore;
  /**
   * Set for a computer seat in joinSeat and from READY, NOREADY and parseSeatInfo; PLAYEREXIT uses
   * it to decide whether readyCount drops.
   */
  public boolean        ready;
  /**
   * Set by connect and cleared by disconnect. ENTER is answered, and the bidding outcome in
   * ASKLANDLORD decided, only where roomClient has it.
   */
  public boolean        isCreator;
  /**
   * Marks a filled seat. Incoming players fill secondaryRoomClient first and tertiaryRoomClient
   * second; leaveRoom clears it.
   */
  public boolean        occupied;
  /**
   * The id every message uses to name a seat. It comes from the shared
   * GameResources.nextFreeSeatId, either locally or from the ROOMINFO header.
   */
  public int            seatId;
  /**
   * Filled by updateNextSeat and sent as the "next" field of ASKLANDLORD, NOOUTPUT and
   * REMOVECARDS, so it must be up to date before the seat bids or plays.
   */
  private int           nextSeatId;
  /**
   * Screen slot 0, 1 or 2. setPosition places the seat's graphics by it, and onTimeout acts only
   * for slot 1.
   */
  public int            position;	 
  /**
   * Role index from computeRole: 1 for the landlord, 0 or 2 for the others. It is what run passes
   * to claimTiles and what getCardsForSeat searches by.
   */
  private int           relativePos;
  /**
   * Counts timeouts in a row. stopTimer zeroes it only when the turn did not end by timeout, and
   * onTimeout turns on autoplay when it reaches 2.
   */
  private int           idleCount;
  /**
   * Cleared by startTimer; while it is true, stopTimer keeps idleCount so consecutive timeouts add
   * up.
   */
  public boolean        timedOut;
  public boolean        cardsShown;
  public long           showTime;
  /**
   * Each card is held as the decimal String of its byte value. Removal uses String equality, so a
   * card text in a message must match the stored text exactly.
   */
  public Vector         cards;
  public boolean        landlord;
  /**
   * Chooses between local handling and the background loop in many methods. parseSeatInfo can
   * overwrite it from a received string.
   */
  public boolean        isHuman;
  public boolean        autoPlay;
  public boolean        hintActive;
  /**
   * True from startTimer until stopTimer. run bids or plays only while it is set, so it marks the
   * seat whose turn is running.
   */
  public boolean        timerActive;
  /**
   * Set when a seat's bid turn starts and when it answers. Bidding ends once roomClient,
   * secondaryRoomClient and tertiaryRoomClient all have it.
   */
  private boolean       hasBid;
  public boolean        passed;
  /**
   * Only handleCardsOutput sets it, and it clears the flag on the other two seats in the same
   * step; reset clears it for a new round.
   */
  public boolean        isTurn;
  /**
   * Keeps the run loop going; once it is false, the thread leaves run after its current sleep.
   */
  private boolean       running;
  /**
   * Set in handleCardsOutput when this seat's hand empties, and on one non-landlord seat by
   * markLandlord.
   */
  public boolean        exhausted;
  /**
   * Makes the landlord's remainingCount be recorded only once per round, at its first play; reset
   * clears both.
   */
  private boolean       countedRemaining;
  public int            remainingCount;
  /**
   * Set by computeRole. run will not pick a play in gameState 4 before it is set, because
   * relativePos would be stale.
   */
  private boolean       rolesSet;
  /**
   * Seconds copied into countdown by each startTimer; 30 unless setTimeout changes it.
   */
  protected int         timeout;
  private Timer         timer;
  public int            countdown;
  /**
   * All pixel coordinates below are written by setPosition from the seat's slot and the screen
   * size.
   */
  public int            countdownX;
  public int            countdownY;
  public int            headX;
  public int            headY;
  public int            passX;
  public int            passY;
  public int            noMoreCardsX;
  public int            noMoreCardsY;
  public int            faceX;
  public int            faceY;
  public int            autoPlayX;
  public int            autoPlayY;
  /**
   * faceShowing is set by startFaceTimer, and faceIndex holds the number received in a FACE
   * message.
   */
  public boolean        faceShowing;
  public int            faceIndex;
  /**
   * Lock for cards. replaceCards and addPlayedCards take the target seat's lock, not the caller's.
   */
  private Object        cardLock;
  /**
   * Null until connect or disconnect opens a host. sendMessage always uses roomClient's
   * connection, whichever seat calls it.
   */
  public BluetoothHost  connection;
  /**
   * Lets only the first ROOMINFO after a search be applied; disconnect clears it.
   */
  public boolean        infoReceived;
  /**
   * Both set on roomClient by the GAMESTART and CREATEREXIT messages and cleared by reset.
   */
  public boolean        gameStarted;
  public boolean        exitRequested;

  /**
   * A new seat starts empty, with a 30-second turn time and a zero score. The reset call creates
   * the card Vector, because cards is still null here.
   */
  public PlayerSeat ( boolean human ) {
    this.timeout = 30;
    this.cardLock = new Object();
    this.connection = null;
    this.isHuman = human;
    this.occupied = false;
    this.roundScore = 0L;
    this.reset();
  }

  /**
   * Clears everything that belongs to one round. seatId, info, position, occupied, isCreator,
   * connection and roundScore are kept.
   */
  public final void reset () {
    this.landlord = false;
    this.autoPlay = false;
    this.cardsShown = false;
    this.timerActive = false;
    this.hasBid = false;
    this.passed = false;
    this.isTurn = false;
    this.faceShowing = false;
    this.hintActive = false;
    this.showTime = 0L;
    this.timedOut = false;
    this.idleCount = 0;
    this.exhausted = false;
    this.countedRemaining = false;
    this.rolesSet = false;
    this.remainingCount = 0;
    // Reuses the existing Vector when one is there; only the first call creates it.
    if ( this.cards != null ) {
      this.cards.removeAllElements();
    }
    else {
      this.cards = new Vector();
    }

    this.exitRequested = false;
    this.gameStarted = false;
    this.ready = false;
  }

  /**
   * Drops creator status and opens a new BluetoothHost with false as its third argument, where
   * connect passes true. The seat becomes the host's listener. A NullPointerException while
   * building or starting it ends the method without an error.
   */
  public final void disconnect () {
    this.isCreator = false;
    // A new search takes the next ROOMINFO; a new round must not, or a relaying phone would
    // adopt the room info meant for a phone joining after it.
    this.infoReceived = false;

    try {
      // The service name is "landlore" plus the gameMode number, so it differs by mode.
      this.connection = new BluetoothHost ( this.info.name, "landlore" + GameResources.gameMode, false );
      this.connection.setListener(this);
      this.connection.start();
    }
    catch ( NullPointerException e ) {
      return;
    }
  }

  public final void connect () {
	  // With gameMode 1 no connection is opened, but the seat is still counted and given an id.
	  if(GameResources.gameMode == 1){
		  // 单机模式下不需要连接其他设备
	  } else {
		    try {
		      // Same host setup as disconnect but with true as the third argument.
		      this.connection = new BluetoothHost ( this.info.name, "landlore" + GameResources.gameMode, true );
		      this.connection.setListener(this);
		      this.connection.start();
		    }
		    catch ( NullPointerException e ) {
		    }
	  }
    // The seat is counted and marked as creator whether or not a host was opened.
    GameResources.playerCount++;
    this.isCreator = true;
    // Seat ids come from the shared nextFreeSeatId, so each call takes the next free id.
    this.seatId = GameResources.nextFreeSeatId++;
  }

  /**
   * A human seat only connects, and never with gameMode 1. Any other seat is filled locally as ready
   * and counted in playerCount and readyCount.
   */
  public final void joinSeat ( int id ) {
	  if(isHuman){
		  if(GameResources.gameMode != 1)
              connection.connectTo(id);
	  }
	  else {
		  // A computer seat gets a fixed display name and is counted as present and ready at once,
		  // so readyCount goes up with playerCount.
		  this.info.name = "电脑";
	      this.seatId = GameResources.nextFreeSeatId++;
	      this.occupied = true;
	      this.ready = true;
	      this.isCreator = false;
	      this.isHuman = false;
	      ++GameResources.playerCount;
	      ++GameResources.readyCount;
	  }
  }

  /**
   * Closes and forgets the host; a second call finds it null and does nothing.
   */
  public final void close () {
    if ( this.connection != null ) {
      this.connection.close();
      this.connection = null;
    }
  }

  /**
   * Only a human seat with gameMode other than 1 disconnects and resets. The timer is cancelled in
   * every case.
   */
  public final void leaveRoom () {
    if (isHuman) {
    	if(GameResources.gameMode != 1) {
    		if ( this.connection != null ) {
    			this.connection.disconnect();
    			this.connection = null;
    		}
    		this.occupied = false;
    		this.reset();
    	}
    }
    else{
    	this.occupied = false; 
    }
    // Cancels any turn countdown so a seat that left gets no further ticks.
    if ( this.timer != null ) {
      this.timer.cancel();
      this.timer = null;
    }
  }

  /**
   * nextSeatId is the seat sent as "next". Position 2 maps to the seat at position 0, position 0
   * to roomClient, and position 1 to the seat at position 2. Any other position leaves it
   * unchanged.
   */
  public final void updateNextSeat () {
    // Only the target seat's slot is checked: when secondaryRoomClient is not at the wanted slot,
    // tertiaryRoomClient is taken without checking its own.
    if (this.position == 2) {
      if ( GameResources.secondaryRoomClient.position == 0 ) {
        this.nextSeatId = GameResources.secondaryRoomClient.seatId;
      }
      else {
        this.nextSeatId = GameResources.tertiaryRoomClient.seatId;
      }
    }
    else if (this.position == 0) {
      this.nextSeatId = GameResources.roomClient.seatId;
    }
    else if ( this.position == 1 ) {
      if ( GameResources.secondaryRoomClient.position == 2 ) {
        this.nextSeatId = GameResources.secondaryRoomClient.seatId;
      }
      else {
        this.nextSeatId = GameResources.tertiaryRoomClient.seatId;
      }
    }
  }

  /**
   * A computer seat gets its own thread running run. run is synchronized, so a second thread
   * started on the same seat waits for the first to return.
   */
  public final void startLoop () {
    if (!this.isHuman) {
      this.running = true;
      new Thread ( this ).start();  
    }
  }

  /**
   * The loop notices the cleared flag after its current sleep and the thread ends.
   */
  public final void stopLoop () {
    if (!this.isHuman) {
      this.running = false;
    }
  }

  /**
   * A human seat reuses the computer loop for autoplay: autoPlay is set and a new thread runs run.
   */
  public final void startManaged () {
    if (this.isHuman) {
      this.autoPlay = true;
      this.running = true;
      new Thread ( this ).start();
    }
  }

  /**
   * Ends autoplay and zeroes idleCount, so it takes two more timeouts in a row to turn it on
   * again.
   */
  public final void stopManaged () {
    if (this.isHuman) {
      this.autoPlay = false;
      this.running = false;
      this.timedOut = false;
      this.idleCount = 0;
    }
  }

  /**
   * The seat's monitor is held for the whole loop, so one loop runs per seat at a time.
   */
  public final synchronized void run () {
    while ( true ) {
      while ( this.running ) {
        try {
          // Polls every 500 ms.
          Thread.sleep ( 500L );
        }
        catch ( InterruptedException e ) {
          e.printStackTrace();
        }

        // phase 2 decides a bid, phase 4 decides which cards to play
        switch ( GameResources.screen.gameState ) {
        case 2:
          byte[] cardBytes;
          // Waits 2 s more before bidding; this gives the seat a visible delay.
          if ( this.timerActive ) {
            try {
              Thread.sleep ( 2000L );
            }
            catch ( InterruptedException e ) {
              e.printStackTrace();
            }

            // running is checked again because stopLoop or stopManaged may have been called during
            // the sleep.
            if ( this.running ) {
              cardBytes = this.getCardBytes();
              // rollBid chooses a bid from this seat's hand bytes, and onBidResult applies and
              // sends it.
              this.onBidResult ( GameResources.handChecker.rollBid ( cardBytes ) );
            }
          }
          break;
        case 4:
          // Acts only on this seat's turn and after computeRole has run, because claimTiles needs
          // relativePos.
          if ( this.timerActive && this.rolesSet ) {
            try {
              Thread.sleep ( 2000L );
            }
            catch ( InterruptedException e ) {
              e.printStackTrace();
            }

            if ( !this.running ) {
              // Goes back to the loop test, which then ends the loop.
              continue;
            }

            cardBytes = null;
            if ( this.isTurn ) {
              try {
                // When this seat's cards are the ones on the table (isTurn), it leads a new hand
                // with no previous cards. Otherwise it must follow tableCards and tableHandType.
                if ( ( cardBytes = GameResources.handChecker.claimTiles ( null, ( byte ) 6, this.relativePos, this.relativePos, getCardsForSeat(0), getCardsForSeat(1), getCardsForSeat(2) ) ) != null ) {
                  // The chosen cards are normalized and classified to get the hand-type byte that
                  // goes into the message.
                  this.sendPlayedCards ( cardBytes, GameResources.handChecker.classifyHand ( TileHandChecker.normalize ( cardBytes ) ) );
                }
              }
              catch ( GameException e ) {
                e.printStackTrace();
              }
            }
            else {
              try {
                if ( !this.isHuman ) {
                	cardBytes = GameResources.handChecker.claimTiles ( GameResources.screen.tableCards, GameResources.screen.tableHandType, this.relativePos, getActiveSeat(), getCardsForSeat(0), getCardsForSeat(1), getCardsForSeat(2) );
                }
                else {
                	cardBytes = GameResources.handChecker.claimTiles ( GameResources.screen.tableCards, GameResources.screen.tableHandType, this.relativePos, getActiveSeat(), getCardsForSeat(0), getCardsForSeat(1), getCardsForSeat(2) );
                }
              }
              catch ( GameException e ) {
                e.printStackTrace();
              }

              // null from claimTiles means no legal play was chosen, so the seat passes.
              if ( cardBytes != null ) {
                try {
                  this.sendPlayedCards ( cardBytes, GameResources.handChecker.classifyHand ( TileHandChecker.normalize ( cardBytes ) ) );
                }
                catch ( GameException e ) {
                  e.printStackTrace();
                }
              }
              else {
                this.sendNoOutput();
              }
            }
          }
        }
      }

      // Reached once running is false; startLoop or startManaged must start a new thread to
      // resume.
      return;
    }
  }

  private void parseSeatInfo ( String input ) {
    String[] fields;
    // Expects at least 14 colon fields: the ten RoleStats values, then ready, seatId, isCreator
    // and isHuman. Keep this in the same order as toInfoString, which writes info.toString()
    // followed by those four.
    if ( ( fields = Util.split ( input, ':' ) ) == null || fields.length < 14 ) {
      return;
    }

    // A non-numeric field throws NumberFormatException, which handleMessage catches; fields
    // assigned before it keep their new values.
    this.info.name = fields[0];
    this.info.singleWins = Integer.parseInt ( fields[1] );
    this.info.singleLosses = Integer.parseInt ( fields[2] );
    this.info.singleScore = Integer.parseInt ( fields[3] );
    this.info.twoPlayerWins = Integer.parseInt ( fields[4] );
    this.info.twoPlayerLosses = Integer.parseInt ( fields[5] );
    this.info.twoPlayerScore = Integer.parseInt ( fields[6] );
    this.info.threePlayerWins = Integer.parseInt ( fields[7] );
    this.info.threePlayerLosses = Integer.parseInt ( fields[8] );
    this.info.threePlayerScore = Integer.parseInt ( fields[9] );
    // Any text other than exactly "true" counts as false, here and in the two flags below.
    if ( fields[10].equals ( "true" ) ) {
      this.ready = true;
    }
    else {
      this.ready = false;
    }

    this.seatId = Integer.parseInt ( fields[11] );
    if ( fields[12].equals ( "true" ) ) {
      this.isCreator = true;
    }
    else {
      this.isCreator = false;
    }

    if ( fields[13].equals ( "true" ) ) {
      this.isHuman = true;
    }
    else {
      this.isHuman = false;
    }
  }

  /**
   * Produces the string parseSeatInfo reads: info, ready, seatId, isCreator, isHuman, joined by
   * ':'.
   */
  public final String toInfoString () {
    StringBuffer sb;
    ( sb = new StringBuffer ( 100 ) ).append ( this.info.toString() ).append ( ":" );
    if ( this.ready ) {
      sb.append ( "true" );
    }
    else {
      sb.append ( "false" );
    }

    // Example: a ready, human seat with id 5 that is not the creator ends in ":true:5:false:true".
    sb.append ( ":" ).append ( this.seatId ).append ( ":" );
    if ( this.isCreator ) {
      sb.append ( "true" ).append ( ":" );
    }
    else {
      sb.append ( "false" ).append ( ":" );
    }

    if ( this.isHuman ) {
      sb.append ( "true" );
    }
    else {
      sb.append ( "false" );
    }

    return sb.toString();
  }

  /**
   * The landlord gets relativePos 1. Each other seat gets 0 or 2 depending on where the landlord
   * sits. At position 1 with no landlord found, relativePos keeps its old value.
   */
  public final void computeRole() {
    // Example: roomClient is landlord, so the seat at slot 0 gets 2 and the seat at slot 2 gets 0;
    // if roomClient is not landlord, slot 0 gets 0 and slot 2 gets 2.
    if ( this.landlord ) {
      this.relativePos = 1;
    }
    else if ( this.position == 0 ) {
      if ( !GameResources.roomClient.landlord ) {
        this.relativePos = 0;
      }
      else {
        this.relativePos = 2;
      }
    }
    else if ( this.position == 2 ) {
      if ( GameResources.roomClient.landlord ) {
        this.relativePos = 0;
      }
      else {
        this.relativePos = 2;
      }
    }
    else if ( this.position == 1 ) {
      if ( GameResources.secondaryRoomClient.landlord ) {
        if ( GameResources.secondaryRoomClient.position == 0 ) {
          this.relativePos = 0;
        }
        else {
          this.relativePos = 2;
        }
      }
      else if ( GameResources.tertiaryRoomClient.landlord ) {
        if ( GameResources.tertiaryRoomClient.position == 0 ) {
          this.relativePos = 0;
        }
        else {
          this.relativePos = 2;
        }
      }
    }

    // Set even when relativePos was left unchanged.
    this.rolesSet = true;
  }

  /**
   * Maps the seat that played last to its relativePos. If no seat has position lastPlayPosition, the raw
   * position is returned.
   */
  private static int getActiveSeat() {
	  // Starts from the raw slot and replaces it with the relativePos of the first seat found at
	  // that slot.
	  int active = GameResources.screen.lastPlayPosition;
    if ( GameResources.roomClient.position == GameResources.screen.lastPlayPosition ) {
      active = GameResources.roomClient.relativePos;
    }
    else if ( GameResources.secondaryRoomClient.position == GameResources.screen.lastPlayPosition ) {
      active = GameResources.secondaryRoomClient.relativePos;
    }
    else if ( GameResources.tertiaryRoomClient.position == GameResources.screen.lastPlayPosition ) {
      active = GameResources.tertiaryRoomClient.relativePos;
    }

    return active;
  }

  /**
   * Looks up by relativePos, not position. Gives null when no seat has that value or its hand is
   * empty.
   */
  private static byte[] getCardsForSeat ( int seat ) {
    byte[] cards = null;
    // Seats are tried in the order roomClient, secondaryRoomClient, tertiaryRoomClient; the first
    // one with a matching relativePos wins.
    if ( GameResources.roomClient.relativePos == seat ) {
      if ( GameResources.roomClient.cards != null ) {
        cards = GameResources.roomClient.getCardBytes();
      }
    }
    else if ( GameResources.secondaryRoomClient.relativePos == seat ) {
      if ( GameResources.secondaryRoomClient.cards != null ) {
        cards = GameResources.secondaryRoomClient.getCardBytes();
      }
    }
    else if ( GameResources.tertiaryRoomClient.relativePos == seat && GameResources.tertiaryRoomClient.cards != null ) {
      cards = GameResources.tertiaryRoomClient.getCardBytes();
    }

    return cards;
  }

  /**
   * Only position 1 sets noMoreCardsX/Y and autoPlayX/Y, so other positions keep earlier values.
   * autoPlayX lies two font heights right of countdownX, for example 24 px at a 12 px font.
   */
  public final void setPosition ( int pos ) {
    // Side slots mirror each other: slot 0 measures from the left edge and slot 2 from the right.
    // With a screen width of 240, headX is 60 for slot 0 and 180 for slot 2.
    this.position = pos;
    switch ( this.position ) {
    case 0:
      this.countdownX = 55;
      this.countdownY = 85;
      this.headX = 60;
      this.headY = 60;
      this.passX = 75;
      // Pass labels for the side slots sit half-way down the screen; for a height of 320 that is y
      // 160.
      this.passY = GameResources.screenHeight / 2;
      this.faceX = 80;
      this.faceY = 90;
      break;
    case 1:
      this.countdownX = GameResources.screenWidth / 2 + 10;
      this.countdownY = GameResources.screenHeight - 90;
      this.headX = 70;
      this.headY = GameResources.screenHeight - 90;
      this.passX = GameResources.screenWidth / 2 - 10;
      this.passY = GameResources.screenHeight - 115;
      this.noMoreCardsX = GameResources.screenWidth / 2;
      this.noMoreCardsY = GameResources.screenHeight - 90;
      this.faceX = 85;
      this.faceY = GameResources.screenHeight - 115;
      // Shifting left by 1 doubles fontHeight.
      this.autoPlayX = this.countdownX + ( GameResources.fontHeight << 1 );
      this.autoPlayY = this.countdownY;
      break;
    case 2:
      this.countdownX = GameResources.screenWidth - 65;
      this.countdownY = 85;
      this.headX = GameResources.screenWidth - 60;
      this.headY = 60;
      this.passX = GameResources.screenWidth - 75;
      this.passY = GameResources.screenHeight / 2;
      this.faceX = GameResources.screenWidth - 80;
      this.faceY = 90;
    }

  }

  /**
   * data is four '?' chunks: three "seatId:card:card..." groups and then the bottom cards. Each
   * group goes to whichever seat has that id, and a group with an unknown id is dropped.
   */
  public final void applyRoomCards ( String data ) {
    String[] chunks = Util.split ( data, '?' );
    // Fewer than four chunks, or a missing seat group, leaves every hand unchanged.
    if ( chunks == null || chunks.length < 4 ) {
      return;
    }
    String[] seat0 = Util.split ( chunks[0], ':' );
    String[] seat1 = Util.split ( chunks[1], ':' );
    String[] seat2 = Util.split ( chunks[2], ':' );
    String[] kitty = Util.split ( chunks[3], ':' );
    if ( seat0 == null || seat0.length < 1 || seat1 == null || seat1.length < 1 || seat2 == null || seat2.length < 1 || kitty == null ) {
      return;
    }
    // A non-numeric id throws NumberFormatException before any hand changes; handleMessage catches
    // it.
    int id0 = Integer.parseInt ( seat0[0] );
    int id1 = Integer.parseInt ( seat1[0] );
    int id2 = Integer.parseInt ( seat2[0] );
    if ( GameResources.roomClient.seatId == id0 ) {
      this.replaceCards ( GameResources.roomClient, seat0 );
    }
    else if ( GameResources.secondaryRoomClient.seatId == id0 ) {
      this.replaceCards ( GameResources.secondaryRoomClient, seat0 );
    }
    else if ( GameResources.tertiaryRoomClient.seatId == id0 ) {
      this.replaceCards ( GameResources.tertiaryRoomClient, seat0 );
    }

    if ( GameResources.roomClient.seatId == id1 ) {
      this.replaceCards ( GameResources.roomClient, seat1 );
    }
    else if ( GameResources.secondaryRoomClient.seatId == id1 ) {
      this.replaceCards ( GameResources.secondaryRoomClient, seat1 );
    }
    else if ( GameResources.tertiaryRoomClient.seatId == id1 ) {
      this.replaceCards ( GameResources.tertiaryRoomClient, seat1 );
    }

    if ( GameResources.roomClient.seatId == id2 ) {
      this.replaceCards ( GameResources.roomClient, seat2 );
    }
    else if ( GameResources.secondaryRoomClient.seatId == id2 ) {
      this.replaceCards ( GameResources.secondaryRoomClient, seat2 );
    }
    else if ( GameResources.tertiaryRoomClient.seatId == id2 ) {
      this.replaceCards ( GameResources.tertiaryRoomClient, seat2 );
    }

    // The bottom cards are stored as bytes in GameResources, not added to any hand here.
    GameResources.bottomCards = Util.parseBytes ( kitty );
  }

  /**
   * Replaces a seat's hand with fields 1 onward; field 0 is the seat id.
   */
  private void replaceCards ( PlayerSeat seat, String[] fields ) {
    // Parses every card first, so a bad field throws before the old hand is cleared.
    for ( int i = 1; i < fields.length; ++i ) {
      Integer.parseInt ( fields[i] );
    }
    // The cards keep the text and order they arrived in.
    synchronized ( seat.cardLock ) {
      seat.cards.removeAllElements();
      for ( int i = 1; i < fields.length; ++i ) {
        seat.cards.addElement ( fields[i] );
      }

    }
  }

  /**
   * Payload is sender:next:type:card:card..., and fields 3 onward are the cards. A human seat
   * builds the same string locally in sendPlayedCards, so both sides take this one path.
   */
  private void handleCardsOutput ( String data ) {
    String[] fields;
    if ( ( fields = Util.split ( data, ':' ) ) == null || fields.length < 3 ) {
      return;
    }
    int senderId = Integer.parseInt ( fields[0] );
    int nextId = Integer.parseInt ( fields[1] );
    // Type 4 doubles the shared multiplier, for example from 2 to 4, and plays a different effect
    // from other types.
    GameResources.screen.tableHandType = ( byte ) Integer.parseInt ( fields[2] );
    if ( GameResources.screen.tableHandType == 4 ) {
      GameResources.screen.multiplier <<= 1;
      GameResources.midiPlayer.playEffect ( "bomb.mid" );
    }
    else {
    	GameResources.midiPlayer.playEffect ( "pass.mid" );
    }

    // The sender is matched by seatId; an unknown sender changes no hand and no turn flag.
    if ( GameResources.roomClient.seatId == senderId ) {
      addPlayedCards ( GameResources.roomClient, fields );
      GameResources.roomClient.stopTimer();
      // isTurn marks the seat whose cards now lie on the table. When play comes back round to it,
      // run and onTimeout lead instead of follow.
      GameResources.roomClient.isTurn = true;
      GameResources.secondaryRoomClient.isTurn = false;
      GameResources.tertiaryRoomClient.isTurn = false;
    }
    else if ( GameResources.secondaryRoomClient.seatId == senderId ) {
      addPlayedCards ( GameResources.secondaryRoomClient, fields );
      GameResources.secondaryRoomClient.stopTimer();
      GameResources.secondaryRoomClient.isTurn = true;
      GameResources.roomClient.isTurn = false;
      GameResources.tertiaryRoomClient.isTurn = false;
    }
    else if ( GameResources.tertiaryRoomClient.seatId == senderId ) {
      addPlayedCards ( GameResources.tertiaryRoomClient, fields );
      GameResources.tertiaryRoomClient.stopTimer();
      GameResources.tertiaryRoomClient.isTurn = true;
      GameResources.roomClient.isTurn = false;
      GameResources.secondaryRoomClient.isTurn = false;
    }

    // After the play, hands are checked in seat order. The first empty one is marked and ends the
    // game; only when none is empty does the next seat's timer start.
    if ( GameResources.roomClient.cards.isEmpty() ) {
      GameResources.roomClient.exhausted = true;
      GameResources.screen.endGame();
    }
    else if ( GameResources.secondaryRoomClient.cards.isEmpty() ) {
      GameResources.secondaryRoomClient.exhausted = true;
      GameResources.screen.endGame();
    }
    else if ( GameResources.tertiaryRoomClient.cards.isEmpty() ) {
      GameResources.tertiaryRoomClient.exhausted = true;
      GameResources.screen.endGame();
    }
    else {
      activateSeat ( nextId );
    }
  }

  /**
   * Fields 0 to 2 are the header, so "7:8:1:12:12" puts two cards on the table.
   */
  private static void addPlayedCards ( PlayerSeat seat, String[] fields ) {
	  GameResources.screen.tableCards = new byte[fields.length - 3];
	  // The landlord's count after its first play is recorded once: with 20 cards and 2 played,
	  // remainingCount is 18, because the size is read before the removal below.
	  if ( !seat.countedRemaining && seat.landlord ) {
      seat.countedRemaining = true;
      seat.remainingCount = seat.cards.size() - GameResources.screen.tableCards.length;
    }

    synchronized ( seat.cardLock ) {
      for ( int i = 3; i < fields.length; ++i ) {
        GameResources.screen.tableCards[i - 3] = ( byte ) Integer.parseInt ( fields[i] );
        // removeElement drops only the first matching string, so each repeated card in the play
        // removes one copy.
        seat.cards.removeElement ( fields[i] );
      }
    }

    // Sorted after the loop so the table shows the same order as sortTiles gives hands.
    TileHandChecker.sortTiles ( GameResources.screen.tableCards );
    // lastPlayPosition lets getActiveSeat find whose cards are on the table.
    GameResources.screen.lastPlayPosition = seat.position;
  }

  /**
   * Merges new cards into the hand and sorts it again. Example: hand "3","9" plus byte 5 gives the
   * three values in sortTiles order, stored as "3","5","9" strings again.
   */
  public final void addCards ( byte[] newCards ) {
    synchronized ( this.cardLock ) {
      byte[] current = new byte[this.cards.size() + newCards.length];
      Enumeration enumeration = this.cards.elements();
      int i = 0;
      while ( enumeration.hasMoreElements() ) {
        current[i++] = ( byte ) Integer.parseInt ( ( String ) enumeration.nextElement() );
      }

      for ( int j = 0; j < newCards.length; ++j ) {
        // New cards go after the existing ones; index i is the count of old cards.
        current[i + j] = newCards[j];
      }

      this.cards.removeAllElements();
      TileHandChecker.sortTiles ( current );

      for ( int k = 0; k < current.length; ++k ) {
        this.cards.addElement ( current[k] + "" );
      }

    }
  }

  public final byte[] getCardBytes() {
    synchronized ( this.cardLock ) {
      // An empty hand gives null, not a zero-length array. getCardsForSeat passes that null on to
      // claimTiles.
      if ( this.cards.isEmpty() ) {
        return null;
      }
      else {
        byte[] result = new byte[this.cards.size()];
        Enumeration enumeration = this.cards.elements();
        int i = 0;
        while ( enumeration.hasMoreElements() ) {
          // Each stored string is parsed back to its byte value; the order is the Vector's order.
          result[i++] = ( byte ) Integer.parseInt ( ( String ) enumeration.nextElement() );
        }

        return result;
      }
    }
  }

  /**
   * Applies from the next startTimer on; a running countdown keeps its start value.
   */
  public final void setTimeout ( int seconds ) {
    this.timeout = seconds;
  }

  /**
   * Any earlier timer is cancelled so just one countdown runs per seat.
   */
  public final void startTimer() {
    if ( this.timer != null ) {
      this.timer.cancel();
      this.timer = null;
    }

    this.timer = new Timer();
    this.countdown = this.timeout;
    this.timerActive = true;
    this.timedOut = false;
    // The first tick comes 1 s after the start and then one every second; countdown starts at
    // timeout, for example 30.
    this.timer.schedule ( new TurnTimerTask( this ), 1000L, 1000L );
  }

  /**
   * Stops the countdown and the loop's permission to act.
   */
  public final void stopTimer() {
    this.timerActive = false;
    if ( this.timer != null ) {
      this.timer.cancel();
      this.timer = null;
    }

    // A turn that ended by a player action clears idleCount; one that ended by timeout leaves it,
    // so timeouts in a row add up.
    if ( !this.timedOut ) {
      this.idleCount = 0;
    }

  }

  /**
   * Works once per round, since reset clears cardsShown. The message carries roomClient's seatId
   * and showTime, and the multiplier doubles, for example from 1 to 2.
   */
  public final void showCards() {
    if ( !this.cardsShown ) {
      this.cardsShown = true;
      this.showTime = System.currentTimeMillis();
      this.sendMessage ( "SHOWCARDS:" + GameResources.roomClient.seatId + ":" + GameResources.roomClient.showTime );
      GameResources.screen.multiplier <<= 1;
    }
  }

  /**
   * A bid counts only when it is not a pass and beats the current baseScore. With baseScore 1, a
   * bid of 2 sets baseScore to 2 and makes this seat landlordSeat.
   */
  public final void onBidResult ( int bid ) {
    if ( bid != BidManager.passBid && bid > GameResources.screen.baseScore ) {
      GameResources.screen.baseScore = bid;
      GameResources.screen.landlordSeat = this.seatId;
    }

    this.stopTimer();
    this.hasBid = true;
    // A bid of maxBid ends bidding at once, with this seat as landlord.
    if ( bid == BidManager.maxBid ) {
      this.sendMessage ( "STARTLOOP:" + this.seatId + ":" + BidManager.maxBid );
      if ( this.isHuman ) {
        GameResources.screen.showLandlordCards();
      }
    }
    else if ( GameResources.roomClient.hasBid && GameResources.secondaryRoomClient.hasBid && GameResources.tertiaryRoomClient.hasBid ) {     
      // When all three have bid and baseScore is still below 1, nobody bid and the cards are dealt
      // again.
      if ( GameResources.screen.baseScore < 1 ) {
        this.sendMessage ( "REDISTRIBUTE" );
        if ( this.isHuman ) {
          GameResources.screen.restartRound();
        }
      }
      else {
        this.sendMessage ( "STARTLOOP:" + GameResources.screen.landlordSeat + ":" + GameResources.screen.baseScore );
        if ( this.isHuman ) {
          GameResources.screen.showLandlordCards();
        }
      }
    }
    else {
      // Otherwise the turn passes to nextSeatId, which receivers read as the next seat.
      this.sendMessage ( "ASKLANDLORD:" + this.seatId + ":" + bid + ":" + this.nextSeatId );
      if ( this.isHuman ) {
        // A human seat moves the local turn itself, since in gameMode 1 its own message is not
        // handled locally.
        startBidTurn ( this.nextSeatId );
      }
    }

  }

  /**
   * Starts the countdown of the seat with this id; an unknown id starts nothing.
   */
  private static void activateSeat ( int seatId ) {
    if ( GameResources.roomClient.seatId == seatId ) {
      GameResources.roomClient.startTimer();
    }
    else if ( GameResources.secondaryRoomClient.seatId == seatId ) {
      GameResources.secondaryRoomClient.startTimer();
    }
    else if ( GameResources.tertiaryRoomClient.seatId == seatId ) {
      GameResources.tertiaryRoomClient.startTimer();
    }

  }

  /**
   * Called from the ESCAPE handler with the sender's id: that seat gets landlord set, the other
   * two lose it, and one other seat gets exhausted set.
   */
  public static void markLandlord ( int seatId ) {
    if ( GameResources.roomClient.seatId == seatId ) {
      GameResources.roomClient.landlord = true;
      GameResources.secondaryRoomClient.landlord = false;
      GameResources.tertiaryRoomClient.landlord = false;
      GameResources.secondaryRoomClient.exhausted = true;
    }
    else if ( GameResources.secondaryRoomClient.seatId == seatId ) {
      GameResources.secondaryRoomClient.landlord = true;
      GameResources.roomClient.landlord = false;
      GameResources.tertiaryRoomClient.landlord = false;
      GameResources.roomClient.exhausted = true;
    }
    else if ( GameResources.tertiaryRoomClient.seatId == seatId ) {
      GameResources.tertiaryRoomClient.landlord = true;
      GameResources.secondaryRoomClient.landlord = false;
      GameResources.roomClient.landlord = false;
      GameResources.roomClient.exhausted = true;
    }

  }

  /**
   * A human seat applies the pass locally: stops its timer, starts the next seat and clears the
   * selection. It then sends NOOUTPUT:seat:next.
   */
  public final void sendNoOutput() {
    if ( this.isHuman ) {
      this.stopTimer();
      this.hintActive = false;
      // The next seat's timer starts before the message is sent.
      activateSeat ( this.nextSeatId );
      GameResources.screen.selectedCards.removeAllElements();
      GameResources.screen.cursorIndex = 0;
      ( new Thread ( new InputFlagTask( this ) ) ).start();
      GameResources.midiPlayer.playEffect ( "pass.mid" );
    }

    // Sent for human and computer seats alike; sendMessage decides where it goes.
    this.sendMessage ( "NOOUTPUT:" + this.seatId + ":" + this.nextSeatId );
  }

  /**
   * A human seat applies its own play through handleCardsOutput before the message goes out,
   * because in gameMode 1 and 3 its message is not handled locally.
   */
  public final void sendPlayedCards ( byte[] cards, byte type ) {
    if ( this.isHuman ) {
      this.hintActive = false;
      // handleCardsOutput activates the same next seat again; startTimer cancels the first timer,
      // so just one runs.
      activateSeat ( this.nextSeatId );
      this.handleCardsOutput ( this.seatId + ":" + this.nextSeatId + ":" + type + ":" + Util.bytesToString ( cards ) );
      GameResources.screen.selectedCards.removeAllElements();
      GameResources.screen.cursorIndex = 0;
    }

    // Computer seats only send; sendMessage delivers the string to roomClient, which handles
    // REMOVECARDS through handleCardsOutput.
    this.sendMessage ( "REMOVECARDS:" + this.seatId + ":" + this.nextSeatId + ":" + type + ":" + Util.bytesToString ( cards ) );
  }

  /**
   * Called when the countdown runs out; only the seat at slot 1 reacts.
   */
  public final void onTimeout() {
    if ( this.position == 1 ) {
      if ( !this.autoPlay ) {
        ++this.idleCount;
        // Example: the first timeout makes idleCount 1 and the second makes it 2, which turns on
        // autoplay.
        if ( this.idleCount >= 2 ) {
          this.autoPlay = true;
          this.startManaged();
          GameResources.screen.showMessage ( "托管开启..." );
        }
      }

      switch ( GameResources.screen.gameState ) {
      case 2:
        // A timeout while bidding closes the bid dialog and counts as a pass.
        BidManager.getInstance().dismiss();
        this.onBidResult ( BidManager.passBid );
        break;
      case 4:
        activateSeat ( this.nextSeatId );
        this.hintActive = false;
        // A seat that would lead plays the first card of roomClient's hand as a single with type
        // 0; a seat that would follow passes.
        if ( this.isTurn ) {
          byte card = ( byte ) Integer.parseInt ( ( String ) GameResources.roomClient.cards.elementAt(0) );
          this.sendPlayedCards ( new byte[] {card}, ( byte ) 0 );
        }
        else {
          this.sendNoOutput();
        }
      }
    }

  }

  /**
   * For roomClient, opens the bid dialog at the current baseScore; for either other seat, closes
   * the dialog and starts that seat's timer. hasBid is set as the turn starts.
   */
  public static void startBidTurn ( int seatId ) {
    if ( GameResources.roomClient.seatId == seatId ) {
      GameResources.roomClient.timerActive = true;
      GameResources.roomClient.hasBid = true;
      GameResources.roomClient.startTimer();
      BidManager bidManager;
      ( bidManager = BidManager.getInstance() ).setCurrentBid ( GameResources.screen.baseScore );
      bidManager.show();
    }
    else if ( GameResources.secondaryRoomClient.seatId == seatId ) {
      BidManager.getInstance().dismiss();
      GameResources.secondaryRoomClient.timerActive = true;
      GameResources.secondaryRoomClient.hasBid = true;
      GameResources.secondaryRoomClient.startTimer();
    }
    else if ( GameResources.tertiaryRoomClient.seatId == seatId ) {
      BidManager.getInstance().dismiss();
      GameResources.tertiaryRoomClient.timerActive = true;
      GameResources.tertiaryRoomClient.hasBid = true;
      GameResources.tertiaryRoomClient.startTimer();
    }

  }

  /**
   * message is "senderId:faceIndex". A missing ':' is ignored; non-numeric parts throw
   * NumberFormatException.
   */
  public final void handleFace ( String message ) {
    int sep = message.indexOf ( ":" );
    if ( sep < 0 ) {
      return;
    }
    int senderId = Integer.parseInt ( message.substring ( 0, sep ) );
    int face = Integer.parseInt ( message.substring ( sep + 1 ) );
    if ( GameResources.roomClient.seatId == senderId ) {
      GameResources.roomClient.faceIndex = face;
      startFaceTimer ( GameResources.roomClient );
    }
    else if ( GameResources.secondaryRoomClient.seatId == senderId ) {
      GameResources.secondaryRoomClient.faceIndex = face;
      startFaceTimer ( GameResources.secondaryRoomClient );
    }
    else if ( GameResources.tertiaryRoomClient.seatId == senderId ) {
      GameResources.tertiaryRoomClient.faceIndex = face;
      startFaceTimer ( GameResources.tertiaryRoomClient );
    }

  }
  
  /**
   * faceShowing is set before the thread starts, so it is already true when the thread first runs.
   */
  private void startFaceTimer ( PlayerSeat seat ) {
    seat.faceShowing = true;
    ( new Thread ( new DelayedResetTask( this, seat ) ) ).start();
  }
  
  // routes a message over the connection and/or to the local handler depending on the game mode
  public final void sendMessage ( String message ) {
    // With gameMode 1, only computer seats deliver, straight to roomClient, and nothing goes out.
    // With gameMode 2, every message is sent, and a computer seat also handles it locally. With
    // gameMode 3, only human seats send.
    switch ( GameResources.gameMode ) {
    case 1:
      if ( !this.isHuman ) {
    	  // A human seat sends nothing with gameMode 1, so callers such as sendPlayedCards and
    	  // sendNoOutput apply human actions locally first.
    	  GameResources.roomClient.handleMessage ( message );
      }
      break;
    case 2:
      if ( this.isHuman ) {
    	  GameResources.roomClient.connection.send ( message );
      }
      else {
    	  GameResources.roomClient.connection.send ( message );
    	  GameResources.roomClient.handleMessage ( message );
      }
      break;
    case 3:
      if ( this.isHuman ) {
    	  GameResources.roomClient.connection.send ( message );
      }
    }
  }

  /**
   * Only NumberFormatException is caught. A bad number stops processing at that field, and changes
   * made before it stay.
   */
  public final void handleMessage ( String message ) {
    try {
      this.dispatchMessage ( message );
    }
    catch ( NumberFormatException e ) {
      e.printStackTrace();
    }
  }

  /**
   * Checks run in order: ENTER, then any message ending in FULL, then the tagged messages, then
   * any message ending in REDISTRIBUTE, which restarts the round.
   */
  private void dispatchMessage ( String message ) {
    int seatId;
    String text;
    if ( message.startsWith ( "ENTER:" ) ) {
      // Only the room creator answers ENTER; other seats ignore it.
      if ( GameResources.roomClient.isCreator ) {
        // A playerCount of 3 or more means every seat is taken.
        if ( GameResources.playerCount >= 3 ) {
          this.sendMessage ( "FULL" );
          return;
        }
        StringBuffer roomMessage = new StringBuffer ( "ROOMINFO:" );
        StringBuffer roomInfo;
        ( roomInfo = new StringBuffer ( 100 ) ).append ( GameResources.nextFreeSeatId ).append ( ":" ).append ( GameResources.playerCount );
        if ( GameResources.roomClient != null ) {
          roomInfo.append ( "?" ).append ( GameResources.roomClient.toInfoString() );
        }

        if ( GameResources.secondaryRoomClient != null && GameResources.secondaryRoomClient.occupied ) {
          roomInfo.append ( "?" ).append ( GameResources.secondaryRoomClient.toInfoString() );
        }

        if ( GameResources.tertiaryRoomClient != null && GameResources.tertiaryRoomClient.occupied ) {
          roomInfo.append ( "?" ).append ( GameResources.tertiaryRoomClient.toInfoString() );
        }

        // The reply is built before nextFreeSeatId is incremented below, so the id it carries is the
        // one the new seat receives.
        this.sendMessage ( roomMessage.append ( roomInfo.toString() ).toString() );
        if ( GameResources.secondaryRoomClient == null ) {
          GameResources.secondaryRoomClient = new PlayerSeat ( true );
        }

        // The entrant fills secondaryRoomClient first, then tertiaryRoomClient; substring(6) drops
        // the "ENTER:" tag. With both seats taken, the entrant is not recorded.
        if ( !GameResources.secondaryRoomClient.occupied ) {
          GameResources.secondaryRoomClient.occupied = true;
          GameResources.secondaryRoomClient.parseSeatInfo ( message.substring ( 6 ) );
          GameResources.secondaryRoomClient.seatId = GameResources.nextFreeSeatId++;
        }
        else {
          if ( GameResources.tertiaryRoomClient == null ) {
            GameResources.tertiaryRoomClient = new PlayerSeat ( true );
          }

          if ( !GameResources.tertiaryRoomClient.occupied ) {
            GameResources.tertiaryRoomClient.occupied = true;
            GameResources.tertiaryRoomClient.parseSeatInfo ( message.substring ( 6 ) );
            GameResources.tertiaryRoomClient.seatId = GameResources.nextFreeSeatId++;
          }
        }
      }
    }
    else if ( !message.endsWith ( "FULL" ) ) {
      if ( message.startsWith ( "ROOMINFO:" ) ) {
        // Later ROOMINFO messages are ignored until disconnect clears infoReceived.
        if ( !this.infoReceived ) {
          String[] fields = Util.split ( message.substring ( "ROOMINFO:".length() ), '?' );
          String[] data = fields != null && fields.length > 0 ? Util.split ( fields[0], ':' ) : null;
          if ( data == null || data.length < 2 ) {
            return;
          }
          // The count includes the joining seat, and fields must have that many '?' parts. With
          // one seat in the room (playerCount 1), newPlayerCount is 2 and fields are the header plus the
          // host's info. With playerCount 2, newPlayerCount is 3 and fields[1] and fields[2] are both present.
          int newPlayerCount = Integer.parseInt ( data[1] ) + 1;
          if ( fields.length < newPlayerCount ) {
            return;
          }
          // Takes the seat id from the nextFreeSeatId the ENTER handler sent. That handler then
          // assigns the same value with nextFreeSeatId++, so both sides agree on the id.
          GameResources.roomClient.seatId = Integer.parseInt ( data[0] );
          // Keeps the local counter one past this seat's id, matching the creator's counter after
          // its increment.
          GameResources.nextFreeSeatId = GameResources.roomClient.seatId + 1;
          // With playerCount 2, fields[1] is the host's seat string; with 3, fields[1] and
          // fields[2] are the two seats already in the room.
          if ( ( GameResources.playerCount = newPlayerCount ) == 2 ) {
            if ( GameResources.secondaryRoomClient == null ) {
              GameResources.secondaryRoomClient = new PlayerSeat ( true );
            }

            if ( !GameResources.secondaryRoomClient.occupied ) {
              GameResources.secondaryRoomClient.parseSeatInfo ( fields[1] );
              GameResources.secondaryRoomClient.occupied = true;
            }
            else {
              if ( GameResources.tertiaryRoomClient == null ) {
                GameResources.tertiaryRoomClient = new PlayerSeat ( true );
              }

              if ( !GameResources.tertiaryRoomClient.occupied ) {
                GameResources.tertiaryRoomClient.parseSeatInfo ( fields[1] );
                GameResources.tertiaryRoomClient.occupied = true;
              }
            }
          }
          else if ( GameResources.playerCount == 3 ) {
            if ( GameResources.secondaryRoomClient == null ) {
              GameResources.secondaryRoomClient = new PlayerSeat ( true );
            }

            if ( GameResources.tertiaryRoomClient == null ) {
              GameResources.tertiaryRoomClient = new PlayerSeat ( true );
            }

            GameResources.secondaryRoomClient.parseSeatInfo ( fields[1] );
            GameResources.secondaryRoomClient.occupied = true;
            GameResources.tertiaryRoomClient.parseSeatInfo ( fields[2] );
            GameResources.tertiaryRoomClient.occupied = true;
          }

          // Sends this seat's own string so the seats already in the room can record it, then
          // opens the room screen.
          this.sendMessage ( "USERINFO:" + this.toInfoString() );
          this.infoReceived = true;
          ( new RoomScreen ( false ) ).show();
        }
      }
      else if ( message.startsWith ( "USERINFO:" ) ) {
        // playerCount rises on every USERINFO, including on the creator's side.
        ++GameResources.playerCount;
        // Only recorded where roomClient.isCreator is false. The side that handled ENTER already
        // filled this seat from the ENTER payload.
        if ( !GameResources.roomClient.isCreator ) {
          if ( GameResources.secondaryRoomClient == null ) {
            GameResources.secondaryRoomClient = new PlayerSeat ( true );
          }

          if ( !GameResources.secondaryRoomClient.occupied ) {
            GameResources.secondaryRoomClient.occupied = true;
            GameResources.secondaryRoomClient.parseSeatInfo ( message.substring ( "USERINFO:".length() ) );
          }
          else {
            if ( GameResources.tertiaryRoomClient == null ) {
              GameResources.tertiaryRoomClient = new PlayerSeat ( true );
            }

            if ( !GameResources.tertiaryRoomClient.occupied ) {
              GameResources.tertiaryRoomClient.occupied = true;
              GameResources.tertiaryRoomClient.parseSeatInfo ( message.substring ( "USERINFO:".length() ) );
            }
          }
        }
      }
      else if ( message.startsWith ( "READY:" ) ) {
        // readyCount changes on every READY or NOREADY, even when no occupied seat matches the
        // id.
        ++GameResources.readyCount;
        seatId = Integer.parseInt ( message.substring ( "READY:".length() ) );
        if ( GameResources.secondaryRoomClient != null && GameResources.secondaryRoomClient.occupied && GameResources.secondaryRoomClient.seatId == seatId ) {
          GameResources.secondaryRoomClient.ready = true;
        }

        if ( GameResources.tertiaryRoomClient != null && GameResources.tertiaryRoomClient.occupied && GameResources.tertiaryRoomClient.seatId == seatId ) {
          GameResources.tertiaryRoomClient.ready = true;
        }
      }
      else if ( message.startsWith ( "NOREADY:" ) ) {
        --GameResources.readyCount;
        seatId = Integer.parseInt ( message.substring ( "NOREADY:".length() ) );
        if ( GameResources.secondaryRoomClient != null && GameResources.secondaryRoomClient.occupied && GameResources.secondaryRoomClient.seatId == seatId ) {
          GameResources.secondaryRoomClient.ready = false;
        }

        if ( GameResources.tertiaryRoomClient != null && GameResources.tertiaryRoomClient.occupied && GameResources.tertiaryRoomClient.seatId == seatId ) {
          GameResources.tertiaryRoomClient.ready = false;
        }
      }
      else if ( message.equals ( "GAMESTART" ) ) {
        // GAMESTART and CREATEREXIT only set flags on roomClient; they carry no seat id.
        GameResources.roomClient.gameStarted = true;
      }
      else if ( message.equals ( "CREATEREXIT" ) ) {
        GameResources.roomClient.exitRequested = true;
      }
      else if ( message.startsWith ( "PLAYEREXIT:" ) ) {
        // playerCount drops even when no occupied seat has the given id.
        --GameResources.playerCount;
        seatId = Integer.parseInt ( message.substring ( "PLAYEREXIT:".length() ) );
        if ( GameResources.secondaryRoomClient != null && GameResources.secondaryRoomClient.occupied && GameResources.secondaryRoomClient.seatId == seatId ) {
          // A seat that leaves while ready also takes back its count in readyCount.
          if ( GameResources.secondaryRoomClient.ready ) {
            --GameResources.readyCount;
          }

          GameResources.secondaryRoomClient.leaveRoom();
        }
        else if ( GameResources.tertiaryRoomClient != null && GameResources.tertiaryRoomClient.occupied && GameResources.tertiaryRoomClient.seatId == seatId ) {
          if ( GameResources.tertiaryRoomClient.ready ) {
            --GameResources.readyCount;
          }

          GameResources.tertiaryRoomClient.leaveRoom();
        }
      }
      else if ( message.startsWith ( "CARDS:" ) ) {
        // Replaces the three hands and the bottom cards; see applyRoomCards.
        this.applyRoomCards ( message.substring ( "CARDS:".length() ) );
      }
      else if ( message.startsWith ( "CARDSOUTPUT:" ) ) {
        this.handleCardsOutput ( message.substring ( "CARDSOUTPUT:".length() ) );
      }
      else if ( message.startsWith ( "SHOWCARDS:" ) ) {
        // Payload is "seatId:time". Only the other two seats are updated, and the multiplier
        // doubles even when no seat matches.
        text = message.substring ( "SHOWCARDS:".length() );
        int sep = text.indexOf ( ":" );
        if ( sep < 0 ) {
          return;
        }
        seatId = Integer.parseInt ( text.substring ( 0, sep ) );
        long time = Long.parseLong ( text.substring ( sep + 1 ) );
        if ( GameResources.secondaryRoomClient.seatId == seatId ) {
          GameResources.secondaryRoomClient.cardsShown = true;
          GameResources.secondaryRoomClient.showTime = time;
        }
        else if ( GameResources.tertiaryRoomClient.seatId == seatId ) {
          GameResources.tertiaryRoomClient.cardsShown = true;
          GameResources.tertiaryRoomClient.showTime = time;
        }

        GameResources.screen.multiplier <<= 1;
      }
      else if ( message.startsWith ( "STARTLANDLORD:" ) ) {
        // The payload is the id of the seat whose bid turn starts.
        startBidTurn ( Integer.parseInt ( message.substring ( "STARTLANDLORD:".length() ) ) );
      }
      else if ( message.startsWith ( "ASKLANDLORD:" ) ) {
        text = message.substring ( "ASKLANDLORD:".length() );
        String[] parts = Util.split ( text, ':' );
        if ( parts == null || parts.length < 3 ) {
          return;
        }
        int senderId = Integer.parseInt ( parts[0] );
        int bid = Integer.parseInt ( parts[1] );
        int nextId = Integer.parseInt ( parts[2] );
        // Same rule as onBidResult: a pass or a bid not above baseScore changes nothing.
        if ( bid != BidManager.passBid && bid > GameResources.screen.baseScore ) {
          GameResources.screen.landlordSeat = senderId;
          GameResources.screen.baseScore = bid;
        }

        if ( GameResources.secondaryRoomClient.seatId == senderId ) {
          GameResources.secondaryRoomClient.stopTimer();
          GameResources.secondaryRoomClient.hasBid = true;
        }
        else if ( GameResources.tertiaryRoomClient.seatId == senderId ) {
          GameResources.tertiaryRoomClient.stopTimer();
          GameResources.tertiaryRoomClient.hasBid = true;
        }

        // hasBid is set when a seat's turn starts, in startBidTurn. The last bidder's answer
        // therefore finds all three set and ends bidding.
        if ( !GameResources.roomClient.hasBid || !GameResources.secondaryRoomClient.hasBid || !GameResources.tertiaryRoomClient.hasBid ) {
          // Bidding goes on with the seat named in the message.
          startBidTurn ( nextId );
        }
        else if ( GameResources.roomClient.isCreator ) { // only the room creator decides
          if ( GameResources.screen.baseScore > 0 ) {
            // The creator also shows the landlord cards itself, because in gameMode 2 a human
            // seat's message is sent but not handled locally.
            GameResources.roomClient.sendMessage ( "STARTLOOP:" + GameResources.screen.landlordSeat + ":" + GameResources.screen.baseScore );
            GameResources.screen.showLandlordCards();
          }
          else {
            GameResources.roomClient.sendMessage ( "REDISTRIBUTE" );
            GameResources.screen.restartRound();
          }

        }
      }
      else if ( message.startsWith ( "STARTLOOP:" ) ) {
        // Payload is "landlordSeat:bid"; every receiver takes these as final and shows the
        // landlord cards.
        text = message.substring ( "STARTLOOP:".length() );
        String[] parts = Util.split ( text, ':' );
        if ( parts == null || parts.length < 2 ) {
          return;
        }
        seatId = Integer.parseInt ( parts[0] );
        int bid = Integer.parseInt ( parts[1] );
        GameResources.screen.baseScore = bid;
        GameResources.screen.landlordSeat = seatId;
        GameResources.screen.showLandlordCards();
      }
      else if ( !message.endsWith ( "REDISTRIBUTE" ) ) {
        if ( message.startsWith ( "REMOVECARDS:" ) ) {
          this.handleCardsOutput ( message.substring ( "REMOVECARDS:".length() ) );
        }
        else if ( message.startsWith ( "NOOUTPUT:" ) ) {
          // Payload is "sender:next". The sender's timer stops and the next seat's timer starts,
          // even when the sender is not found.
          text = message.substring ( "NOOUTPUT:".length() );
          String[] parts = Util.split ( text, ':' );
          if ( parts == null || parts.length < 2 ) {
            return;
          }
          int senderId = Integer.parseInt ( parts[0] );
          int nextId = Integer.parseInt ( parts[1] );
          if ( GameResources.secondaryRoomClient.seatId == senderId ) {
            GameResources.secondaryRoomClient.stopTimer();
            ( new Thread ( new SoundFlagTask( this ) ) ).start();
          }
          else if ( GameResources.tertiaryRoomClient.seatId == senderId ) {
            GameResources.tertiaryRoomClient.stopTimer();
            ( new Thread ( new RepaintFlagTask( this ) ) ).start();
          }

          activateSeat ( nextId );
          GameResources.midiPlayer.playEffect ( "pass.mid" );
        }
        else if ( message.startsWith ( "FACE:" ) ) {
          this.handleFace ( message.substring ( "FACE:".length() ) );
        }
        else if ( message.startsWith ( "ESCAPE:" ) ) {
          // The leaving seat's name is looked up among the two other seats; the dialogs are
          // closed, a message is shown, and a DelayedCallTask thread is started.
          seatId = Integer.parseInt ( message.substring ( "ESCAPE:".length() ) );
          markLandlord ( seatId );
          text = "";
          if ( GameResources.secondaryRoomClient.seatId == seatId ) {
            text = GameResources.secondaryRoomClient.info.name;
          }
          else if ( GameResources.tertiaryRoomClient.seatId == seatId ) {
            text = GameResources.tertiaryRoomClient.info.name;
          }

          BidManager.getInstance().dismiss();
          ChatManager.getInstance().dismiss();
          GameResources.screen.showMessage ( "玩家 " + text + " 逃跑,游戏结束" );
          ( new Thread ( new DelayedCallTask( this ) ) ).start();
        }
      }
      else {
        GameResources.screen.restartRound();
      }
    }
    else {
      // the room is full: close the connection and offer a new search
      Panel current;
      // The room-full reply is acted on only on the room search screen: the connection is closed
      // and a dialog asks whether to search again. On any other screen it is ignored.
      if ( ( current = Screen.getInstance().currentScreen ) != null && current instanceof RoomSearchScreen ) {
        GameResources.roomClient.close();
        ConfirmDialog.getInstance ( ( RoomSearchScreen ) current ).setMessage ( "房间已满！重新搜索？" );
      }
    }

  }
}
