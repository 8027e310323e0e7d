/*
 * Android InputFilter whose decision is made entirely by SecretMessageActivity.readOnlyFilter,
 * which receives all six filter arguments unchanged.
 */
package com.valmebex.hotshots;

import android.text.InputFilter;
import android.text.Spanned;

final class SecretMessageInputFilter implements InputFilter {

   /**
    * Under the InputFilter contract, a null return keeps the proposed edit, while a returned
    * CharSequence replaces source[start, end) in dest[dstart, dend).
    */
   private final CharSequence handleFilter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      return SecretMessageActivity.readOnlyFilter(source, start, end, dest, dstart, dend);
   }

   public SecretMessageInputFilter() {
   }

   @Override
   public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      return this.handleFilter(source, start, end, dest, dstart, dend);
   }
}
