package ru.pelraro.omicron;

import androidx.annotation.NonNull;

/**
 * Used to synchronize backend environment with client.
 */
public interface Environment {
  /**
   * Set once from create(). Only the instance named "RELEASE" is kept, and because no equals is
   * defined, comparison is by identity.
   */
  Environment RELEASE = create();

  /**
   * Creates the built-in environments and returns the release one.
   */
  static Environment create() {
    new Environment() {
      @NonNull
      @Override
      public String name() {
        return "DEV";
      }
    };
    new Environment() {
      @NonNull
      @Override
      public String name() {
        return "ALPHA";
      }
    };
    new Environment() {
      @NonNull
      @Override
      public String name() {
        return "BETA";
      }
    };
    return new Environment() {
      @NonNull
      @Override
      public String name() {
        return "RELEASE";
      }
    };
  }

  @NonNull
  String name();
}
