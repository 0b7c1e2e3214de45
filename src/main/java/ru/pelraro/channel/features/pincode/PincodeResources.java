package ru.pelraro.channel.features.pincode;

/**
 * Array resource ids of the pincode feature.
 */
public final class PincodeResources {

   /**
    * Set in the static block, so callers don't inline this value.
    */
   public static final int ages;

   public static final int minutes = 2130903043;

   public static final int minutes_description = 2130903044;

   static {
      ages = 2130903040;
   }
}
