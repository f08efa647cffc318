/*
 * A RandomAccessFile whose single-byte reads are served from a 512-byte buffer, while bulk reads,
 * all writes and seeks discard the buffer and go straight to the underlying file. The logical
 * position is worked out from three counters instead of being read from the file. After a buffered
 * fill the real file pointer sits ahead of that logical position. So every unbuffered operation
 * first seeks the real file back to where the caller believes it is.
 */
package com.a.a.b.persistence;

import java.io.IOException;
import java.io.RandomAccessFile;

@SuppressWarnings("all")
public final class BufferedRandomAccessFile extends RandomAccessFile {

	private byte buffer[];

	private int validLength = 0; // * 当前缓冲区中数据的长度

	private int bufferPos = 0; // * 当前文件指针在缓冲区中的位置。

	private long bufferEndOffset = 0; // * 当前文件指针所指向的缓冲区（中的数据）对应的文件长度。

	private final int bufferSize;

	/*
	 * // 相关定义 getFilePointer(); // 返回此文件中的偏移量：
	 * bufferEndOffset - validLength + bufferPos
	 */
	@Override
	public long getFilePointer() { // 返回此文件中的偏移量。
		// For example, after one fill of 512 bytes starting at offset 0, bufferEndOffset is 512
		// and validLength is 512; after three single-byte reads bufferPos is 3, giving 512 - 512 +
		// 3 = 3.
		return bufferEndOffset - validLength + bufferPos;
	}

	private BufferedRandomAccessFile(String path, String mode, byte marker) throws IOException {
		super(path, mode); // 调用父类的构造器

		validLength = 0; // 初始化缓冲区的长度为0
		bufferPos = 0; // 初始化指针位子为0

		bufferEndOffset = super.getFilePointer(); // 初始化为缓冲区对应的文件偏移量的值：0

		bufferSize = 512;
		buffer = new byte[bufferSize]; // 初始化 buffer
	}

	public BufferedRandomAccessFile(String file, String mode) throws IOException {
		this(file, mode, (byte) 0);
	}

	@Override
	public int read() throws IOException { // 读取单个字节 (无符号)
		int ret = -1;

		// A refill reads a full bufferSize chunk from the current real pointer; at end of file n
		// is -1 and the counters stay as they were.
		if (bufferPos >= validLength) { // 如果缓冲区已耗尽...

			// 从磁盘中读取
			int n = super.read(buffer, 0, bufferSize);
			if (n >= 0) {
				bufferEndOffset += n;
				validLength = n;
				bufferPos = 0;
			}
			if (n < 0)
				return ret;
		}
		if (validLength != 0) {
			ret = buffer[bufferPos++] & 0xff; // 自动移动文件指针位置
		}
		return ret;
	}

	@Override
	public void seek(long pos) throws IOException {
		resetBuffer(pos);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Without this seek the direct read would start at the end of the last fill, skipping
		// bytes still unread in the buffer.
		resetBuffer(getFilePointer());
		int n = super.read(b, off, len);
		// The buffer is empty here, so setting bufferEndOffset to the real pointer makes
		// getFilePointer report exactly that pointer.
		bufferEndOffset = super.getFilePointer();
		return n;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public void write(int b) throws IOException {
		resetBuffer(getFilePointer());
		super.write(b);
		bufferEndOffset = super.getFilePointer();
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		resetBuffer(getFilePointer());
		super.write(b, off, len);
		bufferEndOffset = super.getFilePointer();
	}

	// 将底层文件指针移到 pos 并清空缓冲区
	private void resetBuffer(long pos) throws IOException {
		// With validLength and bufferPos zeroed, getFilePointer returns pos until the next fill or
		// direct operation.
		super.seek(pos);
		bufferEndOffset = pos;
		validLength = 0;
		bufferPos = 0;
	}
}
