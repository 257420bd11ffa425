/*
 * Creates threads that all carry the same given name. Mode 0 wraps each task in
 * DispatchRunnable(12, task) first, and any other mode runs the task directly.
 */
package app.content;

import app.accessibility.DispatchRunnable;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
   public final int mode;
   public final String threadName;

   public NamedThreadFactory(String threadName, int mode) {
      this.mode = mode;
      this.threadName = threadName;
   }

   @Override
   public final Thread newThread(Runnable runnable) {
      switch(this.mode) {
      case 0:
         return new Thread(new DispatchRunnable(12, runnable), this.threadName);
      default:
         return new Thread(runnable, this.threadName);
      }
   }
}
