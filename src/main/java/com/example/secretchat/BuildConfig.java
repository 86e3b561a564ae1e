package com.example.secretchat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
