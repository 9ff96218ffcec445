/*
 * Scores a five-card joker-wild poker hand after super.loadHand fills the inherited cards, ranks
 * and sortedCards arrays. Cards 1 to 52 carry suit (card-1)/13, and 0 is the joker; rank 1 is the
 * ace and rank 0 the joker. evaluateHand runs the checks from strongest to weakest and returns the
 * code of the first match. The pay-table methods pass rows and codes through to a
 * JokersWildPayTable.
 */
package com.weldavel.jokerswild;

/**
 * Returns hand codes that JokersWildPayTable turns into payouts. Code 0 means no paying hand.
 */
public class PokerHandEvaluator extends HandEvaluator
{
	PokerHandEvaluator()
	{
		payTable = new JokersWildPayTable();
	}

	/*
	 * Helper functions 
	 */
	private boolean containsRank(int rank)
	{
		// Scans all five ranks, the joker included, for an exact match.
		for(int i = 0; i < 5; ++i)  
			if(ranks[i] == rank) return true;

		return false;
	}
	
	private int evaluateHand()
	{
		// Order settles overlaps: a wild straight flush also passes isWildFlush and isWildStraight
		// but returns 3 because its check runs first. Likewise, a joker with three of a kind is
		// taken as wild four of a kind before the full-house check. The codes are not ordered by
		// strength.
		if(isRoyalFlush()) return 1;
		if(isFiveOfAKind()) return 14;
		if(isWildRoyalFlush()) return 13;
		if(isWildStraightFlush()) return 3;
		if(isWildFourOfAKind()) return 21;
		if(isWildFullHouse()) return 6;
		if(isWildFlush()) return 7;
		if(isWildStraight()) return 8;
		if(isWildThreeOfAKind()) return 9;
		if(isWildTwoPair()) return 10;
		if(isKingsOrBetter()) return 22;

		return 0;
	}

	/*
	 *  Hand checks 
	 */
    private boolean isWildRoyalFlush()
    {
        // Needs sortedCards[0] to be the joker and a wild flush, and each of the four other ranks
        // must be 10, J, Q, K or ace, each at most once. Joker with 10, J, Q, K of one suit leaves
        // the ace as the only gap, so it passes; joker with 9, 10, J, Q hits a second gap at king
        // and fails.
        boolean result = false;
        boolean isFlush = isWildFlush();

        if(sortedCards[0] == 0 && isFlush)
        {
            int ten = 0;
            int jack = 0;
            int queen = 0;
            int king = 0;
            int ace = 0;

            for(int i = 1; i < 5; ++i)
            {
                if(ranks[i] == 1) ++ace;
                else if(ranks[i] == 10) ++ten;
                else if(ranks[i] == 11) ++jack;
                else if(ranks[i] == 12) ++queen;
                else if(ranks[i] == 13) ++king;
            }

            // At most one of the five ranks may be missing
            boolean gapFound = false;
            if(ten == 0) gapFound = true;
            else if(ten == 1) gapFound = false;
            else return result;

            if(ace == 0)
            {
                if(gapFound) return result;
                else gapFound = true;
            }
            else if(ace != 1) return result;

            if(jack == 0)
            {
                if(gapFound) return result;
                else gapFound = true;
            }
            else if(jack != 1) return result;

            if(queen == 0)
            {
                if(gapFound) return result;
                else gapFound = true;
            }
            else if(queen != 1) return result;

            if(king == 0)
            {
                if(gapFound) return result;
            }
            else if(king == 1) result = true;
            else return result;

            result = true;
        }

        return result;
    }

    private boolean isFiveOfAKind()
    {
        // Joker plus four cards of one rank.
        if(sortedCards[0] == 0 && isFourOfAKind()) return true;
        return false;
    }

    private boolean isWildStraightFlush()
    {
        if(isWildStraight() && isWildFlush()) return true;
        return false;
    }

    private boolean isWildFlush()
    {
        boolean result = false;
        
        // With the joker first, cards 1 to 4 must share card 1's suit; otherwise every nonzero
        // card must match card 0's suit. Card 14 has suit 1 and card 13 has suit 0.
        if(cards[0] == 0)
        {
            int firstSuit = (cards[1] - 1) / 13;

            for(int i = 2; i < 5; ++i)
            {
                int suit = (cards[i] - 1) / 13;
                if(firstSuit != suit) return result;
            }
        }
        else
        {
            int firstSuit = (cards[0] - 1) / 13;

            for(int i = 1; i < 5; ++i)
            {
                int suit = (cards[i] - 1) / 13;
                if(cards[i] != 0 && firstSuit != suit) return result;
            }
        }
  
        result = true;
        return result;
    }

    private boolean isWildFourOfAKind()
    {
        // A natural four of a kind, or a joker in the first rank slot plus three of a kind.
        if(isFourOfAKind()) return true;
        if(ranks[0] == 0 && isThreeOfAKind()) return true;
        return false;
    }

    private boolean isWildFullHouse()
    {
        // With the joker, three of a kind or two pair completes a full house. Since evaluateHand
        // tests wild four of a kind first, the joker case that reaches here is the joker with two
        // pair.
        boolean result = true;

        if(ranks[0] == 0)
        {
            if(!isThreeOfAKind() && !isTwoPair())
                result = false;
        }
        else result = isFullHouse();

        return result;
    }

    private boolean isWildStraight()
    {
        boolean result = true;

        // Joker plus A, J, Q, K completes 10 to ace. With an ace in ranks[1], three of 2 to 5 (the
        // joker fills the fourth) or three of 10 to K suffice, so A, 2, 3, 5 passes.
        if(ranks[0] == 0)
        {
            if(ranks[1] == 1 && ranks[2] == 11 && ranks[3] == 12 && ranks[4] == 13) return true;
            if(ranks[1] ==1)
            {
                int count = 0;

                if(containsRank(2)) ++count;
                if(containsRank(3)) ++count;
                if(containsRank(4)) ++count;
                if(containsRank(5)) ++count;
                if(count != 3)
                {
                    count = 0;
                    if(containsRank(13)) ++count;
                    if(containsRank(12)) ++count;
                    if(containsRank(11)) ++count;
                    if(containsRank(10)) ++count;
                    if(count != 3) result = false;
                }
            }
            else
            {
                // Otherwise, of ranks[1]+1 to ranks[1]+4, at most one may be missing, and the
                // joker fills it. 5, 6, 8, 9 misses only 7 and passes; 5, 5, 6, 7 misses 8 and 9
                // and fails.
                boolean gapFound = false;
                for(int i = 2; i <= 5; ++i)
                {
                    if(!containsRank(ranks[1] + (i - 1)))
                    {
                        if(gapFound)
                            return false;
                        gapFound = true;
                    }
                }
            }
        }
        else result = isStraight();

        return result;
    }

    private boolean isWildTwoPair()
    {
        boolean result = true;

        // Without a natural two pair, a joker anywhere in the hand plus any pair counts.
        if(!isTwoPair())
        {
            boolean isWild = false;
            for(int i = 0; i < 5; ++i)
            {
                if(ranks[i] == 0)
                {
                    isWild = true;
                    break;
                }
            }

            if(isWild)
            {
                for(int i = 1; i <= 13; ++i)
                    if(hasPairOf(i))
                        return result;               
            }

            return false;        }

        return result;
    }

    private boolean isKingsOrBetter()
    {
        boolean result = false;
        // The joker counts toward both tallies, so joker with a king or with an ace passes, as do
        // two kings or two aces. A lone joker reaches only 1 in each tally.
        int acesAndJokers = 0;
        int kingsAndJokers = 0;

        for(int i = 0; i < 5; ++i)
        {
            if(ranks[i] == 0 || ranks[i] == 13) ++kingsAndJokers;
            if(kingsAndJokers == 2) return true;
            if(ranks[i] == 0 || ranks[i] == 1) ++acesAndJokers;
            if(acesAndJokers == 2) return true;
        }

        return result;
    }

    private boolean isWildThreeOfAKind()
    {
        boolean result = true;

        // With the joker, any pair makes three of a kind; otherwise only a natural three of a kind
        // counts.
        if(ranks[0] == 0)
        {
            for(int i = 1; i <= 13; ++i)
                if(hasPairOf(i))
                    return result;
            
            result = isThreeOfAKind();
        }
        else result = isThreeOfAKind();

        return result;
    }

	/**
	 * Loads the hand into the inherited arrays before evaluating, because every check reads them.
	 */
	@Override
	public int loadHand(int cards[])
	{
		super.loadHand(cards);
		return evaluateHand();
	}
	
	@Override
	int getPayTableSize()
	{
		// Eleven rows, matching the eleven nonzero codes evaluateHand can return.
		return 11;
	}
	
	@Override
	int getPayTablePayout(int hand)
	{
		return payTable.lookupPayout(hand);
	}
	
	@Override
	int getPayTableHand(int row)
	{
		return payTable.getHandForRow(row);
	}
}
