package oracle.portlet.utils;

import java.io.IOException;

/*****************************************************************************
 * The <code>MultiplePatternFinder</code> object is used to search for multiple patterns in a buffer.
 * Single bad shifts are computed using the alphabet rule and good suffix rule as in method one of the 
 * Boyer Moore Algorithm. The single bad-shifts are combined to find the safe shift.
 ****************************************************************************/
final class MultiplePatternFinder extends PatternFinder 
{

      /****************************************************************************
       * Class Members
       ***************************************************************************/
      /**
       * The searches for each of the patterns, including bad-character and
       * good-suffix shifts, and other details.
       */
      private final BoyerMooreTables[] mTables;
      /**
       * The maximum length of the patterns.
       */
      private int mMaxPatternLength = 0;
      /**
       * The minimum length of the patterns.
       */
      private int mMinPatternLength = Integer.MAX_VALUE;
      /**
       * The pattern that was found; null if no pattern was found.
       */
      private BoyerMooreTables mFoundPattern;
       
      /**
       * Creates a <code>MultiplePatternFinder</code> object to locate multiple
       * patterns.
       * 
       * @param patterns an array of patterns to search for in the buffer
       */
      MultiplePatternFinder(String... patterns) 
      {
            // Each pattern gets its own tables. The longest and shortest lengths control when
            // findInBuffer searches and how it handles the end of the stream.
            super();
            mTables = new BoyerMooreTables[patterns.length];
            for (int p = 0; p < patterns.length; p++) 
            {
                  final String pattern = patterns[p];
                  final int l = pattern.length();
                  mMaxPatternLength = Math.max(mMaxPatternLength, l);
                  mMinPatternLength = Math.min(mMinPatternLength, l);
                  mTables[p] = new BoyerMooreTables(pattern);
            }
      }
      /**
       * @see oracle.portlet.utils.PatternFinder#getPatternLength()
       */
      @Override
      public int getPatternLength() 
      {
            // Length of the pattern found by the last search. It is 0 before any search and after
            // a failed one.
            return mFoundPattern == null ? 0 : mFoundPattern.getPattern().length;
      }

      /**
       * Finds a pattern in the given buffer, returns the character offset,
       * or -1 if the pattern was not present.
       *
       * @param buffer contains data to be searched.
       * @param grow allows the buffer to grow if necessary to accommodate
       * searching.
       * @return the character offset, or -1 if not present
       * @throws IOException
       */
      @Override
      public int findInBuffer(SearchBuffer buffer, boolean grow) throws IOException 
      {
            boolean checkPatternLength = false;
            // First test: the buffer holds enough characters for the longest pattern. Only at end
            // of stream does the second test try the shortest length and set checkPatternLength,
            // so each pattern is then checked against what remains.
            while (buffer.canSearch(mMaxPatternLength, grow, false)
                  || (buffer.isAtEndOfStream() && (checkPatternLength = buffer.canSearch(
                             mMinPatternLength, grow, true)))) 
            {
                  // The smallest shift over all patterns, so no pattern's possible match is jumped
                  // over.
                  int safeShift = Integer.MAX_VALUE;
                  for (int p = 0; p < mTables.length; p++) 
                  {
                        final BoyerMooreTables tables = mTables[p];
	                    /* Once only the shorter patterns fit before the end of stream,
	                     * skip the patterns longer than what is left in the buffer.
	                     */
	                    if (!checkPatternLength || buffer.canSearch(tables.getPattern().length, grow, false)) 
	                    {
			                  // A negative index means the whole pattern matched at the search
			                  // position.
			                  final int i = buffer.lastNonMatchingCharacter(tables.getPattern());
			                  if (i < 0) 
			                  {
			                        // found the first pattern
			                        mFoundPattern = tables;
			                        // Patterns are tried in array order, so when several match at
			                        // the same position the earliest one wins.
			                        return buffer.getSearchPosition();
			                  }
			                  // not found, so advance
			                  int shift = tables.getGoodSuffixShift(i + 1);
			                  // The bad-character rule is tried only when the good-suffix shift is
			                  // below i + 1. A character above MAX_ASCII_CHARACTER counts as
			                  // absent (index -1). Example: a mismatch at i = 3 on an absent
			                  // character gives a shift of 4.
			                  if (shift < i + 1) 
			                  {
			                        final char c = buffer.getChars()[buffer.getSearchPosition()+i];
			                        final int index = (c > MAX_ASCII_CHARACTER) ? -1 : tables.getRightMostIndex(c);
			                        shift = Math.max(shift, i - index);
			                  }
			                  safeShift = Math.min(safeShift, shift);
	                    }
                  }
                  // If every pattern was skipped as too long, the buffer is not advanced here.
                  if (safeShift < Integer.MAX_VALUE) 
                  {
                        buffer.advanceSearch(safeShift);
                  }
            }
            mFoundPattern = null;
            return -1;
      }

}
