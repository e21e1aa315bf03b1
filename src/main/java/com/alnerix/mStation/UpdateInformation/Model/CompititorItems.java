/*
 * Holds one competitor name, a tick flag the adapter toggles, and a stored position.
 */
package com.alnerix.mStation.UpdateInformation.Model;

public class CompititorItems {

    private boolean isTick;
    private String Competitor;
    private int postion;

    public boolean isTick() {
        return isTick;
    }

    public void setTick(boolean tick) {
        isTick = tick;
    }

    public String getCompetitor() {
        return Competitor;
    }

    public void setCompetitor(String competitor) {
        Competitor = competitor;
    }
    /**
     * Sets only the name; isTick starts false and postion starts at 0.
     */
    public CompititorItems(String competitor) {
        Competitor = competitor;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
