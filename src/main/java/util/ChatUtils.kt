package util

import java.io.InputStream

/** All of [stream] as UTF-8 text; the stream is closed. */
fun readStreamAsString(stream: InputStream): String = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
