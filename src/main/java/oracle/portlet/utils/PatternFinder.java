package oracle.portlet.utils;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract super-class for finders of a pattern recognized by means of the Boyer-Moore algorithm.
 */
public abstract class PatternFinder {
  /**
   * Creates an instance recognizing the patterns passed in.
   * @param patterns strings to find
   * @return corresponding PatternFinder object
   */
  public static PatternFinder getInstance(String... patterns) {
    // Exactly one pattern uses the single-pattern finder; any other count, including none, takes
    // the multiple-pattern branch.
    if (patterns.length == 1) {
      return new SinglePatternFinder(patterns[0]);
    }
    else {
      return new MultiplePatternFinder(patterns);
    }
  }

  /**
   * Length of pattern recently recognized.
   * @return 0 = last findInBuffer() returned a -1
   *         (= pattern couldn't be recognized)
   */
  public abstract int getPatternLength();

  /**
   * Search for pattern in specified buffer starting at its search pointer
   * and looking until end of buffer.
   * Advances buffer's search pointer according to the Boyer-Moore algorithm.
   * Also may advance the buffer's search pointer to the end of the buffer if
   * there was no hope to find the pattern in the now searched buffer.
   * @param buffer SearchBuffer to use
   * @param growBuffer allow SearchBuffer's internal buffer to grow if necessary
   * @return -1 = pattern not found
   *         other = starting position of matched pattern in SearchBuffer
   * @throws IOException if reading from the underlying reader fails
   */
  public abstract int findInBuffer(SearchBuffer buffer, boolean growBuffer) throws IOException;

  // Helper class containing the Boyer-Moore tables for one pattern.
  protected static final class BoyerMooreTables {
    /**
     * Bad-character table for chars 0..255; entries stay -1 for chars absent from the first
     * length-1 pattern positions. For "abcab": a=3, b=1, c=2, since the final 'b' is left out.
     */
    public BoyerMooreTables(String pPattern) {
      mPattern = pPattern.toCharArray();
      mRightMostIndexes = new int[MAX_ASCII_CHARACTER + 1];
      Arrays.fill(mRightMostIndexes, -1);
      int i;
      for (i = 0; i < mPattern.length - 1; i++) {
        if (mPattern[i] > MAX_ASCII_CHARACTER)
          throw new IllegalArgumentException("Only ASCII characters are allowed in pattern to find.");
        mRightMostIndexes[mPattern[i]] = i;
      }
      int j;
      int p;
      int[] f;
      /**
       * Computes the good suffix shifts. For each suffix start position,
       * f records where the widest border of that suffix starts.
       */
      j = mPattern.length + 1;
      // Indexed by the pattern position just after the mismatch (lFound + 1), so index length
      // serves a mismatch on the last char.
      mGoodSuffixShifts = new int[j];
      f = new int[j];
      // Sentinel length + 1 means "no border" for the empty suffix.
      f[mPattern.length] = j;
      for (i = mPattern.length; i > 0; ) {
        // Walks to narrower borders; only the first shift found for j is kept, as it is the
        // smallest.
        while (j <= mPattern.length && mPattern[i - 1] != mPattern[j - 1]) {
          if (mGoodSuffixShifts[j] == 0)
            mGoodSuffixShifts[j] = j - i;
          j = f[j];
        }
        j--; i--;
        f[i] = j;
      }
      // Positions left at zero get the shift of the widest border of the whole pattern, moving to
      // the next narrower border once j passes it.
      p = f[0];
      for (j = 0; j <= mPattern.length; j++) {
        if (mGoodSuffixShifts[j] == 0)
          mGoodSuffixShifts[j] = p;
        if (j == p)
          p = f[p];
      }
    }
    public char[] getPattern() {
      return mPattern;
    }
    public int getRightMostIndex(int pIndex) {
      return mRightMostIndexes[pIndex];
    }
    public int getGoodSuffixShift(int pIndex) {
      return mGoodSuffixShifts[pIndex];
    }
    private final char[] mPattern;
    private final int[] mRightMostIndexes;
    private final int[] mGoodSuffixShifts;
  }

  /**
   * Highest character value allowed in a pattern to find.
   */
  protected final static int MAX_ASCII_CHARACTER = 255;

  /**
   * Helper class implementing a buffer to search for patterns
   * while reading data through a Reader.
   */
  public static class SearchBuffer {
    /**
     * The size is only a starting capacity; growBuffer() enlarges the array on demand.
     */
    public SearchBuffer(Reader pReader, int pInitialSize) {
      mReader = pReader;
      mBuffer = new char[pInitialSize];
    }
    public char[] getChars() {
      return mBuffer;
    }
    public int getLength() {
      return mBufferLength;
    }
    public int getSearchPosition() {
      return mSearchPosition;
    }
    /**
     * True when pCharsToCheck chars exist from the search position, growing and reading first if
     * allowed. After close(), mBuffer is null and the resulting NullPointerException is reported
     * as an IOException.
     */
    public boolean canSearch(int pCharsToCheck, boolean pGrow, boolean pLimitByLengthPassedIn)
      throws IOException {
      try {
        int lMinLength = pCharsToCheck + mSearchPosition;
        if (lMinLength <= mBufferLength)
          return true;
        else if (pGrow && lMinLength <= growBuffer(lMinLength))
          return true;
        else {
          // At end of stream a tail shorter than the pattern can never match, so it counts as
          // searched and the next flush discards it.
          if (mIsAtEnd && pLimitByLengthPassedIn && mBufferLength - mSearchPosition < pCharsToCheck)
            mSearchPosition = mBufferLength;
          return false;
        }
      }
      catch (NullPointerException npe) {
        logFine("canSearch()", "Caught '" + npe + "' => reader already closed.");
        throw new IOException("Reader already closed");
      }
    }
    public boolean canSearch(int pCharsToCheck, boolean pGrow) throws IOException {
      return canSearch(pCharsToCheck, pGrow, true);
    }
    /**
     * Compares right to left and returns the pattern index of the rightmost mismatch, or -1 on a
     * full match.
     */
    public int lastNonMatchingCharacter(char[] pSearchedFor) throws IOException {
      if (!canSearch(pSearchedFor.length, false))
        throw new IllegalStateException("Attempt to search beyond buffer end");
      else {
        try {
          int j;
          for (j = pSearchedFor.length - 1; j >= 0; j--)
            if (pSearchedFor[j] != mBuffer[j + mSearchPosition])
              break;
          return j;
        }
        catch (NullPointerException npe) {
          logFine("lastNonMatchingCharacter()", "Caught '" + npe + "' => reader already closed.");
          throw new IOException("Reader already closed");
        }
      }
    }
    public void advanceSearch(int pHowMuchToAdvance) {
      // Clamped so the search position never passes the data length.
      mSearchPosition = Math.min(mSearchPosition + pHowMuchToAdvance, mBufferLength);
    }
    public boolean flushSearched() throws IOException {
      try {
        // Drops already searched chars, moves the rest to the front and refills. Returns whether
        // unsearched data remains.
        if (mSearchPosition > 0) {
          if (mSearchPosition < mBufferLength) {
            mBufferLength -= mSearchPosition;
            // arraycopy handles the overlapping source and target in the same array.
            System.arraycopy(mBuffer, mSearchPosition, mBuffer, 0, mBufferLength);
            mSearchPosition = 0;
          }
          else {
            mSearchPosition -= mBufferLength;
            mBufferLength = 0;
          }
        }
        fillUp();
        return mSearchPosition < mBufferLength;
      }
      catch (NullPointerException npe) {
        logFine("flushSearched()", "Caught '" + npe + "' => reader already closed.");
        throw new IOException("Reader already closed");
      }
    }
    /**
     * Replaces chars [pStartPosition, pEndPosition) with pReplacement. A search position at or
     * past the span end moves by the length difference, so it stays on the same char.
     */
    public void replace(int pStartPosition, int pEndPosition, String pReplacement)
    throws IOException {
      int oldTokenLength = pEndPosition - pStartPosition;
      int newTokenLength = pReplacement.length();
      int spanLengthDiff = newTokenLength - oldTokenLength;
      mBufferLength += spanLengthDiff;
      if (mSearchPosition >= pEndPosition)
        mSearchPosition += spanLengthDiff;
      try {
        char[] oldBuffer = mBuffer;
        char[] newBuffer;
        // A grown array is sized exactly to the new length, with no spare increment.
        if (mBufferLength > mBuffer.length) {
          newBuffer = new char[mBufferLength];
          // Copy content up to span start
          if (pStartPosition > 0)
            System.arraycopy(oldBuffer, 0, newBuffer, 0, pStartPosition);
        }
        else
          newBuffer = mBuffer;
        // Copy rest of buffer to new location according to new span length
        if (spanLengthDiff != 0 || newBuffer != mBuffer) {
          // New start of the text after the span. Replacing 0..5 with 8 chars puts the tail at 8.
          int restLengthDiff = pEndPosition + spanLengthDiff;
          if (restLengthDiff < mBufferLength)
            System.arraycopy(oldBuffer, pEndPosition, newBuffer, restLengthDiff, mBufferLength - restLengthDiff);
        }
        // Copy replacement if any
        pReplacement.getChars(0, newTokenLength, newBuffer, pStartPosition);
        mBuffer = newBuffer;
      }
      catch (NullPointerException npe) {
        logFine("replace()", "Caught '" + npe + "' => reader already closed.");
        throw new IOException("Reader already closed");
      }
    }
    public void close() throws IOException {
      if (mReader != null) {
        mReader.close();
        mReader = null;
        // Nulling the buffer makes later calls fail as "reader already closed"; a second close()
        // does nothing.
        mBuffer = null;
      }
    }
    public boolean isAtEndOfStream() {
      return mIsAtEnd;
    }
    private int growBuffer(int pListenerWantsMinimum) throws IOException {
      if (pListenerWantsMinimum >= mBuffer.length) {
        // Rounds up to the next multiple of SIZE_INCREMENT, always adding at least one: 1030 gives
        // 1536, and 1024 gives 1536 as well.
        pListenerWantsMinimum += SearchBuffer.SIZE_INCREMENT - (pListenerWantsMinimum % SearchBuffer.SIZE_INCREMENT);
        char[] lNewBuffer = new char[pListenerWantsMinimum];
        System.arraycopy(mBuffer, 0, lNewBuffer, 0, mBufferLength);
        mBuffer = lNewBuffer;
        fillUp();
      }
      return mBufferLength;
    }
    /**
     * Reads until the array is full or read() returns -1. Only -1 sets mIsAtEnd; after that, calls
     * return at once.
     */
    private void fillUp() throws IOException {
      if (mIsAtEnd)
        return;
      // One failed read is retried; a second failure is thrown to the caller.
      final int RETRY_LIMIT = 1;
      int nRetries = 0;
      for (int count = 0;;) {
        try {
          while (mBufferLength < mBuffer.length && (count = mReader.read(mBuffer, mBufferLength,
            mBuffer.length - mBufferLength)) != -1) {
            mBufferLength += count;
          }
        }
        catch (IOException ioe) {
          if (nRetries < RETRY_LIMIT) {
            if (LOGGER.isLoggable(Level.FINE))
              logFine("fillUp()", "Caught '" + ioe + "' reading from stream. Will retry.");
            nRetries++;
            continue;
          }
          else
            throw ioe;
        }
        mIsAtEnd = count == -1;
        break;
      }
    }
    private char[] mBuffer;
    private int mBufferLength;
    private Reader mReader;
    private boolean mIsAtEnd;
    private int mSearchPosition;
    private static final int SIZE_INCREMENT = 512;
  }

  private static final String CLASS = PatternFinder.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS);

  private static void logFine(String pMethod, String pMessage) {
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.fine(CLASS + '.' + pMethod + ": " + pMessage);
  }
}
