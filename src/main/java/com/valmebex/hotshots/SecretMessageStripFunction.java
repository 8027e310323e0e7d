/*
 * Function form of SecretMessageActivity.stripSuperfluous, so that method can be passed wherever a
 * String-to-String Function is required, such as a stream map step.
 */
package com.valmebex.hotshots;

import java.util.function.Function;

final class SecretMessageStripFunction implements Function<String, String> {
   private final String handleApply(String input) {
      return SecretMessageActivity.stripSuperfluous(input);
   }

   public SecretMessageStripFunction() {
   }

   @Override
   public final String apply(String input) {
      return this.handleApply(input);
   }
}
