/*
 * Callback that receives download progress: cumulative bytes read, total length, and whether the
 * download is done.
 */
package framework.base

internal interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
