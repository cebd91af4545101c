/*
 * Finds one pattern in a SearchBuffer using Boyer-Moore shifts from precomputed tables, and
 * remembers whether the last search matched so that getPatternLength can report its length.
 */
package oracle.portlet.utils;

import java.io.IOException;

final class SinglePatternFinder extends PatternFinder {
  /**
   * Primes the finding of the passed in pPattern.
   * @param pPattern string to find
   */
  SinglePatternFinder(String pPattern) {
    mTables = new BoyerMooreTables(pPattern);
  }

  public int getPatternLength() {
    return mMatched ? mTables.getPattern().length : 0;
  }

  public int findInBuffer(SearchBuffer pBuffer, boolean pGrowBuffer) throws IOException {
    char[] lPattern = mTables.getPattern();
    while (pBuffer.canSearch(lPattern.length, pGrowBuffer)) {
      int lFound = pBuffer.lastNonMatchingCharacter(lPattern);
      if (lFound < 0) {
        mMatched = true;
        return pBuffer.getSearchPosition();
      }

      int lSymbolShift;
      // This is the good-suffix shift for the suffix matched to the right of mismatch index
      // lFound. When it is under lFound+1, the bad-character shift is also computed and the larger
      // one is used.
      int lMatchShift = mTables.getGoodSuffixShift(lFound + 1);
      if (lMatchShift < lFound + 1) {
        char c = pBuffer.getChars()[pBuffer.getSearchPosition() + lFound];
        // Characters above the table range shift as if absent from the pattern. For example, with
        // pattern abc, a mismatch at index 2 gives 2 - (-1) = 3.
        if (c > MAX_ASCII_CHARACTER)
          lSymbolShift = -1;
        else
          lSymbolShift = mTables.getRightMostIndex(c);
        lMatchShift = Math.max(lMatchShift, lFound - lSymbolShift);
      }
      pBuffer.advanceSearch(lMatchShift);
    }
    // This is cleared before returning -1, so getPatternLength then reports 0.
    mMatched = false;
    return -1;
  }

  private final BoyerMooreTables mTables;
  // True when last findInBuffer() call found a pattern in buffer.
  private boolean mMatched = false;
}
