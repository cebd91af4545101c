package oracle.portlet.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A InputStream implementation that may be used to convert a input stream from
 * one character encoding to another.
 */
public class BufferedInputStreamConverter extends InputStream {
	/** Default size for character and byte buffers */
	private static final int DEFAULT_BUFFER_SIZE = 1024;
	/** Stream to read data from */
	private Reader mReader;
	/** Reader buffer */
	private char[] mCharBuff;
	/** Stream writer that writes data to our byte stream */
	private PrintWriter mWriter;
	/** ByteArrayOutputStream that recieves data from the writer */
	private ByteArrayOutputStream mByteStream;
	/** The bytes in the byte stream */
	private byte[] mByteBuff;
	/**
	 * Marks the index (in mByteBuff) of the next byte that will be returned by
	 * read().
	 */
	private int mNextByte;
	/**
	 * Use to mark if we have reached the end of the reader, independent of the
	 * status of the byte array
	 */
	private boolean mIsAtEnd;

	/**
	 * Create a buffered input stream that converts data in another input stream
	 * 
	 * @param in
	 *            the input stream to convert
	 * @param inEncoding
	 *            the encoding of in
	 * @param outEncoding
	 *            the encoding of this stream
	 * @param buffSize
	 *            the internal buffer size
	 * @throws UnsupportedEncodingException
	 *             if either the inEncoding or outEncoding is unrecognized
	 */
	public BufferedInputStreamConverter(InputStream in, String inEncoding,
			String outEncoding, int buffSize)
			throws UnsupportedEncodingException {
		this(new InputStreamReader(in, inEncoding), outEncoding, buffSize);
	}

	/**
	 * Create a buffered input stream that converts data in another reader
	 * 
	 * @param in
	 *            the reader whose data is to be converted
	 * @param outEncoding
	 *            the encoding of this stream
	 * @param buffSize
	 *            the internal buffer size
	 * 
	 * @throws UnsupportedEncodingException
	 *             if outEncoding is unrecognized
	 */
	public BufferedInputStreamConverter(Reader in, String outEncoding,
			int buffSize) throws UnsupportedEncodingException {
		this.mReader = in;
		// buffSize is the number of chars per read from the Reader and must be positive. The bytes
		// produced per chunk depend on the output encoding and can exceed buffSize.
		this.mCharBuff = new char[buffSize];
		this.mByteStream = new ByteArrayOutputStream(buffSize);
		// Autoflush only acts on println, printf and format, so hasMore flushes explicitly after
		// each write.
		this.mWriter = new PrintWriter(new OutputStreamWriter(mByteStream,
				outEncoding), true);
	}

	/**
	 * Create a buffered input stream that converts data in another input stream
	 * 
	 * @param in
	 *            the input stream to convert
	 * @param inEncoding
	 *            the encoding of in
	 * @param outEncoding
	 *            the encoding of this stream
	 * 
	 * @throws UnsupportedEncodingException
	 *             if either the inEncoding or outEncoding is unrecognized
	 */
	public BufferedInputStreamConverter(InputStream in, String inEncoding,
			String outEncoding) throws UnsupportedEncodingException {
		this(in, inEncoding, outEncoding, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * Reads the next converted byte of data from the input stream. The value
	 * byte is returned as an int in the range 0 to 255. If no byte is available
	 * because the end of the stream has been reached, the value -1 is returned.
	 * This method blocks until input data is available, the end of the stream is
	 * detected, or an exception is thrown.
	 * 
	 * @return the next byte of the converted data, or <code>-1</code> if the end
	 *         of the converted data is reached.
	 * @exception IOException
	 *                if this input stream has been closed
	 */
	@Override
	public int read() throws IOException {
		ensureOpen();
		if (!hasMore()) {
			return -1;
		}
		// Masking maps the signed byte to 0 through 255, so byte -1 becomes 255 and -1 stays free
		// to mean end of stream.
		return mByteBuff[mNextByte++] & 0xFF;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from the contained input stream into an array of bytes.
	 * 
	 * @param b the buffer into which the data is read.
	 * 
	 * @param off the start offset of the data.
	 *            
     * @param len the maximum number of bytes read.
     * 
     * @return the total number of bytes read into the buffer, or <code>-1</code>
     *          if there is no more data because the end of the stream has been reached.
     *                  
     * @exception IOException if an I/O error occurs. In particular, an <code>IOException</code>
     *            will be thrown if this input stream has already been closed.
     *            
     * @see InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException {
		if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0 ||
                   off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
		// Argument checks run before the closed check, so bad arguments raise their own exception
		// even on a closed stream.
		ensureOpen();
		
		int bytesToRead = len;
		int writePos = off;
		
		// Keeps converting further chunks until len bytes are copied or the reader ends, so one
		// call can block across several reads of the reader.
		while (bytesToRead > 0) {
			if (!hasMore()) {
		        // We mimic the InputStream.read() behaviour here, which is to return
		        // what we've been able to read if we can't fill the buffer
				return (bytesToRead < len) ? len - bytesToRead : -1;
			}
			int nextChunk = Math.min(bytesToRead, mByteBuff.length - mNextByte);
			System.arraycopy(mByteBuff, mNextByte, b, writePos, nextChunk);
			bytesToRead -= nextChunk;
			writePos += nextChunk;
			mNextByte += nextChunk;
		}
		return len;
	}

	/**
	 * Returns the number of converted bytes remaining in the current buffer.
	 * 
	 * @return an estimate of the number of converted bytes remaining
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	@Override
	public int available() throws IOException {
		if (mByteBuff == null) {
			return 0;
		}
		// Counts only bytes already converted; text still in the reader is not included. After
		// close this returns 0.
		return mByteBuff.length - mNextByte;
	}

	/**
	 * Closes the contained Reader
	 * @throws IOException if an error occurs on closing the Reader
	 */
	@Override
	public void close() throws IOException {
		// Guarding on mReader makes a second close do nothing.
		if (mReader != null) {
			mReader.close();
			mReader = null;
			mCharBuff = null;
			mWriter.close();
			mWriter = null;
			mByteStream = null;
			mByteBuff = null;
		}
	}

	/**
	 * Checks to see if the reader still has at least one byte to return
	 * @return true if there is at least one byte to return in the current byte
	 * buffer. A new buffer is retrieved if the current one is exhausted and the
	 * last byte has not been returned.
	 * @throws IOException
	 */
	private boolean hasMore() throws IOException {
		if (mByteBuff == null || mNextByte >= mByteBuff.length) {
			// Only refill mCharBuff if we have more in the reader
			if (mIsAtEnd) {
				// Once the reader has returned -1 it is never read again.
				return false;
			}
			// Read chars into mCharBuff up to it's max length
			int charsRead = mReader.read(mCharBuff);

			// If we don't have more then mark the end of the reader
			if (charsRead < 0) {
				mByteBuff = null;
				mIsAtEnd = true;
				return false;
			}

			// Create our converted byte buffer
			mWriter.write(mCharBuff, 0, charsRead);
			// The flush pushes the encoder's output into mByteStream; without it toByteArray could
			// miss bytes.
			mWriter.flush();
			mByteBuff = mByteStream.toByteArray();
			mNextByte = 0;
			// Reset after the copy so the next chunk starts from an empty stream and no byte is
			// returned twice.
			mByteStream.reset();
		}
		return true;
	}

	/**
	 * @throws IOException
	 *             if the reader or byte stream has been closed
	 */
	private void ensureOpen() throws IOException {
		if (mReader == null) {
			throw new IOException("BufferedInputStreamConverter already closed");
		}
	}

}
