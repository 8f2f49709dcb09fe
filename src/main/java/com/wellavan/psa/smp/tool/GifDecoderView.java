/*
 * Decodes a whole GIF file into full-screen ARGB bitmaps with one delay per frame, then cycles
 * through them on the main looper. playGif stops any running animation and parses the file through
 * the shared in field. It sets playable when at least one frame came out and calls restart, which
 * posts nextFrame. nextFrame shows the current frame and posts itself again after that frame's
 * delay. frames, delays and current are shared by the decoder and the runnable, and stop removes
 * pending posts before decode clears the lists.
 */
package com.wellavan.psa.smp.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * ImageView qui décode un fichier GIF et affiche ses images l'une après l'autre.
 * playable vaut true tant qu'un GIF est chargé.
 */
public class GifDecoderView extends ImageView {

	/**
	 * Set only by playGif, to true when decoding produced at least one frame; restart does nothing
	 * while it is false.
	 */
	public boolean playable = false;

	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private ArrayList<Integer> delays = new ArrayList<Integer>();
	/**
	 * Index of the frame nextFrame shows next; it wraps around the frame count.
	 */
	private int current = 0;
	/**
	 * Cleared by stop, so a runnable that is already running returns without showing a frame or
	 * posting again.
	 */
	private boolean running = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!running || frames.isEmpty())
				return;
			setImageBitmap(frames.get(current));
			int delay = delays.get(current);
			// With three frames, current goes 0, 1, 2, 0.
			current = (current + 1) % frames.size();
			// A single-frame GIF is shown once and never posted again.
			if (frames.size() > 1)
				handler.postDelayed(this, delay);
		}
	};

	public GifDecoderView(Context context) {
		super(context);
	}

	public GifDecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifDecoderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Décode le fichier puis lance l'animation depuis la première image
	public void playGif(File f) throws IOException {
		stop();
		InputStream in = new FileInputStream(f);
		try {
			decode(in);
		} finally {
			in.close();
		}
		// A file with no image block leaves playable false, so restart returns without posting
		// anything.
		playable = !frames.isEmpty();
		current = 0;
		restart();
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(nextFrame);
	}

	public void restart() {
		if (!playable)
			return;
		// Removing any pending post first means restart never leaves two chains of nextFrame
		// running.
		stop();
		running = true;
		// current is not reset here, so restart carries on from the next frame in sequence; only
		// playGif sets it back to 0.
		handler.post(nextFrame);
	}

	// Nombre d'images du GIF chargé
	public int getFrameCount() {
		return frames.size();
	}

	// ---------- décodage GIF (LZW) ----------

	private InputStream in;

	/**
	 * Any end of stream inside a structure is treated as truncation. The top-level block loop in
	 * decode reads the stream directly, so end of stream there ends decoding instead.
	 */
	private int read() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new IOException("GIF tronqué");
		return b;
	}

	private int readShort() throws IOException {
		// Little-endian: the bytes 0x34 then 0x12 give 0x1234.
		return read() | (read() << 8);
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++)
			table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		return table;
	}

	// Lit une suite de sous-blocs jusqu'au bloc vide
	private byte[] readBlocks() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		// Each sub-block starts with its length byte, and a zero length ends the sequence: the
		// bytes 02 AA BB 00 give AA BB.
		while ((n = read()) > 0) {
			for (int i = 0; i < n; i++)
				out.write(read());
		}
		return out.toByteArray();
	}

	private void decode(InputStream stream) throws IOException {
		in = stream;
		frames.clear();
		delays.clear();
		byte[] sig = new byte[6];
		for (int i = 0; i < 6; i++)
			sig[i] = (byte) read();
		// Only the three-letter prefix is checked; the version bytes are read and then ignored.
		if (!new String(sig, "US-ASCII").startsWith("GIF"))
			throw new IOException("Pas un fichier GIF");
		int width = readShort();
		int height = readShort();
		int packed = read();
		read(); // couleur de fond
		read(); // rapport d'aspect
		// Bit 7 flags a global colour table, and the low three bits n give 2 << n entries: n = 7
		// gives 256.
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
		// One canvas is kept for every frame, so each image is drawn over the pixels left by the
		// previous ones and every bitmap covers the full logical screen.
		int[] canvas = new int[width * height];
		// Defaults used until a graphic control extension sets them. The delay carries over to
		// later images, while transparency is reset after each image.
		int delay = 100;
		int transparent = -1;
		while (true) {
			int code = in.read();
			// 0x3B is the GIF trailer.
			if (code < 0 || code == 0x3B)
				break;
			// 0x21 starts an extension: a label followed by sub-blocks. Only the graphic control
			// extension (0xF9) is used; other extensions are read and skipped.
			if (code == 0x21) {
				int label = read();
				byte[] data = readBlocks();
				if (label == 0xF9 && data.length >= 4) {
					// The delay is stored in hundredths of a second and is multiplied by 10 to get
					// milliseconds, with a floor of 20: 0 gives 20 ms and 5 gives 50 ms.
					delay = Math.max(20, ((data[1] & 0xFF) | ((data[2] & 0xFF) << 8)) * 10);
					// Bit 0 of the flags turns on the transparent index held in byte 3; otherwise
					// the value is -1, which no unsigned pixel index can equal.
					transparent = (data[0] & 1) != 0 ? data[3] & 0xFF : -1;
				}
			} else if (code == 0x2C) {
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int ipacked = read();
				// A local table replaces the global one for this image only; with neither, table
				// is null and no pixel of the image is drawn.
				int[] table = (ipacked & 0x80) != 0 ? readColorTable(2 << (ipacked & 7)) : globalTable;
				boolean interlaced = (ipacked & 0x40) != 0;
				int minCodeSize = read();
				// lzw always returns iw*ih indices, leaving zeros for any it could not decode.
				byte[] pixels = lzw(readBlocks(), minCodeSize, iw * ih);
				for (int p = 0; p < iw * ih; p++) {
					// Interlaced images store their rows by pass, so the nth stored row is mapped
					// to its real row.
					int row = interlaced ? interlacedRow(p / iw, ih) : p / iw;
					int x = ix + p % iw, y = iy + row;
					int index = pixels[p] & 0xFF;
					// Skips transparent pixels, pixels outside the logical screen and indices past
					// the table, so the canvas keeps its earlier value there.
					if (index != transparent && x < width && y < height && table != null && index < table.length)
						canvas[y * width + x] = table[index];
				}
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay);
				// A transparent index applies only to the image that follows it.
				transparent = -1;
			} else {
				// Any other block id ends decoding with an exception, which leaves playGif before
				// playable and restart are reached.
				throw new IOException("Bloc GIF inconnu : " + code);
			}
		}
	}

	// Ligne réelle de la ligne n d'une image entrelacée (passes 8, 8, 4, 2)
	private static int interlacedRow(int n, int h) {
		int[] starts = {0, 4, 2, 1};
		int[] steps = {8, 8, 4, 2};
		for (int pass = 0; pass < 4; pass++) {
			int count = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (n < count)
				return starts[pass] + n * steps[pass];
			n -= count;
		}
		// Reached only when n is not below h.
		return n;
	}

	/**
	 * Decodes GIF variable-width LZW codes, packed least-significant bit first, into count palette
	 * indices. Codes below clear are single literals. A higher code k stands for the string of
	 * prefix[k] followed by suffix[k]. Each string is rebuilt backwards on stack and then popped
	 * into out.
	 */
	private static byte[] lzw(byte[] data, int minCodeSize, int count) {
		byte[] out = new byte[count];
		// With minCodeSize 2: clear is 4, end is 5, the first free code is 6, and codes start 3
		// bits wide.
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// One extra slot over the table size holds the leading byte pushed for a code that is not
		// yet defined.
		byte[] stack = new byte[4097];
		int codeSize = minCodeSize + 1, available = clear + 2, old = -1, first = 0;
		int bits = 0, datum = 0, pos = 0, op = 0;
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;
		while (op < count) {
			while (bits < codeSize && pos < data.length) {
				// Each new byte goes above the bits already held, which is how GIF packs its
				// codes.
				datum |= (data[pos++] & 0xFF) << bits;
				bits += 8;
			}
			if (bits < codeSize)
				break;
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			// A clear code resets the code width and the table size. old = -1 makes the next code
			// a plain literal.
			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			// The first code after a clear, or at the start, is output directly and adds no table
			// entry.
			if (old == -1) {
				out[op++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			// in keeps the code as it was read; it becomes old once its string has been output.
			int in = code, top = 0;
			// A code not yet in the table stands for old's string plus old's first byte. That
			// first byte is pushed and the walk starts from old.
			if (code >= available) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Follows the prefix chain down to a literal, pushing suffixes in reverse order.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			// The new entry is old's string plus the first byte of the current string. The table
			// stops at 4096 entries, after which codes are decoded with no additions.
			if (available < 4096) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				// The width grows when available reaches a power of two: codeSize 3 with available
				// 8 moves to 4 bits. It never passes 12 bits.
				if ((available & ((1 << codeSize) - 1)) == 0 && available < 4096)
					codeSize++;
			}
			old = in;
			// Popping restores reading order, and output stops at count even if the string is
			// longer.
			while (top > 0 && op < count)
				out[op++] = stack[--top];
		}
		return out;
	}
}
