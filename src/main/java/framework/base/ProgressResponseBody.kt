/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress to a ProgressListener. Content
 * type and length are passed straight through to the wrapped body. source() wraps the body's
 * source in a counting ForwardingSource, then buffers and caches it, so every caller shares one
 * stream and one byte counter.
 */
package framework.base

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

internal class ProgressResponseBody(private val responseBody: ResponseBody, private val progressListener: ProgressListener) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource? {
        // The wrapped source is built only once. Building it again would restart the count and
        // read the underlying source twice.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()))
        }
        return bufferedSource
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            /**
             * Bytes read so far; each read reports them to the listener, with done at the end.
             */
            internal var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A return of -1 means the stream is exhausted. It is not added, so the total
                // stays correct.
                if (bytesRead != -1L) totalBytesRead += bytesRead
                // Called on every read, including the last one. For example, reads of 4096 bytes,
                // then 904, then -1 against a length of 5000 report (4096,5000,false), then
                // (5000,5000,false), then (5000,5000,true).
                progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
