/*
 * Decides whether a path begins with one of two fixed directory prefixes, using a plain string
 * prefix test.
 */
package comm.asyncfile;

import com.google.common.collect.ImmutableSet;
import app.stream.FluentStream;

public class PathChecker {
   private final ImmutableSet<String> prefixes = ImmutableSet.of("/lava/", "/data/misc/rro/");

   public boolean isAllowedPath(String path) {
      return FluentStream.of(this.prefixes).anyMatch(path::startsWith);
   }
}
