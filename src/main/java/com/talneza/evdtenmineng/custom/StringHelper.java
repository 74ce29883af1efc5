/*
 * Returns a shuffled copy of a string array and leaves the input untouched; only arrays of four or
 * more get random order.
 */
package com.talneza.evdtenmineng.custom;

import java.util.Random;

public class StringHelper {
  public static String[] randomize(String[] list){

    String[] shuffled = new String[list.length];
    System.arraycopy(list, 0, shuffled, 0, list.length);

    Random ran = new Random();

    int ref;
    String temp;

    // Each index swaps with a random index anywhere in the array. Arrays of length 0 or 1 skip
    // both branches and come back as an unchanged copy.
    if(list.length >= 4) {
      for (int i = 0; i < shuffled.length; i++) {
        ref = ran.nextInt(shuffled.length);
        temp = shuffled[i];
        shuffled[i] = shuffled[ref];
        shuffled[ref] = temp;

      }
    }
    else if(list.length >= 2){
      // With two or three items, just swap the first two
      temp = shuffled[0];
      shuffled[0] = shuffled[1];
      shuffled[1] = temp;
    }

    return shuffled;
  }

}
