package com.valmebex.hotshots;

import java.util.function.Function;

/**
 * Stream mapping function that applies SecretMessageActivity.stripSuperfluous to each element.
 */
final class SecretMessageStripFunction implements Function {
   /**
    * A non-String element throws ClassCastException here.
    */
   private final Object handleApply(Object input) {
      return SecretMessageActivity.stripSuperfluous((String)input);
   }

   public SecretMessageStripFunction() {
   }

   @Override
   public final Object apply(Object input) {
      return this.handleApply(input);
   }
}
