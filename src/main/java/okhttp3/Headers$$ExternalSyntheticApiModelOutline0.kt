package okhttp3

import java.util.concurrent.CompletableFuture
import java.util.stream.Stream

object `Headers$$ExternalSyntheticApiModelOutline0` {
  // Reads a cached value from the coroutines constructor cache (a ClassValue).
  @JvmStatic
  fun m(receiver: ClassValue<*>, key: Class<*>): Any? {
    return receiver.get(key)
  }

  /**
   * Each call returns a new, uncompleted future.
   */
  @JvmStatic
  fun m(): CompletableFuture<Any> = CompletableFuture<Any>()

  /**
   * Spreading copies the array, so later changes to values never reach the stream.
   */
  @JvmStatic
  fun m(values: Array<Any?>): Stream<Any?> = Stream.of(*values)

  @JvmStatic
  fun m_2() = Unit
}
