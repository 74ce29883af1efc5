/*
 * A process-wide singleton that carries a list of PlayAllVideosItem and a current index between
 * callers; setData keeps the reference it is given rather than a copy, and getData returns null
 * until setData is called.
 */
package com.talneza.evdtenmineng.custom;

import com.talneza.evdtenmineng.model.PlayAllVideosItem;

import java.util.ArrayList;

public class PlayAllVideosDataHolder {
    private ArrayList<PlayAllVideosItem> playAllVideosItemsList;
    /**
     * Starts at 0 and is never checked against the list size.
     */
    private int index = 0;

    public ArrayList<PlayAllVideosItem> getData(){
        return playAllVideosItemsList;
    }

    public void setData(ArrayList<PlayAllVideosItem> input){
        this.playAllVideosItemsList = input;
    }

    public int getIndex(){
        return index;
    }

    public void setIndex(int index){
        this.index = index;
    }

    private static final PlayAllVideosDataHolder holder = new PlayAllVideosDataHolder();
    public static PlayAllVideosDataHolder getInstance() {return holder;}
}
