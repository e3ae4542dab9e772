/*
 * Encodes either a segment or a closed state in one Any? value. Closed is recognised by identity
 * with b_2.a().
 */
package coroutine.internal

import coroutine.internal.b_2
import coroutine.internal.c0_2

internal class SegmentOrClosed<S : c0_2<S>>
inline fun <S : c0_2<S>> wrap(segment: Any?): Any? = segment
inline fun <S : c0_2<S>> asSegment(segmentOrClosed: Any?): S =
    if (segmentOrClosed === b_2.a()) {
        // Asking for the segment of a closed value throws IllegalStateException. Any other value
        // is cast unchecked to S.
        error("Does not contain segment")
    } else {
        segmentOrClosed as S
    }

internal inline fun isClosed(segmentOrClosed: Any?) = segmentOrClosed === b_2.a()
