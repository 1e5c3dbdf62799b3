package ru.fenvaro.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * An entity wrapper that enables GZIP decompression of response entities.
 */
final class DecompressingEntity extends HttpEntityWrapper {
	/**
	 * Kept as fields so consumeContent can close the streams that getContent opened.
	 */
	InputStream source;
	PushbackInputStream pushback;
	GZIPInputStream gzip;

	/**
	 * Creates a new DecompressingEntity wrapping the specified
	 * HttpEntity.
	 * 
	 * @param wrapped
	 *           The entity to wrap
	 */
	public DecompressingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	/**
	 * Closes all streams opened, then consumes the wrapped entity.
	 */
	public final void consumeContent() throws IOException {
		ApiClient.closeQuietly(source);
		ApiClient.closeQuietly(pushback);
		ApiClient.closeQuietly(gzip);
		super.consumeContent();
	}

	@Override
	/**
	 * Returns a GZIPInputStream wrapping the wrapped entity's content,
	 * if the content is not actually compressed, a PushbackInputStream
	 * underpinning the entity's getContent() is returned instead.
	 */
	public final InputStream getContent() throws IOException {
		source = wrappedEntity.getContent();
		// The buffer of 2 lets both signature bytes be unread back into the stream.
		pushback = new PushbackInputStream(source, 2);

		final boolean gzipped;
		if (pushback != null) {
			byte[] signature = new byte[2];
			// May return fewer than 2 bytes, or -1 at end of stream.
			int signatureLength = pushback.read(signature);
			// push back only the bytes actually read
			if (signatureLength > 0)
				pushback.unread(signature, 0, signatureLength);
			// Little-endian: bytes 0x1f, 0x8b give 0x8b1f, which equals GZIP_MAGIC.
			int head = (signature[0] & 0x00FF) | ((signature[1] << 8) & 0xFF00);
			// The length check matters because after a short read the unfilled signature bytes
			// stay 0.
			if (signatureLength == 2 && GZIPInputStream.GZIP_MAGIC == head)
				gzipped = true;
			else
				gzipped = false;
		} else
			gzipped = false;

		if (gzipped) {
			// The pushed-back bytes are read again here, so GZIPInputStream sees the full header.
			gzip = new GZIPInputStream(pushback);
			return gzip;
		} else
			return pushback;
	}

	@Override
	public final long getContentLength() {
		// Returns 0 when nothing is wrapped. Otherwise returns the wrapped length, which counts
		// the compressed bytes rather than the decompressed stream.
		return wrappedEntity == null ? 0 : wrappedEntity.getContentLength();
	}
}
