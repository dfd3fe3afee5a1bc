/*
 * Keeps one process-wide retry count in a static instance and maps it to a tiered wait value.
 * Callers bump it with increment, reset it with setCount, and read the current tier through
 * getWaitingTime.
 */
package com.oblatix.push.util;

import java.util.concurrent.atomic.AtomicInteger;

public class BackoffCounter
{
   private static final BackoffCounter instance = new BackoffCounter();
   private AtomicInteger counter = new AtomicInteger(0);

   public static int getCount() {
       return instance.counter.get();
   }

   public static void setCount(int count) {
       instance.counter.set(count);
   }
   public static void increment() {
       instance.counter.incrementAndGet();
   }
   /**
    * Counts 0 to 3 give count*10, so 2 gives 20. Counts 4 and 5 give 30, 6 to 9 give 60, 10 to 19
    * give 180, 20 to 29 give 600, and 30 or more give 1200.
    */
   public static int getWaitingTime() {
       int waitingTime = 30;
       int count = getCount();
       Logger.d("haha", "getWaitingTime time:" + count);
       if (count <= 3) {
           waitingTime = count * 10;
       }
       else if (count < 6){
           return 30;
       }
       else if (count < 10) {
          return 60;
       }
       else if (count < 20) {
          return 180;
       }
       else if (count < 30) {
           return 600;
       }else {
           return 1200;
       }
       return waitingTime;
   }
}
