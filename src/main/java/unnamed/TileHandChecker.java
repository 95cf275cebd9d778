package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Hands are byte arrays of tile codes, and most work runs on normalized values 0 to 14. Straights
 * and runs of pairs or triplets must top out below 12, and 13 and 14 form a set of their own. Many
 * methods read the first tile as the lowest and the last as the highest, so hands are kept
 * ascending. Loop indices are bytes, which keeps arrays under 128 tiles.
 */
public final class TileHandChecker
{
    private SequenceCoder solver = new SequenceCoder(this);

    /**
     * <p> Normalize the given value array: every tile code is divided by 4,
     * except a last tile of 53, which is normalized to 14.</p>
     *
     * @param value input byte array to normalized.
     * @return the normalized array, or null if <code>value</code> is null.
     * @see #expand(byte[], byte[])
     */
    public static byte[] normalize(byte[] value)
    {
        if(value == null) return null;
        // Codes 0 to 51 fall into groups of four per value, so 12 to 15 all become 3. 52 becomes
        // 13, and a last 53 becomes 14, so results run from 0 to 14. A 53 in any other position
        // becomes 13. The array must hold at least one tile, because its last element is always
        // read.
        byte[] value_nor = new byte[value.length];
        for(byte i = 0 ; i<value.length-1 ; i++)
        {
            value_nor[i] = (byte)(value[i]/4);
        }
        if(value[value.length-1] == 53) value_nor[value_nor.length-1]=14;
        else value_nor[value_nor.length-1] = (byte)(value[value.length-1]/4);
        return value_nor;
    }

    /**
     * <p> Expand the normalized value to un-nomalized value.</p>
     * <p> The method is the inverse of method normalize(byte[] value); the original
     * codes are taken from the sorted array <code>Value</code>.</p>
     *
     * @param Value_Nor the normalized value array to expand.
     * @param Value the un-normalized value array's reference.
     * @see #normalize(byte[])
     */
    private static byte[] expand(byte[] Value_Nor , byte[] Value)
    {
        byte[] Value_Exp = new byte[Value_Nor.length];
        byte position = 0;
        byte target = 0;
        for(byte i = 0 ; i<Value_Nor.length-1 ; i++)
        {
            // Each normalized value v covers the codes 4v to 4v+3, so the scan skips codes below
            // 4v and takes the next one. position moves past every taken code, so a repeated value
            // gets a different code each time. Example: Value [12,13,26] with Value_Nor [3,3]
            // gives 12 then 13. Both arrays must be ascending, and Value must hold a code for
            // every entry, because the scan has no upper bound.
            target =(byte) (Value_Nor[i] << 2);
            while(Value[position] < target)
                position++;
            Value_Exp[i] = Value[position++];
        }
        // A normalized 14 is written back as 53 without using up a code from Value, mirroring
        // normalize.
        if(Value_Nor[Value_Nor.length-1] == 14) Value_Exp[Value_Exp.length-1] = 53;
        else
        {
            target = (byte)(Value_Nor[Value_Nor.length-1] << 2);
            while(Value[position] < target) position++;
            Value_Exp[Value_Exp.length-1] = Value[position++];
        }
        return Value_Exp;
    }

    /**
     *  <p>Roll a random number to decide a level for the array 'value_hand'.</p>
     *
     *@return a level from 1 to 4; the chances depend on the high tiles of
     * 'value_hand'. 0 if the hand has less than 17 tiles.
     */
    public final byte rollBid(byte[] value_hand)
    {
        byte[] value_nor = normalize(value_hand);
        byte result = 0;
        try
        {
            // The exception is caught below, so a hand of fewer than 17 tiles returns 0 instead of
            // failing.
            if(value_nor.length < 17)
                throw new GameException("value is invalid");
            // The generator is reseeded from the clock on every call, so calls within the same
            // millisecond roll the same number.
            solver.random.setSeed(System.currentTimeMillis());
            int roll = solver.random.nextInt(100);
            byte level;
            // For an ascending hand, length-2 is the second-highest tile and length/2 the middle
            // one. With a roll of 0 to 99 the chances are as follows. When both are high: level 3
            // 60%, 2 30%, 1 5%, 4 5%. When only the second-highest is high: level 3 30%, 2 60%, 1
            // 5%, 4 5%. Otherwise: level 3 10%, 2 20%, 1 35%, 4 35%.
            if(value_nor[value_nor.length-2] >= 12)
            {
                if(value_nor[value_nor.length/2] >= 7)
                {
                    if(roll >= 40) level = 3;
                    else if(roll >= 10) level = 2;
                    else if(roll >= 5) level = 1;
                    else level = 4;
                }
                else if(roll >= 70) level = 3;
                else if(roll >= 10) level = 2;
                else if(roll >= 5) level = 1;
                else level = 4;
            }
            else if(roll >= 90) level = 3;
            else if(roll >= 70) level = 2;
            else if(roll >= 35) level = 1;
            else level = 4;
            result = level;
        }catch(GameException e)
        {
        }

        return result;
    }

    /**
     * <p>Finds the combination of the claiming player's hand that can be used to
     * claim the given combination.</p>
	 *
     * @param comb_result the combination from another player that may be claimed.
     * @param claim_state the game state passed on to the solver.
     * @param relativePos 0, 1 or 2: selects which of the three player arrays is the claiming hand.
     * @param cur_player passed on to the solver.
     * @param left_player_hand the value array of the player at position 0.
     * @param forward_player_hand the value array of the player at position 1.
     * @param right_player_hand the value array of the player at position 2.
     * @return the expanded combination found by the solver, or null if none is found
     *         or one of the player arrays is null.
     * @throws GameException if <code>relativePos</code> is not 0, 1 or 2.
     * @see #expand(byte[], byte[])
     */
    public final byte[] claimTiles(byte[] comb_result, byte claim_state, int relativePos, int cur_player,
							 byte[] left_player_hand, byte[] forward_player_hand,
                             byte[] right_player_hand)throws GameException
    {
        // relativePos picks the claiming hand from the three arrays, so it is also covered by the
        // null check below.
        byte[] claim_hand = null;
        switch(relativePos)
        {
            case 0:
                claim_hand=left_player_hand;
                break;
            case 1:
                claim_hand=forward_player_hand;
                break;
            case 2:
                claim_hand=right_player_hand;
                break;
            default : throw new GameException("relative_pos not match!");
        }

        byte[] result = null;
        /*
         * create claim_hand_norm and comb_hand_value_nor,
         */
        byte[] claim_hand_norm = normalize(claim_hand);
        byte[] comb_hand_value_nor = normalize(comb_result);
        byte[] permanent_hand_value_left_nor = normalize(left_player_hand);
        byte[] permanent_hand_value_forward_nor = normalize(forward_player_hand);
        byte[] permanent_hand_value_right_nor = normalize(right_player_hand);
        /*
         * get the comb result from algorithm.
         */
        if( (permanent_hand_value_left_nor == null)||(permanent_hand_value_forward_nor == null)
            ||(permanent_hand_value_right_nor == null)) return null;
        // normalize passes null through, so the null check can follow the calls. The claiming hand
        // is always one of the three arrays checked.
        result = solver.solve(claim_hand_norm, comb_hand_value_nor, claim_state,
                relativePos, cur_player, permanent_hand_value_left_nor,
                permanent_hand_value_forward_nor, permanent_hand_value_right_nor);
        // The solver's result is in normalized values. expand maps it back to codes from the
        // claiming hand, so it must list tiles that hand holds, in ascending order.
        if(result != null) result = expand(result,claim_hand);
        return result;
    }

    /**
     * <p>calculates all the possible combinations for the given 'value_hand'
     * and 'mode_value' in one game round.</p>
     *
     * @param value_hand values to be calculated.
     * @param mode_value the combination to be calculated with 'value_hand'
     * @param status the value of state to show the mode of the game at one round, 0 to 4.
     * @return all of the combinations split from the <code>value_hand</code> that can
     * match the given <code>status</code>, or null if there is none.
     * @see TileHandChecker#normalize(byte[])
    */
    public final byte[][] findCombinations(byte[] value_hand, byte[] mode_value, byte status)
            throws GameException
    {
        if(value_hand == null)
            throw new GameException("array is null!");
        // State 3 passes this check, but only four-of-a-kind sets and the 13 and 14 set are
        // collected for it.
        if((status != 0)&&(status != 1)&&
           (status != 2)&&(status != 3)&&(status != 4))
            throw new GameException("game state not matched!");
        byte[][] combs_nor = null;
        byte[][] combs_exp = null;
        byte[] value_nor = normalize(value_hand);
        byte[] mod_nor = normalize(mode_value);
        // A null mode_value normalizes to null, so no combinations are collected and null is
        // returned.
        if((combs_nor = collectByState(value_nor,mod_nor, status)) != null)
        {
            combs_exp = new byte[combs_nor.length][];
            byte[] temp = null;
            for(byte i=0;i<combs_nor.length;i++)
            {
                // Each combination is mapped back to codes from value_hand, which must hold
                // ascending original codes. Repeated values within one combination get distinct
                // codes.
                temp = expand(combs_nor[i],value_hand);
                combs_exp[i] = new byte[temp.length];
                for(byte j=0;j<temp.length;j++)
                    combs_exp[i][j] = temp[j];
            }
        }
        return combs_exp;
    }

    /**
     * <p>calculates all the possible combinations for the given 'value_hand'
     * and 'mod_value_mixed' in one game round.</p>
     *
     * @param value_hand normalized values to be calculated.
     * @param mod_value_mixed the combination to be calculated with 'value_hand',
     * and must be normalized value of the original tile code.
     *
     * @param state the value of state to show the mode of the game at one round.
     * @return the combinations of <code>value_hand</code> matching the state,
     * followed by its four-of-a-kind sets unless the state is 4; null if there is none.
     * @see TileHandChecker#normalize(byte[])
    */
    protected final byte[][] collectByState(byte[] value_hand, byte[] mod_value_mixed, byte state)
    {
        byte[][] result = null;
        
        Vector tem_match = new Vector();
        byte[][] temp = null;

        // With a null mode nothing is collected, and null is returned.
        if(mod_value_mixed != null)
        {
            switch(state)
            {
                case 0:
                    //when mode_value length is one, simply match the big tiles with
                    //mode value in the tilehand
                    if(mod_value_mixed.length == 1)
                    {
                        temp=findSingleMatches(value_hand,mod_value_mixed);
                        if(temp != null)
                        {
                            for(byte i=0;i<temp.length;i++)
                                tem_match.addElement(temp[i]);
                        }
                    //else find sequence of single
                    }else
                    {
                        temp = findSequences(value_hand,(byte)mod_value_mixed.length);
                        if(temp != null)
                        {
                            //get all the sequences of the string which length
                            //equals to mode_value's
                            for(byte i = 0;i<temp.length;i++)
                            {
                                //then filters the sequence which value_array bigger
                                //than mode_value
                                if(isGreaterSingle(temp[i],mod_value_mixed))
                                    tem_match.addElement(temp[i]);
                            }
                        }
                    }
                    break;
                case 1:
                    temp = findPairSequences(value_hand,(byte)mod_value_mixed.length);
                    if(temp != null)
                    {
                        //get all the sequences of the string which length equals to mode_value's
                        for(byte i = 0;i<temp.length;i++)
                        {
                            //then filters the sequence which value_array bigger
                            //than mode_value
                            if(isGreaterPair(temp[i],mod_value_mixed))
                                tem_match.addElement(temp[i]);
                        }
                    }
                    break;
                case 2:
                    temp = findTripletMatches(value_hand,mod_value_mixed);
                    if(temp != null)
                    {
                        for(byte i=0;i<temp.length;i++)
                            tem_match.addElement(temp[i]);
                    }
                    break;
                // Only sets whose first value beats the mode's first value are kept. The case then
                // runs into default, which only breaks.
                case 4:
                    temp = findBombs(value_hand);
                    if(temp != null)
                    {
                        for(byte i=0;i<temp.length;i++)
                            if(isGreater(temp[i],mod_value_mixed))
                              tem_match.addElement(temp[i]);
                    }
                default:
                    break;
            }//end switch
            // Four-of-a-kind sets and the 13 and 14 set are added for every state but 4, so they
            // can answer any combination. State 3 has no case of its own and gets only these. For
            // state 4 they were already filtered against the mode above.
            if(state != 4)
            {
                temp = findBombs(value_hand);

                if(temp != null)
                {
                    for(byte i=0;i<temp.length;i++)
                        tem_match.addElement(temp[i]);
                }
            }
        }//end if
        if(!tem_match.isEmpty())
        {
            result = new byte[tem_match.size()][];
            byte[] match = null;
            for(byte i=0;i<tem_match.size();i++)
            {
                match = (byte[])tem_match.elementAt(i);
                result[i] = new byte[match.length];
                for(byte j=0;j<match.length;j++)
                    result[i][j] = match[j];
            }
        }
        return result;
    }
    //find single tiles bigger than the mode num, taken from singles, then pairs, then triplets
    private byte[][] findSingleMatches(byte[] value_arr,byte[] mod_value)
    {
        if((mod_value.length != 1)||(value_arr == null)) return null;
        byte[][] result = null;
        Vector temp_match = new Vector();
        // For an ascending hand the last tile is the highest, so a hand below the mode cannot beat
        // it. An equal highest tile passes here but is dropped by the strict comparison below.
        if(value_arr[value_arr.length-1]<mod_value[0]) return result;

        byte[] runs = new byte[value_arr.length];

        byte single_runs=0;
        byte pair_runs=0;
        byte triplet_runs=0;
        byte k=0;

        // Singles are offered in order: values held once, then values from pairs, then values from
        // triplets. Values held four times are never offered. Example: [3,3,5,7,7,7] against [4]
        // gives [5] then [7].
        encodeRuns(value_arr,runs);

        for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
        {
            if(runs[i] == 3) triplet_runs++;
            else if(runs[i] == 2) pair_runs++;
            else if(runs[i] == 1) single_runs++;
        }
        //add all single card to result
        if(single_runs != 0)
        {
            for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
            {
                if((runs[i] == 1)&&(value_arr[k]>mod_value[0]))
                   temp_match.addElement("" + value_arr[k]);
                // k is the index in value_arr where run i starts, so value_arr[k] is that run's
                // value.
                k = (byte)(k+runs[i]);
            }
        }
        if(pair_runs != 0)
        {
            k=0;
            for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
            {
                if((runs[i] == 2)&&(value_arr[k]>mod_value[0]))
                   temp_match.addElement("" + value_arr[k]);
                k = (byte)(k+runs[i]);
            }

        }
        if(triplet_runs != 0)
        {
            k=0;
            for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
            {
                if((runs[i] == 3)&&(value_arr[k]>mod_value[0]))
                   temp_match.addElement("" + value_arr[k]);
                k = (byte)(k+runs[i]);
            }
        }
        if(temp_match.isEmpty()) return result;
        result = new byte[temp_match.size()][1];
        Enumeration en = temp_match.elements();
        int j = 0;
        while(en.hasMoreElements())
            result[j++][0] = (byte) (Integer.parseInt((String)en.nextElement()));
        return result;
    }

    //it is about the sequence search: straights of at least five tiles, all below 12
    private byte[][] findSequences(byte[] value_arr,byte mode_length)
    {
        // Sequences shorter than five are not formed.
        if((value_arr.length<mode_length)||(mode_length<5)) return null;
        int k = 0;
        byte[][] result = null;
        Vector temp_match = new Vector();//used to store tile's normalized value_arr

        byte[] items = new byte[value_arr.length];
        byte limit = 0;

        //extract all the no repeated tile from the value_arr.
        limit = (byte)extractByCount(value_arr,(byte)1,items);

        if (limit< mode_length) return null;
        for(byte i=0;i<= limit-mode_length;i++)
        {
            // items holds distinct ascending values, so a window whose ends differ by
            // mode_length-1 is consecutive. Example: items [2,3,4,5,6,9] with length 5 give only
            // [2,3,4,5,6]. Every such window is returned, and the caller compares its start with
            // the mode's.
            if((items[i] == items[i+mode_length-1]-mode_length+1)&&(items[i+mode_length-1]<12))
            {
                byte[] temp = new byte[mode_length];
                k = 0;
                for(byte j=0;j<mode_length;j++)
                    temp[j] = items[i+(byte)(k++)];
                temp_match.addElement(temp);
             }
       }
       if(temp_match.size()>0)
       {
           result = new byte[temp_match.size()][];
           byte[] temp = null;
           for(byte i=0;i<temp_match.size();i++)
           {
               temp = (byte[])temp_match.elementAt(i);
               result[i] = new byte[temp.length];
               for(byte j=0;j<temp.length;j++)
                   result[i][j] = temp[j];
           }
       }
       return result;
    }
    /**
     * <p>calculate all the possible pair sequences of the given length from
     * the normalized values. A length of 2 gives every single pair; longer
     * lengths give consecutive pairs whose highest value is below 12.
     * Odd lengths and the length 4 give null.</p>
     *
     * @param value_arr the input value set from a player's hand
     * @param mode_length the total number of tiles in one result.
     * @see #normalize(byte[])
    */
    private byte[][] findPairSequences(byte[] value_arr,byte mode_length)
    {
        if((value_arr.length < mode_length)||(mode_length%2 != 0)||(mode_length == 4))return null;
        Vector temp_match = new Vector();//used to store tile's normalized value_arr

        byte[][] result = null;
        byte set_length = (byte)(mode_length/2);
        byte[] temp = null;
        //extract the pair tile from the value_arr.
        byte[] items = new byte[value_arr.length];
        byte limit = 0;
        limit = (byte)extractByCount(value_arr,(byte)2,items);
        // With one pair asked for, every value held two or three times becomes a pair. temp_match
        // stays empty, so this array is returned as is; with no pairs it is an empty array, not
        // null.
        if(set_length == 1)
        {
            result = new byte[limit][2];
            for(byte i=0;i<limit;i++)
            {
                result[i][0]=result[i][1]=items[i];
            }
        }
        else
        {
            //pick out all the sequences set from items and add it to temp_match
            for(byte i=0;i<= limit-set_length;i++)
            {
                //confirm that the i-item was in sequence to (i+set_length-1)
                if((items[i] == items[i+set_length-1]-set_length+1)&&(items[i+set_length-1]<12))
                {
                    //mark the matched set in the temp
                    temp = new byte[set_length<<1];
                    //extend set format from format[1,3,5]type to format[1,1,3,3,5,5,...]
                    for(byte j=0;j<(set_length<<1);j+=2)
                    {
                        // Example: items [3,4,5,8] with mode_length 6 yield [3,3,4,4,5,5], while
                        // the window [4,5,8] fails.
                        temp[j+1] = temp[j] = items[i+j/2];
                    }
                    //add the matched sequence to the pair_match
                    temp_match.addElement(temp);
                 }
           }
       }
       if(temp_match.size()>0)
       {
           result = new byte[temp_match.size()][];
           temp = null;
           for(byte i=0;i<temp_match.size();i++)
           {
               temp = (byte[])temp_match.elementAt(i);
               result[i] = new byte[temp.length];
               for(byte j=0;j<temp.length;j++)
                   result[i][j] = temp[j];
           }
       }
       return result;
    }

    private byte[][] findTripletMatches(byte[] value_arr,byte[] mod_value_tri)
    {
        /*
         * a valid value array must be equals or greater than the length of the mode value array
         */
        if(value_arr.length < mod_value_tri.length) return null;
        int k = 0;
        byte[][] result = null;
        Vector temp_match = new Vector();//used to store tile's normalized value_arr

        byte[] temp = null;

        byte[] items = new byte[value_arr.length];
        byte[] items_mod = new byte[mod_value_tri.length];

        //extract the triplet item from the value_arr.
        byte limit = 0;
        limit = (byte)extractByCount(value_arr,(byte)3,items);
        byte limit_mod = 0;
        // limit_mod counts the triplets in the mode. A mode of two triplets with kickers therefore
        // asks for two consecutive triplets from the hand.
        limit_mod = (byte)extractByCount(mod_value_tri,(byte)3,items_mod);
        /*
         * get out from this method when the total triplet intems in the legal combination is less than the mode triplet.
         */
        if(limit < limit_mod) return null;
        //pick out all the sequences set from items and add it to temp_match
        for(byte i=0;i<= limit-limit_mod;i++)
        {
            //confirm that the i-item was in sequence to (i+limit_mod-1)
            if((items[i] > items_mod[0])&&
                   (items[i] == items[i+limit_mod-1]-limit_mod+1)&&
                           ((limit_mod<=1)||(items[i+limit_mod-1]<12)))
                //mark the matched set in the temp
            {
                // A kept window starts above the mode's lowest triplet. A lone triplet may have
                // any value, while a run of triplets must top out below 12.
                temp = new byte[limit_mod*3];
            //extend set format from format[1,3,5]type to format[1,1,1,3,3,3,5,5,5,...]
            for(byte j=0;j<(limit_mod*3);j+=3)
            {
                temp[j+2] = temp[j+1] = temp[j] = items[i+j/3];
            }
            //add the matched sequence to the temp_match
            temp_match.addElement(temp);
            }
       }
       if(temp_match.size()>0)
       {
           int kicker_kind=0;
           byte[] mode_runs = new byte[mod_value_tri.length];
           encodeRuns(mod_value_tri,mode_runs);
           // kicker_kind ends as 1 or 2 according to the last single or pair run in the mode. It
           // stays 0 when the mode holds only triplets, and it selects how kickers are filled.
           for(byte i=0;(i<mode_runs.length)&&(mode_runs[i]!=0);i++)
           {
                if(mode_runs[i] == 1) kicker_kind = 1;
                else if(mode_runs[i] == 2) kicker_kind = 2;
            }
           byte[] hand_runs = new byte[value_arr.length];
           encodeRuns(value_arr,hand_runs);
           //kicker_kind tells whether the mode carries no kicker, single kickers or pair kickers
           switch(kicker_kind)
           {
                case 0:
                    // Rows are sized to the mode, so with no kickers each row is exactly the
                    // triplets.
                    result = new byte[temp_match.size()][mod_value_tri.length];
                    for(byte i=0;i<temp_match.size();i++)
                    {
                        temp = (byte[])temp_match.elementAt(i);
                        for(byte j=0;j<temp.length;j++)
                            result[i][j] = temp[j];
                    }
                    break;
                case 1:
                    // One single kicker is needed per triplet. Kickers come first from the lowest
                    // values held once, then one tile from each pair value, then from triplets
                    // outside each combination. In the first two stages every row gets the same
                    // kickers.
                    int kicker_num = 0;
                    int tem_k=0;
                    Vector kickers = new Vector();
                    /*
                     * search from the start of the value array,only fetch the tiles which run length is 1.
                     */
                    for(byte i=0;(i<hand_runs.length)&&(hand_runs[i]!=0);i++)
                    {
                        if(hand_runs[i] == 1)
                        {
                            kickers.addElement(value_arr[tem_k]+"");
                            kicker_num++;
                        }
                        if(kicker_num >= limit_mod) break;
                        else tem_k+=hand_runs[i];
                    }
                    /*
                     * if the temp pair have taken enough single tile, the result will be returned at here.
                     */
                    if(kicker_num >= limit_mod)
                    {
                        result = new byte[temp_match.size()][mod_value_tri.length];
                        for(byte i=0;i<temp_match.size();i++)
                        {
                            temp = (byte[])temp_match.elementAt(i);
                            for(byte j=0;j<temp.length;j++)
                                result[i][j] = temp[j];
                            /*
                             * push single tiles, started from the value 'temp.length'.
                             */
                            for(byte j=0;j<kickers.size();j++)
                                result[i][j + temp.length] = (byte)(Integer.parseInt((String)kickers.elementAt(j)));
                            /*
                             * sort the combination result.
                             */
                            sortTiles(result[i]);
                        }
                        return result;
                    }
                    /*
                     * if the tiles are not enough, try to use pair tiles to expand the single array 'kickers'.
                     */
                    else
                    {
                        // kickers keeps the singles already found. The pair scan restarts at the
                        // start of the hand and adds one tile per pair value.
                        tem_k = 0;
                        for(byte i=0;(i<hand_runs.length)&&(hand_runs[i]!=0);i++)
                        {
                           if(hand_runs[i] == 2)
                           {
                               kickers.addElement(value_arr[tem_k]+"");
                               kicker_num++;
                           }
                           if(kicker_num >= limit_mod) break;
                           else tem_k+=hand_runs[i];
                       }
                       if(kicker_num >= limit_mod)
                       {
                           result = new byte[temp_match.size()][mod_value_tri.length];
                          for(byte i=0;i<temp_match.size();i++)
                          {
                              temp = (byte[])temp_match.elementAt(i);
                              for(byte j=0;j<temp.length;j++)
                                  result[i][j] = temp[j];
                              /*
                               * push the kicker tiles, started from the value 'temp.length'.
                               */
                              for(byte j=0;j<kickers.size();j++)
                                  result[i][j + temp.length] = (byte)(Integer.parseInt((String)kickers.elementAt(j)));
                              /*
                               * sort the combination result.
                               */
                              sortTiles(result[i]);
                          }
                          return result;
                       }
                       /*
                        * if the tiles are not enough, try to use triplet tiles outside the combination to expand 'kickers'.
                        */
                        else
                        {
                            Vector combs = new Vector();
                            Vector extra_kickers = new Vector();
                            for(byte i=0;i<temp_match.size();i++)
                            {
                                // extra_kickers is cleared for each combination, so each row picks
                                // its own triplet values that are not among its own triplets.
                                extra_kickers.removeAllElements();
                                temp = (byte[])temp_match.elementAt(i);
                                k=0;
                                /*
                                 * find triplet tile from the original 'value_arr',
                                 */
                                for(byte j=0;(j<hand_runs.length)&&(hand_runs[j]!=0);j++)
                                {
                                    if(hand_runs[j] == 3)
                                    {
                                        /*
                                         * put the current tile to 'extra_kickers' if it is not part of the combination 'temp'.
                                         */
                                        if(!containsValue(temp,value_arr[k]))
                                            extra_kickers.addElement(value_arr[k]+"");
                                        /*
                                         * encapsule all the valid components to one valid
                                         * claim group once enough kicker tiles are found.
                                         */
                                        if(extra_kickers.size()>= limit_mod-kicker_num)
                                        {
                                            byte[] comb = new byte[mod_value_tri.length];
                                            for(byte m=0;m<temp.length;m++)
                                            {
                                                comb[m] = temp[m];
                                            }
                                            for(byte m=0;m<kickers.size();m++)
                                                comb[m + temp.length] = (byte)(Integer.parseInt((String)kickers.elementAt(m)));
                                            // The row layout is the triplets, then kickers, then
                                            // extra_kickers. kicker_num equals kickers.size(), so
                                            // extra_kickers starts right after the earlier kickers.
                                            for(byte m=0;m<extra_kickers.size();m++)
                                                comb[m + temp.length+kicker_num] = (byte)(Integer.parseInt((String)extra_kickers.elementAt(m)));
                                            combs.addElement(comb);
                                            break;
                                        }//end if
                                    }//end if
                                    k+=hand_runs[j];
                                }//end for
                           }//end for
                            if(combs.size()>0)
                            {
                                result = new byte[combs.size()][mod_value_tri.length];
                                byte[] row = null;
                                for(byte i=0;i<result.length;i++)
                                {
                                    row =((byte[])combs.elementAt(i));
                                    for(byte j=0;j<row.length;j++)
                                        result[i][j] = row[j];
                                    sortTiles(result[i]);
                                }
                                return result;
                            }
                            else return null;
                        }//end else
                    }//end else
                // Every branch of case 1 returns, so control never runs from case 1 into this
                // case.
                case 2:
                    // Pair kickers come only from values held exactly twice, each written as two
                    // tiles. If there are too few, two tiles are taken from each triplet value
                    // outside the combination.
                    int pair_k = 0;
                    int pair_num = 0;
                    Vector pairs = new Vector();
                    /*
                     * search from the start of the value array, only fetch the tiles which run length is 2.
                     */
                    for(byte i=0;(i<hand_runs.length)&&(hand_runs[i]!=0);i++)
                    {
                        if(hand_runs[i] == 2)
                        {
                            pairs.addElement(value_arr[pair_k]+"");
                            pair_num++;
                        }
                        if(pair_num >= limit_mod) break;
                        else pair_k+=hand_runs[i];
                    }
                    if(pair_num >= limit_mod)
                    {
                        result = new byte[temp_match.size()][mod_value_tri.length];
                        for(byte i=0;i<result.length;i++)
                        {
                            temp = (byte[])temp_match.elementAt(i);
                            for(byte j=0;j<temp.length;j++)
                                result[i][j] = temp[j];
                            /*
                             * push pair tiles twice each, started from the value 'temp.length'.
                             */
                            for(byte j=0;j<pairs.size();j++)
                                result[i][j*2 + temp.length] = result[i][j*2 + temp.length + 1] = (byte)(Integer.parseInt((String)pairs.elementAt(j)));
                            sortTiles(result[i]);
                        }
                        return result;
                    }
                    /*
                     * if the pairs are not enough, take pairs from triplet tiles outside the combination.
                     */
                    else
                    {
                        Vector combs = new Vector();
                        Vector extra_kickers = new Vector();
                        for(byte i=0;i<temp_match.size();i++)
                        {
                            extra_kickers.removeAllElements();
                            temp = (byte[])temp_match.elementAt(i);
                            k=0;
                            for(byte j=0;(j<hand_runs.length)&&(hand_runs[j]!=0);j++)
                            {
                                if(hand_runs[j] == 3)
                                {
                                    if(!containsValue(temp,value_arr[k]))
                                        extra_kickers.addElement(value_arr[k]+"");
                                    if(extra_kickers.size()>= limit_mod-pair_num)
                                    {
                                        byte[] comb = new byte[mod_value_tri.length];
                                        for(byte m=0;m<temp.length;m++)
                                        {
                                            comb[m] = temp[m];
                                        }
                                        for(byte m=0;m<pairs.size();m++)
                                            comb[m*2 + temp.length] = comb[m*2 + temp.length + 1] = (byte)(Integer.parseInt((String)pairs.elementAt(m)));
                                        // The extra pairs go after the existing ones, at
                                        // temp.length + pairs.size()*2, taking two slots each.
                                        for(byte m=0;m<extra_kickers.size();m++)
                                            comb[m*2 + temp.length + pairs.size()*2] = comb[m*2 + temp.length
                                                    + pairs.size()*2 + 1] = (byte)(Integer.parseInt((String)extra_kickers.elementAt(m)));
                                        combs.addElement(comb);
                                        break;
                                    }//end if
                                }//end if
                                k+=hand_runs[j];
                            }//end for
                        }//end for
                        if(combs.size()>0)
                        {
                            result = new byte[combs.size()][mod_value_tri.length];
                            byte[] row = null;
                            for(byte i=0;i<result.length;i++)
                            {
                                row =((byte[])combs.elementAt(i));
                                for(byte j=0;j<row.length;j++)
                                    result[i][j] = row[j];
                                sortTiles(result[i]);
                            }
                            return result;
                        }
                        else return null;
                    }//end else
                default:
                    break;
            }//end switch
        }//end if
        return result;
    }

    private byte[][] findBombs(byte[] value_arr)
    {
        byte[][] result = null;
        Vector temp_match = new Vector();//used to store tile's normalized value_arr

        byte[] temp = null;
        byte[] items = new byte[value_arr.length];
        byte limit = 0;

        // Only values held exactly four times form sets. extractByCount returns nothing unless the
        // longest run is four.
        limit = (byte)extractByCount(value_arr,(byte)4,items);
        if(limit>0)
        {
            temp = new byte[4];
            for(byte i=0;i<limit;i++)
            {
                temp[3] = temp[2] = temp[1] = temp[0] = items[i];
                temp_match.addElement(temp);
                // A new array is allocated after each add because the Vector keeps the reference.
                // Refilling the same array would change every stored set.
                temp = new byte[4];
            }
        }
        /*
         * the last two tiles may be the special tiles 13 and 14, should regard the two tiles as a set,too.
         */
        if((value_arr.length>1)&&
             (value_arr[value_arr.length-2] == 13)&&
             (value_arr[value_arr.length-1] == 14))
        {
           temp = new byte[2];
           temp[0] = 13;
           temp[1] = 14;
           temp_match.addElement(temp);
        }
        if(temp_match.size()>0)
        {
            result = new byte[temp_match.size()][];
            temp = null;
            for(byte i=0;i<temp_match.size();i++)
            {
                temp = (byte[])temp_match.elementAt(i);
                result[i] = new byte[temp.length];
                for(byte j=0;j<temp.length;j++)
                    result[i][j] = temp[j];
            }
        }
        return result;
    }
   /**
    * <p> evaluates whether the given hand is legal and beats the mode value.
    * 
    * @param value_hand the hand to be evaluated.
    * 
    * @param mode_value the combination to calculate with the value_hand 
    * array. if the array is a null one, it only classifies the hand.
    * 
    * @param state the state of the game, 0 to 4.
    * 
    * @return the type of the given value_hand if it is legal and beats
    * 'mode_value', 5 if it does not, and 6 for an unknown pattern.
    * 
    * @throws GameException if 'value_hand' is null, or when the input
    * game state is not one of 0 to 4 while 'mode_value' is given.
    *
    * @see TileHandChecker#classifyHand(byte[])
   */
    public final byte evaluateHand(byte[] value_hand, byte[] mode_value, byte state)
                                                                throws GameException
    {
        if(value_hand == null)
            throw new GameException("array is null!");
        // The state is only checked when a mode is given. With no mode, the hand is just
        // classified.
        if((mode_value != null)&&(state != 0)&&(state != 1)&&(state != 2)
               &&(state != 3)&&(state != 4))
            throw new GameException("game state not matched!");
        byte[] mode_nor = normalize(mode_value);
        byte[] value_hand_nor = normalize(value_hand);
        byte result = 0;
        if(mode_nor == null)
        {
            result = this.classifyHand(value_hand_nor);
        }
        else
        {
            result = this.classifyHand(value_hand_nor);
            if( result == 5 ) result = 5;
            else
            {
                // A hand only answers a mode of its own type, and the state must match that type.
                // Type 4 beats any state but 4 outright; against state 4 it must start higher. An
                // illegal hand stays 5, and 6 falls to the default.
                switch(result)
                {
                    case 0:
                       if((state != 0)||(state == 4))result = 5;
                       else
                       {
                            // For singles and straights the lengths must match and the lowest
                            // tiles decide. Example: normalized [5,6,7,8,9] beats [4,5,6,7,8].
                            if(this.isGreaterSingle(value_hand_nor, mode_nor))result = 0;
                            else result = 5;
                        }
                        break;
                    case 1:
                        if((state != 1)||(state == 4)) result = 5;
                        else
                        {
                            if(this.isGreaterPair(value_hand_nor,mode_nor)) result = 1;
                            else result = 5;
                        }
                        break;
                    case 2:
                        if((state != 2)||(state == 4)) result = 5;
                        else
                        {
                            if(!isGreaterTriplet(value_hand_nor,mode_nor))result = 5;
                            else result = 2;
                        }
                        break;
                    case 3:
                        if((state != 3)||(state == 4)) result = 5;
                        else
                        {
                            if(!isGreaterQuad(value_hand_nor,mode_nor))result = 5;
                            else result = 3;
                        }
                        break;
                    case 4:
                        if(state != 4) result = 4;
                        else
                        {
                            if(isGreater(value_hand_nor,mode_nor)) result = 4;
                            else result = 5;

                        }
                        break;
                    default: result = 6;
                }//end switch
            }//end else
        }
        return result;
    }
    /**
      * classify the given hand cards, the hand cards are normalized value codes.
      *@param value_hand a normalized value code array.
      *
      *@return 0 for single tiles or a straight, 1 for pairs, 2 for triplets,
      * 3 for four of a kind with two kickers, 4 for four of a kind or the 13 and 14 set,
      * 5 for an illegal hand and 6 for an unknown pattern.
     **/
    public final byte classifyHand(byte[] value_hand)throws GameException
    {
        if(value_hand == null)throw new GameException("array is null!");
        byte[] runs = new byte[value_hand.length];
        byte longest_run = 0;
        byte hand_type = 0;
        // longest_run sets the family of the hand: 1 for all distinct, 2 for
        // pairs, 3 for triplets, 4 for four of a kind.
        longest_run = (byte)encodeRuns(value_hand,runs);

        switch(longest_run)
        {
            case 1:
                // Two to four distinct values are illegal unless they are exactly 13 and 14. Five
                // or more must be consecutive and top out at 11. Example: [3,4,5,6,7] is a
                // straight.
                if(value_hand.length == 1)hand_type = 0;
                else if(((value_hand[value_hand.length-2] == 13)&&
                        (value_hand[value_hand.length-1] == 14))&&(value_hand.length == 2))
                       hand_type = 4;
                else if(value_hand.length < 5)hand_type = 5;
                else
                {
                     if(value_hand[value_hand.length-1]>11)hand_type = 5;
                    else
                    {
                        boolean consecutive = true;
                        for(byte i=0;i<value_hand.length-1;i++)
                        {
                            consecutive = (value_hand[i+1] == value_hand[i]+1);
                            if(!consecutive)break;
                        }
                        hand_type = consecutive?(byte)0:5;
                    }
                }
                break;
            case 2:
                byte single_num = 0;
                byte pair_num = 0;
                for(byte i=0;(i<runs.length) && (runs[i] != 0);i++)
                {
                    if(runs[i] == 1) single_num++;
                    else if(runs[i] == 2) pair_num++;
                }
                if(single_num > 0) hand_type =  5;//a pair hand may not contain single tiles.
                else if(pair_num == 1) hand_type = 1;
                else if(pair_num < 3) hand_type = 5;
                else
                {
                    if(value_hand[value_hand.length-1]>11) hand_type = 5;
                    else
                    {
                        // Three or more pairs must be consecutive and top out at 11. Every run
                        // here is two, so stepping two tiles compares one pair with the next.
                        // Example: [3,3,4,4,5,5].
                        boolean consecutive = true;
                        for(byte i=0;i<value_hand.length-2;i+=2)
                        {
                            consecutive = (value_hand[i+2] == value_hand[i]+1);
                            if(!consecutive)break;
                        }
                        hand_type = consecutive?(byte)1:5;
                    }
                }
                break;
            case 3:
                byte triplet_runs = 0;
                byte pair_runs = 0;
                byte single_runs = 0;
                for(byte i=0;i<runs.length;i++)
                {
                    if(runs[i] == 3) triplet_runs++;
                    else if(runs[i] == 2) pair_runs++;
                    else if(runs[i] == 1) single_runs++;

                    if(runs[i] == 0) break;
                }
                // Triplets may carry singles or pairs as kickers, but not both.
                if((pair_runs != 0)&&(single_runs != 0)) hand_type = 5;
                else
                {
                    byte kicker_num = 0;
                    if(pair_runs > single_runs) kicker_num = pair_runs;
                    else if(single_runs > pair_runs) kicker_num = single_runs;
                    // When kickers exist there must be one per triplet. Example: [4,4,4,6] and
                    // [4,4,4,6,6] are triplets, but [4,4,4,6,8] is illegal.
                    if((kicker_num != 0)&&(triplet_runs != kicker_num)) hand_type = 5;
                    else if(triplet_runs == 1)hand_type = 2;
                    else
                    {
                        boolean consecutive = true;
                        byte p = 0;
                        byte k = 0;
                        //p ends up inside the first triplet
                        while(runs[k] != 3)
                        {
                            k++;
                            p+=runs[k];
                        }
                        for(byte i=0;i<(triplet_runs-1)*3;i+=3)
                        {
                            /*
                             * the next triplet must follow the current one and may not be twelve.
                             */
                            boolean follows = (value_hand[p+i+3] == value_hand[p+i]+1)&&(!(value_hand[p+i+3] == 12));
                            consecutive = follows;
                            if(!follows)break;
                        }
                        hand_type = consecutive?(byte)2:5;
                    }
                }
                break;
            case 4:
                byte quad_runs = 0;
                triplet_runs = 0;
                pair_runs = 0;
                single_runs = 0;
                for(byte i=0;(i<runs.length) && (runs[i] != 0);i++)
                {
                    if(runs[i] == 1) single_runs++;
                    else if(runs[i] == 2) pair_runs++;
                    else if(runs[i] == 3) triplet_runs++;
                    else if(runs[i] == 4) quad_runs++;
                }
                // Four of a kind may not appear alongside a triplet, a second four of a kind, or a
                // mix of singles and pairs.
                if(triplet_runs != 0) hand_type = 5;
                else if(quad_runs > 1) hand_type = 5;
                else if((single_runs != 0)&&(pair_runs != 0)) hand_type = 5;
                else
                {
                    //judge whether the four of a kind carries two kickers
                    byte kicker_num = 0;
                    // kicker_num is the number of kickers of the one kind present. None gives a bare
                    // four of a kind (4), exactly two gives 3, and any other count is illegal.
                    // Example: [2,7,7,7,7,9] is 3.
                    if(single_runs > kicker_num) kicker_num = single_runs;
                    else if(pair_runs > kicker_num) kicker_num = pair_runs;
                    if(kicker_num  == 0) hand_type = 4;
                    else if(kicker_num == 2) hand_type = 3;
                    else hand_type = 5;
                }
                break;
            // A longest run above four is not a known pattern.
            default: hand_type = 6;
       }
      return hand_type;
   }

    private static boolean isGreaterSingle(byte[] greaterone, byte[] smaller)
    {
        // Equal length is required, so a straight only meets a straight of its own length. For
        // ascending arrays the first tile is the lowest.
        if(greaterone.length != smaller.length)return false;
        if(greaterone[0] > smaller[0]) return true;
        else return false;
    }

    private static  boolean isGreaterPair(byte[] greaterone, byte[] smaller)
    {
        if(greaterone.length != smaller.length)return false;
        if(greaterone[0] > smaller[0]) return true;
        else return false;
    }

    private static boolean isGreater(byte[] greaterone, byte[] smaller)
    {
        // Only the first values are compared, with no length check, so the 13 and 14 set compares
        // by its 13.
        if(greaterone[0] > smaller[0]) return true;
        else return false;
    }

    //compares the first triplets; both hands must carry the same number of single tiles
    private static boolean isGreaterTriplet(byte[] value_hand,byte[] mode_value)
    {
        if(value_hand.length != mode_value.length)return false;
        byte[] hand_runs = new byte[value_hand.length];
        byte[] mode_runs = new byte[mode_value.length];
        encodeRuns(value_hand,hand_runs);
        encodeRuns(mode_value,mode_runs);
        byte k = 0;
        int hand_start = 0;
        int mode_start = 0;
        // Each array must hold a run of exactly three, since this scan stops nowhere else.
        // hand_start and mode_start become the index of the first triplet in each hand.
        while(hand_runs[k] != 3)
            hand_start+=hand_runs[k++];
        k = 0;
        while(mode_runs[k] != 3)
            mode_start+=mode_runs[k++];
        if(value_hand[hand_start] <= mode_value[mode_start]) return false;
        byte hand_singles = 0;
        byte mode_singles = 0;
        for(byte i=0;(i<hand_runs.length)&&(hand_runs[i]!=0);i++)
            if(hand_runs[i] == 1) hand_singles++;
        for(byte i=0;(i<mode_runs.length)&&(mode_runs[i]!=0);i++)
            if(mode_runs[i] == 1) mode_singles++;
        return hand_singles == mode_singles;
    }

    //compares the four of a kind; both hands must carry the same number of single tiles
    private static boolean isGreaterQuad(byte[] value_hand,byte[] mode_value)
    {
        if(value_hand.length != mode_value.length)return false;
        byte[] hand_runs = new byte[value_hand.length];
        byte[] mode_runs = new byte[mode_value.length];
        encodeRuns(value_hand,hand_runs);
        encodeRuns(mode_value,mode_runs);
        byte k = 0;
        int hand_start = 0;
        int mode_start = 0;
        // Each array must hold a run of exactly four, since this scan stops nowhere else.
        // hand_start and mode_start become the index of the four of a kind in each hand.
        while(hand_runs[k] != 4)
            hand_start+=hand_runs[k++];
        k = 0;
        while(mode_runs[k] != 4)
            mode_start+=mode_runs[k++];
        if(value_hand[hand_start] <= mode_value[mode_start]) return false;
        byte hand_singles = 0;
        byte mode_singles = 0;
        for(byte i=0;(i<hand_runs.length)&&(hand_runs[i]!=0);i++)
            if(hand_runs[i] == 1) hand_singles++;
        for(byte i=0;(i<mode_runs.length)&&(mode_runs[i]!=0);i++)
            if(mode_runs[i] == 1) mode_singles++;
        return hand_singles == mode_singles;
    }

    /**
     * count the number by 1 along the 'value_arr',and record the number of the current number,such as
     * the result,'runs' is [3,2,1],the input value_arr is [1,1,1,2,2,3]
     * @param value_arr standard game hand.
     *@param runs receives the run-length code of the game normalized hand. for example, the run-length code of
     * 0,0,0,2,2,2,2,5,9,9 is 3,4,1,2.
     *@return the length of the longest run, 0 if 'value_arr' is null.
    */
    protected static int encodeRuns(byte[] value_arr,byte[] runs)
    {
        if(value_arr == null) return 0;
        // Equal values must be adjacent, so value_arr is expected sorted, and it must hold at
        // least one element since value_arr[0] is read. runs is not cleared and must be at
        // least as long as value_arr. Callers pass a fresh array, so the slots after the last run
        // stay 0, and loops elsewhere use that 0 as the end mark. When every value is distinct,
        // every slot is filled and no 0 follows, which is why those loops also bound the index by
        // length.
        byte base_value = value_arr[0];
        byte k = 0;
        byte longest=1;
        byte run_length = 1;
        for(byte i=1;i<value_arr.length;i++)
        {
            if(value_arr[i] == base_value)run_length++;
            else
            {
                runs[k++] = run_length;
                base_value = value_arr[i];
                run_length = 1;
            }
            // The returned longest run is what classifyHand switches on and what extractByCount
            // uses to exit early.
            if(longest < run_length)longest = run_length;
        }
        runs[k] = run_length;
        return longest;
    }

    /**sort the byte arry by exchange the element
    * @param value_hand the array is sorted in ascending order, from left to right.
    */
    public static void sortTiles(byte[] value_hand)
    {
        if(value_hand == null) return;
        // Exchange sort in place, ascending.
        for(byte i=0;i<value_hand.length-1;i++)
            for(byte j=(byte)(i+1);j<value_hand.length;j++)
            {
                if(value_hand[j] < value_hand[i])
                {
                    byte swap = value_hand[j];
                    value_hand[j] = value_hand[i];
                    value_hand[i] = swap;
                }
            }
    }

    /**
     * extract the items of the given count from the given array.
     * @param value_arr an ascending sorted sequence.
     * @param type_count 1->every distinct value. 2->values occurring two or three times.
     *                  3->values occurring three times. 4->values occurring four times.
     * @param extract_result receives the extracted values.
     *@return the number of extracted values, -1 if 'value_arr' is null.
    **/
     private int extractByCount(byte[] value_arr,byte type_count,byte[] extract_result)
     {
        byte k=0;
        byte count = 0;
        if(value_arr == null) return -1;

        if(type_count == 1)
        {
            for(byte i=1;i<value_arr.length;i++)
            {
                // Each value is written when the next one differs, and the last value is written
                // after the loop, so the array must not be empty.
                if(value_arr[i] != value_arr[i-1]) extract_result[count++] = value_arr[i-1];
            }
            extract_result[count++] = value_arr[value_arr.length-1];
        }
        else if(type_count == 2)
        {
            byte[] runs = new byte[value_arr.length];
            int longest_run = 0;
            longest_run = encodeRuns(value_arr,runs);
            if(longest_run < 2) return count;//no run of two or more, count=0.
            /*
             * Iterate the runs array, push the element whose run is 2 or 3 into the array 'extract_result'.
             */
            for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
            {
                // Runs of three count as pairs here, so triplets can supply pairs.
                if((runs[i] == 2)||(runs[i] == 3))extract_result[count++] = value_arr[k];
                k+=runs[i];
            }
        }
        else if(type_count == 3)//values occurring three times;
        {
            byte[] runs = new byte[value_arr.length];
            int longest_run = 0;//the max value of the encoded runs;
            longest_run = encodeRuns(value_arr,runs);
            if(longest_run < 3) return count;//no run of three or more.
            for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
            {
                if(runs[i] == 3) extract_result[count++] = value_arr[k];
                k+=runs[i];
            }
        }
        else if(type_count == 4)
        {
            byte[] runs = new byte[value_arr.length];//the run-length code of value_arr
            int longest_run = 0;
            longest_run = encodeRuns(value_arr,runs);
            if(longest_run != 4) return count;//the longest run is not 4, so there is no four of a kind;
 
            for(byte i=0;(i<runs.length)&&(runs[i]!=0);i++)
            {
              if(runs[i] == 4) extract_result[count++] = value_arr[k];
              k+=runs[i];
            }
         }
         return count;
    }

    private static boolean containsValue(byte[] arr, byte data)
    {
        if(arr == null) return false;
        for(byte i=0;i<arr.length;i++)
            if(arr[i] == data)return true;
        return false;
    }
}
