package oracle.portlet.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * SubstitutingReader abstract subclass.
 * Searches stream passed in for pattern passed in and calls method 
 * substitute() upon recognizing that pattern and upon end of the span to replace.
 */
public abstract class SubstitutingReader extends Reader {
  /**
   * Primes the reader passed in using the finder passed in
   * to recognize the start of a span to replace.
   * @param pReader stream text to process
   * @param pStartFinder phrase to recognize text
   */
  public SubstitutingReader(Reader pReader, PatternFinder pStartFinder) {
    mBuffer = new PatternFinder.SearchBuffer(pReader, INITIAL_BUFFER_SIZE);
    mStartFinder = pStartFinder;
  }

  /**
   * Returns the next character in the stream or a -1 if
   * the end of the stream is reached.
   * @return next character of stream
   * @throws IOException if the reader is closed or reading fails
   */
  public int read() throws IOException {
    if (mBuffer == null)
      throw new IOException("stream closed");
    // Only chars before the search position may be handed out; chars from there on may still
    // become part of a span to replace.
    while (mReadPosition >= mBuffer.getSearchPosition())
      if (!fillBuffer())
        return -1;
    return mBuffer.getChars()[mReadPosition++];
  }

  /**
   * Fills next len characters into following position of pCharBuffer
   * passed in.
   * @param pCharBuffer buffer to receive returned chars
   * @param pOffset where in buffer to start filling the chars into
   * @param pLength maximum number of chars to return
   * @return actual number of characters read, -1 is returned if EOF is reached
   * @throws IOException if the reader is closed or reading fails
   */
  public int read(char[] pCharBuffer, int pOffset, int pLength) throws IOException {
    if (mBuffer == null)
      throw new IOException("stream closed");
    // Returns -1 only when nothing could be copied.
    if (mReadPosition >= mBuffer.getSearchPosition() && !fillBuffer())
      return -1;
    int lStillToRead = pLength;
    do {
      // Copies only the already searched part; fillBuffer() supplies more.
      int lCopyLength = Math.min(mBuffer.getSearchPosition() - mReadPosition, lStillToRead);
      char[] lSearchedChars = mBuffer.getChars();
      System.arraycopy(lSearchedChars, mReadPosition, pCharBuffer, pOffset, lCopyLength);
      lStillToRead -= lCopyLength;
      pOffset += lCopyLength;
      mReadPosition += lCopyLength;
    } while (lStillToRead > 0 && fillBuffer());
    int lNumberOfChars = pLength - lStillToRead;
    return lNumberOfChars == 0 ? -1 : lNumberOfChars;
  }

  /**
   * Closes the reader environment of this one.
   * @throws IOException if closing underlying reader raises one
   */
  public void close() throws IOException {
    if (mBuffer != null) {
      mBuffer.close();
      mBuffer = null;
      mStartFinder = null;
    }
  }

  /**
   * Implement this to provide the phrase substitution.
   * Substitutes pPhrase passed in for another string
   * returning that other string.
   * @param pPhrase original phrase from stream
   * @return replacement phrase
   */
  public abstract String substitute(String pPhrase);

  /**
   * Extends search pointer of buffer to contain span to replace.
   * Default implementation just advances search position past
   * phrase searched for.
   * Overriding implementations may return false if there is no
   * span to replace at the front of the buffer.
   * @param pBuffer buffer to advance
   * @return true, if a span was found and buffer was advanced accordingly,
   *         false, if there was no span to advance through
   * @throws IOException if recognizing end of span fails
   */
  public boolean advanceToSpanEnd(PatternFinder.SearchBuffer pBuffer) throws IOException {
    pBuffer.advanceSearch(mStartFinder.getPatternLength());
    return true;
  }

  // Returns true if there is data to process.
  private boolean fillBuffer() throws IOException {
    // When a start pattern is found past position 0, the chars before it are read out first; the
    // next flush moves the match to position 0. A match at 10 releases 10 chars first.
    if (mBuffer == null)
      throw new IOException("stream closed");
    if (!mBuffer.flushSearched())
      return false;
    // The flush moved unread data to the front, so reading restarts at 0.
    mReadPosition = 0;
    if (!mIsAfterStartTag) 
      mIsAfterStartTag = mStartFinder.findInBuffer(mBuffer, false) != -1;
    if (mIsAfterStartTag && mBuffer.getSearchPosition() == 0) {
      if (advanceToSpanEnd(mBuffer)) {
        int lSpanLength = mBuffer.getSearchPosition();
        // The replacement sits before the search position, so it is read out as is and never
        // searched again.
        mBuffer.replace(0, lSpanLength, substitute(new String(mBuffer.getChars(), 0, lSpanLength)));
        // If advanceToSpanEnd() returns false, the flag stays set and the next fill retries
        // without searching for the start again.
        mIsAfterStartTag = false;
      }
    }
    return true;
  }

  private static final int INITIAL_BUFFER_SIZE = 1024;
  private PatternFinder mStartFinder;
  private PatternFinder.SearchBuffer mBuffer;
  // Next character start to read from buffer passed in.
  private int mReadPosition;
  // True when a span start position is found.
  private boolean mIsAfterStartTag;
}
