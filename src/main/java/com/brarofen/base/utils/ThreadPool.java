package com.brarofen.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared pool that background work runs on. */
public class ThreadPool {

  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  public static void execute(Runnable task) {
    EXECUTOR.execute(task);
  }
}
